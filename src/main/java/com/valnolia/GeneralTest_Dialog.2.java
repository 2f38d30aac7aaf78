package com.valnolia;
import java.awt.Rectangle;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

public class GeneralTest_Dialog extends JDialog {

  Data_User_Settings user = Data_User_Settings.get_Pointer();

  /**
   * DBTest Dialog Area
   * A series of functions to explore getting data from the P3DataExpeditor
   * database, etc
   */
  public class DBTestPanel extends JPanel {
    JTable jtDataTable = new JTable();
    JScrollPane jspDataTable = new JScrollPane();
    TreeMap campaigns = new TreeMap<>();
    TreeMap list = new TreeMap<>();
    TreeMap suppliersTable = new TreeMap<>();
    TreeMap supplierConsTable = new TreeMap<>();



    String wq1 = "";
    int winQuantityIndex = 0;
    double winMargin = 0;


    public void loadComponents(Job_Record_Data jrd, String jobID) {
      System.out.println("Start loadComponents");
      String query = "SELECT * FROM RFQ_Components WHERE RFQ_ID = ?";
      Connection con;
      PreparedStatement st = null;
      try {
        con = Database_Connector.getConnection();
        st = con.prepareStatement(query);
        st.setString(1, jobID);
        ResultSet rs = st.executeQuery();
        Job_Record_Data.Component_Subrecord csr = null;
        while (rs.next()) {
          csr = jrd.new Component_Subrecord();
          csr.setValue("SEQNUM", padOut(getStringFrom(rs, "ID"), 8, "0"));
          csr.setValue("CMPDESC", getStringFrom(rs, "Component"));
          int sidesOv = rs.getInt("E_MachineVarnish_Sides");
          if (sidesOv == 1) {
            if (rs.getBoolean("E_MachineVarnish_Gloss")) csr.setValue("OVRGLS1", new Byte("1"));
            if (rs.getBoolean("E_MachineVarnish_Satin")) csr.setValue("OVRDUL1", new Byte("1"));
          }
          if (sidesOv == 2) {
            if (rs.getBoolean("E_MachineVarnish_Gloss")) csr.setValue("OVRGLS2", new Byte("1"));
            if (rs.getBoolean("E_MachineVarnish_Satin")) csr.setValue("OVRDUL2", new Byte("1"));
          }
          int sidesSp = rs.getInt("E_SpotMachineVarnish_Sides");
          if (sidesSp == 1) {
            if (rs.getBoolean("E_SpotMachineVarnish_Gloss")) csr.setValue("SPOTGLS1", new Byte("1"));
            if (rs.getBoolean("E_SpotMachineVarnish_Satin")) csr.setValue("SPOTDUL1", new Byte("1"));
          }
          if (sidesSp == 2) {
            if (rs.getBoolean("E_SpotMachineVarnish_Gloss")) csr.setValue("SPOTGLS2", new Byte("1"));
            if (rs.getBoolean("E_SpotMachineVarnish_Satin")) csr.setValue("SPOTDUL2", new Byte("1"));
          }

          String inkpnote = getStringFrom(rs, "SpecialInstructions");
          String printing = getStringFrom(rs, "Printing");
          if (!printing.equals("")) inkpnote = "Printing: " + printing + "\n" + inkpnote;
          int nl = rs.getInt("NumberOfLeaves");
          if (nl > 0) inkpnote = "Number of Leaves: " + nl + "\n" + inkpnote;
          csr.setValue("INKPNOTE", inkpnote);

          boolean hasCoat = false;
          String process = "";

          int sidesCG = rs.getInt("E_Celloglazed_Sides");
          boolean glossCG = rs.getBoolean("E_Celloglazed_Gloss");
          boolean mattCG = rs.getBoolean("E_Celloglazed_Matt");
          if (sidesCG > 0) {
            hasCoat = true;
            if (sidesCG == 1) {process = "Cello Glazed 1-Side";} else {process = "Cello Glazed 2-Sides";}
            if (glossCG) process += " Gloss";
            if (mattCG) process += " Matt";
          }

          int sidesUV = rs.getInt("E_UVVarnish_Sides");
          boolean glossUV = rs.getBoolean("E_UVVarnish_Gloss");
          boolean mattUV = rs.getBoolean("E_UVVarnish_Satin");
          if (sidesUV > 0) {
            hasCoat = true;
            if (sidesUV == 1) {process = "UV Varnish 1-Side";} else {process = "UV Varnish 2-Sides";}
            if (glossUV) process += " Gloss";
            if (mattUV) process += " Satin";
          }

          int sidesSUV = rs.getInt("E_SpotUVVarnish_Sides");
          boolean glossSUV = rs.getBoolean("E_SpotUVVarnish_Gloss");
          boolean mattSUV = rs.getBoolean("E_SpotUVVarnish_Satin");
          if (sidesSUV > 0) {
            hasCoat = true;
            if (sidesSUV == 1) {process = "Spot UV Varnish 1-Side";} else {process = "Spot UV Varnish 2-Sides";}
            if (glossSUV) process += " Gloss";
            if (mattSUV) process += " Satin";
          }
          if (hasCoat) {
            csr.setValue("COATLAM", new Byte("1"));
            csr.setValue("PROCESS", process);
          }

          csr.setValue("STNUMPGS", getStringFrom(rs, "NumberOfPages"));
          csr.setValue("STKFLTSIZE", getStringFrom(rs, "SizeFlat_Height"));
          csr.setValue("STKFLTSIZE2", getStringFrom(rs, "SizeFlat_Width"));
          csr.setValue("STKFINSIZE", getStringFrom(rs, "FinishedSize_Height"));
          csr.setValue("STKFINSIZE2", getStringFrom(rs, "FinishedSize_Width"));
          csr.setValue("PAPERNAME", getStringFrom(rs, "StockName"));
          int wtype = rs.getInt("GSM_UM_INCH");
          if (wtype == 1) csr.setValue("PAPERWEIGHT", getStringFrom(rs, "StockGSM") + " gsm");
          if (wtype == 2) csr.setValue("PAPERWEIGHT", getStringFrom(rs, "StockGSM") + " um");
          csr.setValue("PAPERTXTCOV", new Byte("2"));

          if (rs.getInt("E_Foiled_Sides") == 1) {
            csr.setValue("FOILSTMP", new Byte("1"));
            csr.setValue("FOILCOLOR", "Gold - Gloss");
          }
          if (rs.getInt("E_Embossed_Sides") == 1) {
            csr.setValue("EMBDEB", new Byte("1"));
          }

          csr.setValue("FINNOTE", getStringFrom(rs, "FinishingComments"));

          jrd.component_List.add(csr);
        }
      } catch (SQLException e) {
        Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), e, "Exception executing queries for: campaign.");
      } finally {
        if (st != null) try {
          st.close();
        } catch (Exception ignored) {
        }
      }

    }

    public void loadBids(Job_Record_Data jrd, String jobID) {
      System.out.println("Start loadBids");
      String query = "SELECT * FROM RFQ_SupplierQuote WHERE RFQ_ID = ?";
      Connection con;
      PreparedStatement st = null;
      try {
        con = Database_Connector.getConnection();
        st = con.prepareStatement(query);
        st.setString(1, jobID);
        ResultSet rs = st.executeQuery();
        while (rs.next()) {
          Data_RFQ_Bid bsr = new Data_RFQ_Bid(null, jrd);
          try {bsr.setMatrix(jrd.dataRFQMatrix);} catch (Exception ignored) {}
          String bid = getStringFrom(rs, "ID");
          bsr.setValue("BDINX", padOut(bid, 8, "0"));
          boolean isWinner = false;
          if (wq1.equals("")) {
            bsr.setValue("BDAWARD", new Byte("0"));
          } else if (wq1.equals(bid)) {
            bsr.setValue("BDAWARD", new Byte("1"));
            isWinner = true;
          } else {
            bsr.setValue("BDAWARD", new Byte("2"));
          }
          Object supID = rs.getObject("Supplier_ID");
          if (supID != null) {
            ArrayList supRec = (ArrayList) suppliersTable.get(supID);
            if (supRec != null) {
              bsr.setValue("BDNAME", supRec.get(2));
              bsr.setValue("BDADDR1", supRec.get(3));
              bsr.setValue("BDADDR2", supRec.get(4));
              bsr.setValue("BDCITY", supRec.get(5));
              bsr.setValue("BDSTATE", supRec.get(6));
              bsr.setValue("BDZIP", supRec.get(7));
              bsr.setValue("BDCOUNTRY", "Australia");
              bsr.setValue("BDSUPNUM", supRec.get(1));
            }
            ArrayList supConRec = (ArrayList) supplierConsTable.get(supID);
            if (supConRec != null) {
              bsr.setValue("BDCONTACT", supConRec.get(2));
              bsr.setValue("BDPHONE", supConRec.get(4));
              bsr.setValue("BDFAX", supConRec.get(5));
              bsr.setValue("BDEMAIL", supConRec.get(7));
            }
          }

          for (int j = 1; j < 7; j++) {
            double d = rs.getDouble("Print_Finishing_Qty" + j);
            d += rs.getDouble("Pre_Press_Qty" + j);
            d += rs.getDouble("Knife_Dies_Qty" + j);
            d += rs.getDouble("Special_Qty" + j);
            if (d > 0) {
              bsr.setValue("BDBID" + (j - 1), Global.moneyFormat.format(d));
              if (j == winQuantityIndex && isWinner) {
                jrd.job_Record.setValue("ORDPRICE", Global.moneyFormat.format(d));
                double winPrice = d * (100.0 / (100.0 - winMargin));
                String jobNote = jrd.job_Record.getStringValue("MYNOTE");
                jrd.job_Record.setValue("MYNOTE", "Sell Price: " + Global.moneyFormat.format(winPrice) + "\n" + "Gross Profit: " + Global.moneyFormat.format(winMargin) + "% \n" + jobNote);
              }
            }
          }
          String cmt = getStringFrom(rs, "Comments");
          String sq = getStringFrom(rs, "Supplier_QuoteNo");
          String wd = getStringFrom(rs, "WorkingDays");
          if (!sq.equals("")) cmt = "Supplier Quote #: " + sq + "\n" + cmt;
          if (!wd.equals("")) cmt = "Working Days: " + wd + "\n" + cmt;
          bsr.setValue("SUPCMNT", cmt);
          jrd.bidder_List.add(bsr);
        }
      } catch (SQLException e) {
        Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), e, "Exception executing queries for: campaign.");
      } finally {
        if (st != null) try {
          st.close();
        } catch (Exception ignored) {
        }
      }
    }

    public void loadCampaigns() {
      System.out.println("Start loadCampaigns");
      String query = "SELECT * FROM Campaigns";
      Connection con;
      Statement st = null;
      try {
        con = Database_Connector.getConnection();
        st = con.createStatement();
        ResultSet rs = st.executeQuery(query);
        while (rs.next()) {
          campaigns.put(rs.getObject("ID"), getStringFrom(rs, "Campaign_Name"));
        }
      } catch (SQLException e) {
        Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), e, "Exception executing queries for: campaign.");
      } finally {
        if (st != null) try {
          st.close();
        } catch (Exception ignored) {
        }
      }
    }

    public void loadList() {
      System.out.println("Start loading List");
      String query = "SELECT * FROM List";
      Connection con;
      Statement st = null;
      try {
        con = Database_Connector.getConnection();
        st = con.createStatement();
        ResultSet rs = st.executeQuery(query);
        while (rs.next()) {
          list.put(rs.getObject("ID"), getStringFrom(rs, "Data"));
        }
      } catch (SQLException e) {
        Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), e, "Exception executing queries for: campaign.");
      } finally {
        if (st != null) try {
          st.close();
        } catch (Exception ignored) {
        }
      }
    }

    public void jbTestMouseClicked(String tableName) {
      String query = "SELECT * FROM " + tableName + " WHERE ID < 1000 ";
      Connection conn;
      Statement stmt = null;
      try {
        conn = Database_Connector.getConnection();
        stmt = conn.createStatement();
        ResultSet resultSet = stmt.executeQuery(query);
        if (resultSet != null) {
          ResultSetMetaData rsmd = resultSet.getMetaData();
          ArrayList names = new ArrayList<>();
          readIntoColumnArrayList(rsmd, names);
          TreeMap table = new TreeMap<>();
          readIntoTreeMap(resultSet, table, 0);
          Object[] tva = table.values().toArray();
          Object[][] tbl = new Object[tva.length][rsmd.getColumnCount()];
          for (int i = 0; i < tva.length; i++) {
            tbl[i] = (Object[]) tva[i];
          }
          jtDataTable = new JTable(tbl, names.toArray());
          jtDataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
          jspDataTable.getViewport().add(jtDataTable);
        }
      } catch (SQLException e) {
        Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), e, "Exception loading table in jbTestMouseClicked");
      } finally {
        if (stmt != null) {
          try {
            stmt.close();
          } catch (Exception ignored) {
          }
        }
      }
    }

    /**
     * General purpose table loader: queries the whole table and holds it in memory,
     * so the table should be small enough to fit there.
     *
     * @param tableName the name of the table to query
     * @param colNames  cleared and filled with the table's column names
     * @param table     cleared and filled with the table's rows (Object[]), keyed by the value in column keyCol
     * @param keyCol    index of the column used as key
     */
    public void loadTable(String tableName, ArrayList colNames, TreeMap table, int keyCol) {
      System.out.println("loadTable (" + tableName + ",...)");
      String query = "SELECT * FROM " + tableName + " ";
      Connection con;
      Statement st = null;
      try {
        con = Database_Connector.getConnection();
        st = con.createStatement();
        ResultSet rs = st.executeQuery(query);
        ResultSetMetaData rsmd = rs.getMetaData();
        colNames.clear();
        colNames = readIntoColumnArrayList(rsmd, colNames);
        table.clear();
        table = readIntoTreeMap(rs, table, keyCol);
      } catch (SQLException e) {
        Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(this), e, "Exception executing queries for: supplier, client & campaign.");
      } finally {
        if (st != null) try {
          st.close();
        } catch (Exception ignored) {
        }
      }
    }

    /**
     * Grab the column names (at most 50) from the result set metadata and add
     * them to an arraylist.
     *
     * @param rsmd a valid resultset metadata from executeQuery();
     * @param ar   the arraylist we read the column names into.
     * @return the same list, ar, with the column names added.
     * @throws SQLException
     */
    public ArrayList readIntoColumnArrayList(ResultSetMetaData rsmd, ArrayList ar) throws SQLException {
      int colcnt = rsmd.getColumnCount();
      if (colcnt > 50) colcnt = 50; // safety valve

      for (int i = 0; i < colcnt; i++) {
        ar.add(rsmd.getColumnName(i + 1));
        String s = rsmd.getColumnName(i + 1) + " - " + rsmd.getColumnClassName(i + 1) + " - " + rsmd.getColumnTypeName(i + 1);
      }
      return ar;
    }

    /**
     * Take a valid result set and add its rows into a treemap.  This function
     * does not discriminate between types of data and reads each row as an
     * array of objects.  The first row of the result set is skipped, as are
     * rows whose key column is null.
     *
     * @param rs     a valid resultset to read data from.
     * @param table  a treemap to read the data into
     * @param keyCol index of the column whose value is used as key
     * @return the same treemap, populated with rows of data read from the resultset
     * @throws SQLException
     */
    public TreeMap readIntoTreeMap(ResultSet rs, TreeMap table, int keyCol) throws SQLException {
      int colcnt = rs.getMetaData().getColumnCount();
      rs.next();
      while (rs.next()) {
        Object[] row = new Object[colcnt];
        for (int i = 0; i < colcnt; i++) {
          row[i] = rs.getObject(i + 1);
        }
        Object key = row[keyCol];
        if (key != null) {
          table.put(key, row);
        }
      }
      return table;
    }

    public String padOut(String input, int size, String filler) {
      if (input.length() >= size) return input.substring(0, size);
      while (input.length() < size) {
        input = filler + input;
      }
      return input;
    }




  }




  /**
   * Job Item Panel Area
   */

  public class FixJobItemsPanel extends JPanel {
    JLabel jlTitle = new JLabel("Job Item Fixer", JLabel.LEFT);
    JProgressBar jPBMonitor = new JProgressBar();
    JButton jbTest = new JButton("Clean Item Data From Jobs");
    JButton jbMvPN2SR = new JButton("Move Project Names to Sales Rep Field");
    JButton jbSetAcctRep = new JButton("Set Account Rep for all Projects.");
    JButton jbImpLocalJobs = new JButton("Import Local Jobs");
    JButton jbImpLocalProjects = new JButton("Import Local Projects");
    JButton jbImpLocalCustomers = new JButton("Import Local Customers");
    JButton jbImpLocalItems = new JButton("Import Local Items");
    JButton jbMoveFileList = new JButton("Move File List");
    JScrollPane jspOutput = new JScrollPane();
    JTextArea jtaOutput = new JTextArea();
    Data_TableJobs dtj = Data_TableJobs.get_Pointer();
    Data_TableProjects dtp = Data_TableProjects.get_Pointer();
    int maxint = 0;
    int jspheight;
    Rectangle rect = new Rectangle(0,0,700,375);
    StringBuilder errorLog = new StringBuilder();
    File transferSource = user.projects_Directory;
    /**
     * some variables to track the number of job items with new items, errors, etc...
     */
    int[] counters = new int[7];
    int ADDED = 0;
    int RENUMBERED = 1;
    int UPDATED = 2;
    int DUPLICATE = 3;
    int DELETED = 4;
    int OTHER = 5;
    int TOTAL = 6;
    final String[] labels = {
        "Added Normal:      ",
        "Added W/New Index: ",
        "Updated Records:   ",
        "Duplicate Records: ",
        "Deleted Records:   ",
        "Exception Records: ",
        "Total Processed:   "
    };
  }
}
