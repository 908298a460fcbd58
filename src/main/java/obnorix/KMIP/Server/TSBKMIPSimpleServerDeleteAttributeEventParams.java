/*
 * Holds a public attribute and integer status for the delete-attribute event; class loading runs
 * an empty helper.
 */
package obnorix.KMIP.Server;

public class TSBKMIPSimpleServerDeleteAttributeEventParams extends app.crypto.support.DestructibleObject {
    public obnorix.KMIP.TElKMIPAttribute Attribute;
    public int OperationStatus;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {

    }
}
