/*
 * Groups a certificate storage, an in-memory CRL storage and a list from obnorix.Base in a
 * Copyable record with no owner field; all three start null.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

import obnorix.Base.ArrayList;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCRLStorage;

final class CMSCrlOcspScope extends Copyable
{
    public TElCustomCertStorage Storage;
    public TElMemoryCRLStorage Crls;
    public ArrayList Ocsps;

    public CMSCrlOcspScope() {}
}
