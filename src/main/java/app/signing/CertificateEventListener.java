package app.signing;

public interface CertificateEventListener extends app.signing.ValidationListener
{
    /**
     * The array parameters are passed by reference, so the listener can write results back into
     * them.
     */
    void fireChainElementStore(int reason, byte[] certificateBytes, String[] certificateFileName);

    void fireHTTPHeaderFieldNeeded(String fieldName, String[] fieldValue);

    void fireLoaded(boolean[] handled);

    void fireObjectNeeded(String reasonType, String reasonName, boolean[] handled);

    void fireObjectValidate(String caption, String message, String details, byte[] rawObject, boolean isValid, boolean[] handled);
}
