/*
 * Implements ConfigMarker with no fields; constructed with an SshClientComponent parent.
 */
package app.signing;

public final class EntryHolder implements ConfigMarker {
    public EntryHolder(SshClientComponent parent) {
    }
}
