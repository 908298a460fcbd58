package app.crypto.support;

public class DestructibleObject {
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
