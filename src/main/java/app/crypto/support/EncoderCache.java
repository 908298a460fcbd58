package app.crypto.support;

import java.util.WeakHashMap;

/**
 * Each thread gets its own weak map, as encoders keep per-call state.
 */
public final class EncoderCache extends ThreadLocal {
    public EncoderCache() {
    }

    @Override // java.lang.ThreadLocal
    public final Object initialValue() {
        return new WeakHashMap();
    }
}
