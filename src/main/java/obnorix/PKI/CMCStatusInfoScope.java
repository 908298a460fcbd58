/*
 * Holds one TElCMCStatusInfoAttribute reference in a Copyable subclass; it stays null until a
 * caller assigns it.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

final class CMCStatusInfoScope extends Copyable
{
    public TElCMCStatusInfoAttribute owner = null;

    public CMCStatusInfoScope() {}
}
