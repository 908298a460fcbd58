package obnorix.ZIP;

/** This class contains some variables and procedures which are commonly used by the archive classes */
final public class SBArcBase {


    /** Number of calls to tickCounter */
    static long G_TickCounter = (long) 0;

    static final String SNoOutputHandler = "No output handler";

    /**
     * Controls whether UTC time (rather than local time) is used for the time fields of new archive entries.
     * Default value is true.
     * */
    static boolean UseUTCTimeInNewEntries = true;

    /** Tick count limit */
    static int tickCounterMaxCount = 24;


    /**
     * Returns whether UTC time is used for the time fields of new archive entries. <br>
     * Default value is true.
     * */
    public static final boolean getUseUTCTimeInNewEntries() {
        return UseUTCTimeInNewEntries;
    }


    /**
     * Sets whether UTC time is used for the time fields of new archive entries. <br>
     * Default value is true.
     * */
    public static final void setUseUTCTimeInNewEntries(boolean value) {
// The flag is static, so it applies to every archive in the process rather than to one instance.
UseUTCTimeInNewEntries = value;
    }


    /** Increments tick counter value by one each time it is called */
    public static final void tickCounter() {
        // A plain increment with no limit check; tickCounterMaxCount is not consulted here.
        G_TickCounter++;
    }


}
