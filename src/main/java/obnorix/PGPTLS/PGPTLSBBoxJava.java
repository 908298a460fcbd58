/*
 * Declares an empty final class with no members in this package.
 */
package obnorix.PGPTLS;

public final class PGPTLSBBoxJava {
}
