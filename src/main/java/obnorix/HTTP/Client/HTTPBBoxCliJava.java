/*
 * Declares a final class with no fields or methods, so it cannot be extended.
 */
package obnorix.HTTP.Client;

final public class HTTPBBoxCliJava
{
}
