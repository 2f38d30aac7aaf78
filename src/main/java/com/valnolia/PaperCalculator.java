/*
 * Computes the paper cost line of a project proposal. It derives the paper weight per 1000 sheets
 * from the stored basis weight and sheet size, then, for each price option, turns quantities into
 * sheets, weight and cost. Inputs and results live in child calc lines (pieces per sheet, waste,
 * gross sheets, gross weight, base cost) that loadData binds to the wrapped XML node. PCTableModel
 * exposes these lines as editable rows and pushes each edit through the item's calculator and
 * totals models, while the report methods render the same values as HTML tables. recalculateMWT
 * must run before mwt or gsmLabel is read, and getTableModel must run before getPaperCostTable can
 * produce output.
 */
package com.valnolia;

import javax.swing.table.AbstractTableModel;

public class PaperCalculator
extends Project_Proposal_Calc_Line
{
  String currencySymbol = "";
  Data_Project project;
  PCTableModel pctm;
  /**
   * Index 0 prices per 1000 sheets and index 1 prices by weight; a PRICEUNITS value of "weight"
   * selects index 1. Field initializers run before the constructor body, so these labels start
   * without a currency symbol and are rebuilt in the constructor and in loadData.
   */
  Object[] priceUnitOptions = { this.currencySymbol + " per 1000 Sheets", this.currencySymbol + " per Pound" };
  Object[] sheetMultiplierOptions = { "Pieces per Sheet", "Sheets per Piece" };
  
  double mwt = 0.0D;
  int measurementSystem;
  /**
   * These labels are computed from measurement system 0 when the fields initialize; the
   * constructor recomputes both once the project's system is known.
   */
  String lengthUnits = Global.getLengthUnitLabel(this.measurementSystem);
  String weightUnits = Global.getWeightUnitLabel(this.measurementSystem);
  String mwtLabel = "";
  String gsmLabel = "";
  
  Project_Proposal_Calc_Line quantities = null;
  
  /**
   * These are the defaults used when the stored node lacks a matching child; loadData replaces
   * each with a line read from the node when one exists. netSheets has no key and is never looked
   * up, so it only holds values computed in recalculatePaperTotals.
   */
  Project_Proposal_Calc_Line pcsPerSheet = new Project_Proposal_Calc_Line(6, "PCSPERSHEET", "Pieces per Sheet");
  Project_Proposal_Calc_Line netSheets = new Project_Proposal_Calc_Line(3, "", "Net Sheets Required");
  Project_Proposal_Calc_Line wastePct = new Project_Proposal_Calc_Line(4, "WASTEPCT", "Waste Percentage");
  Project_Proposal_Calc_Line wasteFix = new Project_Proposal_Calc_Line(3, "WASTEFIX", "Waste Fixed Amt");
  Project_Proposal_Calc_Line grossSheets = new Project_Proposal_Calc_Line(3, "GROSSSHEETS", "Gross Sheets Required");
  Project_Proposal_Calc_Line grossWeight = new Project_Proposal_Calc_Line(3, "GROSSWEIGHT", "Gross Paper Weight " + this.weightUnits);
  Project_Proposal_Calc_Line baseCost = new Project_Proposal_Calc_Line(4, "BASECOST", this.priceUnitOptions[0].toString());
  
  public PaperCalculator(Project_Proposal_Calc_Line line, Project_Proposal_Calc_Line quants, Data_Project inproj)
  {
    // Copies the node name and wraps the given line's node, so the parameters and sub-nodes read
    // below come from the stored proposal line. Units and currency must be set before loadData,
    // which picks the weight price label from the measurement system.
    super(3, "", "");
    this.nodeName = line.nodeName;
    super.wrapThisAroundXMLNode(line);
    this.project = inproj;
    this.currencySymbol = this.project.getCurrencySymbol();
    this.measurementSystem = this.project.budget_Header.getbyteValue("METRIC");
    this.lengthUnits = Global.getLengthUnitLabel(this.measurementSystem);
    this.weightUnits = Global.getWeightUnitLabel(this.measurementSystem);
    this.grossWeight.setNodeParm("label", "Gross Paper Weight " + this.weightUnits);
    
    String[] temp = { this.currencySymbol + " per 1000 Sheets", this.currencySymbol + " per Pound" };
    this.priceUnitOptions = temp;
    
    this.quantities = quants;
    
    loadData();
  }
  
  /**
   * When a paper record is found by P3PaperID, it supplies the text. Otherwise recalculateMWT runs
   * first so the weight per 1000 in the built text is current; that call also rewrites BASISWEIGHT
   * and label.
   */
  public String getPaperSpecs()
  {
    String paperID = getNodeParm("P3PaperID");
    if (!paperID.isEmpty())
    {
      Data_Row_Paper rec = Data_TablePapers.get_Pointer().getPaperRecord(paperID);
      if (rec != null) {
        return rec.getPaperSpecText() + "\n";
      }
    }
    recalculateMWT();
    String specs = getNodeParm("BASISWEIGHT") + " " + getNodeParm("DESCRIPTION") + "\n" + "Sheet Size: " + getNodeParm("LENGTH") + " x " + getNodeParm("WIDTH") + " " + this.lengthUnits + "\n" + "Weight/1000: " + Global.mweightFormat.format(this.mwt) + " " + this.weightUnits + "\n";
    
    return specs;
  }
  
  public P3HTML.Table getReportTable()
  {
    P3HTML.Table mainTable = new P3HTML.Table();
    mainTable.setStyle(P3HTML.style(10, 0, "sans"));
    mainTable.setPadSpaceBorder(5, 0, 0);
    
    P3HTML.Row topRow = mainTable.addRow();
    P3HTML.Cell topCell = topRow.addCell("").setAlign("Center");
    // getMWTCalcTable shows mwt and gsmLabel as last computed; it does not recalculate them.
    topCell.setChildren(getMWTCalcTable());
    
    P3HTML.Row botRow = mainTable.addRow();
    P3HTML.Cell botCell = botRow.addCell("").setAlign("Center");
    botCell.setChildren(getPaperCostTable());
    
    return mainTable;
  }
  
  public P3HTML.Table getMWTCalcTable()
  {
    P3HTML.Table mainTable = new P3HTML.Table();
    mainTable.setStyle(P3HTML.style(10, 0, "sans"));
    mainTable.setPadSpaceBorder(2, 0, 0);
    mainTable.setProperty("width", "100%");
    
    P3HTML.Row titleRow = mainTable.addRow();
    titleRow.addCell("Paper Specification").setAlign("Center").setProperty("colspan", "2").setStyle(P3HTML.style(14, 1, "sans"));
    
    P3HTML.Row descRow = mainTable.addRow();
    descRow.addCell("Description:").setAlign("Right");
    descRow.addCell(getNodeParm("DESCRIPTION")).setStyle(P3HTML.style(10, 1, "sans"));
    
    P3HTML.Row dimRow = mainTable.addRow();
    dimRow.addCell("Sheet Dimensions:").setAlign("Right");
    dimRow.addCell(getNodeParm("LENGTH") + " X " + getNodeParm("WIDTH") + " " + this.lengthUnits).setStyle(P3HTML.style(10, 1, "sans"));
    
    P3HTML.Row basisRow = mainTable.addRow();
    basisRow.addCell("Basis Weight:").setAlign("Right");
    basisRow.addCell(getNodeParm("BASISWEIGHT") + " (" + this.gsmLabel + ")").setStyle(P3HTML.style(10, 1, "sans"));
    
    P3HTML.Row mwtRow = mainTable.addRow();
    mwtRow.addCell("Weight/1000 Sheets:").setAlign("Right");
    mwtRow.addCell(Global.moneyFormat.format(this.mwt) + " " + this.weightUnits).setStyle(P3HTML.style(10, 1, "sans"));
    
    return mainTable;
  }
  
  public P3HTML.Table getPaperCostTable()
  {
    // The model exists only after getTableModel has been called; before that, no cost table is
    // produced.
    if (this.pctm == null) {
      return null;
    }
    int cols = this.pctm.getColumnCount();
    int rows = this.pctm.getRowCount();
    
    P3HTML.Table mainTable = new P3HTML.Table();
    mainTable.setStyle(P3HTML.style(10, 0, "sans"));
    mainTable.setPadSpaceBorder(2, 0, 1);
    mainTable.setProperty("width", "100%");
    
    P3HTML.Row titleRow = mainTable.addRow();
    titleRow.addCell("Paper Cost Calculation").setAlign("Center").setProperty("colspan", cols + "").setStyle(P3HTML.style(14, 1, "sans"));
    
    P3HTML.Row cnRow = mainTable.addRow();
    for (int c = 0; c < cols; c++)
    {
      P3HTML.Cell nextCell = cnRow.addCell(this.pctm.getColumnName(c));
      if (c == 0) {
        nextCell.setAlign("Left");
      } else {
        nextCell.setAlign("Right");
      }
    }
    // Body rows take their text from the model, so their rows and number formats match the editor
    // in either mode.
    for (int r = 0; r < rows; r++)
    {
      P3HTML.Row nextRow = mainTable.addRow();
      for (int c = 0; c < cols; c++)
      {
        P3HTML.Cell nextCell = nextRow.addCell(this.pctm.getValueAt(r, c).toString());
        if (c == 0) {
          nextCell.setAlign("Left");
        } else {
          nextCell.setAlign("Right");
        }
      }
    }
    return mainTable;
  }
  
  private void loadData()
  {
    if (Global.isMetric(this.measurementSystem)) {
      this.priceUnitOptions[1] = (this.currencySymbol + " per Ton (1,000 Kg.)");
    } else {
      this.priceUnitOptions[1] = (this.currencySymbol + " per CWT (100 Lbs.)");
    }
    // When the node has no children, none of the default sub-lines are attached to it.
    if (hasChildren())
    {
      // reuse stored sub-lines, or attach the defaults when missing
      ParseXML node = findFirst("PCSPERSHEET");
      if (node != null) {
        this.pcsPerSheet = new Project_Proposal_Calc_Line(node);
      } else {
        addSubNode(this.pcsPerSheet);
      }
      node = findFirst("WASTEPCT");
      if (node != null) {
        this.wastePct = new Project_Proposal_Calc_Line(node);
      } else {
        addSubNode(this.wastePct);
      }
      node = findFirst("WASTEFIX");
      if (node != null) {
        this.wasteFix = new Project_Proposal_Calc_Line(node);
      } else {
        addSubNode(this.wasteFix);
      }
      node = findFirst("BASECOST");
      if (node != null) {
        this.baseCost = new Project_Proposal_Calc_Line(node);
      } else {
        addSubNode(this.baseCost);
      }
      node = findFirst("GROSSSHEETS");
      if (node != null) {
        this.grossSheets = new Project_Proposal_Calc_Line(node);
      } else {
        addSubNode(this.grossSheets);
      }
      node = findFirst("GROSSWEIGHT");
      if (node != null) {
        this.grossWeight = new Project_Proposal_Calc_Line(node);
      } else {
        addSubNode(this.grossWeight);
      }
    }
  }
  
  /**
   * BASISWEIGHT takes one of three forms. "basis#stock" looks up the stock type and converts
   * through the paper tables. A value containing "mwt" is the weight per 1000 sheets itself, and
   * gsm is derived from it. Anything else is read as gsm. Area in square meters times gsm gives
   * grams per sheet, which equals kilograms per 1000 sheets; this is converted to pounds for
   * non-metric projects. Example: 25 x 38 in is 0.6129 square meters, so 80 gsm gives 49.03 kg, or
   * 108.1 lb, per 1000.
   */
  public void recalculateMWT()
  {
    double width = 0.0D;double length = 0.0D;
    double area = 0.0D;
    // An unparsable dimension stops parsing and leaves it, and any dimension not yet read, at 0,
    // so the area and the weights derived from it become 0.
    try
    {
      // empty dimensions fall back to a default sheet size
      String v = getNodeParm("WIDTH");
      if (v.equals("")) {
        if (Global.isMetric(this.measurementSystem)) {
          v = "1189";
        } else {
          v = "38";
        }
      }
      width = Double.parseDouble(v);
      v = getNodeParm("LENGTH");
      if (v.equals("")) {
        if (Global.isMetric(this.measurementSystem)) {
          v = "841";
        } else {
          v = "25";
        }
      }
      length = Double.parseDouble(v);
    }
    catch (NumberFormatException e) {}
    // sheet area in square meters
    if (this.lengthUnits.equals("in")) {
      // Inches convert at 39.3700787 per meter. A unit label other than in, mm or cm matches none
      // of these tests and leaves area at 0.
      area = length * width / 39.3700787D / 39.3700787D;
    }
    if (this.lengthUnits.equals("mm")) {
      area = length * width / 1000.0D / 1000.0D;
    }
    if (this.lengthUnits.equals("cm")) {
      area = length * width / 100.0D / 100.0D;
    }
    double gsm = 0.0D;
    String pwstr = getNodeParm("BASISWEIGHT");
    // The "#" form is tested first, so it wins over a value that also contains "mwt"; the "mwt"
    // test ignores case.
    if (pwstr.contains("#"))
    {
      String[] parts = pwstr.split("#");
      int stockType = Data_TablePapers.getStockType(parts[1]);
      double basiswt = P3Util.stringToDouble(parts[0]);
      // gsmConversions and basisSqInSizes are both indexed by the stock type returned for the text
      // after the "#".
      gsm = basiswt * Data_TablePapers.gsmConversions[stockType];
      this.mwt = (2.0D * basiswt * length * width / Data_TablePapers.basisSqInSizes[stockType]);
    }
    else if (pwstr.toLowerCase().contains("mwt"))
    {
      this.mwt = P3Util.stringToDouble(pwstr);
      
      gsm = this.mwt / area;
      if (!Global.isMetric(this.measurementSystem)) {
        gsm /= 2.20462262D;
      }
      // Rewriting BASISWEIGHT with a " mwt" or " gsm" suffix makes the next call take the same
      // branch; the "#" form is left as entered.
      setNodeParm("BASISWEIGHT", "" + this.mwt + " mwt");
    }
    else
    {
      gsm = P3Util.stringToDouble(pwstr);
      
      this.mwt = (area * gsm);
      if (!Global.isMetric(this.measurementSystem)) {
        this.mwt *= 2.20462262D;
      }
      setNodeParm("BASISWEIGHT", "" + gsm + " gsm");
    }
    // The label uses pwstr as it was read before the rewrite above.
    setNodeParm("label", "PAPER COST: " + pwstr + " " + getNodeParm("DESCRIPTION") + " " + getNodeParm("LENGTH") + " x " + getNodeParm("WIDTH") + " " + this.lengthUnits);
    
    this.mwtLabel = ("Weight/1000 Sheets: " + Global.round(this.mwt, 1) + " " + this.weightUnits);
    this.gsmLabel = ("" + Global.round(gsm, 1) + " gsm");
  }
  
  /**
   * Recomputes mwt, then fills option columns 1 through getOptCount; column 0 holds the label. In
   * sheet-calculator mode, sheets and weight are derived here; otherwise the stored gross sheets
   * and weight are priced as entered. Example: 5000 pieces at 4 per sheet gives 1250 net sheets,
   * and 10% waste plus 50 fixed gives 1425 gross sheets; at 108.1 lb per 1000, that is 154.04 lb.
   */
  public void recalculatePaperTotals()
  {
    recalculateMWT();
    
    // Sheets-per-piece mode is chosen when the pieces-per-sheet line's label equals the second
    // multiplier option, which turns the division below into a multiplication.
    boolean useSheetsPerPiece = this.sheetMultiplierOptions[1].equals(this.pcsPerSheet.getNodeParm("label"));
    boolean useSheetCalculator = getNodeParm("USESHEETCALC").equals("Y");
    
    int priceUnitSelection = 0;
    if (getNodeParm("PRICEUNITS").equals("weight")) {
      priceUnitSelection = 1;
    }
    for (int i = 1; i < this.project.getOptCount() + 1; i++)
    {
      double gs = this.grossSheets.getValueAt(i);
      double gw = this.grossWeight.getValueAt(i);
      if (useSheetCalculator)
      {
        double pps = this.pcsPerSheet.getValueAt(i);
        // A zero entry is treated as 1 so the division cannot divide by zero.
        if (pps == 0.0D) {
          pps = 1.0D;
        }
        double ns = this.quantities.getValueAt(i) / pps;
        if (useSheetsPerPiece) {
          ns = this.quantities.getValueAt(i) * pps;
        }
        this.netSheets.setValueAt(i, ns);
        
        gs = ns * (1.0D + this.wastePct.getValueAt(i) / 100.0D) + this.wasteFix.getValueAt(i);
        this.grossSheets.setValueAt(i, gs);
        
        gw = gs * this.mwt / 1000.0D;
        this.grossWeight.setValueAt(i, gw);
      }
      double bc = this.baseCost.getValueAt(i);
      // Weight prices are per metric ton (1000 kg) or per CWT (100 lb), matching the labels set in
      // loadData; sheet prices are per 1000 sheets. Example: 60 per 1000 sheets on 1425 sheets
      // costs 85.50, and 50 per CWT on 154.04 lb costs 77.02.
      if (priceUnitSelection == 1) {
        if (Global.isMetric(this.measurementSystem)) {
          setValueAt(i, bc * gw / 1000.0D);
        } else {
          setValueAt(i, bc * gw / 100.0D);
        }
      } else {
        setValueAt(i, bc * gs / 1000.0D);
      }
    }
  }
  
  public PCTableModel getTableModel(Data_Project.PIItem_Record item)
  {
    // The model is created once and cached, so the item passed on later calls is ignored.
    if (this.pctm == null) {
      this.pctm = new PCTableModel(this, item);
    }
    return this.pctm;
  }
  
  /**
   * Row meaning depends on USESHEETCALC. With "Y" there are nine rows: quantity, pieces per sheet,
   * net sheets, waste percent, fixed waste, gross sheets, gross weight, base cost and this line's
   * cost. Otherwise there are five: quantity, gross sheets, gross weight, base cost and cost.
   * isCellEditable, getFormatNumber, getValueAt and setValueAt must keep the same row order.
   * Column 0 is the label, and column n is option n.
   */
  public class PCTableModel
  extends AbstractTableModel
  {
    PaperCalculator pc;
    Data_Project.PIItem_Record item;
    
    public PCTableModel(PaperCalculator pcin, Data_Project.PIItem_Record itemin)
    {
      this.pc = pcin;
      this.item = itemin;
    }
    
    public boolean isCellEditable(int row, int col)
    {
      if (PaperCalculator.this.getNodeParm("USESHEETCALC").equals("Y"))
      {
        if (col == 0) {
          return false;
        }
        // In sheet mode, only input rows are editable; net sheets, gross sheets, gross weight and
        // cost are computed.
        if ((row == 0) || (row == 1) || (row == 3) || (row == 4) || (row == 7)) {
          return true;
        }
        return false;
      }
      if (col == 0) {
        return false;
      }
      if ((row == 0) || (row == 1) || (row == 2) || (row == 3)) {
        return true;
      }
      return false;
    }
    
    public int getRowCount()
    {
      if (PaperCalculator.this.getNodeParm("USESHEETCALC").equals("Y")) {
        return 9;
      }
      return 5;
    }
    
    public int getColumnCount()
    {
      // Columns follow the item's calculator model, so both tables show the same options.
      return this.item.dtmCalculator.getColumnCount();
    }
    
    public String getFormatNumber(int row, double val)
    {
      if (PaperCalculator.this.getNodeParm("USESHEETCALC").equals("Y"))
      {
        if (row == 0) {
          return Global.quantityFormat.format(val);
        }
        if (row == 1) {
          return Global.quantityFormat.format(val);
        }
        if (row == 2) {
          return Global.quantityFormat.format(val);
        }
        if (row == 3) {
          // Waste is stored as a whole percentage, so 10 becomes 0.10 before percent formatting.
          return Global.pctFormat.format(val / 100.0D);
        }
        if (row == 4) {
          return Global.quantityFormat.format(val);
        }
        if (row == 5) {
          return Global.quantityFormat.format(val);
        }
        if (row == 6) {
          return Global.plainFormat.format(val);
        }
        if (row == 7) {
          return PaperCalculator.this.currencySymbol + " " + Global.cpuFormat.format(val);
        }
        if (row == 8) {
          return PaperCalculator.this.currencySymbol + " " + Global.moneyFormat.format(val);
        }
        return Global.moneyFormat.format(val);
      }
      if (row == 0) {
        return Global.quantityFormat.format(val);
      }
      if (row == 1) {
        return Global.quantityFormat.format(val);
      }
      if (row == 2) {
        return Global.plainFormat.format(val);
      }
      if (row == 3) {
        return PaperCalculator.this.currencySymbol + " " + Global.cpuFormat.format(val);
      }
      if (row == 4) {
        return PaperCalculator.this.currencySymbol + " " + Global.moneyFormat.format(val);
      }
      return Global.moneyFormat.format(val);
    }
    
    public Object getValueAt(int row, int col)
    {
      Project_Proposal_Calc_Line rv = PaperCalculator.this.quantities;
      if (PaperCalculator.this.getNodeParm("USESHEETCALC").equals("Y"))
      {
        if (row == 0) {
          rv = PaperCalculator.this.quantities;
        } else if (row == 1) {
          rv = PaperCalculator.this.pcsPerSheet;
        } else if (row == 2) {
          rv = PaperCalculator.this.netSheets;
        } else if (row == 3) {
          rv = PaperCalculator.this.wastePct;
        } else if (row == 4) {
          rv = PaperCalculator.this.wasteFix;
        } else if (row == 5) {
          rv = PaperCalculator.this.grossSheets;
        } else if (row == 6) {
          rv = PaperCalculator.this.grossWeight;
        } else if (row == 7) {
          rv = PaperCalculator.this.baseCost;
        } else if (row == 8) {
          rv = this.pc;
        }
      }
      else if (row == 0) {
        rv = PaperCalculator.this.quantities;
      } else if (row == 1) {
        rv = PaperCalculator.this.grossSheets;
      } else if (row == 2) {
        rv = PaperCalculator.this.grossWeight;
      } else if (row == 3) {
        rv = PaperCalculator.this.baseCost;
      } else if (row == 4) {
        rv = this.pc;
      }
      // Column 0 shows the row's label; other columns show that option's value formatted for its
      // row.
      if (col == 0) {
        return rv.getNodeParm("label");
      }
      return getFormatNumber(row, rv.getValueAt(col));
    }
    
    public void setValueAt(Object value, int row, int col)
    {
      Project_Proposal_Calc_Line rv = this.item.quantities;
      if (PaperCalculator.this.getNodeParm("USESHEETCALC").equals("Y"))
      {
        if (row == 0) {
          rv = this.item.quantities;
        } else if (row == 1) {
          rv = PaperCalculator.this.pcsPerSheet;
        } else if (row == 2) {
          rv = PaperCalculator.this.netSheets;
        } else if (row == 3) {
          rv = PaperCalculator.this.wastePct;
        } else if (row == 4) {
          rv = PaperCalculator.this.wasteFix;
        } else if (row == 5) {
          rv = PaperCalculator.this.grossSheets;
        } else if (row == 6) {
          rv = PaperCalculator.this.grossWeight;
        } else if (row == 7) {
          rv = PaperCalculator.this.baseCost;
        } else if (row == 8) {
          rv = this.pc;
        }
      }
      else if (row == 0) {
        rv = this.item.quantities;
      } else if (row == 1)
      {
        rv = PaperCalculator.this.grossSheets;
        
        // keep gross weight in step with the entered sheet count
        double newlbs = 0.0D;
        try
        {
          // In manual mode, sheets and weight are linked through mwt: 2000 sheets at 108.1 lb per
          // 1000 sets the weight to 216.2. Text that does not parse sets the linked value to 0.
          newlbs = PaperCalculator.this.mwt / 1000.0D * Double.parseDouble(value.toString());
        }
        catch (Exception e) {}
        PaperCalculator.this.grossWeight.setValueAt(col, Global.cpuFormat.format(newlbs));
      }
      else if (row == 2)
      {
        rv = PaperCalculator.this.grossWeight;
        
        // keep gross sheets in step with the entered weight
        double newshts = 0.0D;
        try
        {
          // This is the inverse of the sheet conversion above: weight times 1000, divided by mwt.
          newshts = 1000.0D / PaperCalculator.this.mwt * Double.parseDouble(value.toString());
        }
        catch (Exception e) {}
        PaperCalculator.this.grossSheets.setValueAt(col, Global.quantityFormat.format(newshts));
      }
      else if (row == 3)
      {
        rv = PaperCalculator.this.baseCost;
      }
      else if (row == 4)
      {
        rv = this.pc;
      }
      if (col == 0)
      {
        rv.setNodeParm("label", value);
      }
      else
      {
        rv.setValueAt(col, value.toString());
        // a value entered for the first option fills the empty later options
        if ((col == 1) && (getColumnCount() > 2) && (PaperCalculator.this.getNodeParm("USESHEETCALC").equals("Y"))) {
          for (int i = 2; i < getColumnCount(); i++) {
            // Options that already hold a non-zero value keep it.
            if (rv.getValueAt(i) == 0.0D) {
              rv.setValueAt(i, value.toString());
            }
          }
        }
      }
      // Every edit, including a label change, ends by refreshing all dependent models.
      recalculateTotals();
    }
    
    public String getColumnName(int col)
    {
      if (col == 0) {
        return "Paper Cost Calculator";
      }
      return "Option " + col;
    }
    
    /**
     * Refreshes this table first, then runs refreshPaperCalculations on the item's calculator and
     * refreshes that model. It then sets each option's column values on the item and refreshes the
     * totals table last.
     */
    public void recalculateTotals()
    {
      fireTableDataChanged();
      this.item.dtmCalculator.refreshPaperCalculations();
      this.item.dtmCalculator.fireTableDataChanged();
      for (int i = 1; i < PaperCalculator.this.project.getOptCount() + 1; i++) {
        this.item.setColumnValues(i);
      }
      this.item.dtmTotals.fireTableDataChanged();
    }
  }
}
