/*
 * View event with no data; every instance equals every other because equals checks only the type,
 * which is why hashCode is a single constant.
 */
package app.pin;

public final class OnDocumentPasswordDialogDismiss extends ViewEvent {
    public static final OnDocumentPasswordDialogDismiss instance = new OnDocumentPasswordDialogDismiss();

    /**
     * Passes 0 to ViewEvent, whose int constructor ignores it.
     */
    public OnDocumentPasswordDialogDismiss(){
        super(0);
    }

    @Override
    public final boolean equals(Object other) {
        return this == other || other instanceof OnDocumentPasswordDialogDismiss;
    }

    @Override
    public final int hashCode() {
        return 1430862291;
    }

    @Override
    public final String toString() {
        return "OnDocumentPasswordDialogDismiss";
    }
}
