/*
 * Declares an empty final public class with no fields or methods of its own.
 */
package obnorix.KMIP.Client;

public final class SBKMIPClient
{

} // SBKMIPClient
