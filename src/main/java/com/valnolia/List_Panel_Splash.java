package com.valnolia;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;

public class List_Panel_Splash extends JPanel
{

    /**
     * Shared settings object fetched in the constructor. It is read for the license status, demo
     * status, subscription type, project rights and web version.
     */
    Data_User_Settings user = null;
    JLabel jLabel_Brand_Box = new JLabel();
    JLabel jLabel_Restrict = new JLabel("");
    JLabel jLabel_WindowSize = new JLabel("W x H");
    String year = new SimpleDateFormat("yyyy").format(new Date());
    JLabel jLabel_Copyright = new JLabel("Copyright \u00a9 2001-" + year + ", Acme Corp.");
    public JLabel jLabel_License = new JLabel("");
    JLabel jLabel_Version_Date = new JLabel("");
    JLabel jLabel_commwait = new JLabel();
    JButton jBBuyNow = new JButton("");
    JButton jBOnUp = new JButton("Update Prices");
    JButton jBNewJob = new JButton("New Job");
    JButton jBNewPrj = new JButton("New Project");
    String urlWeb = "http://acme.example/ASplash.php";
    /**
     * Starting dimensions, used only by the constructor's initial placement; setSize recomputes
     * the footer and image positions from the real size.
     */
    int appheight = 0;
    int appwidth = 0;
    int windowSizeClickCount = 0;

    public List_Panel_Splash(RootPaneContainer rpc)
    {
        // With a null layout, each child needs an explicit size and location, which p3init and
        // setSize supply.
        super(null);
        user = Data_User_Settings.get_Pointer();

        super.setBackground(Global.colorGeneralPanelBG2);
        super.setBorder(BorderFactory.createMatteBorder(5, 1, 1, 1, Global.colorSearch));
        
        // The fixed buttons are 105 wide and sit at x 5, 110 and 215, each 105 after the previous
        // one. The buy button starts at 320 and takes the remaining width.
        // adjustForEnterpriseRights uses the same 105 step.
        Global.p3init(jBOnUp, this, true, null, 105, 25, 5, 10);

        Global.p3init(jBNewJob, this, true, null, 105, 25, 110, 10);

        Global.p3init(jBNewPrj, this, true, null, 105, 25, 215, 10);

        Global.p3init(jBBuyNow, this, true, null, appwidth - 315, 25, 320, 10);

        Global.p3init(jLabel_commwait, this, false, Global.D16B, appwidth - 10, 25, 5, 100);

        Global.p3init(jLabel_Brand_Box, this, false, null, appwidth - 10, appheight - 55, 5, 40);

        setBackground(Color.white);
        jLabel_Brand_Box.setBackground(Color.white);

        // If loading the splash icon throws, the brand label is hidden and only the white
        // background shows.
        try
        {
            jLabel_Brand_Box.setVisible(true);
            jLabel_Brand_Box.setIcon(Global.getSplashImageIcon(this));
        } 
        catch (Exception eb)
        {
            jLabel_Brand_Box.setVisible(false);
        }

        Global.p3init(jLabel_WindowSize, this, false, Global.D10P, 220, 20, 10, appheight - 65);

        Global.p3init(jLabel_Copyright, this, true, Global.D10P, 220, 20, 10, appheight - 42);

        Global.p3init(jLabel_License, this, true, Global.D10P, 260, 20, (appwidth / 2) - 130, appheight - 42);

        Global.p3init(jLabel_Version_Date, this, true, Global.D10P, 184, 20, appwidth - 184, appheight - 42);

        Global.p3init(jLabel_Restrict, this, false, Global.D12B, appwidth - 2, 25, 1, appheight - 72);

        jLabel_License.setText("xxx");
        jLabel_Restrict.setText("We are not running in Restricted Mode");

        jBOnUp.setMargin(new Insets(1, 1, 1, 1));
        jBOnUp.setToolTipText("Click here to download prices sent by your suppliers");

        jBNewJob.setMargin(new Insets(1, 1, 1, 1));
        jBNewJob.setToolTipText("Click to create a new print Job");

        jBNewPrj.setMargin(new Insets(1, 1, 1, 1));
        jBNewPrj.setToolTipText("Click to create a new Project");

        jBBuyNow.setMargin(new Insets(1, 1, 1, 1));
        jBBuyNow.setToolTipText("Click to buy a license");

        jLabel_commwait.setText("Please Wait - Update in Progress");
        jLabel_commwait.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel_commwait.setVerticalAlignment(SwingConstants.CENTER);
        jLabel_Brand_Box.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel_Brand_Box.setVerticalAlignment(SwingConstants.CENTER);

        jLabel_WindowSize.setHorizontalAlignment(SwingConstants.LEFT);

        jLabel_Copyright.setHorizontalAlignment(SwingConstants.LEFT);

        jLabel_License.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel_Version_Date.setText("Release: "+Global.getReleaseText('v'));
        jLabel_Version_Date.setHorizontalAlignment(SwingConstants.RIGHT);
        
        jLabel_Restrict.setHorizontalAlignment(SwingConstants.CENTER);

        inithandlers();
    }

    private void inithandlers()
    {
        jBNewJob.addActionListener(new ActionListener() 
        {

            // New jobs are blocked in restricted mode, which shows the restriction dialog instead.
            public void actionPerformed(ActionEvent e)
            {
                if (Global.restrict)
                {
                    restrictMsg();
                    return;
                }
                Global.mainApplicationPanel.lpc.createNewJob();
            }
        });

        jBNewPrj.addActionListener(new ActionListener() 
        {

            // Same restricted-mode guard as the new job button.
            public void actionPerformed(ActionEvent e)
            {
                if (Global.restrict)
                {
                    restrictMsg();
                    return;
                }
                Global.mainApplicationPanel.lpc.createNewProject();
            }
        });

        jBOnUp.addActionListener(new ActionListener() 
        {

            public void actionPerformed(ActionEvent e)
            {
                new AdminPriceGet_Dialog(Global.getParentFrame(jBOnUp), true);
            }
        });

        jLabel_License.addMouseListener(new MouseAdapter()
        {

            public void mousePressed(MouseEvent e)
            {
                // A single press does nothing; only a press with a click count of 2 or more opens
                // the system information dialog.
                if (e.getClickCount() > 1)
                {
                    SysInfo sysdialog = new SysInfo(Global.getParentFrame(jLabel_License));
                    sysdialog.setModal(true);
                    sysdialog.setVisible(true);
                }
            }
        });

        jLabel_Version_Date.addMouseListener(new MouseAdapter()
        {

            public void mousePressed(MouseEvent e)
            {
                // Same double-press rule, opening the test dialog.
                if (e.getClickCount() > 1)
                {
                    new GeneralTest_Dialog(Global.getParentFrame(jLabel_Version_Date));
                }
            }
        });

        // Clicking the copyright label more than three times reveals the window size label; one more click hides it
        jLabel_Copyright.addMouseListener(new MouseAdapter()
        {

            public void mousePressed(MouseEvent e)
            {
                if (jLabel_WindowSize.isVisible())
                {
                    jLabel_WindowSize.setVisible(false);
                    windowSizeClickCount = 0;
                } 
                else
                {
                    windowSizeClickCount++;
                    if (windowSizeClickCount > 3)
                    {
                        jLabel_WindowSize.setVisible(true);
                    }
                }
            }
        });

        jBBuyNow.addActionListener(new ActionListener() 
        {

            public void actionPerformed(ActionEvent e)
            {
                buynowClicked();
            }
        });
    }

    public void adjustForEnterpriseRights(ParseXML userRec)
    {
        // pointer holds the next free x position, and each visible button advances it by 105.
        // Example: a user without SendRFQs who is a project list user gets New Job at 5, New
        // Project at 110, and the buy button at 215.
        int pointer = 5;

        boolean oubut = Data_Network.hasRight(userRec, "SendRFQs");
        jBOnUp.setVisible(oubut);
        if (oubut)
        {
            jBOnUp.setLocation(pointer, 10);
            pointer += 105;
        }

        jBNewJob.setLocation(pointer, 10);
        pointer += 105;

        // The project button is shown only for project list users; otherwise the buy button moves
        // left into its slot.
        boolean npbut = user.isProjectListUser();
        jBNewPrj.setVisible(npbut);
        if (npbut)
        {
            jBNewPrj.setLocation(pointer, 10);
            pointer += 105;
        }
        jBBuyNow.setLocation(pointer, 10);
        // Fills up to 5 pixels from the right edge, using the panel's current width. A later
        // setSize keeps this x and recomputes only the width.
        jBBuyNow.setSize(getWidth() - pointer - 5, 25);
    }

    void refreshDist()
    {
        // Colour code: teal when no permissions object exists, red when its status text is
        // non-empty, and black otherwise.
        if (Global.permissions == null)
        {
            jLabel_License.setForeground(new Color(0, 136, 136));
        } 
        else if (!Global.permissions.getPermsStatus().equals(""))
        {
            jLabel_License.setForeground(new Color(255, 0, 0));
        } 
        else
        {
            jLabel_License.setForeground(new Color(0, 0, 0));
        }
    }

    public void updateBuyNow()
    {
        // Stored on the main panel so that buynowClicked reads the same code. Values of 0 and up
        // are demo days left; -1 is an expired demo, -2 unregistered, and -4 an expired
        // subscription. Values of -5 and below encode days until renewal as -code-5, so -12 gives
        // 7 days.
        Global.mainApplicationPanel.lstat = user.getDemoStatus();
        jBBuyNow.setText("" + Global.mainApplicationPanel.lstat);
        jBBuyNow.setToolTipText("Click to buy a subscription from the Acme Corp. website");
        if (Global.mainApplicationPanel.lstat > -1)
        {
            jBBuyNow.setText("Demo Expires in " + Global.mainApplicationPanel.lstat + " Days! Click Here to Buy Now");
            
        } 
        else if (Global.mainApplicationPanel.lstat == -2)
        {
            jBBuyNow.setText("You Have Not Registered Click Here to Register!");
            
        } 
        else if (Global.mainApplicationPanel.lstat == -1)
        {
            jBBuyNow.setText("Demo License Expired! Click Here To Buy Now");
            
        } 
        else if (Global.mainApplicationPanel.lstat == -4)
        {
            jBBuyNow.setToolTipText("Click to renew your subscription from the Acme Corp. website");
            // The monthly and annual wording differ only in the label text; the tooltip set above
            // applies to both.
            if (user.isMonthlySubscriber())
            {
                jBBuyNow.setText("Monthly Subscription Expired! Click to Renew Now.");
            } 
            else
            {
                jBBuyNow.setText("Annual Subscription Expired! Click to Renew Now.");
            }
            
        } 
        else if (Global.mainApplicationPanel.lstat <= -5)
        {
            if (user.isMonthlySubscriber())
            {
                jBBuyNow.setText("Monthly subscription auto-renewal in " + (-Global.mainApplicationPanel.lstat - 5) + " days");
                jBBuyNow.setToolTipText("No action necessary");
            } 
            else
            {
                jBBuyNow.setText("License Expires in " + (-Global.mainApplicationPanel.lstat - 5) + " days Click to Renew Now");
                jBBuyNow.setToolTipText("Click to renew your subscription from the Acme Corp. website");
            }
            
        } 
        else if (Global.isNewerVersion(user.webversion))
        {
            jBBuyNow.setText("New Update Available Click Here to Update");
            jBBuyNow.setToolTipText("Click here to update your version of the " + Global.mainAppName + " system");
        } 
        else
        {
            jBBuyNow.setText("");
            jBBuyNow.setToolTipText("");
        }
    }

    private void buynowClicked()
    {
        // For an unregistered user, the license updater runs, then the button text is recomputed
        // from the new status.
        if (Global.mainApplicationPanel.lstat == -2)
        {
            P3_Comm p3_Comm = new P3_Comm();
            p3_Comm.License_Updater(null);
            updateBuyNow();
        } 
        else
        {
            // Defaults to Windows. os.name must exactly equal one of the two Mac strings to change
            // it.
            String sys = "Windows";
            String osname;
            try
            {
                osname = System.getProperty("os.name", "");
            }
            catch (Exception e)
            {
                osname = "";
            }

            if (osname.compareTo("Mac OS X") == 0)
            {
                sys = "Mac OSX";
            } 
            else if (osname.compareTo("Mac OS") == 0)
            {
                sys = "Mac Classic";
            }
            P3Util.make_net_safe_text(sys + " System");

            // When a newer version exists, the updater runs. The data is saved and the application
            // shut down only if the updater set dop3update. Otherwise the order page opens in the
            // browser.
            if (Global.isNewerVersion(user.webversion))
            {
                Global.mainApplicationPanel.updater();

                if (Global.mainApplicationPanel.dop3update)
                {
                    Global.mainApplicationPanel.saveDataAndShutDown();
                }
            } 
            else
            {
                try
                {
                    // Any exception from launching the browser is dropped, so a failed launch
                    // leaves no message.
                    BrowserLauncher.openURL(Global.getOrderURLText(user));
                } 
                catch (Exception e)
                {
                }
            }
        }
    }

    @Override
    public void setSize(int widthin, int heightin)
    {
        super.setSize(widthin, heightin);
        int width = widthin;
        int height = heightin;

        // Keeps the buy button's current x, which adjustForEnterpriseRights may have moved, and
        // only changes its width.
        int locx = jBBuyNow.getLocation().x;
        jBBuyNow.setSize(width - locx - 5, 25);

        jLabel_Brand_Box.setSize(width - 10, height - 55);

        int segWidth = (((widthin - 10) / 3));

        // The window size label always shows the latest size, even while hidden, so revealing it
        // shows current values.
        jLabel_WindowSize.setText("" + widthin + " x " + heightin);
        jLabel_WindowSize.setSize(segWidth, 20);
        jLabel_WindowSize.setLocation(5, height - 45);

        jLabel_Copyright.setSize(segWidth, 20);
        jLabel_Copyright.setLocation(5, height - 25);

        jLabel_License.setSize(segWidth, 20);
        jLabel_License.setLocation((width / 2) - (segWidth / 2), height - 25);

        // The restriction label spans nearly the full width, 50 pixels above the bottom,
        // overlapping the area just above the footer.
        jLabel_Restrict.setSize(width - 2, 25);
        jLabel_Restrict.setLocation(1, height - 50);

        jLabel_Version_Date.setSize(segWidth, 20);
        jLabel_Version_Date.setLocation(width - segWidth - 10, height - 25);
    }

    public void refreshSplashPanel()
    {
        // The buy button is refreshed here, so the status code read by buynowClicked matches the
        // shown text after each refresh.
        Global.setTitle(user);
        jLabel_License.setText(user.getLicenseStatus());
        updateBuyNow();
        refreshDist();
    }

    private void restrictMsg()
    {
        // The dialog receives a new untitled JFrame as its parent rather than this panel's window.
        // Being modal, it blocks the click handler until it is closed.
        RestrictedMode_Dialog dialog = new RestrictedMode_Dialog(new JFrame(""), 3);
        dialog.setModal(true);
        dialog.setVisible(true);
    }
}
