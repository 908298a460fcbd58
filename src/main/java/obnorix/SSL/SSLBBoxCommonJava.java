/*
 * Declares a final class with no fields, methods or constructors of its own.
 */
package obnorix.SSL;

public final class SSLBBoxCommonJava
{
}
