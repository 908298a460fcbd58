/*
 * Empty final class with no members.
 */
package obnorix.SSL.Client;

public final class SBSocketClient
{

}
