/*
 * Declares a final class with no fields or methods.
 */
package obnorix.HTTPServer;

public final class HTTPBBoxSrvJava
{
}
