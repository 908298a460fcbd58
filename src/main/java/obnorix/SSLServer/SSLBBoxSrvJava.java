/*
 * A final class with no members, so it has no behaviour.
 */
package obnorix.SSLServer;

public final class SSLBBoxSrvJava 
{
}
