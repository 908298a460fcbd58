/*
 * Holds an on/off flag and a log level for a logger whose output comes from internalLogEntry,
 * which does nothing here and is meant to be overridden; each instance starts disabled at glmNone.
 */
package obnorix.Base;

public class TElCustomGlobalLogger extends TSBBaseObject 	
{
	protected boolean FEnabled;
	protected TSBGlobalLoggerLevel FLogLevel;

	@Override
	public void Destroy()   
	{
		super.Destroy();
	}

	public boolean getEnabled() 
	{
		return FEnabled;
	}

	public TSBGlobalLoggerLevel getLogLevel()	
	{
		TSBGlobalLoggerLevel Result = TSBGlobalLoggerLevel.glmNone;
		Result = FLogLevel;
		return Result;
	}

	public void internalLogEntry(TSBGlobalLoggerLevel aLoggerLevel, String aLoggerMessage, String aLoggerSourceName) 
	{
		
	}

	public final void logEntry(TSBGlobalLoggerLevel aLoggerLevel, String aLoggerMessage, String aLoggerSourceName) 
	{
		// Only the flag is checked here; the message's level is not compared with FLogLevel before
		// forwarding.
		if (FEnabled)
			internalLogEntry(aLoggerLevel, aLoggerMessage, aLoggerSourceName);
	}

	public void setEnabled(boolean aValue) 
	{
		FEnabled = aValue;
	}

	public void setLogLevel(TSBGlobalLoggerLevel aValue) 
	{
		FLogLevel = aValue;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	{
		FEnabled = false;
		FLogLevel = TSBGlobalLoggerLevel.glmNone;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
