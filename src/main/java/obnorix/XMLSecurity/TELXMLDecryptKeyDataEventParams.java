/*
 * Event parameters that hand over key data and carry back a boolean result through public mutable
 * fields.
 */
package obnorix.XMLSecurity;

import app.crypto.support.EventSender;

public class TELXMLDecryptKeyDataEventParams extends EventSender
{
    public TElXMLKeyInfoData KeyData;
    public boolean Result;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
