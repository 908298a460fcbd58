/*
 * Empty final class with no fields or methods; nothing to call.
 */
package obnorix.KMIP;

public final class SBKMIPMessage
{
}
