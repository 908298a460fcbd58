/*
 * Decodes a search result reference message, code 115, into a list of strings, one per field of
 * the operation tag, each read from raw bytes. The code is checked before the try block, so a
 * mismatch reaches the caller directly instead of going through the default exception handler.
 * FURIs is created only by the buffer constructor and freed in Destroy.
 */
package obnorix.LDAP;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElStringList;

public class TElLDAPSearchReferenceMessage extends TElLDAPMessage 
{
  TElStringList FURIs;

  public TElLDAPSearchReferenceMessage()
  {
    super();
  }

  @Override
  public void Destroy()
  {
    { Object[] holder = { FURIs }; SBUtils.freeAndNil(holder); FURIs = (TElStringList)holder[0]; }
    super.Destroy();
  }

  public TElLDAPSearchReferenceMessage(int MessageID, int Code)
  {
    super(MessageID, Code);
  }

  public TElStringList getURIs()
  {
    return FURIs;
  }

  public TElLDAPSearchReferenceMessage(byte[][] Buffer, int Offset, int Length)
  {
    super();
    
    // The one-element holder lets loadFromBuffer replace the array, and the result is copied back
    // to the caller's holder.
    byte[][] InternalBuffer = new byte[1][]; InternalBuffer[0] = Buffer[0];
    loadFromBuffer(InternalBuffer, Offset, Length);
    Buffer[0] = InternalBuffer[0];
    
    if (FCode != 115)
      throw new EElLDAPSClientError(82, "Wrong message content");
    
    try
    {
      FURIs = new TElStringList();
      TElASN1ConstrainedTag OpTag = (TElASN1ConstrainedTag) FOpTag;
      {
        int last = OpTag.getCount() - 1;
        if (last >= 0)
          for (int i = 0; i <= last; i++)
          {
            TElASN1SimpleTag Tag = (TElASN1SimpleTag) OpTag.getField(i);
            FURIs.add(SBUtils.stringOfBytes(Tag.getContent()));
          }
      }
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

}
