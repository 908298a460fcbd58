/*
 * Declares a final class with no fields, methods or constructors.
 */
package obnorix.PGPSSH;

public final class PGPSSHBBoxJava
{
}
