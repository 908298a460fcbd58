/*
 * Lets implementers expose a single timestamp as a long value.
 */
package app.signing;

public interface Timestamped {
  long getTimestamp();
}
