/*
 * Mutable holder of start and length integers and name and value strings.
 */
package app.signing;

public final class ParseInfo {
   public int start;
   public int length;
   public String name;
   public String value;
}
