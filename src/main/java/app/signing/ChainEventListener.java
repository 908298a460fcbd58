package app.signing;

public interface ChainEventListener
{
    /**
     * Reports an event by numeric ID, with subject and message text.
     */
    void onEvent(int eventID, String subject, String message);
}
