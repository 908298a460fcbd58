package obnorix;

import java.util.EventListener;

/**
Defines the methods that an Rnd event receiver must implement.
 */
public interface RndEventListener extends EventListener {


    /**
     * This event is fired when an error occurs.
     */
    public void error(
            RndErrorEvent e
    );

    /**
     * This event fires when a notification is reported.
     */
    public void notification(
            RndNotificationEvent e
    );

    /**
     * This event is fired when an operation is passed through the SuperCore interface.
     */
    public void supercoreIntercept(
            RndSupercoreInterceptEvent e
    );

}
