/*
 * View event without fields; equals accepts any OnPositionSignatureClick, keeping equal objects on
 * the same constant hash as the hashCode contract requires.
 */
package app.pin;

public final class OnPositionSignatureClick extends ViewEvent {
    public static final OnPositionSignatureClick instance = new OnPositionSignatureClick();

    public OnPositionSignatureClick(){
        super(0);
    }

    /**
     * The identity check only short-circuits; instanceof alone decides the same result.
     */
    @Override
    public final boolean equals(Object other) {
        return this == other || other instanceof OnPositionSignatureClick;
    }

    @Override
    public final int hashCode() {
        return 1074145330;
    }

    @Override
    public final String toString() {
        return "OnPositionSignatureClick";
    }

}
