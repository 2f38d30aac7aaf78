/*
 * Shows a modal dialog with a message and one radio button per option, and returns the index the
 * user confirms. showRadioOptions constructs the dialog, and the constructor itself ends by making
 * it modal and visible, which blocks until OK or Cancel hides it or the window is closed. Only OK
 * writes returnValue; otherwise it stays -1.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

// this class descends from JDialog and shows itself modally until
//    the OK/Cancel or X has been clicked
public class Control_RadioButton_OptionPane extends JDialog {

    /**
     * -1 after Cancel, after the window is closed, or after OK with no button selected.
     */
    private int returnValue = -1;
    private JRadioButton buttons[];
    private final Dimension spacer = new Dimension( 5, 5 );
    private final ButtonGroup bg = new ButtonGroup();
    private final JButton jBOK = new JButton( "OK" );
    private final JButton jBCancel = new JButton( "Cancel" );
    private final Box boxButtons = Box.createHorizontalBox();
    private final JTextArea jTAMessage = new JTextArea();
    private final Box boxMain = Box.createVerticalBox();
    private final JPanel jPMain = new JPanel();

    //{{{ constructor
    private Control_RadioButton_OptionPane( Component c, String message, String title, String options[], int selectedOption ) {
        // Private, so dialogs are created only through showRadioOptions.
        super.setTitle( title );
        returnValue = -1;
        Container cp = super.getContentPane();                                          // force a flow layout
        cp.setLayout( new FlowLayout( FlowLayout.LEFT, 5, 5 ) );
        jPMain.setLayout( new FlowLayout( FlowLayout.LEFT, 5, 5 ) );
        jPMain.setBackground( Color.WHITE );
        jPMain.setBorder( Global.BORDERS );
        Global.p3init( jPMain, cp, true, Global.D12B );
        Global.p3init( boxMain, jPMain, true, Global.D12B );
        jTAMessage.setText( message );
        jTAMessage.setEditable( false );
        jTAMessage.setWrapStyleWord( true );
        jTAMessage.setLineWrap( true );
        // Caps the message width at 500 so that long text wraps instead of widening the dialog.
        jTAMessage.setMaximumSize( new Dimension( 500, 200 ) );
        jTAMessage.setAlignmentX( LEFT_ALIGNMENT );
        boxButtons.setAlignmentX( LEFT_ALIGNMENT );
        boxMain.add( Box.createRigidArea( spacer ) );
        Global.p3init( jTAMessage, boxMain, true, Global.D12B );
        boxMain.add( Box.createRigidArea( spacer ) );
        buttons = new JRadioButton[ options.length ];
        for( int i = 0; i < options.length; i++ ) {
            buttons[i] = new JRadioButton( options[i] );
            // A selectedOption outside 0..options.length-1 leaves every button unselected.
            buttons[i].setSelected( i == selectedOption );
            buttons[i].setAlignmentX( LEFT_ALIGNMENT );
            buttons[i].setOpaque( false );
            // The ButtonGroup keeps at most one button selected, so the OK loop finds one index at
            // most.
            bg.add( buttons[i] );
            Global.p3init( buttons[i], boxMain, true, Global.D12P );
        }// for i
        boxMain.add( Box.createRigidArea( spacer ) );
        Global.p3init( boxButtons, boxMain, true, Global.D12B );
        boxMain.add( Box.createRigidArea( spacer ) );
        boxMain.add( Box.createVerticalGlue() );
        boxButtons.add( Box.createHorizontalGlue() );
        Global.p3init( jBOK, boxButtons, true, Global.D12B, 100, 20, 100, 20, 100, 20, CENTER_ALIGNMENT );
        boxButtons.add( Box.createRigidArea( spacer ) );
        Global.p3init( jBCancel, boxButtons, true, Global.D12B, 100, 20, 100, 20, 100, 20, CENTER_ALIGNMENT );
        boxButtons.add( Box.createHorizontalGlue() );
        //{{{  jBOK addActionListener()
        jBOK.addActionListener( new ActionListener() {

            public void actionPerformed( ActionEvent e ) {
                for( int i = 0; i < options.length; i++ )
                    if( buttons[i].isSelected() ) {
                        returnValue = i;
                    }// if
                // Hiding the dialog releases the modal setVisible(true) call in the constructor,
                // letting showRadioOptions return.
                setVisible( false );
                setModal( false );
            }// actionPerformed()
        } );
        //}}}
        //{{{  jBCancel addActionListener()
        jBCancel.addActionListener( new ActionListener() {

            public void actionPerformed( ActionEvent e ) {
                setVisible( false );
                setModal( false );
            }// actionPerformed()
        } );
        //}}}
        super.validate();
        // Packs before positioning, so the final size is known when centering the dialog on c.
        super.pack();
        super.setLocationRelativeTo( c );
        super.setModal( true );
        // On a modal dialog this call blocks until the dialog is hidden, so the constructor
        // returns only after the user has answered.
        super.setVisible( true );
    }// constructor
    //}}}

    //{{{ showRadioOptions
    public static int showRadioOptions( Component c, String message, String title, String options[], int selectedOption ) {
        Control_RadioButton_OptionPane radioOptionPane = new Control_RadioButton_OptionPane( c, message, title, options, selectedOption );
        // Read after the modal wait, so it holds the confirmed index or -1.
        return radioOptionPane.returnValue;
    }// showRadioOptions()
    //}}}
}// class Control_RadioButton_OptionPane
