/*
 * Holds the key/value properties of one Drive object, each tagged with private or public
 * visibility. add, exists, getCount, getItem and both indexOf overloads load the list on first use
 * through refresh. refresh makes two list requests, private first and then public, and appends
 * both results into one list. Because of this, the same key can appear twice with different
 * visibilities, and every lookup by key also matches visibility. add changes both storage and this
 * list, and TElGoogleDriveProperty.delete removes entries from FList directly.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElGoogleDriveProperties  extends TSBBaseObject
{
  /**
   * Null until loaded. Holds TElGoogleDriveProperty items, which clear frees.
   */
  protected obnorix.Base.ArrayList FList;
  protected TElGoogleDriveDataStorageObject FOwner;

  static {
    fpc_init_typed_consts_helper();
  }

  public TElGoogleDriveProperties(TElGoogleDriveDataStorageObject owner) {
    FOwner = owner;
  }

  public TElGoogleDriveProperties() {
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public void Destroy() {
    clear();
    super.Destroy();
  }

  /**
   * prop is passed to the storage call along with the key, visibility and value. If anything
   * fails, prop is freed and the exception propagates, so nothing is appended. On success, returns
   * the index where it was appended.
   */
  public final int add(String key, TSBGoogleDrivePropertyVisibility visibility, String value)
  {
    if (FList == null) {
      refresh();
    }

    TElGoogleDriveProperty prop = new TElGoogleDriveProperty(FOwner);
    try {
      getStorage().propertySet(FOwner.getID(), key, visibility, value, prop);
      
      return FList.add_2(prop);
    } catch (Throwable e) {
      Object[] refs = {prop};
      SBUtils.freeAndNil(refs);
      throw e;
    }    
  }

  /**
   * Makes a deep copy through clone_2. If the source was never loaded, this collection stays
   * unloaded, and the next lazy accessor fetches from storage.
   */
  public final void assign(TElGoogleDriveProperties cc) {
    clear();

    if (cc.FList != null) {
      FList = new obnorix.Base.ArrayList();
      for (int index = 0, stop = cc.FList.getCount() - 1; index <= stop; index++) {
        FList.add_2(((TElGoogleDriveProperty)cc.FList.getItem(index)).clone_2());
      }
    }
  }
  
  public final void clear() {
    if (FList != null) {
      int index;
      TElGoogleDriveProperty prop;
      if (FList.getCount() != 0) {
        for (index = 0, prop = null; index <= FList.getCount() - 1; index++) {
          prop = (TElGoogleDriveProperty)FList.getItem(index);
          FList.setItem(index, null); 
          Object[] refs = {prop};
          SBUtils.freeAndNil(refs);
          prop = (TElGoogleDriveProperty) refs[0];
        }
      }

      Object[] refs = {FList};
      SBUtils.freeAndNil(refs);
      FList = (ArrayList) refs[0];
    }
  }

  /**
   * A match needs the key to be equal under case-sensitive String.equals and the visibility
   * ordinals to be equal. For example, asking for key "a" as private does not match a stored "a"
   * as public.
   */
  public final boolean exists(String key, TSBGoogleDrivePropertyVisibility visibility){
    if (FList == null) {
      refresh();
    }
    
    boolean eq;

    for (int index = 0, stop = FList.getCount() - 1; index <= stop; index++) {
      eq = (((TElGoogleDriveProperty)FList.getItem(index)).getKey().equals(key));

      if (eq
          && (visibility.fpcOrdinal() == ((TElGoogleDriveProperty)FList.getItem(index)).getVisibility().fpcOrdinal())) {
        return true;
      }
    }

    return false;
  }

  public final int getCount() { 
    if (FList == null) {
      refresh();
    }

    return FList.getCount();
  }

  public final TElGoogleDriveProperty getItem(int index) 
  {
    if (FList == null) {
      refresh();
    }

    return (TElGoogleDriveProperty)FList.getItem(index);
  }

  public TElGoogleDriveDataStorageObject getOwner() {
    return FOwner;
  }

  public final TElGoogleDriveDataStorage getStorage() {
    if (FOwner == null) {
      throw new EElGoogleDriveDataStorageError(129043, "Google Drive data storage not found");
    }
    
    return FOwner.getStorage();
  }

  /**
   * Returns the first index where both key and visibility match, or -1 when there is none.
   */
  public final int indexOf(String key, TSBGoogleDrivePropertyVisibility visibility)
  {
    if (FList == null) {
      refresh();
    }

    int result = -1;
    boolean eq;
    for (int index = 0, stop = FList.getCount() - 1; index <= stop; index++) {
      eq = ((((TElGoogleDriveProperty)FList.getItem(index)).getKey().equals(key)));

      if (eq
          && (visibility.fpcOrdinal() == ((TElGoogleDriveProperty)FList.getItem(index)).getVisibility().fpcOrdinal())) {
        return index;
      }
    }

    return result;
  }

  public final int indexOf(TElGoogleDriveProperty property)
  {
    if (FList == null) {
      refresh();
    }

    return FList.indexOf(property);
  }
  
  /**
   * Each name in the JSON object becomes one property with the given visibility, and its value is
   * read through getStringValue with an empty default. FList is created when absent, so the
   * collection counts as loaded even for null json.
   */
  public final void load(TElJsonObject json, TSBGoogleDrivePropertyVisibility visibility, boolean clearCollection) {
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveProperties", "Load", "Data: "+json.getText() );
    }

    // Passing false appends to the current list, which is how refresh merges the private and
    // public results.
    if (clearCollection) {
      clear();
    }

    if (FList == null) {
      FList = new obnorix.Base.ArrayList();
    }

    if (json != null) {
      String key;
      for (int index = 0, stop = json.getCount() - 1; index <= stop; index++) {
        key = json.nameAtIndex(index);
        TElGoogleDriveProperty prop = new TElGoogleDriveProperty(FOwner);
        prop.load(key, json.getStringValue(key, SBStrUtils.EmptyString), visibility);
        FList.add_2(prop);
      }
    }
  }

  public final void refresh() {
    TElJsonObject json;

    // Clears first, and both load calls pass false, so the final list holds the private entries
    // followed by the public ones.
    clear();

    json = getStorage().propertyList(FOwner.getID(), TSBGoogleDrivePropertyVisibility.gdpvPrivate);
    try {
      load(json, TSBGoogleDrivePropertyVisibility.gdpvPrivate, false);
    }
    finally {
      // Each response is freed in finally even when load throws. The variable is then reused for
      // the second request.
      Object[] refs = {json};
      SBUtils.freeAndNil(refs);
      json = (TElJsonObject) refs[0];
    }

    json = getStorage().propertyList(FOwner.getID(), TSBGoogleDrivePropertyVisibility.gdpvPublic);
    try {
      load(json, TSBGoogleDrivePropertyVisibility.gdpvPublic, false);
    }
    finally {
      Object[] refs = {json};
      SBUtils.freeAndNil(refs);
      json = (TElJsonObject) refs[0];
    }
  }

  /**
   * May trigger a refresh through indexOf. When nothing matches, it throws 129068, and the message
   * names the visibility from its ordinal: 0 gives "private", 1 gives "public" and anything else
   * gives "unknown".
   */
  public final String valueByKey(String key, TSBGoogleDrivePropertyVisibility visibility) {
    int index = indexOf(key, visibility);
    if (index < 0)
    {
      String visStr = "";
      if (visibility.fpcOrdinal() == 0){ visStr = "private";}
      else if (visibility.fpcOrdinal() == 1){ visStr = "public";}
      else {visStr = "unknown";}
      throw new EElGoogleDriveDataStorageError(129068, "Property with key \"%s\" and visibility \"%s\" could not be found", key, visStr);
    }

    return ((TElGoogleDriveProperty)FList.getItem(index)).getValue();
  }
}
