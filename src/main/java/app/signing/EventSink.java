/*
 * Marker interface adding nothing to MessageEventListener; it only names that contract.
 */
package app.signing;

public interface EventSink extends MessageEventListener
{
}
