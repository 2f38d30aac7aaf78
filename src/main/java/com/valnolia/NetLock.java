package com.valnolia;

import java.util.Calendar;

/**
 * Manages lock files on the network. 
 */
public class  NetLock {
	
	public Virtualfile vfl=null;
	public String filename;
	public String filename2;   // filename without lock extension
	public String fileext;
	protected boolean isLocked=false;
	public boolean infovalid=false;            // has the lock information message been interpreted properly
	public String email="";    // owner's email address contained in lock file
	public String name="";     // owner's user name contained in lock file
	public String ext="";       // owner's P3E_Ext contained in lock file.
	private Data_User_Settings user=null;
	public int lockerrtyp=0;
	public String lockerrtxt="";
	
	/**
	 * Constructs a lock file from an existing netfile
	 * @param fname
	 */
	protected NetLock(final String fname) {
		user=Data_User_Settings.get_Pointer();
		// The name must end in a dot and a three-letter extension: "ABCD.LOK" (length 8) gives
		// filename2 "ABCD" and fileext "LOK". A name shorter than four characters throws.
		int fnend=fname.length()-4;
		filename2=fname.substring(0, fnend);
		filename=user.getJobDirectory()+filename2;
	    fileext=fname.substring(fnend+1);
	    isLocked=false;
		vfl=new Virtualfile(8, filename,
					fileext, filename2);

	}
	
	/**
	 * Constructs a lock file from the user's lock name
	 */
	protected NetLock() {
		this(Data_User_Settings.get_Pointer().getUserLockName());
	}	

	/**
	 * Indicates whether or not file is locked
	 * @return True only if this lock successfully locked a file.
	 */
	protected boolean isLocked(){
		return (isLocked);
	}
	
	/**
	 * Acquires a lock
	 * @return Success or failure
	 */
	protected boolean lock() {
		if (isLocked) return true;
		if (!serverLocks()) return isLocked = true;   // single user: nobody to share with, the lock is held (unlock() clears it)
		isLocked = vfl.lockNetLock();   
	 	System.out.println(vfl.filename + " locking sucessful: " + isLocked);
		if(!isLocked){
			lockerrtyp=vfl.lockerrtyp;
			lockerrtxt=vfl.lockerrtxt;  // pass the message up to caller.
			// A type of 0 carries no specific error, so the existing lock file is read instead.
			// Its second and third lines are taken as the owner's email and name. If it has fewer
			// lines, lockerrtxt keeps the raw file text. If reading fails, it keeps the
			// Virtualfile message.
			if (lockerrtyp==0){
				// Check for availability of more detailed error info
				Virtualfile existingvfl = new Virtualfile(vfl.filetype, filename + ".LOK");
			 	String[] elements = null;
			 	try{
					lockerrtxt=existingvfl.readString();
					elements = lockerrtxt.split("\n");
					lockerrtxt="Lock Creator Email: " + elements[1]+"\n"+
							   "Lock Creator Name: " + elements[2]+"\n";
				}catch (Exception e){ // could be an FNFE
				}
			}
		}
		return (isLocked);
	}	
	/**
	 * Unlocks a file string
	 * @return An I/O error value or 0
	 */
	protected int unlock() {
		if (!serverLocks()){
			isLocked=false;
			return 0;
		}
		int r = vfl.unlockNetLock();
		// On a failed unlock isLocked stays true, so the caller still holds the lock and can try
		// again.
		if (r == 0) {
			isLocked = false;
		}
		System.out.println(vfl.filename + " isLocked: " + isLocked);
		return r;
	}
	/**
	 * Whether locks are kept: in an enterprise, and on the NetPlus server of a remote data user, which
	 * Virtualfile.lockAndLoad() locks there in any case (and the user may run the program twice).
	 */
	static boolean serverLocks() {
		Data_User_Settings user = Data_User_Settings.get_Pointer();
		return user.isEnterprise() || user.isRemoteDataUser();
	}

	/**
	 * Returns lock owner information if locked.
	 * @return lock information or an error message
	 */
	String getLockInfo(){
		// "G" means success. In single-user mode the owner fields are not filled, so
		// getOwnerEmail() returns "".
		if (!serverLocks())return "G";
		String lstr=vfl.getLockInfo();
		if (lstr==null) return null;
		// Strings shorter than three characters are error codes and go back unchanged. This also
		// keeps substring(0,3) below in range.
		if (lstr.length() < 3) return lstr;

		if (lstr.equals("fnfe")) return lstr;
		if (lstr.equals("ioe")) return lstr;
		if (lstr.equals("e")) return lstr;
		if (lstr.substring(0,3).equals("FNF")) return "fnfe";
		
		String[] vals = lstr.split("\n");	

		if (user.isRemoteDataUser()) {
		    // In remote data mode the lock file cannot be expected to follow
			// the [PumpName] [email] [user] layout, so just take the
			// first string that has a length > 0.
			for (int i = 0; i < vals.length; i++) {
				if (vals[i].length() > 0) {
					email = vals[i];
					name = vals[i];
					break;
				}
			}
		} else { // not Remote Data User. [PumpName] [email] [user]	
			if(vals.length>0)ext=vals[0];
			if (vals.length > 1) {
				 email=vals[1];
			    name = vals[1];
			}
			if (vals.length > 2) 		
				    name=vals[2];
		}
		// infovalid becomes true only on this parsed path, never on an error return.
		infovalid=true;
		return "G";
	}
	public long getLockModDate() throws Exception{
		long lmd=vfl.getFileModDate();
		if (lmd==0) 
			throw new Exception("File Last Modification Time Unknown.");
		return lmd;
	}
	/**
	 * How long has the lock been there, in time units
	 * @return String including units
	 */
	public String getLockAge(){
		try{
		// A modification time of 0 makes getLockModDate() throw, which yields "Age Unknown". For
		// example, an age of 90000 ms is 90000/6e4 = 1.5 Minutes.
		long lmod=getLockModDate()*1000L; // seconds to millisec

		long now=Calendar.getInstance().getTimeInMillis();
		double milliAge=now-lmod;
		if(milliAge<60000) return(Global.moneyFormat.format((milliAge/1000))+
				" Seconds");
		if(milliAge<3600000) return(Global.moneyFormat.format((milliAge/6e4))+
			" Minutes");
		if(milliAge<86400000) return(Global.moneyFormat.format((milliAge/3.6e6))+
			" Hours");
		return(Global.moneyFormat.format((milliAge/8.64e7))+
		" Days");
		} catch (Exception e) {
			return "Age Unknown";
		}
	}

	/**
	 * Obtains the email address of the lockowner
	 * @return the owner's email address, or an empty string
	 */
	 String getOwnerEmail(){
		String message=getLockInfo();
		return "G".equals(message)?email:"";
	}
}
