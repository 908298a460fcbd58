/*
 * Holds four package-private error message strings that only classes in this package can read.
 */
package obnorix.SSH.Server;

public final class SBSSHPubKeyServer
{
    static final String SErrorUnsupportedVersion = "Unsupported version";
    static final String SUnsupportedFeature = "Unsupported feature";
    static final String SKeyParseError = "Key parse error";
    static final String SInvalidObjectType = "Invalid object type";
}
