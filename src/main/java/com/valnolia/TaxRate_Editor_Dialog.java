/*
 * A modal dialog that copies one tax rate row into text fields, lets the user edit them, and
 * writes the values back into the same row object when it closes. The constructor lays out the
 * components, installs input filters on the short name and the three rate fields, loads the row,
 * and then shows itself modally, so the constructor call does not return until the dialog is
 * hidden. Save & Close, Cancel and the windowClosed event all go through closeAction, which saves
 * unless Cancel cleared saveChanges first. Callers can read saveChanges after the constructor
 * returns to learn whether the edit was kept.
 */
package com.valnolia;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * JDialog used to edit the characteristics of a single internal tax rate record.
 *
 * @see com.valnolia.Data_TableTaxRates
 */
public class TaxRate_Editor_Dialog extends JDialog {

  Data_TableTaxRates dttr = Data_TableTaxRates.get_Pointer();
  JMenuBar jmb = new JMenuBar();
  JButton jBCancel = new JButton("Cancel");
  JButton jBClose = new JButton("Save & Close");
  JLabel jLAcronym = new JLabel("Short Name", SwingConstants.LEFT);
  JLabel jLDescription = new JLabel("Description", SwingConstants.LEFT);
  JLabel jLValue = new JLabel("Rate", SwingConstants.LEFT);
  JLabel jLExtAcct = new JLabel("External Acct Code", SwingConstants.LEFT);
  JTextField jTFAcronym = new JTextField();
  JTextField jTFDescription = new JTextField();
  JTextField jTFValue = new JTextField();
  JTextField jTFExtAcct = new JTextField();
  JCheckBox jCBxSplit = new JCheckBox("Split Tax Rate");

  JPanel jPSplit = new JPanel(null);
  JLabel jLDescSplit = new JLabel("Description", SwingConstants.LEFT);
  JLabel jLRateSplit = new JLabel("Rate", SwingConstants.LEFT);
  JLabel jLPartA = new JLabel("Part A", SwingConstants.RIGHT);
  JTextField jTFDescA = new JTextField();
  JTextField jTFValueA = new JTextField();
  JLabel jLPartB = new JLabel("Part B", SwingConstants.RIGHT);
  JTextField jTFDescB = new JTextField();
  JTextField jTFValueB = new JTextField();

  /**
   * The row being edited; loadData reads from it and saveData writes into it in place, so the
   * caller sees the edits on the object it passed in.
   */
  Data_Row_TaxRate tri;
  /**
   * Read once when the dialog is created; it is passed to p3init for the external account label
   * and field.
   */
  boolean onQB = Accounting_Integration.isExtAcctEnabled();
  /**
   * Starts true so that Save & Close and windowClosed both save; only Cancel sets it false before
   * closing.
   */
  boolean saveChanges = true;

  public TaxRate_Editor_Dialog(Dialog parent, Data_Row_TaxRate input) {
    // Created non-modal; modality is switched on at the end of the constructor so layout and
    // loading finish before the blocking show.
    super(parent, false);
    tri = input;

    super.setJMenuBar(jmb);
    jmb.setBackground(Global.colorMenuBar);
    jmb.setBorder(Global.border);
    jmb.setBorderPainted(true);
    jmb.add(Box.createHorizontalGlue());
    jmb.add(jBCancel);
    jmb.add(jBClose);

    Container cp = super.getContentPane();
    // With no layout manager, every component is placed by the explicit sizes and coordinates
    // handed to p3init.
    cp.setLayout(null);

    jPSplit.setBorder(Global.border);

    Global.p3init(jLAcronym, cp, true, Global.D11P, 60, 20, 5, 10);
    Global.p3init(jLValue, cp, true, Global.D11P, 60, 20, 70, 10);
    Global.p3init(jLDescription, cp, true, Global.D11P, 180, 20, 135, 10);
    Global.p3init(jLExtAcct, cp, onQB, Global.D11P, 120, 20, 320, 10);

    Global.p3init(jTFAcronym, cp, true, Global.D11B, 60, 20, 5, 30);
    Global.p3init(jTFValue, cp, true, Global.D11B, 60, 20, 70, 30);
    Global.p3init(jTFDescription, cp, true, Global.D11B, 180, 20, 135, 30);
    Global.p3init(jTFExtAcct, cp, onQB, Global.D11B, 120, 20, 320, 30);

    Global.p3init(jCBxSplit, cp, true, Global.D11B, 150, 20, 10, 55);

    // The split panel holds the Part A and Part B rows; its visibility is then driven by the
    // checkbox listener and by the stored SPLIT flag in loadData.
    Global.p3init(jPSplit, cp, false, Global.D11B, 360, 80, 30, 80);

    Global.p3init(jLRateSplit, jPSplit, true, Global.D11P, 60, 20, 65, 5);
    Global.p3init(jLDescSplit, jPSplit, true, Global.D11P, 230, 20, 125, 5);
    Global.p3init(jLPartA, jPSplit, true, Global.D11P, 55, 20, 5, 25);
    Global.p3init(jTFValueA, jPSplit, true, Global.D11B, 60, 20, 65, 25);
    Global.p3init(jTFDescA, jPSplit, true, Global.D11B, 230, 20, 125, 25);
    Global.p3init(jLPartB, jPSplit, true, Global.D11P, 55, 20, 5, 50);
    Global.p3init(jTFValueB, jPSplit, true, Global.D11B, 60, 20, 65, 50);
    Global.p3init(jTFDescB, jPSplit, true, Global.D11B, 230, 20, 125, 50);

    // Each inserted chunk has dots and hyphens removed and is then cut to three characters, so
    // pasting "G.S.T-X" becomes "GSTX" and then "GST".
    jTFAcronym.setDocument(new PlainDocument() {
      @Override
      public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        str = str.replaceAll("\\.|-", "");
        if (str.length()>3) str = str.substring(0, 3);
        super.insertString(offs, str, a);
      }
    } );

    // Each rate field gets its own numericDocument, so every insert into them is passed through
    // P3Util.cleanNumberString.
    jTFValue.setDocument(new numericDocument());
    jTFValueA.setDocument(new numericDocument());
    jTFValueB.setDocument(new numericDocument());

    jCBxSplit.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // Only the panel is shown or hidden here; the SPLIT flag itself is written only when
        // saveData runs.
        jPSplit.setVisible(jCBxSplit.isSelected());
      }
    });

    super.addWindowListener(new WindowAdapter() {

      @Override
      public void windowClosed(WindowEvent e) {
        // Fires after the dialog is disposed, and saves unless Cancel was pressed first.
        closeAction();
      }
    });

    jBClose.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        closeAction();
      }
    });

    jBCancel.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // Must be cleared before closeAction runs, because closeAction checks it to decide whether
        // to save.
        saveChanges = false;
        closeAction();
      }
    });
    
    // Runs after the documents are installed, so loaded text also passes through the filters; a
    // stored short name containing a dot is shown without it.
    loadData();

    super.setTitle("Tax Rate Item Editor");
    super.setSize(450, 230);
    super.setResizable(false);
    super.setLocationRelativeTo(parent);
    // Turning modality on just before setVisible makes setVisible block until closeAction hides
    // the dialog.
    super.setModal(true);
    super.setVisible(true);

  }

  public void closeAction() {
    // Hiding ends the modal block, but saveData still runs inside this same event, so the caller
    // resumes only after the save.
    this.setVisible(false);
    this.setModal(false);
    if (saveChanges) saveData();
  }

  private void loadData() {
    // With no row every field stays empty.
    if (tri==null) return;
    jTFAcronym.setText(   tri.getVal(Data_TableTaxRates.TLA));
    jTFDescription.setText(tri.getVal(Data_TableTaxRates.DESCRIPTION));
    jTFDescA.setText(     tri.getVal(Data_TableTaxRates.DESCRIPTIONA));
    jTFDescB.setText(     tri.getVal(Data_TableTaxRates.DESCRIPTIONB));
    jTFExtAcct.setText(   tri.getVal(Data_TableTaxRates.EXTACTCODE));
    jTFValue.setText(     tri.getVal(Data_TableTaxRates.VALUE));
    jTFValueA.setText(    tri.getVal(Data_TableTaxRates.VALUEA));
    jTFValueB.setText(    tri.getVal(Data_TableTaxRates.VALUEB));
    // Only the exact string "Y" counts as split; any other stored value leaves the box unchecked
    // and the panel hidden.
    jCBxSplit.setSelected(tri.getVal(Data_TableTaxRates.SPLIT).equals("Y"));
    jPSplit.setVisible(   tri.getVal(Data_TableTaxRates.SPLIT).equals("Y"));
  }

  private void saveData() {
    tri.setValue(Data_TableTaxRates.TLA,         jTFAcronym.getText());
    tri.setValue(Data_TableTaxRates.DESCRIPTION, jTFDescription.getText());
    tri.setValue(Data_TableTaxRates.DESCRIPTIONA,jTFDescA.getText());
    tri.setValue(Data_TableTaxRates.DESCRIPTIONB,jTFDescB.getText());
    tri.setValue(Data_TableTaxRates.EXTACTCODE,  jTFExtAcct.getText());
    tri.setValue(Data_TableTaxRates.VALUE,       jTFValue.getText());
    tri.setValue(Data_TableTaxRates.VALUEA,      jTFValueA.getText());
    tri.setValue(Data_TableTaxRates.VALUEB,      jTFValueB.getText());
    // Written back with booleanToYN so it matches the "Y" test used in loadData.
    tri.setValue(Data_TableTaxRates.SPLIT,       Global.booleanToYN(jCBxSplit.isSelected()));

    // An empty index is treated as a row that has not been stored yet, so it is given an index and
    // saved; rows that already have one are saved again under it.
    if (tri.index.isEmpty()) tri.setIndexAndSave();
    else tri.saveRecordToFile();
  }

  class numericDocument extends PlainDocument {

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
      // Cleaning applies to each inserted chunk, whether typed, pasted or set through setText.
      super.insertString(offs, P3Util.cleanNumberString(str), a);
    }
  }



}
