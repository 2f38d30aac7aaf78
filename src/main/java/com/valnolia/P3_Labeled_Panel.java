/*
 * Lays out a right-aligned text label beside one component in a horizontal row, with a 5-pixel gap
 * between them, and sizes both to fixed widths inside the panel. A Configuration holds the label
 * width, colors, fonts and visibility. The constructor adds the children and then applies the
 * configuration through setConfiguration, which later calls can repeat. Every size change goes
 * through resizeComponents, which pins the preferred, minimum and maximum sizes so the BoxLayout
 * cannot stretch or shrink the children.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class P3_Labeled_Panel
extends JPanel
{
  /**
   * Placeholder used when the constructor receives a null component, so later calls always have a
   * component to size and style.
   */
  private JComponent jComponent = new JLabel("");
  private JLabel jLabel = new JLabel("", SwingConstants.RIGHT);
  private final int minJCWidth = 25;
  private int labelWidth = 90;
  /**
   * A non-null constructor argument replaces this object; getConfiguration does not return it but
   * builds a new one from the widgets.
   */
  private P3_Labeled_Panel.Configuration myConfiguration = new Configuration();
  
  public P3_Labeled_Panel(P3_Labeled_Panel.Configuration config, JComponent jcom, String label)
  {
    super.setLayout(new BoxLayout(this, 0));
    this.jLabel.setText(label);
    if (config != null) {
      this.myConfiguration = config;
    }
    if (jcom != null) {
      this.jComponent = jcom;
    }
    super.add(this.jLabel);
    // The rigid area's 5-pixel width is the same gap that resizeComponents subtracts when it
    // computes the component width.
    super.add(Box.createRigidArea(new Dimension(5, 20)));
    super.add(this.jComponent);
    
    setConfiguration(this.myConfiguration);
  }
  
  /**
   * config must be non-null, since its fields are read directly. The component's foreground is set
   * only when it is a JLabel; setColors then changes only the label and the panel background.
   * Sizes are reapplied using the panel's current width and height.
   */
  public final void setConfiguration(P3_Labeled_Panel.Configuration config)
  {
    this.myConfiguration = config;
    this.jLabel.setVerticalAlignment(1);
    super.setVisible(config.visible);
    this.jComponent.setVisible(config.visible);
    this.jLabel.setVisible(config.visible);
    this.jComponent.setFont(config.txtFont);
    this.jLabel.setFont(config.lblFont);
    if (JLabel.class.isInstance(this.jComponent)) {
      this.jComponent.setForeground(config.fore);
    }
    setColors(config.fore, config.back);
    this.labelWidth = config.labelWidth;
    resizeComponents(getWidth(), getHeight());
  }
  
  public void setSize(Dimension dim)
  {
    setSize(dim.width, dim.height);
  }
  
  /**
   * With the default label width of 90, a requested width of 100 is raised to 115, which leaves
   * the component 20 pixels after the 5-pixel gap.
   */
  public void setSize(int w, int h)
  {
    // keep room for the label plus a minimal component width
    if (w < this.labelWidth + 25) {
      w = this.labelWidth + 25;
    }
    resizeComponents(w, h);
  }
  
  /**
   * Sets all three size hints to the same value so BoxLayout keeps exactly these sizes. The label
   * gets labelWidth, and the component gets the rest of w less the 5-pixel gap; both use the full
   * height h.
   */
  private void resizeComponents(int w, int h)
  {
    this.jLabel.setLocation(0, 0);
    this.jComponent.setLocation(this.labelWidth + 5, 0);
    super.setSize(w, h);
    super.setPreferredSize(new Dimension(w, h));
    super.setMinimumSize(new Dimension(w, h));
    super.setMaximumSize(new Dimension(w, h));
    
    int jcWidth = w - 5 - this.labelWidth;
    this.jComponent.setSize(jcWidth, h);
    this.jComponent.setPreferredSize(new Dimension(jcWidth, h));
    this.jComponent.setMinimumSize(new Dimension(jcWidth, h));
    this.jComponent.setMaximumSize(new Dimension(jcWidth, h));
    
    this.jLabel.setSize(this.labelWidth, h);
    this.jLabel.setPreferredSize(new Dimension(this.labelWidth, h));
    this.jLabel.setMinimumSize(new Dimension(this.labelWidth, h));
    this.jLabel.setMaximumSize(new Dimension(this.labelWidth, h));
  }
  
  public P3_Labeled_Panel setLabel(String label)
  {
    this.jLabel.setText(label);
    return this;
  }
  
  public P3_Labeled_Panel setLabelWidth(int newWidth)
  {
    this.labelWidth = newWidth;
    resizeComponents(getWidth(), getHeight());
    return this;
  }
  
  public final P3_Labeled_Panel setColors(Color fore, Color back)
  {
    this.jLabel.setForeground(fore);
    this.jLabel.setBackground(back);
    setBackground(back);
    return this;
  }
  
  public final P3_Labeled_Panel setFonts(Font lblFont, Font jcFont)
  {
    this.jLabel.setFont(lblFont);
    this.jComponent.setFont(jcFont);
    return this;
  }
  
  public JComponent getComponent()
  {
    return this.jComponent;
  }
  
  /**
   * Builds a fresh snapshot from the live widgets, so it reflects later setColors or setFonts
   * calls; the foreground is read from the label.
   */
  public P3_Labeled_Panel.Configuration getConfiguration()
  {
    P3_Labeled_Panel.Configuration config = new P3_Labeled_Panel.Configuration();
    config.back = getBackground();
    config.fore = this.jLabel.getForeground();
    config.labelWidth = this.labelWidth;
    config.lblFont = this.jLabel.getFont();
    config.txtFont = this.jComponent.getFont();
    config.visible = isVisible();
    return config;
  }
  
  public static P3_Labeled_Panel.Configuration getDefaultConfiguration(int labelWidth)
  {
    P3_Labeled_Panel.Configuration config = new P3_Labeled_Panel.Configuration();
    config.labelWidth = labelWidth;
    return config;
  }
  
  public static P3_Labeled_Panel.Configuration getDefaultConfiguration()
  {
    P3_Labeled_Panel.Configuration config = new P3_Labeled_Panel.Configuration();
    return config;
  }
  
  /**
   * Each new instance reads the current global search colors and the user's bold and regular fonts
   * when it is created, so its defaults follow those settings at that moment.
   */
  public static class Configuration
  {
    int labelWidth = 90;
    Color fore = Global.colorSearchText;
    Color back = Global.colorSearch;
    Font lblFont = Data_User_Settings.get_Pointer().getFontBold();
    Font txtFont = Data_User_Settings.get_Pointer().getFontRegular();
    boolean visible = true;
    
    public Configuration() {}
  }
}
