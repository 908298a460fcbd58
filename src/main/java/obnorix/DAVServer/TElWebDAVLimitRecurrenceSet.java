package obnorix.DAVServer;

/**
 * Represents the limit-recurrence-set property.
 */
public class TElWebDAVLimitRecurrenceSet extends TElWebDAVTimeRangeBase
{
}
