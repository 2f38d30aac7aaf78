/*
 * Edits table cells with a date chooser that uses the user's date format and regular font. It
 * loads the cell's Date, or clears the chooser for any other value, and returns the chooser's
 * Date, possibly null, as the edited value.
 */
package com.valnolia;

import com.toedter.calendar.JDateChooser;

import java.awt.Component;
import java.util.Date;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

class Date_Cell_Editor extends AbstractCellEditor implements TableCellEditor
{
  Data_User_Settings user   = Data_User_Settings.get_Pointer( );
  JDateChooser jDCEditor    = new JDateChooser( null, user.getDateFormatPattern( ) );
  public Date_Cell_Editor( )
  {
    jDCEditor.setVisible( true );
    jDCEditor.setFont( user.getFontRegular( ) );
  }

  @Override
  public Component getTableCellEditorComponent( JTable table, Object value,
      boolean isSelected, int row, int column )
  {

    // The value is read from the table itself rather than from the value parameter.
    Object obj	= table.getValueAt( row, column );
    if( Date.class.isInstance( obj ) )
      jDCEditor.setDate( ( Date )obj );
    else
      jDCEditor.setDate( null );

    return jDCEditor;
  }

  @Override
  public Object getCellEditorValue( )
  {
    return jDCEditor.getDate( );
  }

}
