/*
 * Holds a signature view's links to its package and signature handler, and Destroy clears both
 * links. Assigning a handler needs an attached package and is handed to that package together with
 * this view.
 */
package obnorix.Office;

import app.crypto.support.DestructibleObject;

public class TElOfficeOpenXMLSignatureView
        extends DestructibleObject {
    protected TElOfficeOpenXMLPackage FPackage;
    protected TElOfficeOpenXMLCustomSignatureHandler FSignatureHandler;


    public TElOfficeOpenXMLSignatureView() {
    }

    public TElOfficeOpenXMLSignatureView(final TElOfficeOpenXMLPackage APackage) {
        this();
        this.FPackage = APackage;
        FSignatureHandler = null;
    }

    @Override
    public void Destroy() {
        this.FPackage = null;
        FSignatureHandler = null;
        super.Destroy();

    }

    public TElOfficeOpenXMLPackage getPackage() {
        return FPackage;
    }

    public TElOfficeOpenXMLCustomSignatureHandler getSignatureHandler() {
        return FSignatureHandler;
    }

    /**
     * The handler field is not written here; the package receives both the handler and this view,
     * and without a package the call throws before reaching it.
     */
    public final void setSignatureHandler(TElOfficeOpenXMLCustomSignatureHandler Value) {
        if (FPackage == null)
            throw new EElOfficeDocumentError(733205, ("The signature handler is not attached to a document"));

        ((TElOfficeOpenXMLPackage) FPackage).attachSignatureHandlerToSignatureView(Value, this);
    }


    static
            {
                fpc_init_typed_consts_helper();
            }

    public static void fpc_init_typed_consts_helper() {
    }
}
