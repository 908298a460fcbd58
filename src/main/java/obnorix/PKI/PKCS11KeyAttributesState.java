/*
 * Pairs a TElPKCS11CryptoKey owner with an attribute list and a sensitivity flag, and gives each
 * of the two a saved field of the same type.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

final class PKCS11KeyAttributesState extends Copyable
{
    public TElPKCS11CryptoKey owner = null;
    /**
     * Two fields are declared on this one line, Attrs starting null and Sensitive starting false.
     */
    public TElPKCS11AttributeList Attrs = null;	public boolean Sensitive = false;
    public TElPKCS11AttributeList savedAttrs;
    public boolean savedSensitive;

    public PKCS11KeyAttributesState() {}
}
