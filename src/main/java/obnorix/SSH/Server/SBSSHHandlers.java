/*
 * Holds one package-private message string constant for use within this package.
 */
package obnorix.SSH.Server;

public final class SBSSHHandlers
{
    static final String SHandlerMustBeSynchronous = "Handler must be synchronous";
}
