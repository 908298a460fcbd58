/*
 * Holds only the error message texts used by the data stream code, with no methods.
 */
package obnorix.Cloud;

public final class SBAuthDataStream {
    static final String SUnexpectedEndOfData = "Unexpected end of data";
    static final String SStreamNotReadable = "Stream is not readable";
    static final String SInvalidDigest = "Invalid digest";
    static final String SCancelledByUser = "Cancelled by user";
}
