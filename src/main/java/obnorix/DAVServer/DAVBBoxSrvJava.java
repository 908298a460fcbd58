/*
 * Declares an empty final class with no fields or methods.
 */
package obnorix.DAVServer;

public final class DAVBBoxSrvJava
{
}
