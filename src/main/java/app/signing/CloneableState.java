package app.signing;

// State with cloning support
public abstract class CloneableState extends MessageBase {

    // Instance factory — overridden by subclasses
    public CloneableState newInstance() {
        throw new OperationException(0, "Abstract error");
    }

    // Copies field values from source instance
    public void copyFrom(CloneableState source) {
        // Overridden by subclasses
    }

    // Creates a copy via newInstance and copyFrom
    @Override
    public final Object clone() {
        // clone throws OperationException unless a subclass overrides newInstance. The new
        // instance is then filled from this one through copyFrom.
        CloneableState instance = newInstance();
        instance.copyFrom(this);
        return instance;
    }
}
