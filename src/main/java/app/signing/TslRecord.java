/*
 * Holds one indexed entry with a value, name and description, all public and mutable.
 */
package app.signing;

public final class TslRecord {

    public int index;

    public String value;

    public String name;

    public String description;
}
