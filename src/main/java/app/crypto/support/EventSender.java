package app.crypto.support;

/**
 * Root object of the library: the "sender" handed to every event. Destroy is the destructor
 * that subclasses override; Free runs it at most once.
 */
public class EventSender {
    private boolean DestructorCalled;

    public void Destroy() {
    }

    /**
     * Destroy runs at most once, whether reached through Free or finalize.
     */
    public final void Free() {
        if (!this.DestructorCalled) {
            this.DestructorCalled = true;
            Destroy();
        }
    }

    @Override
    public void finalize() {
        Free();
    }
}
