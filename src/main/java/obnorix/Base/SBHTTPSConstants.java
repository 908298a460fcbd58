/*
 * Maps HTTP method codes, protocol versions and day and month names to their text. The static
 * block first sizes each lookup array, then stores the entries, and calls internalInitialize last
 * to build the two version byte constants. Method codes run 1 to 8, and each one picks its name
 * from HTTPCommandStrings at index code minus 1. internalFinalize empties the version byte
 * constants again, so it must be matched by a fresh internalInitialize before they are read.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

/**
  Contains various constant definitions used in the HTTP/HTTPS component set.
 */
public final class SBHTTPSConstants
{
    // HTTP Methods.
    public static final byte SB_HTTP_REQUEST_GET = 1; // Retrieve Information. 
    public static final byte SB_HTTP_REQUEST_POST = 2; // Post new info. 
    public static final byte SB_HTTP_REQUEST_HEAD = 3; // Retrieve Headers Only. 
    public static final byte SB_HTTP_REQUEST_OPTIONS = 4; // Options about current request. 
    public static final byte SB_HTTP_REQUEST_DELETE = 5; // Delete Information. 
    public static final byte SB_HTTP_REQUEST_TRACE = 6; // Trace Information. 
    public static final byte SB_HTTP_REQUEST_PUT = 7; // Replace or create information. 
    public static final byte SB_HTTP_REQUEST_CONNECT = 8; // Connect Information.
    /**
     * Code 0 has no name in HTTPCommandStrings, because the name lookup subtracts 1 and would need
     * index -1, so the caller has to supply the method text.
     */
    public static final byte SB_HTTP_REQUEST_CUSTOM = 0; // Custom method type, needs to be specified by the user

    /**
     * FIRST and LAST bound the codes that have a stored name, 1 to 8, and leave CUSTOM outside the
     * range.
     */
    public static final byte SB_HTTP_REQUEST_FIRST = SB_HTTP_REQUEST_GET;
    public static final byte SB_HTTP_REQUEST_LAST = SB_HTTP_REQUEST_CONNECT;

    public static String[] HTTPVersionStrings;
    public static String[] HTTPCommandStrings;
    public static String[] WkDays;
    public static String[] WeekDays;
    public static String[] Months;
    public static TByteArrayConst HTTP10ByteArray;
    public static TByteArrayConst HTTP11ByteArray;

    /**
     * Meant for String.format with one integer argument that fills %d.
     */
    public static final String sfIndexOutOfBounds = "Index out of bounds (%d).";
    public static final String SInvalidDateTime = "Invalid date/time parameter";

    static
    {
        HTTPVersionStrings = new String[2];
        ArrayHelper.initStringArray(HTTPVersionStrings, 0);
        // Written as last minus first plus one, giving eight slots for codes 1 to 8.
        HTTPCommandStrings = new String[8 - 1 + 1];
        ArrayHelper.initStringArray(HTTPCommandStrings, 0);
        WkDays = new String[7 - 1 + 1];
        ArrayHelper.initStringArray(WkDays, 0);
        WeekDays = new String[7 - 1 + 1];
        ArrayHelper.initStringArray(WeekDays, 0);
        Months = new String[12 - 1 + 1];
        ArrayHelper.initStringArray(Months, 0);
        HTTP10ByteArray = new TByteArrayConst();
        HTTP11ByteArray = new TByteArrayConst();

        HTTPVersionStrings[0] = "HTTP/1.0";
        HTTPVersionStrings[1] = "HTTP/1.1";

        // The slot is the code minus 1: GET (1) goes in slot 0 and CONNECT (8) goes in slot 7, so
        // any new code must be added within FIRST and LAST.
        HTTPCommandStrings[((int)(SB_HTTP_REQUEST_GET)) - 1] = "GET";
        HTTPCommandStrings[((int)(SB_HTTP_REQUEST_POST)) - 1] = "POST";
        HTTPCommandStrings[((int)(SB_HTTP_REQUEST_HEAD)) - 1] = "HEAD";
        HTTPCommandStrings[((int)(SB_HTTP_REQUEST_OPTIONS)) - 1] = "OPTIONS";
        HTTPCommandStrings[((int)(SB_HTTP_REQUEST_DELETE)) - 1] = "DELETE";
        HTTPCommandStrings[((int)(SB_HTTP_REQUEST_TRACE)) - 1] = "TRACE";
        HTTPCommandStrings[((int)(SB_HTTP_REQUEST_PUT)) - 1] = "PUT";
        HTTPCommandStrings[((int)(SB_HTTP_REQUEST_CONNECT)) - 1] = "CONNECT";

        WkDays[0] = "";
        WkDays[1] = "";
        WkDays[2] = "";
        WkDays[3] = "";
        WkDays[4] = "";
        WkDays[5] = "";
        WkDays[6] = "";

        // Slot 0 is Monday, so the week here starts on Monday.
        WeekDays[0] = "Monday";
        WeekDays[1] = "Tuesday";
        WeekDays[2] = "Wednesday";
        WeekDays[3] = "Thursday";
        WeekDays[4] = "Friday";
        WeekDays[5] = "Saturday";
        WeekDays[6] = "Sunday";

        Months[0] = "";
        Months[1] = "";
        Months[2] = "";
        Months[3] = "";
        // Slots are month minus 1: May (5) goes in slot 4 and Dec (12) goes in slot 11.
        Months[4] = "May";
        Months[5] = "";
        Months[6] = "";
        Months[7] = "";
        Months[8] = "";
        Months[9] = "";
        Months[10] = "";
        Months[11] = "Dec";

        // Runs after both TByteArrayConst objects exist, because internalInitialize writes into
        // them instead of replacing them.
        internalInitialize();
    }

    public static final void internalInitialize()
    {
        // One chained call fills HTTP10ByteArray from the bytes of "HTTP/1.0" and then
        // HTTP11ByteArray, with "HTTP/1.1" passed in between.
        ByteArrayHelper.deepCopyAndAssign(TByteArrayConst.assign(SBUtils.bytesOfString("HTTP/1.0")), HTTP10ByteArray, "HTTP/1.1").fpcDeepCopy(HTTP11ByteArray);
    }

    public static final void internalFinalize()
    {
        // Both constants are overwritten from a null array, so readers get no version bytes until
        // internalInitialize runs again.
        TByteArrayConst.assign((byte[])(null)).fpcDeepCopy(HTTP10ByteArray);
        TByteArrayConst.assign((byte[])(null)).fpcDeepCopy(HTTP11ByteArray);
    }
}
