/*
 * Abstract handler base that pairs a SignatureOptions collection with a label string; clearLabel
 * empties the label whatever argument it gets.
 */
package app.signing;

public abstract class LabeledCollection extends ConfigPropertyHandler {
    public final SignatureOptions items = new SignatureOptions();
    public String label;

    public LabeledCollection(Object converter, Object ctx) {
        super(converter, ctx);
    }

    public final void clearLabel(String optName) {
        label = "";
    }
}
