/*
 * Routes log messages to logcat, a local file, or both, depending on one static level set through
 * SetLogLevel. Each level method first checks the level and adds a one-letter prefix. Unless the
 * level is 4, it then calls the matching android.util.Log method. It always hands the message to
 * WriteToFileLog, which appends it with a timestamp to a lazily created file after passing it
 * through the native nEncodeLog. The level and the file handle are static state shared by every
 * caller, so a level change applies to all later calls.
 */
package com.skt.skaf.OA00199800;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class AOMLog {
	/**
	 * Stays 0 until SetLogLevel runs, so every method here is silent by default.
	 */
	private static int m_logLevel = 0;	
	/**
	 * Created on first need by createLogFile and left null if creation throws, so a later write
	 * tries again.
	 */
	private static File m_logFile = null;
	
	public static final String TYPE_CHECK = "CHECK  ";
	public static final String TYPE_TRY = "TRY    ";
	public static final String TYPE_SUCCESS = "SUCCESS";
	public static final String TYPE_FAIL = "FAIL   ";
	public static final String TYPE_EVENT = "EVENT  ";
	
	public static void SetLogLevel( int logLevel ) {
		// 0: off, 1: verbose only, 2 and 3: all levels, 4: all levels to file only
		m_logLevel = logLevel;
		
		// Truncate the log file when file logging is selected, before the first line goes in
		if(m_logLevel == 4) {
			createLogFile();
			if(m_logFile != null) {
				try {
					// Opening without append and closing at once empties any file kept from an
					// earlier run.
					FileOutputStream fos = new FileOutputStream(m_logFile, false);
					fos.close();
				} catch (IOException e) {;}
			}
		}
		if(m_logLevel > 0) {
			// d only emits above level 1, so at level 1 this notice is not printed.
			d("AOMC", "Log Printing is Enabled");
		}
	}
	
	public static int GetLogLevel() {
		return m_logLevel;
	}
	
	public static void WriteToFileLog(String logText)
	{
		// Three guards keep a line out of the file: a leading '-', a device model string contained
		// in the listed model literal, or a level of 0 or 1. Levels 2, 3 and 4 all reach the file.
		if(logText.startsWith("-")) {
			// Lines starting with '-' are not written
		}
		else if("SK-S100".contains(Build.MODEL)) {
			// Do not write the log for certain models
		}
		else if(m_logLevel <= 1) {
			// Do not write to file
		}
		else {
			createLogFile();
			if(m_logFile != null) {
				try (FileOutputStream fos = new FileOutputStream(m_logFile, true)) {
					long time = System.currentTimeMillis();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date dd = new Date(time);
									
					String observe_time = sdf.format(dd);
					// Each line becomes the timestamp in the pattern above, then " : ", the text
					// and a CRLF ending.
					logText = observe_time + " : " + logText + "\r\n";
					// Bytes come from the native encoder, and a null result writes nothing. Any
					// exception here is swallowed, so a failed write does not reach the caller.
					byte[] logData = nEncodeLog(logText);
					if(logData != null) {
						fos.write(logData);
					}
				} catch (Exception e) {;}
			}
		}
	}
	
	private static void createLogFile() {
		if(m_logFile == null) {
			m_logFile = new File("/sdcard/AOMLog.nlog");
			if(m_logFile.exists() == false) {
				try {
					m_logFile.createNewFile();
				} catch (Exception e) {
					m_logFile = null;
				}
			}
		}
	}
	
	public static void i( String tag, String msg ) {
		if( m_logLevel > 1 ) {
			// At level 4 the prefix is skipped along with logcat, so file lines from this method
			// carry no "[I]" tag.
			if( m_logLevel != 4 ) {
				msg = "[I] " + msg;
				Log.i(tag, msg);
			}			
			WriteToFileLog(msg);
		}
	}
	
	public static void i( String tag, String msg, Throwable tr ) {
		if( m_logLevel > 1 ) {
			if( m_logLevel != 4 ) {
				msg = "[I] " + msg;
				Log.i(tag, msg, tr);
			}
			WriteToFileLog(msg);
		}
	}
	
	public static void v( String tag, String msg ) {
		if( m_logLevel > 0 ) {
			if( m_logLevel != 4 ) {
				msg = "[V] " + msg;
				Log.v(tag, msg);
			}
			WriteToFileLog(msg);
		}
	}

	public static void v( String tag, String msg, Throwable tr ) {
		if( m_logLevel > 0 ) {
			if( m_logLevel != 4 ) {
				msg = "[V] " + msg;
				Log.v(tag, msg, tr);
			}
			WriteToFileLog(msg);
		}
	}

	public static void v( String tag, String sliceLine, String type, String msg ) {
		if( m_logLevel > 0 ) {
			// Unlike the other methods, this one builds the prefix and slice tag before the
			// level-4 check, so file lines keep them.
			msg = "[V] " + "[" + sliceLine + "\t" + type + "] " + msg;
			if( m_logLevel != 4 ) {
				Log.v(tag, msg);
			}
			WriteToFileLog(msg);
		}
	}
	
	public static void d( String tag, String msg ) {
		if( m_logLevel > 1 ) 
		{
			if( m_logLevel != 4 ) {
				msg = "[D] " + msg;
				Log.d(tag, msg);
			}
			WriteToFileLog(msg);
		}
	}
	
	public static void d( String tag, String msg, Throwable tr) {
		if( m_logLevel > 1 ) 
		{
			if( m_logLevel != 4 ) {
				msg = "[D] " + msg;
				Log.d(tag, msg, tr);
			}
			WriteToFileLog(msg);
		}
	}
	
	public static void e( String tag, String msg ) {
		if( m_logLevel > 1 ) {
			if( m_logLevel != 4 ) {
				msg = "[E] " + msg;
				Log.e(tag, msg);
			}
			WriteToFileLog(msg);
		}
	}
	
	public static void e( String tag, String msg, Throwable tr ) {
		if( m_logLevel > 1 ) {
			if( m_logLevel != 4 ) {
				msg = "[E] " + msg;
				Log.e(tag, msg, tr);
			}
			WriteToFileLog(msg);
		}
	}
	
	public static void w( String tag, String msg ) {
		if( m_logLevel > 1 ) {
			if( m_logLevel != 4 ) {
				msg = "[W] " + msg;
				Log.w(tag, msg);
			}
			WriteToFileLog(msg);
		}
	}
	
	public static void w( String tag, String msg, Throwable tr ) {
		if( m_logLevel > 1 ) {
			if( m_logLevel != 4 ) {
				msg = "[W] " + msg;
				Log.w(tag, msg, tr);
			}
			WriteToFileLog(msg);
		}
	}
	
	// Formats an exception with its stack trace for logging
	public static String PrintException( Exception eParam ) {
		// The result is the exception's string, a header line, then one stack frame per line, each
		// ending with a newline.
		String exLog = eParam.toString()+"\n"+"==== Stack Trace ====\n";
		StackTraceElement[] elem = eParam.getStackTrace();
		for(int i=0;i<elem.length;i++)
		{
			exLog += elem[i].toString() + "\n";
		}		
		return exLog;
	}

	protected static native byte[] nEncodeLog( String log );
}
