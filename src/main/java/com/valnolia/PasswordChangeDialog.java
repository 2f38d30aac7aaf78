/*
 * A modal dialog asks for a new password twice, shows the server's password rules, and sends the
 * new password to the API. The constructor fetches the rules from the "/password/requirements"
 * endpoint and sizes a text area to their line count. It then places every component by absolute
 * coordinates. The OK handler compares the two entries and posts to "/password/change". Only when
 * the reply text contains "success" does it store the password in Global and in the user settings
 * and save the settings file. The cancel handler and the window-closing handler both hide and
 * dispose the dialog.
 */
package com.valnolia;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;

public class PasswordChangeDialog extends JDialog
{
  JLabel          jLNewPassword1  =  new JLabel("New password");
  JPasswordField  jPPassword1     =  new JPasswordField(25);
  JLabel          jLNewPassword2  =  new JLabel("Re-Enter New password");
  JPasswordField  jPPassword2     =  new JPasswordField(25);

  JButton         jButton_Cancel  =  new JButton("Cancel");
  JButton         jButton_OK      =  new JButton("Change Password");
  
  JScrollPane txtscrlpane  = new JScrollPane();
  Util_Clean_Text txtarea     = new Util_Clean_Text();

 int dlgwidth = 400;
 int dlgheight = 220;
 int butwidth = 170;
 int promptwidth = 150;
 /**
  * Height of the rules text area. It stays 84 when the rules request fails; otherwise it becomes
  * 25 pixels per text line.
  */
 int taHeight = 84;

 Data_User_Settings user = Data_User_Settings.get_Pointer();

  public PasswordChangeDialog(Frame parent)
  {
    super(parent, true);
    super.setTitle("Change Your "+ Global.mainAppName + " system password");

    Container cp = super.getContentPane();
    // With no layout manager, each component takes its size and position from the Global.p3init
    // calls below, so any new component must be placed the same way.
    cp.setLayout(null);

    ArrayList<P3Json> respJsonAL = null;
    String pwRequirements = "";
    try
    {
      respJsonAL = APIRequest.getJSONFromP3API(user.getAPIURL() + "/password/requirements");
      // Only the first object of the response is read, and a missing rules key gives the fallback
      // text. Any exception here, including an empty response list, leaves the text area blank and
      // taHeight at 84.
      pwRequirements = "Password Requirements:\n" + respJsonAL.get(0).getOrDefault("rules", "There are no rules.").toString();
      txtarea.setText(pwRequirements);
      // Example: rules of two lines plus the heading make three lines, so taHeight becomes 75.
      int lineCount = pwRequirements.split("\n").length;
      
      taHeight = lineCount * 25;
    }
    catch (Exception e1)
    {
    }

    Global.p3init(jLNewPassword1,         cp, true, Global.D12B, promptwidth, 25,  5, 15);
    Global.p3init(jPPassword1,            cp, true, Global.D12B, butwidth,    25, promptwidth + 10, 15);
    Global.p3init(jLNewPassword2,         cp, true, Global.D12B, promptwidth, 25,  5, 45);
    Global.p3init(jPPassword2,            cp, true, Global.D12B, butwidth,    25, promptwidth + 10, 45);

    Global.p3init(jButton_OK,             cp, true, Global.D12B,  butwidth,  30, promptwidth + 10, 75);
    Global.p3init(txtarea,                cp, true, Global.D12P,  dlgwidth-60, taHeight, 40, 115);
    txtarea.setOpaque(false);

    // 4 is SwingConstants.RIGHT, so both prompts sit flush against their password fields.
    jLNewPassword1.setHorizontalAlignment(4);
    jLNewPassword2.setHorizontalAlignment(4);

    jButton_OK.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent evt)
        {
          jButton_OKMouseClicked();
        }
      }
    );

    jButton_Cancel.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent evt)
        {
          jButton_CancelMouseClicked();
        }
      }
    );
     super.addWindowListener(
       new WindowAdapter()

		  {	public void windowClosing(WindowEvent e)
			  {	thisWindowClosing();
		    }
		  }
         );

    // The text area starts at y 115, and 145 adds room below it for the frame. The 75-pixel
    // example gives a 220-pixel dialog; the fallback of 84 gives 229.
    super.setSize(dlgwidth, taHeight + 145);
    super.setResizable(false);
    super.setLocationRelativeTo(parent);
  }

  void thisWindowClosing()
  {
    setVisible(false);
    dispose();
  }

	public void jButton_CancelMouseClicked()
	{
		setVisible(false);
		dispose();
	}
  public void jButton_OKMouseClicked()
  {
    // The password fields return char arrays, which are turned into Strings for the comparison and
    // the JSON body.
    char capsw1[] = jPPassword1.getPassword();
    String psw1 = new String(capsw1);
    String psw2 = new String(jPPassword2.getPassword());
    

    // Two empty fields also match, so this test only rejects entries that differ.
    if (!psw1.equals(psw2))
    {
        JOptionPane.showMessageDialog(this, "Your password entries do not match!", "Password Error", JOptionPane.INFORMATION_MESSAGE);
        return;
    }



  P3Json content = new P3Json();
  content.put("new_PW", psw1);

  // The new password goes under the key new_PW, and the server's reply decides every branch below.
  ArrayList<P3Json> respJsonAL = APIRequest.postJsonToP3API(user.getAPIURL() + "/password/change", content);

  //check that we got data back.
  if (respJsonAL == null || respJsonAL.isEmpty())
    {
      JOptionPane.showMessageDialog(rootPane, "No response received.", "Change Failed", JOptionPane.ERROR_MESSAGE);
    }
  else
    {
      P3Json responseJson = respJsonAL.get(0);
      // Success is a case-insensitive substring test, so a reply such as "Password change
      // successful" counts. Any other text is shown as the failure message, and the dialog stays
      // open for another try.
      String response = responseJson.getOrDefault("response", "No response message received.").toString();
      //check to see if we got success
      if (!response.toLowerCase().contains("success"))
        {
          JOptionPane.showMessageDialog(rootPane, response, "Change Failed", JOptionPane.ERROR_MESSAGE);
        }
      else
        {
          // Both in-memory copies are updated before the settings file is saved, so the saved
          // settings carry the new password.
          Global.applet_password = psw1;
          user.user_Password = psw1;
          user.save_User_Settings_File();
           JOptionPane.showMessageDialog(this, response, "Password Update Successful", JOptionPane.INFORMATION_MESSAGE);
           this.setCursor(Cursor.getDefaultCursor());
           this.setVisible(false);
           this.dispose();
        }
    }
  }
}
