/*
 * Callbacks the decompressor raises for errors, notifications and intercepted core calls; only one
 * listener is held.
 */
package obnorix;

import java.util.EventListener;

public interface MessageDecompressorEventListener extends EventListener
{
	void error(MessageDecompressorErrorEvent e);
	void notification(MessageDecompressorNotificationEvent e);
	void supercoreIntercept(MessageDecompressorSupercoreInterceptEvent e);
}
