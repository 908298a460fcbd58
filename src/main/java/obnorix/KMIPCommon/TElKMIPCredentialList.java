/*
 * Holds a list of credential objects that it creates and frees itself. add uses a short-lived
 * TElKMIPCredentialFactory to create an empty credential of the requested type, and assign copies
 * a whole list by adding an item of each source type and then calling that item's assign. clear,
 * remove and Destroy free the stored objects before removing them from the list.
 */
package obnorix.KMIPCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElKMIPCredentialList extends TSBBaseObject
{
  protected ArrayList FItems;

  static
  {
    initTypedConsts();
  }

  public TElKMIPCredentialList() 
  {
    super();
    FItems = new ArrayList();
  }

  public static void initTypedConsts()
  {
  }

  @Override
  public void Destroy()
  {
    if (FItems.getCount() > 0)
      clear();

    Object[] itemsRef = {FItems};
    SBUtils.freeAndNil(itemsRef);
    FItems = (ArrayList) itemsRef[0];

    super.Destroy();
  }

  /**
   * Returns the index of the new item. The factory is freed in the finally block on both success
   * and failure.
   */
  public final int add(int ACredentialType)
  {
    TElKMIPCredentialFactory factory = new TElKMIPCredentialFactory();
    try
    {
      return FItems.add_2(factory.createInstance(ACredentialType));
    } catch (Exception e)
    {
      {
        TElDumper dumper = SBDumper.Dumper;
        // Logs only when a dumper exists and its level is not zero; the exception is rethrown
        // afterwards in either case.
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
          TSBDumperDetailLevel ddlError = TSBDumperDetailLevel.ddlError;
          SBDumper.Dumper.writeString(ddlError, "KMIPCommon", "SBKMIPCommon", "TElKMIPCredentialList", "Add", e.getMessage());
          String[] details = new String[1];
          ArrayHelper.initStrings(details, 0);
          details[0] = "";
          // Builds a detail line such as "CredentialType: 7" for an unknown type code.
          ArrayHelper.concat(details, "CredentialType: ", SBStrUtils.intToStr(ACredentialType));
          SBDumper.Dumper.writeString(ddlError, "KMIPCommon", "SBKMIPCommon", "TElKMIPCredentialList", "Add", details[0]);
        }
      }
      throw e;
    } finally
    {
      Object[] factoryRef = {factory};
      SBUtils.freeAndNil(factoryRef);
    }
  }

  public final void assign(TElKMIPCredentialList ASource)
  {
    // Runs before the null check, so assigning null leaves the list empty.
    clear();

    if (ASource == null)
      return;

    for (int i = 0; i <= ASource.getCount() - 1; i++)
    {
      // Adding by type first gives the copy the same subclass as the source, so the assign call
      // that follows receives a matching object.
      int ind = add(ASource.getItemAt(i).getCredentialType());
      getItems(ind).assign(ASource.getItemAt(i));
    }
  }

  public final void clear()
  {
    for (int i = 0; i <= FItems.getCount() - 1; i++)
      ((EventSender)FItems.getItem(i)).Free();

    FItems.clear();
  }

  public final int getCount()
  {
    return FItems.getCount();
  }

  public final TElKMIPCredential getItem(int AIndex)
  {
    return getItems(AIndex);
  }

  public final TElKMIPCredential getItems(int AIndex)
  {
    // An index at or past the end returns null instead of throwing; for example, index 3 in a
    // three-item list gives null.
    if (FItems.getCount() <= AIndex)
      return null;

    return ((TElKMIPCredential)FItems.getItem(AIndex));
  }

  public final void remove(int AIndex)
  {
    ((TElKMIPCredential)FItems.getItem(AIndex)).Free();
    FItems.removeAt(AIndex);
  }

  public final TElKMIPCredential getItemAt(int index)
  {
    return getItems(index);
  }


}
