/*
 * Runs the background flushing for TElStandardGlobalLogger. The owner-taking constructor copies
 * the owner's interval, destination, filename and level. execute then repeatedly pulls pending
 * entries from the owner, filters them by level and formats each into a timestamped line. It sends
 * each line to the Android log or appends it to a file, frees the entries and sleeps.
 * stopAndTerminate moves the last pending entries into a trailing list and detaches the owner, and
 * once execute sees termination it writes that trailing list and ends.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

class TElStandardGlobalLoggerThread extends TElThread
{
	/**
	 * Indexed by a level's fpcOrdinal, so five slots cover ordinals 0 to 4; entryLogLevelFallsIn
	 * compares these ranks rather than the ordinals themselves.
	 */
	static int[] logLevelRanks = new int[5];
	static 
	{
		ArrayHelper.initIntArray("", logLevelRanks, 5);
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}


protected ArrayList FTrailingList;

protected TSBGlobalLoggerLevel FLogLevel;

protected String FFilename;

protected TSBTraceDestination FDestination;

protected int FUpdateTime;

protected TElStandardGlobalLogger FOwner;


public TElStandardGlobalLoggerThread()
{
}

public TElStandardGlobalLoggerThread(TElStandardGlobalLogger owner)
{
	// Created suspended; startThread in the logger resumes it only after setFreeOnTerminate has
	// been set.
	super(true);
	//
	FOwner = owner;
	// Settings are copied once, so changing the owner's update time, destination, filename or
	// level later has no effect on an already running thread.
	FUpdateTime = owner.FUpdateTime;
	FDestination = owner.FDestination;
	FFilename = owner.FFilename;
	FLogLevel = owner.FLogLevel;
	FTrailingList = new  ArrayList();
}

public TElStandardGlobalLoggerThread(boolean createSuspended)
{
	super(createSuspended);
}

public static final String intToStrN(LoggerFormatLogEntryStringNestedVars nest, short number, int length)
{
	// Adding "0" to result to make it as long as defined.

	String result;
	// Masking reads the short as unsigned, so (short)-1 prints as "65535" instead of "-1".
	result = SBStrUtils.intToStr((int)(number) & 0xFFFF);

	// A null result counts as length 0; zeros are prepended until the length is reached, e.g.
	// number 5 with length 3 gives "005", while longer numbers are never cut.
	while ((result == null ? 0 : result.length()) < length)
	{
		String[] padded = new String[1];
		ArrayHelper.initStringArray(padded, 0);
		padded[0] = result;
		ArrayHelper.concatPair("0", result, padded);
		result = padded[0];
	}
	return result;
}

public static final String levelToStr(LoggerFormatLogEntryStringNestedVars nest, TSBGlobalLoggerLevel logLevel)
{
	// Returns level in string value.
	// Used to create a trace log.

	switch(logLevel.fpcOrdinal())
	{
		case 1: 
			return "error";

		case 2: 
			return "warning";

		case 3: 
			return "info";

		case 4: 
			return "debug";

		// Ordinal 0 and any other unlisted ordinal give an empty string, so the level field prints
		// as "() ".
		default: 
			return "";

	}
}

public static final boolean entryLogLevelFallsIn(LoggerTraceEntriesNestedVars nest, TSBGlobalLoggerLevel entryLevel, TSBGlobalLoggerLevel threadLevel)
{
	// Verifies whether current entry Level matches that defined by Thread.

	return (logLevelRanks[threadLevel.fpcOrdinal()] >= logLevelRanks[entryLevel.fpcOrdinal()]) && (entryLevel.fpcOrdinal() != 0);
}


public static final class __fpc_virtualclassmethod_pv_t87 extends VirtualClassMethodInvoker
{
	public __fpc_virtualclassmethod_pv_t87(MethodRecord record)
	{
		super(record);
	}
	
	public __fpc_virtualclassmethod_pv_t87(Object theClass, String methodName, Class[] parameterTypes)
	{
		super(theClass, methodName, parameterTypes);
	}
	
	public __fpc_virtualclassmethod_pv_t87()
	{
	}

	public final TElStandardGlobalLoggerThread invoke(boolean createSuspended)
	{
		return (TElStandardGlobalLoggerThread)invokeObjectFunc(new Object[]{createSuspended});
	}
}


/**
 * Builds an invoker for the method create__fpcvirtualclassmethod__ on cls, taking a Class and a
 * boolean, deep-copies it into classMethodCall and invokes that with createSuspended.
 */
public static TElStandardGlobalLoggerThread create(Class cls, boolean createSuspended)
{
	__fpc_virtualclassmethod_pv_t87 classMethodCall = new __fpc_virtualclassmethod_pv_t87();
	new __fpc_virtualclassmethod_pv_t87(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Boolean.TYPE}).fpcDeepCopy(classMethodCall);
	return classMethodCall.invoke(createSuspended);
}

public static TElStandardGlobalLoggerThread create__fpcvirtualclassmethod__(Class /*TElStandardGlobalLoggerThreadClass */ classRef, boolean createSuspended)
{
	TElStandardGlobalLoggerThread result;
	result = new TElStandardGlobalLoggerThread(createSuspended);
	return result;
}

@Override
public void execute()
{
	// Log entries flushing loop

	try
	{
		ArrayList list = new ArrayList();
		try
		{
			while (!getTerminated())
			{
				// Read into a local once, so a concurrent stopAndTerminate that nulls FOwner
				// between the check and the call cannot cause a null dereference.
				TElStandardGlobalLogger owner = FOwner;
				if (owner != null)
				{
					owner.safelyPickLastEntries(list);
				}
				// Runs even when the owner is gone, and frees and clears the entries each pass, so
				// the list is empty before the next pick.
				traceEntriesAndResetList(list);
				SBThreading.sleep(FUpdateTime);
			}
		}
		finally
		{
			Object[] listRef = {list};
			SBUtils.freeAndNil(listRef);
			list = (ArrayList) listRef[0];
		}
		// Written only after the loop ends, so the entries collected by stopAndTerminate are
		// written last.
		traceEntriesAndResetList(FTrailingList);
		Object[] trailingRef = {FTrailingList};
		SBUtils.freeAndNil(trailingRef);
		FTrailingList = (ArrayList) trailingRef[0];
	}
	catch(Throwable e)
	{
	}
}

public final String formatLogEntryString(TSBTraceDestination destination, TElStandardGlobalLoggerEntry entry, boolean formatAppendCRLF)
{
	// Formatting in a definite way for logging.

	String result;
	LoggerFormatLogEntryStringNestedVars nested = new LoggerFormatLogEntryStringNestedVars();
	Date time = entry.FTime;
	int /* Word */  y;
        short[] yearOut = new short[1];
	int /* Word */  mo;
	short[] monthOut = new short[1];
	int /* Word */  d;
        short[] dayOut = new short[1];
	int /* Word */  h;
        short[] hourOut = new short[1];
	int /* Word */  mi;
        short[] minuteOut = new short[1];
	int /* Word */  s;
        short[] secondOut = new short[1];
	int /* Word */  ms;
        short[] millisecondOut = new short[1];
	SBDateUtils.decodeDateTime(time,yearOut, monthOut, dayOut, hourOut, minuteOut, secondOut, millisecondOut);
	y = yearOut[0] & 0xFFFF;
    mo = monthOut[0] & 0xFFFF;
    d = dayOut[0] & 0xFFFF;
    h = hourOut[0] & 0xFFFF;
    mi = minuteOut[0] & 0xFFFF;
    s = secondOut[0] & 0xFFFF;
    ms = millisecondOut[0] & 0xFFFF;

	{
		String[] target = new String[1];
		ArrayHelper.initStringArray(target, 0);
		target[0] = "";
		// Builds the "[year/month/day hour:minute:second.millisecond] " prefix, with the year
		// padded to four digits, milliseconds to three and the other fields to two.
		String[] parts = {"[", intToStrN(nested, (short)(y), 4), "/", intToStrN(nested, (short)(mo), 2), "/", intToStrN(nested, (short)(d), 2), " ", intToStrN(nested, (short)(h), 2), ":", intToStrN(nested, (short)(mi), 2), ":", intToStrN(nested, (short)(s), 2), ".", intToStrN(nested, (short)(ms), 3), "] "};
		ArrayHelper.concatParts(target, parts);
		result = target[0];
	}
	{
		String[] target = new String[1];
		ArrayHelper.initStringArray(target, 0);
		target[0] = result;
		// The tick is cut to a short before padding to ten digits, e.g. a tick of 70000 becomes
		// 4464 and prints as "0000004464".
		String[] parts = {result, "[", intToStrN(nested, (short)(entry.FTick), 10), "] "};
		ArrayHelper.concatParts(target, parts);
		result = target[0];
	}
	{
		String[] target = new String[1];
		ArrayHelper.initStringArray(target, 0);
		target[0] = result;
		// The thread ID printed here is the low 32 bits stored by the entry, shown as eight hex
		// digits.
		String[] parts = {result, "[", SBUtils.intToHex((int)(entry.FThreadID), 8), "] "};
		ArrayHelper.concatParts(target, parts);
		result = target[0];
	}
	{
		String[] target = new String[1];
		ArrayHelper.initStringArray(target, 0);
		target[0] = result;
		String[] parts = {result, "[", entry.FSource, "] "};
		ArrayHelper.concatParts(target, parts);
		result = target[0];
	}
	{
		String[] target = new String[1];
		ArrayHelper.initStringArray(target, 0);
		target[0] = result;
		String[] parts = {result, "(", levelToStr(nested, entry.FLevel), ") "};
		ArrayHelper.concatParts(target, parts);
		result = target[0];
	}
	{
		String[] target = new String[1];
		ArrayHelper.initStringArray(target, 0);
		target[0] = result;
		// Full layout: "[time] [tick] [thread] [source] (level) text".
		ArrayHelper.concatPair(result, entry.FLine, target);
		result = target[0];
	}
	if (formatAppendCRLF)
	{
		{
			String[] target = new String[1];
			ArrayHelper.initStringArray(target, 0);
			target[0] = result;
			ArrayHelper.concatPair(result, "\r\n", target);
			result = target[0];
		}
	}

	return result;
}

public final void stopAndTerminate()
{
	// Picks the remaining entries, detaches from the owner and terminates.

	if (FOwner != null)
	{
		// Picking before clearing FOwner makes sure entries logged since the last flush reach
		// FTrailingList, which execute writes after its loop.
		FOwner.safelyPickLastEntries(FTrailingList);
	}
	FOwner = null;
	terminate();
}

public final void traceEntries(ArrayList list/* of TElStandardGlobalLoggerEntry */) throws IOException
{
	// Traces list entries to the defined destination.

	LoggerTraceEntriesNestedVars nested = new LoggerTraceEntriesNestedVars();
	RandomAccessFile stream;
	String s;


	// Ordinal 6 returns here without opening a file or logging anything, as does an empty list.
	if (list.getCount() == 0 || FDestination.fpcOrdinal() == 6)
	{
	    return;
		}

	stream = null;
	if (FDestination.fpcOrdinal() == 5)
	{
		// A null or empty filename leaves stream null, so entries for ordinal 5 are still
		// formatted but nothing is written.
		if (FFilename != null && FFilename.length() > 0)
		{
			stream = new RandomAccessFile(FFilename, "rw");
			// "rw" opens with the position at the start, so seeking to the end makes each flush
			// append instead of overwriting earlier lines.
			stream.seek(stream.length());
		}
	}

	try
	{
		{
			int low = 0;
			int high = list.getCount() - 1;
			if (high >= low)
			{
				int i = low - 1;
				do
				{
			i++;

					TElStandardGlobalLoggerEntry entry = (TElStandardGlobalLoggerEntry)list.getItem(i);
					if (entryLogLevelFallsIn(nested, entry.FLevel, FLogLevel))
					{
						{
							TSBTraceDestination destination = FDestination;
							// The CRLF terminator is added only for ordinal 5, the file case; each
							// Log.d call is already its own record.
							s = formatLogEntryString(destination, entry, FDestination.fpcOrdinal() == 5);
							switch(FDestination.fpcOrdinal())
							{
								// Ordinals 1 and 2 both go to the Android log with tag "Debug";
								// other ordinals fall to default and emit nothing.
								case 1: 
								case 2: 
								{
									Log.d("Debug", s);
									break;
								}
								case 5: 
								{
									// Text is encoded as UTF-8 before writing, so non-ASCII
									// sources or messages keep their characters in the file.
									if (stream != null) stream.write(SBUtils.byteArrayToJByteArray(SBStrUtils.strToUTF8(s)));
									break;
								}
								default: 
								{
									break;
								}
							}
						}
					}
				}
				while (!(i == high));
			}
		}
	}
	finally
	{
		// Closing in finally releases the file handle even when a write throws partway through the
		// list.
		if (stream != null)
			stream.close();
		Object[] streamRef = {stream};
		SBUtils.freeAndNil(streamRef);
		stream = (RandomAccessFile) streamRef[0];
	}
}

public final void traceEntriesAndResetList(ArrayList list/* of TElStandardGlobalLoggerEntry */) throws IOException
{
	// Traces entries and then flushes and makes list empty.

	traceEntries(list);
	// traceEntries runs outside this try, so if it throws, the entries are neither freed nor
	// cleared; once it succeeds, the list is cleared even if freeing an entry fails.
	try
	{
		{
			int low = 0;
			int high = list.getCount() - 1;
			if (high >= low)
			{
				int i = low - 1;
				do
				{
					i++;
					((TElStandardGlobalLoggerEntry)list.getItem(i)).Free();
				}
				while (!(i == high));
			}
		}

	}
	finally
	{
		list.clear();
	}
}

}
