package app.signing;

// Defines functionality necessary to handle a specific event source instance.

public interface MessageHandler
{
    /**
     * Called with an event source to act on.
     */
    void handleMessage(Components.EventSource source);
}
