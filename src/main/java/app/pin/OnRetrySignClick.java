/*
 * Field-less view event; equality is by type only, so all instances are interchangeable and hash
 * to one constant.
 */
package app.pin;

public final class OnRetrySignClick extends ViewEvent {
    public static final OnRetrySignClick instance = new OnRetrySignClick();

    public OnRetrySignClick(){
        super(0);
    }

    @Override
    public final boolean equals(Object other) {
        return this == other || other instanceof OnRetrySignClick;
    }

    @Override
    public final int hashCode() {
        return 1000806396;
    }

    /**
     * Returns the bare class name since there are no fields to print.
     */
    @Override
    public final String toString() {
        return "OnRetrySignClick";
    }
}
