/*
 * Builds an LDAP delete request message. The DN constructor adds one field to the root tag, sets
 * tag id 0x4a on it and stores the DN's bytes as its content.
 */
package obnorix.LDAP;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1SimpleTag;

public class TElLDAPDeleteMessage extends TElLDAPMessage
{
    static { fpc_init_typed_consts_helper(); }
    public TElLDAPDeleteMessage(int id, int messageType)
    {
        super(id, messageType);
    }
    
    /**
     * Passes message type 74 to the base constructor before building the operation tag.
     */
    public TElLDAPDeleteMessage(int id, String DN)
    {
        super(id, 74);
        try
        {
            (FOpTag) = FRootTag.getField(FRootTag.addField(false));
            ((TElASN1SimpleTag) (FOpTag)).setTagId((byte) (0x4a));
            ((TElASN1SimpleTag) (FOpTag)).setContent(SBUtils.bytesOfString(DN));
        }
        catch (Exception e)
        {
            // Exceptions the handler does not rethrow are wrapped in EElLDAPSClientError with code
            // 81 and the original message.
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            throw new EElLDAPSClientError(81, "Internal error: %s", e.getMessage());
        };
    }
    
    public TElLDAPDeleteMessage()
    {
        super();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    public void Destroy()
    {
        super.Destroy();
    }

}
