/*
 * An empty final class that declares no fields, methods or constructors.
 */
package obnorix.SSH.Server;

public final class SBSSHConnectionHandler
{
}
