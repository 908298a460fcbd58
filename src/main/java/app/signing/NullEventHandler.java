package app.signing;

public final class NullEventHandler implements Callback
{
    public final PDFSigner target;

    // Only checks that the owner is set.
    @Override
    public final void notify(Object sender)
    {
        // A null target raises NullPointerException here, and the sender is ignored.
        target.getClass();
    }

    public NullEventHandler(PDFSigner owner)
    {
        super();
        target = owner;
    }
}
