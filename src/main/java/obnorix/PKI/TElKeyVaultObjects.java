/*
 * Keeps a case-insensitive, sorted list of vault objects keyed by name, and syncs it with the
 * server through the owning TElKeyVault. Subclasses supply three things: createObject for new
 * entries, getObjectId to read a JSON item's id, and prepareUrls to set FListUrl. list pages
 * through the collection and hands each page to loadList. After the last page it drops entries the
 * server no longer reports. load, delete and remove add or drop single entries. Every object
 * stored in FList belongs to this collection and is freed with SBUtils.freeAndNil when it leaves
 * the list, in clear, remove, delete, list pruning or Destroy.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public  abstract class TElKeyVaultObjects extends TSBBaseObject {
  /**
   * Vault whose performGet, performPut and performDelete carry out every request made here and in
   * the objects.
   */
  protected TElKeyVault FOwner;
  /**
   * Collection URL set by prepareUrls; a single object's URL is FListUrl + "/" + name +
   * "?api-version=7.1".
   */
  protected String FListUrl;
  /**
   * Maps object name to its TElKeyVaultObject, which this collection owns.
   */
  protected TElStringList FList;

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Creates an instance of the given class through its create__fpcvirtualclassmethod__ method
   */
  public static TElKeyVaultObjects create(Class __VirtualClass, TElKeyVault AOwner, String AListUrl) {
    // The invoker is aimed at the static create__fpcvirtualclassmethod__ of __VirtualClass and
    // copied into a fresh invoker with fpcDeepCopy, so the subclass chosen at run time builds the
    // instance.
    TElKeyVaultObjects.CreateInvoker invoker = new TElKeyVaultObjects.CreateInvoker();
    new TElKeyVaultObjects.CreateInvoker(__VirtualClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class,TElKeyVault.class,String.class}).fpcDeepCopy(invoker);
    return invoker.invoke(AOwner, AListUrl);
  }

  /**
   * The abstract base has nothing to build and returns null; concrete subclasses declare their own
   * variant that returns a real instance.
   */
  public static TElKeyVaultObjects create__fpcvirtualclassmethod__(Class __VirtualClass, TElKeyVault AOwner, String AListUrl) {
    return null;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public TElKeyVaultObjects(TElKeyVault AOwner, String AListUrl) {
    super();
    FOwner = AOwner;
    FList = new TElStringList();
    // With case-insensitive matching and sorting, exists, indexOf and load treat "Foo" and "foo"
    // as the same name, and positions follow name order rather than insertion order.
    FList.setCaseSensitive(false);
    FList.setSorted(true);
    // Runs last, from this constructor, so the subclass override of prepareUrls sets FListUrl
    // before any subclass constructor body runs.
    prepareUrls(AListUrl);
  }

  public TElKeyVaultObjects() {
    super();
  }

  @Override
  public void Destroy() {
    // Owned objects are freed first, while FList still exists to hold them.
    clear();
    Object[] listRef = new Object[]{FList};
    SBUtils.freeAndNil(listRef);
    FList = ((TElStringList) (listRef[0]));
    String[] urlRef = new String[]{FListUrl};
    SBUtils.releaseString(urlRef);
    FListUrl = urlRef[0];
    FOwner = null;
    super.Destroy();
  }

  /**
   * Checks object's name value for validness.
   */
  public final void checkNameValid(String AName) {
    if (!TElKeyVaultUtils.isNameValid(TElKeyVaultUtils.class, AName)) 
      throw new EElKeyVaultError(28673, "Object name can contain only alphanumerics and dashes");
  }

  /**
   * Removes all loaded objects from the list
   */
  public final void clear() {
    // On an empty list last is -1 and the loop is skipped. Otherwise each slot is set to null
    // before its object is freed, so FList never points at a freed object.
    int last = FList.getCount() - 1;
    if (last >= 0) {
      int index = -1;
      do {
        index += 1;
        Object item = FList.getObject(index);
        FList.setObject(index, null);
        Object[] itemRef = new Object[]{item};
        SBUtils.freeAndNil(itemRef);
      } while (last > index);
    }
    FList.clear();
  }

  /**
   * Creates an instance of keyvault object
   */
  public abstract TElKeyVaultObject createObject();

  /**
   * Completely removes object from the key vault
   */
  public void delete(String AName) {
    // Only names already in the local list can be deleted; a name that exists on the server but
    // was never loaded raises the error.
    int i = indexOf(AName);
    if (i < 0) 
      throw new EElKeyVaultError(28673, "Object with name \"%s\" does not exist", AName);
    String[] urlRef = new String[]{""};
    ArrayHelper.concat(urlRef, new String[]{FListUrl, "/", AName, "?api-version=7.1"});
    String objUrl = urlRef[0];
    TElKeyVaultResponse response = FOwner.performDelete(objUrl, true, true);
    try {
      String[] objUrlRef = new String[]{objUrl};
      SBUtils.releaseString(objUrlRef);
      objUrl = objUrlRef[0];
      // The local entry is removed only after performDelete has returned.
      remove(i);
    } finally {
      Object[] responseRef = new Object[]{response};
      SBUtils.freeAndNil(responseRef);
      response = ((TElKeyVaultResponse) (responseRef[0]));
    }
  }

  /**
   * Checks existence of the object
   */
  public final boolean exists(String AName) {
    return FList.indexOf(AName) >= 0;
  }

  /**
   * Gets number of objects currently loaded
   */
  public final int getCount() {
    return FList.getCount();
  }

  /**
   * Extracts object id value from the JSON object provided
   */
  public abstract String getObjectId(TElJsonObject AObject);

  public TElKeyVault getOwner() {
    return FOwner;
  }

  /**
   * Searches for the object with name provided and returns index of the object found
   */
  public final int indexOf(String AName) {
    return FList.indexOf(AName);
  }

  /**
   * Loads list of objects available
   */
  public void list() {
    // The first page is requested from FListUrl + "?api-version=7.1"; each later page uses the
    // server's nextLink string exactly as received.
    String url = "";
    String[] urlRef = new String[]{url};
    ArrayHelper.concat(FListUrl, "?api-version=7.1", urlRef);
    url = urlRef[0];
    // names reported by the server, collected over all pages
    TElStringList availableNames = new TElStringList();
    try {
    availableNames.setCaseSensitive(false);
    availableNames.setSorted(true);
    // One pass per page; the loop ends when a page has no nextLink or returns it empty.
    while (true) {
      TElKeyVaultResponse response = FOwner.performGet(url, 200, false, true, false);
      try {
        String[] pageUrlRef = new String[]{url};
        SBUtils.releaseString(pageUrlRef);
        url = pageUrlRef[0];
        TElJsonObject track = ((TElJsonObject) (response.getBody()));
{
          TElJsonArray objArr = track.getArrayIfExists("value");
          // A page without a "value" array aborts the whole listing with this error.
          if (objArr == null) 
            throw new EElKeyVaultError(28676, "JSON packet does not contains required fields");
          loadList(objArr, availableNames);
          url = track.getStringValue("nextLink", SBStrUtils.EmptyString);
          // drop loaded objects that are no longer reported by the server, once the last page is in
          if (SBStrUtils.stringIsEmpty(url)) {
            // i advances only when the entry is kept, because removeAt moves later entries down.
            // For [a, b, c] with a and c reported: a is kept at 0, b is removed at 1, c moves to 1
            // and is checked next.
            int i = 0;
            while (true) {
              if (!(FList.getCount() > i)) 
                break;
              if (availableNames.indexOf(FList.getString(i)) < 0) {
                TElKeyVaultObject item = ((TElKeyVaultObject) (FList.getObject(i)));
                FList.setObject(i, null);
                Object[] itemRef = new Object[]{item};
                SBUtils.freeAndNil(itemRef);
                item = ((TElKeyVaultObject) (itemRef[0]));
                FList.removeAt(i);
              }
              else 
                i++;
            }
          }
        }
      } finally {
        Object[] responseRef = new Object[]{response};
        SBUtils.freeAndNil(responseRef);
        response = ((TElKeyVaultResponse) (responseRef[0]));
      }
      if (!SBStrUtils.stringIsEmpty(url)) 
        continue;
      break;
    }
    } finally {
      Object[] namesRef = new Object[]{availableNames};
      SBUtils.freeAndNil(namesRef);
      availableNames = ((TElStringList) (namesRef[0]));
    }
  }

  /**
   * Explicitly loads information on the object with name provided.
   */
  public final boolean load(String AName) {
    // Returns true when the object was already loaded (it is then reloaded in place) or was
    // fetched. Returns false only for the three not-found server codes; other server errors are
    // rethrown.
    boolean AResult = true;
    int i = FList.indexOf(AName);
    if (i < 0) {
      // The name is validated only when a server request is about to be built.
      checkNameValid(AName);
      String url = "";
      String[] urlRef = new String[]{url};
      ArrayHelper.concat(urlRef, new String[]{FListUrl, "/", AName, "?api-version=7.1"});
      url = urlRef[0];
      try {
        TElKeyVaultResponse response = FOwner.performGet(url, 200, false, true, false);
        try {
          TElKeyVaultObject item = null;
          item = createObject();
          item.loadData(((TElJsonObject) (response.getBody())));
          // Stored under AName as the caller wrote it, not under the name found in the response.
          FList.addObject(AName, item);
        } finally {
          Object[] responseRef = new Object[]{response};
          SBUtils.freeAndNil(responseRef);
          response = ((TElKeyVaultResponse) (responseRef[0]));
        }
      } catch (EElKeyVaultServerError e) {
        if (SBStrUtils.stringEquals(e.getServerCode(), "KeyNotFound") || SBStrUtils.stringEquals(e.getServerCode(), "SecretNotFound") || SBStrUtils.stringEquals(e.getServerCode(), "CertificateNotFound")) 
          AResult = false;
        else 
          throw e;
      }
    }
    else 
      ((TElKeyVaultObject) (FList.getObject(i))).load();
    return AResult;
  }

  /**
   * Loads information for all objects available
   */
  public final void loadAll() {
    // Only enabled objects are refreshed; disabled ones keep the data they got from the list.
    int last = FList.getCount() - 1;
    if (last >= 0) {
      int index = -1;
      do {
        index += 1;
        TElKeyVaultObject accessibleObj = ((TElKeyVaultObject) (FList.getObject(index)));
        if (accessibleObj.getEnabled()) 
          accessibleObj.load();
      } while (last > index);
    }
  }

  /**
   * Updates list of names with objects found in the given list
   */
  public final void loadList(TElJsonArray ASource, TElStringList AList) {
    // Elements that are not JSON objects are skipped. The name comes from splitting the element's
    // id. An existing entry is refreshed in place, so references to it stay valid across calls to
    // list. AList collects every name seen, and list uses it for pruning.
    int last = ASource.getLength() - 1;
    if (last >= 0) {
      int index = -1;
      do {
        index += 1;
        TElJsonObject obj = ASource.getObjectIfExists(index);
        if (obj != null) {
          String objId = getObjectId(obj);
          TElKeyVaultObject item = null;
          String[] nameRef = new String[]{""};
          String[] versionRef = new String[]{""};
          TElKeyVaultUtils.splitRawId(TElKeyVaultUtils.class, objId, SBStrUtils.EmptyString, nameRef, versionRef);
          String objName = nameRef[0];
          int i = FList.indexOf(objName);
          if (i < 0) {
            item = createObject();
            FList.addObject(objName, item);
          }
          else 
            item = ((TElKeyVaultObject) (FList.getObject(i)));
          item.loadFromList(obj);
          AList.add(item.getName());
        }
      } while (last > index);
    }
  }

  /**
   * Builds necessary urls to retrieve or transfer information
   */
  public abstract void prepareUrls(String AListUrl);

  /**
   * Removes selected object from internal lists and performs all necessary tasks
   */
  public void remove(int Index) {
    // The entry is detached and removed from the list before its object is freed.
    Object item = FList.getObject(Index);
    FList.setObject(Index, null);
    FList.removeAt(Index);
    Object[] itemRef = new Object[]{item};
    SBUtils.freeAndNil(itemRef);
  }

  /**
   * Typed wrapper around the reflective call; invoke casts the result to TElKeyVaultObjects.
   */
  public static final class CreateInvoker extends VirtualClassMethodInvoker {

    public CreateInvoker(MethodRecord methodRecord) {
      super(methodRecord);
    }

    public CreateInvoker(Object target, String methodName, Class<?>[] signature) {
      super(target, methodName, signature);
    }

    public CreateInvoker() {
      super();
    }

    public final TElKeyVaultObjects invoke(TElKeyVault AOwner, String AListUrl) {
      return ((TElKeyVaultObjects) (invokeObjectFunc(new Object[]{AOwner,AListUrl})));
    }

  }

}
