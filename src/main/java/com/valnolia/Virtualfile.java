/*
 * Gives the rest of the program one object per file that can read, write, list, rename, delete and
 * lock it either on the local disk or through HTTP POST requests to a remote data server. Each
 * call picks the remote path when the user settings hold a remote path and forcelocal is false.
 * The file type constant picks the local directory, the request label logged for performance, and
 * the shared/local flag sent with each request. Every remote request follows one pattern: openURL
 * posts form arguments ending with setups(), one read...URL method then consumes the shared
 * sourceIn stream, and closeURL logs and closes it; most replies begin with a status letter where
 * 'G' means success. Streaming writes in remote mode are buffered in outfilebuf or netplusOut and
 * sent in chunks only by close(), so open, the reads or writes and close must be called in that
 * order. Locks go through NetLock objects or lock files, and static helpers handle plain local
 * files.
 */
package com.valnolia;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.JOptionPane;

/**
 *
 * Virtualfile is a class to manage regular local files and files accessed
 * through a network connected via the P3Software server. This makes it possible
 * for the rest of the codes in the package to not have to care whether the file
 * is local or network via traditional means. The package also provides for
 * locking of server based files. If the program is not using a P3Software
 * server, network files resolve to being local files.
 */
public class Virtualfile {

    /**
     * When true, every remote-path check in this class takes the local branch; setrequesttype sets
     * it for LOCALFOLDER, so such files never go to the server.
     */
    boolean forcelocal = false;
    /**
     * While true, readallURL decodes each reply from net-safe text and getRecordUpdates does not
     * add "&encode=false"; nothing in this class assigns it after initialisation.
     */
    private boolean USE_ENCODED_TRANSMISSION = true;

    /**
     * The file type constants 0 to 14 select the directory in getMyLocalDirectory, the label in
     * setrequesttype and the s= flag in setups; getFileNames accepts only the range USERSETTINGS
     * to PRIVATEFOLDER.
     */
    public static final int USERSETTINGS = 0;
    public static final int CLIENT = 1;
    public static final int SUPPLIER = 2;
    public static final int TEMPLATE = 3;
    public static final int TEMPLATELIST = 4;
    public static final int JOBLIST = 5;
    public static final int JOBFILE = 6;
    public static final int NETWORK = 7;
    public static final int LOCK = 8;
    public static final int SHAREDFOLDER = 9; 		//a folder accessible via the NetPlus server
													//which is not "tied" to a particular user
    public static final int LOCALFOLDER = 10; 		//a local folder, similar to JOBFILE or TEMPLATES but is NOT shared
    public static final int USERFOLDER = 11; 		//a private folder for the current user, that can be backed up on the server
    public static final int PRIVATEFOLDER = 12; 	//a local private folder for the current user; is NOT shared or backed up on a server
    public static final int AUTOJOBNUM = 13; 		//represents the auto job num file
    public static final int JOBMAP = 14;

    /**
     * Outgoing data is split into chunks of this many raw bytes or characters before encoding; for
     * 1,500,000 bytes the chunks are 0-650000 (flag 1), 650000-1300000 (flag 0) and
     * 1300000-1500000 (flag 2). saveTableRecord also rejects longer records.
     */
    public static final int maxOutputPktSize = 650000; // must be > 0
    /**
     * Set only by the local branches of exists() and doesFileExist(); the remote branches return
     * the length without storing it here.
     */
    public long filelength = 0;
    /**
     * Used by closeURL to print the received byte count as a grouped integer.
     */
    private static NumberFormat nf = NumberFormat.getIntegerInstance();

    public String filename = ""; 		//if remote read/modify uses this filename accessing job file
    /**
     * Lock operations (lockNetLock, unlockNetLock, getLockInfo) and getFileModDate address the
     * server or the .LOK file by this name, not by filename.
     */
    public String filename2 = ""; 		//if remote read/modify uses this filename relating to locks
    /**
     * Written as the first line of a local .LOK file by lockNetLock.
     */
    public String fileext;
    /**
     * Lock failure details: type 0 means another holder has the lock; lockNetLock uses other codes
     * for create, write, wait, reread and email-check failures, and lock() copies NetLock's code
     * when creation fails.
     */
    public int lockerrtyp = 0;
    public String lockerrtxt = "";
    int filetype = 0;
    /**
     * Holds the last flags given to open(): "r", "w" or "rw"; write and close pick the stream or
     * buffer by it, and openURL adds it to the performance log entry when not empty.
     */
    String openflags = "";
    /**
     * Logical position: reads add the count they return and seek sets it; for remote "rw" files
     * close() sends it as the fo= offset at which the server writes the buffer.
     */
    long filepntr = 0;
    /**
     * Local target resolved by open() for the CLIENT, NETWORK, JOBMAP, AUTOJOBNUM and folder
     * group.
     */
    File exTarget;
    /**
     * Which of these streams is set depends on the file type and flags given to open(); close()
     * closes only the one matching those flags.
     */
    FileInputStream fis = null;
    BufferedInputStream bis = null;
    FileOutputStream fos = null;
    BufferedOutputStream bos = null;
    FileReader fr = null;
    FileWriter fw = null;
    BufferedReader br = null;
    RandomAccessFile raf = null;
    /**
     * Suffix that getFileNames filters by; it is overwritten with "tpl" for TEMPLATELIST and "PRJ"
     * for JOBLIST before listing.
     */
    String filenamemask;
    /**
     * The current request: openURL replaces all three, and the read...URL methods and closeURL
     * work on whatever sourceIn it left.
     */
    URL sourceURL = null;
    URLConnection sourceConnection = null;
    InputStream sourceIn = null;
    String srcURL = "";

    long reqStartTime = 0;				//used by the Network Performance Monitor for NetPlus
    int npReqRcvdSize = 0;				//"	"								"				"		"
    String requesttype = "";			//"	"								"				"		"
    String reqAddInfo = "";				// used to disambiguate when filename is used for additional info	
    File localFolder = null; //overrides the directory used for LOCALFOLDER files

    /**
     * Modification time reported in the reply to the last chunk of a string write, as parsed by
     * extractMTime; 0 when the reply carries none.
     */
    long mtime = 0;

    /**
     * Holds the raw first reply line when a remote open("r") is refused with something other than
     * 'G' or "FNF".
     */
    String readstrerrtxt = "";
    /**
     * Set by exists() when the remote request throws and by getFileModDate before it throws, so
     * callers can show the cause.
     */
    public String lastExceptionErrorText = "";
    public String existingLockInfo = "";

    /**
     * Remote mode: the token from the first reply line of a getRecs request, sent back as d= so
     * the server can answer with changes only. Local mode: the file's modification time in
     * seconds, as text.
     */
    private String tokenForDatatable = "";
    /**
     * True when the last getRecordUpdates result holds only changes since the previous read rather
     * than the whole table.
     */
    private boolean datatablePartialRead = false;

    // set by open() when the server reports that the requested job list file was not found
    boolean FileNotFoundFlag = false;

    /**
     * When false, openURL throws at the first connection failure instead of offering the retry
     * dialog.
     */
    public boolean NetPlusCatchRetry = true;		// allow the user to retry a failed NetPlus request

    /**
     * Remote write buffers: netplusOut collects raw bytes, outfilebuf collects text that may
     * already hold %XX escapes; close() sends whichever one holds data and refuses when both do.
     */
    ByteArrayOutputStream netplusOut = new ByteArrayOutputStream();
    StringBuilder outfilebuf = new StringBuilder();

    /**
     * Static, so every instance shares it; each constructor and several methods refresh it from
     * Data_User_Settings.get_Pointer().
     */
    static Data_User_Settings user;
    /**
     * Created on first use by lock() or lockAndLoad() for the current filename and kept, so later
     * calls see whether this object already holds the lock.
     */
    private NetLock netLock = null;

    /**
     * Set by checkPerms when any of slots 0 to 8 holds a message.
     */
    public boolean someKindOfProblem = false;
    /**
     * Results of checkPerms: slots 0-3 are create, write, read and close/delete errors for the
     * working directory, 4-7 the same for the job directory, 8 the server reply; an empty string
     * means no problem.
     */
    public String[] dirpermissions = new String[12];

    /**
     * Constructor that sets up for accessing virtual files to a remote server.
     * Always designated as a network file type and assigns the filename to
     * the name "enterprise.xml".
     */
    public Virtualfile() {
        user = Data_User_Settings.get_Pointer();
        this.filetype = NETWORK;
        setrequesttype(NETWORK);
        this.filename = "enterprise.xml";
        // Runs the directory write tests and, for a remote user, an exists request during
        // construction, so creating this object touches the disk and possibly the network.
        checkPerms();
    }

    Virtualfile(int afiletype, String afilename) {
        // The request type is set before the fields so that LOCALFOLDER turns on forcelocal
        // straight away.
        setrequesttype(afiletype);
        filetype = afiletype;
        filename = afilename;
        filenamemask = "";
        user = Data_User_Settings.get_Pointer();
    }

    /**
     * Used for listing: filename stays empty and the mask is the suffix getFileNames filters on.
     */
    Virtualfile(int afiletype, String filnammsk, int aflag) {
        setrequesttype(afiletype);
        filetype = afiletype;
        filename = "";
        filenamemask = filnammsk;
        user = Data_User_Settings.get_Pointer();
    }

    /**
     * Lock-oriented form: vfilename becomes filename2, the lock name, and ext is written into a
     * local lock file by lockNetLock.
     */
    Virtualfile(int afiletype, String afilename, String ext, String vfilename) {
        setrequesttype(afiletype);
        filetype = afiletype;
        filename = afilename;
        filename2 = vfilename;
        fileext = ext;
        user = Data_User_Settings.get_Pointer();
    }

    /**
     * Determines if this file is locked
     *
     * @return true if locked else false
     */
    public boolean isLocked() {
        // No lock object means lock() or lockAndLoad() was never called on this instance.
        if (netLock == null) {
            return false;
        }
        return netLock.isLocked();
    }

    /**
     * Maps a type constant to the label the performance queue logs for each request; an unknown
     * value leaves the label empty.
     */
    private void setrequesttype(int t) {
        requesttype = "";
        switch (t) {
            case USERSETTINGS:
                requesttype = "USERSETTINGS";
                break;
            case CLIENT:
                requesttype = "CLIENT";
                break;
            case SUPPLIER:
                requesttype = "SUPPLIER";
                break;
            case TEMPLATE:
                requesttype = "TEMPLATE";
                break;
            case TEMPLATELIST:
                requesttype = "TEMPLATELIST";
                break;
            case JOBLIST:
                requesttype = "JOBLIST";
                break;
            case JOBFILE:
                requesttype = "JOBFILE";
                break;
            case NETWORK:
                requesttype = "NETWORK";
                break;
            case LOCK:
                requesttype = "LOCK";
                break;
            case SHAREDFOLDER:
                requesttype = "SHAREDFOLDER";
                break;
            case LOCALFOLDER:
                requesttype = "LOCALFOLDER";
                // Makes LOCALFOLDER files stay on this computer even when a remote path is
                // configured.
                forceLocal(true);
                break;
            case USERFOLDER:
                requesttype = "USERFOLDER";
                break;
            case PRIVATEFOLDER:
                requesttype = "PRIVATEFOLDER";
                break;
            case AUTOJOBNUM:
                requesttype = "AUTOJOBNUM";
                break;
            case JOBMAP:
                requesttype = "JOBMAP";
                break;
        }
    }

    /**
     * Setting this to true, forces the Virtualfiles to be accessed as if it is
     * NOT a remote server file. This is usually used when accessing a file of
     * the incorrect type such as a virtual file that is set to a remote
     * destination, but the actual user sharing type is LOCAL. Using
     * forcelocal(true) can be used to read something like a CLIENT file on the
     * current local box without changing the user settings to LOCAL.
     *
     * @param flg
     */
    public void forceLocal(boolean flg) {
        forcelocal = flg;
    }

    /**
     * Builds the per-customer subfolder name from custid; remote users get a '/' because the name
     * is sent to the server, others get the platform separator. For custid 42 and a remote user
     * the result is "dir_42/".
     */
    public String userDirectoryName() {
        if (user.isRemoteDataUser()) {
            return "dir_" + user.custid + "/";
        }
        return "dir_" + user.custid + System.getProperty("file.separator");
    }

    /**
     * Retrieves the local directory for the file represented by this object
     *
     * @return the local directory
     */
    public File getMyLocalDirectory() {
        File dir = null;
        // All fifteen type constants map to a directory here; any other value returns null.
        if (filetype == TEMPLATE || filetype == TEMPLATELIST) {
            dir = new File(user.getTmplPath());
        } else if (filetype == JOBFILE || filetype == JOBLIST || filetype == JOBMAP) {
            dir = new File(user.getJobDirectory());
        } else if (filetype == PRIVATEFOLDER || filetype == USERSETTINGS) {
            // PRIVATEFOLDER and USERSETTINGS resolve to the current working directory.
            dir = new File("").getAbsoluteFile();
        } else if (filetype == SHAREDFOLDER || filetype == NETWORK || filetype == LOCK || filetype == AUTOJOBNUM) {
            dir = new File(user.getEntDirectory());
        } else if (filetype == USERFOLDER) {
            dir = new File(user.getEntDirectory() + userDirectoryName());
        } else if (filetype == LOCALFOLDER) {
            // setLocalFolder overrides the temporary directory for LOCALFOLDER files only.
            if (localFolder != null) {
                return localFolder;
            }
            dir = new File(user.getLocalTempDir()).getAbsoluteFile();
        } else if (filetype == CLIENT) {
            dir = new File(user.getClientPath());
        } else if (filetype == SUPPLIER) {
            dir = new File(user.getSupPath());
        }
        return dir;
    }

    /**
     * Retrieves the local file represented by this object
     *
     * @return the local file
     */
    public File getLocalFile() {
        // Adds a separator only when the directory path is non-empty and lacks one, so with
        // directory "jobs", separator "/" and filename "A1.PRJ" the result is "jobs/A1.PRJ".
        String sep = System.getProperty("file.separator");
        String path = getMyLocalDirectory().getPath();
        if (!path.equals("") && !path.endsWith(sep)) {
            path = path + sep;
        }
        if (filetype == TEMPLATE) {
            return new File(path + filename + ".tpl");
        }
        // LOCK files ignore the directory and use filename plus ".LOK"; lockNetLock sets filename
        // to a full job-directory path before unlockNetLock relies on this.
        if (filetype == LOCK) {
            return new File(filename + ".LOK");
        }
        return new File(path + filename);
    }

    /**
     * Retrieve an array containing names of all the files of the type for this
     * object that are in this object's directory folder
     *
     * @return an array of file names
     * @throws Exception
     * @throws IOException
     * @throws FileNotFoundException
     */
    public String[] getFileNames() throws Exception, IOException, FileNotFoundException {
        // Recorded so the performance log shows which operation issued the request.
        reqAddInfo = "GetFileNames";

        String[] out = null;
        // AUTOJOBNUM and JOBMAP lie outside this range and return null after a console message.
        if (filetype < USERSETTINGS || filetype > PRIVATEFOLDER) {
            System.out.println("virtfile getFileNames() not handled (" + filetype + ") " + filename + " flags: " + openflags);
            return out;
        }

        // Local listing keeps every name ending with the mask, for example "a.tpl" with mask
        // "tpl"; File.list returns null when the directory cannot be read.
        if (user.getRemotePath().equals("") || forcelocal) {
            File dir = getMyLocalDirectory().getAbsoluteFile();
            if (filetype == TEMPLATELIST) {
                filenamemask = "tpl";			  //setup the file mask
            }
            if (filetype == JOBLIST) {
                filenamemask = "PRJ";
            }

            out = dir.list(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String s) {
                    return s.endsWith(filenamemask);
                }
            });

        } else {

            if (filetype == TEMPLATELIST) {
                filenamemask = "tpl";			  //setup the file mask
            }
            if (filetype == JOBLIST) {
                filenamemask = "PRJ";
            }

            // The server lists names whose suffix matches the mask; a good reply is 'G', one
            // separator character and newline-separated names, so "G\nA.tpl\nB.tpl" gives
            // ["A.tpl", "B.tpl"].
            openURL("r=edl&n=" + filenamemask + setups());
            String all = readallURL();
            if (all.length() == 0) {
                return null;
            }
            if (all.charAt(0) != 'G') {
                return null;
            }
            String[] names = all.substring(2).split("\n");
            return names;
        }
        return out;
    }

    /**
     * Checks whether the file exists, locally or on the server. If the server
     * rejects the stored password, the user is asked for the correct one.
     *
     * @return returns negative if you could not access the file. Can be from a
     * missing file, locked file, or a communications error. Returns positive if
     * you accessed the file. The positive value is the file length.
     */
    public long exists() {
        return exists(false);
    }

    /**
     * Checks whether the file exists, locally or on the server. If the server
     * rejects the stored password, the user is asked for the correct one.
     *
     * @param showExcpt if true, an exception during the server request is
     * reported as -2 instead of -1
     * @return returns negative if you could not access the file. Can be from a
     * missing file, locked file, or a communications error. Returns positive if
     * you accessed the file. The positive value is the file length.
     */
    public long exists(boolean showExcpt) {

        // Because && binds tighter than ||, PRIVATEFOLDER always checks filename as given,
        // relative to the working directory, even for a remote user; USERSETTINGS does so only
        // when forced local.
        if (filetype == USERSETTINGS && forcelocal || filetype == PRIVATEFOLDER) {
            File thefile = new File(filename);
            if (thefile.exists()) {
                filelength = thefile.length();
                return filelength;
            } else {
                return -1;
            }
        }

        if (!user.getRemotePath().equals("") && !forcelocal) {
            try {
                String sfileName = filename;
                // USERFOLDER names are sent with the per-customer subfolder prefix.
                if (filetype == USERFOLDER) {
                    sfileName = userDirectoryName() + filename;
                }
                String all;
                boolean actuallyRetry = true;
                // Loops only to recover from a rejected password: a non-'B' reply ends the loop, a
                // 'B' reply other than "Invalid Password" (characters 2 to 17) returns -1, and a
                // password reply asks the user and tries again.
                while (true) {
                    if (actuallyRetry) {
                        // Holding the monitor keeps another thread's request from replacing
                        // sourceIn between openURL and readallURL.
                        synchronized (this) {	// see readString()
                            reqAddInfo = "Exist";
                            openURL("r=e&n=" + P3Util.make_net_safe_text(sfileName) + setups());
                            all = readallURL();
                        }
                        if (all.length() == 0) {
                            Global.netPlusPerfQueue.additem(requesttype, reqStartTime, filename + " Not Exist " + npReqRcvdSize);
                            return -1;
                        }
                    } else {
                        // an empty password was entered: ask again without contacting the server
                        all = "B\nInvalid Password";
                    }
                    if (!all.substring(0, 1).equals("B")) {
                        break;
                    }
                    if (!all.substring(2, 18).equals("Invalid Password")) {
                        Global.netPlusPerfQueue.additem(requesttype, reqStartTime, filename + " Not Exist " + npReqRcvdSize);
                        return -1;
                    }
                    // Reset so the next pass contacts the server unless an empty answer turns it
                    // off again.
                    actuallyRetry = true;

                    System.out.println("Virtualfile exists() encountered an invalid password\n");
                    String ans = JOptionPane.showInputDialog(null,
                            "The password stored in your user settings does not\n"
                            + "match the password on the P3Software license server.\n"
                            + "The " + Global.mainAppName + " system will not work properly\n"
                            + "without the Password.\n\n"
                            + "Please enter the correct password below and click \"OK\" to retry.\n"
                            + "If you click \"Cancel\", you will be given the opportunity to have\n"
                            + "a password reset link sent to your email address. ");

                    // Cancel leads to the reset-or-quit choice: anything but "Reset Password"
                    // exits the JVM, and after a reset request the loop asks the server again with
                    // the old password.
                    if (ans == null) {

                        String[] btns = new String[2];
                        btns[0] = "Reset Password";
                        btns[1] = "Quit";

                        int result = JOptionPane.showOptionDialog(null,
                                "If you would like to have a password reset link sent to \n"
                                + "your email address, click \"Reset Password\".\n"
                                + "Otherwise click \"Quit\" to quit the " + Global.mainAppName + " system.",
                                "Reset Password?",
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.WARNING_MESSAGE,
                                null,
                                btns,
                                btns[0]);

                        if (result != JOptionPane.YES_OPTION) {
                            System.exit(0);
                        }
                        P3_Comm.request_Reset_PW(Global.mainApplicationPanel);
                        continue;
                    }
                    if (ans.equals("")) {
                        actuallyRetry = false;
                        continue;
                    }
                    // Stored in the shared user settings, so setups() sends it on the next pass
                    // and on every later request.
                    user.user_Password = ans;

                }

                // The text after the status letter and its separator is the file length, so
                // "G\n1234" gives 1234.
                String hold = all.substring(2);
                long rtn = P3Util.stringToInt(hold);
                return rtn;

            } catch (Exception ioe) {
                lastExceptionErrorText = ioe.getLocalizedMessage();
                System.out.println("Virtualfile exists() is remote exception\n");
            }

            // Any exception during the remote check ends here; showExcpt only changes the value so
            // a caller can tell a failed request (-2) from a missing file (-1).
            if (showExcpt) {
                return -2; // can be either a communications error or just an exception
            } else {
                return -1;
            }
        }

        // Paths are joined by plain concatenation; types other than LOCALFOLDER and USERFOLDER,
        // including TEMPLATE, JOBFILE and CLIENT, are looked up in the enterprise directory here,
        // not in getMyLocalDirectory's choice.
        File thefile;
        if (this.filetype == LOCALFOLDER) {
            thefile = new File(user.getLocalTempDir() + filename);
        } else if (filetype == SHAREDFOLDER || filetype == NETWORK || filetype == LOCK || filetype == AUTOJOBNUM || filetype == USERSETTINGS) {
            thefile = new File(user.getEntDirectory() + filename);
        } else if (filetype == USERFOLDER) {
            thefile = new File(user.getEntDirectory() + userDirectoryName() + filename);
        } else {
            thefile = new File(user.getEntDirectory() + filename);
        }
        if (thefile.exists()) {
            filelength = thefile.length();
            return filelength;
        } else {
            return -1;
        }
    }

    /**
     * Same checks as exists(boolean), with the shorter password prompt, but exceptions from the
     * request reach the caller instead of becoming -1 or -2.
     */
    public long doesFileExist() throws Exception, IOException {
        if (filetype == USERSETTINGS && forcelocal || filetype == PRIVATEFOLDER) {
            File thefile = new File(filename);
            if (thefile.exists()) {
                filelength = thefile.length();
                return filelength;
            } else {
                return -1;
            }
        }
        if (!user.getRemotePath().equals("") && !forcelocal) {
            String sfileName = filename;
            if (filetype == USERFOLDER) {
                sfileName = userDirectoryName() + filename;
            }
            String all;
            boolean actuallyRetry = true;
            while (true) {
                if (actuallyRetry) {
                    synchronized (this) {	// see readString()
                        reqAddInfo = "Exist";
                        openURL("r=e&n=" + P3Util.make_net_safe_text(sfileName) + setups());
                        all = readallURL();
                    }
                    if (all.length() == 0) {
                        Global.netPlusPerfQueue.additem(requesttype, reqStartTime, filename + " Not Exist " + npReqRcvdSize);
                        return -1;
                    }
                } else {
                    // an empty password was entered: ask again without contacting the server
                    all = "B\nInvalid Password";
                }
                // As in exists(): any reply not starting with 'B' ends the loop and its text after
                // two characters is the length.
                if (!all.substring(0, 1).equals("B")) {
                    break;
                }
                if (!all.substring(2, 18).equals("Invalid Password")) {
                    Global.netPlusPerfQueue.additem(requesttype, reqStartTime, filename + " Not Exist " + npReqRcvdSize);
                    return -1;
                }
                actuallyRetry = true;
                System.out.println("Virtualfile exists() encountered an invalid password\n");
                String ans = JOptionPane.showInputDialog(null,
                        "The password stored in your user settings on this computer\n"
                        + "does not match the password on the P3Software license server.\n"
                        + "Certain functions will not work without the Password.\n\n"
                        + "Please enter the correct password below and click \"OK\" to retry.\n"
                        + "If you click \"Cancel\", you will be given the opportunity to have\n"
                        + "a password reset link sent to your email address. ");
                if (ans == null) {
                    String[] btns = new String[2];
                    btns[0] = "Reset Password";
                    btns[1] = "Quit";
                    int result = JOptionPane.showOptionDialog(null,
                            "If you would like to have a password reset link sent to \n"
                            + "your email address, click \"Reset Password\".\n"
                            + "Otherwise click \"Quit\" to quit the " + Global.mainAppName + " system.",
                            "Reset Password?", JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE, null, btns, btns[0]);
                    if (result != JOptionPane.YES_OPTION) {
                        System.exit(0);
                    }
                    P3_Comm.request_Reset_PW(Global.mainApplicationPanel);
                    continue;
                }
                if (ans.equals("")) {
                    actuallyRetry = false;
                    continue;
                }
                user.user_Password = ans;
            }
            // "G\n1234" gives 1234, the file length reported by the server.
            String hold = all.substring(2);
            long rtn = P3Util.stringToInt(hold);
            return rtn;
        }

        File thefile;
        if (this.filetype == LOCALFOLDER) {
            thefile = new File(user.getLocalTempDir() + filename);
        } else if (filetype == SHAREDFOLDER || filetype == NETWORK || filetype == LOCK || filetype == AUTOJOBNUM || filetype == USERSETTINGS) {
            thefile = new File(user.getEntDirectory() + filename);
        } else if (filetype == USERFOLDER) {
            thefile = new File(user.getEntDirectory() + userDirectoryName() + filename);
        } else {
            thefile = new File(user.getEntDirectory() + filename);
        }
        if (thefile.exists()) {
            filelength = thefile.length();
            return filelength;
        } else {
            return -1;
        }
    }

    /**
     * Prepares for streaming reads and writes: resets filepntr, stores the flags and, per type,
     * opens local streams, issues a remote read request, or clears the remote write buffers.
     * Returns false when the server refuses a read; types not handled print a message and still
     * return true.
     */
    public boolean open(String flags) throws IOException {

        filepntr = 0;
        openflags = flags;

        // "Suppliers" in the folder types skips this group and is handled by the supplier branch
        // below.
        if (filetype == CLIENT || filetype == NETWORK || filetype == JOBMAP || filetype == AUTOJOBNUM || (filetype == SHAREDFOLDER && !filename.equals("Suppliers")) || (filetype == PRIVATEFOLDER && !filename.equals("Suppliers"))) {
            if (user.getRemotePath().equals("") || forcelocal) {
                exTarget = getLocalFile();
                if (filetype == AUTOJOBNUM) {
                    // The auto job number file lives in the job directory and is opened read-write
                    // whatever the flags.
                    raf = new RandomAccessFile(user.getJobDirectory() + filename, "rw");	//this is the local file case
                    return true;
                }
                // A local JOBMAP read opens nothing here; only writing opens a stream.
                if (filetype == JOBMAP) {
                    if (openflags.equals("r")) {
                        return true;
                    }
                    fos = new FileOutputStream(exTarget);
                    bos = new BufferedOutputStream(fos);
                    return true;
                } else {
                    // "r" opens a reader, "rw" a random-access file, and any other flag truncates
                    // the file for output.
                    if (openflags.equals("r")) {
                        fr = new FileReader(exTarget);              //the arguments to FileReader
                        br = new BufferedReader(fr);                        //can be a File, String, or a FileDescriptor
                        return true;
                    } else if (openflags.equals("rw")) {
                        raf = new RandomAccessFile(exTarget, "rw");
                        return true;
                    }
                    fos = new FileOutputStream(exTarget);
                    bos = new BufferedOutputStream(fos);
                    return true;
                }
            }
            // A good remote read leaves sourceIn positioned after the status line, so read() and
            // the read...URL methods consume the content that follows.
            if (openflags.equals("r")) {
                try {
                    String args = "r=r&n=" + P3Util.make_net_safe_text(filename) + setups();
                    openURL(args);
                    String all = readlnURL();
                    if (all.length() < 1) {
                        return false;
                    }
                    // An "FNF" reply becomes a FileNotFoundException with the marker message
                    // "P3FNFE" so callers can tell a missing file from other failures.
                    if (all.startsWith("FNF")) {
                        throw new FileNotFoundException("P3FNFE");
                    }
                    if (all.charAt(0) == 'G') {
                        return true;
                    }
                    readstrerrtxt = all;
                    return false;
                } catch (IOException ioe) {

                    throw ioe;
                } catch (Exception e) {
                    return false;
                }
            } else {
                // Remote writes send nothing now; the data collects in fresh buffers until
                // close().
                outfilebuf = new StringBuilder();
                netplusOut = new ByteArrayOutputStream();
                return true;
            }

        }

        if (filetype == JOBLIST) {
            // Cleared on each open so callers see only this attempt's result.
            FileNotFoundFlag = false;

            if (user.getRemotePath().equals("") || forcelocal) {
                // Local job list files are opened by joining the job directory and filename; each
                // flag opens one kind of stream.
                if (openflags.equals("r")) {
                    raf = new RandomAccessFile(user.getJobDirectory() + filename, "r");
                }
                if (openflags.equals("w")) {
                    fos = new FileOutputStream(user.getJobDirectory() + filename);
                    bos = new BufferedOutputStream(fos);
                }
                if (openflags.equals("rw")) {
                    raf = new RandomAccessFile(user.getJobDirectory() + filename, "rw");
                }
            } else {
                if (openflags.equals("r")) {
                    try {
                        openURL("r=r&n=" + P3Util.make_net_safe_text(filename) + setups());
                        String all = readlnURL();
                        // The status line must be exactly one character; a longer line starting
                        // with 'F' means the server did not find the file. An empty or missing
                        // line makes the check itself throw, which surfaces as IOException.
                        if (all.length() != 1) {
                            FileNotFoundFlag = false;
                            if (all.charAt(0) == 'F') {
                                FileNotFoundFlag = true;
                            }
                            return false;
                        }
                        if (all.charAt(0) != 'G') {
                            return false;
                        }
                    } catch (Exception e) {
                        throw new IOException();
                    }
                }
                if (openflags.equals("w")) {
                    outfilebuf = new StringBuilder();
                }
                if (openflags.equals("rw")) {
                    outfilebuf = new StringBuilder();
                }
            }
            return true;
        }

        if (filetype == JOBFILE) {
            // Local mode opens streams only for "r" and "w".
            if (user.getRemotePath().equals("") || forcelocal) {
                if (openflags.equals("r")) {
                    fr = new FileReader(user.getJobDirectory() + filename);
                    br = new BufferedReader(fr);
                }
                if (openflags.equals("w")) {
                    fos = new FileOutputStream(user.getJobDirectory() + filename);
                    bos = new BufferedOutputStream(fos);
                }
            } else {
                if (openflags.equals("r")) {
                    try {
                        openURL("r=r&n=" + P3Util.make_net_safe_text(filename) + setups());
                        String all = readlnURL();
                        if (all.length() != 1) {
                            return false;
                        }
                        if (all.charAt(0) != 'G') {
                            return false;
                        }
                    } catch (Exception e) {
                        throw new IOException();
                    }
                }
                if (openflags.equals("w")) {
                    outfilebuf = new StringBuilder();
                }
                if (openflags.equals("rw")) {
                    outfilebuf = new StringBuilder();
                }
            }
            return true;
        }

        // Remote supplier data is always requested under the fixed name "Suppliers"; the
        // exceptions thrown inside the try are caught by its own catch and rethrown as an
        // IOException without message.
        if (filetype == SUPPLIER || filename.equals("Suppliers")) {
            if (user.getRemotePath().equals("") || forcelocal) {
                if (openflags.equals("r")) {
                    fis = new FileInputStream(getLocalFile());
                    bis = new BufferedInputStream(fis);
                    return true;
                } else {
                    bos = new BufferedOutputStream(new FileOutputStream(getLocalFile()));
                    return true;
                }
            }

            if (openflags.equals("r")) {
                try {
                    openURL("r=r&n=Suppliers" + setups());
                    String all = readlnURL();
                    if (all.length() != 1) {
                        return false;
                    }

                    if (all.charAt(0) == 'G') {
                        return true;  //success
                    }
                    if (all.charAt(0) == 'F') {
                        throw new FileNotFoundException("");
                    } else {
                        throw new IOException(all);
                    }
                } catch (Exception e) {
                    throw new IOException();
                }
            }
            if (openflags.equals("w")) {
                outfilebuf = new StringBuilder();
                return true;
            }
            if (openflags.equals("rw")) {
                outfilebuf = new StringBuilder();
                return true;
            }
        }

        // Remote mode sends a read request for filename plus ".LOK" whatever the flags; locally
        // only "r" is handled, reading from the job directory.
        if (filetype == LOCK) {
            if (!user.getRemotePath().equals("") && !forcelocal) {
                try {
                    openURL("r=r&n=" + P3Util.make_net_safe_text(filename + ".LOK") + setups());
                    String all = readlnURL();
                    if (all.length() != 1) {
                        return false;
                    }
                    if (all.charAt(0) == 'G') {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    throw new IOException();
                }
            }
            if (openflags.equals("r")) {
                String lpath = user.getJobDirectory() + filename + ".LOK";
                fr = new FileReader(lpath);
                br = new BufferedReader(fr);
                return true;
            }
        }

        // forcelocal uses filename as the path itself, a user without a remote path reads from the
        // job directory, and a remote read sends a request while a remote write only clears the
        // buffer.
        if (filetype == USERSETTINGS) {
            if (forcelocal) {
                if (openflags.equals("r")) {
                    fr = new FileReader(filename);
                    br = new BufferedReader(fr);
                    return true;
                } else {
                    fos = new FileOutputStream(filename);
                    bos = new BufferedOutputStream(fos);
                    return true;
                }
            } else if (user.getRemotePath().equals("")) {
                if (openflags.equals("r")) {
                    fr = new FileReader(user.getJobDirectory() + filename);
                    br = new BufferedReader(fr);
                    return true;
                } else {
                    fos = new FileOutputStream(user.getJobDirectory() + filename);
                    bos = new BufferedOutputStream(fos);
                    return true;
                }
            } else if (openflags.equals("r")) {
                try {
                    reqAddInfo = "Open";
                    openURL("r=r&n=" + P3Util.make_net_safe_text(filename) + setups());
                    String all = readlnURL();
                    if (all.length() != 1) {
                        return false;
                    }
                    if (all.charAt(0) == 'G') {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    throw new IOException();
                }
            } else {
                outfilebuf = new StringBuilder();
                return true;
            }

        }

        System.out.println("virtfile open(String flags) not handled (" + filetype + ") " + filename + " flags: " + openflags);
        return true;
    }

    /**
     * Reads bytes from the stream open() set up: the random-access file for JOBLIST, the buffered
     * input for the supplier and folder types, or decoded reply bytes in remote mode. Other types
     * return 0.
     */
    public int read(byte b[], int off, int len) throws IOException {
        if (filetype == JOBLIST) {
            if (user.getRemotePath().equals("") || forcelocal) {
                int rdcnt = raf.read(b, off, len);
                filepntr += rdcnt;
                return rdcnt;
            }

            // readURL turns each %XY escape into one byte, so the count returned is of decoded
            // bytes.
            int rtn = readURL(b, off, len);
            filepntr += rtn;
            return rtn;
        } else if (filetype == SUPPLIER || filetype == SHAREDFOLDER || filetype == PRIVATEFOLDER) {
            if (user.getRemotePath().equals("") || forcelocal) {
                int rdcnt = bis.read(b, off, len);
                filepntr += rdcnt;
                return rdcnt;
            } else {
                int rtn = readURL(b, off, len);
                filepntr += rtn;
                return rtn;
            }
        } else {
            System.out.println("virtfile read(byte b[], int off, int len) not handled (" + filetype + ") " + filename + " flags: " + openflags);
        }
        return 0;
    }

    /**
     * Character read from the BufferedReader open() created, or from the remote reply with each
     * decoded byte widened to a char; other types return 0.
     */
    public int read(char b[], int off, int len) throws IOException {
        if (filetype == JOBFILE || filetype == SHAREDFOLDER || filetype == PRIVATEFOLDER || filetype == USERSETTINGS) {
            if (user.getRemotePath().equals("") || forcelocal) {
                int rdcnt = br.read(b, off, len);
                filepntr += rdcnt;
                return rdcnt;
            }

            int rtn = readURL(b, off, len);
            filepntr += rtn;
            return rtn;
        }
        System.out.println("virtfile read(char b[], int off, int len) not handled (" + filetype + ") " + filename + " flags: " + openflags);
        return 0;
    }

    /**
     * Locally AUTOJOBNUM returns -1 without moving and JOBMAP only records the position; other
     * types need the random-access file open() creates, so they must have been opened with "rw"
     * (or "r" for JOBLIST).
     */
    public long seek(long s) throws IOException {
        filepntr = s;
        if (user.getRemotePath().equals("") || forcelocal) {
            if (filetype == AUTOJOBNUM) {
                return -1;
            } else if (filetype != JOBMAP) {
                raf.seek(s);
            }
            return filepntr;
        } else if (filetype == AUTOJOBNUM) {
            // Clearing the buffer means the bytes written after this seek replace all that was
            // buffered, so the next close() sends only the new content.
            outfilebuf = new StringBuilder(); //for a remote JUST clear the buffer
            return s;
        }

        return s;
    }

    // readString() and the other request methods that are synchronized: one object is used by more threads (a data
    // table's file by the background table update and by the event thread), and a NetPlus request must read its own
    // answer (openURL() and the read...URL() methods share sourceIn).
    public synchronized String readString() throws Exception, IOException, FileNotFoundException {
        // Refreshed so a settings change since construction, such as a new remote path, is used.
        user = Data_User_Settings.get_Pointer();
        if (!user.getRemotePath().equals("") && !forcelocal) {
            String fnam = filename;
            String ext = "";
            if (filetype == TEMPLATE) {
                ext = ".tpl";
            }
            reqAddInfo = "readString";
            String urlstr = "r=r&n=" + P3Util.make_net_safe_text(fnam + ext) + setups();
            openURL(urlstr);
            String all = readallURL();
            // An empty reply gives an empty string rather than an error.
            if (all.length() == 0) {
                return "";
            }
            // Thrown like a missing local file, carrying the server's reply as its message.
            if (all.startsWith("FNF")) {
                throw new FileNotFoundException(all);	// as a local file that is not there
            }
            if (all.charAt(0) != 'G') {
                throw new IOException(all);
            }
            // Drops the status letter and the separator after it.
            return all.substring(2);
        } else {

            // Reads byte by byte to end of stream and converts with the platform default charset.
            File target = getLocalFile();
            boolean EOF = false;
            byte[] nextByte = new byte[1];
            int readCount = 0;
            ByteArrayOutputStream sbuf = new ByteArrayOutputStream();
            fis = new FileInputStream(target);
            bis = new BufferedInputStream(fis);

            do {
                readCount = bis.read(nextByte, 0, 1);

                if (readCount == -1) {
                    EOF = true;
                } else {
                    sbuf.write(nextByte[0]);
                }

            } while (!EOF);

            bis.close();
            fis.close();

            return sbuf.toString();
        }
    }

    /**
     * Returns the whole file as bytes: remote replies are decoded by readallBytesURL and stripped
     * of the status prefix, local files are read in one call sized by their length.
     */
    public synchronized byte[] readAllBytes() throws Exception, IOException, FileNotFoundException {
        user = Data_User_Settings.get_Pointer();
        if (!user.getRemotePath().equals("") && !forcelocal) {
            reqAddInfo = "readAllBytes";
            String fnam = filename;
            if (filetype == TEMPLATE) {
                fnam = filename + ".tpl";
            }
            String urlstr = "r=r&n=" + P3Util.make_net_safe_text(fnam) + setups();
            openURL(urlstr);
            byte[] all = readallBytesURL();
            // An empty reply returns null, not an empty array.
            if (all.length == 0) {
                return null;
            }
            if (all[0] != 'G') {
                throw new IOException(new String(all));
            }
            // Copies all bytes after the status letter and separator, so "G\nabc" gives the three
            // bytes of "abc".
            int al = all.length - 2;
            byte[] r = new byte[al];
            for (int i = 0; i < al; i++) {
                r[i] = all[i + 2];
            }
            return r;
        } else {

            String fnam = "";
            File target = getLocalFile();
            boolean EOF = false;
            // The length is cast to int, so this path assumes files below 2 GB.
            int fsize = (int) target.length();
            byte[] nextByte = new byte[fsize];
            int readCount = 0;
            StringBuilder sbuf = new StringBuilder();
            fis = new FileInputStream(target);
            bis = new BufferedInputStream(fis);
            readCount = bis.read(nextByte, 0, fsize);
            bis.close();
            fis.close();

            return nextByte;
        }
    }

    /**
     * Assembles a big-endian int from four remote bytes; the masks drop the sign bits the
     * byte-to-int shift brings in, so bytes 0x00 0x00 0x01 0x2C give 300. Locally
     * RandomAccessFile.readInt reads the same order. Unhandled types return -1.
     */
    public int readInt() throws IOException, EOFException {
        if (filetype == AUTOJOBNUM || filetype == JOBFILE || filetype == JOBLIST || filetype == SHAREDFOLDER) {
            int b;
            if (!user.getRemotePath().equals("") && !forcelocal) {
                byte b1 = readByte();
                b = (b1 << 24) & 0xff000000;
                byte b2 = readByte();
                b |= (b2 << 16) & 0x00ff0000;
                byte b3 = readByte();
                b |= (b3 << 8) & 0x0000ff00;
                byte b4 = readByte();
                b |= (b4) & 0x000000ff;
            } else {
                b = raf.readInt();
            }
            return b;
        } else {
            System.out.println("virtfile  readInt() not handled (" + filetype + ") " + filename + " flags: " + openflags);
        }
        return -1;
    }

    /**
     * Remote mode throws EOFException when no byte is left; locally raf.read() returns -1 at the
     * end, which the cast turns into the byte -1 without an exception.
     */
    public byte readByte() throws IOException, EOFException {
        if (filetype == AUTOJOBNUM || filetype == JOBFILE || filetype == JOBLIST || filetype == SHAREDFOLDER) {
            byte ba[] = new byte[2];
            if (!user.getRemotePath().equals("") && !forcelocal) {
                int rtn = readURL(ba, 0, 1);
                if (rtn != 1) {
                    throw new EOFException("EOF");
                }
                filepntr += rtn;
                return ba[0];
            } else {
                int rdcnt = raf.read();
                filepntr += 1;
                return (byte) rdcnt;
            }
        } else {
            System.out.println("virtfile writeInt(int v) not handled (" + filetype + ") " + filename + " flags: " + openflags);
        }
        return -1;
    }

    /**
     * Reads two bytes high byte first, matching writeChars, so 0x00 then 0x41 gives 'A'; only
     * AUTOJOBNUM is handled.
     */
    public char readChar() throws IOException, EOFException {
        if (filetype == AUTOJOBNUM) {
            byte b1 = readByte();
            byte b2 = readByte();
            char h = (char) ((b1 << 8) | b2);
            return h;
        } else {
            System.out.println("virtfile writeInt(int v) not handled (" + filetype + ") " + filename + " flags: " + openflags);
        }
        return 0;
    }

    /**
     * Writes v big-endian, so 300 becomes 00 00 01 2C. Remote AUTOJOBNUM goes byte by byte into
     * the %XX text buffer, other remote types go through write(byte[]), local folder types to bos
     * and local AUTOJOBNUM to the random-access file.
     */
    public void writeInt(int v) throws IOException {
        if (filetype == AUTOJOBNUM || filetype == SHAREDFOLDER || filetype == PRIVATEFOLDER) {
            if (!user.getRemotePath().equals("") && !forcelocal) {
                if (filetype != AUTOJOBNUM) {
                    byte[] ib = {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
                    write(ib, 0, 4);
                    return;
                }
                int b = (v >> 24) & 0xff;
                writeByte(b);
                b = (v >> 16) & 0xff;
                writeByte(b);
                b = (v >> 8) & 0xff;
                writeByte(b);
                b = v & 0xff;
                writeByte(b);
            } else if (filetype == SHAREDFOLDER || filetype == PRIVATEFOLDER) {
                int b = (v >> 24) & 0xff;
                bos.write(b);
                b = (v >> 16) & 0xff;
                bos.write(b);
                b = (v >> 8) & 0xff;
                bos.write(b);
                b = v & 0xff;
                bos.write(b);
            } else if (filetype == AUTOJOBNUM) {
                raf.writeInt(v);
            }

        } else {
            System.out.println("virtfile writeInt(int v) not handled (" + filetype + ") " + filename + " flags: " + openflags);
        }
    }

    /**
     * Only AUTOJOBNUM is handled; remote bytes are stored as %XX escapes by write(byte).
     */
    public void writeByte(int v) throws IOException {
        if (filetype == AUTOJOBNUM) {
            if (!user.getRemotePath().equals("") && !forcelocal) {
                byte b = (byte) v;
                write(b);
            } else {
                raf.writeByte(v);
            }
        } else {
            System.out.println("virtfile writeByte(int v) not handled (" + filetype + ") " + filename + " flags: " + openflags);
        }
    }

    /**
     * Stores only the first character of s as two bytes, a zero high byte then the character cast
     * to a byte; readChar reads it back.
     */
    public void writeChars(String s) throws IOException {
        if (filetype == AUTOJOBNUM) {
            if (!user.getRemotePath().equals("") && !forcelocal) {
                write((byte) 0);
                write((byte) s.charAt(0));
            } else {
                raf.write((int) 0);
                raf.write((byte) s.charAt(0));
            }
        } else {
            System.out.println("virtfile write(byte[] b, int off, int len) not handled (" + filetype + ") " + filename + " flags: " + openflags);
        }
    }

    /**
     * Remote CLIENT and SUPPLIER data is appended as a String in the platform charset, JOBLIST and
     * "rw" folder data as net-safe escapes, and other folder writes as raw bytes in netplusOut;
     * close() sends whichever buffer this fills.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        if (filetype == CLIENT) {
            if (user.getRemotePath().equals("") || forcelocal) {
                bos.write(b, off, len);
            } else {
                outfilebuf.append(new String(b, off, len));
            }
        } else if (filetype == JOBLIST || filetype == SUPPLIER || filetype == SHAREDFOLDER || filetype == PRIVATEFOLDER) {
            if (user.getRemotePath().equals("") || forcelocal) {
                // A local "rw" open creates only the random-access file, so the flags decide which
                // stream is used.
                if (openflags.equals("rw")) {
                    raf.write(b, off, len);
                } else {
                    bos.write(b, off, len);
                }
            } else if (filetype == JOBLIST) {
                byte_2_net_safe_text(outfilebuf, b, off, len);
            } else if (filetype == SHAREDFOLDER || filetype == PRIVATEFOLDER) {

                if (openflags.equals("rw")) {
                    byte_2_net_safe_text(outfilebuf, b, off, len);
                } else {
                    netplusOut.write(b, off, len);
                }
            } else {
                outfilebuf.append(new String(b, off, len));
            }
        } else {
            System.out.println("virtfile write(byte[] b, int off, int len) not handled (" + filetype + ") " + filename + " flags: " + openflags);
        }
    }

    /**
     * Local writes take len bytes from the platform encoding of b starting at off; remote writes
     * append the characters off to off+len to the text buffer, which close() encodes when sending.
     */
    public void write(String b, int off, int len) throws IOException {

        if (filetype == PRIVATEFOLDER) {
            if (user.getRemotePath().equals("") || forcelocal) {
                bos.write(b.getBytes(), off, len);
            } else {
                outfilebuf.append(b.substring(off, off + len));
            }
        } else if (filetype == JOBFILE) {
            if (user.getRemotePath().equals("") || forcelocal) {
                bos.write(b.getBytes(), off, len);
            } else {
                outfilebuf.append(b.substring(off, off + len));
            }
        } else {
            System.out.println("virtfile write(String b, int off, int len) not handled (" + filetype + ") " + filename + " flags: " + openflags);
        }
    }

    /**
     * Remote AUTOJOBNUM and JOBLIST bytes become %XX escapes, SHAREDFOLDER bytes go raw into
     * netplusOut, and the others are appended as one-byte Strings.
     */
    public void write(byte b) throws IOException {
        if (filetype == CLIENT || filetype == JOBLIST || filetype == AUTOJOBNUM || filetype == SUPPLIER || filetype == JOBFILE || filetype == PRIVATEFOLDER || filetype == SHAREDFOLDER) {
            if (user.getRemotePath().equals("") || forcelocal) {
                if (filetype == AUTOJOBNUM) {
                    raf.write(b);
                } else if (openflags.equals("rw")) {
                    raf.write(b);
                } else {
                    bos.write(b);
                }
            } else if (filetype == AUTOJOBNUM || filetype == JOBLIST) {
                outfilebuf.append(bin2URLchar(b));
            } else if (filetype == SHAREDFOLDER) {
                netplusOut.write(b);
            } else {
                byte j[] = new byte[1];
                j[0] = b;
                outfilebuf.append(new String(j));
            }
        } else {
            System.out.println("virtfile write(byte b) not handled (" + filetype + ") " + filename + " flags: " + openflags);
        }
    }

    /**
     * Only PRIVATEFOLDER and USERSETTINGS are handled; the return value is 0 in every case.
     */
    public long write(String s) throws IOException {
        if (filetype == PRIVATEFOLDER || filetype == USERSETTINGS) {
            if (user.getRemotePath().equals("") || forcelocal) {
                bos.write(s.getBytes());
            } else {
                outfilebuf.append(s);
            }
        } else {
            System.out.println("virtfile write(String s)not handled (" + filetype + ") " + filename + " flags: " + openflags);
        }

        return 0;
    }

    /**
     * Writes the whole file in one call without open(): locally it truncates getLocalFile,
     * remotely it sends the text in encoded chunks. True only for a local write or a 'G' reply;
     * other remote types return false.
     */
    public synchronized boolean writeString(String out) throws Exception, IOException {

        // LOCALFOLDER files are always written locally, even when forcelocal was turned off later.
        if (user.getRemotePath().equals("") || forcelocal || filetype == LOCALFOLDER) {
            File target = getLocalFile();
            fos = new FileOutputStream(target);
            bos = new BufferedOutputStream(fos);
            byte[] output_Array = out.getBytes();
            bos.write(output_Array, 0, output_Array.length);
            bos.flush();
            bos.close();
            return true;

        } else if (filetype == TEMPLATE || filetype == SHAREDFOLDER || filetype == PRIVATEFOLDER || filetype == JOBFILE) {
            String allx = "";
            if (filetype == SHAREDFOLDER || filetype == PRIVATEFOLDER || filetype == JOBFILE) {
                // '0' tells writeDataToServer that the text is not yet encoded.
                allx = writeDataToServer(filename, out, '0');
            } else if (filetype == TEMPLATE) {
                allx = writeDataToServer(filename + ".tpl", out, '0');
            }
            closeURL();
            if (allx.length() == 0) {
                return false;
            }
            if (allx.charAt(0) == 'G') {
                return true;
            } else {
                return false;
            }
        }
        System.out.println("virtfile writeString not handled (" + filetype + ") " + filename + " flags: " + openflags);
        return false;
    }

    /**
     * Byte form of writeString, limited to SHAREDFOLDER, JOBFILE, PRIVATEFOLDER and TEMPLATE;
     * remote data goes through the byte chunking path.
     */
    public synchronized boolean write2File(byte[] out) throws Exception, IOException {

        if (filetype != SHAREDFOLDER && filetype != JOBFILE && filetype != PRIVATEFOLDER && filetype != TEMPLATE) {
            System.out.println("virtfile write2File not handled (" + filetype + ") " + filename + " flags: " + openflags);
            return false;
        }

        if (user.getRemotePath().equals("") || forcelocal) {
            File target = getLocalFile();
            fos = new FileOutputStream(target);
            bos = new BufferedOutputStream(fos);
            bos.write(out, 0, out.length);
            bos.flush();
            bos.close();
            return true;

        } else {
            String allx = "";
            if (filetype == SHAREDFOLDER || filetype == JOBFILE || filetype == PRIVATEFOLDER) {
                allx = writeDataToServer(filename, out);
            } else if (filetype == TEMPLATE) {
                allx = writeDataToServer(filename + ".tpl", out);
            }
            closeURL();
            if (allx.length() == 0) {
                return false;
            }
            if (allx.charAt(0) == 'G') {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Remote renames send the old name as o= and the new as n=; templates get ".tpl" on both.
     * Locally a template moves into the template path and the other two types are renamed inside
     * their current parent directory.
     */
    public boolean renameFile(String newfile) throws Exception, IOException {
        reqAddInfo = "Rename";
        if (filetype == TEMPLATE) {
            if (!user.getRemotePath().equals("") && !forcelocal) {
                openURL("r=m&o=" + P3Util.make_net_safe_text(filename + ".tpl") + "&n=" + P3Util.make_net_safe_text(newfile + ".tpl") + setups());
                String all = readallURL();
                if (all.length() == 0) {
                    return false;
                }
                if (all.charAt(0) != 'G') {
                    return false;
                }
                return true;
            }
            File target = getLocalFile();
            boolean success = target.renameTo(new File(user.getTmplPath() + newfile + ".tpl"));
            return success;
        } else if (filetype == SHAREDFOLDER || filetype == JOBFILE) {
            if (!user.getRemotePath().equals("") && !forcelocal) {
                openURL("r=m&o=" + P3Util.make_net_safe_text(filename) + "&n=" + P3Util.make_net_safe_text(newfile) + setups());
                String all = readallURL();
                if (all.length() == 0) {
                    return false;
                }
                if (all.charAt(0) != 'G') {
                    return false;
                }
                return true;
            }
            File target = getLocalFile();
            return target.renameTo(new File(target.getParentFile(), newfile));
        } else {
            System.out.println("virtfile renameFile not handled (" + filetype + ") " + filename + " flags: " + openflags);
        }
        return false;
    }

    /**
     * Deletes on the server or locally; LOCK files get ".LOK" and templates ".tpl", USERFOLDER
     * names get the customer prefix remotely, and LOCALFOLDER always deletes locally.
     */
    public boolean deleteFile() throws Exception, IOException {
        reqAddInfo = "Delete";
        String ext = "";
        String dfnam = filename;
        if (filetype == TEMPLATE || filetype == NETWORK || filetype == SHAREDFOLDER || filetype == USERFOLDER || filetype == LOCALFOLDER || filetype == PRIVATEFOLDER || filetype == LOCK) {
            if (filetype == LOCK) {
                ext = ".LOK";
            }
            if (filetype == TEMPLATE) {
                ext = ".tpl";
            }
            if (!user.getRemotePath().equals("") && !forcelocal && (filetype != LOCALFOLDER)) {
                if (filetype == USERFOLDER) {
                    dfnam = userDirectoryName() + filename;
                }
                openURL("r=k&n=" + P3Util.make_net_safe_text(dfnam + ext) + setups());
                String all = readallURL();
                if (all.length() == 0) {
                    return false;
                }
                if (all.charAt(0) != 'G') {
                    return false;
                }
                return true;
            }
            File target = getLocalFile();
            // A local file that is already gone counts as deleted.
            if (!target.exists()) {
                return true;
            }
            boolean success = target.delete();
            return success;
        } else {
            System.out.println("virtfile deletefile not handled (" + filetype + ") " + dfnam + " flags: " + openflags);
        }
        return false;
    }

    public void close() throws Exception, IOException {
        // AUTOJOBNUM uses the random-access file locally whatever the flags.
        if (filetype == AUTOJOBNUM) {
            if (user.getRemotePath().equals("") || forcelocal) {
                if (openflags.equals("r")) {
                    raf.close();
                } else {
                    raf.close();
                }
                return;
            }

            // the buffered contents are only written to the server when the file is closed
            if (!openflags.equals("r")) {
                // '1' because outfilebuf already holds %XX escapes from bin2URLchar; that overload
                // decodes them back to bytes before sending.
                writeDataToServer(filename, outfilebuf, '1');
            }
            // Closes the reply stream of the last request and logs the close in the performance
            // queue.
            closeURL();
            return;
        }

        if (filetype == CLIENT || filetype == JOBMAP || filetype == LOCK || filetype == SHAREDFOLDER || filetype == PRIVATEFOLDER || filetype == USERSETTINGS) {
            // Locally the stream closed depends on the open flags; JOBMAP reads may have no stream
            // at all.
            if (user.getRemotePath().equals("") || forcelocal) {
                if (openflags.equals("r")) {
                    if (filetype != JOBMAP) {
                        br.close();
                    } else if (bis != null) {
                        bis.close();
                    }
                } else if (openflags.equals("rw")) {
                    if (raf != null) {
                        raf.close();
                    }
                } else if (bos != null) {
                    bos.close();
                }
                return;
            }
            // Sends the buffered bytes with the offset filepntr as one r=o request, so the server
            // writes them at the position set by seek.
            if (openflags.equals("rw")) {
                reqAddInfo = "Close rw";
                openURL("r=o&n=" + P3Util.make_net_safe_text(filename) + "&d=" + outfilebuf.toString() + "&fo=" + P3Util.make_net_safe_text("" + filepntr) + setups());
                readallURL();
                return;
            }
            if (!openflags.equals("r")) {
                // Exactly one buffer may hold data: both show an error and send nothing, neither
                // returns without a request.
                if (outfilebuf.length() > 0 && netplusOut.size() > 0) {
                    JOptionPane.showMessageDialog(null, "outfilebuf and netplusOut both contain data.", "NetPlus Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                if (outfilebuf.length() == 0 && netplusOut.size() == 0) {
                    return;
                }

                if (outfilebuf.length() > 0) {
                    // outfilebuf holds plain text here and is encoded while chunking; netplusOut
                    // goes through the byte path.
                    writeDataToServer(filename, outfilebuf, '0');
                } else {
                    writeDataToServer(filename, netplusOut.toByteArray());
                }
            }
            closeURL();
            return;
        }

        if (filetype == NETWORK) {
            if (!user.getRemotePath().equals("") && !forcelocal) {
                if (!openflags.equals("r")) {
                    writeDataToServer(filename, outfilebuf, '0');
                }
                closeURL();
                return;
            }
            if (!openflags.equals("r")) {
                bos.close();
                return;
            }
        }

        // Remote "w" sends with '1' because write() already encoded the bytes; "rw" sends the
        // buffer as it stands with the current offset.
        if (filetype == JOBLIST) {
            if (user.getRemotePath().equals("") || forcelocal) {
                if (openflags.equals("r")) {
                    raf.close();
                    return;
                }
                if (openflags.equals("rw")) {
                    raf.close();
                    return;
                }
                if (openflags.equals("w")) {
                    bos.close();
                    return;
                }
            } else {
                if (openflags.equals("r")) {
                    return;
                }
                if (openflags.equals("w")) {
                    writeDataToServer(filename, outfilebuf, '1');
                    closeURL();
                    return;
                }
                if (openflags.equals("rw")) {
                    //this ASSUMES "rw" AND THAT FILE EXISTS WITH DATA
                    reqAddInfo = "Close rw";
                    openURL("r=o&n=" + P3Util.make_net_safe_text(filename) + "&d=" + outfilebuf.toString() + "&fo=" + P3Util.make_net_safe_text("" + filepntr) + setups());
                    readallURL();
                    return;
                }
            }
        }

        // Remote "w" text came from write(String) unencoded, so it is sent with '0'; "rw" encodes
        // the buffer in the request itself.
        if (filetype == JOBFILE) {
            if (user.getRemotePath().equals("") || forcelocal) {
                if (openflags.equals("r")) {
                    br.close();
                    return;
                }
                if (openflags.equals("rw")) {
                    raf.close();
                    return;
                }
                if (openflags.equals("w")) {
                    bos.close();
                    return;
                }
            } else {
                if (openflags.equals("r")) {
                    return;
                }
                if (openflags.equals("w")) {
                    writeDataToServer(filename, outfilebuf, '0');
                    closeURL();
                    return;
                }
                if (openflags.equals("rw")) {
                    //this ASSUMES "rw" AND THAT FILE EXISTS WITH DATA
                    reqAddInfo = "Close rw";
                    openURL("r=o&n=" + P3Util.make_net_safe_text(filename) + "&d=" + P3Util.make_net_safe_text(outfilebuf.toString()) + "&fo=" + P3Util.make_net_safe_text("" + filepntr) + setups());
                    readallURL();
                    return;
                }
            }
        }

        // Remote supplier writes are stored under the fixed name "Suppliers".
        if (filetype == SUPPLIER) {
            if (!user.getRemotePath().equals("") && !forcelocal) {
                if (openflags.equals("w")) {
                    writeDataToServer("Suppliers", outfilebuf, '0');
                }
                closeURL();
            } else {
                if (openflags.equals("r")) {
                    bis.close();
                    return;
                }
                if (openflags.equals("rw")) {
                    raf.close();
                    return;
                }
                if (openflags.equals("w")) {
                    bos.close();
                    return;
                }
            }
            return;
        }

        System.out.println("virtfile close not handled (" + filetype + ") " + filename + " flags: " + openflags);
    }

    /**
     * Returns the modification time in seconds. Remote mode queries by filename2, adding ".LOK" or
     * ".TPL", and builds its arguments without setups(), so no s= flag is sent. Local mode divides
     * lastModified by 1000; a missing file gives 0, as File.lastModified returns 0 then.
     */
    public long getFileModDate() throws Exception {
        if (!user.getRemotePath().equals("") && !forcelocal) {
            String all = "";
            String target = filename2;
            if (filetype == LOCK) {
                target = target + ".LOK";
            }
            if (filetype == TEMPLATE) {
                target = target + ".TPL";
            }
            try {

                //parameters passed for getting file info
                String args = "i=" + user.custid + "&p=" + user.user_Password + "&r=fi&n=" + P3Util.make_net_safe_text(target);

                openURL(args);

                all = readallURL();

                System.out.println("Results of file info query: " + all);

            } catch (Exception e) {
                lastExceptionErrorText = "getFileModDate(): Server Communication Exception.\n" + all;
                throw new Exception(lastExceptionErrorText, e);
            }
            if (all.length() == 0) {
                lastExceptionErrorText = "getFileModDate(): Server Response: Empty.";
                throw new Exception(lastExceptionErrorText);
            }
            if (all.charAt(0) != 'G') {
                lastExceptionErrorText = "getFileModDate(): Server Response: Abnormal.\n" + all;
                throw new Exception(lastExceptionErrorText);
            }

            String strTimeStamp = "";

            // The timestamp is the third tab-separated field of the second reply line, so
            // "G\nname\tsize\t12345" gives 12345; a shorter reply leaves the text empty for
            // stringToLong.
            String[] rows = all.split("\n");
            if (rows.length > 1) {
                String[] vals = rows[1].split("\t");
                if (vals.length > 2) {
                    strTimeStamp = vals[2]; //should be unix time stamp
                }
            }
            return P3Util.stringToLong(strTimeStamp);

        } else {

            try {

                File target = getLocalFile();
                System.out.println("filename: " + filename);
                System.out.println("File path: " + target.getPath());
                System.out.println("File lmod: " + target.lastModified());
                return target.lastModified() / 1000;

            } catch (Exception e) {
                throw new Exception("getFileModDate(): file access problem", e);
            }

        }
    }

    /**
     * Appends one record to a data table. Remote mode sends it in a single apndRec request, so it
     * must fit in maxOutputPktSize characters before encoding. Local mode opens the file "rw",
     * writes a timestamp leader line if the file is empty or missing, then seeks to the end and
     * writes the record.
     */
    public synchronized boolean saveTableRecord(String rec) throws Exception {
        if (!user.getRemotePath().equals("") && !forcelocal) {
            if (rec.length() > maxOutputPktSize) {
                throw new Exception("appendRecord(): Record to long over " + maxOutputPktSize + " bytes");
            }
            try {
                reqAddInfo = "Append DT";
                openURL("r=apndRec&n=" + P3Util.make_net_safe_text(filename) + "&d=" + P3Util.make_net_safe_text(rec) + setups());
                String all = readallURL();
                // An empty reply makes charAt throw, which reaches the caller like a refused
                // append.
                if (all.charAt(0) != 'G') {
                    throw new Exception("appendRecord(): Server Response Abnormal.\n"
                            + all
                            + "\nTable Name" + filename
                            + "\nRecord Data:\n" + rec);
                }
                return true;
            } catch (Exception e) {
                throw e;
            }
        } else {
            try {
                if (open("rw")) {
                    // exists() returns the current length, which is also where the next record
                    // starts.
                    long fsize = exists();
                    if (fsize <= 0) {
                        seek(0);
                        String leader = Global.simpleDateFormat14.format(new Date()) + '\n';
                        write(leader.getBytes(), 0, leader.length());
                        // The leader's length becomes the append offset, so the record follows the
                        // leader line.
                        fsize = leader.length();
                    }
                    seek(fsize);
                    String out = rec;
                    byte bytes[] = out.getBytes();
                    write(bytes, 0, bytes.length);
                    close();
                } else {
                    throw new Exception("appendRecord(): Could not open file: " + filename);
                }
            } catch (Exception e) {
                throw e;
            } finally {
                // Runs after the close() above as well, releasing the file when the write threw
                // before closing.
                close();
            }
            return true;
        }
    }

    /**
     * Splits the text from getRecordUpdates into lines and logs how long the read took; replies
     * over 10,000,000 characters also trigger the report module's memory clearing.
     */
    public String[] getUpdateRows() throws Exception {
        long start = java.util.Calendar.getInstance().getTimeInMillis();
        System.out.println("Get Table Updates - File Name: \"" + filename + "\"");
        String rawString = getRecordUpdates();
        System.out.println("Get Table Updates - Read Time (ms):  " + (java.util.Calendar.getInstance().getTimeInMillis() - start));
        if (rawString.length() > 10000000) {
            Print_Report_Module_Dialog.clearMemory();
        }
        return rawString.split("\n");
    }

    /**
     * Returns table rows changed since the last call, or the whole table. Remote mode sends the
     * stored token as d= and reads back either a new token line or full data. Local mode uses the
     * file's modification time as the token and returns "" when it has not changed.
     * wasDatatableReadPartial tells callers which kind they received.
     */
    public synchronized String getRecordUpdates() throws Exception {

        if (!user.getRemotePath().equals("") && !forcelocal) {
            try {
                String tokenSave = tokenForDatatable;
                reqAddInfo = "Read DT";
                String urlParameters = "r=getRecs";
                urlParameters = urlParameters + "&n=" + P3Util.make_net_safe_text(filename);
                urlParameters = urlParameters + "&d=" + tokenForDatatable;
                if (!USE_ENCODED_TRANSMISSION) {
                    urlParameters = urlParameters + "&encode=false";
                }
                urlParameters = urlParameters + setups();
                openURL(urlParameters);
                String all = readallURL();
                if (all.charAt(0) != 'G') {
                    throw new Exception("Server response was not good: No G at beginning.\nMessage Contents: \n" + all);
                }
                // endOfLine1 counts from index 2, so it is the length of the first line after the
                // status prefix.
                int endOfLine1 = all.substring(2).indexOf("\n");
                if (endOfLine1 == -1) {
                    throw new Exception("Server response was not good: No New Line Characters.Message Contents: \n" + all);
                }
                String line1Content = all.substring(2, 2 + endOfLine1);
                // A first line without a tab is a token rather than a data row; the new token is
                // kept for the next request.
                if (!line1Content.contains("\t")) {
                    System.out.println("Token received from server: " + line1Content);
                    System.out.println(" Previous Data Table Token: " + tokenSave);
                    tokenForDatatable = line1Content;
                    datatablePartialRead = false;
                    // The read is partial only when an earlier token exists and both tokens share
                    // their first 14 characters; a token shorter than 14 characters makes
                    // substring throw.
                    if (tokenSave.length() == 0 || !line1Content.substring(0, 14).equals(tokenSave.substring(0, 14))) {
                    } else {
                        datatablePartialRead = true;
                    }

                    // Skips the prefix, the token and its newline: for "G\nTOKEN\nrow", endOfLine1
                    // is 5 and the result starts at index 8, giving "row".
                    return all.substring(endOfLine1 + 3);
                }
                // No token came back, so the token is reset and the whole body is returned.
                resetTableToken();
                return all.substring(2);

            } catch (Exception e) {
                throw e;
            }
        } else {
            long fmd;
            try {
                fmd = getFileModDate();
                // Set before the early return so an unchanged file reports a partial read with no
                // rows.
                datatablePartialRead = true;
                if (!tokenForDatatable.equals("") && tokenForDatatable.equals(Long.toString(fmd))) {
                    return "";
                }
                String rawString = readString();
                // A file holding %09 escapes but no real tabs is taken as stored encoded; it is
                // decoded and written back so later reads find plain text.
                if (rawString.contains("%09") && !rawString.contains("\t")) {
                    rawString = P3Util.convert_from_net_safe_text(rawString);
                    writeString(rawString);
                }
                tokenForDatatable = Long.toString(fmd);
                datatablePartialRead = false;
                return rawString;
            } catch (Exception e) {
                throw e;
            }

        }
    }

    /**
     * Compacts a data table. Remote mode asks the server to purge. Local mode locks the file,
     * keeps the header row and, for each key in the first column, only its last row, dropping keys
     * whose last row says DELETE or DELETED; rows come out sorted by key. Returns false on any
     * failure.
     */
    public synchronized boolean purgeTable() {
        if (!user.getRemotePath().equals("") && !forcelocal) {
            try {
                reqAddInfo = "Purge DT";
                openURL("r=purgRec&n=" + P3Util.make_net_safe_text(filename) + setups());
                String all = readallURL();
                if (all.charAt(0) == 'G') {
                    return true;
                } else {
                    System.out.println("File Purge Server response was not good: No G at beginning.\nMessage Contents: \n" + all);
                }
            } catch (Exception e) {
                Util_Text_Area_LogViewer_Dialog.showThrowableLog(null, e, "Exception Purging DataTable");
            }
            return false;
        } else {
            TreeMap<String, String[]> tm;
            try {
                if (!lock(null)) {
                    return false;
                }
                tm = new TreeMap<>();
                String rawString = readString();
                String[] rows = rawString.split("\n");
                String vals[];
                for (int i = 1; i < rows.length; i++) {
                    // The limit of 3 keeps the rest of the row in the third element; rows "A\tx",
                    // "B\ty", "A\tDELETE" leave only B. A row without a tab makes vals[1] throw,
                    // which ends in the catch and returns false.
                    vals = rows[i].split("\t", 3);
                    if (vals[1].equalsIgnoreCase("DELETE") || vals[1].equalsIgnoreCase("DELETED")) {
                        tm.remove(vals[0]);
                    } else {
                        tm.put(vals[0], vals);
                    }
                }
                StringBuilder sb = new StringBuilder();
                sb.append(rows[0]).append('\n');
                for (String[] vals2 : tm.values()) {
                    sb.append(Data_Table.makeTabDelimitedRow(vals2));
                }
                writeString(sb.toString());
                unlock();
            } catch (Exception e) {
                // Releases the lock after a failure, ignoring any error so the result is still
                // false.
                try {
                    unlock();
                } catch (Exception f) {
                }
                return false;
            }
            return true;
        }
    }

    /**
     * Callers can save and restore this token to continue reading changes on another object.
     */
    public String getRecordUpdateToken() {
        return tokenForDatatable;
    }

    public void setRecordUpdateToken(String token) {
        tokenForDatatable = token;
    }

    public boolean wasDatatableReadPartial() {
        return datatablePartialRead;
    }

    public void resetTableToken() {
        // Sets a fixed 14-character value; being non-empty, it is sent as d= on the next request.
        tokenForDatatable = "20000101000000";
    }

    /**
     * Sends bytes in chunks of maxOutputPktSize raw bytes, each encoded by convert2URL. The t flag
     * is 1 on the first chunk, 2 on the last, 3 when one chunk holds everything and 0 otherwise.
     * Returns the first non-'G' reply or the last reply; empty data still sends one request with
     * flag 3.
     */
    String writeDataToServer(String fname, byte[] outdata) throws Exception, IOException {

        String f = P3Util.make_net_safe_text(fname);

        int olen = outdata.length;
        int startPtr = 0;
        int endPtr = maxOutputPktSize;

        int chunkNumber = 1;
        int chunkFlag = 0;
        String o;

        if (olen < maxOutputPktSize) {
            endPtr = olen;
        }

        do {
            o = P3Util.convert2URL(outdata, startPtr, endPtr);

            chunkFlag = 0;
            if (chunkNumber == 1) {
                chunkFlag = 1;  //First Chunk
            }
            if (endPtr >= olen) {
                chunkFlag += 2;  //last chunk
            }

            reqAddInfo = "writeDataToServer Bchunk: " + chunkNumber + " " + chunkFlag + " ";
            openURL("r=a&n=" + f + "&t=" + chunkFlag + "&d=" + o + setups());
            String rall = readallURL();
            if (!rall.startsWith("G")) {
                return rall;
            }

            chunkNumber++;
            if (endPtr < olen) {
                startPtr += maxOutputPktSize;
                endPtr = startPtr + maxOutputPktSize;
                if (endPtr > olen) {
                    endPtr = olen;
                }
            } else {
                return rall;
            }
        } while (true);
    }

    /**
     * '0' means the text is plain and must be encoded while chunking; any other value means it
     * already holds %XX escapes and is decoded to bytes first.
     */
    private String writeDataToServer(String fname, StringBuilder outdata, char cvttyp) throws Exception, IOException {
        if (cvttyp == '0') {
            return writeDataToServer(fname, outdata.toString(), cvttyp);
        } else {
            return writeDataToServer(fname, outdata);
        }
    }

    private String writeDataToServer(String fname, String outdata, char cvttyp) throws Exception, IOException {
        return writeDataToServer(fname, outdata, cvttyp, false);
    }

    /**
     * Chunks text by characters before encoding, so an encoded chunk can be longer than
     * maxOutputPktSize. With unLockFlag every request also carries u=1 and the lock name so the
     * server removes the lock. A non-'G' reply stops sending and is returned; the final reply also
     * updates mtime.
     */
    private String writeDataToServer(String fname, String outdata, char cvttyp, boolean unLockFlag) throws Exception, IOException {
        String f = P3Util.make_net_safe_text(fname);
        int olen = outdata.length();
        String o;
        String ulflg = "";
        if (unLockFlag) {
            ulflg = "&u=1&ln=" + P3Util.make_net_safe_text(netLock.filename2);
        }  //flag to tell to remove the Lock file

        int startPtr = 0;
        int endPtr = maxOutputPktSize;

        int chunkNumber = 1;
        int chunkFlag = 0;

        if (olen < maxOutputPktSize) {
            endPtr = olen;
        }
        do {
            if (cvttyp == '0') {
                // With any other cvttyp the caller's text is sent as it stands, so it must already
                // be encoded.
                o = P3Util.make_net_safe_text(outdata.substring(startPtr, endPtr));
            } else {
                o = outdata.substring(startPtr, endPtr);
            }

            chunkFlag = 0;
            if (chunkNumber == 1) {
                chunkFlag = 1;  //First Chunk
            }
            if (endPtr >= olen) {
                chunkFlag += 2;  //last chunk
            }

            reqAddInfo = "writeDataToServer Schunk: " + chunkNumber + " " + chunkFlag + " ";
            openURL("r=a&n=" + f + "&t=" + chunkFlag + "&d=" + o + ulflg + setups());

            String rall = readallURL();
            if (!rall.startsWith("G")) {
                return rall;
            }

            chunkNumber++;

            if (endPtr < olen) {
                startPtr += maxOutputPktSize;
                endPtr = startPtr + maxOutputPktSize;
                if (endPtr > olen) {
                    endPtr = olen;
                }
            } else {
                extractMTime(rall);
                return rall;
            }
        } while (true);
    }

    /**
     * Decodes %XX escapes back to bytes. The first pass counts one byte per plain character or
     * escape, the second fills the array: a hex letter gives (c & 7) + 9, so 'A' or 'a' is 10 and
     * 'F' is 15, and a digit gives c & 15. For "%4A" the byte is 4 * 16 + 10 = 74.
     */
    private String writeDataToServer(String fname, StringBuilder outdata) throws Exception, IOException {
        int unEncodedLength = 0;
        for (int i = 0; i < outdata.length(); i++) {
            unEncodedLength++;
            int c = outdata.charAt(i);
            if (c == '%') {
                i = i + 2;
            }
        }
        byte[] outByteData = new byte[unEncodedLength];
        int j = 0;
        int c;
        int b1 = 0;
        int b2 = 0;
        for (int i = 0; i < outdata.length();) {
            c = outdata.charAt(i++);
            if (c == '%') {
                b1 = outdata.charAt(i++);
                if (b1 > 57) {
                    b1 = ((b1 & 7) + 9);
                } else {
                    b1 = ((b1 & 15));
                }
                b1 = b1 * 16;
                b2 = outdata.charAt(i++);
                if (b2 > 57) {
                    b2 = ((b2 & 7) + 9);
                } else {
                    b2 = ((b2 & 15));
                }
                c = b1 + b2;
            }
            outByteData[j++] = (byte) (c & 0xff);
        }
        return writeDataToServer(fname, outByteData);
    }

    //Extract the mtime from the rall and save it where it can be accessed with this object
    private void extractMTime(String rall) {
        mtime = 0;

        // Only a 'G' reply can carry a time.
        if (!rall.startsWith("G")) {
            return;
        }

        String tabpart = rall.substring(2);
        String parts[] = tabpart.split("\t");
        int mark = -1;
        for (int i = 0; i < parts.length; i++) {
            // The value after the last field equal to "xyz" is the time; for
            // "G\nok\txyz\t12345\tz" the parts are [ok, xyz, 12345, z], mark is 1 and mtime
            // becomes 12345.
            if (parts[i].equals("xyz")) {
                mark = i;
            }
        }

        if (mark == -1) {
            return;
        }
        // At least two fields must follow the marker.
        if (mark + 3 > parts.length) {
            return;
        }

        String MTime = parts[mark + 1];
        // A non-numeric value throws NumberFormatException, which reaches the writer's caller.
        mtime = Long.valueOf(MTime);
        return;
    }

    /**
     * Locks the file and returns its contents. Remote mode does both in one r=lr request unless
     * this object already holds the lock, in which case it only rereads. Local mode calls lock
     * without a parent component, so no override dialog appears, then reads; a failed read
     * releases the lock.
     */
    public synchronized String lockAndLoad() throws Exception {

        if (!user.getRemotePath().equals("") && !forcelocal) {

            if (netLock == null) {
                netLock = new NetLock(filename);
            }

            if (netLock.isLocked()) {
                String data;
                try {
                    data = this.readString();
                    return data;
                } catch (Exception e) {
                    this.unlock();
                    throw new Exception("lockAndLoad() Could Not Load: " + filename, e);
                }
            }

            reqAddInfo = "LockAndLoad";
            openURL("r=lr&n=" + P3Util.make_net_safe_text(filename) + "&ln=" + P3Util.make_net_safe_text(netLock.filename2) + setups());
            String all = readallURL();
            char returnStatus = all.charAt(0);
            if (returnStatus != 'G') {
                // 'F' means not found, 'E' locked by someone else with holder details after the
                // prefix, 'B' could not be opened; every non-'G' status throws.
                if (returnStatus == 'F') {
                    throw new Exception("File not found: " + filename);
                } else if (returnStatus == 'E') {
                    lockerrtyp = 0;
                    lockerrtxt = all.substring(2);
                    throw new Exception("File is locked: " + filename);
                } else if (returnStatus == 'B') {
                    throw new Exception("Unable to open file: " + filename);
                } else {
                    System.out.println("Lock and Read response was not good: No G at beginning.\nMessage Contents: \n" + all);
                    throw new Exception("Could Not Load: " + filename);
                }
            }

            // Marks the lock held without a separate request, since the server created it with the
            // read.
            netLock.isLocked = true;
            return all.substring(2);

        } else if (lock(null)) {

            try {
                String data = readString();
                return data;
            } catch (Exception e) {
                this.unlock();
                throw new Exception("lockAndLoad() Could Not Load: " + filename, e);
            }
        } else {
            throw new Exception("lockAndLoad() Could Not Lock: " + filename);
        }
    }

    /**
     * Saves s and releases the lock. Remote mode sends one chunked write with the unlock flag and
     * marks the lock released only on a 'G' reply. Local mode writes the file and then unlocks;
     * every failure is thrown wrapped with the file name.
     */
    public synchronized boolean saveAndUnlock(String s) throws Exception {
        String allx;
        if (!user.getRemotePath().equals("") && !forcelocal) {
            try {
                allx = writeDataToServer(filename, s, '0', true);
                closeURL();

                if (allx.length() == 0) {
                    throw new Exception("saveAndUnlock() Could not save: " + filename + "\nNo return info");
                }
                if (allx.charAt(0) == 'G') {
                    netLock.isLocked = false;
                } else {	  //did NOT save
                    throw new Exception("saveAndUnlock() Could not save: " + filename + "\n" + allx);
                }
            } catch (Exception e) {
                throw new Exception("saveAndUnlock() Could not save: " + filename, e);
            }

        } else {
            try {
                if (!writeString(s)) {
                    throw new Exception("saveAndUnlock() Could not save: " + filename);
                }
            } catch (Exception e) {
                throw new Exception("saveAndUnlock() Could not save: " + filename, e);
            }
            try {
                if (!unlock()) {
                    throw new Exception("saveAndUnlock() Could not unlock: " + filename);
                }
            } catch (Exception e) {
                throw new Exception("saveAndUnlock() Could not unlock: " + filename, e);
            }
        }
        return true;
    }

    //throws Exception on major problems; returns false on "failure"
    protected boolean lock(Component centeron) throws Exception {

        if (netLock == null) {
            netLock = new NetLock(filename);
        }

        if (netLock.isLocked()) {
            return true;
        }

        if (netLock.lock()) {
            return true;
        }

        //the lock is held already; find out who holds it
        if (netLock.lockerrtyp == 0) {
            lockerrtyp = 0;

            netLock.getLockInfo();

            String fileLabel = "File Name: ";

            if (filename.contains(".PRJ")) {
                fileLabel = "Job File Name: ";
            }

            lockerrtxt = "The requested file is locked for use by another user.\n"
                    + fileLabel + filename + "\n"
                    + "Other User: " + netLock.email + "\n"
                    + "Time in Use: " + netLock.getLockAge() + "\n\n";

            if (user.user_Email.equalsIgnoreCase(netLock.email)) {

                // The existing lock belongs to the same user account, so it is replaced without
                // asking.
                netLock.unlock();
                netLock.lock();
                return true;
            } else if (centeron != null) {

                int result = JOptionPane.showConfirmDialog(centeron,
                        lockerrtxt +
                                "You can override the other user's \" file in use\" lock. \n"
                                + "CAUTION: Overriding the lock can result in the\n"
                                + "loss of changes you or the other user make.\n\n"
                                + "Do you want to override the existing lock?",
                        "Lock Override Option", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                if (result == JOptionPane.YES_OPTION) {
                    netLock.unlock();
                    netLock.lock();
                    return true;
                }
            }
            return false;

        } else {		//the lock could not be created
            // A non-zero code means the lock could not be created at all, which is raised as an
            // exception rather than returned as false.
            lockerrtyp = netLock.lockerrtyp;
            throw new Exception("lock(): Lock Creation Failed for: " + filename + "\n" + netLock.lockerrtxt);
        }
    }

    //throws Exception on major problems; returns false on "failure"
    protected boolean unlock() throws Exception {
        if (netLock == null) {
            return true;
        }   //was never locked
        if (!netLock.isLocked()) {
            return true;
        }

        int resp = netLock.unlock();
        if (resp == 0) {
            return true;  //unlock happened
        } else if (resp == 1) {
            throw new Exception("unlock(): Lock Deletion Failed.");
        } else if (resp == 2) {
            throw new Exception("unlock(): File Security Problem.");
        } else {
            throw new Exception("unlock(): Unspecified Problem");
        }
    }

    /**
     * Creates the lock named filename2. Remote mode sends r=L: 'G' is success and 'E' already
     * locked (type 0); other replies and exceptions give false. Local mode replaces filename with
     * the job-directory path, succeeds at once on non-enterprise setups, and otherwise creates a
     * .LOK file.
     */
    public boolean lockNetLock() {

        if (!user.getRemotePath().equals("") && !forcelocal) {
            try {
                reqAddInfo = "Lock";
                openURL("r=L&n=" + P3Util.make_net_safe_text(filename2) + setups());
                String all = readallURL();
                if (all.length() == 0) {
                    return false;
                }
                if (all.charAt(0) == 'G') { //lock good
                    return true;
                } else if (all.charAt(0) != 'E') {
                    return false;
                } else { 		//already locked
                    lockerrtyp = 0;
                    return false;
                }
            } catch (Exception e) {
                System.out.println("Lock exception!: " + e);
                return false;
            }
        }
        // This assignment is what getLocalFile later uses to find the lock file in unlockNetLock.
        filename = user.getJobDirectory() + filename2;
        if (!user.isEnterprise()) {
            return true;          //not an enterprise disk so we are good
        }

        File fn = new File(filename + ".LOK");   //ENTERPRISE LOCK
        // An existing lock file means another holder; its three lines are kept in lockerrtxt for
        // display.
        if (fn.exists()) {
            lockerrtyp = 0;
            try {
                RandomAccessFile lkf = new RandomAccessFile(filename + ".LOK", "rw");
                StringBuilder sb = new StringBuilder();
                sb.append(lkf.readLine());
                sb.append(lkf.readLine()); // Assumes the email address is line 2
                sb.append(lkf.readLine());
                this.lockerrtxt = sb.toString();
                lkf.close();
            } catch (Exception e) {
            }
            return false;
        }
        RandomAccessFile lkf;				//the file was NOT found so is time to create the file
        try {
            lkf = new RandomAccessFile(filename + ".LOK", "rw");
        } catch (Exception e) {
            this.lockerrtyp = 1;
            this.lockerrtxt = e.getMessage();
            rpterr();
            return false;
        }

        try {
            lkf.seek(0);
            long len = lkf.length();
            // A non-empty file at this point means another writer created it first, reported as
            // type 3.
            if (len != 0) {
                lkf.close();
                this.lockerrtyp = 3;
                this.lockerrtxt = "Already locked";
                return false;
            }
            // Lock file layout: extension, user email, user name, one per line.
            lkf.writeBytes(fileext + "\n" + user.user_Email + "\n" + user.user_Name + "\n");
        } catch (FileNotFoundException fnfe) {
            this.lockerrtyp = 4;
            this.lockerrtxt = fnfe.getMessage();
            rpterr();
            return false;
        } catch (IOException ioe) {
            this.lockerrtyp = 5;
            this.lockerrtxt = ioe.getMessage();
            rpterr();
            return false;
        }

        try {
            // Waits briefly before rereading, so a competing writer that overwrote the file can be
            // detected by the email check below.
            Thread.sleep(55);
        } catch (InterruptedException ie) {
            this.lockerrtyp = 6;
            this.lockerrtxt = ie.getMessage();
            rpterr();
            return false;
        }

        String email;
        try {
            lkf.seek(0);
            lkf.readLine();  //skip over the first line
            email = lkf.readLine(); //grab email
            lkf.readLine(); // user name
            lkf.close();
        } catch (IOException ioe) {
            this.lockerrtyp = 7;
            this.lockerrtxt = ioe.getMessage();
            rpterr();
            return false;
        }
        // A different email means another writer's contents replaced ours, so the lock is not ours
        // (type 9).
        if (!email.equals(user.user_Email)) {
            this.lockerrtyp = 9;
            this.lockerrtxt = "Invalid email in lock";
            rpterr();
            return false;
        }
        return true;
    }

    /**
     * Returns 0 when unlocked or when no server or enterprise locks are in use, 1 on empty reply
     * or a declined retry, 2 on a refused request or security error, 3 when the request throws.
     */
    protected int unlockNetLock() {
        reqAddInfo = "Unlock";
        if (!NetLock.serverLocks()) {
            return 0; //not an enterprise disk, nor locks on the NetPlus server
        }

        if (!user.getRemotePath().equals("") && !forcelocal) {

            try {
                String reqStr = "r=U&n=" + P3Util.make_net_safe_text(filename2) + setups();
                openURL(reqStr);
                String all = readallURL();
                System.out.println("Locking Response: " + all);
                if (all.length() == 0) {
                    return 1;
                }
                if (all.charAt(0) == 'G') { //unlock good
                    return 0;
                }
                return 2;
            } //Security and other errors will end up here
            catch (Exception e) {
                return 3;
            }

        }

        File target = getLocalFile();

        try {
            boolean locked = true;
            while (locked) {
                // Each failed delete asks the user; only the No button (value 1) stops with 1,
                // while Yes or closing the dialog tries again.
                if (target.delete()) {
                    return 0; //unlock happened
                }
                int resp = JOptionPane.showConfirmDialog(null,
                        "Unable to delete the network lock: \n"
                        + target.getPath() + "\n\n"
                        + "Would you like to try to unlock it again?",
                        "Network Lock Error in unlock()", JOptionPane.YES_NO_OPTION);
                if (1 == resp) {
                    return 1; //unlock failed
                }
            }
        } //security errors will end up here
        catch (Exception se) {
            JOptionPane.showMessageDialog(null,
                    "Unable to delete the network lock: "
                    + filename + "\n\n"
                    + "Security Exception: " + se.getMessage(),
                    "Network Lock Error in unlock()",
                    JOptionPane.ERROR_MESSAGE);
        }
        return 2;
    }

    protected void rpterr() {
        JOptionPane.showMessageDialog(null,
                "There was a problem trying to lock the network lock: "
                + filename2 + "\n\n"
                + "Error type: " + lockerrtyp + "\n\n"
                + "Message: " + lockerrtxt,
                "Network Lock Error",
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Returns one [name, time] list per lock. Remote mode lists ".LOK" names with their times in
     * seconds; local mode lists ".LOK" files in the job directory with their modification times.
     * Null when the server reply is empty or refused.
     */
    protected ArrayList getLockList() {
        reqAddInfo = "GetLockList";
        ArrayList lock_List = new ArrayList();
        if (!user.getRemotePath().equals("") && !forcelocal) {

            String all;
            try {

                openURL("r=edl&n=LOK" + setups());
                all = readallURL();
                if (all.length() == 0) {
                    return null;
                }
                if (all.charAt(0) != 'G') {
                    return null;
                }

                // Starts after the status letter, so the first element is the leftover separator,
                // which trims to empty and is skipped.
                String[] lines = all.substring(1).split("\n");

                Calendar c = Calendar.getInstance();
                for (String line : lines) {
                    line = line.trim();
                    if (line.isEmpty()) {
                        continue;
                    }
                    String[] parts = line.split("\t");
                    if (parts.length > 1) {
                        ArrayList item = new ArrayList();
                        item.add(parts[0] + "");
                        try {
                            // Appending "000" turns seconds into milliseconds by text, so "12345"
                            // becomes 12345000; a value that does not parse is listed as received.
                            c.setTimeInMillis(Long.parseLong(parts[1] + "000"));
                            item.add(Global.simpleMySQLDateTimeFormat.format(c.getTime()));
                        } catch (Exception e) {
                            item.add(parts[1]);
                        }
                        lock_List.add(item);
                    }
                }

            } catch (Exception e) {
                return lock_List;
            }

            return lock_List;
        }

        String prjdir = user.getJobDirectory();
        File target = new File(prjdir + "project.inx");

        File jobsDir;
        // An empty job directory resolves to the parent of the relative "project.inx", the working
        // directory.
        if (prjdir.length() == 0) {
            jobsDir = new File(new File(target.getAbsolutePath()).getParent());
        } else {
            jobsDir = new File(prjdir);
        }

        if (!jobsDir.isDirectory()) {
            JOptionPane.showMessageDialog(null, "Unable to access the Network Job Folder.\n"
                    + "Verify the folder name by selecting the\n"
                    + "Folders and Networking tab.", "Network Error", JOptionPane.ERROR_MESSAGE);
            return lock_List;
        }

        String[] file_List = jobsDir.list(new FilenameFilter() {

            @Override
            public boolean accept(java.io.File jobsDir, String s) {
                return s.endsWith(".LOK");
            }
        });

        for (String fn : file_List) {
            ArrayList lv = new ArrayList();
            // Drops the four characters of ".LOK" from the listed name.
            String fnnx = fn.substring(0, fn.length() - 4);
            lv.add(fnnx);
            File fo = new File(jobsDir, fn);
            String dt = Global.simpleMySQLDateTimeFormat.format(new Date(fo.lastModified()));
            lv.add(dt);
            lock_List.add(lv);
        }
        return lock_List;
    }

    protected ArrayList<ArrayList> getFileListLastMod(String prefix, String fileext, long startAt) {
        // Defaults the end of the range to now, in seconds.
        return getFileListLastMod(prefix, fileext, startAt, (java.util.Calendar.getInstance().getTimeInMillis() / 1000));
    }

    protected ArrayList<ArrayList> getFileListLastMod(String prefix, String fileext, long startAt, long endAt) {
        reqAddInfo = "GetFileListLastMod";
        ArrayList fileList = new ArrayList();
        if (!user.getRemotePath().equals("") && !forcelocal) {

            String all;
            try {
                // Built without setups(), so the request carries no s= flag.
                String args = "i=" + user.custid + "&p=" + user.user_Password + "&r=edl&n=" + fileext + "&o=" + prefix + "";
                openURL(args);
                all = readallURL();
                if (all.length() == 0) {
                    return null;
                }
                if (all.charAt(0) != 'G') {
                    return null;
                }

                String[] recs = all.substring(1).split("\n");
                for (String rec1 : recs) {
                    String[] rec = rec1.split("\t");
                    // Rows need more than three fields; the third is the modification time in
                    // seconds and is kept only when strictly between startAt and endAt.
                    if (rec.length > 3) {
                        long flm = P3Util.stringToLong(rec[2]);
                        if (flm > startAt && flm < endAt) {
                            ArrayList row = new ArrayList();
                            row.add(rec[0]);
                            row.add(rec[2]);
                            fileList.add(row);
                        }
                    }
                }

            } catch (Exception e) {
                Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(null), e, "Exception Virtualfile getFileListLastMod");
                return fileList;
            }
            return fileList;
        }

        String prjdir = user.getJobDirectory();
        File target = new File(prjdir + "project.inx");

        File jobsDir;
        if (prjdir.length() == 0) {
            jobsDir = new File(new File(target.getAbsolutePath()).getParent());
        } else {
            jobsDir = new File(prjdir);
        }

        if (!jobsDir.isDirectory()) {
            JOptionPane.showMessageDialog(null, "Unable to access the Network Job Folder.\n"
                    + "Verify the folder name by selecting the\n"
                    + "Folders and Networking tab.", "Network Error", JOptionPane.ERROR_MESSAGE);
            return fileList;
        }
        // The local listing matches names starting with prefix and ending with "." plus the
        // extension, and compares only against startAt.
        final String end = "." + fileext;
        java.io.FilenameFilter ff = new java.io.FilenameFilter() {

            @Override
            public boolean accept(java.io.File jobsDir, String s) {
                return s.startsWith(prefix) && s.endsWith(end);
            }
        };
        File[] file_List = jobsDir.listFiles(ff);

        for (int count = 0; count < file_List.length; count++) {
            File fo = file_List[count];
            long dtl = fo.lastModified() / 1000;
            if (startAt < dtl) {
                ArrayList lv = new ArrayList();

                lv.add(fo.getName());
                lv.add(dtl + "");
                fileList.add(lv);
            }
        }

        return fileList;
    }

    /**
     * Returns the lock file's contents. Remote replies are returned without the prefix on 'G', as
     * received otherwise, and "" when empty; locally filename2 plus ".LOK" is read byte by byte.
     * Errors become the strings "fnfe", "ioe" or "e".
     */
    protected String getLockInfo() {

        reqAddInfo = "GetLockInfo";
        if (!user.getRemotePath().equals("") && !forcelocal) {
            try {
                String paramStr = "r=I&n=" + P3Util.make_net_safe_text(filename2) + setups();
                openURL(paramStr);
                String all = readallURL();
                if (all.length() == 0) {
                    return "";
                }
                if (all.charAt(0) != 'G') {
                    return all;
                }
                return all.substring(2);
            } catch (FileNotFoundException fnfe) {
                return "fnfe";
            } catch (IOException ioe) {
                return "ioe";
            } catch (Exception e) {
                return "e";
            }
        }

        //below handles LOCAL or enterprise/Shared read
        String fnam = filename2 + ".LOK"; //.LOK

        try {

            File target = new File(fnam);
            boolean EOF = false;
            byte[] nextByte = new byte[1];
            int readCount = 0;
            ByteArrayOutputStream sbuf = new ByteArrayOutputStream();
            fis = new FileInputStream(target);
            bis = new BufferedInputStream(fis);

            do {
                readCount = bis.read(nextByte, 0, 1);

                if (readCount == -1) {
                    EOF = true;
                } else {
                    sbuf.write(nextByte[0]);
                }

            } while (!EOF);

            bis.close();
            fis.close();

            return sbuf.toString();

        } catch (FileNotFoundException fnfe) {
            return "fnfe";
        } catch (IOException ioe) {
            return "ioe";
        } catch (Exception e) {
            return "e";
        }
    }

    /**
     * Encodes one byte as "%" and two uppercase hex digits: adding 48 gives '0' to '9', and +7
     * jumps past the punctuation to 'A'. For byte -1 both nibbles are 15, 48 + 15 + 7 = 70 is 'F',
     * giving "%FF".
     */
    String bin2URLchar(byte c) {
        int hb;
        int ic = c;

        hb = (ic >> 4) & 0xf;
        char c1 = (char) (hb + 48);
        if (c1 > '9') {
            c1 = (char) (c1 + 7);
        }
        char c2 = (char) ((c & 0xf) + 48);
        if (c2 > '9') {
            c2 = (char) (c2 + 7);
        }

        return "%" + c1 + c2;
    }

    /**
     * Remote mode asks the server to create the directory and throws on a non-'G' reply; locally
     * File.mkdir creates a single level under the enterprise directory and returns false if it
     * already exists.
     */
    public boolean createDirectory(String dname) throws Exception, IOException {
        user = Data_User_Settings.get_Pointer();
        if (!user.getRemotePath().equals("") && !forcelocal) {
            reqAddInfo = "createDirectory";
            String urlstr = "r=cd&n=" + P3Util.make_net_safe_text(dname) + setups();
            openURL(urlstr);
            String all = readallURL();
            if (all.length() == 0) {
                return false;
            }
            if (all.charAt(0) != 'G') {
                throw new IOException(all);
            }
            return true;
        } else {
            File theDir = new File(user.getEntDirectory() + dname);
            boolean rslt = theDir.mkdir();
            return rslt;
        }
    }

    /**
     * Builds the suffix every request needs: s=S when the user shares this kind of data, else s=L,
     * then the customer id and password. A shared CLIENT file for customer 42 gives "&s=S&i=42&p="
     * followed by the password. Types not listed, such as PRIVATEFOLDER, always send L.
     */
    public String setups() {
        String sarg = "&s=";
        switch (filetype) {
            case USERSETTINGS: // user's own settings file
                sarg += "L";
                break;
            case CLIENT:
                if (user.isClientShared()) {
                    sarg += "S";
                } else {
                    sarg += "L";
                }
                break;
            case SUPPLIER:
                if (user.isSupplierShared()) {
                    sarg += "S";
                } else {
                    sarg += "L";
                }
                break;
            case TEMPLATE:
            case TEMPLATELIST:
                if (user.isTemplateShared()) {
                    sarg += "S";
                } else {
                    sarg += "L";
                }
                break;
            case NETWORK:
            case SHAREDFOLDER:
            case JOBFILE:
            case JOBLIST:
            case LOCK:
                if (user.isEnterprise()) {
                    sarg += "S";
                } else {
                    sarg += "L";
                }
                break;
            case AUTOJOBNUM:
                if (user.isJobNumShared()) {
                    sarg += "S";
                } else {
                    sarg += "L";
                }
                break;
            default:
                sarg += "L";
                break;
        }

        String iarg = "&i=" + user.custid;
        String parg = "&p=" + user.user_Password;
        sarg = sarg + iarg + parg;
        return sarg;
    }

    public void openURL(String srcArgs) throws Exception {

        // In recovery mode the request is not sent and sourceIn is not replaced.
        if (Global.BackupRecoveryMode) {
            JOptionPane.showMessageDialog(null, "File I/O Error - Attempting to communicate with a P3Software\n"
                    + "NetPlus server while running in " + Global.BackupRecoveryModeTerm + " Mode.",
                    Global.BackupRecoveryModeTerm + " Mode - File I/O Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Start time for the performance entry logged on success and again by closeURL.
        reqStartTime = P3PerformanceQueue.getCurrentTime();
        sourceURL = new URL(user.getProtocol() + user.getRemotePath());
        // the password is masked so it does not end up in error reports
        Exception myException = new Exception("Exception Connecting to: "
                + sourceURL.toString() + '\n'
                + P3Util.wrapTextAt(100, "srcArgs: " + srcArgs.replace("&p=" + user.user_Password, "&p=****"))
        );

        // Each failure adds its cause as suppressed to myException, so the exception finally
        // thrown carries every attempt.
        String[] ynbtns = new String[2];
        ynbtns[0] = "Try Again";
        ynbtns[1] = "Give Up";
        int resp;

        attemptReopen:
        while (true) {
            // attempt to connect
            try {
                sourceConnection = sourceURL.openConnection();
                sourceConnection.setRequestProperty("User-Agent", Global.userAgent);

                // The arguments go in the POST body as form data rather than in the URL.
                sourceConnection.setDoOutput(true);

                // The cast must match the protocol in the settings: an https URL yields an
                // HttpsURLConnection.
                if (user.use_HTTPS) {
                    ((HttpsURLConnection) sourceConnection).setRequestMethod("POST");
                } else {
                    ((HttpURLConnection) sourceConnection).setRequestMethod("POST");
                }
                sourceConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                PrintWriter outarg = new PrintWriter(sourceConnection.getOutputStream());
                // Every request body ends with "&j=j".
                outarg.println(srcArgs + "&j=j");
                outarg.close();

                // Opening the input stream completes the request; an HTTP error status throws
                // here, and a 404 arrives as FileNotFoundException.
                sourceIn = sourceConnection.getInputStream();
                String qinfostr = filename;
                if (!reqAddInfo.equals("")) {
                    qinfostr += (" " + reqAddInfo);
                }
                if (!openflags.equals("")) {
                    qinfostr += (" " + "(" + openflags + ")");
                }
                qinfostr += (" " + srcArgs.length());
                Global.netPlusPerfQueue.additem(requesttype, reqStartTime, qinfostr);
                break;
            } catch (FileNotFoundException fnfe) {
                Global.netPlusPerfQueue.additem(requesttype, reqStartTime, "Strt Req fnfe: " + fnfe.getMessage());
                myException.addSuppressed(fnfe);
                if (!NetPlusCatchRetry) {
                    throw myException;
                }
                // The default button is "Give Up", so pressing Enter ends the retries.
                resp = JOptionPane.showOptionDialog(null,
                        "When communicating with the P3Software server\n"
                        + "a File Not Found error was encountered.\n\n"
                        + "Would you like to retry the request to the server?\n",
                        "Network Communication Error",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        null,
                        ynbtns,
                        ynbtns[1]);
                if (resp == JOptionPane.YES_OPTION) {
                    continue attemptReopen;
                }
                throw myException;
            } catch (IOException ioe) {
                Global.netPlusPerfQueue.additem(requesttype, reqStartTime, "Strt Req ioe: " + ioe.getMessage());
                myException.addSuppressed(ioe);
                if (!NetPlusCatchRetry) {
                    throw myException;
                }
                resp = JOptionPane.showOptionDialog(null,
                        "When communicating with the P3Software server\n"
                        + "the following IOException was encountered.\n\n"
                        + "   " + ioe.getLocalizedMessage() + "\n\n"
                        + "Would you like to retry the request to the server?\n",
                        "Network Communication Error",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        null,
                        ynbtns,
                        ynbtns[1]);
                if (resp == JOptionPane.YES_OPTION) {
                    continue attemptReopen;
                }
                throw myException;
            } catch (Exception e) {
                Global.netPlusPerfQueue.additem(requesttype, reqStartTime, "Strt Req Excption: " + e.getMessage());
                myException.addSuppressed(e);
                if (!NetPlusCatchRetry) {
                    throw myException;
                }
                resp = JOptionPane.showOptionDialog(null,
                        "When communicating with the P3Software server\n"
                        + "the following Exception was encountered.\n\n"
                        + "   " + e.getLocalizedMessage() + "\n\n"
                        + "Would you like to retry the request to the server?\n",
                        "Network Communication Error",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        null,
                        ynbtns,
                        ynbtns[1]);
                if (resp == JOptionPane.YES_OPTION) {
                    continue attemptReopen;
                }
                throw myException;
            }
        }
    }

    // == Returns a string if success; Returns null on end of stream; throws exception on other error == 
    private String readlnURL() throws Exception {
        int c, d;
        byte cvt[] = new byte[1];
        byte cvt2[] = new byte[3];

        String out = "";
        int b;
        // Reads bytes up to a newline; an escaped newline, %0A or %0a, also ends the line. Other
        // escapes are kept as three characters and decoded with the rest of the line by
        // convert_from_net_safe_text.
        while ((b = sourceIn.read()) != -1) {
            if (b == 10) {
                npReqRcvdSize += out.length();
                return P3Util.convert_from_net_safe_text(out);
            }
            if (b == 37) {													// % found
                // An escape cut off by the end of the stream ends the line with what was read.
                if ((c = sourceIn.read()) == -1) {
                    return P3Util.convert_from_net_safe_text(out);
                }
                if ((d = sourceIn.read()) == -1) {
                    return P3Util.convert_from_net_safe_text(out);
                }
                if (c == '0' && (d == 'A' || d == 'a')) {
                    npReqRcvdSize += out.length();
                    return P3Util.convert_from_net_safe_text(out);
                }
                cvt2[0] = 37;
                cvt2[1] = (byte) c;
                cvt2[2] = (byte) d;

                out = out + new String(cvt2);
                continue;
            }
            cvt[0] = (byte) b;
            out = out + new String(cvt);
        }
        npReqRcvdSize += out.length();
        if (out.equals("")) {
            return null;
        }
        return P3Util.convert_from_net_safe_text(out);
    }

    /**
     * Reads every remaining byte of the reply, closes the stream and logs the request through
     * closeURL, so nothing more can be read from this request.
     */
    public String readallURL() throws Exception {
        StringBuilder out = new StringBuilder();
        byte next;
        int bcount = 0;
        int b;
        while ((b = sourceIn.read()) != -1) {
            next = (byte) b;
            out.append((char) next);
            bcount++;
        }
        npReqRcvdSize += bcount;
        closeURL();
        String bstring = out.toString();
        if (USE_ENCODED_TRANSMISSION) {
            bstring = P3Util.convert_from_net_safe_text(bstring);
        }
        return bstring;
    }

    /**
     * Decodes the whole reply into bytes: "%%" gives one '%' and "%XY" one byte, so "%4A" gives
     * 0x40 | 0x0A. Unlike readallURL it neither closes the stream nor logs the request.
     */
    public byte[] readallBytesURL() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte next;
        int b1, b2;
        int b;
        while ((b = sourceIn.read()) != -1) {
            next = (byte) b;
            npReqRcvdSize++;
            if (next == 37) {
                b1 = sourceIn.read();
                next = (byte) b1;
                npReqRcvdSize++;
                if (next == 37) {
                    out.write(37);
                } else {
                    b2 = sourceIn.read();
                    next = (byte) b2;
                    npReqRcvdSize++;
                    // A hex letter gives (c & 15) + 9, so 'A' or 'a' is 10; a digit gives c & 15.
                    if (b1 > 57) {
                        b1 = (((b1 & 15) + 9) << 4);
                    } else {
                        b1 = (((b1 & 15)) << 4);
                    }
                    if (b2 > 57) {
                        b2 = ((b2 & 15) + 9);
                    } else {
                        b2 = (b2 & 15);
                    }
                    out.write(b1 | b2);
                }
            } else {
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    /**
     * Reads decoded bytes into a temporary array and widens each as unsigned, so byte 0xE9 becomes
     * char 233.
     */
    public int readURL(char b[], int off, int len) throws IOException {
        byte a[] = new byte[len];
        int rslt = readURL(a, 0, len);
        if (rslt < 1) {
            return rslt;
        }
        for (int i = 0; i < rslt; i++) {
            b[off + i] = (char) (a[i] & 0xff);
        }
        npReqRcvdSize += rslt;
        return rslt;
    }

//Returns a READ BYTE COUNT if success; Returns -1 on end of stream; throws exception on other error
    public int readURL(byte a[], int off, int len) throws IOException {

        int outlen = 0;
        int b = 0;
        int c, d;
        // Stops after len decoded bytes or at end of stream; each %XY escape counts as one byte,
        // so the input "AB%0D" fills three bytes.
        while (outlen < len && (b = sourceIn.read()) != -1) {
            if (b == 37) {	// % found
                if ((c = sourceIn.read()) == -1) {
                    npReqRcvdSize += outlen;
                    return outlen;
                }
                if ((d = sourceIn.read()) == -1) {
                    npReqRcvdSize += outlen;
                    return outlen;
                }
                // Letters decode to (c & 15) + 9 and digits to c & 15, as in readallBytesURL.
                if (c > 57) {
                    c = (((c & 0xf) + 9) << 4);
                } else {
                    c = (((c & 0xf) << 4));
                }
                if (d > 57) {
                    d = ((d & 0xf) + 9);
                } else {
                    d = d & 0xf;
                }

                a[off + outlen] = (byte) (c | d);
            } else {
                a[off + outlen] = (byte) b;
            }
            outlen++;
        }

        npReqRcvdSize += outlen;
        // -1 is returned only when the stream ended before any byte was read.
        if (b == -1) {
            if (outlen > 0) {
                return outlen;
            } else {
                return -1;
            }
        }
        return outlen;
    }

    public void closeURL() throws Exception {
        // The count is the running total of received bytes recorded by the read methods.
        String qinfostr = filename + " Close " + nf.format(npReqRcvdSize);
        Global.netPlusPerfQueue.additem(requesttype, reqStartTime, qinfostr);
        sourceIn.close();
    }

    private void zapPerms() {
        someKindOfProblem = false;
        for (int i = 0; i < dirpermissions.length; i++) {
            dirpermissions[i] = "";
        }
    }

    public boolean checkPerms() {
        // Clears all slots so messages from an earlier check do not remain.
        zapPerms();
        File testfile = new File("p3test.test");

        checkDir(testfile, 0);

        // Enterprise users also need a writable job directory; when it is the working directory,
        // the first results are copied instead of testing twice.
        if (user.isEnterprise()) {
            if (user.getJobDirectory().equals("")) {
                dirpermissions[4] = dirpermissions[0];
                dirpermissions[5] = dirpermissions[1];
                dirpermissions[6] = dirpermissions[2];
                dirpermissions[7] = dirpermissions[3];
            } else {
                testfile = new File(user.getJobDirectory() + "p3test.test");
                checkDir(testfile, 4);
            }
        }

        // Remote users also get an exists request; a 'B' reply, an empty reply or an exception is
        // recorded in slot 8.
        if (user.isRemoteDataUser()) {
            try {
                openURL("r=e&n=" + P3Util.make_net_safe_text(filename) + setups());
                String all = readallURL();
                if (all.length() == 0) {
                    dirpermissions[8] = "zero length return";
                } else if (all.substring(0, 1).equals("B")) {
                    dirpermissions[8] = all;
                } else {
                    dirpermissions[8] = "";
                }
            } catch (Exception ioe) {
                dirpermissions[8] = ioe.getMessage();
            }
        }

        // Joins slots 0 to 8; any non-empty message marks a problem.
        String cum = "";
        for (int j = 0; j < 9; j++) {
            cum = cum + dirpermissions[j];
        }
        if (!cum.equals("")) {
            someKindOfProblem = true;
        }

        return someKindOfProblem;
    }

    /**
     * An existing test file is only deleted. Otherwise the file is created, written, read back,
     * closed and deleted, each step recording its own error in slot soff to soff+3; if creation
     * failed, the later steps fail on the missing file and record their errors too.
     */
    void checkDir(File testfile, int soff) {
        if (testfile.exists()) {
            try {
                if (!testfile.delete()) {
                    dirpermissions[3 + soff] = "Could not delete existing";
                }
            } catch (Exception e) {
                dirpermissions[3 + soff] = "Del Err: " + e.getMessage();
            }
        } else {
            RandomAccessFile rnd = null;
            try {
                rnd = new RandomAccessFile(testfile, "rw");
            } catch (Exception e) {
                dirpermissions[0 + soff] = "Create Err: " + e.getMessage();
            }
            try {
                rnd.writeBytes("test string\n\n");
            } catch (Exception e) {
                dirpermissions[1 + soff] = "Write Err: " + e.getMessage();
            }
            try {
                rnd.seek(0);
                String in = rnd.readLine();
                if (!in.equals("test string")) {
                    dirpermissions[2 + soff] = "Invalid characters read";
                }
            } catch (Exception e) {
                dirpermissions[2 + soff] = "Read Err: " + e.getMessage();
            }
            try {
                rnd.close();
            } catch (Exception e) {
                dirpermissions[3 + soff] += "Close Err: " + e.getMessage();
            }
            try {
                if (!testfile.delete()) {
                    dirpermissions[3 + soff] = "Could not delete";
                }
            } catch (Exception e) {
                dirpermissions[3 + soff] += "Delete Err: " + e.getMessage();
            }
        }
    }

    /**
     * Joins the non-empty messages of slots 0 to 8, one per line.
     */
    public String getPermsStatus() {
        String all = "";
        for (int i = 0; i < 9; i++) {
            if (!dirpermissions[i].equals("")) {
                all += dirpermissions[i] + "\n";
            }
        }
        return all;
    }

    /**
     * Keeps ASCII letters and digits as they are and writes every other byte as '%' followed by
     * what b2HexChar returns for it.
     */
    public void byte_2_net_safe_text(StringBuilder bufin, byte[] b, int off, int len) {
        for (int count = off; count < off + len; count++) {
            byte c = b[count];
            boolean ok = false;
            if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
                ok = true;
            }
            if (!ok) {
                bufin.append('%').append(P3Util.b2HexChar(c));
            } else {
                bufin.append((char) c);
            }
        }
    }

    /**
     * Encodes the text as UTF-8 and writes it through the byte form; any failure gives false.
     */
    public static boolean writeLocalFile(Component comp, String targetPath, String content) {
        try {
            byte[] bytes = content.getBytes("UTF-8");
            return writeLocalFile(comp, targetPath, bytes);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the whole file, replacing what was there; errors are shown in a log dialog over
     * comp's parent and give false.
     */
    public static boolean writeLocalFile(Component comp, String targetPath, byte[] content) {
        try {
            FileOutputStream fos = new FileOutputStream(new File(targetPath));
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bos.write(content, 0, content.length);
            bos.flush();
            bos.close();
            return true;
        } catch (Exception e) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(comp), e, "Exception writing local file");
            return false;
        }
    }

    /**
     * A missing or unreadable file gives an empty string; bytes are decoded as UTF-8.
     */
    public static String readLocalFileString(Component comp, String targetPath) {
        byte[] ba = readLocalFileBytes(comp, targetPath);
        if (ba == null) {
            return "";
        }
        try {
            return new String(ba, "UTF-8");
        } catch (Exception e) {
        }
        return "";

    }

    /**
     * Returns null for a missing file; the length is cast to int and read in one call.
     */
    public static byte[] readLocalFileBytes(Component comp, String targetPath) {
        try {
            File target = new File(targetPath);
            if (!target.exists()) {
                return null;
            }

            int fsize = (int) target.length();

            byte[] ba = new byte[fsize];

            FileInputStream fis = new FileInputStream(target);
            BufferedInputStream bis = new BufferedInputStream(fis);
            bis.read(ba, 0, fsize);
            bis.close();
            fis.close();

            return ba;

        } catch (Exception e) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(comp), e, "Exception writing local file");
            return null;
        }
    }

    /**
     * A file that does not exist counts as deleted.
     */
    public static boolean deleteLocalFile(String filepath) {

        File target = new File(filepath);
        if (!target.exists()) {
            return true;
        }
        boolean success = target.delete();
        return success;
    }

    /**
     * Returns milliseconds since the epoch, unlike getFileModDate's seconds, or -1 for a missing
     * file.
     */
    public static long getLocalFileLastMod(Component comp, String targetPath) {
        try {
            File target = new File(targetPath);
            if (!target.exists()) {
                return -1;
            }
            return target.lastModified();
        } catch (Exception e) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(comp), e, "Exception getting local file info");
            return -1;
        }
    }

    /**
     * Affects LOCALFOLDER files through getMyLocalDirectory, so getLocalFile, writeString and
     * deleteFile use it while exists() builds its path from the temporary directory.
     */
    public void setLocalFolder(File folderPath) {
        this.localFolder = folderPath;
    }

    public static byte[] readNetPlusSharedFileBytes(Component comp, String targetPath) {
        try {
            // The SHAREDFOLDER object reads from the server or the enterprise directory according
            // to the current settings.
            Virtualfile vf = new Virtualfile(Virtualfile.SHAREDFOLDER, targetPath);
            byte[] ba = vf.readAllBytes();
            return ba;
        } catch (Exception e) {
            Util_Text_Area_LogViewer_Dialog.showThrowableLog(Global.getParentDialog(comp), e, "Exception writing local file");
            return null;
        }
    }
}
