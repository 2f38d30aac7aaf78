/*
 * Runs as a lower-priority singleton thread whose run() only schedules two Swing timers and then
 * returns: a one-shot timer that refreshes the license after one second, and a repeating timer
 * that fetches prices every 15 minutes. Each timer callback runs on the event thread and hands the
 * network work to a SwingWorker, which prints the text log afterwards. Both tasks share the
 * serverrequest and output fields: each task replaces serverrequest with its own request, and
 * output gathers its log. Fetched price records are grouped by job id and applied to a locked
 * project file or rate card file. When the file can't be used, the server is asked to reset each
 * record's status instead.
 */
package com.valnolia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.swing.SwingWorker;
import javax.swing.Timer;

public class Background_Processor extends Thread {
	/**
	 * User settings supply the email sent with price requests and finalize the license variables
	 * after a successful license update.
	 */
	private static final Data_User_Settings USER = Data_User_Settings
			.get_Pointer();
	/**
	 * Eager singleton: the constructor is private, so getPointer is the only way to reach this
	 * instance.
	 */
	private static final Background_Processor uniqueInstance = new Background_Processor();
	private Timer licenseUpdate;
	private Timer priceUpdate;
	private Timer dataUpdate;
	/**
	 * Holds the request made most recently by a task; analyze_Get_Data_Feedback reads its
	 * xmlresult, so it must follow a successful doRequest in updatePrices.
	 */
	ServerRequest serverrequest;
	/**
	 * Set to true in analyze_Get_Data_Feedback once any RFQPrices record is grouped; updatePrices
	 * reads it only to log "No Prices Fetched".
	 */
	boolean updatesReceivedFlg = false;
	/**
	 * Text log cleared at the start of each update method, appended to along the way, and printed
	 * by the SwingWorker when the method returns.
	 */
	String output = "";

	private Background_Processor() {
		super("Background_Processor");
		// A new thread starts with the priority of the thread that created it, so this sets it one
		// step below the creator's.
		super.setPriority(super.getPriority() - 1);
	}

	public void run() {
		// One-shot with a 1000 ms delay; the Timer fires on the event thread, so the request
		// itself runs in the SwingWorker's background thread.
		this.licenseUpdate = new Timer(1000 * 1, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new SwingWorker<Boolean, Void>() {
					public Boolean doInBackground() {
						boolean success = updateLicense();
						System.out.println(output);
						return success;
					}

				}.execute();
			}
		});
		this.licenseUpdate.setRepeats(false);
		this.licenseUpdate.start();

		// 1000 * 60 * 15 = 900000 ms, so prices are fetched every 15 minutes after the first run.
		int tmrdel = 1000 * 60 * 15;
		this.priceUpdate = new Timer(tmrdel, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new SwingWorker<Boolean, Void>() {
					public Boolean doInBackground() {
						boolean success = updatePrices();
						System.out.println(output);
						return success;
					}

				}.execute();
			}
		});
		this.priceUpdate.setRepeats(true);
		// The initial delay overrides the 15-minute delay for the first firing only, which comes
		// 180000 ms after start.
		this.priceUpdate.setInitialDelay(180000); /* 3 min initial delay */
		this.priceUpdate.start();
	}

	public static Background_Processor getPointer() {
		return uniqueInstance;
	}


	private boolean updateDataTables() {
		Data_TableJobs.get_Pointer().updateTableFromServer(false, true, true);
		Data_TableBids.get_Pointer().updateTableFromServer(false, true, true);
		Data_TableCosts.get_Pointer().updateTableFromServer(false, true, true);
		Data_TableProjects.get_Pointer().updateTableFromServer(false, true,
				true);
		Data_TableRateCards.get_Pointer().updateTableFromServer(false, true,
				true);
		Data_TableItems.get_Pointer().updateTableFromServer(false, true, true);
		Data_TableCustomers.get_Pointer().updateTableFromServer(false, true,
				true);
		Data_TableSuppliers.get_Pointer().updateTableFromServer(false, true,
				true);
		return true;
	}

	/**
	 * Sends a LicenseUpdate request with the user block and stops at the first failure: send
	 * failure, a result code other than "C", or a response that serverrequest.updateLicense
	 * rejects. Each failure adds its reason to output and returns false.
	 */
	private boolean updateLicense() {
		System.out.println("Update License Start********************************");
		output = "";
		serverrequest = new ServerRequest();

		serverrequest.setRequestTypeAndContent("LicenseUpdate",
				serverrequest.getUserBlock());
		output = "Requesting Update...\n";
		boolean success;
		success = serverrequest.doRequest();
		// The connection is closed right after the request, whether it succeeded or not; result
		// code and text are read afterwards from the request object.
		serverrequest.closeURL();
		if (!success) {
			output += "LICENSE UPDATE FAILED: Could not send Request.";
			return false;
		}

		String rtncode = serverrequest.getRequestResultCode();
		if (!rtncode.equals("C")) {
			output += serverrequest.getRequestResultString()
					+ "\n\nLICENSE UPDATE FAILED: Server returned an error.";
			return false;
		}

		boolean updated = serverrequest.updateLicense();
		if (!updated) {
			output += serverrequest.getRequestResultString() + "\n"
					+ serverrequest.lastErrorText
					+ "\n\nLICENSE UPDATE FAILED: Received invalid response data.";
			return false;
		}

		output += "LICENSE UPDATE SUCCESSFUL.\n";
		// License variables are finalized only after the response was applied, and the two search
		// indexes are fetched only after that.
		USER.finalizeLicenseVars();

		/*
         * get the updated search indexes from the server
         */
        Search_Dialog.getSearchIndexFromServer(0);
        Search_Dialog.getSearchIndexFromServer(1);
		return true;
	}

	/**
	 * Sends a FetchPrices request carrying the XML-escaped user email, requires result code "R",
	 * then applies the returned records. Returns true even when no prices came back; any exception
	 * in the outer block turns into false with a log line.
	 */
	private boolean updatePrices() {
		System.out.println("Update Prices Start ********************************");
		output = "";
		try {
			output += "Fetching prices for: " + USER.user_Email + "\n";
			ParseXML ub = new ParseXML("UserBlock");
			ub.setNodeParm("uemail",
					ParseXML.encodeToXMLSafeString(USER.user_Email));

			serverrequest = new ServerRequest();

			serverrequest.setRequestTypeAndContent("FetchPrices", ub);
			boolean success = serverrequest.doRequest();
			serverrequest.closeURL();
			if (!success) {
				output += serverrequest.lastErrorText;
				return false;
			}

			output += serverrequest.getRequestResultString() + "\n";
			String rtncode = serverrequest.getRequestResultCode();
			if (!rtncode.equals("R")) {
				output += "ERROR: Bad Code Received: " + rtncode + "\n";
				return false;
			}

			try {
				analyze_Get_Data_Feedback();
			} catch (Exception e) {
				output += "Exception Processing Fetched Prices";
				return false;
			}
			// The flag only changes the log text; the method still reports success.
			if (!this.updatesReceivedFlg) {
				output += "No Prices Fetched\n";
			}
			return true;

		} catch (Exception e) {
			output += "Exception Fetching Prices";
			return false;
		}


	}

	/**
	 * Create tree map with contents lists of bid records per file name to
	 * extract the bid updates from the server return data and insert into the
	 * project and rate card files
	 */
	public void analyze_Get_Data_Feedback() {
		// Reads the parsed result of the latest serverrequest; a null result or a root node not
		// named "xml" ends processing before any file is touched.
		ParseXML parseDtl = serverrequest.xmlresult;
		if (parseDtl == null) {
			output += "No RFQ results returned\n";
			return;
		}
		output += "Processing RFQ Data\n\n";

		if (!parseDtl.nodeName.equals("xml")) {
			output += "Returned data format error\n";
			return;
		}
		// Keys are jobid strings, so the TreeMap visits groups in sorted order; each value is an
		// ArrayList of ParseXML records. Example: records with jobids "1001", "R55", "1001" give
		// "1001" with 2 records and "R55" with 1.
		TreeMap fileGroups = new TreeMap();

		List bURecs = parseDtl.getChildrenAL("RFQPrices"); /*
		 * add all the price records to map grouped by jobid
		 */
		for (int i = 0; i < bURecs.size(); i++) {
			ParseXML nextBURec = (ParseXML) bURecs.get(i);
			String fileid = nextBURec.getValue1stSubNode("jobid");
			Object obj = fileGroups.get(fileid);
			if (obj == null) {
				obj = new ArrayList();
				fileGroups.put(fileid, obj);
			}
			((List) obj).add(nextBURec);
			updatesReceivedFlg = true;
		}

		String nextJobID;
        Data_RFQ_Bid bidrec;
		Data_RateCard nextrc = null;
		Job_Record_Data nextjob;
        Iterator fgit = fileGroups.keySet().iterator();
		while (fgit.hasNext()) {
			nextJobID = fgit.next().toString();
			// Ids not starting with "R" are project jobs stored as "<id>.PRJ"; ids starting with
			// "R" skip this block and go to the rate card handling below.
			if (!nextJobID.startsWith("R")) {
				try {
					String jfn = nextJobID + ".PRJ";
					boolean resetbids = false;
					nextjob = new Job_Record_Data(jfn, null);
					// The first load checks that the file can be read; after the lock is taken the
					// file is loaded again, so edits apply to the content read under the lock.
					if (!nextjob.load_Job_Record_From_File(nextjob.targetname)) {
						output += "Unable to open file: " + jfn
								+ ", update skipped\n";
						resetbids = true;
					} else if (nextjob.lock(false)) {
						nextjob.load_Job_Record_From_File(nextjob.targetname);
					} else {
						output += "Could not lock: " + nextjob.toString()
								+ ", update skipped.\n";
						resetbids = true;
					}
					if (!resetbids) {
						output += "Processing responses for Job: "
								+ nextjob.toString() + "\n";
					} else {
						output += "Resetting responses for Job: " + jfn + "\n";
					}
					List burecs = (List) fileGroups.get(nextJobID);
					for (int i = 0; i < burecs.size(); i++) {
						ParseXML burec = (ParseXML) burecs.get(i);
						String bidid = burec.getValueOfFirstSubNode("rfqid");
						// When the file could not be opened or locked, each record only asks the
						// server to reset its RFQ status to "R", and nothing is written locally.
						if (resetbids) {
							output += resetRFQstatus(bidid, "R")
									+ " - Bid ID: " + bidid;
							continue;
						}
						String vc = burec.getValueOfFirstSubNode("vcode");
						// Records are matched to bids by vcode; a record whose vcode has no bid in
						// the job is ignored.
						bidrec = nextjob.bidder_Table_Model.getBidRec(vc);
						if (bidrec != null) {
							updateJobBid(bidrec, burec); /*
						 * insert bid's update response into the jobs bid file or
						 * update feedback / status only if cannot overwrite
						 */
							nextjob.job_Record.setValue("NEWBIDS",
									"* New Prices");
						}
					}
					// Save and unlock happen only on the path where the lock was taken.
					if (!resetbids) {
						nextjob.save_Job_Record_File();
						nextjob.unlock();
					}
					output += "\n";
				} catch (Exception e) {
					;
				}
				// Ends this key's handling so the rate card branch below runs only for ids
				// starting with "R".
				continue;

			}

			try {
				String rcFileName = "";
				boolean resetbids = true;

				Virtualfile folder = new Virtualfile(9, "mainfolder");
				// Cutoff in epoch seconds: current millis / 1000 minus 60*60*24*90 = 7776000
				// seconds, that is 90 days.
				long ninetyDaysAgo = Calendar.getInstance().getTimeInMillis() / 1000 - (60 * 60 * 24 * 90);
				// Only files starting with "R", ending in ".xml" and modified after the cutoff are
				// listed; element 0 of each entry is its file name.
				ArrayList<ArrayList> files = folder.getFileListLastMod("R", ".xml", ninetyDaysAgo);
				if (files.size() > 0) {
					for (int i = 0; i < files.size(); i++) {
						ArrayList fileinfo = files.get(i);
						// Matches by suffix without the leading "R": id "R55" looks for a name
						// ending "55.xml". The first match wins, and the break stops the search.
						if (fileinfo.get(0).toString().endsWith(nextJobID.substring(1) + ".xml")) {
							resetbids = false;
							rcFileName = fileinfo.get(0).toString();
							break;
						}
					}
				}

				// An empty name means no recent file matched, so resetbids stays true and the
				// reset branch runs.
				if (!rcFileName.isEmpty()) {
					nextrc = new Data_RateCard(rcFileName);
					// readFile is followed by lockAndLoad, and a failure in either leaves
					// resetbids true so the records are reset on the server instead.
					if (!nextrc.readFile()) { // read it
						output += "Unable to open file: " + rcFileName
								+ ", update skipped\n";
						resetbids = true;
					} else if (!nextrc.lockAndLoad()) { // get a lock it
						output += "Could not lock: " + nextrc.toString()
								+ ", update skipped.\n";
						resetbids = true;
					}
				}
				if (!resetbids) {
					output += "Processing responses for RateCard: " + nextrc + "\n";
					List burecs = (List) fileGroups.get(nextJobID);
					for (int i = 0; i < burecs.size(); i++) {
						ParseXML burec = (ParseXML) burecs.get(i);
						String bidid = burec.getValueOfFirstSubNode("rfqid");
						String vc = burec.getValueOfFirstSubNode("vcode");
						bidrec = nextrc.bidder_Table_Model.getBidRec(vc);
						if (bidrec != null) {
							updateJobBid(bidrec, burec);
							nextrc.setValue("NEWBIDS", "* New Prices Received");
						}
					}
					// The rate card is written, rescanned into the rate card table, and only then
					// unlocked.
					nextrc.writeFile();
					Data_TableRateCards.get_Pointer().scanRateCard(nextrc);
					nextrc.unlockFile();
				}

				// Covers all three cases where the rate card can't be updated: no recent file,
				// unreadable, or not lockable.
				if (resetbids) {
					output += "Resetting responses for RateCard: " + nextJobID
							+ "\n";
					List burecs = (List) fileGroups.get(nextJobID);
					for (int i = 0; i < burecs.size(); i++) {
						ParseXML burec = (ParseXML) burecs.get(i);
						String bidid = burec.getValueOfFirstSubNode("rfqid");
						output += resetRFQstatus(bidid, "R") + " - Bid ID: "
								+ bidid + "\n";
					}
				}
				output += "\n";
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Decides from the stored and incoming bid parameters whether to overwrite the bid, logs the
	 * outcome to output, and returns true only when the bid counts as updated.
	 */
	public boolean updateJobBid(Data_RFQ_Bid bidrec, ParseXML burec) {
		/*
		 * update the existing bid record via the xml bid parms returned
		 * from the server; first get some parms for testing to see
		 * if we can update the bid
		 */
		boolean updateBid = true;
		boolean updateRespOnly = true;
		try {
			// Both stored and incoming LockUTC and ResponseReceivedUTC values are read as longs
			// for the checks below.
			long lockUTCvalOld = P3Util.getLong(bidrec.getPriceMatrix()
					.getBidParam("LockUTC"));
			long lockUTCvalNew = P3Util.getLong(burec
					.getValueOfFirstSubNode("LockUTC"));
			long rrUTCvalOld = P3Util.getLong(bidrec.getPriceMatrix()
					.getBidParam("ResponseReceivedUTC"));
			long rrUTCvalNew = P3Util.getLong(burec
					.getValueOfFirstSubNode("ResponseReceivedUTC"));
			// Manual edits block the bid update. An older incoming LockUTC blocks both the bid and
			// the response info: stored 500, incoming 400 gives updateBid false. An older incoming
			// response time blocks only the bid.
			if (bidrec.getPriceMatrix().getBidParam("ManualModifications")
					.equals("Y")) {
				updateBid = false;
			} else if (lockUTCvalNew < lockUTCvalOld) {
				updateBid = false;
				updateRespOnly = false; // do not update response info either
			} else if (rrUTCvalNew < rrUTCvalOld) {
				updateBid = false;
			}
			if (lockUTCvalNew == lockUTCvalOld) {
				updateRespOnly = true;
			}
		} catch (Exception e) {
			// An exception keeps whatever flags were already set, so a failure before the checks
			// leaves updateBid true and the update goes ahead.
			; // ignore any errors here
		}

        if (updateBid) {
			ParseXML bidparms = burec.findFirst("BidParms");
			String version = bidparms.getNodeParm("version");
			// Only version 3.0 bid parms are inserted; for any other version the code goes on to
			// the "Updated" log line and returns true.
			if (version.equals("3.0")) { /*
									 * current bid parms version number
									 */
				try {
					bidrec.insertBidResponse(bidparms, updateRespOnly);
				} catch (Exception e) {
					output += "Exception Processing Fetched Prices";
					output += "   Update Failed For: " + bidrec.toString()
							+ " \n";
					return false;
				}
			}
			output += "   Updated Bid For: " + bidrec.toString() + " \n";
			return true;
		} else {
			output += "   Skipped Update For: " + bidrec.toString() + " \n";
			return false;
		}
	}

	/**
	 * Uses its own ServerRequest rather than the shared field. It sends a FetchReset with the RFQ
	 * id and the new status and returns the server's result text plus a newline. On a failed
	 * connection it returns a help message that ends with the request's error text.
	 */
	static String resetRFQstatus(String RFQid, String stat) {
		ServerRequest svrrqst = new ServerRequest();
		ParseXML rqstpacket = new ParseXML("UserBlock");
		rqstpacket.setNodeParm("rfqid", RFQid);
		rqstpacket.setNodeParm("status", stat);

		svrrqst.setRequestTypeAndContent("FetchReset", rqstpacket);
		boolean success = svrrqst.doRequest();
		if (!success) {
			String outstat = "There was a problem connecting to the P3Software Server from your computer.\n"
					+ "1) Make sure your computer has an established Internet connection.\n"
					+ "2) If you are connected, your local network may be protected by a\n"
					+ "   Proxy server. If so, you will need to enter your proxy server information\n"
					+ "   in My Settings before connecting to the P3Software Server.\n"
					+ svrrqst.lastErrorText;

			outstat += "Prices must be loaded from the Bids Compare dialog.\n";
			return outstat;
		}
		svrrqst.closeURL();

		String rtntxt = svrrqst.getRequestResultString();
		return rtntxt + "\n";
	}
}
