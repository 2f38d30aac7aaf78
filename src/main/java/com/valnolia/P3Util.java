package com.valnolia;

import java.awt.Component;
import java.awt.Image;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

public class P3Util {
  
  /**
   * One default-locale format is shared by every parse and format call here. parse reads a leading
   * number and ignores trailing text.
   */
  private static final NumberFormat NF = NumberFormat.getNumberInstance();
  
  /**
   * strvals and decodes are parallel arrays: the entity name at index i decodes to the string at
   * the same index. Matching is case-insensitive.
   */
  static final String[] strvals = {"&","<",">","\"", "'"};
  static final String[] decodes = {"amp","lt","gt","quot","apos"};
  
  /**
   * chars and encodes are parallel arrays. The apostrophe is written as the numeric "&#39;", while
   * the decoder also accepts the named "&apos;".
   */
  static final char[] chars = {'&','<','>','\"', '\''};
  static final String[] encodes = {"amp","lt","gt","quot","#39"};
  
  /** this method will strip any funny symbols/letters out of an input string.
   * Only digits, the first decimal point and a leading minus sign are kept.
   * 
   * @param dirtyNumber
   * @return 
   */
  public static String cleanNumberString(String dirtyNumber) {
    boolean firstDecimalPoint = true;
    // Only digits, the first '.' and a '-' seen before any kept character survive. For example,
    // "$-1,234.5.6" gives "-1234.56" and "1-2" gives "12". Empty input gives "".
    char[] source = dirtyNumber.toCharArray();
    char[] result = new char[source.length];
    int j = 0;
    for (int i = 0; i < source.length; i++) {
      if (Character.isDigit(source[i]))
        result[j++] = source[i];
      else
      if ((source[i] == '.') & firstDecimalPoint) {
        result[j++] = source[i];
        firstDecimalPoint = false;
      }
      else
      if ((source[i] == '-') && (j == 0)) {
        result[j++] = source[i];
      }
    }
    return new String(result, 0, j);
  }
    
  /**
   * reduce extra spaces to single spaces within an input string
   *
   * @param input
   * @return
   */
  public static String removeExtraSpaces(String input) {
    boolean haveASpaceAlready = false;
    char[] source = input.toCharArray();
    char[] result = new char[source.length];
    int j = 0;
    for (int i = 0; i < source.length; i++) {
      // isSpaceChar covers Unicode space separators but not tab or newline, so those are kept and
      // they end a run of spaces. The first space of each run is the one kept.
      if (Character.isSpaceChar(source[i])) {
        if (!haveASpaceAlready) {
          result[j++] = source[i];
          haveASpaceAlready = true;
        }
      } else {
        result[j++] = source[i];
        haveASpaceAlready = false;
      }
    }
    return new String(result, 0, j);
  }

/**
   *
   * Convert a passed in integer into a commas inserted string format for output.
   * If the incoming str contains a value of numbers, determine the number
   * and then convert to a string with commas if long enough
   *
   * @param input
   * @return
   */
  public static String cvtintstr2commas(String input) {
    String vstr = cleanNumberString(input);

    double numb;
    try {
      // A string that does not parse gives 0.0, so the result is "0".
      numb = NF.parse(vstr).doubleValue();
    } catch (Exception e) {
      numb = 0.0;
    }

    String output = "";
    try {
      output = NF.format(numb);
    } catch (Exception e) {
    }

    return output;
  }

  public static String treeMapToCommaSepText(TreeMap input) {
    String retval = "";

    if (input != null && !input.isEmpty()) {
      // Values come out in key order, joined by ", ". A null or empty map gives "".
      Iterator iit = input.values().iterator();

      if (iit.hasNext()) {
        retval += "" + iit.next();
      }
      while (iit.hasNext()) {
        retval += ", " + iit.next();
      }

    }
    return retval;
  }
  
  public static String getExtension(File f) {
      return getExtension(f.getName());
  }
  
  public static String getExtension(String s) {
    String ext = null;
    // A dot at index 0 or at the end gives null, so ".bashrc" and "a." have no extension, while
    // "a.TXT" gives "txt".
    int i = s.lastIndexOf('.');

    if (i > 0 && i < s.length() - 1) {
        ext = s.substring(i+1).toLowerCase();
    }

    return ext;
  }
  
  /**
   * returns the input string line padded out so total chars = lineLength, this
   * is done by centering the text within the space and adding filler on either side
   * of the text.  If the total padding is odd, the extra filler goes after the text.
   * 
   * @param text The text to center in the pad
   * @param lineLength
   * @param filler
   * @return 
   */
  public static String centerInLineOf(String text, int lineLength, String filler) {
    // The left pad gets the floor of half the gap and the right pad gets the rest, so "ab" in 7
    // with "*" gives "**ab***\n". Text longer than lineLength gets no padding, since makePad
    // ignores counts below 1.
    String output = makePad((lineLength-text.length())/2, filler) +
            text + makePad((lineLength-text.length()+1)/2, filler) + "\n";
    return output;
  }
  
  /**
   * returns the text left-aligned in a line of lineLength filled with filler
   * @param text
   * @param lineLength
   * @param filler
   * @return 
   */
  public static String leftInLineOf(String text, int lineLength, String filler) {
    String output = text + makePad(lineLength-text.length(), filler) + "\n";
    return output;
  }

  /**
   * generates a string of num filler strings ( could be " " or "\n" or ".")
   * 
   * @param number
   * @param filler
   * @return 
   */
  public static String makePad(int number, String filler) {
    String output = "";
    // A count of zero or less gives "". A multi-character filler widens the pad by its own length
    // per count.
    for(int i=0;i<number;i++) {
      output += filler;
    }    
    return output;
  }
  
  /**
   * will wrap text without spaces, or cut off words which are greater than
   * the max allowed.
   * 
   * @param lineMax
   * @param text
   * @return 
   */
  public static String wrapTextAt(int lineMax, String text) {
    StringBuilder output = new StringBuilder();
    String nt;
    int pos;
    int i;
    String[] lines = text.split("\n");
    for(i=0;i<lines.length;i++) {
      nt = lines[i];
      // lastIndexOf searches back from index lineMax, and pos++ keeps the space at the end of the
      // emitted line: with lineMax 5, "hello world" gives "hello \nworld\n". Every input line ends
      // with "\n", the last one included. lineMax must not be negative, or the loop makes no
      // progress or throws.
      while(nt.length()>lineMax) {
        pos = nt.lastIndexOf(" ", lineMax);
        if(pos<0) pos=lineMax;
        pos++;
        output.append(nt.substring(0,pos)).append("\n");
        nt = nt.substring(pos);
      }
      output.append(nt).append("\n");
    }    
    return output.toString();
  }
  
  /** converts a string to a byte value */
  public static byte stringToByte(String input) {
    byte output = 0;
    try {
      // byteValue keeps only the low 8 bits, so "300" gives 44. Any parse failure gives 0.
      output = NF.parse(cleanNumberString(input)).byteValue();
    } catch (Exception e) {
    }
    return output;
  }

  /** converts a string to an integer value */
  public static int stringToInt(String input) {
    int output = 0;
    try {
      output = NF.parse(cleanNumberString(input)).intValue();
    } catch (Exception e) {
    }
    return output;
  }
  
  public static long decodeFromHex(String hexnum) {
    // -1 marks a parse failure, but it is also the result for the input "-1".
    long decodeNum = -1;
    try {
      decodeNum = ((long) Long.parseLong(hexnum, 16));
    } catch (Exception e) {
    }
    return decodeNum;
  }

  /** converts a string to a long value */
  public static long stringToLong(String input) {
    long output = 0;
    try {
      output = NF.parse(cleanNumberString(input)).longValue();
    } catch (Exception e) {
    }
    return output;
  }

  /** converts a string to a double */
  public static double stringToDouble(String input) {
    double output = 0;
    try {
      output = NF.parse(cleanNumberString(input)).doubleValue();
    } catch (Exception e) {
    }
    return output;
  }
  
  
   public static long getLong(String s) {
      long retval = 0;
      try {
         // Long.parseLong rejects the decimal point that cleanNumberString keeps, so any input
         // with a decimal part, e.g. "12.5", gives 0.
         retval = Long.parseLong(cleanNumberString(s));
      } catch (Exception e) {  }
      return retval;
   }

  /**
   *
   * Convert a boolean into a byte
   *
   * @param input
   * @return
   */
  public static Byte byteVal(boolean input) {
    Byte output = new Byte("1");
    if (!input) {
      output = new Byte("0");
    }
    return output;
  }

  /** 
   * converts string to integer value
   * @param s
   * @return int
   */
  public static int stoi(String s) {
    // Reading stops at the first non-digit, so "12ab" gives 12 and "-5" gives 0.
    int v = 0;
    char c;
    for (int i = 0;i < s.length();i++) {
      c = s.charAt(i);
      if ((c < '0') || (c > '9')) {
        return v;
      }
      v = v * 10 + (c - '0');
    }
    return v;
  }
  
  /**
   * convert a byte to hex values in string format.
   * 
   * @param c
   * @return 
   */
  public static String b2HexChar(byte c) {
    // Each nibble is offset from '0'. Values 10 to 15 land on ':' to '?', so adding 7 moves them
    // to 'A' to 'F'. The 0x0f mask discards sign extension, so byte -1 gives "FF".
    char c1 = (char) (((((int) c) >> 4) & 0x0f) + '0');
    if (c1 > '9') {
      c1 += (byte) 7;
    }
    char c2 = (char) ((((int) c) & 0x0f) + '0');
    if (c2 > '9') {
      c2 += (byte) 7;
    }
    return "" + c1 + c2;
  }
  
  public static String make_net_safe_text(String input) {
    String rslt = "";
    try {
      // This is form encoding: a space becomes '+' and other reserved characters become %XX of
      // their UTF-8 bytes.
      rslt = URLEncoder.encode(input,"UTF-8");
    } catch (UnsupportedEncodingException e) {
      rslt = e.getMessage();
    }
    return rslt;
  }
  
  public static String convert_from_net_safe_text(String input) {
    String rslt = "";
    try {
      // Any decoding failure, such as a malformed % escape, returns the input unchanged. '+'
      // decodes to a space.
      rslt = URLDecoder.decode(input,"UTF-8");
    } catch (Exception e) {
      rslt = input;
    }
    return rslt;
  }
  
    public static String checkURLEscapes(String input) {
    StringBuilder sb = new StringBuilder();
    // The -1 limit keeps trailing empty segments, so a '%' at the very end is still seen and
    // escaped. Each '%' not followed by two hex digits becomes "%25", e.g. "50%off%20x" gives
    // "50%25off%20x".
    String[] segments = input.split("%", -1);
    int i;

    sb.append(segments[0]); // Not a % escape
    for (i = 1; i < segments.length; i++) {
      if (segments[i].length() < 2) {
        sb.append(P3Util.make_net_safe_text("%")).append(segments[i]);
      } else {
        if (P3Util.isHexChar(segments[i].charAt(0)) &
            P3Util.isHexChar(segments[i].charAt(1))) {
          // valid encoding
          sb.append("%").append(segments[i]);
        } else {
          sb.append(P3Util.make_net_safe_text("%")).append(segments[i]);          
        }
      }
    }
    
    return sb.toString();
  }
    
  public static boolean isHexChar(char c) {
    // Character.isDigit also accepts non-ASCII digits, not only 0 to 9.
    if (Character.isDigit(c)) {
      return true;
    }
    char lc = Character.toLowerCase(c);
    if (lc == 'a') return true;
    if (lc == 'b') return true;
    if (lc == 'c') return true;
    if (lc == 'd') return true;
    if (lc == 'e') return true;
    if (lc == 'f') return true;
    return false;
  }
  
  public static boolean isDigitsOnly(String str) {
    for(char c : str.toCharArray()) {
      if(!Character.isDigit(c)) return false;
    }
    return true;
  }
  
  /** do a proper url encoding procedure
   * 
   * @param in
   * @param start
   * @param end
   * @return 
   */
  public static String convert2URL(byte[] in, int start, int end) {
    StringBuilder reply = new StringBuilder();
    byte c;
    int count, tcnt;
    boolean ok;
    tcnt = 0;
    for (count = start;count < end;count++) {
      c = in[count];
      ok = false;
      // Bytes of 0x80 and above are negative in Java, so they fail every range test and are always
      // percent-escaped. Letters, digits and ". - * _" pass and a space becomes '+', e.g. "a b&"
      // gives "a+b%26". The end index is exclusive.
      if (((c < '0') || (c > '9')) && ((c < 'A') || (c > 'Z'))) {
        if ((c < 'a') || (c > 'z')) {
          if ((char) c == '.') {
            ok = true;
          } else if ((char) c == '-') {
            ok = true;
          } else if ((char) c == '*') {
            ok = true;
          } else if ((char) c == '_') {
            ok = true;
          }
        } else {
          ok = true;
        }
      } else {
        ok = true;
      }
      if (ok) {
        int i1 = (int) c;
        reply.append((char) i1);
      } else {
        if (c == (byte) ' ') {
          reply.append('+');
        } else {
          reply.append("%").append(b2HexChar(c));
        }
      }
    }
    return reply.toString();
  }
  
  /**
   * Converts codes greater than 127 to the &#<code>; equivalents
   *
   * @param s incoming string
   * @return processed string
   */
  public static String convertUnicodeCharsToHTML(String s) {
    StringBuilder out = new StringBuilder();
    if (s == null) {
      return "";
    } else {
      for (int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);
        // This works per UTF-16 char, so a character above 0xffff becomes two references, one per
        // surrogate.
        if (c > 0x7f) {
          out.append("&#").append(((int) c)).append(";");
        } else {
          out.append(c);
        }
      }
    }
    return out.toString();
  }  
  
  public static void stuffComboBox(JComboBox chooser, String[] str) {
    int count;
    // Existing items are removed first, so the box ends up holding exactly str, in order.
    chooser.removeAllItems();
    for (count = 0;count < str.length;count++) {
      chooser.addItem(str[count]);
    }
  }
  
  /* places a line break after each ".", dropping the character that follows it */
  public static String addCRLFAfterPeriod(String txt) {
    int len = txt.length();
    String newText = txt;
    // Both returns leave the text unchanged when it has no '.' or its first '.' is the last
    // character.
    int found = txt.indexOf(".");
    if (found < len - 1) {
      if (found < 0) {
        return newText;
      }
    } else {
      return newText;
    }
    // The character right after each '.' is discarded as the separator, and periods inside numbers
    // split too. For example, "A. B. C" gives "A.\nB.\nC" and "3.14" gives "3.\n4".
    newText = txt.substring(0, found + 1) + "\n";
    String rest = txt.substring(found + 2);
    while ((found >= 0) & (rest.length() > 0)) {
      found = rest.indexOf(".");
      if (found >= 0) {
        newText = newText + rest.substring(0, found + 1) + "\n";
        int restIdx = found + 2;
        if ((restIdx) < rest.length()) {
          rest = rest.substring(restIdx);
        } else {
          rest = "";
        }
      } else {
        newText = newText + rest;
      }
    }
    return newText;
  }
  
  /* just what it says, time to seconds will make smaller numbers */
  public static String gettimestringashex(int i) {
    // The value is seconds since the epoch, offset by i, as lowercase hex. getFileCreationDate
    // reads such a value back from the 8 hex digits before the last dot.
    Long number = ((new Date()).getTime()) / 1000;
    String jfname = Long.toHexString(number + i);
    return jfname;
  }
  
  public static java.util.Date getFileCreationDate(String filename) {
    try {
      /* the date is the 8 hex digits (seconds) before the last dot */
      int found = 0;
      int lastpos = 0;
      for (int i = 0; i < filename.length(); i++) {
        if (filename.charAt(i) == '.') {
          found++;
          lastpos = i;
        }
      }

      String fndate;

      if (found == 0) {
        if (lastpos < 8) {
          return new Date(0L);
        }
        fndate = filename.substring(lastpos - 8);
      } else {
        // The 8 characters before the last dot are read as hex seconds, e.g. "rpt65000000.pnf"
        // gives 0x65000000 seconds. Fewer than 8 characters there, or non-hex ones, throw and give
        // epoch 0.
        fndate = filename.substring(lastpos - 8, lastpos);
      }

      if (fndate.length() < 8 || fndate.length() > 8) {
        return new Date(0L);
      }

      return new java.util.Date(Long.parseLong(fndate, 16) * 1000L);
    } catch (Exception e) {
      return new java.util.Date(0L);
    }
  }
  
  /** builds a string holding the OS name, OS version and Java version.
   * @return String version data
   */
  public static String buildSysinfo() {
    String syinfo = "-";
    try {
      // The result looks like "-<os.name>-<os.version>-<java.version>". A property read that
      // throws puts "z" in that field.
      syinfo += System.getProperty("os.name", "") + "-";
    } catch (Exception es) {
      syinfo += "z";
    }
    try {
      syinfo += System.getProperty("os.version", "") + "-";
    } catch (Exception es) {
      syinfo += "z";
    }
    try {
      syinfo += System.getProperty("java.version", "");
    } catch (Exception es) {
      syinfo += "z";
    }
    return syinfo;
  }
  
   public static java.awt.Image getJarImage(String imgname,
                                            Component thex) {
      java.awt.Image rslt;
      if (Global.isApplet) {
         // Class.getResource needs the leading "/" to resolve a name from the root, while
         // ClassLoader.getResource takes names without it, so imgname should have no leading "/".
         rslt = (new ImageIcon(Global.ourapplet.getClass().getResource("/"+ imgname))).getImage();
      } else {
        rslt = thex.getToolkit().getImage(Thread.currentThread().getContextClassLoader().getResource(imgname)); 
      }
      return rslt;
   }

  /* @param in : see encodes[]
   * encodes all characters < 32, or > 127 into the &#<char-value>; format
   * Optionally replace linefeeds with <br /> values
   */
  public static String encodeToHtmlText(String in, boolean cvtnl, boolean skipTags) {
    boolean insideTag = false;
    if (in == null) {
      return "";
    }
    char c;
    StringBuilder out = new StringBuilder(in.length());
    try {
      if (in.length() <= 0) {
        return "";
      }
      for (int i = 0; i < in.length();i++) {
        // The inner loop consumes the whole string and advances i itself, so a surrogate pair can
        // take two chars in one step; the outer loop only ends the pass.
        while (i < in.length()) {
          c = in.charAt(i++);
          // A high surrogate followed by a low one becomes one numeric reference of the full code
          // point, e.g. "&#128512;"; a lone surrogate falls through and encodeCharToHTML drops it.
          // Inside a skipped tag the pair is copied raw.
          if (!(skipTags && insideTag) && Character.isHighSurrogate(c)
              && i < in.length() && Character.isLowSurrogate(in.charAt(i))) {
            out.append("&#").append(Character.toCodePoint(c, in.charAt(i++))).append(";");
            continue;
          }
          // With skipTags, everything from a '<' through the next '>' is copied raw and only the
          // text between tags is escaped.
          if (skipTags) {
            if (insideTag) {
              // inside a tag, so just stuff what we got
              out.append(c);
              if (c == '>') {
                insideTag = false;
              }
              continue;
            } else {
              // not inside a tag, check for start
              if (c == '<') {
                out.append(c);
                insideTag = true;
                continue;
              }
              // ok to process this char like any other
              out.append(encodeCharToHTML(c,cvtnl));
              continue;
            }
          } else { // else not going to skiptags
            out.append(encodeCharToHTML(c,cvtnl));            
          }
        }
      }
    } catch (Exception e) {
      System.out.println(e);
    }
    return out.toString();
  }
  
  public static String encodeCharToHTML(char c, boolean cvtnl) {
    
    for(int j=0; j<chars.length; j++) {
      if(c==chars[j]) {
        return "&" + encodes[j] + ";";
      }
    }      

    // The five markup characters all fall inside this printable range, so the table lookup above
    // has to run first or they would pass through unescaped. Character 127 passes through as is.
    if (c >= (char) 32 && c <= (char) 127 ) {
      return String.valueOf(c);
    } else 
    if (c == (char) '\n') {        
      if (cvtnl) {
        return "<br />\n";
      } else {
        return "&#10;";
      }
    } else 
    if (c == (char) '\t' ) {
      return "&#9;";
    } else 
    if (c == (char)  '\r') {
      return "&#13;";
    } else      
    if (c < (char) 32 ) {
      return "";
    } else 
    if (c >= (char) 0xfffe ) {
      return "";
    } else 
    if ((c>= (char) 0xd800) && (c<=(char) 0xdfff) ) {
      return "";
    } 
    
    return "&#" + (int) c + ";";
    
  }
  
  /* decode an ampersand block and return the actual character(s) */
  public static String decodeFromHtmlText(String str) {
    StringBuilder hld = new StringBuilder();
    char c;
    int i, lng;
    
    lng = str.length();
    i = 0;
    while (i < lng) {
      c = str.charAt(i++);
      // Characters after '&' are gathered up to the next ';', which is consumed and not kept in
      // the entity name.
      if (c == '&') {
        String buffer = "";
        while ((i < lng) & (c != ';')) {
          c = str.charAt(i++);
          if (c == ';') {
            break;
          }
          buffer += c;
        }
        hld.append(getDecodedStringValue(buffer));
      } else {
        hld.append(c);
      }
    }
      
    return hld.toString();
  }
  
  private static String getDecodedStringValue(String buffer) {
    int cvtint;
    
    if ( buffer.isEmpty() ) {
      return "";
    }
    
    // Only a lowercase x selects hex; otherwise the digits are read as decimal. A hex value that
    // fails to parse gives -1, which the below-32 rule drops.
    if ( buffer.startsWith("#") ) {
      if (buffer.length() > 1 && buffer.charAt(1) == 'x') {
        cvtint = (int) P3Util.decodeFromHex(buffer.substring(2));        
      } else {                
        cvtint = P3Util.stringToInt(buffer.substring(1));
      }
      
      // Tab, newline and carriage return are the only control characters kept. Other values below
      // 32, 0xfffe, 0xffff and lone surrogate values give "", matching encodeCharToHTML.
      if (cvtint == 9) {
        return "\t";
      } else
      if (cvtint == 10) {
        return "\n";
      } else
      if (cvtint == 13) {
        return "\r";
      } else      
      if (cvtint < 32) {
        return "";
      } else 
      if (cvtint > 0xffff && cvtint <= 0x10ffff) {
        return new String(Character.toChars(cvtint));
      } else 
      if (cvtint >= 0xfffe ) {
        return "";
      } else 
      if ((cvtint>= 0xd800) && (cvtint<=0xdfff) ) {
        return "";
      } else {
        return "" + (char) cvtint ;
      }
      
    } else {  /* have ampersand stuff */        
      String lcbuffer = buffer.toLowerCase();
      for(int i=0; i<strvals.length; i++) {
        if(lcbuffer.equalsIgnoreCase(decodes[i])) {
          return strvals[i];
        }
      }      
    }
    
    /* return the buffer since it could not be decoded */
    return "&" + buffer + ";";
  }
  
  /** return a special number format for user with max and min fraction digits
   * specified by the passed in strings.
   * 
   * @param strmin
   * @param strmax
   * @return 
   */
  public static java.text.NumberFormat getNumberFormat(String strmin, String strmax) {
    java.text.NumberFormat nnf = java.text.NumberFormat.getNumberInstance();
    int dmin = 0;
    try {
      dmin = Integer.parseInt(strmin);
    } catch (Exception e) {
    }
    // The minimum is set before the maximum. A maximum below the minimum lowers the minimum too,
    // so the maximum wins. Unparsable strings count as 0.
    nnf.setMinimumFractionDigits(dmin);
    int dmax = 0;
    try {
      dmax = Integer.parseInt(strmax);
    } catch (Exception e) {
    }
    nnf.setMaximumFractionDigits(dmax);
    return nnf;
  }
  
  /** tests if 2 strings are numerically equal by cleaning them to numbers and
   * comparing the parsed values.  Useful for strings of financials which may 
   * have var amount of white space and symbols around each.
   * 
   * @param aval
   * @param bval
   * @return 
   */
  public static boolean equalsNumeric(String aval, String bval) {
    double valA = 0;
    double valB = 0;
    
    try {
      // An unparsable value counts as 0, so "abc" equals "0", and "$1,000.00" equals "1000".
      valA = Double.parseDouble(cleanNumberString(aval));
    } catch (Exception e) {}
    
    try {
      valB = Double.parseDouble(cleanNumberString(bval));
    } catch (Exception e) {}
    
    return (valB == valA);
  }
  
  /**
   * builds a string with each non-null value in sequential slots
   * @param values -- a list of strings
   * @param delimiter -- go between
   * @param trim -- whether to trim each value before adding
   * @return concatenated string of values
   */
  public static String concatWithDelimiter(String[] values, String delimiter, boolean trim) {
    StringBuilder output = new StringBuilder();
    
    for(String next : values) {
      if(next!=null) {
        if(trim) next = next.trim();
        // Null entries are skipped and empty ones get no delimiter, so {"a", null, " ", "b"}
        // trimmed with "," gives "a,b".
        if(output.length()>0 && !next.isEmpty()) output.append(delimiter);
        output.append(next);
      }
    }
    
    return output.toString();
  }
  
  public static String getFileExtension(java.io.File f) {
    // Unlike getExtension, this keeps case, returns "" when there is no extension, and gives
    // "bashrc" for ".bashrc". "a." gives "" because split drops trailing empty parts.
    String[] parts = f.getName().split("\\.");
    if(parts.length<2) return "";
    return parts[parts.length-1];
  }
  
  /**
   * checks that the url is not empty and parses as a URI with a server authority
   *
   * @return
   */
  public static boolean isValidURL(String url) {
    if (url.isEmpty()) {
      return false;
    }
    try {
      URI uri = new URI(url);
      // This throws URISyntaxException when an authority is present but is not a valid server
      // part. URLs without an authority, such as "mailto:x" or a relative path, fail the null
      // check.
      uri.parseServerAuthority();
      if (uri.getAuthority() == null) {
        return false;
      }
    } catch (URISyntaxException e) {
      return false;
    }
    return true;
  }
  
  /** retrieve all EMail addresses from supliers,customers, and users, also include
   * EMail CC addresses
   * 
   * @param suppliers true to include suppliers
   * @param customers true to include customers
   * @param users true to include users
   * @return 
   */
  public static String[] getAllEmailAddresses(boolean suppliers, boolean customers, boolean users) {
    
    // This add trims, lowercases and drops empty strings, so the result is sorted and has no
    // duplicates that differ only in case or surrounding space.
    TreeSet<String> ts = new TreeSet<String>() {
      @Override
      public boolean add(String s) {
        s = s.trim().toLowerCase();
        if(!s.isEmpty()) {
          super.add(s);
          return true;
        }
        else return false;
      }
    };
    String value,ccvalue;
    
    if(suppliers) {
      for(Data_Table_Row rec : Data_TableSuppliers.get_Pointer().table.values()) {
        value = rec.getVal(11).toLowerCase();
        ccvalue = rec.getVal(12).toLowerCase();
        ts.add(value);
        ts.add(ccvalue);
      }
    }
    
    if(customers) {
      for(Data_Table_Row rec : Data_TableCustomers.get_Pointer().table.values()) {
        value = rec.getVal(11).toLowerCase();
        ccvalue = rec.getVal(12).toLowerCase();
        ts.add(value);
        ts.add(ccvalue);
      }
    }
    
    if(users) {
      ArrayList list = Data_User_Settings.get_Pointer().networkdata.usersListData.findOccurancesOf("user", new ArrayList<ParseXML>());
      ParseXML curruser;
      for(int i=0;i<list.size();i++) {
        curruser = (ParseXML) list.get(i);
        value = curruser.getValueOfFirstSubNode("email").toLowerCase();
        ts.add(value);
      }
    }
    
    return ts.toArray(new String[0]);
  }
  
  /** split a comma separated string into its little pieces */
  public static ArrayList<String> splitCSVLine(String s, char delimiter, boolean unescape, boolean removeQuotes) {
    return ExportConfiguration.splitCSVLine(s, delimiter, unescape, removeQuotes);
  }
   
  public static void setTabbedPaneComponentBorders(JTabbedPane jtp, Border b) {
    // Only direct children that are JComponents get the border.
    for(Component c : jtp.getComponents() ) {
      if(JComponent.class.isInstance(c)) {
        ((JComponent)c).setBorder(b);
      }
    }
  }
  
  /** get a File object to write to, number it if exists
   * 
   * @param targetFolder -- string path
   * @param fileName -- base name, a [count] is appended if the file exists
   * @param extension -- for instance pnf
   * @return File object (we hope)
   */
  public static File getWritableFileInFolder(String targetFolder, String fileName, String extension) {
    File tf;
    tf = new File(targetFolder);
    return getWritableFileInFolder(tf, fileName, extension);
  }
  
  /** get a File object to write to, number it if exists
   * 
   * @param tf -- folder as File
   * @param fileName -- base name, a [count] is appended if the file exists
   * @param extension -- for instance pnf
   * @return File object (we hope)
   */
  public static File getWritableFileInFolder(File tf, String fileName, String extension) {
    File f;
    try {
      if (!tf.exists()) {
        return null;
      }
      int count, tfi;
      tfi = 1;
      count = tfi;
      String counter = "";
      // Candidates are "name.ext", then "name[1].ext" up to "name[998].ext". createNewFile creates
      // the file, so the caller gets an existing empty file. null means the folder is missing,
      // every name is taken, or creation failed.
      while (count < 1000) {
        f = new File(tf, fileName + counter + "." + extension);
        if (!f.exists()) {
          return (f.createNewFile() ? f : null);
        }
        counter = "[" + count + "]";
        count++;
      }
    } catch (Exception e) {
      return null;
    }
    return null;
  }   
  
  /** return the value trimmed to max chars, if longer
   * 
   * @param s
   * @return 
   */
  public static String trimToMax(String s, int max) {
    if ( s.length()<=max) return s;
    return s.substring(0,max);
  }    
  
 }
