/*
 * Plain record of one supplier's company, contact, address and other details, filled either with
 * empty strings or from seventeen constructor arguments.
 */
package com.valnolia;

public class SupplierDBItem {

	/**
	 * imprt, supcatid, usersid and tagline get their values only from these initializers; neither
	 * constructor changes them.
	 */
	boolean imprt = true;
	String supcatid = "";
	String usersid = "";
	String tagline = "";

	String company;
	String contact;
	String title;
	String email;
	String ccemail;
	String adr1;
	String adr2;
	String city;
	String state;
	String zip;
	String country;
	String phone;
	String cell;
	String fax;
	String taxid;
	String notes;
	String category;
	boolean trade;
	String website;

	/**
	 * Sets every String field to "", so none is null after default construction.
	 */
	SupplierDBItem() {
		company = "";
		contact = "";
		title = "";
		adr1 = "";
		adr2 = "";
		city = "";
		state = "";
		zip = "";
		country = "";
		phone = "";
		cell = "";
		fax = "";
		email = "";
		ccemail = "";
		taxid = "";
		notes = "";
		category = "";
		trade = false;
		website = "";
	}

	/**
	 * Arguments follow address order rather than field order, with email and ccemail after fax;
	 * trade and website are not parameters and are set to false and "" here.
	 */
	SupplierDBItem(String ccompany, String ccontact, String ctitle, String cadr1, String cadr2, String ccity,
			String cstate, String czip, String ccountry, String cphone, String ccell, String cfax, String cemail,
			String cccemail, String ctaxid, String cnotes, String ccategory) {
		company = ccompany;
		contact = ccontact;
		title = ctitle;
		adr1 = cadr1;
		adr2 = cadr2;
		city = ccity;
		state = cstate;
		zip = czip;
		country = ccountry;
		phone = cphone;
		cell = ccell;
		fax = cfax;
		email = cemail;
		ccemail = cccemail;
		taxid = ctaxid;
		notes = cnotes;
		category = ccategory;
		trade = false;
		website = "";
	}

}
