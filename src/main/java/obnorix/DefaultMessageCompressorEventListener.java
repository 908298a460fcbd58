/*
 * Gives MessageCompressorEventListener empty error, notification and supercoreIntercept callbacks,
 * none of which reads or changes its event.
 */
package obnorix;

public class DefaultMessageCompressorEventListener implements MessageCompressorEventListener {
    @Override
    public void error(MessageCompressorErrorEvent arg) {
    }

    @Override
    public void notification(MessageCompressorNotificationEvent arg) {
    }

    @Override
    public void supercoreIntercept(MessageCompressorSupercoreInterceptEvent arg) {
    }

}
