/*
 * One generic event callback carrying sender, ID, name and code.
 */
package app.signing;

public interface EventNotifier {
  void onEvent(Object sender, int eventID, String eventName, int code);
}
