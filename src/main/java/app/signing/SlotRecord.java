/*
 * Plain mutable holder that pairs an offset and a pending flag with a KeyMaterialRecord entry.
 */
package app.signing;

public final class SlotRecord {
    public long offset;
    public KeyMaterialRecord entry;
    public boolean pending;
}
