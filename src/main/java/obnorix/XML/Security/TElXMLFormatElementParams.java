/*
 * Plain holder of two public whitespace strings, StartTagWhitespace and EndTagWhitespace, with no
 * behaviour of its own.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

public class TElXMLFormatElementParams extends DestructibleObject
{
    public String StartTagWhitespace;
    public String EndTagWhitespace;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
