/*
 * Pairs a TElCMSSignature owner with two int counters, OldCount and savedOldCount, which both
 * start at zero.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

final class CMSOldCountState extends Copyable
{
    public TElCMSSignature owner = null;
    public int OldCount;
    public int savedOldCount;

    public CMSOldCountState() {}
}
