/*
 * Wraps a single TElCustomCertStorage in a Copyable record with no owner field; it starts null.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

import obnorix.Base.TElCustomCertStorage;

final class CMSStorageScope extends Copyable
{
    public TElCustomCertStorage Storage;

    public CMSStorageScope() {}
}
