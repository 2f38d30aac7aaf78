/*
 * Shows the licence agreement, read as UTF-8 text from the License.txt resource on the class path,
 * in a fixed-size, non-resizable window. When it is opened with showLicenseStatus, it adds a line
 * with the user's present licence above the text and shifts the text area down to make room. The
 * Close button and the window's close box both only hide it.
 */
package com.valnolia;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

//*********************************************************************************
//
//                              License_Dialog
//
//  Shows the licence agreement text (resource License.txt); from My Settings also
//  the user's present licence.  It only shows text: it grants and changes nothing.
//
//*********************************************************************************
@SuppressWarnings("serial")
public class License_Dialog extends JDialog
{
	static final String LICENSE_RESOURCE = "License.txt";

	JLabel jLTitle = new JLabel("License Agreement");
	JLabel jLStatus = new JLabel();
	JTextArea jTAText = new JTextArea();
	JScrollPane jSPText = new JScrollPane(jTAText);
	JButton jBClose = new JButton("Close");

	public License_Dialog(Window owner, boolean modal)
	{
		this(owner, modal, false);
	}

	/** showLicenseStatus: also show the licence this user has now (My Settings) */
	public License_Dialog(Window owner, boolean modal, boolean showLicenseStatus)
	{
		super(owner);
		setModal(modal);
		setTitle(Global.mainAppName + " License Agreement");
		Container cp = getContentPane();
		cp.setLayout(null);
		cp.setBackground(Global.colorSearch);
		// With the status line, top becomes 60 and the text area height drops from 415 to 390, so
		// its bottom stays at 450, just above the Close button at 460.
		int top = 35;
		jLTitle.setForeground(Global.colorSearchText);
		Global.p3init(jLTitle, cp, true, Global.D14B, 560, 25, 10, 5);
		if (showLicenseStatus)
		{
			jLStatus.setText("Your license: " + Data_User_Settings.get_Pointer().getLicenseString());
			jLStatus.setForeground(Global.colorSearchText);
			Global.p3init(jLStatus, cp, true, Global.D11B, 560, 20, 10, top);
			top += 25;
		}
		Global.initTextAreaSettings(jTAText, true, true, false, 8, Global.MARGINS2, null, Global.M11P);
		jTAText.setText(loadLicenseText());
		jTAText.setCaretPosition(0);
		Global.p3init(jSPText, cp, true, Global.M11P, 560, 450 - top, 10, top);
		Global.p3init(jBClose, cp, true, Global.D12B, 100, 30, 470, 460);
		jBClose.addActionListener(e -> setVisible(false));
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// Closing only hides the dialog; it is not disposed.
				setVisible(false);
			}
		});
		setSize(590, 535);
		setResizable(false);
		setLocationRelativeTo(owner);
	}

	static String loadLicenseText()
	{
		// A missing resource gives a null stream, which falls through to the notice below. A read
		// error is printed to standard error and returns the same notice.
		try (InputStream in = License_Dialog.class.getClassLoader().getResourceAsStream(LICENSE_RESOURCE))
		{
			if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			System.err.println("License_Dialog: " + e);
		}
		return "The license agreement text could not be found (" + LICENSE_RESOURCE + ").\n"
				+ "Please contact support for a copy of the license agreement.";
	}
}
