/*
 * Declares a final class with no members, so it carries no state or behaviour.
 */
package obnorix.SFTP;

public final class SFTPBBoxCommonJava
{
}
