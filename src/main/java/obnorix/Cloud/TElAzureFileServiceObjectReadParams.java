/*
 * Carries the account, key and path of a read request; it adds no fields to the base class, only
 * its constructors.
 */
package obnorix.Cloud;

class TElAzureFileServiceObjectReadParams extends TElAzureFileServiceBaseParams {
    public TElAzureFileServiceObjectReadParams(String AAccount, String AKey, String APath) {
        super(AAccount, AKey, APath);
    }
    public TElAzureFileServiceObjectReadParams() {
        super();
    }
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }
}
