package obnorix.HTTP.Client;

import obnorix.Base.SBStrUtils;

/**
 * Content types for XML and JSON responses. Several JSON spellings are listed, and each is a
 * separate constant.
 */
public final class SBRESTClient
{
    /** @exclude */
    static final String SXMLContent1 = "application/xml";
    /** @exclude */
    static final String SXMLContent2 = "text/xml";
    /** @exclude */
    static final String SJSONContent1 = "application/json";
    /** @exclude */
    static final String SJSONContent2 = "application/x-javascript";
    /** @exclude */
    static final String SJSONContent3 = "text/javascript";
    /** @exclude */
    static final String SJSONContent4 = "text/x-javascript";
    /** @exclude */
    static final String SJSONContent5 = "text/x-json";
    /** @exclude */
    static final String SJSONContent6 = "text/json";
    /**
     * rrtUnknown is 0, the default value of an unset short field, so an unassigned type reads as
     * unknown.
     */
    public static final short rrtUnknown = 0 /* enum item */;
    public static final short rrtXML = 1 /* enum item */;
    public static final short rrtJSON = 2 /* enum item */;

    /**
     * Checks if the first string contains the second one.
     * @param s1 The first string.
     * @param s2 The second string.
     */
    public static final boolean contains(String s1, String s2)
    {
        // Returns true only when stringIndexOf reports a position of 1 or more for s2 within s1.
        return SBStrUtils.stringIndexOf(s1, s2) >= 1;
    }
}
