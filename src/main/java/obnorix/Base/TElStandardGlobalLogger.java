package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElStandardGlobalLogger extends TElCustomGlobalLogger
{
	static 
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}


// collection of logger entries that are yet to flush
protected ArrayList FList = new  ArrayList();

// a lock that protects the list collection from
// concurrent access
protected DestructibleObject FListLock = new  TElSharedResource();

// flushing thread
protected DestructibleObject FThread; // TElStandardGlobalLoggerThread

// defines the delay between flushes
// (in milliseconds, 5000 ms = 5 sec by default)
protected int FUpdateTime = 5000;

// defines the output filename, used with the file destination
protected String FFilename;

// defines the output destination for the log
// (tdDefault by default)
protected TSBTraceDestination FDestination = TSBTraceDestination.tdDefault;


public TElStandardGlobalLogger()
{
	super();
}

@Override
public void Destroy()
{
	// Basic component destructor.

	stopThread(false);
	clearList();
	Object[] listRef = {FList};
	SBUtils.freeAndNil(listRef);
	FList = (ArrayList) listRef[0];
	Object[] lockRef = {FListLock};
	SBUtils.freeAndNil(lockRef);
	FListLock = (DestructibleObject) lockRef[0];

	super.Destroy();
}

public final void clearList()
{
	// Making list empty. No data saved.

	((TElSharedResource)FListLock).waitToWrite();
	try
	{
		{
			int low = 0;
			int high = FList.getCount() - 1;
			if (high >= low)
			{
				int i = low - 1;
				do
				{
					i++;
					((TElStandardGlobalLoggerEntry)FList.getItem(i)).Free();
				}
				while (!(i == high));
			}
		}

		FList.clear();
	}
	finally
	{
		((TElSharedResource)FListLock).done();
	}
}

/** 
 *  A property holding the output trace destination.
 *  <p>The possible values of this property are specified in the
 *  TSBTraceDestination type.</p>
 *  @group	Properties
 */
public TSBTraceDestination getDestination()
{
	// Returns TraceDestination value.

	return FDestination;
}

/** 
 *  The path to the log file.
 *  <p>The Filename property is used only with the file destination.</p>
 *  @group	Properties
 */
public String getFilename()
{
	// Returns filename (path + name) of trace file.

	return FFilename;
}

/** 
 *  The delay between flushes, in milliseconds. 
 *  @group	Properties
 */
public int getUpdateTime()
{
	// Returns UpdateTime period, in ms.

	return FUpdateTime;
}

@Override
public void internalLogEntry(TSBGlobalLoggerLevel logLevel, String source, String data)
{
	// Internal method, adds entries to list,

	TElStandardGlobalLoggerEntry entry = new  TElStandardGlobalLoggerEntry(logLevel, source, data);
	((TElSharedResource)FListLock).waitToWrite();
	try
	{
		FList.add(entry);
	}
	finally
	{
		((TElSharedResource)FListLock).done();
	}
}

// internal method
// moves the pending entries to the given list
// and empties the own list (thread-safe)
public final void safelyPickLastEntries(ArrayList list/* of TElStandardGlobalLoggerEntry */)
{
	((TElSharedResource)FListLock).waitToWrite();
	try
	{
		{
			int low = 0;
			int high = FList.getCount() - 1;
			if (high >= low)
			{
				int i = low - 1;
				do
				{
					i++;
					list.add(FList.getItem(i));
				}
				while (!(i == high));
			}
		}

		FList.clear();
	}
	finally
	{
		((TElSharedResource)FListLock).done();
	}
}

public void setDestination(TSBTraceDestination value)
{
	// Sets TraceDestination value.

	FDestination = value;
}

@Override
public void setEnabled(boolean value)
{
	// Sets Enabled value.

	if (FEnabled != value)
	{
		if (!value)
		{
			stopThread(false);
		}
		else
		{
			startThread();
		}
		FEnabled = value;
	}
}

public void setFilename(String value)
{
	// Sets Filename value.

	FFilename = value;
}

public void setUpdateTime(int value)
{
	// Sets UpdateTime value.

	FUpdateTime = value;
}

public final void startThread()
{
	// Starts the flushing thread.

	if (FThread != null)
	{
		stopThread(false);
	}
	FThread = new  TElStandardGlobalLoggerThread(this);
	((TElStandardGlobalLoggerThread)FThread).setFreeOnTerminate(true);
	((TElStandardGlobalLoggerThread)FThread).resume();
}

public final void stopThread(boolean wait)
{
	// Deletes thread if it exists.

	if (FThread != null)
		try
		{
			((TElStandardGlobalLoggerThread)FThread).stopAndTerminate();
			if (wait)
			{
				((TElStandardGlobalLoggerThread)FThread).waitFor();
			}
		}
		finally
		{
			FThread = null;
		}
}

}
