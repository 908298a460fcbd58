/*
 * Field-less view event: equals matches any OnDismissSignClick by type alone, so hashCode returns
 * one constant and toString a fixed name.
 */
package app.pin;

public final class OnDismissSignClick extends ViewEvent {
    /**
     * Shared instance; the public constructor can still make others, which compare equal.
     */
    public static final OnDismissSignClick instance = new OnDismissSignClick();

    public OnDismissSignClick(){
        super(0);
    }

    @Override
    public final boolean equals(Object other) {
        return this == other || other instanceof OnDismissSignClick;
    }

    @Override
    public final int hashCode() {
        return -157668326;
    }

    @Override
    public final String toString() {
        return "OnDismissSignClick";
    }
}
