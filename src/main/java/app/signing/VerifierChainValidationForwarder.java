package app.signing;

/**
 * Forwards chain-validation progress to the event listener of the owning
 * {@link AuthenticodeVerifier}, if one is set.
 */
public final class VerifierChainValidationForwarder implements SessionInfoListener {

    /**
     * Object whose event listener receives the forwarded progress.
     */
    public final AuthenticodeVerifier owner;

    /**
     * Forwards chain-validation progress to the owner's event listener, if any.
     */
    @Override
    public final void onSessionInfo(String subjectDN, String serial, String thumbprint, int[] status) {
        // The field is read once, so the null check and the call use the same reference even if
        // the field is reassigned meanwhile.
        final ChainValidationEventListener eventSink = owner.eventListener;

        if (eventSink != null) {
            // Notify the owner's listener with the received identifiers and status array
            eventSink.fireChainValidationProgress(subjectDN, serial, thumbprint, status);
        }
    }

    /**
     * v must be non-null, because onSessionInfo dereferences owner without a check.
     */
    public VerifierChainValidationForwarder(AuthenticodeVerifier v) {
        this.owner = v;
    }
}
