/*
 * Serves as the application entry point. It runs startup on the Swing event thread, copies
 * command-line flags into Global, prefixes the user agent with the release text, then constructs
 * JExpeditor, which opens Frame_Home. When backup recovery mode is on, the constructor first scans
 * the working directory for user settings files, reads the UE element of each as an email address
 * and asks the user to pick one, storing the matching file name in Global. If startup fails, the
 * error reaches main wrapped in an InvocationTargetException; it is reported, with a dedicated
 * message for out-of-memory, and the process exits with status 1.
 */
package com.valnolia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class JExpeditor {

	/**
	 * Runs the recovery check before creating Frame_Home, so
	 * Global.backupRecoveryUserSettingFileName is already set when the home frame is constructed.
	 */
	public JExpeditor() {
		if(Global.BackupRecoveryMode)
			checkForAutoBackupSituation();
		new Frame_Home();
		return;
	}

    public static void main(final String[] args) {
       try {
          // invokeAndWait blocks main until startup finishes on the event thread, and any
          // exception thrown inside comes back wrapped in InvocationTargetException.
          SwingUtilities.invokeAndWait(new Runnable() {
             public void run() {
                //Mac Settings
                if (System.getProperty("mrj.version") != null){
                    try{
                        System.setProperty("apple.laf.useScreenMenuBar", "true");
                        System.setProperty("apple.awt.showGrowBox", "true");
                        System.setProperty("com.apple.mrj.application.apple.menu.about.name", Global.mainAppName);
                    }
                    catch (Exception e){ JOptionPane.showMessageDialog(null, Global.mainAppName + " could not adjust certain look and\n" +
                            "feel properties due to a system security issue.\n" +
                            "Some interface controls may not look as desired.\n" +
                            "Other than this minor look and feel issue, \n" +
                            Global.mainAppName + " should function properly.", "Macintosh Security Warning", JOptionPane.INFORMATION_MESSAGE); }
                }
                // Command line arguments
                int argl = args.length;
                // Flags are matched case-insensitively. Flags that take a value consume the next
                // argument through ++i so the loop skips it. For example, with args {"-comurl",
                // "X"}, i is 0 and matches, 1 < 2 so "X" is stored, and i becomes 1, which ends
                // the loop.
                for(int i = 0; i < argl; i++){
                	if(args[i].equalsIgnoreCase("-jnlp")){
                		Global.isWebLaunched = true;
                		Global.isApplet = false;
                	}
                	if(args[i].equalsIgnoreCase("-comurl")){
                		// A value flag given as the last argument shows an error and exits with
                		// status 0.
                		if((i + 1) >= argl){
                			JOptionPane.showMessageDialog(null, "Missing value for -comurl argument.", "Command Argument Error", JOptionPane.ERROR_MESSAGE);
                			System.exit(0);
                		}
                		else
                			Global.applet_comurl = args[++i];
                	}
                	if(args[i].equalsIgnoreCase("-email")){
                		if((i + 1) >= argl){
                			JOptionPane.showMessageDialog(null, "Missing value for -email argument.", "Command Argument Error", JOptionPane.ERROR_MESSAGE);
                			System.exit(0);
                		}
                		else
                			Global.applet_email = args[++i];
                	}
                	if(args[i].equalsIgnoreCase("-temppass")) Global.applet_password = args[++i];
                	if(args[i].equalsIgnoreCase("-psw")) Global.applet_password = args[++i];
                	if(args[i].equalsIgnoreCase("-splashurl")){
                		if((i + 1) >= argl){
                			JOptionPane.showMessageDialog(null, "Missing value for -splashurl argument.", "Command Argument Error", JOptionPane.ERROR_MESSAGE);
                			System.exit(0);
                		}
                		else
                			Global.applet_splashurl = args[++i];
                	}
                	// This flag only sets the mode; the constructor acts on it after argument
                	// parsing.
                	if(args[i].equalsIgnoreCase("-P3BACKUPRECOVERY")) Global.BackupRecoveryMode = true;
                	if(args[i].equalsIgnoreCase("-P3MD")){
                		if((i + 1) >= argl){
                			JOptionPane.showMessageDialog(null, "Missing value for -P3MD argument.", "Command Argument Error", JOptionPane.ERROR_MESSAGE);
                			System.exit(0);
                		}
                		else
                			Global.P3MasterDomain = args[++i];
                	}
                }
                // The release text is prepended to whatever user agent Global already holds.
                Global.userAgent = "P3Ver: " + Global.getReleaseText('v') +  Global.userAgent;
            	new JExpeditor();
                return;
             }//run
          });//new Runnable
       } 
       catch(InterruptedException e) { }
       catch(InvocationTargetException e) {
           // The wrapped cause is shown when present, otherwise the wrapper itself.
           Throwable ec = e.getCause();
            if (ec != null){
                // Out-of-memory exits right after its message, before the log viewer is tried.
                if(OutOfMemoryError.class.isInstance(ec)){
                    JOptionPane.showMessageDialog(null, "The Java System has run out of available memory.\n" +
                            "The amount of memory available to Java can be increased\n" +
                            "through the Java Control Panel for this computer.\n\n" +
                            "Please contact P3Software Technical Support for help\n" +
                            "adjusting your Java memory allocation.", "Out Of Memory Error", JOptionPane.ERROR_MESSAGE);
                    System.exit(1);
                }                	
                Util_Text_Area_LogViewer_Dialog.showThrowableLog(null, ec, "Error Starting the " + Global.mainAppName + " system");
            }
            else
            	Util_Text_Area_LogViewer_Dialog.showThrowableLog(null, e, "Error Starting the " + Global.mainAppName + " system");
            // Every other startup failure ends the process with status 1 after its log is shown.
            System.exit(1); 
        }               
   }
	
	/**
	 * Builds one display entry per settings file, keeping userEmailList index-aligned with
	 * userSettingsList so the chosen email can be mapped back to its file.
	 */
	private void checkForAutoBackupSituation() {
		// find out what is in the current directory
		String curDir = System.getProperty("user.dir");
		File dir = new File(curDir);
		// Matches every name in the working directory that ends with "user".
		String[] userSettingsList = dir.list(new FilenameFilter() {
		      public boolean accept(File dir, String s) {
		          return s.endsWith("user");
		      }
		});
		// With no settings files there is nothing to recover, so the program exits with status 0.
		if(userSettingsList.length < 1){
			JOptionPane.showMessageDialog(null, "No User Settings files found, \n" +
					"exiting the " + Global.mainAppName + " system", "No User Settings Files Found Error", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		String[] userEmailList = new String[userSettingsList.length];
		for(int i = 0; i < userSettingsList.length; i++){
			String userSettingContent = "";
			try{
				// The bare file name is resolved against the working directory, the same directory
				// that was listed.
				userSettingContent = readFileAsString(userSettingsList[i]);
			} 
			catch (java.io.IOException ioe) {
				JOptionPane.showMessageDialog(null, "Error Reading User Settings File: " + userSettingsList[i] + "\nException: " + ioe.getMessage(), "Error Reading User Settings File", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}//try-catch
			// A null result from readFileAsString signals a read failure.
			if(userSettingContent == null){
				JOptionPane.showMessageDialog(null, "Error Reading User Settings File: " + userSettingsList[i], "Error Reading User Settings File", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}//if
			// parse the file
			ParseXML parseUser = new ParseXML();
			parseUser.parseprep(userSettingContent);
			// A parse failure returns without setting the recovery file name, so startup continues
			// to Frame_Home.
			if(!parseUser.parse()){
				JOptionPane.showMessageDialog(null, "XML syntax error parsing your user settings.", "Invalid User Settings", JOptionPane.ERROR_MESSAGE);
				return;
			}//if
			if(parseUser == null){
				JOptionPane.showMessageDialog(null, "XML parse error for User Settings File: " + userSettingsList[i], "User Settings File Error", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}//if			
			if(!parseUser.nodeName.equalsIgnoreCase("xml")){
				JOptionPane.showMessageDialog(null, "Invalid XML node name for User Settings File: " + userSettingsList[i], "User Settings File Error", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}//if
			// Walks the root's children in order and takes the first UE element's value as the
			// email.
			parseUser = parseUser.getChildren();
			userEmailList[i] = "";
			while(parseUser != null){
				if(parseUser.nodeName.equalsIgnoreCase("UE")){
					userEmailList[i] = parseUser.dataValue;
					break;
				}//if
				parseUser = parseUser.getNext();
			}//while
			// A file without UE gets a placeholder entry naming the file, so it still appears in
			// the selector and stays distinct.
			if(parseUser == null)
				userEmailList[i] = "No Email in: " + userSettingsList[i];
		}//for
		// Use a dialog to choose the email
		Object userEmail = JOptionPane.showInputDialog(null, 
			"Warning! You have started the " + Global.mainAppName + " system in Backup Recovery Mode. In this mode\n" +
			"you are limited to only accessing work you have already done. You cannot perform\n" +
			"actions that would normally result in sending or receiving communications with\n" +
			"either your suppliers or your customers.\n\n" +
			"Please select a user's email address using the drop down selector below.", "Backup Recovery Mode", JOptionPane.QUESTION_MESSAGE, null , userEmailList, "");
		// A null choice means the selector was dismissed, so the program exits.
		if(userEmail == null){
			JOptionPane.showMessageDialog(null, "No user chosen, exiting the " + Global.mainAppName + " system", "Aborting Backup Recovery Mode", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}//if
		String theChoice = userEmail.toString();
		// Maps the chosen text back to a file index; if two files share an email, the last match
		// wins.
		int inx = -1;
		for(int i = 0; i < userSettingsList.length; i++)
			if(userEmailList[i].equals(theChoice)) inx = i;
		Global.backupRecoveryUserSettingFileName = userSettingsList[inx];
		JOptionPane.showMessageDialog(null, "You chose: " + userEmail.toString() + "\nIn User Settings file: " + Global.backupRecoveryUserSettingFileName, "Command Argument Error", JOptionPane.INFORMATION_MESSAGE);
	}//checkForAutoBackupSituation


	/**
	 * readFileAsString
	 * 
	 * @param filePath
	 * @return the string
	 * @throws java.io.IOException
	 */
	private String readFileAsString(String filePath) throws java.io.IOException{
		// Reads in 1024-character chunks into a builder. It returns null on any IOException
		// instead of propagating it, and the caller treats null as a read failure.
		try{
			StringBuilder fileData = new StringBuilder(1000);
			BufferedReader reader = new BufferedReader(new FileReader(filePath));
			char[] buf = new char[1024];
			int numRead = 0;
			while((numRead = reader.read(buf)) != -1){
				fileData.append(buf, 0, numRead);
			}//while
			reader.close();
			return fileData.toString();
		}//try
		catch(java.io.IOException ioe){
			return null;
		}
	}//readFileAsString

}//JExpeditor
