/*
 * Callbacks the compressor raises for errors, notifications and intercepted core calls; one
 * listener is held at a time.
 */
package obnorix;

import java.util.EventListener;

public interface MessageCompressorEventListener extends EventListener
{
	void error(MessageCompressorErrorEvent e);
	void notification(MessageCompressorNotificationEvent e);
	void supercoreIntercept(MessageCompressorSupercoreInterceptEvent e);
}
