/*
 * Plain mutable holder; the fields start out as null, false and null.
 */
package app.signing;

/** A name/flag/data triple. */
public final class NamedFlaggedData {
    public String name;
    public boolean flag;
    public byte[] data;
}
