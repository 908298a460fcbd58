/*
 * Holds one TElCMCStatusInfoV2Attribute reference in a Copyable subclass; it stays null until a
 * caller assigns it.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

final class CMCStatusInfoV2Scope extends Copyable
{
    public TElCMCStatusInfoV2Attribute owner = null;

    public CMCStatusInfoV2Scope() {}
}
