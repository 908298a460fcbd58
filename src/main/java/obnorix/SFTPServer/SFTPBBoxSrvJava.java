/*
 * An empty final class with no fields or methods.
 */
package obnorix.SFTPServer;

public final class SFTPBBoxSrvJava
{
}
