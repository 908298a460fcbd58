/*
 * Receives SAMLWriter's error, notification and intercept events; when a notification or intercept
 * handler throws, the failure comes back through error.
 */
package obnorix;

import java.util.EventListener;

public interface SAMLWriterEventListener extends EventListener {
    void error(SAMLWriterErrorEvent e);

    void notification(SAMLWriterNotificationEvent e);

    void supercoreIntercept(SAMLWriterSupercoreInterceptEvent e);
}
