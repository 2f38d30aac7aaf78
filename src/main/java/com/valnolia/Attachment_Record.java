/*
 * Represents one attachment record whose fields live as sub-nodes of an XML node, plus the
 * container it belongs to. Any field can be read by integer index: indices 0 to 23 map to XML
 * tags, and indices from 100 up are passed to the container. Records sort against shared static
 * sort columns, so one call to setSortColumn changes the ordering for every record at once.
 * Downloads fetch the file URL by GET and write the body to a file kept inside the chosen folder,
 * handling name clashes along the way. Changes to the access level, access list and comments are
 * sent to the server first, and the local XML is updated only when the request succeeds.
 */
package com.valnolia;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Ordering is driven by the static sortColumns and sortsAscending arrays rather than by
 * per-instance state, so all records compare by the same keys.
 */
public class Attachment_Record implements Comparable<Attachment_Record>
  {
  /**
   * Holds this record's fields as sub-nodes named by TAGS; every read and every local update after
   * a successful server change goes through it.
   */
  private ParseXML myXML;
  /**
   * Supplies the values for indices 100 and up; getRawValue subtracts 100 before asking it.
   */
  private Attachments_Container fileContainer;
  /**
   * isImageFile tests plain substring containment against this string, so "png" without a leading
   * dot also matches.
   */
  static final String IMAGE_FILE_EXTENSIONS = ".jpg .png .gif";
  static final String MEMBER_TAG = "member";
  
  /**
   * Indices 0 to 23 are positions in TAGS and LABELS, so the two arrays must stay in this order;
   * indices 100 to 103 become container value indices 0 to 3.
   */
  public static final int ID = 0;
  public static final int FILENAME = 1;
  public static final int MIMETYPE = 2;
  public static final int EXTENSION = 3;
  public static final int TOKEN = 4;
  public static final int USER_ID = 5;
  public static final int GROUP_ID = 6;
  public static final int DL_COUNT = 7;
  public static final int ACCESS = 8;
  public static final int LAST_DL = 9;
  public static final int DATA = 10;
  public static final int CREATED = 11;
  public static final int UPDATED = 12;
  public static final int INDEX = 13;
  public static final int TYPE = 14;
  public static final int SERVER = 15;
  public static final int DOWNLOAD = 16;
  public static final int LOG = 17;
  public static final int CYCLE_ID = 18;
  public static final int FILE_URL = 19;
  public static final int ACCESS_LIST = 20;
  public static final int SIZE = 21;
  public static final int DISABLED = 22;
  public static final int COMMENTS = 23;
  public static final int CONTAINER_NAME = 100;
  public static final int CONTAINER_ID = 101;
  public static final int CONTAINER_TYPE = 102;
  public static final int ATTACHED_TO = 103;
  
  public static final String[] TAGS = {"id", "filename", "mimetype", "extension", "token",
                                       "user_id", "group_id", "download_count", "private", 
                                       "last_download", "data", "created_at", "updated_at",
                                       "index", "type", "server", "download", "logs",
                                       "cycle_id", "url", "access_list", "size", "disabled", "notes"};
  public static final String[] LABELS = {"DB ID", "Attachment Name", "Mime Type", "Extension", "Download Token", 
                                         "Uploaded By", "Enterprise ID", "Downloads", "Access", "Last Download", 
                                         "Data", "Created Date", "Update Date", "Container Name", "Container Type", 
                                         "Domain", "Download", "Log", "Server Project ID", "Attachment URL",
                                         "Access List", "Size", "Disabled", "Comments"};
  /**
   * Both arrays are indexed by the stored access number, which must be 0, 1 or 2 to match the
   * ACCESS_ constants below; any other stored value would index past the end.
   */
  public static final String[] PRIVACY_LABELS = {"Open", "Monitored", "Exclusive"};
  public static final String[] ACCESS_TIPS = {"Open - Anyone with access to the file link can access this file.", 
                                              "Monitored - Users must Register/Authenticate before accessing this file.",
                                              "Exclusive - Users must be on the Access List and Register/Authenticate before accessing this file."};
  public static final int ACCESS_OPEN = 0;
  public static final int ACCESS_MONITORED = 1;
  public static final int ACCESS_EXCLUSIVE = 2;
  
  /**
   * Evaluated once, when the class initializes; it is used both for date fields and for log
   * timestamps.
   */
  private static SimpleDateFormat userDateFormat = Data_User_Settings.get_Pointer().getDateTimeFormat();
  /**
   * When false, getLocalFileName appends the creation time to the file name so that records with
   * the same name do not collide on disk.
   */
  public boolean uniqueFileName = true;
  
  public static final int[] defaultSorts = {Attachment_Record.ATTACHED_TO, Attachment_Record.FILENAME, Attachment_Record.CREATED, Attachment_Record.ID};
  /**
   * Shared by every record; cloned so that setSortColumn never overwrites defaultSorts.
   */
  public static int[] sortColumns = defaultSorts.clone();
  /**
   * Each entry is 1 for ascending or -1 for descending and multiplies that key's comparison
   * result.
   */
  public static int[] sortsAscending = {1,1,1,1};
  
  
  public Attachment_Record(ParseXML data, Attachments_Container container)
    {
    myXML = data;
    fileContainer = container;
    } 

  public String toString()
    {
    return getLocalFileName();
    }
  
  /**
   * Builds an anchor whose text is the raw file name and whose href is the file URL.
   */
  public P3HTML.HTMLObject getLinkHTML()
    {
    P3HTML.HTMLObject retval = new P3HTML.HTMLObject("a", getRawValue(FILENAME));
    retval.setNodeParm("href", getRawValue(FILE_URL));
    return retval;
    }
  
  /**
   * Extensions that are empty or shorter than three characters are rejected before the substring
   * test.
   */
  public boolean isImageFile()
    {
    String ext = getRawValue(EXTENSION).toLowerCase().trim();
    if (ext.isEmpty()) return false;
    if (ext.length() < 3) return false;
    return IMAGE_FILE_EXTENSIONS.contains(ext);
    }
  
  
  /**
   * Choosing the current primary column again flips its direction. Any other column becomes
   * primary, shifts the old first two keys down and drops the old third; slot 3 is never touched.
   * For example, {103,1,11,0} with col 21 becomes {21,103,1,0}.
   */
  public static void setSortColumn(int col)
    {
    if (col == sortColumns[0])        //"Reverse Sort"
      sortsAscending[0] *= -1;        
    else
      {
      sortColumns[2] = sortColumns[1];
      sortColumns[1] = sortColumns[0];
      sortColumns[0] = col;
      sortsAscending[2] = sortsAscending[1];
      sortsAscending[1] = sortsAscending[0];
      sortsAscending[0] = 1;
      }
    }
  
  /**
   * sortsAscending[3] is not reset; it stays at 1 because setSortColumn never changes it.
   */
  public static void resetSortColumns()
    {
    sortColumns = defaultSorts.clone();
    sortsAscending[0] = 1;
    sortsAscending[1] = 1;
    sortsAscending[2] = 1;
    }
  
  /**
   * Walks the four sort keys in priority order and returns the first non-zero result, so a later
   * key only breaks ties on earlier ones; all-equal records return 0.
   */
  public int compareTo(Attachment_Record that)
    {
    //If we need to compare tertiary and quaternary columns they have to be in the comp array
    int result = 0;
    for (int i=0; i<4; i++)
      {
      String a = this.getRawValue(sortColumns[i]);
      String b = that.getRawValue(sortColumns[i]);
      
      // Download counts and sizes are compared numerically, because as strings "1200" would sort
      // before "900". Sizes "900" and "1200" give -300 ascending and 300 descending.
      if (sortColumns[i] == Attachment_Record.DL_COUNT || sortColumns[i] == Attachment_Record.SIZE)  //Integers
        result = (P3Util.stringToInt(a) - P3Util.stringToInt(b)) * sortsAscending[i];
      else //String Comparison
        result = a.toLowerCase().compareTo(b.toLowerCase()) * sortsAscending[i];

      if (result != 0)
        return result;
      }
    return result;
    }
  
  /**
   * Gives the same result as getRawValue; the result of the first call is discarded.
   */
  public String getCompValue(int index)
    {
    getRawValue(index);
    if (index > -1 && index < TAGS.length)
      return myXML.getValue1stSubNode(TAGS[index]);
    else if (index > 99)
      return fileContainer.getValue(index - 100);
    return "";
    }
  
  /**
   * Negative indices and the gap from 24 to 99 return an empty string rather than failing.
   */
  public String getRawValue(int index)
    {
    if (index > -1 && index < TAGS.length)
      return myXML.getValue1stSubNode(TAGS[index]);
    else if (index > 99)
      return fileContainer.getValue(index - 100);
    return "";
    }
  
  /**
   * Converts raw values for display: dates are localized, size is made readable, access becomes a
   * privacy label and the access list becomes indented lines. Comments and all other fields pass
   * through unchanged.
   */
  public String getValue(int index)
    {
    String val = getRawValue(index);
    
    if (index == Attachment_Record.CREATED || index == Attachment_Record.LAST_DL
        || index == Attachment_Record.UPDATED)
      return Global.localizeServerDateString(val, userDateFormat);

    else if (index == Attachment_Record.SIZE)
      return formatFileSize(P3Util.stringToInt(val));

    else if (index == Attachment_Record.COMMENTS) //Don't filter out newline characters
      return val;
    
    else if (index == Attachment_Record.ACCESS_LIST)
      {
      // Puts each member on its own line with a three-space indent; an empty list gives "".
      String retval = "";
      for (String next : getAccessList())
        retval += "   " + next + "\n";
      return retval;
      }
      
    else if (index == Attachment_Record.ACCESS)
      return PRIVACY_LABELS[P3Util.stringToInt(val)];
     
    return val;
    }
  
  /**
   * Zero and negative sizes show as "-". For 1536 bytes the value is 1536/1024 = 1.5 KB, and
   * 2,097,152 bytes gives 2 MB; there is no tier above MB.
   */
  public static String formatFileSize(long bytes)  
    {
    if (bytes < 1) return "-";
    if (bytes < 1024) return bytes + " Bytes";
    double size = bytes / 1024.0;
    if (size < 1024.0) return Global.moneyFormat.format(size) + " KB"; // KiloBytes";
    size = size / 1024.0;
    return Global.moneyFormat.format(size) + " MB"; // MegaBytes";
    }
  
  public Attachments_Container getContainer()
    {
    return fileContainer;
    }
  
  /**
   * Indices from 100 up use the container's own labels, offset by 100.
   */
  public static String getLabel(int index)
    {
    if (index > -1 && index < LABELS.length)
      return LABELS[index];
    else if (index > 99)
      return Attachments_Container.getLabel(index - 100);
    return "";
    }
  

  
  /**
   * This method checks whether a file exists. If it does, the user gets a chance
   * to overwrite it, add a version suffix, or cancel.
   * @param c The parent component for the dialog.
   * @param file The file to write.
   * @return The file to write to, or null if the user cancelled.
   */
  public static File checkFileForOverwrite(Component c, File file) 
    {
    // A name that is still free is returned as is, without showing a dialog.
    if (!file.exists())
      return file;
    
    String[] existingFileOpts = {"Overwrite File", "Add Version Suffix", "Cancel"}; //You can Cancel out from here too
    // With a custom options array the dialog returns the index of the chosen button: 0 means
    // overwrite and 1 means add a suffix. Cancel, and closing the dialog, fall through to null.
    // The suffix button is the default.
    int sel = JOptionPane.showOptionDialog(c, "There is already a file with that name at the target location." +
            "\nWhat action would you like to take?", "Existing File Found", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, existingFileOpts, existingFileOpts[1]);  
    if (sel == JOptionPane.YES_OPTION)
        return file;
      else if (sel == JOptionPane.NO_OPTION)
        return addVersionSuffix(file);
    
    return null; //User Cancelled
     }

  /**
   * This method will add a version count to the file name so that versions can exist simultaneously.
   * @param file The file to add the version suffix to.
   * @return The original file name plus the version suffix, or null if no free name was found.
   */
  private static File addVersionSuffix(File file)  
    {
    // Splits off the text from the last dot onward, so "a.tar.gz" keeps ".gz" as the extension; a
    // name with no dot gets an empty extension.
    File directory = file.getParentFile();
    String fn = file.getName();
    String extension = "";
    if (fn.contains("."))
      {
      int periodPosition = fn.lastIndexOf(".");
      extension = fn.substring(periodPosition);
      fn = fn.substring(0, periodPosition);
      }
    int cnt = 1;
    int evt = fn.indexOf("[");
    // An existing "[n]" suffix is reused only when "]" is the last character. For "report[3].pdf"
    // the count starts at 3, so the next free name such as "report[4].pdf" is found. If the number
    // can't be parsed, the name is kept whole, so "x[ab].txt" gives "x[ab][1].txt".
    if (evt > -1 && fn.indexOf("]") == fn.length()-1)
      try
        {
        cnt = Integer.parseInt(fn.substring(evt+1, fn.length()-1));
        fn = fn.substring(0, evt);
        }
      catch (Exception e) {}  //Invalid Suffix - ignore it.

    // Tries counts up to 999; a parsed count of 1000 or more skips the loop and returns null.
    while (cnt < 1000)
      {
      File newfile = new File(directory, fn + "["+ cnt++ +"]" + extension);
      if (!newfile.exists())
        return newfile;
      }
    return null;
    }
  
  //**************
  //Local Modification Section (Download)
  //**************
  public void downloadAttachment(Component c)  
    {
    // Asks for a target folder, remembers it as the recent directory, downloads with the overwrite
    // prompt, then offers to open the saved file.
    try  //Prompt them for where they want to download the file to
      {
      JFileChooser jfc = new JFileChooser(Global.recentDirectory);
      jfc.setSize(500, 400);
      jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      jfc.setDialogType(JFileChooser.SAVE_DIALOG);
      int choice = jfc.showDialog(c, "Select Folder");

      if (choice != JFileChooser.APPROVE_OPTION)
        return; //Bail
      Global.recentDirectory = jfc.getSelectedFile();

      File localFile = downloadFileTo(c, jfc.getSelectedFile(), false);
      // showConfirmDialog returns 0 for Yes, which opens the file with the system's default
      // application.
      if (localFile != null && JOptionPane.showConfirmDialog(c, "File saved as: " + localFile.getAbsolutePath() + 
              "\n\nWould you like to open it?", "File Saved Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == 0)
        Desktop.getDesktop().open(localFile);
      }
    catch (Exception e) 
      {
      new Exception_Dialog(Global.getParentDialog(c), e, "Exception Downloading Asset File");
      }
    }

  /**
   * The target name comes from getLocalFileName and must resolve inside the folder; a name that
   * escapes it returns null without any request. On success the file's modification time is set to
   * the record's creation time.
   */
  public File downloadFileTo(Component c, File folder, boolean autoOverwrite) throws Exception
    {
    String fileURL = getValue(FILE_URL);
    //getLocalFileName is used here for overwrite prevention (because there is a real possibility of file name duplication)
    File localFile = fileInFolder(folder, getLocalFileName());  
    if (localFile == null)
      return null;
    
    File result = downloadFileTo(c, folder, autoOverwrite, fileURL, localFile);
    if (result != null)
      result.setLastModified(getCreatedTimestamp());
    return result;
    }
  
  /**
   * Falls back to the current time when the created value is missing or can't be parsed.
   */
  public long getCreatedTimestamp()
    {
    Date d = new Date(); //Now
    try
      {
      d = Global.serverDateTimeFormat.parse(getRawValue(Attachment_Record.CREATED));
      }
    catch (Exception e)
      {    
      //Unparseable date - keep the current time
      }
    return d.getTime();
    }
  
  /**
   * When localFile is null, the name comes from the quoted filename in the response's
   * Content-Disposition header; with no such header or no quotes, nothing is written and null is
   * returned.
   */
  public static File downloadFileTo(Component c, File folder, boolean autoOverwrite, String fileURL, File localFile) throws Exception
    {
    APIRequest ar = new APIRequest(fileURL, "", null);  //No initializer needed for this GET
    ar.setRequestMethod("GET");
    boolean success = ar.sendRequest(c, "", "Error getting File Contents");
    if (!success) return null;
     
    if (localFile == null && ar.contentDisposition != null)
      {
      String[] sa = ar.contentDisposition.split("\"");  //attachment; filename="JPAC.jpg"
      if (sa.length > 1)
        localFile = fileInFolder(folder, sa[1]);
      }

    if (localFile == null)
      {
      System.out.println("Local File is null");
      return null;
      }
    // autoOverwrite skips the dialog and replaces any existing file.
    if (!autoOverwrite)
      localFile = Attachment_Record.checkFileForOverwrite(c, localFile);
    if (localFile == null)
      return null; //User Cancelled

    try
      {
      // The whole response body is already held in memory and is written in one call.
      FileOutputStream fos = new FileOutputStream(localFile);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      byte[] contents = ar.response.toByteArray();
      bos.write(contents, 0, contents.length);
      bos.flush();
      bos.close();
      }
    catch (Exception e)
      {
      // A file held open by another program is reported in a dialog and returns null; every other
      // write failure is rethrown to the caller.
      if (e.getMessage().contains("The process cannot access the file because it is being used by another process"))
        {
        JOptionPane.showMessageDialog(c, "Download Blocked: The file you requested already \nexists and is already open in another application."
                + "\nClose the other application before trying again.", "Download Blocked", JOptionPane.ERROR_MESSAGE);
        return null;
        }
      throw e;
      }

    return localFile;
    }
  
  /**
   * Resolves both paths canonically, so ".." parts and links are followed, then rejects any
   * candidate outside the folder; "../x.txt" returns null. The trailing separator stops a sibling
   * such as "/tmp/ab" from passing as inside "/tmp/a". A null folder falls back to the working
   * directory.
   */
  private static File fileInFolder(File folder, String name) throws IOException
    {
    File candidate = new File(folder, name);
    String base = (folder == null ? new File("") : folder).getCanonicalPath();
    if (!base.endsWith(File.separator))
      base += File.separator;
    if (!candidate.getCanonicalPath().startsWith(base))
      return null;
    return candidate;
    }
  
  /**
   * Saves into the local temp directory, overwriting without a prompt, and takes the file name
   * from the server's Content-Disposition header.
   */
  public static void getFileFromURLAndOpen(Component c, String fileURL)
    {
    try
      {
      File folder = new File(Data_User_Settings.get_Pointer().getLocalTempDir());
      File localFile = downloadFileTo(c, folder, true, fileURL, null);
      if (localFile != null)
        Desktop.getDesktop().open(localFile);
      }
    catch (Exception e) 
      {
      new Exception_Dialog(Global.getParentDialog(c), e, "Exception Opening Asset File");
      }
    }
  
  /**
   * For "plan.pdf" with uniqueFileName false, this gives "plan(Posted <created time> UTC).pdf".
   * Colons in the time become dashes because colons are not allowed in file names on some
   * platforms.
   */
  private String getLocalFileName()
    {
    String s = getValue(FILENAME);
    if (uniqueFileName)
      return s;
    
    //Non-unique names get the creation time stamp appended
    String ext = P3Util.getExtension(s);
    int stub = s.length() - 1 - ext.length();
    return s.substring(0, stub) +  "(Posted " + getRawValue(Attachment_Record.CREATED).replaceAll(":", "-") + " UTC)." + ext;
    }
  
  //Download and open the selected asset file once it is received
  public void openAttachment(Component c)
    {
    try
      {
      // Uses the temp directory and overwrites silently, so opening the same attachment again
      // replaces the earlier copy.
      File localFile = downloadFileTo(c, new File(Data_User_Settings.get_Pointer().getLocalTempDir()), true);
      if (localFile != null)
        Desktop.getDesktop().open(localFile);
      }
    catch (Exception e)
      {
      new Exception_Dialog(Global.getParentDialog(c), e, "Exception Opening Asset File");
      }
    }
  
  /**
   * Shows the formatted log in a modal, read-only text dialog.
   */
  public void viewLog(Component c)
    {
    String log = getLogFromXML();

    Util_TextAreaDialog utad = new Util_TextAreaDialog(Global.getParentDialog(c), true);
    utad.setText(log);
    utad.jta.setEditable(false); 
    utad.setSize(500, 400);
    utad.setLocationRelativeTo(c);
    utad.setModal(true);
    utad.setVisible(true);
    }
  
  /**
   * The container owner is put first in the list if missing, so the editor always shows them. The
   * editor is modal, so execution resumes only after it closes.
   */
  public void adjustAccess(Component c)
    {
    ArrayList<String> accessList = getAccessList();
    
    String owner = getContainer().getOwner();
    if (!owner.isEmpty() && !accessList.contains(owner))  //Add the owner before we show the editor
      accessList.add(0, owner);
    Attachment_Access_List_Editor aale = new Attachment_Access_List_Editor(c, P3Util.stringToInt(getRawValue(Attachment_Record.ACCESS)), accessList);
    aale.setModal(true);
    aale.setVisible(true);
    if (!aale.saveChanges) return;

    ParseXML accessListNodes = aale.getAccessList();
    // The server is updated first; the local access level and list change only if that request
    // succeeds.
    boolean success = updateAccessList(c, aale.accessLevel, accessListNodes);
    if (success)  //Change to corrected access list
      {
      myXML.setFirstSubNode(TAGS[ACCESS], aale.accessLevel + "");
      setAccessList(aale.accessLevel, accessListNodes);
      }
    }
  
  /**
   * Always empties the stored list, and refills it only for exclusive access (2), so open or
   * monitored records keep an empty access_list node. A missing node is created first.
   */
  public void setAccessList(int accessLevel, ParseXML listNode)
    {
    ParseXML target = myXML.getFirstSubNode(Attachment_Record.TAGS[Attachment_Record.ACCESS_LIST]);
    if (target == null)
      {
      target = new ParseXML(Attachment_Record.TAGS[Attachment_Record.ACCESS_LIST]);
      myXML.addSubNode(target);
      }
    target.removeAllChildren(); //Always clear 
    
    if (accessLevel == 2)   //Add the adjusted nodes
      for (ParseXML next : listNode.getChildrenArray())
        {
        // Each child is taken out of the editor's tree with removeFromTree before being attached
        // under this record.
        next.removeFromTree();
        target.addSubNode(next);
        }
    }
  
  /**
   * Sends the new access level and list node to the attachment's API endpoint. adjustAccess calls
   * this before setAccessList moves the same child nodes into the record. Exceptions are shown in
   * a log dialog and return false.
   */
  public boolean updateAccessList(Component c, int accessLevel, ParseXML listNode)
    {
    try
      {
      String id = getValue(Attachment_Record.ID);
      ParseXML requestNodes = new ParseXML("request");
      requestNodes.addSubNode(new ParseXML(Attachment_Record.TAGS[Attachment_Record.ACCESS], accessLevel + ""));
      requestNodes.addSubNode(listNode);
      
      APIRequest ar = new APIRequest(Data_User_Settings.get_Pointer().getAPIURL() + "/attachment/" + id, requestNodes.getXML(), null);
      boolean success = ar.sendRequest(c, "", "Error updating attachment access list");
      return success;
      }
    catch (Exception e)
      {
      Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(c), e, "Exception updating attachment access list");
      return false;
      }
    }
  
  /**
   * Collects the text of each child of access_list; a missing node or one with no children gives
   * an empty list.
   */
  public ArrayList<String> getAccessList()
    {
    ArrayList<String> retval = new ArrayList<>();
    ParseXML accessList = myXML.getFirstSubNode(Attachment_Record.TAGS[Attachment_Record.ACCESS_LIST]);
    if (accessList != null)
      {
      ParseXML[] members = accessList.getChildrenArray();
      if (members != null)
        for (ParseXML next : members)
          retval.add(next.dataValue);
      }
    return retval;
    }
  
  public void adjustComment(Component c)  
    {    
    String comment = getRawValue(Attachment_Record.COMMENTS);


    // Edits the raw comment, with newlines kept. Cancel just closes the dialog; Save sends the
    // text to the server and closes the dialog whether or not the request succeeds.
    Util_TextAreaDialog utad = new Util_TextAreaDialog(Global.getParentDialog(c), true, true);
    utad.jta.setEditable(true);
    utad.setTitle("Comment Editor");
    utad.jbClose.setText("Cancel"); //Just dismiss the form 
    //Insert the current date at the caret
    utad.jbExtra.setText("Insert Time Stamp");
    utad.jbExtra.addActionListener(new ActionListener()
      {
      @Override
      public void actionPerformed(ActionEvent e)
        {
        // Inserts the current time followed by " - " and a newline, then places the caret just
        // before that newline so typing continues on the same line.
        int pos = utad.jta.getCaretPosition();
        String dateStr = Global.simpleMySQLDateTimeFormat.format(new Date()) + " - \n";
        utad.jta.insert(dateStr, pos);
        utad.jta.setCaretPosition(pos+dateStr.length()-1);
        utad.jta.requestFocusInWindow();
        }
      });
    //Save - close and update to the db
    utad.jbSave.setVisible(true);
    utad.jbSave.addActionListener(new ActionListener()
          {
          @Override
          public void actionPerformed(ActionEvent e)
            {
            //Adjust the comment by updating the XML
            boolean success = updateElement(utad, COMMENTS, utad.jta.getText());
            // The local comment changes only after the server accepts it, so a failed request
            // leaves the old text in the record.
            if (success) 
              myXML.setFirstSubNode(TAGS[Attachment_Record.COMMENTS], utad.jta.getText());
            utad.setVisible(false);
            utad.dispose();
            }
          });
    utad.setText(comment);
    // The text is set before the caret is reset, so the dialog opens scrolled to the top.
    utad.jta.setCaretPosition(0); //Scroll to the top of the text area
    utad.jta.requestFocusInWindow();
    utad.setSize(500, 400);
    utad.setLocationRelativeTo(c);
    utad.setModal(true);
    utad.setVisible(true);
    }
  
  /**
   * Sends a single field named by TAGS[tag] to the attachment's endpoint; a failure is shown and
   * returns false.
   */
  private boolean updateElement(Component c, int tag, String val)
    {
      try
      {
      String id = getValue(Attachment_Record.ID);
      ParseXML requestNodes = new ParseXML("request");
      requestNodes.addSubNode(new ParseXML(Attachment_Record.TAGS[tag], val));
      
      APIRequest ar = new APIRequest(Data_User_Settings.get_Pointer().getAPIURL() + "/attachment/" + id, requestNodes.getXML(), null);
      boolean success = ar.sendRequest(c, "", "Error updating attachment element: " + TAGS[tag]);
      return success;
      }
    catch (Exception e)
      {
      Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(c), e, "Exception updating attachment element: " + TAGS[tag]);
      return false;
      }
    }

  /**
   * Formats each log child as "<localized created_at> - <entry>". A missing log node and an empty
   * one return different messages.
   */
  public String getLogFromXML()  
    {
    ParseXML logXML = myXML.getFirstSubNode(Attachment_Record.TAGS[Attachment_Record.LOG]);
    if (logXML == null)
      return "No Log Available";
    
    String retval = "";
    Enumeration recs = logXML.children();
    while (recs.hasMoreElements())
      try  //If parsing fails for one entry, we still load the rest
        {
        ParseXML next = (ParseXML)recs.nextElement();
        // Any exception while reading one entry appends "Malformed Log entry." and moves on to the
        // next entry.
        retval += Global.localizeServerDateString(next.getValue1stSubNode("created_at"), userDateFormat)+ " - " + next.getValue1stSubNode("entry") + "\n";  
        }
      catch (Exception le)
        {
        retval += "Malformed Log entry.\n";  
        }
    if (retval.isEmpty())
      retval = "Log contains no entries";
    return retval;
    } 
  
  public String getDetailsText()  //Put together a list of desired details (other stuff is accessed in other ways)
    {
    // Fixed order of detail lines, each shown with its label and display value; the access summary
    // is appended last.
    int[] fields = {COMMENTS, ATTACHED_TO, FILE_URL, CREATED, LAST_DL, DL_COUNT, SIZE};
    String retval = "";
    for (int next : fields)
      retval += getLabel(next) + ": " + getValue(next) + "\n";
    retval += getAccessText();
    return retval;
    }
  
  public String getAccessTipText()
    {
    // Indexed by the stored access number, which must be 0 to 2.
    return ACCESS_TIPS[P3Util.stringToInt(getRawValue(ACCESS))];
    }
  
  public String getAccessText()
    {
    // The access list is added only for exclusive access, the only level at which setAccessList
    // keeps any members.
    String retval = getLabel(ACCESS) + ": " + getAccessTipText() + "\n";
    if (isAccessExclusive())
      {
      retval += "Access List: \n";
      retval += getValue(ACCESS_LIST);
      }
    return retval;
    }
  
  public boolean isAccessExclusive()
    {
    return (P3Util.stringToInt(getRawValue(Attachment_Record.ACCESS)) == ACCESS_EXCLUSIVE);
    }
  
  /**
   * Removal is handed to the container, which owns the list of records.
   */
  public void removeAttachment(Component c)
    {
    //Common method for removing a single attachment record
    fileContainer.removeFile(this, c);
    }
  
  
  }
