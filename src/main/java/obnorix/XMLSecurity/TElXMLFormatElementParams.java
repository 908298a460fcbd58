/*
 * Carries two public whitespace strings, one for start tags and one for end tags, with no
 * behaviour of its own.
 */
package obnorix.XMLSecurity;

import app.crypto.support.EventSender;

public class TElXMLFormatElementParams extends EventSender
{
    public String StartTagWhitespace;
    public String EndTagWhitespace;
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public TElXMLFormatElementParams()
    {
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
