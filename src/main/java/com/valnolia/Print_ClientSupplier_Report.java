/*
 * Builds a client or supplier list report from the in-memory result rows and opens it in a
 * browser. The constructor does all the work. It picks a title and page width from the report type
 * (0 for clients, 1 for suppliers), asks the user for an output format, and streams a framed HTML
 * table through PrintHTML. The table holds one header row of column labels and one row for each
 * non-null record, with shading that alternates row by row. Cancelling the format dialog ends
 * construction before any file is written.
 */
package com.valnolia;

import java.awt.Component;
import java.util.TreeMap;

/** this class prepares html list reports for Clients and Suppliers
 * from the current search results, skipping blank rows
 */

 public class Print_ClientSupplier_Report
   {

   Data_TableCustomers dtc = Data_TableCustomers.get_Pointer();
   Data_TableSuppliers dts = Data_TableSuppliers.get_Pointer();
   @SuppressWarnings("rawtypes")
   TreeMap recList = null;
   
   public Print_ClientSupplier_Report(Component c, int reporttype, int[] rowmap)
   {

     Data_User_Settings.get_Pointer();
     
     //regular color for shading background rows
     String color1 = "bgcolor='#DDDDDD'";
     String color = color1;
     
     String reporttitle = "";     
     // Passed on as PrintHTML.HTMLWidth, the width used for PDF layout: 1024 for clients and 1400
     // for suppliers.
     int reportWidth = 1024;  //just used so fields look right
     
     if (reporttype == 0)
     {
      reporttitle = "Client List Report";
      recList = dtc.getResults();
      reportWidth = 1024;  //just used so fields look right
     }

     if (reporttype == 1)
     {
       reporttitle = "Supplier List Report";
       recList = dts.getResults();
       reportWidth = 1400;  //just used so fields look right
     }
     
    PrintHTML out = new PrintHTML();
    String filetype = PrintHTML.formatSelectDialog(c);
    // A null format means the user cancelled, so no file is opened.
    if (filetype == null)
    {
      return;
    }
    out.setOutputType(filetype);
    // Both report types always render in landscape.
    out.setLandscapeOrientation(true);
    out.HTMLWidth = reportWidth;

       out.open(reporttitle);
       out.write("<CENTER>");
       // A one-cell outer table with a black border wraps the inner data table to draw a frame
       // around it.
       out.write("<Table cellpadding='0' cellspacing='0' border='1' bordercolor='#000000' >"
			   + "<TR><TD>\n");
       out.write("<Table cellpadding='2' cellspacing='0' "
         + P3HTML.styleSans(JobSpecString.htmlbasefontsize)
         + " >\n");
         
       
       if (reporttype == 0)
       {
         // Column indexes used both for the header labels and for each record's values, so label
         // and value columns line up; changing one use means changing the other.
         int fields[] =
         {
           17,
           2,
           3,
           4,
           5,
           6,
           7,
           8,
           9,
           10,
           11,
           13,
           15,
           18
         };
         
         Data_Table_Row rec;

         
         P3HTML.Row row = new P3HTML.Row();
        
         // Shading trace: color starts non-empty, so the header row is left plain and color
         // becomes empty. The first record is then shaded, the second plain, and so on.
         if(color.equals(""))
         {
          color = color1;
          row.setProperty("bgcolor", "#DDDDDD");
         }
         else
         {
          color = "";
         }
 
         for (int i = 0; i < fields.length  ; i++)
         {
           row.addCell(dtc.getColLabelString(fields[i])).setVAlign("TOP");
         }

         out.write(row.getXML());
         
         for (Data_Table_Row rec1:dtc.resultArray)
         { 	
					rec = rec1;
					
         	// Null entries are skipped before the shading toggles, so they do not break the
         	// alternating pattern.
         	if (rec == null)
             continue;
           
           row = new P3HTML.Row();
          
           if(color.equals(""))
           {
            color = color1;
            row.setProperty("bgcolor", "#DDDDDD");
           }
           else
           {
            color = "";
           }


         for (int i = 0; i < fields.length  ; i++)
           {
             String fval = rec.getVal(fields[i]);
             // An empty value is written as a non-breaking space entity, flagged
             // alreadyHTMLEncoded, so the cell is not left blank.
             if (fval.length() == 0)
             {
               row.addCell("&nbsp;").setVAlign("TOP").alreadyHTMLEncoded = true;
             }
             else
             {
               row.addCell(fval).setVAlign("TOP");
             }
           }
           out.write(row.getXML());
         }
       
       }

       // The supplier branch repeats the client branch but reads labels and rows from the supplier
       // table.
       if (reporttype == 1)
       {
         int fields[] =
         {
           17,
           2,
           3,
           4,
           5,
           6,
           7,
           8,
           9,
           10,
           11,
           13,
           15,
           18
         };
         
         Data_Table_Row rec;

         
         P3HTML.Row row = new P3HTML.Row();
        
         if(color.equals(""))
         {
          color = color1;
          row.setProperty("bgcolor", "#DDDDDD");
         }
         else
         {
          color = "";
         }
 
         for (int i = 0; i < fields.length  ; i++)
         {
           row.addCell(dts.getColLabelString(fields[i])).setVAlign("TOP");
         }

         out.write(row.getXML());
         
         for (Data_Table_Row rec1:dts.resultArray)
         { 	
					rec = rec1;
					
         	if (rec == null)
             continue;
           
           row = new P3HTML.Row();
          
           if(color.equals(""))
           {
            color = color1;
            row.setProperty("bgcolor", "#DDDDDD");
           }
           else
           {
            color = "";
           }


         for (int i = 0; i < fields.length  ; i++)
           {
             String fval = rec.getVal(fields[i]);
             if (fval.length() == 0)
             {
               row.addCell("&nbsp;").setVAlign("TOP").alreadyHTMLEncoded = true;
             }
             else
             {
               row.addCell(fval).setVAlign("TOP");
             }
           }
           out.write(row.getXML());
         }
       
       }


              // Closes the inner table, then the outer frame table and the centering.
              out.write("</TABLE>");
              out.write("</TD></TR></TABLE>");
              out.write("</CENTER>");
              // The browser opens only when close succeeded. For PDF this points at the file
              // makepdf wrote, because both append ".pdf" to the same temp path.
              if (out.close())
              {
                out.displayInBrowser();
              }
   
   }
 }
