/*
 * Text field that holds a price as a double and shows it in one of two modes. Display mode puts
 * the currency symbol in front and formats with exactly two decimals. Edit mode has no symbol and
 * allows up to four decimals. setToEdit and setToDisplay switch the shared format and displayOn
 * state, and setToDisplay first parses what was typed back into Value. Every text change passes
 * through the priceDocument filter, and which characters that filter lets through also depends on
 * displayOn.
 */
package com.valnolia;

import java.awt.Toolkit;
import java.text.NumberFormat;

import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

@SuppressWarnings("serial")
public class Util_Price_Field extends JTextField

{

	private Toolkit toolkit;
	private NumberFormat editFormat = NumberFormat.getNumberInstance(Global.locale);
	private NumberFormat displayFormat = NumberFormat.getNumberInstance(Global.locale);
	private NumberFormat format;
	private double Value;
	/**
	 * True while in display mode; setDisplayText reads it to add the symbol and priceDocument
	 * reads it to choose its filter.
	 */
	boolean displayOn = true;
	private String currencySymbol = "";

    public Util_Price_Field(double value, int columns)

    {

        super(columns);

        toolkit = Toolkit.getDefaultToolkit();

        currencySymbol =  Data_User_Settings.get_Pointer().currency;

        setFractionDigits(2);

        format = displayFormat;

        setValue(value);

        setHorizontalAlignment(SwingConstants.RIGHT);
       
    }

    public void setjob(Job_Record_Data jobin)
    
    {
    	
    	if(jobin != null) setCurrency(jobin.job_Record.getStringValue("CURSYMBOL"));
    	
    }
    
    public void setCurrency(String curSymbol)
    
    {
    	
    	currencySymbol = curSymbol;
    	
    }
    
    protected void setFractionDigits(int places)

    {

        // Display keeps at least two decimals whatever places is, and the constructor passes 2, so
        // 3.5 shows as 3.50.
        displayFormat.setMinimumFractionDigits(2);

        displayFormat.setMaximumFractionDigits(places);

        editFormat.setMinimumFractionDigits(0);

        // Edit drops trailing zeros but allows two extra digits, so with places 2 the value
        // 3.14159 edits as 3.1416.
        editFormat.setMaximumFractionDigits(places+2);

    }

    protected String cleanNumberString(String dirtyNumber)

    {

        return P3Util.cleanNumberString(dirtyNumber);

    }

    protected void setToDisplay()

    {

        // Commit the typed text first, because setDisplayText rewrites the field from Value and
        // would otherwise discard the edit.
        recordEditedValue();

        format = displayFormat;

        displayOn = true;

        setDisplayText();

    }

    protected void setToEdit()

    {

        format = editFormat;

        displayOn = false;

        setDisplayText();

        selectAll();

    }

    public double getValue()

    {

        return Value;

    }

    public String recordEditedValue()

    {

        String retval = cleanNumberString(super.getText());

        // Empty text counts as zero; text that fails to parse leaves the previous Value in place
        // and is only logged.
        if(retval.equals("")) Value = 0;

  		else

  		{

  		
  			try {Value = Double.parseDouble(retval);}

  			catch(Exception e) {System.out.println("Util_Price_Field: exception parsing double from:" + retval);}

  		}

        return retval;

    }

    public String getText()

    {

        // Returns the cleaned raw text rather than Value, so it reflects typing not yet recorded.
        String retval = cleanNumberString(super.getText());

        return retval;

    }

    public void setValue(double value)

    {

        Value = value;
        setDisplayText();

    }

    public void setValue(String stringValue)

    {

  		if(stringValue.equals("")) Value = 0;
  		
  		else
  		{
  		
	  		try {Value = Double.parseDouble(cleanNumberString(stringValue));}
	
	  		catch(Exception e) {System.out.println("Util_Price_Field: exception parsing double from:" + stringValue);}
		
  		}

      setDisplayText();

    }

    public void setDisplayText()

    {

        try

        {
        	
            String val = format.format(Value);

            

            // For example, Value 1234.5 with symbol $ in a comma-grouping locale shows $1,234.50,
            // and in edit mode shows 1,234.5.
            if(displayOn) val = currencySymbol + val;

            super.setText(val);

        }

        catch(Exception e) {}

    }

    public void setText(String value)
    
    {
    	
  		if(value.equals("")) { Value = 0; super.setText(""); }
  		
  		else {
        	
  			try {Value = Double.parseDouble(cleanNumberString(value));}
        	
  			catch(Exception e) {System.out.println("Util_Price_Field: exception parsing double from:" + value);}

            setDisplayText();
            
  		}

    	
    }
    
    protected Document createDefaultModel()

    {

        return new priceDocument();

    }

    protected class priceDocument extends PlainDocument

    {

        public void insertString(int offs, String text, AttributeSet attributes)

            throws BadLocationException

        {

			char[] source = text.toCharArray();

			char[] result = new char[source.length];

			int j = 0;



			char curs = currencySymbol.charAt(0);

	     	// super.setText inserts through this document, so the display filter must pass the
	     	// symbol and everything the format writes; only the first character of the currency
	     	// symbol is let through.
	     	if(displayOn)
            {

				for (int i = 0; i < result.length; i++) {
					if (Character.isDigit(source[i])) result[j++] = source[i];
					else if (source[i] == '.'| source[i] == ',') result[j++] = source[i];
					else if (source[i] == curs| source[i] == '-') result[j++] = source[i];
					else if(source[i] == ')' | source[i] == '(') result[j++] = source[i];
				}

	        }

	       	else
            {

	    		for (int i = 0; i < result.length; i++) {
	
	    			// Edit mode keeps digits, separators and the minus sign only.
	    			if (Character.isDigit(source[i]) |  source[i] == '.' | source[i] == '-' | source[i] == ',') result[j++] = source[i];
	
	    		}
	    	}

            super.insertString(offs, new String(result, 0, j), attributes);

}

	}

}
