/*
 * Callbacks MailWriter invokes; if externalSign, notification or supercoreIntercept throws,
 * MailWriter passes the failure to error.
 */
package obnorix;

import java.util.EventListener;

public interface MailWriterEventListener extends EventListener {
	public void error(MailWriterErrorEvent e);
	public void externalSign(MailWriterExternalSignEvent e);
	public void notification(MailWriterNotificationEvent e);
	public void supercoreIntercept(MailWriterSupercoreInterceptEvent e);
}
