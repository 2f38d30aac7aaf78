/*
 * Modal dialog for editing a job's list of versions, which live in the table model
 * job.dataRFQMatrix.vtm. The spinner sets that model's row count between 0 and 30, and the table's
 * first column is edited through one shared text field that opens as soon as a row is selected.
 * The menu item, the button and the window close box all go through saveAndClose, which commits
 * any open edit to the model before hiding. Because the dialog is made modal and shown at the end
 * of the constructor, the constructor does not return until the dialog is hidden.
 */
package com.valnolia;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

/**
 * This class creates and displays a modal dialog that allows the user to edit the job's version list.
 */
public class Job_Version_List_Editor extends JDialog
    {

    // Variables declaration
    Job_Record_Data job = null;
    int gridType = 0;
    boolean assortment = false;
    Data_User_Settings user = Data_User_Settings.get_Pointer();
    JMenuBar jmb = new JMenuBar();
    JMenu jmWindow = new JMenu("Window");
    JMenu jmHelp = new JMenu("Help");
    JMenuItem jmiClose = new JMenuItem("Save & Close");
    JButton jBClose = new JButton("Save & Close");

    JPanel jPVersions = new JPanel(null, true);
    JLabel jLVersions = new JLabel("Versions", SwingConstants.LEFT);
    /**
     * Starts at 1 with bounds 0 to 30; the constructor then sets it to the model's current row
     * count.
     */
    SpinnerNumberModel snmVersions = new SpinnerNumberModel(1, 0, 30, 1);
    JSpinner jSVersions = new JSpinner(snmVersions);
    JScrollPane jSPVersions = new JScrollPane();
    JTable jTVersions = new JTable();
    JTextField jtf = new JTextField();
    /**
     * One shared editor for column 0; the focus and selection listeners below refer to its text
     * field jtf directly.
     */
    DefaultCellEditor dce = new DefaultCellEditor(jtf);

    XMLFile savedCostGridsFile = new XMLFile(null, "SavedCostGrids.xml");

    javax.swing.table.TableModel tMVersions = null;
    javax.swing.table.TableModel tMDataFields = null;
    int selectedRow = -1;
    ParseXML selectedField = null;

    // Initial dialog placment and modality is relative to parent dialog
    public Job_Version_List_Editor(JDialog parent, Job_Record_Data jrd)
        {
        super(parent, "Job Version List Builder");
        job = jrd;
        // The table is bound to the job's own version model, so row edits and row-count changes
        // act on that model itself.
        tMVersions = job.dataRFQMatrix.vtm;
        jTVersions = new JTable(tMVersions);

        // Add Main Menu
        super.setJMenuBar(jmb);
        jmb.setBackground(Global.colorMenuBar);
        jmb.add(jmWindow);
        jmb.add(jmHelp);
        // The glue pushes the Save & Close button to the right end of the menu bar.
        jmb.add(Box.createHorizontalGlue());
        Global.p3init(jBClose, jmb, true, null, 135, 25, 655, 35);
        jmWindow.add(jmiClose);

        JMenuItem jmiHelp = new JMenuItem("Help");
        JMenuItem jmiStartUp = new JMenuItem("Start Up Tips");
        JMenuItem jmiEMS = new JMenuItem("Email P3Support");
        jmHelp.add(jmiHelp);
        jmHelp.add(jmiStartUp);
        jmHelp.add(jmiEMS);

        jmiHelp.addActionListener(new java.awt.event.ActionListener()
            {
            public void actionPerformed(ActionEvent e)
                {
                try
                    {
                    // Any failure to open the help page is ignored, so the menu item then does
                    // nothing.
                    BrowserLauncher.openURL(Global.helpURL + "versioneditor.html");
                    }
                catch (Exception ee)
                    {
                    }
                }
            });

        jmiStartUp.addActionListener(new java.awt.event.ActionListener()
            {
            public void actionPerformed(ActionEvent e)
                {
                Start_Up_Tips_Dialog.showStartUpTip(jmb, 9, true);
                }
            });

        jmiEMS.addActionListener(new java.awt.event.ActionListener()
            {
            public void actionPerformed(ActionEvent e)
                {
                Send_Email_Now_Dialog.sendSupportEmail(jBClose);
                }
            });

        super.addWindowListener(new java.awt.event.WindowAdapter()
            {
            public void windowOpened(WindowEvent ev)
                {
                // Tip 9 is shown when the window opens; the Start Up Tips menu item shows the same
                // tip through the three-argument call.
                Start_Up_Tips_Dialog.showStartUpTip(jmb, 9);
                }

            public void windowClosing(WindowEvent ev)
                {
                // Closing from the window box saves the same way as the button, so a cell edit
                // still open is committed.
                saveAndClose();
                }
            });

        // Create versions panel
        Global.p3init(jPVersions, super.getContentPane(), true, Global.D10P, 385, 200, 5, 5);
        jPVersions.setBorder(Global.border);
        Global.p3init(jLVersions, jPVersions, true, Global.D12B, 70, 20, 5, 5);
        Global.p3init(jSVersions, jPVersions, true, Global.D11B, 40, 20, 80, 5);
        Global.p3init(jSPVersions, jPVersions, true, Global.D10P, 385, 170, 0, 30);
        Global.p3init(jTVersions, jSPVersions.getViewport(), true, Global.D11B, 385, 170, 0, 30);
        jSPVersions.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jSPVersions.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jTVersions.getColumnModel().getColumn(0).setCellEditor(dce);

        // Add listeners
        jtf.addFocusListener(new FocusAdapter()
            {
            public void focusGained(FocusEvent fe)
                {
                // While the editor text field has focus the table cannot take it, which keeps
                // keystrokes in the editor; focusLost makes the table focusable again.
                jTVersions.setFocusable(false);
                }

            ;

            public void focusLost(FocusEvent fe)
                {
                jTVersions.setFocusable(true);
                }

            ;
            });    //focusAdapter()

        jTVersions.getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
            public void valueChanged(ListSelectionEvent e)
                {
                // Selecting a row opens its column 0 for editing, moves the caret to the start and
                // focuses the editor, so the user can type without double-clicking.
                jTVersions.editCellAt(jTVersions.getSelectedRow(), 0);
                jtf.setCaretPosition(0);
                jtf.requestFocus();
                }
            });

        jmiClose.addActionListener(new java.awt.event.ActionListener()
            {
            public void actionPerformed(ActionEvent e)
                {
                saveAndClose();
                }
            });

        // Add listeners
        jBClose.addActionListener(new java.awt.event.ActionListener()
            {
            public void actionPerformed(ActionEvent e)
                {
                saveAndClose();
                }
            });

        jSVersions.addChangeListener(new ChangeListener()
            {
            public void stateChanged(ChangeEvent e)
                {
                try
                    {
                    // The model's row count follows the spinner value; an exception from
                    // setNumRows is ignored, and the table is still told to refresh.
                    job.dataRFQMatrix.vtm.setNumRows(snmVersions.getNumber().intValue());
                    }
                catch (Exception ee)
                    {
                    }
                job.dataRFQMatrix.vtm.fireTableDataChanged();
                }
            });

        // This fires the listener above only if the count differs from the spinner's starting
        // value of 1, and then it resizes the model to the size it already has.
        jSVersions.setValue(tMVersions.getRowCount());
        // Set size, looks relative to parent
        setSize(410, 280);
        setLocationRelativeTo(parent);
        // Shift left on screen
        Point p = getLocation();
        // Centred on the parent first, then moved 200 pixels to the left.
        p.translate(-200, 0);
        setLocation(p);
        getContentPane().setBackground(Color.white);
        getContentPane().setLayout(null);
        setResizable(false);

        setModal(true);
        // Because the dialog is modal, this call blocks until saveAndClose hides it.
        setVisible(true);

        }

    //*** Methods ***//

    /**
     * Executed on window close, the Close menu item or the Close button; stops cell editing and hides the dialog.
     */
    public void saveAndClose()
        {
        // Stopping the editor first writes any text still in jtf into the model; hiding without it
        // would leave the last edit uncommitted.
        dce.stopCellEditing();
        setVisible(false);
        setModal(false);
        }

    public P3HTML.Table getPriceGrid()
        {
        return null;
        }

    }
