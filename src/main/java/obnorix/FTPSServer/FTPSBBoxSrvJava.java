/*
 * Declares a final class with no members, so it holds nothing and cannot be subclassed.
 */
package obnorix.FTPSServer;

public final class FTPSBBoxSrvJava
{
}
