package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

/**
 * Parameters of the key data decryption event.
 */

public class TELXMLDecryptKeyDataEventParams extends DestructibleObject {
    /**
     * Variable KeyData defined in TELXMLDecryptKeyDataEventParams
     */
    public TElXMLKeyInfoData KeyData;
    /**
     * Variable Result defined in TELXMLDecryptKeyDataEventParams
     */
    public boolean Result;

    /**
     * The body is empty, so the static block below does nothing when the class loads.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
