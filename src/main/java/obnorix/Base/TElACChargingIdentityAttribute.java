package obnorix.Base;

/**
 * Provides means to store attributes defined by the "chargingIdentity" attribute.
 */
public class TElACChargingIdentityAttribute extends TElACIetfAttrSyntaxBasedAttribute {
    /**
     * Fixes the type to the charging identity OID, which createInstance maps to this class.
     */
    public TElACChargingIdentityAttribute() {
        this.FType = TByteArrayConst.assign_2(SBAttrCert.SB_OID_AC_CHARGING_IDENTITY);
    }

    public static void fpc_init_typed_consts_helper() {

    }

    static {
        fpc_init_typed_consts_helper();
    }

}
