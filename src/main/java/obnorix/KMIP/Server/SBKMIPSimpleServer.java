/*
 * Declares a final class with no fields or methods of its own.
 */
package obnorix.KMIP.Server;

public final class SBKMIPSimpleServer {
}
