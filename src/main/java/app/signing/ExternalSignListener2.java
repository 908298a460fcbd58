package app.signing;

public interface ExternalSignListener2 {
    /**
     * signResponse is an array, so the listener can pass a value back through it.
     */
    void fireExternalSign(
            String processToken, String signRequest, String signatureAlgorithm, String signatureEncoding, String[] signResponse);
}
