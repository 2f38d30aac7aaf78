/*
 * Holds a whole XML document in memory as a ParseXML root named "xml" with the data nodes as
 * children, and stores it through a Virtualfile. Reading replaces this node's state with the
 * parsed file text. Writing prepends XML_DECLARATION and needs the file lock and a writable state.
 * Callers pair lockFile or lockAndLoad with writeFile or saveAndUnlock, and createNewFile does the
 * whole lock, write and unlock itself. checkVersion switches the file to read-only when its stored
 * version is newer than the running one.
 */
package com.valnolia;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

import javax.swing.JOptionPane;

public class XMLFile extends ParseXML {

	public static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";

	private Virtualfile myVF = null;

	public StringBuffer exceptionLog = new StringBuffer();
	public String lastException = "";

	/**
	 * Once set, lockFile and writeFile both refuse, so a read-only file can be neither locked nor
	 * written.
	 */
	private boolean isReadOnly = false;

	public XMLFile(ParseXML dataNodes, String fileName) {
		super("xml");
		super.setChildren(dataNodes);
		myVF = new Virtualfile(9, fileName);
	}

	public void setReadFromLocalFolder(Boolean local) {
		myVF.forcelocal = local;
	}

	public void setLocalFolder(File folderPath) {
		myVF.setLocalFolder(folderPath);
	}

	// creates the file when it does not exist yet
	protected boolean readFile() {
		try {
			if (myVF.doesFileExist() == -1) {
				if (createNewFile())
					return true;
				else
					return false;
			} else {
				/*
				 * retry the read up to 3 times before giving up
				 */

				int count = 0;
				// Each failed read's exception is attached to this one as suppressed, so the
				// thrown error carries all of them.
				Exception ex = new Exception("3 Exceptions caught reading XML File: " + myVF.filename);
				while (true) {
					String xmlbuf = null;
					try {
						xmlbuf = myVF.readString();
					} catch (Exception e) {
						ex.addSuppressed(e);
					}
					if (xmlbuf != null && !xmlbuf.isEmpty())
						return parseRawFile(xmlbuf);
					// Attempts run with count 0, 1 and 2, so an empty or failed read three times
					// in a row throws, and the outer catch then logs the error and returns false.
					if (count > 1)
						throw ex;
					count++;
				}
			}
		} catch (Exception e) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(null),
					e, "Exception Reading File");
			return false;
		}
	} // readFile

	/**
	 * Next, children, attributes and name are cleared before parsing so the file's content
	 * replaces the current tree rather than merging into it.
	 */
	private boolean parseRawFile(String xmlbuf) throws Exception {
		if (xmlbuf != null && !xmlbuf.isEmpty()) {
			this.setNext(null);
			this.setChildren(null);
			attributes = new TreeMap<String, String>();
			this.nodeName = "";
			boolean prepOk = this.parseprep(xmlbuf);
			if (!prepOk)
				throw new Exception("XML Parser Unavailable. \nFile: " + this.getFileName()
						+ "\n============XML_Content==========\n" + xmlbuf
						+ "\n=================================\n");
			boolean success = this.parse();
			if (success)
				return true;
			throw new Exception("Parse() Raw Data String Failed. \nFile: " + this.getFileName()
					+ "\n============XML_Content==========\n" + xmlbuf
					+ "\n=================================\n");
		}
		throw new Exception("Raw Data String Is Empty.");
	}

	/**
	 * The lock is released on both the success and the failure path, so this call leaves the file
	 * unlocked.
	 */
	public boolean createNewFile() {
		if (!this.lockFile(null))
			return false;
		if (!writeFile()) {
			unlockFile();
			return false;
		}
		unlockFile();
		return true;
	}

	public void setReadOnly(boolean readOnly) {
		this.isReadOnly = readOnly;
	}

	/**
	 * Refuses to serialize unless the root is still named "xml", so a root renamed in the editor
	 * cannot be written.
	 */
	public String getMyXML() throws Exception {
		if (!this.nodeName.equals("xml"))
			throw new Exception("Cannot write file: " + myVF.filename + "\nIts root node is not \"xml\". Value: "
					+ this.nodeName + "\nXML:========================\n" + this.getXML()
					+ "============================\n");
		this.setNodeParm("p3eVersion", Global.p3eVersion); // always save with current version
		return this.getXML();
	}

	protected boolean writeFile() {
		if (this.isReadOnly)
			return false;
		try {
			// Writing without holding the lock returns false instead of touching the file.
			if (!myVF.isLocked())
				return false;
			return myVF.writeString(XML_DECLARATION + "\n" + this.getMyXML());
		} catch (Exception e) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(null),
					e, "Exception Writing File");
			return false;
		}
	} // writeFile

	public String getFileName() {
		return myVF.filename;
	}

	public void setFileName(String fileName) {
		myVF.filename = fileName;
	}

	public boolean unlockFile() {
		try {
			return myVF.unlock();
		} catch (Exception e) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(null),
					e, "Exception Unlocking File");
			return false;
		}
	} // unlockFile

	public ArrayList getLockList() {
		return myVF.getLockList();
	}

	public boolean isLocked() {
		if (myVF == null)
			return false;
		return myVF.isLocked();
	}

	public boolean lockFile(Component centeron) {
		if (this.isReadOnly)
			return false;
		try {
			if (!myVF.lock(centeron))
				return false;
			return true;
		} catch (Exception e) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(centeron), e,
					"Exception Locking File");
			return false;
		}
	} // lockFile

	/**
	 * On success the caller holds the lock: a missing file is created, which unlocks it, and then
	 * locked again; an existing file is locked and parsed in one step.
	 */
	public boolean lockAndLoad() {
		try {
			if (myVF.doesFileExist() == -1) {
				if (createNewFile())
					return myVF.lock(null);
				else
					return false;
			} else {
				String xmlbuf = myVF.lockAndLoad();
				return parseRawFile(xmlbuf);
			}
		} catch (Exception e) {
			// Any failure drops the lock before the message is shown, so a failed load never
			// leaves the file locked.
			this.unlockFile();
			JOptionPane.showMessageDialog(null, "There was a problem loading a data file:\n" + e.getMessage()
					+ "\nIf this problem persists contact Example Vendor Support.\n", "Exception Accessing File",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
	} // lockAndLoad

	// performs locked file write and then unlocks file
	public boolean saveAndUnlock() {
		try {
			boolean saved = writeFile();
			// Unlocks whether or not the write succeeded, and returns only the write result.
			unlockFile();
			return saved;
		} catch (Exception e) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(null),
					e, "Exception saving and Unlocking File");
			return false;
		}
	} // saveAndUnlock

	protected void finalize() throws Throwable {
		this.unlockFile();
		super.finalize();
	}

	/**
	 * Builds the name from the current time in seconds written as hex, stepping the number up
	 * until exists reports -1; for example prefix "job", suffix "xml" and 255 seconds give
	 * "jobff.xml", then "job100.xml". After 1000 taken names the last one tried is returned
	 * anyway.
	 */
	public static String getANewFileName(String prefix, String suffix, int vffolder) {
		String retval = "";
		boolean unique = false;
		long num = (new Date().getTime()) / 1000L;
		int count = 0;
		while (!unique && count != 1000) {
			retval = prefix + Long.toHexString(num) + "." + suffix;
			Virtualfile file = new Virtualfile(vffolder, retval);
			long fileLength = file.exists(true);
			if (fileLength == -1)
				unique = true;
			++count;
			++num;
		}
		return retval;
	} // getANewFileName

	public static String getANewFileName(String prefix, String suffix) {
		int vffolder = 9;
		return getANewFileName(prefix, suffix, vffolder);
	}

	/**
	 * A newer file version makes the file read-only and returns false; the warning dialog appears
	 * only when it was not already read-only.
	 */
	public boolean checkVersion() {
		String versionInfo = this.getNodeParm("p3eVersion");
		if (Global.isNewerVersion(versionInfo)) {
			System.out.println("System Version Info: " + Global.p3eVersion);
			System.out.println("  File Version Info: " + versionInfo);
			if (!isReadOnly)
				JOptionPane
						.showMessageDialog(
								null,
								"A later version of the " + Global.mainAppName
										+ " system created \nthe file you are opening: " + myVF.filename
										+ "\nTo prevent data loss the file will be opened on a read only basis.\n\nPlease "
										+ "use the Global/UpdateApplication menu command to update to the \n"
										+ "latest version of the " + Global.mainAppName + " system.",
								"Newer Version Warning - Read Only", JOptionPane.WARNING_MESSAGE);
			this.isReadOnly = true;
			return false;
		}
		return true;
	}

} // XMLFile class
