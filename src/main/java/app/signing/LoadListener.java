/*
 * Extends SignatureEventSink with one fireLoaded callback that takes a boolean array.
 */
package app.signing;

public interface LoadListener extends SignatureEventSink {
   void fireLoaded(boolean[] result);
}
