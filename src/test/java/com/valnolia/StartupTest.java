/*
 * Starts the test application once for the class, then checks that the main window and main
 * application panel are showing, that the stored user carries the test email with licence type 0
 * and no restricted mode, and that a dialog whose title begins with "Registration Error" was
 * recorded.
 */
package com.valnolia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J01, J04, J06: the desktop start on a fresh working folder, first-run registration refused, unregistered run. */
public class StartupTest
{
	@BeforeAll
	static void start() throws Exception
	{
		// WebApiTest's setup also calls this start, and the checks below read the global state it
		// leaves.
		P3TestApp.start();
	}

	@Test
	void firstRunReachesTheMainWindowUnregistered() throws Exception
	{
		assertTrue(Global.mainFrameHome.isShowing(), "main window");
		assertNotNull(Global.mainApplicationPanel, "main application panel");
		assertTrue(Global.mainApplicationPanel.isShowing());
		Data_User_Settings user = Data_User_Settings.get_Pointer();
		assertEquals(P3TestApp.EMAIL, user.user_Email);
		assertEquals(0, user.getLicenseType(), "the licence server refused: not registered");
		assertFalse(Global.restrict, "not in safe mode");
		// The failure message lists every recorded dialog, so a missing registration error shows
		// what appeared instead.
		assertTrue(P3TestApp.dialogsSeen.stream().anyMatch(s -> s.startsWith("Registration Error")), P3TestApp.dialogsSeen.toString());
	}
}
