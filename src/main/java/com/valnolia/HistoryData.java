package com.valnolia;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/*****************************************************************************
 * Class to load and convert the History Data for the History Table Class
 * 
 ****************************************************************************/
public class HistoryData {

	// Reference to row data
	ArrayList<HistoryRow> historyRows = new ArrayList<>();

	// Current Row data
	HistoryRow nextRow = new HistoryRow();

	static final int EVT_TIME = 0;
	static final int EVT_NAME = 1;
	static final int EVT_PERSON = 2;
	static final int EVT_DETAILS = 3;

	/*****************************************************************************
	* Loads the History Data to the class
	*  Several special cases to consider
	****************************************************************************/
	public void loadHistory(String history) {
		historyRows.clear();
		nextRow = new HistoryRow();

		// End markers are checked before start markers, so a "By: " line closes its row before any
		// new row starts. Lines matching neither, and not blank, are appended to details with a
		// "<br>". An empty input yields no rows.
		for (String next : history.split("\n")) {
			if (isEndOfEntry(next)) {
				continue;
			}
			if (isStartOfEntry(next)) {
				continue;
			}

			if (next.trim().isEmpty()) {
				continue;
			}

			// If that did not do it, then load it up anyway
			nextRow.data[EVT_DETAILS] += processLine(next) + "<br>";
		}

		// The last row has no closing marker, so it is added here if it holds anything.
		if (nextRow.hasContent()) historyRows.add(nextRow);
	}

	/*****************************************************************************
	 * processLine() Returns the text before any "by: " and stores
	 * the name after it as the row's person
	 ****************************************************************************/
	public String processLine(String next) {

		// The match is case-insensitive, and "by: " is 4 characters. "Moved file by: Admin"
		// returns "Moved file " and sets person to "Admin".
		int position = next.toLowerCase().indexOf("by: ");
		if (position < 0) return next; // No other info needs extracting
		if (position == 0) {
			nextRow.data[EVT_PERSON] = next.substring(position + 4);
			return "";
		}

		nextRow.data[EVT_PERSON] = next.substring(position + 4);
		return next.substring(0, position);
	}

	/*****************************************************************************
	 * isStartOfEntry(String) Handler for specific start of entry conditions
	 ****************************************************************************/
	private boolean isStartOfEntry(String val) {
		if (val == null || val.isEmpty()) return false;

		// 1: Date and time at start of the row
		if (Character.isDigit(val.charAt(0))) {
			// The trailing number is how many spaces end the time part for that format.
			if (checkForDateString(Global.simpleUSADateFormat, val, 5)) return true;
			if (checkForDateString(Global.simpleEURDateFormat, val, 5)) return true;
			if (checkForDateString(Global.simpleMySQLDateTimeFormat, val, 4)) return true;
		}

		// 2: Project Created condition
		if (val.startsWith("Project created on")) {
			newNextRow();

			// "Project created on " is 19 characters, so the rest of the line is the time.
			nextRow.data[EVT_TIME] = val.substring(19);
			nextRow.data[EVT_NAME] = "Project Created";

			return true;
		}

		// 3: Project Created condition (Job Creator)
		if (val.startsWith("Created on:")) {
			newNextRow();

			// "Created on: " is 12 characters.
			nextRow.data[EVT_TIME] = val.substring(12);
			nextRow.data[EVT_NAME] = "Project Created";

			return true;
		}

		// 4: Order received via the online response page
		if (val.startsWith("Project Order Received Via Online Response Page")) {
			// This sets the name on the current row without starting a new one.
			nextRow.data[EVT_NAME] = val;

			return true;
		}

		// 5: Special case of On: <time> at the end of the entry
		if (val.contains(" - On: ")) {
			int pos = val.indexOf(" - On: ");	
			// " - On: " is 7 characters, and the text after it becomes the row's time.
			nextRow.data[EVT_TIME] = val.substring(pos + 7);

			return true;
		}

		return false;
	}

	/*****************************************************************************
	 * Checks to see if the string matches parameters for end of the entry
	 ****************************************************************************/
	private boolean isEndOfEntry(String val) {

		// Newer format has by: / On: at the front as its own row
		if (val.toLowerCase().startsWith("by: ")) {
			// Set the Name field and close out the row
			nextRow.data[EVT_PERSON] = val.substring(4);
			newNextRow();
			return true;
		}

		if (val.startsWith("On:")) {
			// This assumes a space after "On:". Only characters from index 4 on are kept.
			nextRow.data[EVT_TIME] = val.substring(4);
			return true;
		}

		return false;
	}

	/*****************************************************************************
	 * Checks to see if the value starts with a date in the given format;
	 * if so, starts a new row with the time and event name
	 ****************************************************************************/
	private boolean checkForDateString(SimpleDateFormat dateFormat, String val, int spaces) {
		try {
			// Lines shorter than 19 characters throw here and simply fail to match. Only the first
			// 19 characters must parse.
			dateFormat.parse(val.substring(0, 19));

			// The time part ends after the given number of spaces
			int pos = 0;
			for (int i = 0; i < spaces; i++) {
				// pos lands just after the n-th space, so the time keeps its trailing space. The
				// rest goes through processLine, which splits off the name and the person.
				pos = val.indexOf(" ", pos) + 1;
			}

			// Start a new row with the time and the event name
			newNextRow();
			nextRow.data[EVT_TIME] = val.substring(0, pos);
			nextRow.data[EVT_NAME] = processLine(val.substring(pos));
			return true;
		} catch (Exception e) {} // No need to do anything - just won't match

		return false;
	}

	/****************************************************
	 * newNextRow() Stores the current row if it has content
	 * and starts a new one
	 ****************************************************/

	private void newNextRow() {
		// An empty row is reused rather than stored, so consecutive start markers don't create
		// blank rows.
		if (nextRow.hasContent()) {
			historyRows.add(nextRow);
			nextRow = new HistoryRow();
		}
	}

	/****************************************************
	 * Returns the constructed HTML Table
	 ****************************************************/
	public P3HTML.Table getHTML() {
		P3HTML.Table table = new P3HTML.Table();
		P3HTML.Row row1, row2;

		table.setPadSpaceBorder(2, 0, 0);	
		table.setStyle(P3HTML.styleSans(10));
		table.setStyle("width:100%; ");
		table.setStyle("vertical-align:top; ");
		table.setStyle("text-align:right; ");
		
		table.setProperty("width", "356");

		for (HistoryRow next : historyRows) {
			// Time and person row, only if there is a time or name
			if (!next.data[EVT_TIME].isEmpty() || !next.data[EVT_NAME].isEmpty()) {
				row1 = new P3HTML.Row();
				row1.addCell(next.data[EVT_TIME]).setAlign("left");
				row1.addCell(next.data[EVT_PERSON]).setAlign("right");
				table.addBodyRow(row1);
				
				// With no second row to follow, the time row carries the separating line itself.
				if(next.data[EVT_NAME].isEmpty() && next.data[EVT_DETAILS].isEmpty()) {
					row1.setStyle("border-bottom: thin solid;");
				}
			}

			// The end goes with a line
			if (!next.data[EVT_NAME].isEmpty() || !next.data[EVT_DETAILS].isEmpty()) {
				row2 = new P3HTML.Row();
				P3HTML.Cell c = row2.addCell("<b>" + next.data[EVT_NAME].trim() + "</b>" + "<br>" + next.data[EVT_DETAILS].trim()).setAlign("left");
				c.setProperty("colspan", "2");	
				c.setStyle("border-bottom: thin solid;");
				
				// The details already contain "<br>" markup, so they must not be encoded again.
				c.alreadyHTMLEncoded = true;
				
				table.addBodyRow(row2);
			}
		}

		return table;
	}

	/****************************************************
	 * History Row
	 * HistoryRow() Class contruct
	 ****************************************************/
	class HistoryRow {
		public String[] data = new String[4]; // Row Data

		HistoryRow() {
			// Every cell starts as "", so the isEmpty checks and += in HistoryData never meet
			// null.
			for (int i = 0; i < 4; i++) {
				data[i] = "";
			}
		}

		public boolean hasContent() {
			for (int i = 0; i < 4; i++) {
				if (!data[i].isEmpty()) return true;
			}

			return false;
		}
	}
}
