/*
 * Supplies the proxy ID and password from the user settings whenever Java's networking asks for
 * credentials, but only once per reset: after the first request it returns null until p3init
 * zeroes the shared counter.
 */
package com.valnolia;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class P3Authenticator extends Authenticator
{
  static int authretry = 0;
  static boolean firsttime = true;

  protected void p3init()
  {
    authretry = 0;
  }

  protected PasswordAuthentication getPasswordAuthentication()
  {
    authretry++;
    if (authretry > 1) return null;

    if (firsttime) 
    {
      firsttime = false;
    }
        
    Data_User_Settings user = Data_User_Settings.get_Pointer();
    return new PasswordAuthentication(user.proxy_ID,user.proxy_Password.toCharArray());
  }

}
