/*
 * Public final class with no members, relying on Java's implicit default constructor.
 */
package obnorix.Cloud;

public final class CloudBBoxJava
{
}
