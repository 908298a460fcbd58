package app.signing;

/**
 * Callbacks that request a key; each takes a cancel array the listener can set.
 */
public interface KeyEvents {

    void fireEntryKeyNeeded(String param1, boolean[] cancel);

    void fireKeyNeeded(boolean[] cancel);
}
