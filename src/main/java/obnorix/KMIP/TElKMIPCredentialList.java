/*
 * Keeps a list of credentials that it owns. add turns a type code into a new credential through
 * TElKMIPCredentialFactory, and assign rebuilds the list by adding one item per source type and
 * then copying each source item into it. clear, remove and Destroy free the credentials they drop,
 * so the stored objects live only as long as they stay in the list.
 */
package obnorix.KMIP;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElKMIPCredentialList extends TSBBaseObject
{
  protected ArrayList FItems;

  public TElKMIPCredentialList()
  {
    FItems = new ArrayList();
  }

  @Override
  public void Destroy()
  {
    // Clearing first frees every credential before the underlying list itself is freed.
    if (FItems.getCount() > 0)
      clear();
    Object[] tempObjects0 = new Object[] { FItems };
    SBUtils.freeAndNil(tempObjects0);
    FItems = (ArrayList)tempObjects0[0];
    super.Destroy();
  }

  public final int add(int ACredentialType)
  {
    int Result = 0;
     
    TElKMIPCredentialFactory factory;
    factory = new TElKMIPCredentialFactory();
    try
    {
      Result = FItems.add_2(factory.createInstance(ACredentialType));
    }
    catch (Exception tempException)
    {
      // Logging happens only when a dumper exists and its level ordinal is not zero; the exception
      // is rethrown either way, and the finally block frees the factory on both paths.
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPCommon", "SBKMIPCommon", "TElKMIPCredentialList", "Add", tempException.getMessage());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPCommon", "SBKMIPCommon", "TElKMIPCredentialList", "Add", "" +
          "CredentialType: " + SBStrUtils.intToStr(ACredentialType));
      }
      throw tempException;
    }
    finally
    {
      Object[] tempObjects1 = new Object[] { factory };
      SBUtils.freeAndNil(tempObjects1);
      factory = (TElKMIPCredentialFactory)tempObjects1[0];
    }
    return Result;
  }

  public final void assign(TElKMIPCredentialList source)
  {
    int lastIndex;
    TElKMIPCredential newItem;
    int newIndex;
    clear();
    if (source == null)
      return;
    // A null source leaves the list empty because clear already ran. For each source item a new
    // credential of the same type is added, then its assign copies the values.
    lastIndex = source.getCount() - 1;
    for (int i = 0; i <= lastIndex; i++)
    {
      newIndex = add(source.getItemAt(i).getCredentialType());
      newItem = getItems(newIndex);
      newItem.assign(source.getItemAt(i));
    }
  }

  public final void clear()
  {
    int lastIndex;
    lastIndex = FItems.getCount() - 1;
    // Each item is freed before the list is emptied, so references taken earlier must not be used
    // afterwards.
    for (int i = 0; i <= lastIndex; i++)
      ((DestructibleObject)FItems.getItem(i)).Free();
    FItems.clear();
  }

  public final int getCount()
  {
    int Result = 0;
     
    Result = FItems.getCount();
    return Result;
  }

  public final TElKMIPCredential getItem(int AIndex)
  {
    TElKMIPCredential Result = null;
     
    Result = (TElKMIPCredential)getItems(AIndex);
    return Result;
  }

  public final TElKMIPCredential getItems(int AIndex)
  {
    TElKMIPCredential Result = null;
     
    // An index at or past the count yields null rather than an exception.
    if (FItems.getCount() <= AIndex)
      return Result;
    
    Result = (TElKMIPCredential)FItems.getItem(AIndex);
    return Result;
  }

  public final void remove(int AIndex)
  {
    ((TElKMIPCredential)FItems.getItem(AIndex)).Free();
    FItems.removeAt(AIndex);
  }

  public final TElKMIPCredential getItemAt(int Index)
  {
    return getItems(Index);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
