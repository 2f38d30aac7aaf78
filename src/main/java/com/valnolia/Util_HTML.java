/*
 * Static helpers that build HTML fragments: three-column table rows styled with an inline font
 * size, a table wrapper, an address block that skips empty parts, escaping of text into HTML, and
 * a lookup for a branding image in the job directory. The single instance has no state of its own,
 * and the shared public static fields supply the colours, the base font size and the user
 * settings.
 */
package com.valnolia;

import java.io.File;

public class Util_HTML {
  private static Util_HTML util_HTML = new Util_HTML();
  /**
   * HTMLfontstyle adds an increment to this base, so an increment of 2 yields "12pt".
   */
  public  static int htmlbasefontsize = 10;
  public static String BGCOLOR1 = "#DDDDDD";
  public static String BGCOLOR2 = "#FFFFFF";
  /**
   * This is built once when the class loads, so a later change to BGCOLOR1 does not alter it.
   */
  public static String bgctag = "bgcolor='" + BGCOLOR1 + "'";
  public static Data_User_Settings user = Data_User_Settings.get_Pointer();

  private Util_HTML(){}

  public static Util_HTML getPointer(){
    return util_HTML;
  }

  /**
   * The job directory is joined directly to fn, so any separator must already be part of it. A
   * .jpg is preferred over a .gif, and "" is returned when neither exists.
   */
  public static String getBrandingFile(String fn){
    String base = user.getJobDirectory()+fn;
    String out = base + ".jpg";
    File f = new File(out);
    if(f.exists()){
      return out;
    }else{
      out = base + ".gif";
      f = new File(out);
      if(f.exists()){
        return out;
      }else{
        return "";
      }
    }
  }

  /**
   * A non-empty htmlheadtxt replaces the default opening, but "</B></TD></TR>" is still appended,
   * so the caller's opening must match those closing tags.
   */
  public static String outHeading(final String headtxt, final String htmlheadtxt){
    String leader = "<TR " + bgctag + HTMLfontstyle(2) + " ><TD colspan='3' ><B>";
    if(!htmlheadtxt.equals("")) leader = htmlheadtxt;
    return leader + headtxt + "</B></TD></TR>\n";
  }

  public static String outSubHeading(final String headtxt, final String htmlheadtxt){
    String leader = "<TR " + HTMLfontstyle(1) + " ><TD></TD><TD colspan='2' >";
    if(!htmlheadtxt.equals("")) leader = htmlheadtxt;
    return leader + headtxt + "</TD></TR>\n";
  }

  /**
   * The label and content are inserted without escaping. The bump overload also bolds the spacer
   * and adds bump to the font size.
   */
  public static String outLine(final String space, final String label, final String content){
    return "<TR valign='TOP' " + HTMLfontstyle(0) + " ><TD>&nbsp;" + space +
           "</TD><TD align=\"RIGHT\">" + label + "</TD><TD><B>" + content + "</B></TD></TR>\n";
  }

  public static String outLine(final String space, final String label, final String content, int bump){
    return "<TR valign='TOP' " + HTMLfontstyle(bump) + " ><TD><B>&nbsp;" + space +
           "</B></TD><TD align=\"RIGHT\">" + label + "</TD><TD><B>" + content + "</B></TD></TR>\n";
  }

  public static String outNote(String notename, String notetxt){
    return "<TR valign='TOP' " + HTMLfontstyle(0) + " ><TD></TD><TD align='RIGHT'>" +makhtmldatastr(notename, true) + 
           "</TD><TD><B>" + makhtmldatastr(notetxt, true) + "</B></TD></TR>\n";
  }

  public static String tableEnclose(String rows){
    return "<TABLE cellpadding='2' cellspacing='0'>\n" + rows + "</TABLE>\n";
  }

  /**
   * Empty parts and their separators are dropped. For example, city "Ames", state "IA", empty zip
   * and country "USA" give "Ames, IA  USA<br />".
   */
  public static String composeAddress(String name, String title, String company, String adr1, String adr2, String city, String state, String zip, String country, String phone, String fax, String email){
    String output = "";
    if(!company.equals("")){
      output = output + "<h6>" + company + "</h6>";
    }
    output = output + addBR(addsep(name, ", ", title)) +
                      addBR(adr1) +
                      addBR(adr2) +
                      addBR(addsep(addsep(addsep(city, ", ", state), "  ", zip), "  ", country));
    if(!phone.equals("")){
      output = output + "Phone: " + phone + "<br />";
    }
    if(!fax.equals("")){
      output = output + "Fax: " + fax + "<br />";
    }
    if(!email.equals("")){
      output = output + email + "<br />";
    }
    return output;
  }

  /**
   * This joins only non-empty items: ("a", ", ", "") gives "a" and ("", ", ", "b") gives "b".
   */
  public static String addsep(String item1, String sepA, String item2){
    String out = "";
    if(!item1.equals("")){
      out = item1;
      if(!item2.equals("")){
        out += sepA + item2;
      }
    }else{
      out = item2;
    }
    return out;
  }

  public static String addBR(String item){
    if(!item.equals("")) item += "<br />";
    return item;
  }

  /**
   * The loop walks code points, and i skips the second half of a surrogate pair. A newline becomes
   * "<br />" when cvtnl is set; otherwise it falls through to default and is copied as is.
   * Characters above 127 become numeric entities, so é gives "&#233;", and quote, ampersand,
   * less-than and greater-than are escaped.
   */
  public static String makhtmldatastr(String in, boolean cvtnl){
    int c;
    byte[] cb = new byte[1];
    char[] upper = in.toCharArray();
    String out = "";
    for(int i = 0; i < upper.length; i++){
      c = Character.codePointAt(upper, i);
      i += Character.charCount(c) - 1;
      switch(c){
        case 10: if(cvtnl){
          out += "<br />\n";
          break;
        }
        default: if(c > 127){
          out += "&#" + c + ";";
        }else{
          cb[0] = (byte) c;
          out += new String(cb);
        }
        break;
        case 34: out += "&quot;";
        break;
        case 38: out += "&amp;";
        break;
        case 60: out += "&lt;";
        break;
        case 62: out += "&gt;";
        break;
      }
    }
    return out;
  }

  public static String HTMLfontstyle(int sizeincrement){
           return  "style=\"font-family: Arial, Helvetica, san-serif;font-size: " + (htmlbasefontsize + sizeincrement) + "pt\" ";
  }
}
