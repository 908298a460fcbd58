/*
 * Collects upper-case media type strings for timestamp queries and their replies, along with
 * generic octet-stream and JSON types, as package-visible constants; the class has no methods and
 * holds no mutable state.
 */
package obnorix.HTTP.Client;

public final class SBHTTPTSPClient
{
    /** @exclude */
    static final String sTimestampOctetStream = "APPLICATION/OCTET-STREAM";
    /** @exclude */
    static final String sTimestampBinaryOctetStream = "BINARY/OCTET-STREAM";
    /** @exclude */
    static final String sApplicationJSON = "APPLICATION/JSON";
    /** @exclude */
    static final String sTimestampQuery = "APPLICATION/TIMESTAMP-QUERY";
    /** @exclude */
    static final String sTimestampResult = "APPLICATION/TIMESTAMP-RESULT";
    /** @exclude */
    static final String sTimestampReply = "APPLICATION/TIMESTAMP-REPLY";
    /** @exclude */
    static final String sTimestampResponse = "APPLICATION/TIMESTAMP-RESPONSE";
}
