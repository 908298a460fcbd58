/*
 * Holds package-private messages for unsupported features and versions, invalid object types and
 * key parse failures.
 */
package obnorix.SSHServer;

public final class SBSSHPubKeyServer {
    final static String SUnsupportedFeature = "Unsupported feature";
    final static String SErrorUnsupportedVersion = "Unsupported version";
    final static String SInvalidObjectType = "Invalid object type";
    final static String SKeyParseError = "Key parse error";

}
