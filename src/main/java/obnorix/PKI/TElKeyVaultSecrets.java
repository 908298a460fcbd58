/*
 * Manages the secrets of a vault. prepareUrls roots the collection at the "/secrets" path. add
 * uploads a new secret with PUT and stores the server's reply in the inherited list. createObject,
 * getByName and getItem give the inherited list logic and callers objects of type
 * TElKeyVaultSecret. Listing, loading, deleting and pruning all come from TElKeyVaultObjects.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

public  class TElKeyVaultSecrets extends TElKeyVaultObjects {

  static {
    fpc_init_typed_consts_helper();
  }

  public TElKeyVaultSecrets(TElKeyVault AOwner, String AListUrl) {
    super(AOwner, AListUrl);
  }

  /**
   * Adds new secret to the server
   */
  public final TElKeyVaultSecret add(String AName, String AValue) {
    TElKeyVaultSecret AResult = null;
    // An empty MIME type makes the three-argument overload leave contentType out of the request.
    AResult = add(AName, SBStrUtils.EmptyString, AValue);
    return AResult;
  }

  /**
   * Adds new secret to the server
   */
  public final TElKeyVaultSecret add(String AName, String AMimeType, String AValue) {
    TElKeyVaultSecret AResult = null;
    // The name is checked for allowed characters first. Only the local list is then searched for a
    // duplicate; the server is not asked.
    checkNameValid(AName);
    if (exists(AName)) 
      throw new EElKeyVaultError(28678, "Secret with name \"%s\" already exists", AName);
    TElJsonObject data = new TElJsonObject();
    try {
      data.setStringValue("value", AValue);
      // contentType is sent only when given, so the server's own default applies otherwise.
      if (!SBStrUtils.stringIsEmpty(AMimeType)) 
        data.setStringValue("contentType", AMimeType);
      String[] urlRef = new String[]{""};
      ArrayHelper.concat(urlRef, new String[]{FListUrl, "/", AName, "?api-version=7.1"});
      String url = urlRef[0];
      // PUT to FListUrl/name; the vault must answer with status 200.
      TElKeyVaultResponse response = FOwner.performPut(url, data, 200, false);
      try {
        String[] releasedUrlRef = new String[]{url};
        SBUtils.releaseString(releasedUrlRef);
        url = releasedUrlRef[0];
        // The secret is owned by this collection and built from the response body, not from the
        // arguments.
        AResult = new TElKeyVaultSecret(this);
        try {
          AResult.loadData(((TElJsonObject) (response.getBody())));
          // Keyed by the name the server returned, which the case-insensitive list matches against
          // AName in either case.
          FList.addObject(AResult.getName(), AResult);
        } catch (Throwable e) {
          // releases the partially loaded secret
          Object[] resultRef = new Object[]{AResult};
          SBUtils.freeAndNil(resultRef);
          AResult = ((TElKeyVaultSecret) (resultRef[0]));
        }
      } finally {
        Object[] responseRef = new Object[]{response};
        SBUtils.freeAndNil(responseRef);
        response = ((TElKeyVaultResponse) (responseRef[0]));
      }
    } finally {
      Object[] dataRef = new Object[]{data};
      SBUtils.freeAndNil(dataRef);
      data = ((TElJsonObject) (dataRef[0]));
    }
    return AResult;
  }

  /**
   * Creates an instance of the given class through its create__fpcvirtualclassmethod__ method
   */
  public static TElKeyVaultSecrets create(Class __VirtualClass, TElKeyVault AOwner, String AListUrl) {
    TElKeyVaultSecrets.CreateInvoker invoker = new TElKeyVaultSecrets.CreateInvoker();
    new TElKeyVaultSecrets.CreateInvoker(__VirtualClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class,TElKeyVault.class,String.class}).fpcDeepCopy(invoker);
    return invoker.invoke(AOwner, AListUrl);
  }

  public static TElKeyVaultSecrets create__fpcvirtualclassmethod__(Class __VirtualClass, TElKeyVault AOwner, String AListUrl) {
    // Unlike the abstract base, this returns a real collection, so
    // create(TElKeyVaultSecrets.class, ...) yields a working instance.
    return new TElKeyVaultSecrets(AOwner, AListUrl);
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public TElKeyVaultSecrets() {
    super();
  }

  @Override
  public TElKeyVaultObject createObject() {
    return new TElKeyVaultSecret(this);
  }

  /**
   * Provides {@link TElKeyVaultSecret} object that coresponds to the name provided.
   */
  public final TElKeyVaultSecret getByName(String Index) {
    TElKeyVaultSecret AResult = null;
    // Returns null when the name is not in the loaded list; it does not query the server.
    int i = FList.indexOf(Index);
    if (i >= 0) 
      AResult = ((TElKeyVaultSecret) (FList.getObject(i)));
    else 
      AResult = null;
    return AResult;
  }

  /**
   * Provides {@link TElKeyVaultSecret} object that coresponds to the index provided.
   */
  public final TElKeyVaultSecret getItem(int Index) {
    // Indexes follow the sorted name order, so a given position can refer to another secret after
    // add, list or remove.
    return ((TElKeyVaultSecret) (FList.getObject(Index)));
  }

  @Override
  public String getObjectId(TElJsonObject AObject) {
    // Secret list entries carry their identifier in the top-level "id" field, which loadList
    // splits into name and version.
    return AObject.getStringValue("id", SBStrUtils.EmptyString);
  }

  @Override
  public void prepareUrls(String AListUrl) {
    String[] listUrlRef = new String[]{FListUrl};
    // Appends "/secrets" to the vault URL given; for AListUrl "base" the list URL becomes
    // "base/secrets".
    ArrayHelper.concat(AListUrl, "/secrets", listUrlRef);
    FListUrl = listUrlRef[0];
  }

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

    public final TElKeyVaultSecrets invoke(TElKeyVault AOwner, String AListUrl) {
      return ((TElKeyVaultSecrets) (invokeObjectFunc(new Object[]{AOwner,AListUrl})));
    }

  }

}
