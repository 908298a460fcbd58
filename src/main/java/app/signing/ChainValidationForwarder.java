/*
 * Relays each session-info callback to the owning AuthenticodeSigner's event listener as
 * chain-validation progress, passing all four arguments unchanged, and does nothing while that
 * listener is null.
 */
package app.signing;

public final class ChainValidationForwarder implements SessionInfoListener {
    public final AuthenticodeSigner owner;

    public ChainValidationForwarder(AuthenticodeSigner owner) {
        this.owner = owner;
    }

    @Override
    public final void onSessionInfo(String subject, String issuer, String status, int[] result) {
        if (this.owner.eventListener != null) {
            this.owner.eventListener.fireChainValidationProgress(subject, issuer, status, result);
        }
    }
}
