/*
 * Wraps a read-only, word-wrapping JTextArea in a JScrollPane that never scrolls sideways and
 * always shows a vertical bar. Text, caret, font, background and visibility calls are forwarded to
 * the inner area, so callers treat the pane like a text component.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * This is a simple text area with scrollbars and margins
 */
class Control_ScrollTextArea extends JScrollPane {

    JTextArea jTAMain;

    //{{{ constructor
    public Control_ScrollTextArea( Color background, Font font ) {
        super.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
        super.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );
        super.setFont( font );
        super.setBackground( background );
        jTAMain = new JTextArea();
        jTAMain.setMargin( Global.MARGINS2 );
        jTAMain.setWrapStyleWord( true );
        jTAMain.setLineWrap( true );
        jTAMain.setTabSize( 4 );
        jTAMain.setEditable( false );
        jTAMain.setFont( font );
        jTAMain.setBackground( background );
        jTAMain.setVisible( true );
        // Adding to the viewport makes the text area the scrolled view.
        super.getViewport().add( jTAMain );
    }// constructor()
    //}}}

    public String getText() {
        return jTAMain.getText();
    }// getText()

    public void setText( String text ) {
        jTAMain.setText( text );
    }// setText()

    public void setCaretPosition( int startPos ) {
        jTAMain.setCaretPosition( startPos );
    }// setCaretPosition()

    @Override
    public void setVisible( boolean visible ) {
        super.setVisible( visible );
        // The superclass constructor can call these overridden setters before jTAMain is assigned,
        // so the null check guards that early call.
        if( jTAMain != null ) {
            jTAMain.setVisible( visible );
        }// if
    }// setVisible()

    @Override
    public void setFont( Font font ) {
        super.setFont( font );
        if( jTAMain != null ) {
            jTAMain.setFont( font );
        }// if
    }// setFont()

    @Override
    public void setBackground( Color color ) {
        super.setBackground( color );
        if( jTAMain != null ) {
            jTAMain.setBackground( color );
        }// if
    }// setBackground()
}// class Control_ScrollTextArea
