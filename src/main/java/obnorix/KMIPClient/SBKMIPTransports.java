/*
 * Declares an empty final class that has no members and no behaviour.
 */
package obnorix.KMIPClient;

public final class SBKMIPTransports
{
}
