package com.valnolia;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class GeneralTest_Dialog extends JDialog {

/*
 * File list panel: listing, sorting, filtering, viewing and editing files,
 * moving files to another folder, and uploading a file.
 */
public class FileListPanel extends JPanel{
    JTextField jTFSearch=new JTextField();
    JTextField jTFDate=new JTextField();
    JToggleButton jTBPrePost = new JToggleButton("Created Before ->");
    JLabel jLFileCount=new JLabel("", SwingConstants.LEFT);
    JButton jBCancel=new JButton("Cancel");
    JButton jbEditFile=new JButton("Edit File");
    JComboBox jCBSource=new JComboBox(locations);
    JProgressBar jPBProgress=new JProgressBar(JProgressBar.HORIZONTAL);
    JTable thefilelist;
    JScrollPane jSPList=new JScrollPane();
    JScrollPane txtscrlpane=new JScrollPane();
    JTextArea txtarea=new JTextArea();
    String editingfilename= "";
    TreeSet<ListItem> fileListSorter=new TreeSet<ListItem>(); 
    ArrayList<ListItem> fileListRows=new ArrayList<ListItem>();
    ArrayList<ListItem> fileDataRows=new ArrayList<ListItem>();
    FileListPanel.FileListTableModel thefilelistTM =new FileListPanel.FileListTableModel();
    boolean editing=false;
    String filetext="";
    private int selectedRow=-1;
    int[]sorts={0,1,2};
    boolean[]ascds={true,true,true};
    DefaultTableCellRenderer tCRCentered=new DefaultTableCellRenderer();
    DefaultTableCellRenderer tCRRight=new DefaultTableCellRenderer();
    File sourceDir;
    File destinationDir;
    FileMover fm;        

/***************** Utilities *****************/    

    private void changeFileSource(){ 
        if(jCBSource.getSelectedItem().equals("Select A Folder")){
            JFileChooser jfc = new JFileChooser("");
            jfc.setSize(400,300);
            jfc.setDialogTitle("Select Local Folder");
            jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY );
            int choice= jfc.showDialog(jSPList,"Select Source Folder");
            if(choice==JFileChooser.APPROVE_OPTION){
                int curIndex=jCBSource.getSelectedIndex();
                sourceDir=jfc.getSelectedFile();
                String newPath=sourceDir.getAbsolutePath();
                jCBSource.insertItemAt(newPath,curIndex);
                jCBSource.setSelectedItem(newPath);
            }
        }
        listfiles();
    }
        
    class FileMover extends SwingWorker<String, Void> {
        int max=thefilelistTM.items.length;
        int successes=0;
        int fails=0;
        StringBuilder sb =new StringBuilder();
        public FileMover(){}
        @Override
        public void done() {
            Toolkit.getDefaultToolkit().beep();
            sb.append("Results ").append("\n");
            sb.append("Moved: ").append(successes).append("\n");
            sb.append("Failed: ").append(fails).append("\n");
            if(isCancelled()){
                sb.append("File Moving Canceled. ").append("\n");
                sb.append("Unprocessed: ").append((max-fails-successes)).append("\n");
            } else {
                sb.append("All Files Moved. ").append("\n");
            }
            Util_Text_Area_LogViewer_Dialog.showLog(Global.getParentDialog(jSPList),sb.toString(), "File Move Results");
        }
        @Override
        public String doInBackground() {
            String nextName="";
            for (ListItem li : thefilelistTM.items){
                if(isCancelled()){break;}
                try {
                    nextName=li.vals[0];
                    File next=new File(sourceDir,nextName);
                    if(next.renameTo(new File(destinationDir,nextName))){
                        successes++;
                    } else {
                        fails++;
                        sb.append("Move Failed: ").append(nextName).append("\n");
                    }
                } catch(Exception e){
                    fails++;
                    sb.append("Move Exception: ").append(nextName).append("\n");
                    sb.append("Exception: ").append(e.getMessage()).append("\n");
                }
                int nv=(((successes+fails)*100)/max);
                //notify listeners
                setProgress(nv);
            }
            return sb.toString();
        }
    }
    
    private void moveFilesAction(){
        JFileChooser jFC = new JFileChooser();
        jFC.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        jFC.setSize(500, 500);
        jFC.setDialogTitle("Move To Folder Selector");
        int choice = jFC.showDialog(this, "Select Destination Folder");
        if( choice != JFileChooser.APPROVE_OPTION){return;}
        destinationDir = jFC.getSelectedFile();
        jPBProgress.setMaximum(100);
        jPBProgress.setMinimum(0);
        jPBProgress.setValue(0);
        jPBProgress.setStringPainted(true);
        jBCancel.setVisible(true);
        jPBProgress.setVisible(true);
        fm=new FileMover();
        fm.addPropertyChangeListener(new PropertyChangeListener(){
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                if(pce.getPropertyName().equals("progress")){
                    int nv=(Integer)pce.getNewValue();
                    jPBProgress.setValue(nv);
                }
                if("state".equals(pce.getPropertyName())
                        && pce.getNewValue().equals(SwingWorker.StateValue.DONE)){
                    listfiles();
                    jPBProgress.setVisible(false);
                    jBCancel.setVisible(false);
                }
            }
        });
        fm.execute();
    }

    private void jTBPrePostClicked(){        
        if(jTBPrePost.isSelected()){
            jTBPrePost.setText("Created After ->");
        } else {
            jTBPrePost.setText("Created Before ->");
        }
        thefilelistTM.refresh();
    }

    private void setSort(int col){
        if( sorts[0]!=col){
            sorts[2]=sorts[1];
            sorts[1]=sorts[0];
            sorts[0]=col;
            ascds[2]=ascds[1];
            ascds[1]=ascds[0];
            ascds[0]=true;
        } else {
            ascds[0]=!ascds[0];
        }
    }
    
    private void settable(int styp){
        if(styp==0){
            thefilelistTM.setTableType(styp);
            TableColumn col = thefilelist.getColumnModel().getColumn(0);
            col.setPreferredWidth(75);
            col.setCellRenderer(tCRRight);
            col= thefilelist.getColumnModel().getColumn(1);
            col.setPreferredWidth(100);
            col.setCellRenderer(tCRCentered);
            col = thefilelist.getColumnModel().getColumn(2);
            col.setWidth(300);
            col.setPreferredWidth(300);
            col.setCellRenderer(tCRCentered);
        }
        if(styp==1){
            thefilelistTM.setTableType(styp);
            thefilelist.getColumnModel().getColumn(0).setWidth(50);
            thefilelist.getColumnModel().getColumn(0).setPreferredWidth(50);
            thefilelist.getColumnModel().getColumn(0).setCellRenderer(tCRRight);
            thefilelist.getColumnModel().getColumn(1).setWidth(200);
            thefilelist.getColumnModel().getColumn(1).setPreferredWidth(200);
            thefilelist.getColumnModel().getColumn(2).setWidth(200);
            thefilelist.getColumnModel().getColumn(2).setPreferredWidth(200);
        }
        thefilelistTM.fireTableStructureChanged();
    }
    
    protected void listfiles(){
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR ));
        String path = jCBSource.getSelectedItem().toString();
        String[] fn;
        if (path.equals("NetPlus Folder")){
            try{
                Virtualfile vf=new Virtualfile(12,"",1);
                fn=vf.getFileNames();
            }catch(Exception e){
                new Exception_Dialog(Global.getParentWindow(this),e,"Loading NP file List");
                return;
            }
        } else {
            File selFolder=new File(path);
            fn=selFolder.list();
        }
        try {
            fileListRows.clear();
            for(int j=0;j<fn.length;j++){
                String st=fn[j];
                if(st.length()>=4){
                    ListItem jli = new ListItem();
                    fileListRows.add(jli);
                    jli.vals[0]=st;
                    int dotpos = st.lastIndexOf(".");
                    if(dotpos>-1) jli.vals[1]=st.substring(dotpos+1);
                    jli.vals[2] = "Unknown";
                    if(jli.vals[1].equals("PRJ")){
                        jli.vals[2] = "Job";
                        jli.vals[3] = st.substring(0,8);
                    } else if(jli.vals[1].equals("xml")){
                        if(st.startsWith("Project")){
                            jli.vals[2] = "Project";
                        jli.vals[3] = st.substring(8,16);
                        } else if(st.startsWith("RateCard")){
                            jli.vals[2] = "RateCard";
                            jli.vals[3] = st.substring(8,16);
                        } else if(st.equals("network.xml")){
                            jli.vals[2] = "Enterprise Settings";
                        }
                    } else if(jli.vals[1].equals("ARC")){
                        jli.vals[2] = "Deleted Job";
                        jli.vals[3] = st.substring(0,8);
                    } else if(jli.vals[1].equals("inx")){
                        jli.vals[2] = "Job List";
                    } else if(jli.vals[1].equals("ajn")){
                        jli.vals[2] = "Auto Job Number";
                    } else if(jli.vals[1].equals("LOK")){
                        jli.vals[2] = "Lock";
                    } else if(jli.vals[1].equals("tpl")){
                        jli.vals[2] = "Flexi Template";
                    } else if(jli.vals[1].equals("tdt")){
                        jli.vals[2] = "Data Table";
                    } else if(jli.vals[1].equals("DEL")){
                        jli.vals[2] = "Deleted Project";
                    } else if(st.equals("Clients.p3x")){
                        jli.vals[2] = "Client DB (legacy)";
                    } else if(st.equals("Suppliers")){
                        jli.vals[2] = "Supplier DB (legacy)";
                    }
                    try{
                        if(!jli.vals[3].isEmpty()){
                            jli.vals[3]=Global.simpleMySQLDateTimeFormat.format(new Date(Long.parseLong(jli.vals[3], 16)*1000));
                        }
                    }catch(Exception e){
                        System.out.println("Parse Error:"+jli.vals[3]);
                        jli.vals[3]="";
                    }                        
                }
            }
        } catch(Exception ex){
            new Exception_Dialog(Global.getParentWindow(this),ex,"Listing Files");
        }
        settable(0);
        thefilelistTM.refresh();
        thefilelistTM.fireTableDataChanged();
        setCursor(Cursor.getDefaultCursor());
    }
    
/***************** TableModels, Table Classes, etc. *******************/
    
    class ListItem implements Comparable {
        String [] vals={"", "", "", "", ""};
        byte[] filecontent=new byte[0];
        long fsize=0;
        @Override
        public int compareTo(Object other){
            //compare by the columns in sorts, in the directions given by ascds
            if(ListItem.class.isInstance(other)){
                ListItem oli=(ListItem)other;
                for(int i=0;i<sorts.length;i++){
                    int col=sorts[i];
                    int comp=vals[col].compareTo(oli.vals[col]);
                    if(comp!=0){
                        if((ascds[i])) return comp*-1;
                        else return comp;
                    }
                }
                return 0;
            } else {
                return this.hashCode()-other.hashCode();
            }
        }
    }
    protected class FileListTableModel extends AbstractTableModel{
        int mode=0;
        String [] fileListColumns= {"File Name","Extension","Type","Created"};
        String [] fileDataColumns= {"Offset","Character","Hex Content"};
        String [] columnNames=fileListColumns;
        ListItem [] items=new ListItem[0];
        String srchLine="";
        String dateLine="";
        FileListTableModel() {
        }
        void refresh(){
            if(mode==0){
                fileListSorter.clear();
                dateLine=jTFDate.getText();
                srchLine=jTFSearch.getText();
                for (ListItem next:fileListRows){
                    if(passesFilter(next)) fileListSorter.add(next);
                }
                items=fileListSorter.toArray(new ListItem[fileListSorter.size()]);
                jLFileCount.setText((items.length)+" files selected out of "+fileListRows.size()+" total files");
            }
            if(mode==1){
                items=fileDataRows.toArray(new ListItem[fileDataRows.size()]);
                jLFileCount.setText((items.length)+" Lines selected of "+fileDataRows.size()+" total lines");
            }
            fireTableDataChanged();
        }
        boolean passesFilter(ListItem candidate){
            if(!candidate.vals[0].contains(srchLine)) return false;
            if(!dateLine.isEmpty()){
                boolean isOlder= (dateLine.compareTo(candidate.vals[3])>0);
                if(jTBPrePost.isSelected()){
                    isOlder=!isOlder;
                }
                return isOlder;
            }
            return true;
        }
        void setTableType(int mode){
            this.mode=mode;
            if (mode==0) columnNames=fileListColumns;
            if (mode==1) columnNames=fileDataColumns;
            fireTableStructureChanged();
        }
        @Override
        public int getColumnCount() {
            return columnNames.length;
        }
        @Override
        public int getRowCount() {
            return items.length;
        }
        @Override
        public String getColumnName(int col) {
            return (columnNames[col]);
        }
        @Override
        public boolean isCellEditable(int row, int col) {
            return false;
        }    
        @Override
        public Object getValueAt(int row, int col) {
            return items[row].vals[col];
        }
    }
    
    /********************  File Functions *********************/
    
    void editfile(){
        if (editing){
            String[] btns= {"Yes","No"};
            int resp =JOptionPane.showOptionDialog(this,
                "Are you sure you want to save: "+editingfilename,
                    "Save Edited File",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    btns,btns[1]);
                if (resp!=JOptionPane.OK_OPTION) return;
                Virtualfile sf = new Virtualfile(9,editingfilename);
                try {
                    filetext = txtarea.getText();
                    if(!sf.writeString(filetext)){
                        JOptionPane.showMessageDialog(this,
                                "Writestring failed saving "+editingfilename,
                                "Save Error",
                                JOptionPane.ERROR_MESSAGE);            
                        return;
                    } //end if write string
                } catch(IOException ioe){
                    JOptionPane.showMessageDialog(this,
                            "IO Exception Error saving "+editingfilename+"\n"+ioe.getMessage(),
                            "Save Error",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                } catch(Exception e){
                        JOptionPane.showMessageDialog(this,
                                "Exception Error saving "+editingfilename+"\n"+e.getMessage(),
                                "Save Error",
                                JOptionPane.ERROR_MESSAGE);                    
                        return;                        
                } //end catches
        } else {
            txtarea.setText(filetext);
            jbEditFile.setText("Save");
            jSPList.setVisible(false);
            txtscrlpane.setVisible(true);
            editing=true;                    
        } //end if else
    }
    
    void formatFileContent(ListItem rli){
        //take the data in rli and put formatted lines in 
        //fileDataRows if the file size is 0 return
        fileDataRows.clear();
        if (rli.fsize==0) return;
        ListItem rlc=null;
        //format the line
        //determine if a new line is needed,
        //if so, create the ListItem
        //if not, keep the same one
        //perform the necessary formatting
        //add it to fileDataRows
        int ftyp=0;
        if(rli.vals[0].equals("project.inx")) ftyp=1;
        int k=0;
        settable(1);
        int j=16;
        int t=0;
        if(ftyp==1){
            //Prepend the First Line.
            rlc=new ListItem();
            fileDataRows.add(rlc);
            t=-1;
            j=15;
            rlc.vals[0]="0000 | 0000";
        }
        for(int i=0;i<rli.fsize;i++){
            if(j>=16){
                j=0;
                rlc=new ListItem();
                fileDataRows.add(rlc);
                String hex=Integer.toHexString(i);
                while (hex.length()<4){
                    hex="0"+hex;
                }
                rlc.vals[0]=hex;
                if(ftyp==1&&i==0){
                    if(i==1) t=0;
                    hex=Integer.toHexString(t);
                    while (hex.length()<4){
                        hex="0"+hex;
                    }
                    rlc.vals[0]=rlc.vals[0]+" - "+hex;
                }
            } //end if needed to do a new line.
            if(ftyp ==1&&t>=225){
                t=0;
                j=0;
                rlc=new ListItem();
                fileDataRows.add(rlc);
                String hex=Integer.toHexString(i);
                while (hex.length()<4){
                    hex="0"+hex;
                }
                rlc.vals[0]=hex;
                hex=Integer.toHexString(t);
                while (hex.length()<4){
                    hex="0"+hex;
                }
                rlc.vals[0]=rlc.vals[0]+" * "+hex;
            }
            byte h=rli.filecontent[i];
            String hs=Integer.toHexString(h);
            if(hs.length()>2){
                hs=hs.substring(hs.length()-2);
            }
            if(hs.length()==1){
                hs="0"+hs;
            }
            rlc.vals[2]=rlc.vals[2]+hs+" ";
            //shows non-printable characters (below 32 or negative) as '.'
            if(h<32){
                h=46;
            } //end if
            if(h<0){
                h=46;
            }
            rlc.vals[1]=rlc.vals[1]+""+((char)h)+" ";
            j++;
            t++;
        } //end for
    } //end Format File Contents;
    
    private boolean editXMLFile(String filename){
        int filetype=10;
        if(jCBSource.getSelectedIndex()==1) filetype=9;
        Virtualfile vf=new Virtualfile(filetype, editingfilename);
        if(vf.exists()<0) return false;
        String rawContent="";
        try {
            rawContent=vf.readString();
        } catch(Exception e){
            new Exception_Dialog(Global.getParentWindow(jSPList),e,"Saving Edited XML");
            return false;
        }
        ParseXML content=new ParseXML();
        content.parseprep(rawContent);
        content.parse();
        XMLEditor xmleditor=new com.valnolia.XMLEditor(getRootPane(),content);
        if(xmleditor.saveChanges){
            try{
                vf.writeString(xmleditor.content.getXML());                
            } catch(Exception e){
                new Exception_Dialog(Global.getParentWindow(jSPList),e,"Saving Edited XML");
            }
        }
        thefilelistTM.refresh();
        setCursor(Cursor.getDefaultCursor());                        
        return true;
    }
    
    private boolean getAfile(ListItem rli){
        //XML files open in the XML editor; other files are read in and shown as offset/character/hex lines.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR ));
        editingfilename=rli.vals[0];
        String ext=editingfilename.toLowerCase();
        if (ext.endsWith(".xml")){
            return this.editXMLFile(editingfilename);
        }
        settable(1);
        Virtualfile vf=new Virtualfile(5,editingfilename);
        try {
            rli.fsize=vf.exists();
            if(rli.fsize<0){
                return false;
            } else {
                jbEditFile.setVisible(true);
                if(rli.fsize==0){
                    filetext=" ";
                    rli.fsize=1;
                    rli.filecontent = new byte[1];
                } else {
                    if(!vf.open("r")){
                        JOptionPane.showMessageDialog(this,
                                "Open error for file: " + rli.vals[0],
                                "Open Error",
                                JOptionPane.ERROR_MESSAGE);
                        return false;
                    } //end if open
                    rli.filecontent = new byte[(int)rli.fsize];
                    rli.fsize = vf.read(rli.filecontent, 0, (int)rli.fsize);
                    filetext = new String(rli.filecontent);
                } //end if else size is 0. 
            }
                      
        } catch(Exception e){
            JOptionPane.showMessageDialog(this,
                    "Exception reading file: " + rli.vals[0],
                    "Exception",
                    JOptionPane.ERROR_MESSAGE);
            System.out.println(e);
            return false;
        }

        formatFileContent(thefilelistTM.items[selectedRow]);
        settable(1);
        thefilelistTM.refresh();
        setCursor(Cursor.getDefaultCursor());
        return true;
    }
    
    void uploadFileButtonClicked(){
        JFileChooser jfc = new JFileChooser( System.getProperty("user.dir"));
        jfc.setSize(400,300);
        jfc.setSelectedFile(new File( System.getProperty("user.dir")+"/"));
        int choice=jfc.showDialog(this,"Select");
        if (choice != JFileChooser.APPROVE_OPTION){
            setCursor(Cursor.getDefaultCursor());
            return;
        }
        //Turn the Chosen File into a Virtual File       
        File selected_File=jfc.getSelectedFile();
        String fileName=selected_File.getName();
        if(fileName.equals("")) return;
          
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR ));
        //Transfer the file to virtualfile
        int fsize=(int)(selected_File.length());
        if(fsize<=10000000){
            try{
                byte[] contents = new byte[fsize];
                FileInputStream fis=new FileInputStream(selected_File);
                BufferedInputStream bis=new BufferedInputStream(fis);
                bis.read(contents,0,fsize);
                bis.close();
                P3File vfTo=new P3File(9,fileName);
                try{
                    if(!vfTo.writeFile(contents)){
                        JOptionPane.showMessageDialog(this,
                            "The file was read in but could not be written out\nto your SHAREDFOLDER.",
                            "File writing error",JOptionPane.ERROR_MESSAGE);
                        setCursor(Cursor.getDefaultCursor());
                        return;
                    }
                } catch(Exception ex){
                    JOptionPane.showMessageDialog(this,
                            "The file was read in but had an exception being written out.",
                            "File Eriting Exception",
                            JOptionPane.ERROR_MESSAGE);
                    setCursor(Cursor.getDefaultCursor());
                    return;
                }
            } catch(FileNotFoundException fnfe){
                JOptionPane.showMessageDialog(this,
                        "File not found.",
                        "File Error",
                        JOptionPane.ERROR_MESSAGE);
                System.out.println(fnfe);
            } catch(IOException ioe){
                JOptionPane.showMessageDialog(this,
                        "I/O Error reading File.",
                        "File Error",
                        JOptionPane.ERROR_MESSAGE);
                System.out.println(ioe);
            }
        } else { //handles files larger than 10 million bytes.
            int chunkSize=100000;
            jPBProgress.setVisible(true);
            jPBProgress.setString("PC->Server");
            byte[] chunk=new byte[chunkSize];
            try{
                new FileInputStream(selected_File);
            } catch(Exception e){
                new Exception_Dialog(Global.getParentWindow(this),e,"Uploading File");
            }
           
        }
        setCursor(Cursor.getDefaultCursor());
        JOptionPane.showMessageDialog(this,
            "The file " + fileName + " was successfully uploaded to the SHAREDFOLDER.",
            "File Upload Complete",
            JOptionPane.ERROR_MESSAGE);
    } //end upload file



} //end class FileListPanel

}
