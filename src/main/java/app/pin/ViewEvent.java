package app.pin;

public abstract class ViewEvent {
    /**
     * The int argument is ignored; it only selects this overload.
     */
    public ViewEvent(int i) {
        this();
    }

    public ViewEvent() {}
}
