package app.crypto.support;

import java.text.Collator;

public final class CollatorCache extends ThreadLocal {
    public CollatorCache() {
    }

    @Override // java.lang.ThreadLocal
    public final Object initialValue() {
        // Each thread gets its own clone, since one Collator must not be shared across threads.
        return Collator.getInstance().clone();
    }
}
