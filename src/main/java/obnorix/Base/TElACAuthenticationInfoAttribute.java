package obnorix.Base;

/**
 * Provides means to store attributes defined by the "authenticationInfo" attribute.
 */
public class TElACAuthenticationInfoAttribute extends TElACSvceAuthInfoBasedAttribute {
    /**
     * Fixes the type to the authentication info OID, which createInstance maps to this class.
     */
    public TElACAuthenticationInfoAttribute() {
        this.FType = TByteArrayConst.assign_2(SBAttrCert.SB_OID_AC_AUTHENTICATION_INFO);
    }

    public static void fpc_init_typed_consts_helper() {

        }

    static {
            fpc_init_typed_consts_helper();
        }

}
