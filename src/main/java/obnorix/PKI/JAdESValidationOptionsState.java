/*
 * Pairs a TElJAdESSignatureInfo owner with four validation switches for countersignatures, chain,
 * timestamp validity and timestamps.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

final class JAdESValidationOptionsState extends Copyable
{
    public TElJAdESSignatureInfo owner = null;
    /**
     * Each switch starts false until a caller sets it.
     */
    public boolean ValidateCountersignatures;
    public boolean ValidateChain;
    public boolean IncludeTimestampsValidity;
    public boolean ValidateTimestamps;

    public JAdESValidationOptionsState() {}
}
