/*
 * Builds an LDAP simple bind request. The operation tag, code 96, holds the protocol version, the
 * bind name and the password in that order, with both strings UTF-8 encoded. When the default
 * handler rejects a failure, it is rewrapped as a code-81 internal error.
 */
package obnorix.LDAP;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElLDAPSimpleBindMessage extends TElLDAPMessage 
{
  public TElLDAPSimpleBindMessage()
  {
    super();
  }

  public TElLDAPSimpleBindMessage(int MessageID, int Code)
  {
    super(MessageID, Code);
  }

  public TElLDAPSimpleBindMessage(int MessageID, String Name, String Password)
  {
    super(MessageID, 96);
    
    try
    {
      // The operation tag is added as a constructed child of FRootTag and becomes FOpTag.
      TElASN1ConstrainedTag Tag = FRootTag;
      FOpTag = Tag.getField(Tag.addField(true));
      TElASN1ConstrainedTag OpTag = (TElASN1ConstrainedTag) FOpTag;
      OpTag.setTagId((byte) 96);
      TElASN1SimpleTag Field = (TElASN1SimpleTag) OpTag.getField(OpTag.addField(false));
      Field.setTagId((byte) 2);
      SBASN1Tree.asn1WriteInteger(Field, 3); // Version 3
      Field = (TElASN1SimpleTag) OpTag.getField(OpTag.addField(false));
      Field.setTagId((byte) 4);// UserName
      Field.setContent(SBStrUtils.strToUTF8(Name));
      Field = (TElASN1SimpleTag) OpTag.getField(OpTag.addField(false));
      // -128 is the signed-byte form of 0x80; unlike the name, the password is not tagged as an
      // octet string.
      Field.setTagId((byte) -128);
      Field.setContent(SBStrUtils.strToUTF8(Password));// User Password
    }
    catch (Exception E)
    {
      if (!SBBaseClasses.defaultExceptionHandler(E, ""))
        throw new EElLDAPSClientError(81, "Internal error: %s", E.getMessage());
      else
        throw E; 
    }
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static 
  {
    fpc_init_typed_consts_helper();
  }

  @Override
  public void Destroy()

  {
    super.Destroy();
  }

}
