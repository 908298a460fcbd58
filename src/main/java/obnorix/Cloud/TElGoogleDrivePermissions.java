/*
 * Keeps the permission list of one Drive object (FOwner) in memory and builds it from storage
 * responses. refresh asks the storage for a permission list with a fixed field selection and
 * passes the JSON to load. load resets the list, checks the object kind and builds one
 * TElGoogleDrivePermission per array entry. add loads the list first if it has never been loaded,
 * creates the permission in storage and appends the parsed result. clear frees every item and the
 * list, which sets FList back to null, and Destroy depends on this.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElGoogleDrivePermissions extends TSBBaseObject
{
  /**
   * Null until refresh, load or assign runs. Each element is a TElGoogleDrivePermission that this
   * collection frees in clear.
   */
  protected ArrayList FList;
  protected TElGoogleDriveDataStorageObject FOwner;

  static {
    fpc_init_typed_consts_helper();
  }
  
  public TElGoogleDrivePermissions(TElGoogleDriveDataStorageObject owner) {
    FOwner = owner;
  }

  public TElGoogleDrivePermissions() {
  }

  public static void fpc_init_typed_consts_helper() {
  }
  
  @Override
  public void Destroy()
  {
    clear();
    super.Destroy();
  }
  
  /**
   * Returns the index where the new permission was appended. The last argument asks for the same
   * per-permission fields that refresh requests, so entries from add and from refresh carry the
   * same data.
   */
  public final int add(TSBGoogleDriveUserRole role, TSBGoogleDrivePermissionScope scope, boolean sendEmail, String value, String emailMessage, boolean sendCopy, String fields) {
    if (FList == null) {
      refresh();
    }

    TElJsonObject dummy = getStorage().permissionCreate(FOwner.getID(), role, scope, sendEmail, value, emailMessage, fields, sendCopy, "domain,emailAddress,id,kind,displayName,photoLink,role,type,allowFileDiscovery");
    try {
      TElGoogleDrivePermission perm = new TElGoogleDrivePermission(FOwner);
      try {        
        // If parsing fails, the half-built permission is freed before the exception is rethrown,
        // so it is not leaked. The JSON response is freed by the finally block either way.
        perm.load(dummy, false);
      }
      catch (Throwable e) {
        Object[] refs = {perm};
        SBUtils.freeAndNil(refs);
        throw e;
      }
      return FList.add_2(perm);
    }
    finally {
      Object[] refs = {dummy};
      SBUtils.freeAndNil(refs);
    }
  }
  
  /**
   * Makes a deep copy: each source item is cloned, so the two collections never share permission
   * objects. If the source was never loaded, this collection ends up with FList null as well.
   */
  public final void assign(TElGoogleDrivePermissions cc) {
    clear();
    
    if (cc.FList != null) {
      FList = new ArrayList();
      
      for (int index = 0, stop = cc.FList.getCount() - 1; index <= stop; index++) {
        FList.add_2(((TElGoogleDrivePermission)cc.FList.getItem(index)).clone_2());
      }
    }
  }
  
  public final void clear() {
    if (FList != null) {
      int index;
      TElGoogleDrivePermission perm;
      if (FList.getCount() != 0) {
        // Each slot is set to null before its item is freed, so the list never holds a freed
        // reference.
        for (index = 0, perm = null; index <= FList.getCount() - 1; index++) {
          perm = (TElGoogleDrivePermission) FList.getItem(index);
          FList.setItem(index, null);
          Object[] refs = {perm};
          SBUtils.freeAndNil(refs);
          perm = (TElGoogleDrivePermission) refs[0];
        }
      }

      Object[] refs = {FList};
      SBUtils.freeAndNil(refs);
      FList = (ArrayList) refs[0];
    }
  }

  /**
   * Unlike add, this does not call refresh, so FList must already be set by refresh, load or
   * assign.
   */
  public final int getCount() {
    return FList.getCount();
  }

  public final TElGoogleDrivePermission getItem(int index) {
    return (TElGoogleDrivePermission)FList.getItem(index);
  }

  public TElGoogleDriveDataStorageObject getOwner() {
    return FOwner;
  }

  /**
   * Throws error 129043 when the collection has no owner. Every storage call in this class goes
   * through this method.
   */
  public final TElGoogleDriveDataStorage getStorage() {
    if (FOwner == null) {
      throw new EElGoogleDriveDataStorageError(129043, "Google Drive data storage not found");
    }
    
    return FOwner.getStorage();
  }

  /**
   * A null json leaves an empty, non-null list. An empty or missing kind is accepted, but any
   * other kind that is not drive#permissionList throws 129067 after the list has already been
   * reset. Array entries for which getObjectIfExists returns null are skipped.
   */
  public final void load(TElJsonObject json) {
    clear();
    FList = new ArrayList();
    String kind = SBStrUtils.EmptyString;

    if (json != null) {
      kind = json.getStringValue("kind", SBStrUtils.EmptyString);

      if (!SBStrUtils.stringIsEmpty(kind) && !SBStrUtils.stringEquals(kind, "drive#permissionList", true)) {
        throw new EElGoogleDriveDataStorageError(129067, "Unexpected object kind: \"%s\"; expected: \"%s\"", kind, "drive#permissionList");
      }

      String[] kindRef = {kind};
      SBUtils.releaseString(kindRef);
      kind = kindRef[0];
      
      TElJsonArray perms = json.getArrayIfExists("permissions");
      if ((perms != null) && (perms.getLength() != 0)) {
        for (int index = 0, stop = perms.getLength() - 1; index <= stop; index++) {
          TElJsonObject obj = perms.getObjectIfExists(index);
          if (obj != null) {
            TElGoogleDrivePermission rereply = new TElGoogleDrivePermission(FOwner);
            try {
              rereply.load(obj, false);      
              FList.add_2(rereply);
            } catch (Throwable e) {
              Object[] refs = {rereply};
              SBUtils.freeAndNil(refs);
              throw e;
            }
          }
        }
      }
    }
  }

  public final void refresh() {
    // The field mask requests kind plus, for each permission, the attributes that add also
    // requests.
    String fields = "kind,permissions(domain,emailAddress,id,kind,displayName,photoLink,role,type,allowFileDiscovery)";
    TElJsonObject json = getStorage().permissionList(FOwner.getID(), fields);
    // The response is freed even when load throws.
    try {
      load(json);
    }
    finally {
      Object[] refs = {json};
      SBUtils.freeAndNil(refs);
    }
  }
}
