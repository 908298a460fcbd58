/*
 * Provides an empty MessageEncryptorEventListener whose three callbacks ignore their events and
 * share no state.
 */
package obnorix;

public class DefaultMessageEncryptorEventListener implements MessageEncryptorEventListener {
    @Override
    public void error(MessageEncryptorErrorEvent arg) {
    }

    @Override
    public void notification(MessageEncryptorNotificationEvent arg) {
    }

    @Override
    public void supercoreIntercept(MessageEncryptorSupercoreInterceptEvent arg) {
    }

}
