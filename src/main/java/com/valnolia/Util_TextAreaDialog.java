/*
 * Provides a base dialog with a word-wrapping, scrollable text area above a transparent button
 * panel that holds Close, a hidden Save and an optional extra button. Layout is manual: setSize is
 * overridden to enforce a 400 by 300 minimum and to reposition every component from the content
 * pane size, and a component listener calls resizeit on each resize so that the same code runs.
 * Closing by button or by the window disposes the dialog.
 */
package com.valnolia;

import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A resizable dialog with a scrollable, word-wrapping text area and a row of
 * buttons along the bottom.
 */
public class Util_TextAreaDialog extends JDialog {

  JScrollPane jspta = new JScrollPane();

  JTextArea jta = new JTextArea();
  JButton jbSave = new JButton("Save");
  JButton jbClose = new JButton("Close");
  JLabel jlinstrux = new JLabel("You can highlight and copy text from this dialog. Use the ctrl+C keys to copy.");
  JButton jbExtra = new JButton("");
  JPanel jPBtns = new JPanel(null);

  int height = 400;
  int width = 300;
  /**
   * The scroll pane starts at y = topoff - 40 (5 px) and is topoff (45 px) shorter than the
   * content pane, so it ends exactly where the 40 px button panel begins.
   */
  int topoff = 45;

  public Util_TextAreaDialog() {
    init();
  }

  public Util_TextAreaDialog(Window parent, boolean modality) {
    this(parent, modality, false);
  }

  /**
   * The extra button is added only on request, and subclasses give it its text and listener.
   * resizeit runs after init so the layout uses the real content pane size.
   */
  public Util_TextAreaDialog(Window parent, boolean modality, boolean extraButton) {
    super(parent);
    super.setModal(modality);

    init();
    if (extraButton) {
      jPBtns.add(jbExtra);
      jbExtra.setVisible(true);
      jbExtra.setSize(150, 30);
      jbExtra.setLocation(5, 5);
    }

    resizeit();
    super.setLocationRelativeTo(parent);
  }

  private void init() {

    // Goes through the overridden setSize, so the minimum size applies from the start.
    setSize(width, height);
    super.setResizable(true);
    super.getContentPane().setLayout(null);
    super.getContentPane().add(jspta);
    super.getContentPane().add(jPBtns);
    jPBtns.add(jbClose);
    jPBtns.add(jbSave);
    jPBtns.setVisible(true);
    jPBtns.setOpaque(false);
    jspta.getViewport().add(jta);
    jspta.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    jspta.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    jta.setTabSize(4);
    jta.setLineWrap(true);
    jta.setWrapStyleWord(true);
    jta.setMargin(new Insets(3, 3, 3, 3));
    jta.setToolTipText("You can highlight and copy text from this dialog. Use the ctrl+C keys to copy.");
    jspta.setVisible(true);
    jta.setVisible(true);
    jbClose.setVisible(true);
    jbClose.setSize(100, 30);
    // Save starts hidden, so by default only Close is visible.
    jbSave.setVisible(false);
    jbSave.setSize(100, 30);

    addWindowListener(
        new WindowAdapter() {
          @Override
          public void windowClosing(WindowEvent e) {
            setVisible(false);
            dispose();
          }
        });

    jbClose.addActionListener(
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            setVisible(false);
            dispose();
          }
        });

    // this will resize our buttons etc when the dialog is resized.
    addComponentListener(
        new ComponentListener() {
          @Override
          public void componentHidden(ComponentEvent i_e) {
          }

          @Override
          public void componentShown(ComponentEvent i_e) {
          }

          // we don't care about moving it, just resize information
          @Override
          public void componentMoved(ComponentEvent i_e) {
          }

          // re-lay out the components for the new size
          @Override
          public void componentResized(ComponentEvent i_e) {
            resizeit();
          }
        });
  }

  /**
   * Re-applies the current size so that the overridden setSize recomputes the layout.
   */
  public void resizeit() {
    setSize(getWidth(), getHeight());
  }

  @Override
  public void setSize(int x, int y) {
    // lets not get smaller than these dims;
    if (x < 400)
      x = 400;
    if (y < 300)
      y = 300;

    super.setSize(x, y);
    width = x;
    height = y;

    int cpw = getContentPane().getWidth();
    int cph = getContentPane().getHeight();

    jspta.setLocation(5, topoff - 40);
    jspta.setSize(cpw - 10, cph - topoff);
    jspta.validate();

    // Leaves 220 px on the right for Save and Close.
    jbExtra.setSize(cpw - 220, 30);

    jPBtns.setSize(cpw, 40);

    jbExtra.setLocation(5, 5);
    jbClose.setLocation(cpw - 105, 5);
    jbSave.setLocation(cpw - 210, 5);

    jPBtns.setLocation(0, cph - 40);
  }

  public void setText(String textin) {
    jta.setText(textin);
  }
}
