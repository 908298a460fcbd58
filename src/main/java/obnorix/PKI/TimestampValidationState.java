/*
 * Gathers the state for checking a JAdES timestamp: a TElJAdESSignatureInfo reference named self,
 * a date with a saved copy slot, and the collected certificate, CRL and OCSP response storages. It
 * also holds an int array named Reasons.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

import java.util.Date;

import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElOCSPResponseStorage;

final class TimestampValidationState extends Copyable
{
    public TElJAdESSignatureInfo self = null;
    /**
     * VM and savedVM are both of type Date and start null, and the class itself never copies
     * between them.
     */
    public Date  VM;
    public Date savedVM;
    /**
     * These three collection storages and Reasons start null until a caller assigns them.
     */
    public TElCustomCertStorage CollectedCerts;
    public TElCustomCRLStorage CollectedCRLs;
    public TElOCSPResponseStorage CollectedOCSPResponses;
    public int[] Reasons;

    public TimestampValidationState() {}
}
