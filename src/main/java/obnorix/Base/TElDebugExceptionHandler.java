/*
 * Passes each exception to the standard handler first, then logs it to the Android logger at debug
 * level under the tag "Debug". The log entry holds the exception type, message and stack trace,
 * and the base handler's result is returned unchanged.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/*
 * Logs handled exceptions using android's default debug stream.
 */
public class TElDebugExceptionHandler extends TElStandardExceptionHandler {
	protected TSBTraceDestination FDestination = TSBTraceDestination.tdDefault;

	@Override
	public boolean handleException(Exception ex) {
		boolean result = super.handleException(ex);
		//using Android logger
		String reportThrowable;
		// A false result from the base handler is labelled "Handled"; a true one is labelled
		// "Re-throwable".
		if (!result)
		{
			reportThrowable = "Handled ";
		}
		else
		{
			reportThrowable = "Re-throwable ";
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// The stack trace is printed into a string writer so it can go into a single log entry.
		ex.printStackTrace(pw);
		String sStackTrace = sw.toString();
		String[] message = {reportThrowable};
		ArrayHelper.concat(message, new String[]{"exception of type ", ex.getClass().getName(), ": ", ex.getMessage(), "\r\n", "Stack: ", sStackTrace});
		Log.d( "Debug", message[0]);
		return result;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public TSBTraceDestination getDestination() {
		return FDestination;
	}

	public void setDestination(TSBTraceDestination value) {
		FDestination = value;
	}

	public TElDebugExceptionHandler() {
		super();
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
