/*
 * Holds a TElCertificateRequest owner and six jagged byte arrays in a Copyable record: three
 * working lists, Lst, SetLst and TmpLst, each with a saved field of the same shape.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

final class CertificateRequestListState extends Copyable
{
    public TElCertificateRequest owner = null;
    public byte[][] Lst;
    public byte[][] SetLst;
    /**
     * All six arrays start null, so code that reads them must check for null before it indexes.
     */
    public byte[][] savedLst;
    public byte[][] savedSetLst;
    public byte[][] TmpLst;
    public byte[][] savedTmpLst;

    public CertificateRequestListState() {}
}
