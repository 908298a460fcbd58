package app.crypto.support;

import java.util.WeakHashMap;

/**
 * Each thread gets its own weak map, as decoders keep per-call state.
 */
public final class DecoderCache extends ThreadLocal {
    public DecoderCache() {
    }

    @Override // java.lang.ThreadLocal
    public final Object initialValue() {
        return new WeakHashMap();
    }
}
