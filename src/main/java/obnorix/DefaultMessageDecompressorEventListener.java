/*
 * Gives MessageDecompressorEventListener empty error, notification and supercoreIntercept
 * callbacks, none of which reads or changes its event.
 */
package obnorix;

public class DefaultMessageDecompressorEventListener implements MessageDecompressorEventListener {
    @Override
    public void error(MessageDecompressorErrorEvent arg) {
    }

    @Override
    public void notification(MessageDecompressorNotificationEvent arg) {
    }

    @Override
    public void supercoreIntercept(MessageDecompressorSupercoreInterceptEvent arg) {
    }

}
