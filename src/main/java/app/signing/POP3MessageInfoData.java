/*
 * Copyable record of a kind code, a numeric timestamp and a label. The constructor and reset set
 * them to 0, 0 and an empty label.
 */
package app.signing;

public final class POP3MessageInfoData extends CloneableState {
    public int kind;
    public long timestamp;
    public String label;

    @Override
    public final CloneableState newInstance() {
        return new POP3MessageInfoData();
    }

    @Override
    public final void copyFrom(CloneableState other) {
        // A null source resets to the defaults instead of throwing, unlike the other
        // CloneableState records here.
        if (other == null) {
            reset();
        } else if (other instanceof POP3MessageInfoData rhs) {
            kind = rhs.kind;
            timestamp = rhs.timestamp;
            label = rhs.label;
        } else {
            ValueUtils.throwInvalidObjectType();
        }
    }

    public POP3MessageInfoData() {
        reset();
    }

    public final void reset() {
        kind = 0;
        timestamp = 0L;
        label = "";
    }
}
