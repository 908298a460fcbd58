/*
 * Fans one HTTP headers event out to every StringListFiller in headerHandlers, in list order, so
 * each fills the same headers list in turn.
 */
package app.signing;

import java.util.ArrayList;

import obnorix.Base.TElStringList;
import obnorix.HTTP.TSBHTTPHeadersEvent;
import app.crypto.support.EventSender;

public final class HeadersEventDispatcher implements TSBHTTPHeadersEvent.Callback
{
    public ArrayList headerHandlers;

    @Override
    public final void tsbhttpHeadersEventCallback(EventSender sender, TElStringList headers)
    {
        // An empty list skips the do-while entirely.
        int handlerCount = headerHandlers.size();
        int i = 0;
        if (handlerCount - 1 >= i)
        {
            do
                ((StringListFiller) headerHandlers.get(i)).fill(headers);
            while (++i != handlerCount);
        }
    }
}
