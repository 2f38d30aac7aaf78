/*
 * Converts between several date forms: short US date text such as users type, fourteen-digit
 * compact timestamps, SQL date strings and epoch milliseconds. All members are static. The text
 * and value fields hold the last result, and the formatter and calendar are shared by every call.
 * When a short date cannot be parsed, get_Value asks the user in a dialog whether to try again or
 * use today.
 */
package com.valnolia;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JOptionPane;

public class Util_P3Dates{
    private static final Util_P3Dates p3Dates = new Util_P3Dates();
    private static String text;
    private static long value;
    private static Calendar cal = Calendar.getInstance( Locale.US);
    private static DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);

    private static void Util_P3Dates(){
        df.setCalendar( cal);
    }

    protected static Util_P3Dates getInstance(){
        return p3Dates;
    }

    /**
     * Formats to the fourteen-digit pattern of year, month, day, hours, minutes and seconds.
     */
    protected static String getStringFor(Calendar c) {
        String retval = "";
        DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        retval = sdf.format(c.getTime());
        return retval;
    }

    /**
     * Null or empty input yields the current time. Input of any length other than 14 is first
     * converted through P3Date, and a parse failure is swallowed so that the current time is
     * returned.
     */
    protected static Calendar getCalendarFor(String in) {
        Calendar retval = Calendar.getInstance();
        if(in == null || in.equals("")) return retval;
        if(in.length() != 14) {
            P3Date d = new P3Date(in, 0);
            in = d.getCompactTimeformat();
        } 
        try {
            DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date dt = sdf.parse(in);
            retval.setTime(dt);
        } catch(Exception e) {}
        return retval;
    }

    protected static long get_Todays_Value(){
        cal = Calendar.getInstance();
        value = cal.getTime().getTime();
        return value;
    }

    /**
     * Empty input means today. On a parse failure the user chooses: the second button returns
     * today's time, while the first button or closing the dialog throws IllegalArgumentException
     * so the caller can prompt again.
     */
    protected static long get_Value(String input)
    throws IllegalArgumentException
    {
        try{
            if (input.equals("")) {
                return get_Todays_Value();
            }
            value = df.parse(input).getTime();
            return value;
        }
        catch (Exception e){
            String[] btns={"try again","set to today"};
            int response = JOptionPane.showOptionDialog(null, "I was unable to interpert your input \""+input+"\" as a date.\nPlease click OK to try again or Cancel to enter today's date in proper format.", "Parsing error",  3, JOptionPane.WARNING_MESSAGE, null, btns, btns[0]);
            if (response == 1){
                return get_Todays_Value();
            }            
            throw new IllegalArgumentException("Could not parse input date string");
        }
    }

    protected static String get_Todays_Text(){
        text = get_Text(get_Todays_Value());
        return text;
    }

    protected static String get_Text( long input){
        text = df.format(new Date(input));
        return text;
    }

    /**
     * Expects the SQL year-month-day form, since java.sql.Date.valueOf throws
     * IllegalArgumentException for anything else.
     */
    protected static String convert_SQL_To_Short(String input){
        text = df.format(java.sql.Date.valueOf(input));
        return text;
    }

    protected static String convert_SQLTIMESTAMP_To_Short(Timestamp input) {
    		if(input==null) {
    			return "";
    		}
        text = df.format(input);
        
        return text;
    }
    
    /**
     * Turns a short date into the SQL year-month-day form by way of epoch milliseconds; parse
     * failures and a choice to try again propagate to the caller.
     */
    protected static String convert_Short_To_SQL(String input)
    throws Exception{
        try{
            text = new java.sql.Date( get_Value(input)).toString();
            return text;
        }
        catch (Exception e) {
            throw e;
        }
    }
}
