/*
 * Holds the package-private message for a handler that must run synchronously.
 */
package obnorix.SSHServer;

public final class SBSSHHandlers {
    final static String SHandlerMustBeSynchronous = "Handler must be synchronous";

}
