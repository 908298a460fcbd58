package obnorix.DAVServer;

/**
 * Represents a limit-freebusy-set property.
 */
public class TElWebDAVLimitFreeBusySet extends TElWebDAVTimeRangeBase
{
}
