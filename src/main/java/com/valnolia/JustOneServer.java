package com.valnolia;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The <code>JustOneServer</code> class runs as a separate thread listening on port 22280.  Each connection is
 * answered with the application name and then closed, so that another instance can tell that the application is
 * already running.
 */

    public class JustOneServer extends Thread {

        public static final int PORT = 22280;
        public static final String NAME = "ValnoLia";

        ServerSocket serverSocket = null;
        Socket clientSocket = null;

	public JustOneServer()
	    {
	    }

	public void run()
	    {
	    try
                {
		// Backlog of 1. If the port is already bound, this throws and the thread ends after
		// printing the error.
		serverSocket = new ServerSocket(PORT, 1);
                while (true)
                    {
		    clientSocket = serverSocket.accept();
                    try
                        {
                        // Auto-flush makes println send the name before the socket is closed.
                        PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
                        out.println(NAME);
                        }
                    finally
                        {
                        // Each client is closed even if writing fails. An IOException from accept
                        // ends the loop and the thread.
                        clientSocket.close();
                        }
                    }
                }
            catch (IOException ioe)
                {
		System.out.println("Error in JustOneServer: " + ioe);
                }
	    }
	}
