/*
 * Models one vault secret. It adds content type, key id, managed flag and value to the fields
 * loaded by TElKeyVaultObject. Reads of the key id or value require the object to be loaded first.
 * The two setters send changes to the server: content type through patchAndLoad, and value through
 * a PUT of the saved fields with the new value. Both then reload from the response and raise an
 * error if the local field still differs from the requested value. The owning TElKeyVaultObjects
 * gives the path to the vault that performs requests.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

public  class TElKeyVaultSecret extends TElKeyVaultObject {
  protected String FContentType;
  protected String FKeyId;
  protected String FValue;

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Creates an instance of the given class through its create__fpcvirtualclassmethod__ method
   */
  public static TElKeyVaultSecret create(Class __VirtualClass, TElKeyVaultObjects AOwner) {
    TElKeyVaultSecret.CreateInvoker invoker = new TElKeyVaultSecret.CreateInvoker();
    // Looks up the static create__fpcvirtualclassmethod__ of __VirtualClass by reflection, so a
    // subclass can supply its own construction.
    new TElKeyVaultSecret.CreateInvoker(__VirtualClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class,TElKeyVaultObjects.class}).fpcDeepCopy(invoker);
    return invoker.invoke(AOwner);
  }

  public static TElKeyVaultSecret create__fpcvirtualclassmethod__(Class __VirtualClass, TElKeyVaultObjects AOwner) {
    return new TElKeyVaultSecret(AOwner);
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public TElKeyVaultSecret(TElKeyVaultObjects AOwner) {
    super(AOwner);
    FKeyId = SBStrUtils.EmptyString;
    FContentType = SBStrUtils.EmptyString;
    // FManaged is an inherited field; a new secret starts as not managed until loadData reads
    // "managed".
    FManaged = false;
    FValue = SBStrUtils.EmptyString;
  }

  public TElKeyVaultSecret() {
    super();
  }

  @Override
  public void Destroy() {
    super.Destroy();
  }

  @Override
  public void clear() {
    // The base state is cleared first, then the three secret-specific strings are released.
    super.clear();
    String[] contentTypeRef = new String[]{FContentType};
    SBUtils.releaseString(contentTypeRef);
    FContentType = contentTypeRef[0];
    String[] keyIdRef = new String[]{FKeyId};
    SBUtils.releaseString(keyIdRef);
    FKeyId = keyIdRef[0];
    String[] valueRef = new String[]{FValue};
    SBUtils.releaseString(valueRef);
    FValue = valueRef[0];
  }

  /**
   * Provides mime content type of the secret
   */
  public final String getContentType() {
    return FContentType;
  }

  @Override
  public String getId(TElJsonObject AObject) {
    // Unlike some object kinds, a secret's id is read straight from the top-level "id" field.
    return AObject.getStringValue("id", SBStrUtils.EmptyString);
  }

  /**
   * Provides id of a key associated with the secret
   */
  public final String getKeyId() {
    checkLoaded();
    return FKeyId;
  }

  /**
   * Provides value of the current secret
   */
  public final String getValue() {
    checkLoaded();
    return FValue;
  }

  @Override
  public void loadData(TElJsonObject ASource) {
    super.loadData(ASource);
    // Each field keeps its current value when the JSON lacks that key, so a partial response never
    // blanks fields it does not mention.
    FContentType = ASource.getStringValue("contentType", FContentType);
    FKeyId = ASource.getStringValue("kid", FKeyId);
    FManaged = ASource.getBooleanValue("managed", FManaged);
    FValue = ASource.getStringValue("value", FValue);
  }

  @Override
  public void save(TElJsonObject ADestination) {
    super.save(ADestination);
    // Only contentType and value are added to what the base writes; kid and managed are never
    // sent.
    ADestination.setStringValue("contentType", FContentType);
    ADestination.setStringValue("value", FValue);
  }

  /**
   * Updates contentype value of the secret object
   */
  public final void setContentType(String AValue) {
    // When the value is unchanged, no request is made and no managed or update check runs.
    if (!SBStrUtils.stringEquals(FContentType, AValue)) {
      checkNotManaged();
      checkNotUpdated();
      TElJsonObject data = new TElJsonObject();
      try {
        data.setStringValue("contentType", AValue);
        patchAndLoad(data);
      } finally {
        Object[] dataRef = new Object[]{data};
        SBUtils.freeAndNil(dataRef);
        data = ((TElJsonObject) (dataRef[0]));
      }
      // The check runs after patchAndLoad has reloaded the fields, so it confirms the server
      // applied the change.
      if (!SBStrUtils.stringEquals(FContentType, AValue)) 
        throw new EElKeyVaultError(28678, "Failed to perform operation due to unknown reason");
    }
  }

  /**
   * Updates value of the secret object
   */
  public final void setValue(String AValue) {
    // Unlike setContentType, the secret must be loaded before its value can be compared or
    // replaced.
    checkLoaded();
    if (!SBStrUtils.stringEquals(FValue, AValue)) {
      checkNotManaged();
      checkNotUpdated();
      TElJsonObject data = new TElJsonObject();
      try {
        // save fills every writable field first, so the PUT sends the current content type
        // together with the new value.
        save(data);
        data.setStringValue("value", AValue);
        String initialUrl = "";
        String[] urlRef = new String[]{initialUrl};
        // PUT goes to the secret's own FUrl with the API version appended; the vault is reached
        // through the owning collection and must answer with status 200.
        ArrayHelper.concat(FUrl, "?api-version=7.1", urlRef);
        String url = urlRef[0];
        TElKeyVaultResponse response = FOwner.getOwner().performPut(url, data, 200, false);
        try {
          String[] releasedUrlRef = new String[]{url};
          SBUtils.releaseString(releasedUrlRef);
          url = releasedUrlRef[0];
          loadData(((TElJsonObject) (response.getBody())));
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
      // Compares the value reloaded from the PUT response against the requested one.
      if (!SBStrUtils.stringEquals(FValue, AValue)) 
        throw new EElKeyVaultError(28678, "Failed to perform operation due to unknown reason");
    }
  }

  /**
   * Typed wrapper whose invoke casts the reflective result to TElKeyVaultSecret.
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

    public final TElKeyVaultSecret invoke(TElKeyVaultObjects AOwner) {
      return ((TElKeyVaultSecret) (invokeObjectFunc(new Object[]{AOwner})));
    }

  }

}
