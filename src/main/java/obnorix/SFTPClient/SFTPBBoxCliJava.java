/*
 * Declares an empty final class with no members in this package.
 */
package obnorix.SFTPClient;

public final class SFTPBBoxCliJava
{

}
