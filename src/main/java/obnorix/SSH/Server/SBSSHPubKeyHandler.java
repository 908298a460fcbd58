/*
 * Holds one package-private message string that only classes in this package can read.
 */
package obnorix.SSH.Server;

public final class SBSSHPubKeyHandler
{
    static final String sServerNotAssigned = "Server was not assigned";
}
