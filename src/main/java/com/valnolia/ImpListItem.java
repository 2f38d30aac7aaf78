package com.valnolia;

/*******************************************************************************************
 * Class ImpListItem
 * Used for holding an imported list item.
 * To allow easy checkbox integration and also internal flagging
 * to hold to duplicate setting of each line
 ********************************************************************************************/
public class ImpListItem {
	boolean imprt; // For Checkbox
	boolean dup;	// Flag duplicate or not
	String[] values;	// Input Data
	
	ImpListItem(String[] values){
		// The array is stored as given, so later changes to it show here.
		this.values = values;
		// New items start checked for import and not flagged as duplicates.
		imprt = true;
		dup = false;
	}
}
