/*
 * Empty final class in this package with no members.
 */
package obnorix.DAV.Client;

public final class DAVBBoxCliJava
{
}
