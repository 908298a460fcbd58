/*
 * Declares an empty final class with no fields or methods.
 */
package obnorix.SSHServer;

public final class SBSSHConnectionHandler {

}
