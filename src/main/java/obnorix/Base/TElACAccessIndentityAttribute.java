package obnorix.Base;

/**
 * Provides means to store attributes defined by the "accessIdentity" attribute.
 */
public class TElACAccessIndentityAttribute extends TElACSvceAuthInfoBasedAttribute {
    /**
     * Fixes the type to the access identity OID, which createInstance maps to this class.
     */
    public TElACAccessIndentityAttribute() {
        this.FType = TByteArrayConst.assign_2(SBAttrCert.SB_OID_AC_ACCESS_IDENTITY);
    }

    public static void fpc_init_typed_consts_helper() {

    }

    static {
        fpc_init_typed_consts_helper();
    }

}
