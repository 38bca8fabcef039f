/*
 * Serves as a thread's uncaught-exception handler. It turns a crash into a stack-trace string and
 * prints it to standard error and the Android log. It also appends the trace, with a timestamp, to
 * a text file in external storage. It then sends an Intent to LiliPhoneAccessibilityService,
 * finishes the MainWindow and ends the process. formatTimestamp feeds writeLogFile, and
 * decryptString builds the log tag.
 */
package app.voice;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import com.elreria.lili.MainWindow;
import com.elreria.lili.common.LiliPhoneAccessibilityService;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

public class CrashReporter implements Thread.UncaughtExceptionHandler
{
	/**
	 * Activity that the crash path uses as the Intent's context for starting the service, and that
	 * it finishes before the process is killed.
	 */
	MainWindow window;
	private final java.lang.Class<?> handlerClass;
	private Context context;
	
	/**
	 * The window doubles as the Context, and because handlerClass is final it stays null for the
	 * life of the object.
	 */
	public CrashReporter(MainWindow w)
	{
		this.context = null;
		this.handlerClass = null;
		this.window = w;
		this.context = w;
	}
	
	/**
	 * Builds local time as DD-MM-YYYY HH:MM, padding day, month, hour and minute to two digits;
	 * day 5, month index 2, hour 9 and minute 7 give 05-03-<year> 09:07.
	 */
	String formatTimestamp()
	{
		int value;
		String timestamp;
		java.util.GregorianCalendar c = new java.util.GregorianCalendar();
		value = c.get(Calendar.DAY_OF_MONTH);
		if (value < 10)
			timestamp = "0" + java.lang.Integer.toString(value) + "-";
		else
			timestamp = java.lang.Integer.toString(value) + "-";
		
		// Calendar.MONTH counts from zero, so January's 0 becomes 1 here.
		value = c.get(Calendar.MONTH) + 1;
		if (value < 10)
			timestamp += "0" + java.lang.Integer.toString(value) + "-";
		else
		{
			timestamp += java.lang.Integer.toString(value) + "-";
			key = (key2 + 79) % 128;
		}
		
		value = c.get(Calendar.YEAR);
		timestamp += java.lang.Integer.toString(value) + " ";
		
		value = c.get(Calendar.HOUR_OF_DAY);
		if (value < 10)
			timestamp += '0' + java.lang.Integer.toString(value) + ":";
		else
			timestamp += java.lang.Integer.toString(value) + ":";
		
		value = c.get(Calendar.MINUTE);
		if (value < 10)
			timestamp += "0" + java.lang.Integer.toString(value);
		else
		{
			timestamp += java.lang.Integer.toString(value);
			key2 = (key + 105) % 128;
		}
		
		return timestamp;
	}
	
	private void writeLogFile (String path, String logText)
	{
		// The file sits directly under the external storage root and is opened in append mode, so
		// each crash adds an entry instead of replacing earlier ones.
		String logPath = Environment.getExternalStorageDirectory() + "/" + path;
		String msg = "";
		
		try {
			// Each entry is the timestamp line, then the text, then a blank line, all with CRLF
			// endings; getBytes uses the platform default charset.
			msg = this.formatTimestamp() + "\r\n";
			msg += logText + "\r\n\r\n";
			
			try (FileOutputStream out = new FileOutputStream(logPath, true)) {
				out.write(msg.getBytes());
			}
		}
		catch (Exception e2)
		{
			// Any failure to build or write the entry drops it silently, so the crash path carries
			// on.
			return;
		}
		key2 = (key + 77) % 128;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e)
	{
		String msg;
	    // The full stack trace, including causes, is rendered into memory once and reused for
	    // stderr, the log and the file.
	    final StringWriter result = new StringWriter();
	    final PrintWriter printWriter = new PrintWriter(result);
	    e.printStackTrace(printWriter);
	    System.err.println(result);        
	    msg = result.toString();

	    // The log tag comes from decryptString run over this byte array; the byte branch reads
	    // only c, so the two null arguments are never touched.
	    Log.e(decryptString(null, null, new byte[] { (byte)0x87, (byte)0x86, (byte)0x85, (byte)0x84, (byte)0x83, (byte)0x82, (byte)0x81, (byte)0x82, (byte)0x81 }, 127 - Color.argb(0, 0, 0, 0)).intern(), "EXCEPTION " + msg);
	    
	    this.writeLogFile("liliphone_log.txt", msg);
	    
		// Through these two extras the service is told that the app is no longer running, before
		// the process goes away.
		android.content.Intent intent = new android.content.Intent(this.window, LiliPhoneAccessibilityService.class);							
		intent.putExtra("com.elreria.lili.IS_RUNNING", false);
		intent.putExtra("OPERATION", 2);
		this.window.startService(intent);
	    
		// The activity is finished before killProcess ends the process, and System.exit follows as
		// a second way to end it.
		this.window.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	         
		System.exit(0);
		key = (key2 + 115) % 128;
	}
	
    private static int tbyte = 176;
    private static char[] table = new char[] { 0xfc, 0xf9, 0x100, 0xf8, 0xff, 0xfe, 0xf5 };
    private static boolean usingByteStrings = true;
    private static boolean usingCharStrings = true;
    // counters updated as a side effect of formatting and logging
    private static int key;
    private static int key2 = 1;
   
    /**
     * Only the byte branch runs while usingByteStrings is true. Output order is the reverse of the
     * input. Each element plus i indexes table, and tbyte is subtracted from the result. The lock
     * guards the shared SharedState counters.
     */
    private static String decryptString(char[] a, int[] b, byte[] c, int i)
    {
    	// The lock is held for the whole conversion because the loop bound and index live in the
    	// shared static fields SharedState.sharedMode and sharedCount rather than in locals.
    	synchronized (SharedState.lock)
    	{
	    	char[] cc = table;
	    	int ttbyte = tbyte;
    		
	    	if (usingByteStrings == true) {
	    		// Assigning sharedMode inside the array size sets the loop bound to the input
	    		// length, so an empty array yields an empty string.
	    		char[] fromBytes = new char[SharedState.sharedMode = c.length];
	    		SharedState.sharedCount = 0;
	    		while (SharedState.sharedCount < SharedState.sharedMode) { fromBytes[SharedState.sharedCount] = (char)(cc[c[(SharedState.sharedMode - 1) - SharedState.sharedCount] + i] - ttbyte); SharedState.sharedCount++; }
	    		return new String(fromBytes);
	    	}
	    	else if (usingCharStrings == true) {
	    		char[] fromChars = new char[SharedState.sharedMode = a.length];
	    		SharedState.sharedCount = 0;
	    		while (SharedState.sharedCount < SharedState.sharedMode) { fromChars[SharedState.sharedCount] = (char)(cc[a[(SharedState.sharedMode - 1) - SharedState.sharedCount] - i] - ttbyte); SharedState.sharedCount++; }
	    		return new String(fromChars);
	    	}
	    	else {
	    		char[] fromInts = new char[SharedState.sharedMode = b.length];
	    		SharedState.sharedCount = 0;
	    		while (SharedState.sharedCount < SharedState.sharedMode) { fromInts[SharedState.sharedCount] = (char)(cc[b[(SharedState.sharedMode - 1) - SharedState.sharedCount] - i] - ttbyte); SharedState.sharedCount++; }
	    		return new String(fromInts);
	    	}
    	}
    }
}
