/*
 * Implements MailWriterEventListener with four empty callbacks that ignore their events and keep
 * no state, leaving a subclass free to override just one of them.
 */
package obnorix;

public class DefaultMailWriterEventListener implements MailWriterEventListener {
    @Override
    public void error(MailWriterErrorEvent arg) {
    }

    @Override
    public void externalSign(MailWriterExternalSignEvent arg) {
    }

    @Override
    public void notification(MailWriterNotificationEvent arg) {
    }

    @Override
    public void supercoreIntercept(MailWriterSupercoreInterceptEvent arg) {
    }

}
