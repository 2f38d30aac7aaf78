/*
 * Reads, writes and checks a user's files either on local disk or through a remote server, chosen
 * on each call by whether the user is a remote-data user; file type 10 always stays local in the
 * temp directory. Types 9 and 11 resolve under the enterprise directory, and 11 also inside the
 * user's own directory, with the path parts joined directly as strings. Remote calls build a query
 * string, send it with openURL and mostly judge the reply by its first character.
 */
package com.valnolia;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class P3File extends Virtualfile
{

  public P3File()
    {
      super();
    }

  public P3File(int afiletype, String afilename)
  {
    super(afiletype, afilename);
  }

  public boolean validatePrivate()
    {
      // Local users get the directory created if it is absent, and true means it exists or mkdir
      // succeeded; mkdir makes only the last level, so a missing enterprise directory makes this
      // fail.
      if (!user.isRemoteDataUser())
      {
        File fdir = null;
        if (user.isEnterprise())
          fdir = new File(user.getEntDirectory()
              + System.getProperty("file.separator") + this.userDirectoryName());
        else fdir = new File(this.userDirectoryName());
        if (fdir.isDirectory()) return true;
        if (fdir.mkdir()) return true;
        System.out.println("P3File validatePrivate() unable to create local directory\n");
        return false;
      }
      else
      { // remote data user, verify user directories on remote server
        try
        {
          // An empty reply or one starting with 'B' counts as failure; any other reply means the
          // server verified the directories.
          String openStrng = "r=vud" + this.setups();
          openURL(openStrng);
          String all = readallURL();
          if (all.length() == 0) return false;
          if (!all.substring(0, 1).equals("B")) return true;
          return false;
        }
        catch (Exception ioe)
        {
          System.out.println("P3File validatePrivate() remote exception\n" + ioe.getMessage());
          return false;
        }
      }
    }

    public byte[] completeReadAllBytes() throws Exception, IOException, FileNotFoundException
  {
    if (!user.isRemoteDataUser() || filetype == 10)
    { // local data user, handle file read locally
      File target = null;
      if (filetype == 9)
      { // get system log file
        target = new File(user.getEntDirectory() + this.filename);
      }
      else if (filetype == 11)
      { // get private file from user directory
        target = new File(user.getEntDirectory()
            + this.userDirectoryName() + this.filename);
      }
      else if (filetype == 10)
        { // get it from the local temp directory
          target = new File(user.getLocalTempDir() + this.filename);
        }
      boolean EOF = false;
      // The file length is cast to int and read into a buffer of exactly that size with a single
      // read call.
      int fsize = (int) target.length();
      byte [] nextByte = new byte[fsize];
      fis = new FileInputStream(target);
      bis = new BufferedInputStream(fis);
      bis.read(nextByte, 0, fsize);
      bis.close();
      return nextByte;
   
    }
    else
    { // remote user, send read request to server
      // prepare file name
      String fnam = "";
      // For remote reads only types 9 and 11 set a name; any other type sends an empty name.
      if (filetype == 9)
      { // get system log file
        fnam = this.filename;
      }
      if (filetype == 11)
      { // get private file from user directory
        fnam = this.userDirectoryName() + this.filename;
      }
      // send read request to server
      String urlstr = "r=r&n=" + P3Util.make_net_safe_text(fnam) + this.setups();
      openURL(urlstr);
      byte[] all = readallBytesURL();
      if (all.length == 0) return null;
      // A reply not starting with 'G' is thrown as an IOException carrying the reply text, while
      // an empty reply returns null.
      if (all[0] != 'G')
        throw new IOException(new String(all)); // response MUST begin with G
      // The first two bytes of the reply are dropped, so a 10-byte reply yields 8 data bytes.
      int al = all.length - 2;
      byte[] r = new byte[al];
      for (int i = 0; i < al; i++)
        r[i] = all[i + 2];
      return r;
    }

  }

  public boolean writeFile(byte[] out) throws Exception, IOException
  {

    if (!user.isRemoteDataUser() || filetype == 10)
    { // local user, write the file locally
      File target = null;
      if (filetype == 10)
      {
        target = new File(user.getLocalTempDir() + this.filename);
      }
      else if (filetype == 9)
      {
        target = new File(user.getEntDirectory() + this.filename);
      }
      else
      {
        // Any type other than 9 or 10 writes into the user's directory under the enterprise
        // directory.
        target = new File(user.getEntDirectory() + this.userDirectoryName()
            + this.filename);

      }
      fos = new FileOutputStream(target);
      bos = new BufferedOutputStream(fos);
      bos.write(out, 0, out.length);
      bos.flush();
      bos.close();
      return true;
    }
    else
    { // remote user, send write request to server
      String usrFilename = this.filename;

      if (filetype == 11)
      {
        usrFilename = this.userDirectoryName() + this.filename;
      }

      // Returns true only when the server's reply begins with 'G'.
      String all = this.writeDataToServer(usrFilename, out);
      this.closeURL();

      if (all.length() == 0) return false;
      if (all.charAt(0) != 'G') return false;
      return true;
    }
  }

  public boolean writeAtPosition(byte[] out, long pos) throws Exception, IOException
  {
    if (!user.isRemoteDataUser() || filetype == 10)
    { // local user, open the target file for random access
      File target = null;
      if (filetype == 10)
      {
        target = new File(user.getLocalTempDir() + this.filename);
  
      }
      else if (filetype == 9)
      {
  
        target = new File(user.getEntDirectory() + this.filename);
  
      }
      else
      {
  
        target = new File(user.getEntDirectory() + this.userDirectoryName()
            + this.filename);
  
      }
      // Mode "rw" creates the file if it is missing, and writing after seeking past the end
      // extends the file.
      raf = new RandomAccessFile(target, "rw");
      raf.seek(pos);
      raf.write(out, 0, out.length);
      raf.close();
  
      return true;
    }
    else
    { // remote user, send write request to server
      String usrFilename = this.filename;
  
      if (filetype == 11)
      {
        usrFilename = this.userDirectoryName() + this.filename;
      }
      reqAddInfo = "writeAtPosition ";
      // The remote branch sends the bytes and the offset in one request; the reply is read but not
      // checked, so this branch always returns true.
      String openStrng = "r=o&n=" + P3Util.make_net_safe_text(usrFilename)
          + "&d=" + P3Util.convert2URL(out, 0, out.length) + "&fo="
          + P3Util.make_net_safe_text("" + pos) + this.setups();    
      openURL(openStrng);
  
      readallURL();
      return true;
    }
  }

  public static P3File delete(String fname, int folder)
  {
    // The folder argument becomes the file type; failures are shown in the log viewer and the
    // object is returned either way.
    P3File fn = new P3File(folder, fname);
    try
    {
      fn.deleteFile();
    }
    catch (Exception ex)
    {
      Util_Text_Area_LogViewer_Dialog.showThrowableLog(null, ex, "Exception Deleting P3File: " + fname);
    }
    return fn;
  }
  }
