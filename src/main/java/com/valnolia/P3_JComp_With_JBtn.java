package com.valnolia;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * P3_JComp_With_JBtn.java
 *
 * This is a composite of a component with a button attached to the right side of the component.
 * To a calling jpanel, this component will be a single component that can be grouped,
 * positioned, etc as a single component.
 */
class P3_JComp_With_JBtn extends JPanel{
    public JComponent jComponentA = new JTextField();
    public JComponent jComponentB = new JButton();

    // describes the total size of the composite component
    public int widthB = 50;
    public int defWidth = 150;
    public int defHeight = 20;

    /**
     * Uses the given components, or the defaults where null
     */
    public P3_JComp_With_JBtn(JComponent compA, JComponent compB ) {
        // Null layout: both children are placed by hand and never moved by a layout manager.
        super(null);

        if (compA != null) jComponentA = compA;
        if (compB != null) jComponentB = compB;

        super.add(jComponentA);
        super.add(jComponentB);

        super.setSize(defWidth,defHeight);

        // Component B keeps the fixed widthB on the right and A takes the rest, e.g. at width 150
        // A is 100 wide and B starts at x 100.
        jComponentA.setSize(defWidth - widthB, defHeight);
        jComponentB.setSize(widthB, defHeight);

        jComponentA.setLocation(0,0);
        jComponentB.setLocation(defWidth - widthB, 0);

        super.setVisible(true);
        jComponentA.setVisible(true);
        jComponentB.setVisible(true);

        // Fonts come from the user settings, so both parts follow the user's chosen fonts.
        jComponentA.setFont(Data_User_Settings.get_Pointer().getFontRegular());
        jComponentB.setFont(Data_User_Settings.get_Pointer().getFontBold());

    }

    /**
     * Keeps the button pinned to the right edge whenever the composite is resized through this
     * method.
     */
    @Override
    public void setSize(int w, int h){

        super.setSize(w,h);

        jComponentA.setSize(w - widthB, h);
        jComponentB.setSize(widthB, h);
        jComponentB.setLocation(w - widthB, 0);


    }


}
