/*
 * Code-timing helper whose public static entry points are stubs: StartMark does nothing,
 * addMarkReportLine returns true, and StopMark and sendToLocalServer return "Debug is not
 * enabled". CodeExecutorData holds per-mark state (a run count, a start time, an active flag and a
 * growing report), and Execute and AddToReport append timed lines until Stop closes it.
 */
package ru.lorvitor.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class CodeExecuteCalculator {
	private static Hashtable<String,CodeExecutorData> mTimes = new Hashtable<String, CodeExecuteCalculator.CodeExecutorData>();
	
	public static void StartMark(String MarkName) {
	}
	
	public static boolean addMarkReportLine(String MarkName, String ReportLiner) {
		return true;
	}
	
	public static String StopMark(String MarkName) {
		return "Debug is not enabled";
	}
	
	public static String sendToLocalServer(String MarkName) {
		return "Debug is not enabled";
	}
	
	public static class CodeExecutorData {
		private int mCountExecuted = 0;
		private boolean mActive = true;
		private String mName;
		private long mFirstTimeExecuted;
		private String mReport;
		
		/**
		 * Creating a mark counts as its first execution, so the count starts at 1 and timing
		 * starts now.
		 */
		protected CodeExecutorData(String pName) {
			mName = pName;
			mCountExecuted = 1;
			mFirstTimeExecuted = System.currentTimeMillis();
			mReport = "Code mark \""+mName+"\" executed"+"\n";
		}
		
		public String getName() {
			return mName;
		}
		
		public int getCountExecuted() {
			return mCountExecuted;
		}
		
		public long getFirstTimeExecuted() {
			return mFirstTimeExecuted;
		}
		
		public String getReport() {
			return mReport;
		}
		
		public boolean isActive() {
			return mActive;
		}
		
		/**
		 * The time prefix is the milliseconds since creation formatted as a Date with mm:ss:SSSS;
		 * 65250 ms shows seconds 05 and milliseconds 0250, and the minute field wraps after an
		 * hour.
		 */
		protected final boolean AddToReport(String pReport) {
			if (!mActive) return false;
			long currentTime = System.currentTimeMillis();
			mReport += ("["+new SimpleDateFormat("mm:ss:SSSS").format(new Date(currentTime-mFirstTimeExecuted))+ "]"+"\t" + pReport + "\n");
			return true;
		}

		/**
		 * Passes a line that already carries its own time prefix, so each execute line in the
		 * report shows the elapsed time twice.
		 */
		protected final void Execute() throws CodeExecutorExecuteNotActiveException {
			if (!mActive) throw new CodeExecutorExecuteNotActiveException();
			mCountExecuted ++;
			long currentTime = System.currentTimeMillis();
			AddToReport("["+new SimpleDateFormat("mm:ss:SSSS").format(new Date(currentTime-mFirstTimeExecuted))+ "]"+" execute without stoping - " + mCountExecuted);
		}
		
		/**
		 * After Stop the mark stays inactive: AddToReport returns false and any further Execute or
		 * Stop throws.
		 */
		protected final String Stop() throws CodeExecutorStopNotActiveException {
			if (!mActive) throw new CodeExecutorStopNotActiveException();
			mActive = false;
			
			long currentTime = System.currentTimeMillis();
			mReport += ("["+new SimpleDateFormat("mm:ss:SSSS").format(new Date(currentTime-mFirstTimeExecuted))+ "]"+" stoped");
			
			return mReport;
		}
		
	}
	
	public static class CodeExecutorMarkNotFound extends Exception {
		private static final long serialVersionUID = -4468462581358289067L;
		
		public CodeExecutorMarkNotFound(String pMarkName) {
			super("Mark with name '"+pMarkName+"' not found");
		}
	}
	
	public static class CodeExecutorStopNotActiveException extends Exception {
		private static final long serialVersionUID = -3438250317063884222L;
		
		public CodeExecutorStopNotActiveException() {
			super("Mark stup, when it is not active");
		}
	}
	
	public static class CodeExecutorExecuteNotActiveException extends Exception {
		private static final long serialVersionUID = 4758624955126013716L;
		
		public CodeExecutorExecuteNotActiveException() {
			super("Mark run, when it is not active");
		}
	}
	
}
