package com.valnolia;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;

import javax.swing.JDialog;

/**
 * Timing log of server requests: each entry holds the request type, when it started,
 * how long it took and an optional note. Only the latest MAXITEMS entries are kept.
 * SysInfo shows the log through showDialog.
 */
public class P3PerformanceQueue
{
	static final int MAXITEMS = 200;

	private final ArrayDeque<String[]> items = new ArrayDeque<String[]>();
	private long lastTime = 0;		// duration of the latest request, ms
	private long totalTime = 0;
	private long count = 0;

	public P3PerformanceQueue()
	{
	}

	public static long getCurrentTime()
	{
		return System.currentTimeMillis();
	}

	public void additem(String requestType, long startTime)
	{
		additem(requestType, startTime, "");
	}

	/**
	 * logs a request that started at startTime (ms) and ends now
	 */
	public synchronized void additem(String requestType, long startTime, String info)
	{
		long duration = getCurrentTime() - startTime;
		lastTime = duration;
		totalTime += duration;
		count++;
		String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(startTime));
		items.addLast(new String[] {when, requestType, duration + "", info == null ? "" : info});
		while (items.size() > MAXITEMS) items.removeFirst();
	}

	/**
	 * @return the duration in milliseconds of the latest request
	 */
	public synchronized long getLastTime()
	{
		return lastTime;
	}

	synchronized String getReport()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Requests: ").append(count);
		if (count > 0) sb.append("    Average: ").append(totalTime / count).append(" ms");
		sb.append("    Last: ").append(lastTime).append(" ms\n\n");
		sb.append("Started\tType\tms\tInfo\n");
		for (String[] next : items)
			sb.append(next[0]).append('\t').append(next[1]).append('\t').append(next[2]).append('\t').append(next[3]).append('\n');
		return sb.toString();
	}

	/**
	 * shows the log in a modal text dialog over the owner
	 */
	public void showDialog(JDialog owner)
	{
		Util_TextAreaDialog utad = new Util_TextAreaDialog(owner, true);
		utad.setTitle("Request Timing");
		utad.jta.setEditable(false);
		utad.setText(getReport());
		utad.setSize(700, 400);
		utad.setLocationRelativeTo(owner);
		utad.setVisible(true);
	}
}
