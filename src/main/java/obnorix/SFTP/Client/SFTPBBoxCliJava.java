/*
 * Declares an empty public final class with no members at all.
 */
package obnorix.SFTP.Client;

public final class SFTPBBoxCliJava
{
}
