/*
 * Provides a resizable, non-modal dialog with a word-wrapping text area for editing HTML as plain
 * text. Callers load text with setHTML, show the dialog, and read the result back with getHTML
 * after it hides. The menu item, the button on the menu bar and the window's close box all call
 * saveAndClose. That method only hides the dialog, so the text area keeps its contents for later
 * reading.
 */
package com.valnolia;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class Util_HTML_Editor_Dialog extends JDialog{
	JMenuBar jmb = new JMenuBar();
	JMenu jmWindow = new JMenu("Window");
	JMenuItem jmiClose= new JMenuItem("Save & Close");
	JButton jBClose = new JButton("Save & Close");
	JScrollPane jSPEditor = new JScrollPane();
	/**
	 * Null layout: children are placed by the absolute bounds given to Global.p3init and are
	 * resized later by resize.
	 */
	JPanel jPEditor = new JPanel(null,true);
	JTextArea jTAEditor = new JTextArea();

	public Util_HTML_Editor_Dialog(Component owner){
		super(Global.getParentDialog(owner), "",false);
		super.getContentPane().setLayout(null);
		super.setJMenuBar(this.jmb);
		jmb.setBackground(Global.colorMenuBar);
		jmb.add(jmWindow);
		// The glue pushes anything added after it toward the right edge of the menu bar, which is
		// where the close button placed on jmb below ends up.
		jmb.add(Box.createHorizontalGlue());
		jmWindow.add(jmiClose);
		jmiClose.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				saveAndClose();
			}
		});
		
		jTAEditor.setMargin( new Insets( 2,2,2,2));
		jTAEditor.setWrapStyleWord(true);
		jTAEditor.setLineWrap(true);
		jSPEditor.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		jSPEditor.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		Global.p3init( jBClose,jmb,true,null,135,25,655,35);
		Global.p3init( jSPEditor, jPEditor, true, null, 380, 425, 0, 0);
		// The text area goes into the scroll pane's viewport rather than the panel so that it
		// scrolls; with horizontal scrolling off and line wrap on, long lines wrap at the viewport
		// width.
		Global.p3init( jTAEditor, jSPEditor.getViewport(), true, Global.D11P,380,425,0, 0);
		Global.p3init( jPEditor, this.getContentPane(), true, null, 380, 425,5, 5);
		
		jBClose.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						saveAndClose();
					}
				});
		this.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent we){
				saveAndClose();
			}
		});
		
		this.addComponentListener(new ComponentListener(){
			public void componentHidden(ComponentEvent ce){}
			public void componentShown(ComponentEvent ce){}
			public void componentMoved(ComponentEvent ce){}
			public void componentResized(ComponentEvent ce){
				resize();
			}
		});
		
		this.setSize( 400, 500);
		this.setLocationRelativeTo(owner);
	}
	
	/**
	 * Enforces a 400 by 200 minimum by resizing the dialog itself, then sizes the panel and scroll
	 * pane 20 pixels narrower and 75 shorter than the dialog, so a 400 by 500 dialog gives a 380
	 * by 425 editor. Because setSize can fire another resize event, this settles once both
	 * dimensions are at or above the minimum.
	 */
	public void resize(){
		int width = this.getWidth();
		int height = this.getHeight();
		if (width < 400){
			width = 400;
		}
		if (height < 200){
			height = 200;
		}
		this.setSize(width, height);
		this.jPEditor.setSize(width - 20, height - 75);
		this.jSPEditor.setSize(width - 20, height - 75);
	}
	
	/**
	 * Hides the dialog and drops modality so that a caller blocked in a modal setVisible returns;
	 * the editor text is left as it is for getHTML.
	 */
	public void saveAndClose(){
		setVisible(false);
		setModal(false);
	}

	public void setHTML(String htmltext){
		jTAEditor.setText(htmltext);
	}
	
	public String getHTML(){
		return jTAEditor.getText();
	}
}
