/*
 * Passes each library notification on to the host session's HTTP listener as a document-begin
 * event, and does nothing when no listener is set.
 */
package app.signing;

public final class DocumentBeginForwarder implements Callback
{
    public final HttpsClientSession host;

    @Override
    public final void notify(Object param)
    {
        HttpEventListener listener = host.eventListener;
        if (listener != null)
            listener.fireDocumentBegin();
    }

    public DocumentBeginForwarder(HttpsClientSession obj)
    {
        host = obj;
    }
}
