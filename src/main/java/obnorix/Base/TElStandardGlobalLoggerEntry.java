/*
 * Holds one log record: the level, source and text passed to the three-argument constructor, plus
 * the calling thread's ID, the tick count and the UTC time captured at that moment, for the logger
 * thread to format later.
 */
package obnorix.Base;

import java.util.Date;

class TElStandardGlobalLoggerEntry extends TSBBaseObject
{
	static 
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}


protected TSBGlobalLoggerLevel FLevel;

protected String FSource;

protected String FLine;


protected long FThreadID;



protected int FTick;

protected Date FTime;


public TElStandardGlobalLoggerEntry()
{
	super();
}

@Override
public void Destroy()
{
	// Basic component destructor.

	FSource = "";
	FLine = "";

	super.Destroy();
}

public TElStandardGlobalLoggerEntry(TSBGlobalLoggerLevel logLevel, String source, String data)
{
	FLevel = logLevel;
	FSource = source;
	FLine = data;
	// The mask keeps only the low 32 bits as a non-negative long, so the formatter can print it as
	// eight hex digits.
	FThreadID = SBUtils.getCurrentThreadID() & 0xffffffffL;
	FTick = (int) SBDateUtils.getTickCount();
	FTime = SBDateUtils.utcNow();
}

}
