/*
 * Gives MessageTimestampVerifierEventListener three empty callbacks that ignore their events and
 * hold no state between calls.
 */
package obnorix;

public class DefaultMessageTimestampVerifierEventListener implements MessageTimestampVerifierEventListener {
    @Override
    public void error(MessageTimestampVerifierErrorEvent arg) {
    }

    @Override
    public void notification(MessageTimestampVerifierNotificationEvent arg) {
    }

    @Override
    public void supercoreIntercept(MessageTimestampVerifierSupercoreInterceptEvent arg) {
    }

}
