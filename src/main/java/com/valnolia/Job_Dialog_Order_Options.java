/*
 * Edits the user's saved purchase-order report settings; the job is used only for the window
 * title. loadData reads the BPO_* report settings into the two combos and two checkboxes, and
 * saveData writes the same four keys back.
 */
package com.valnolia;

import java.awt.Window;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Report options of the order document (purchase order) shown and sent from the
 * Order tab: report type, terms & conditions font size, approval and item details.
 * They are the user's saved report settings BPO_* that Job_Panel_Order and
 * Job_Print_Dialog read. Modal, shows itself from the constructor.
 */
public class Job_Dialog_Order_Options extends P3Dialog {

    Data_User_Settings user = Data_User_Settings.get_Pointer();
    Job_Record_Data job;

    /**
     * Stored font sizes are matched as strings; a saved size outside 8–12 leaves the non-editable
     * combo's selection unchanged.
     */
    String[] fontSizes = {"8", "9", "10", "11", "12"};
    /**
     * The positions here are the saved list index, so reordering these entries changes what stored
     * indexes mean.
     */
    String[] reportTypes = {"Plain " + user.networkdata.getPOString(),
        user.networkdata.getPOString() + " with T&C", "Terms & Conditions Only"};

    JLabel jLTitle = new JLabel("Report Options", JLabel.LEFT);
    JLabel jLReportType = new JLabel("Report Type", JLabel.RIGHT);
    JComboBox jCBReportType = new JComboBox(reportTypes);
    JLabel jLFontSize = new JLabel("T&C Font Size", JLabel.RIGHT);
    JComboBox jCBFontSize = new JComboBox(fontSizes);
    JCheckBox jCXApproval = new JCheckBox("Show Approval Details");
    JCheckBox jCXItemInfo = new JCheckBox("Show " + Data_TableItems.get_Pointer().getGeneralItemName() + " Details");

    public Job_Dialog_Order_Options(Window parent, Job_Record_Data job) {
        super(parent);
        this.job = job;
        this.helpPageName = "orderjob.html";
        this.dialogName = "Order Report Options";
        width = 400;
        height = 220;

        Global.p3init(jLTitle, contentPane, true, Global.D14B, 370, 25, 10, 5);
        Global.p3init(jLReportType, contentPane, true, Global.D11P, 100, 20, 5, 35);
        Global.p3init(jCBReportType, contentPane, true, Global.D11B, 250, 20, 110, 35);
        Global.p3init(jLFontSize, contentPane, true, Global.D11P, 100, 20, 5, 60);
        Global.p3init(jCBFontSize, contentPane, true, Global.D11B, 60, 20, 110, 60);
        Global.p3init(jCXApproval, contentPane, true, Global.D11B, 250, 20, 110, 85);
        Global.p3init(jCXItemInfo, contentPane, true, Global.D11B, 250, 20, 110, 105);

        jCBFontSize.setToolTipText("Sets the Terms and Conditions text font size.");
        // Gives the checkboxes the content pane's background.
        jCXApproval.setBackground(contentPane.getBackground());
        jCXItemInfo.setBackground(contentPane.getBackground());

        super.showWindow();
    }

    @Override
    public void loadData() {
        this.setTitle(user.networkdata.getPOString() + " Report Options for Job: " + job.toString());
        // Clamps the stored index to the last entry; a saved index of 5 selects index 2, "Terms &
        // Conditions Only".
        jCBReportType.setSelectedIndex(Math.min(user.getReportSettingsListIndex(Data_User_Settings.BPO_RPTTYPE), reportTypes.length - 1));
        jCBFontSize.setSelectedItem(user.getReportSettingsFont(Data_User_Settings.BPO_FONTSIZE) + "");
        jCXApproval.setSelected(user.getReportSettingsAsBool(Data_User_Settings.BPO_AUTHINFO));
        jCXItemInfo.setSelected(user.getReportSettingsAsBool(Data_User_Settings.BPO_ITEMINFO));
    }

    @Override
    public void saveData() {
        user.setReportSettingsListIndex(Data_User_Settings.BPO_RPTTYPE, jCBReportType.getSelectedIndex());
        // Saves the selected size as its text, the same form loadData matches against.
        user.setReportSettingsFont(Data_User_Settings.BPO_FONTSIZE, jCBFontSize.getSelectedItem().toString());
        user.setReportSettingsBool(Data_User_Settings.BPO_AUTHINFO, jCXApproval.isSelected());
        user.setReportSettingsBool(Data_User_Settings.BPO_ITEMINFO, jCXItemInfo.isSelected());
    }
}
