/*
 * Opens one JDBC-ODBC connection when the class loads, through the private singleton constructor,
 * and hands it out statically. If the driver is missing or the data source cannot be reached, an
 * error dialog is shown and logged and con stays null, so callers of getConnection must handle
 * null.
 */
package com.valnolia;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.swing.JOptionPane;

public class Database_Connector
{
  public static Connection con;
	private static Database_Connector dbc = new Database_Connector();
  String driver = "sun.jdbc.odbc.JdbcOdbcDriver";
  String source = "jdbc:odbc:CEDB";

	// Database connection class
	private Database_Connector()
	{
		// Connect with the driver
		try
		{
			// A missing driver does not stop the connection attempt that follows.
			Class.forName(driver);
		}
		catch(ClassNotFoundException e)
		{
			JOptionPane.showMessageDialog( null,
				"The ODBC driver '" + driver + "' was not found. \nMake sure it is installed in your operating system.",
				"Driver Class Not Found Error", JOptionPane.ERROR_MESSAGE );
			System.out.println(e.toString());
		}

		// Attempt to Connect
		try
		{
			con = DriverManager.getConnection(source);
		}
		catch (SQLException e)
		{
			JOptionPane.showMessageDialog( null,
				"The specified data source '" + source + "' was not found. \nMake sure it is registered with your ODBC driver.",
			 	"Driver Class Not Found Error", JOptionPane.ERROR_MESSAGE );
			System.out.println( e.toString() );
		}
	}

	public static Connection getConnection()
	{
		return con;
	}
}
