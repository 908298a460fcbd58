package app.crypto.support;

/** A per-thread one-slot holder: each thread's get() gives its own Object[1], empty at first. */
public class NumberBuffer extends ThreadLocal<Object[]> {
    @Override
    protected Object[] initialValue() {
        return new Object[1];
    }
}
