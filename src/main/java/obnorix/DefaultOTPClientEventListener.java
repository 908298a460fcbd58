/*
 * Gives OTPClientEventListener three empty callbacks that ignore their events and keep no state.
 */
package obnorix;

public class DefaultOTPClientEventListener implements OTPClientEventListener {
    @Override
    public void error(OTPClientErrorEvent arg) {
    }

    @Override
    public void notification(OTPClientNotificationEvent arg) {
    }

    @Override
    public void supercoreIntercept(OTPClientSupercoreInterceptEvent arg) {
    }

}
