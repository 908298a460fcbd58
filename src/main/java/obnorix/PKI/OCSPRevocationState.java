/*
 * Holds an array of revocation Dates and an int array named Reason, with no owner field; both
 * start null.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

import java.util.Date;

final class OCSPRevocationState extends Copyable
{
    public Date[] RevocationTime;
    public int[] Reason;

    public OCSPRevocationState() {}
}
