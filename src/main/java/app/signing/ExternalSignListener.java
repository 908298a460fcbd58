/*
 * Declares a signing callback whose one-element retry array carries a reply back.
 */
package app.signing;

public interface ExternalSignListener {
    void onSign(
        String algorithm,
        String id,
        String options,
        byte[] data,
        boolean[] retry
    );
}
