/*
 * Declares opening, data-arrival notification, optionally forced closing and an active-state
 * query.
 */
package obnorix.Base;

public interface IElTransport {

  void open();
  void dataAvailable();
  void close(boolean forced);
  boolean getActive();

}
