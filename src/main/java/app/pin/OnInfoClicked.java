/*
 * Data-free view event compared by type only: any two OnInfoClicked objects are equal and share
 * the constant hash.
 */
package app.pin;

public final class OnInfoClicked extends ViewEvent {
    /**
     * Reusable instance; creating new ones is allowed and does not affect equality.
     */
    public static final OnInfoClicked instance = new OnInfoClicked();

    public OnInfoClicked(){
        super(0);
    }

    @Override
    public final boolean equals(Object other) {
        return this == other || other instanceof OnInfoClicked;
    }

    @Override
    public final int hashCode() {
        return -2113874368;
    }

    @Override
    public final String toString() {
        return "OnInfoClicked";
    }
}
