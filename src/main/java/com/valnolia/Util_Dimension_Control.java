/*
 * A Swing panel for entering a width and a height, each in a text field that accepts a decimal or
 * a whole number with a fraction such as "8 3/8". A small button opens the popup of a combo box
 * whose preset sizes depend on the constructor's mode. Picking a preset matches its string and
 * writes both fields. Focus changes move each field between an edit state and a display state, and
 * the edit text is turned into a number when focus leaves. A custom document filters every
 * keystroke according to that state.
 */
package com.valnolia;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class Util_Dimension_Control extends JPanel{
  /**
   * Both formats use the US locale, with 1 to 5 fraction digits. Because of the US locale the
   * decimal point is '.', which is the only decimal character the edit filter accepts.
   */
  private NumberFormat editFormat;
  private NumberFormat displayFormat;
  /**
   * This is the current format, and both fields share it. Switching either field between edit and
   * display reassigns it for the other field as well.
   */
  private NumberFormat format;
  private Dimension_Field height;
  private Dimension_Field width;
  /**
   * The combo box below is built from this one-entry list before the constructor body runs. The
   * list is replaced only when the mode is between 0 and 5.
   */
  private String[] optsDimensions = {
  "3 1/2 X 8 1/2"
  };
  private JComboBox chooser = new JComboBox(optsDimensions);
  private JLabel h=new JLabel();
  private JLabel w=new JLabel();
  private JButton btn = new JButton();
  /**
   * "in." stays in effect when the mode matches none of the cases in the constructor.
   */
  private String units = "in.";
  /**
   * These prefixes go in front of the unit labels. Only modes 4 and 5 set them, and the w label
   * takes ordw ("H ").
   */
  private String ordw = "";
  private String ordh = "";
  
  /**
   * The metric mode picks the units and the preset list: 0, 1 and 2 give inches, cm and mm with
   * the smaller number first, and 3, 4 and 5 give the same sizes with the two numbers swapped.
   */
  public Util_Dimension_Control(byte metric){
    super();
    if(metric == 0){
      units="in";
      String metList[] = {"3 1/2 X 8 1/2","5 1/4 X 8 3/8","5 1/2 X 7 1/2","5 1/2 X 8 1/2","6 X 6","6 X 9","8 3/8 X 10 7/8","8 1/2 X 11","9 X 12","11 X 17","17 X 11","9 X 9"};
      optsDimensions = metList;
      ordw = "";
      ordh = "";
    }
    if(metric == 1){
      units="cm";
      String metList[] = {"A2 42 X 59.4","A3 29.7 X 42","A4 21 X 29.7","A5 14.8 X 21","C4 22.9 X 32.4"};
      optsDimensions = metList;
      ordw = "";
      ordh = "";
    }
    if(metric == 2){
      units="mm";
      String metList[] = {"A2 420 X 594","A3 297 X 420","A4 210 X 297","A5 148 X 210","C4 229 X 324"};
      optsDimensions = metList;
      ordw = "";
      ordh = "";
    }
    if(metric == 3){
      units="in";
      String metList[] = {"8 1/2 X 3 1/2","8 3/8 X 5 1/4","7 1/2 X 5 1/2","8 1/2 X 5 1/2","6 X 6","9 X 6","10 7/8 X 8 3/8","11 X 8 1/2","12 X 9","17 X 11","11 X 17","9 X 9"};
      optsDimensions = metList;
      ordw = "";
      ordh = "";
    }
    if(metric == 4){
      units="cm";
      String metList[] = {"A2 59.4 X 42","A3 42 X 29.7","A4 29.7 X 21","A5 21 X 14.8","C4 32.4 X 22.9"};
      optsDimensions = metList;
      ordw = "H ";
      ordh = "W ";
    }
    if(metric == 5){
      units="mm";
      String metList[] = {"A2 594 X 420","A3 420 X 297","A4 297 X 210","A5 210 X 148","C4 324 X 229"};
      optsDimensions = metList;
      ordw = "H ";
      ordh = "W ";
    }
    
    P3Util.stuffComboBox(chooser, optsDimensions);
    Image img0=P3Util.getJarImage("Images/BTN_DropArrow.jpg",this);
    editFormat= NumberFormat.getNumberInstance(Locale.US);
    editFormat.setMinimumFractionDigits(1);
    editFormat.setMaximumFractionDigits(5);
    displayFormat = NumberFormat.getNumberInstance(Locale.US);
    displayFormat.setMinimumFractionDigits(1);
    displayFormat.setMaximumFractionDigits(5);
    // This must be set before the fields are built, because the Dimension_Field constructor calls
    // setValue, which formats through this field.
    format = displayFormat;
    // With a null layout every child is placed by hand. The button sits at x=0, the width field at
    // 20, its label at 70, the height field at 110 and its label at 160.
    setLayout(null);
    height = new Dimension_Field(0.0,12);
    width = new Dimension_Field(0.0,12);
    btn.setIcon(new ImageIcon(img0));
    btn.setSize(new Dimension(20,20));
    btn.setLocation(new Point(0,0));
    btn.setToolTipText("Click to access dimensions pick list");
    h.setText(ordh + units);
    h.setFont(new Font("Dialog", 0, 12));
    h.setSize(new Dimension(40,20));
    h.setLocation(new Point(160,0));
    w.setText(ordw + units);
    w.setFont(new Font("Dialog", 0, 12));
    w.setSize(new Dimension(40,20));
    w.setLocation(new Point(70,0));
    height.setFont(new Font("Dialog", 0, 10));
    height.setSize(new Dimension(50,20));
    height.setLocation(new Point(110,0));
    width.setFont(new Font("Dialog", 0, 10));
    width.setSize(new Dimension(50,20));
    width.setLocation(new Point(20,0));
    chooser.setFont(new Font("Dialog", 0, 10));
    // The combo box has zero height and sits at y=20, below the 200x20 panel. It is therefore
    // reached only through its popup, which btn opens.
    chooser.setSize(new Dimension(140,0));
    chooser.setLocation(new Point(0,20));
    chooser.setMaximumRowCount(12);
    
    btn.setVisible(true);
    h.setVisible(true);
    w.setVisible(true);
    height.setVisible(true);
    width.setVisible(true);
    chooser.setVisible(true);
    setSize(new Dimension(200,20));
    add(btn);
    add(h);
    add(w);
    add(height);
    add(width);
    add(chooser);
    
    // On gaining focus the field enters edit mode so that '/' and ' ' can be typed, and selectAll
    // lets new typing replace the old value. On losing focus, setToDisplay folds the fraction text
    // into Value.
    width.addFocusListener(new FocusAdapter(){
      public void focusGained(FocusEvent e){
        width.setToEdit();
        width.selectAll();
      }
      public void focusLost(FocusEvent e){
        width.setToDisplay();
      }
    });
    
    height.addFocusListener(new FocusAdapter(){
      public void focusGained(FocusEvent e){
        height.setToEdit();
        height.selectAll();
      }
      public void focusLost(FocusEvent e){
        height.setToDisplay();
      }
    });
    
    // Clicking the button toggles the chooser's popup open or closed.
    btn.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        if(chooser.isPopupVisible()){
          chooser.hidePopup();
        }else{
          chooser.showPopup();
        }
      }
    });
    
    // This maps the selected label to numbers by exact string match, and a label not listed
    // changes nothing. For inch labels the first number is the width and the second the height, so
    // "6 X 9" gives width 6 and height 9.
    chooser.addActionListener(new java.awt.event.ActionListener(){
      public void actionPerformed(ActionEvent e){
        JComboBox cb = (JComboBox)e.getSource();
        String dims = (String)cb.getSelectedItem();
        if(dims.equals("3 1/2 X 8 1/2")){
          setHeight(8.5);
          setWidth(3.5);
        }else if(dims.equals("5 1/4 X 8 3/8")){
          setHeight(8.375);
          setWidth(5.25);
        }else if(dims.equals("5 1/2 X 7 1/2")){
          setHeight(7.5);
          setWidth(5.5);
        }else if(dims.equals("5 1/2 X 8 1/2")){
          setHeight(8.5);
          setWidth(5.5);
        }else if(dims.equals("6 X 6")){
          setHeight(6);
          setWidth(6);
        }else if(dims.equals("6 X 9")){
          setHeight(9);
          setWidth(6);
        }else if(dims.equals("8 3/8 X 10 7/8")){
          setHeight(10.875);
          setWidth(8.375);
        }else if(dims.equals("8 1/2 X 11")){
          setHeight(11);
          setWidth(8.5);
        }else if(dims.equals("9 X 12")){
          setHeight(12);
          setWidth(9);
        }else if(dims.equals("11 X 17")){
          setHeight(17);
          setWidth(11);
        }else if(dims.equals("17 X 11")){
          setHeight(11);
          setWidth(17);
        }else if(dims.equals("9 X 9")){
          setHeight(9);
          setWidth(9);
        }else if(dims.equals("A2 42 X 59.4")){
          setWidth(42.0);
          setHeight(59.4);
        }else if(dims.equals("A3 29.7 X 42")){
          setWidth(29.7);
          setHeight(42.0);
        }else if(dims.equals("A4 21 X 29.7")){
          setWidth(21.0);
          setHeight(29.7);
        }else if(dims.equals("A5 14.8 X 21")){
          setWidth(14.8);
          setHeight(21.0);
        }else if(dims.equals("C4 22.9 X 32.4")){
          setWidth(22.9);
          setHeight(32.4);
        }else if(dims.equals("A2 420 X 594")){
          setWidth(420);
          setHeight(594);
        }else if(dims.equals("A3 297 X 420")){
          setWidth(297);
          setHeight(420);
        }else if(dims.equals("A4 210 X 297")){
          setWidth(210);
          setHeight(297);
        }else if(dims.equals("A5 148 X 210")){
          setWidth(148);
          setHeight(210);
        }else if(dims.equals("C4 229 X 324")){
          setWidth(229);
          setHeight(324);
        }else if(dims.equals("8 1/2 X 3 1/2")){
          setHeight(8.5);
          setWidth(3.5);
        }else if(dims.equals("8 3/8 X 5 1/4")){
          setHeight(8.375);
          setWidth(5.25);
        }else if(dims.equals("7 1/2 X 5 1/2")){
          setHeight(7.5);
          setWidth(5.5);
        }else if(dims.equals("8 1/2 X 5 1/2")){
          setHeight(8.5);
          setWidth(5.5);
        }else if(dims.equals("9 X 6")){
          setHeight(9);
          setWidth(6);
        }else if(dims.equals("10 7/8 X 8 3/8")){
          setHeight(10.875);
          setWidth(8.375);
        }else if(dims.equals("11 X 8 1/2")){
          setHeight(11);
          setWidth(8.5);
        }else if(dims.equals("12 X 9")){
          setHeight(12);
          setWidth(9);
        }else if(dims.equals("A2 59.4 X 42")){
          setWidth(42.0);
          setHeight(59.4);
        }else if(dims.equals("A3 42 X 29.7")){
          setWidth(29.7);
          setHeight(42.0);
        }else if(dims.equals("A4 29.7 X 21")){
          setWidth(21.0);
          setHeight(29.7);
        }else if(dims.equals("A5 21 X 14.8")){
          setWidth(14.8);
          setHeight(21.0);
        }else if(dims.equals("C4 32.4 X 22.9")){
          setWidth(22.9);
          setHeight(32.4);
        }else if(dims.equals("A2 594 X 420")){
          setWidth(420);
          setHeight(594);
        }else if(dims.equals("A3 420 X 297")){
          setWidth(297);
          setHeight(420);
        }else if(dims.equals("A4 297 X 210")){
          setWidth(210);
          setHeight(297);
        }else if(dims.equals("A5 210 X 148")){
          setWidth(148);
          setHeight(210);
        }else if(dims.equals("C4 324 X 229")){
          setWidth(229);
          setHeight(324);
        }
      }
    });
  }
  
  /**
   * This returns the stored Value, which changes only through setValue. Text still being typed
   * counts only after focus leaves and setToDisplay has run.
   */
  protected double getHeightValue(){
    return height.getValue();
  }
  
  /**
   * This goes through the overridden getText. In display mode the text is parsed back, so "6.0"
   * comes out as "6" because NumberFormat yields a Long for integral values. In edit mode it
   * returns the raw text, such as "8 1/2".
   */
  protected String getHeightText(){
    return height.getText();
  }

  protected double getWidthValue(){
    return width.getValue();
  }
  
  protected String getWidthText(){
    return width.getText();
  }
  
  protected void setHeight(double dim){
    height.setValue(dim);
  }
  
  /**
   * The string is parsed with Double. Text that does not parse is ignored, and the old value is
   * kept.
   */
  protected void setHeight(String dim){
    height.setValue(dim);
  }
  
  protected void setWidth(double dim){
    width.setValue(dim);
  }
  
  protected void setWidth(String dim){
    width.setValue(dim);
  }
  
  /**
   * A text field that holds the numeric Value alongside its text. displayOn records which format
   * and which keystroke filter apply.
   */
  private class Dimension_Field extends JTextField {
    private java.awt.Toolkit toolkit;
    private double Value;
    boolean displayOn = true;

    public Dimension_Field(double value, int columns){
      super(columns);
      toolkit = java.awt.Toolkit.getDefaultToolkit();
      setValue(value);
      setHorizontalAlignment(SwingConstants.RIGHT);
    }
    
    /**
     * This splits the edit text into whole, numerator and denominator and sums them. For "8 3/8"
     * the space is at 1 and the slash at 3, giving "8", "3" and "8", so 8 + 3/8 = 8.375. "3/4"
     * gives 0.75 and "5" gives 5.
     */
    protected void setToDisplay(){
      String text = getText();
      int slashPos = text.indexOf("/");
      int spacePos = text.indexOf(" ");
      String full = "";
      String numerator = "";
      String denomenator = "";
      
      // Only positions greater than 0 count, so a slash or space at index 0 is not treated as a
      // separator.
      if(slashPos > 0 && spacePos > 0){
        if(slashPos > spacePos){
          full = text.substring(0,spacePos);
          numerator = text.substring(spacePos+1,slashPos);
          denomenator = text.substring(slashPos+1);
        }else{
          full = text.substring(0,slashPos);
        }
      }else if(slashPos > 0){
        numerator = text.substring(0,slashPos);
        denomenator = text.substring(slashPos+1);
      }else if(spacePos > 0){
        full = text.substring(0,spacePos);
      }else{
        full = text;
      }
      double dfull;
      double dnumer;
      double ddenomen;
      // Any part that fails to parse, including an empty one, falls back to 0. The denominator
      // falls back to 1, so a missing fraction adds 0/1.
      try{
        dfull = new Double(full).doubleValue();
      }catch(Exception e){
        dfull = 0.0;
      }
      try{
        dnumer = new Double(numerator).doubleValue();
      }catch(Exception e){
        dnumer = 0.0;
      }
      try{
        ddenomen = new Double(denomenator).doubleValue();
      }catch(Exception e){
        ddenomen = 1.0;
      }
        
      dfull += dnumer / ddenomen;
      // The format is switched back before setValue so that the stored number is written in
      // display form.
      format = displayFormat;
      displayOn = true;
      setValue(dfull);
      setText(); // a little redundant
    }
    
    /**
     * The text is re-rendered from Value, and clearing displayOn switches dimDocument to the edit
     * filter that accepts '/' and ' '.
     */
    protected void setToEdit(){
      format = editFormat;
      displayOn = false;
      setText();
    }

    public double getValue(){
      return Value;
    }
    
    /**
     * setToDisplay relies on this override: it runs while displayOn is still false, so it sees the
     * raw fraction text. In display mode a parse failure beeps and yields "".
     */
    public String getText(){
      String retVal = "";
      if(displayOn){
        try{
          retVal = format.parse(super.getText()).toString();
        }catch(Exception e){
          toolkit.beep();
        }
      }else{
        retVal = super.getText();
      }
      return retVal;
    }

    /**
     * super.setText sends the formatted string through dimDocument. Grouped output such as
     * "1,234.5" still passes because the display filter keeps ','.
     */
    public void setValue(double value){
      Value = value;
      super.setText(format.format(value));
    }

    public void setValue(String stringValue){
      try{
        double doubleValue = new Double(stringValue).doubleValue();
        setValue(doubleValue);
      }catch(Exception ex){
      }
    }

    /**
     * This re-renders the current Value in whichever format is current, and any exception is
     * swallowed.
     */
    public void setText(){
      try{
        super.setText(format.format(Value));
      }catch(Exception ex){
      }
    }

    /**
     * An empty string clears the field. Any other string is parsed as a Double and reformatted, so
     * a non-numeric value throws NumberFormatException.
     */
    public void setText(String value){
      if(value.equals(""))
        super.setText("");
      else{
        super.setText(format.format(new Double(value).doubleValue()));
      }
    }

    protected Document createDefaultModel(){
      return new dimDocument();
    }

    /**
     * The flags track, across calls, whether a space or slash has been accepted and whether a
     * digit is still needed after the last separator. They change only in insertString and remove.
     */
    protected class dimDocument extends PlainDocument{
      boolean nospace = true;
      boolean noslash = true;
      boolean nonum = true;
      boolean nodec = true;
      
      /**
       * In display mode only digits, '.', ',' and '$' are kept. In edit mode a slash needs a
       * preceding digit and an offset above 0, and a space needs a digit before it and no slash
       * yet. Typing "8 3/8" passes, while in "8/3 " the space is dropped. Rejected characters are
       * reported on stderr, and j counts the characters kept.
       */
      public void insertString(int offs, String str, AttributeSet a)throws BadLocationException{
        char[] source = str.toCharArray();
        char[] result = new char[source.length];
        int j = 0;
        
        if(displayOn){
          for(int i = 0; i < result.length; i++){
            if(Character.isDigit(source[i]) | source[i] == '.' | source[i] == ',' | source[i] == '$'){
              result[j++] = source[i];
            }else{
              System.err.println("Display cannot insert String: " + source[i]);
            }
          }
        }else{
          for(int i = 0; i < result.length;i++){
            if(Character.isDigit(source[i])){
              result[j++] = source[i];
              nonum = false;
            }else if(source[i] == '.' && nodec){
              result[j++] = source[i];
            }else if(source[i] == '/' && noslash && !nonum && offs > 0){
              noslash = false;  // no second /
              nonum = true;  // need number following /
              result[j++] = source[i];
            }else if(source[i] == ' ' && nospace && !nonum && noslash){
              nospace = false;  // no second space
              nonum = true;  // need number following space
              result[j++] = source[i];
            }else{
              System.err.println("Editor cannot insert String: " + source[i]);
            }
          }
        }
        super.insertString(offs,new String(result,0,j),a);
      }

      /**
       * Removing a separator re-enables it, and nonum is recomputed from the offset relative to
       * the first space. Deleting "/" at offset 3 of "8 3/8" gives 3-1=2>1, so nonum becomes false
       * and a new slash may follow the "3".
       */
      public void remove(int offs, int len)throws BadLocationException{
        String str=getText(offs, len);
        char[] source = str.toCharArray();
        
        for(int i = 0;i < source.length;i++){
          if(source[i] == '/'){
            noslash = true;
            if(offs - getText(0, getLength()).indexOf(" ") > 1){
              nonum = false;
            }
          }else if(source[i] == ' '){
            nospace = true;
            nonum = false;
          }
          if(Character.isDigit(source[i]) | source[i] == '.'){
            if(offs - getText(0, getLength()).indexOf(" ") > 1){
              nonum = false;
            }else{
              nonum = true;
            }
          }
        }
        // The flags are updated before the removal because getText must still see the characters
        // being deleted.
        super.remove(offs, len);
      }
    }
  }
}
