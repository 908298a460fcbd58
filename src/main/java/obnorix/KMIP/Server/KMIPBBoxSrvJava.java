/*
 * Declares an empty final class with no members or behavior.
 */
package obnorix.KMIP.Server;

public final class KMIPBBoxSrvJava
{
}
