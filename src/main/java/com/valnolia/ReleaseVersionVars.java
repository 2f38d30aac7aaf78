/*
 * Produces the release string. By default it returns the frozen constant; otherwise it returns the
 * build time of this compiled class, formatted as "yyyy-MM-dd HH:mm:ss z". When the program is web
 * launched, the time comes from the class resource's last-modified header. When it runs from a
 * directory, the time comes from the class file, and when it runs from a jar, from that jar
 * entry's time. Failures return distinct error strings instead of throwing.
 */
package com.valnolia;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ReleaseVersionVars {

	public static String currentRelease = "Invalid release code";
	public static final boolean testcomm = false;

	public static final String VERSION_FREEZE = "2013-01-01 00:00:00 UTC";

	private ReleaseVersionVars() {
// not meant to be instantiated
	}

	public static String getCurrentRelease() {
		return getCurrentRelease('f');
	}

	// 'f' returns the frozen version; anything else returns the build timestamp of this class
	public static String getCurrentRelease(char reltyp) {
		// Passing 'f' skips every lookup.
		if (reltyp == 'f') return VERSION_FREEZE;
		long timestamp = 0;
		String thejar = "empty";
		String fmt = "yyyy-MM-dd HH:mm:ss z";
		SimpleDateFormat sdf = new SimpleDateFormat(fmt); 
		try {
			if (Global.isWebLaunched) {
				thejar = "applet";
				URL rsurl = ReleaseVersionVars.class.getResource("ReleaseVersionVars.class");
				URLConnection theCon = rsurl.openConnection();
				Date jvsdtte = new Date(theCon.getLastModified());
				timestamp = jvsdtte.getTime();			
			}
			else {
				thejar = "installed";
				thejar = ReleaseVersionVars.class.getProtectionDomain().getCodeSource().getLocation().getPath();
				// A code source path ending in "/" is a classes directory rather than a jar.
				if (thejar.substring(thejar.length()-1).equals("/")) {
					thejar += "com/valnolia/ReleaseVersionVars.class";
					// Drops the slash before a drive letter, so "/C:/app/classes/..." becomes
					// "C:/app/classes/...".
					if (thejar.matches("/[A-Za-z]:.*")) thejar = thejar.substring(1);
					File classfile = new File(thejar);
					// A missing file is only logged; lastModified then returns 0, which the zero
					// check below turns into an error string.
					if (!classfile.exists()) System.out.println("cannot find ReleaseVersionVars class");
					timestamp = classfile.lastModified();
				}
				else {
					// The path keeps spaces encoded as %20, so they are turned back into spaces
					// before the jar is opened.
					JarFile jarFile = new JarFile(thejar.replaceAll("%20"," "));
					JarEntry entry = jarFile.getJarEntry("com/valnolia/ReleaseVersionVars.class");
					if (entry == null) return "4.0J0000-04Error"; 
					timestamp = entry.getTime();					
				}
			}
			// Zero means the time could not be found, for example a missing class file or a
			// last-modified value the connection does not report.
			if (timestamp == 0) return "0000-00Error"; 

		} catch (IOException e) {
			System.out.println("ReleaseVersionVars IOException: " + e.getMessage() + "\nThe jar: " + thejar);
			e.printStackTrace();
			return "0000-01Error";
		} catch (Exception e) {
			System.out.println("ReleaseVersionVars Exception: " + e.getMessage() + "\nThe jar: " + thejar);
			e.printStackTrace();
			return "0000-02Error";
		}
		return sdf.format(new Date(timestamp));
	}

}
