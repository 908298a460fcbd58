package app.signing;

/**
 * Three string fields, "" by default, copied as a unit.
 */
public final class LabeledTripleState extends CloneableState {
    public String label = "";
    public String kind = "";
    public String detail = "";

    @Override
    public final CloneableState newInstance() {
        return new LabeledTripleState();
    }

    /**
     * Copies all three fields. A source of any other type goes to throwInvalidObjectType.
     */
    @Override
    public final void copyFrom(final CloneableState x) {
        if (!(x instanceof LabeledTripleState)) {
            ValueUtils.throwInvalidObjectType();
        } else {
        	this.label 	= (x instanceof LabeledTripleState ? (LabeledTripleState) x : null).label;
        	this.kind	= (x instanceof LabeledTripleState ? (LabeledTripleState) x : null).kind;
        	this.detail	= (x instanceof LabeledTripleState ? (LabeledTripleState) x : null).detail;
        }
    }
}
