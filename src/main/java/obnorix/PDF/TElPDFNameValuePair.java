/*
 * Pairs a PDF string used as a name with its PDF object value, both supplied through the
 * constructor. Destroy only drops the two references and does not call Destroy on either object.
 */
package obnorix.PDF;

import app.crypto.support.DestructibleObject;

// A name-object pair
class TElPDFNameValuePair extends DestructibleObject {
    protected TElPDFString FName;
    protected TElPDFObject FValue;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElPDFNameValuePair(TElPDFString aName, TElPDFObject aValue) {
        FName = aName;
        FValue = aValue;
    }

    public TElPDFNameValuePair() {
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        FName = null;
        FValue = null;
        super.Destroy();
    }


}
