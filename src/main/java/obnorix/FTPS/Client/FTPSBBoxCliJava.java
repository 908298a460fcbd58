/*
 * A final class with no members; nothing can subclass it.
 */
package obnorix.FTPS.Client;

public final class FTPSBBoxCliJava {
}
