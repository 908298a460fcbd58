/*
 * Holds the package-private message for a server that is not assigned.
 */
package obnorix.SSHServer;

public final class SBSSHPubKeyHandler {
    final static String sServerNotAssigned = "Server was not assigned";

}
