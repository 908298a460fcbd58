/*
 * Represents one property of a Drive object: a key, a value and a private or public visibility,
 * tied to an owner. refresh, setValue and delete call the owner's storage with the owner's ID, the
 * key and the visibility. refresh and setValue also pass the object itself to the storage call.
 * delete removes the entry from storage, then removes it from the owner's property list and drops
 * the owner reference.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;

public class TElGoogleDriveProperty extends TSBBaseObject
{
  protected String FKey;
  protected TElGoogleDriveDataStorageObject FOwner;
  protected String FValue;
  protected TSBGoogleDrivePropertyVisibility FVisibility;

  static {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Leaves every field null. The owner constructor instead sets an empty key and value and private
   * visibility.
   */
  public TElGoogleDriveProperty() {
  }
  
  public TElGoogleDriveProperty(TElGoogleDriveDataStorageObject owner) {
    this.FKey = SBStrUtils.EmptyString;
    this.FOwner = owner;
    this.FValue = SBStrUtils.EmptyString;
    this.FVisibility = TSBGoogleDrivePropertyVisibility.gdpvPrivate;    
  }

  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * Copies the key, value and visibility but not the owner. clone_2 supplies the owner through the
   * constructor.
   */
  public final void assign(TElGoogleDriveProperty property)
  {
    this.FKey = property.FKey;
    this.FValue = property.FValue;
    this.FVisibility = property.FVisibility;
  }

  public final void clear() {
    this.FKey = SBStrUtils.EmptyString;
    this.FValue = SBStrUtils.EmptyString;
    this.FVisibility = TSBGoogleDrivePropertyVisibility.gdpvPrivate;
  }

  public final TElGoogleDriveProperty clone_2() { 
    TElGoogleDriveProperty result = new TElGoogleDriveProperty(FOwner); 
    result.assign(this); 
    return result; 
  }
  
  /**
   * Removes this object by reference from the owner's property list, so that list must be loaded.
   * After this, FOwner is null, and any further storage call on this object throws 129043.
   */
  public final void delete() {
    getStorage().propertyDelete(FOwner.getID(), FKey, FVisibility);
    FOwner.FProperties.FList.remove(this);
    FOwner = null;
  }

  public String getKey() {
    return FKey;
  }

  public final TElGoogleDriveDataStorage getStorage() {
    if (FOwner == null) {
      throw new EElGoogleDriveDataStorageError(129043, "Google Drive data storage not found");
    }
    
    return FOwner.getStorage();
  }

  public String getValue() {
    return FValue;
  }

  public TSBGoogleDrivePropertyVisibility getVisibility() {
    return FVisibility;
  }

  public final void load(String key, String value, TSBGoogleDrivePropertyVisibility visibility) {
    FKey = key;
    FValue = value;
    FVisibility = visibility;
  }

  public final void refresh() {
    getStorage().propertyGet(FOwner.getID(), FKey, FVisibility, true, this);
  }

  /**
   * FValue is not assigned in this method. The new value and this object are only passed on to
   * propertySet.
   */
  public final void setValue(String value) {
    getStorage().propertySet(FOwner.getID(), FKey, FVisibility, value, this);
  }
}
