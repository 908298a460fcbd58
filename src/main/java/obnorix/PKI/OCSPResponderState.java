/*
 * Pairs a TElOCSPServer owner with a responder certificate and a second certificate field of the
 * same type; all three start null.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

import obnorix.Base.TElX509Certificate;

final class OCSPResponderState extends Copyable
{
    public TElOCSPServer owner = null;
    public TElX509Certificate ResponderCert;
    /**
     * The class itself never copies ResponderCert into this field.
     */
    public TElX509Certificate savedResponderCert;

    public OCSPResponderState() {}
}
