/*
 * Extends CertificateEventListener with two callbacks, for timestamp requests and external
 * signing, whose array parameters are writable.
 */
package app.signing;

public interface SigningEventListener extends CertificateEventListener {

    void fireTimestampRequest(final String p0, final String p1, final String[] p2, final boolean[] p3);

    void fireExternalSign(final String p0, final String p1, final String p2, final String p3, final String[] p4);

}
