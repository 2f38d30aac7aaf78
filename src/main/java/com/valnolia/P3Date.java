/*
 * Holds a date as month, day and two-digit year strings, parsed from slash- or dash-separated text
 * in internal, display or MySQL order, or taken from a Date. It writes the date back out in those
 * layouts or as a fourteen-digit compact timestamp. For display, day and month swap when the
 * seventh character of the user's general flags is 'Y'.
 */
package com.valnolia;

import java.util.Calendar;
import java.util.Date;

public class P3Date
{
  public static final int INTERNALFMT = 0;
  public static final int EXTERNALFMT = 1;
  public static final int MYSQLFMT = 2;
  public boolean    isvalid;

  String mm;

  String dd;

  String yy;

  Data_User_Settings user;

  public P3Date(String s, int dtyp)
    {
      user = Data_User_Settings.get_Pointer();
      isvalid = false;
      char[] c = s.toCharArray();
      String p1 = "";
      String p2 = "";
      String p3 = "";
      int i = 0;
      // Splits on the first two '/' or '-' characters, so "12-25-23" gives p1 "12", p2 "25" and p3
      // "23"; any text after a third separator is ignored.
      while (i < s.length() && c[i] != '/' && c[i] != '-')
        p1 += c[i++];
      if (i < s.length())
      {
        i++;
        while (i < s.length() && c[i] != '/' && c[i] != '-')
          p2 += c[i++];
      }
      if (i < s.length())
      {
        i++;
        while (i < s.length() && c[i] != '/' && c[i] != '-')
          p3 += c[i++];
      }
      // Empty parts become two spaces, so "5/" leaves both day and year as "  "; the format
      // branches below still mark the date valid, and an unknown dtyp leaves isvalid false.
      if (p1.length() == 0) p1 = "  ";
      if (p2.length() == 0) p2 = "  ";
      if (p3.length() == 0) p3 = "  ";
      if (dtyp == P3Date.INTERNALFMT)
      {
        isvalid = true;
        mm = p1;
        dd = p2;
        yy = p3;
      }
      else if (dtyp == P3Date.EXTERNALFMT)
      {
        isvalid = true;
        if (user.generalflags.charAt(6) != 'Y') // US Standard Date format
        {
          mm = p1;
          dd = p2;
          yy = p3;
        }
        else
        // European Standard Date Format
        {
          dd = p1;
          mm = p2;
          yy = p3;
        }
      }
      else if (dtyp == P3Date.MYSQLFMT)
        {
          // MySQL text runs year-month-day, and dropping the first two year characters turns
          // "2024" into "24".
          isvalid = true;
          yy = p1.substring(2);
          mm = p2;
          dd = p3;     
        }


    }

  public P3Date(Date d)
    {
      user = Data_User_Settings.get_Pointer();
      Calendar c = Calendar.getInstance();
      c.setTime(d);
      dd = c.get(Calendar.DAY_OF_MONTH) + "";
      mm = c.get(Calendar.MONTH) + 1 + "";
      yy = c.get(Calendar.YEAR) + "";
      // Keeps only the last two year digits, so 2024 becomes "24"; month and day are not
      // zero-padded, so 7 March gives mm "3" and dd "7".
      yy = yy.substring(yy.length() - 2);
      isvalid = true;
    }

  public String getExternalDate()
    {
      String retval = "";
      if (user.generalflags.charAt(6) != 'Y') // US Standard Date format
      {
        retval = mm + "/" + dd + "/" + yy;
      }
      else retval = dd + "/" + mm + "/" + yy;
      return retval;
    }

  public String getInternalDate()
    {
      String retval = "";
        retval = mm + "/" + dd + "/" + yy;
        return retval;
      }  

    public String getMySqlformat()
    {
      String retval = "";
      if (isvalid)
      {
        // Prefixes the century as "20" and pads single digits, so mm "3", dd "7" and yy "24" give
        // "2024-03-07"; an invalid date gives an empty string.
        retval += "20" + yy + "-";
        if (mm.length() == 1) retval += "0" + mm + "-";
        else retval += mm + "-";
        if (dd.length() == 1) retval += "0" + dd;
        else retval += dd;
      }
      return retval;
    }
  
  public String getCompactTimeformat()
  {
    String retval = "";
    if (isvalid)
    {
      retval += "20" + yy;
      if (mm.length() == 1) retval += "0" + mm;
      else retval += mm;
      if (dd.length() == 1) retval += "0" + dd;
      else retval += dd;
      // Appends a fixed noon time, so 3/7/24 becomes "20240307120000".
      retval += 120000;
    }
    return retval;
  }

  public static String convertDate(String input)
  {
    if (input == null || input.equals("")) return "";
    if (input.length() == 14) return input; // assumed already in compact time format
    P3Date d = new P3Date(input,INTERNALFMT);
    return d.getCompactTimeformat();
  }  
}
