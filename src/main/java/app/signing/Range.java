/*
 * Mutable pair of start and end indexes delimiting a span.
 */
package app.signing;

public final class Range {

    public int startIndex;

    public int endIndex;

}
