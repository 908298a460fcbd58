/*
 * Sets up the Audit Identity extension as critical with its OID. It adds no state, and Destroy
 * only defers to the base extension class.
 */
package obnorix.Base;

/**
 * Stores the Audit Identity extension.
 */
public class TElACAuditIdentityExtension extends TElACExtension {
    public TElACAuditIdentityExtension() {
        this.FCritical = true;
        this.FOID = TByteArrayConst.assign_2(SBAttrCert.SB_OID_AC_AUDIT_IDENTITY);
    }

    public static void fpc_init_typed_consts_helper() {

    }

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

}
