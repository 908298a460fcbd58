/*
 * Keeps one process-wide default logger, creates the standard logger on first use and lets callers
 * swap it. Ownership is tracked so that only a logger this class owns is unregistered and freed
 * when it is replaced. Creation and replacement both run under the global lock.
 * recordEntryInGlobalLog goes through the getter, so logging alone is enough to create the
 * default.
 */
package obnorix.Base;

public final class SBLogger
{
  static TElCustomGlobalLogger G_DefaultGlobalLogger;
  static boolean G_DefaultGlobalLoggerOwned;
  
  public static final TElCustomGlobalLogger getDefaultGlobalLogger()
  {
    if (G_DefaultGlobalLogger == null)
    {
      SBUtils.acquireGlobalLock();
      try
      {
        // Checked again under the lock so two threads that both passed the first test create only
        // one logger.
        if (G_DefaultGlobalLogger == null)
        {
          TElCustomGlobalLogger n_DefaultGlobalLogger = new TElStandardGlobalLogger();
          SBUtils.registerGlobalObject(n_DefaultGlobalLogger);
          G_DefaultGlobalLogger = n_DefaultGlobalLogger;
          G_DefaultGlobalLoggerOwned = true;
        }
      }
      finally
      {
        SBUtils.releaseGlobalLock();
      }
    }
    return G_DefaultGlobalLogger;
  }
  
  
  public static final void recordEntryInGlobalLog(TSBGlobalLoggerLevel Level, String Message, String Facility)
  {
    getDefaultGlobalLogger().logEntry(Level, Message, Facility);
  }
  
  public static final void setDefaultGlobalLogger(TElCustomGlobalLogger value, boolean isOwned)
  {
    if (value != G_DefaultGlobalLogger)
    {
      SBUtils.acquireGlobalLock();
      try
      {
        TElCustomGlobalLogger n_DefaultGlobalLogger = G_DefaultGlobalLogger;
        G_DefaultGlobalLogger = value;
        // A logger that was supplied as not owned is left alone; its caller keeps it.
        if ((n_DefaultGlobalLogger != null) && (G_DefaultGlobalLoggerOwned))
        {
          SBUtils.unregisterGlobalObject(n_DefaultGlobalLogger);
          Object[] a=new Object[] {n_DefaultGlobalLogger};
          SBUtils.freeAndNil(a);
          n_DefaultGlobalLogger = (TElCustomGlobalLogger)a[0];
        }
        G_DefaultGlobalLoggerOwned = isOwned;
        // Only an owned logger is registered, which matches the owned-only cleanup above.
        if ((isOwned) && (value != null))
          SBUtils.registerGlobalObject(value);
      }
      finally
      {
        SBUtils.releaseGlobalLock();
      }
    }
  }
}
