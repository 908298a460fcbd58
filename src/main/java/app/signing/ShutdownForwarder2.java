/*
 * Forwards each accepted details string to the owner's event listener as a TLS shutdown event.
 */
package app.signing;

public final class ShutdownForwarder2 implements app.signing.ValueSink
{
    public final app.signing.AuthenticodeVerifier owner;

    @Override
    public void accept(String details)
    {
        // The listener is read on every call, so with none set the string is dropped.
        if (this.owner.eventListener != null)
        {
            this.owner.eventListener.fireTLSShutdown(details);
        }
    }

    public ShutdownForwarder2(app.signing.AuthenticodeVerifier owner)
    {
        this.owner = owner;
    }
}
