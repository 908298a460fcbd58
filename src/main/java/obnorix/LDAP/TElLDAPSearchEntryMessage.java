/*
 * Decodes one search result entry from a received buffer into an object name and a list of partial
 * attributes. The buffer constructor lets loadFromBuffer parse the message, then reads FOpTag and
 * FCode. It requires code 100 with exactly two fields, takes the name from the first field and
 * wraps each child of the second in a TElLDAPPartialAttribute. The lookup methods read that list,
 * and Destroy frees each attribute before the list itself.
 */
package obnorix.LDAP;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElLDAPSearchEntryMessage extends TElLDAPMessage 
{
  String FObjectName;

  /**
   * Owned list of TElLDAPPartialAttribute. Only the buffer constructor creates it; with the other
   * constructors it stays null, and the lookup and count methods dereference it without a check.
   */
  ArrayList FAttributes;

  public TElLDAPSearchEntryMessage()
  {
    super();
  }

  @Override
  public void Destroy()
  {
    if (FAttributes != null)
    {
      {
        int last = FAttributes.getCount() - 1;
        if (last >= 0)
          for (int i = 0; i <= last; i++)
          {
            TElLDAPPartialAttribute Attr = (TElLDAPPartialAttribute)FAttributes.getItem(i);
            { Object[] holder = { Attr }; SBUtils.freeAndNil(holder); Attr = (TElLDAPPartialAttribute)holder[0]; }
          }
      }
      FObjectName = "";
      { Object[] holder = { FAttributes }; SBUtils.freeAndNil(holder); FAttributes = (ArrayList)holder[0]; }
    }
    super.Destroy();
  }

  public TElLDAPSearchEntryMessage(int MessageID, int Code)
  {
    super(MessageID, Code);
  }

  /**
   * Linear, case-insensitive search that lowercases both sides; returns the first match, or null
   * when none matches.
   */
  public final TElLDAPPartialAttribute getAttributeByType(String Type)
  {
    TElLDAPPartialAttribute Result = null;
    {
      int last = FAttributes.getCount() - 1;
      if (last >= 0)
        for (int i = 0; i <= last; i++)
        {
          TElLDAPPartialAttribute Attr = (TElLDAPPartialAttribute)FAttributes.getItem(i);
          if (SBStrUtils.lowerCase(Attr.getType_()).equals(SBStrUtils.lowerCase(Type)))
          {
            Result = Attr;
            return Result;
          }
        }
    }
    return Result;
  }

  public TElLDAPSearchEntryMessage(byte[][] Buffer, int Offset, int Length)
  {
    super();

    // Buffer travels through a one-element holder and is written back, so the caller sees whatever
    // array loadFromBuffer leaves in the holder.
    byte[][] InternalBuffer = new byte[1][]; InternalBuffer[0] = Buffer[0];
    loadFromBuffer(InternalBuffer, Offset, Length);
    Buffer[0] = InternalBuffer[0];
        
    try
    {
      TElASN1ConstrainedTag Tag0 = null;
      TElASN1SimpleTag Tag1 = null;
      TElASN1ConstrainedTag Tag2 = null;

      Tag0 = (TElASN1ConstrainedTag) FOpTag;
      // The wrong-content error thrown here is caught by the handler below, so it is either
      // rethrown or rewrapped as an internal error.
      if ((Tag0.getCount() != 2) || (FCode != 100))
        throw new EElLDAPSClientError(82, "Wrong message content");
      
      Tag1 = (TElASN1SimpleTag) Tag0.getField(0);
      Tag2 = (TElASN1ConstrainedTag) Tag0.getField(1);
      
      FObjectName = SBUtils.stringOfBytes(Tag1.getContent());
      
      FAttributes = new ArrayList();
      {
        int last = Tag2.getCount() - 1;
        if (last >= 0)
          for (int i = 0; i <= last; i++)
          {
            TElASN1ConstrainedTag Tag3 = (TElASN1ConstrainedTag) Tag2.getField(i);
            TElLDAPPartialAttribute Attr = new TElLDAPPartialAttribute(new TElASN1ConstrainedTag[] { Tag3 });
            FAttributes.add_2(Attr);
          }
      }
    }
    catch (Exception E)
    {
      // When the default handler returns false, the exception becomes a code-81 error carrying its
      // message; otherwise it is rethrown unchanged.
      if (!SBBaseClasses.defaultExceptionHandler(E, ""))
        throw new EElLDAPSClientError(81, "Internal error: %s", E.getMessage());
      else
        throw E; 
    }
  }

  public final TElLDAPPartialAttribute getAttribute(int Index)
  {
    TElLDAPPartialAttribute Result = null;
    Result = (TElLDAPPartialAttribute)FAttributes.getItem(Index);
    return Result;
  }

  public final int getAttributesCount()
  {
    int Result = FAttributes.getCount();
    return Result;
  }

  public final int getCount()
  {
    int Result = getAttributesCount();
    return Result;
  }

  public String getObjectName()
  {
    return FObjectName;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static 
  {
    fpc_init_typed_consts_helper();
  }

}
