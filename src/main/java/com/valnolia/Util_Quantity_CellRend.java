/*
 * Renders quantity values right-aligned in Swing tables and lists. Each value is cast to String,
 * cleaned by P3Util.cleanNumberString, parsed as a double and formatted with
 * Global.quantityFormat. When any step throws, the table renderer shows empty text, while the
 * nested list renderer shows the value's own text.
 */
package com.valnolia;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.table.DefaultTableCellRenderer;

//------------------------------------------------------------------------------------------------
public class Util_Quantity_CellRend
extends DefaultTableCellRenderer

{
  public Util_Quantity_CellRend()
  {
    setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
  }

  public static String cleanNumberString(String dirtyNumber)

  {

    return P3Util.cleanNumberString(dirtyNumber);

  }

  public void setValue(Object value)

  {

    try

    {

      // A value that is not a String throws ClassCastException here, which is caught below and
      // leaves the cell blank.
      setText(Global.quantityFormat.format(new Double(cleanNumberString((String)value)).doubleValue()));

    }

    catch (Exception e) {setText("");}

  }

  public static QuantityListCellRenderer getListCellRenderer()

  {

  	return new QuantityListCellRenderer();

  }



  public static class QuantityListCellRenderer extends DefaultListCellRenderer

  {



  	public QuantityListCellRenderer()

  	{

      setHorizontalAlignment(DefaultListCellRenderer.RIGHT);

  		setBorder(Global.border);

  	}



    public void setValue(Object value)



    {

      try

      {

        // If parsing fails, the list shows the raw value's text rather than blank text as the
        // table does.
        setText(Global.quantityFormat.format(new Double(cleanNumberString((String)value)).doubleValue()));

      }

      catch (Exception e) {setText("" + value.toString());}

    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
      // The superclass call applies selection colours and focus state first; setValue then
      // replaces only the text.
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      setValue(value);
      return this;
    }
    
  }
  
}
// Util_Quantity_CellRend
//------------------------------------------------------------------------------------------------
