/*
 * Final class with no members; it only occupies a name in the package.
 */
package obnorix.PGP.TLS;

public final class PGPTLSBBoxJava
{
}
