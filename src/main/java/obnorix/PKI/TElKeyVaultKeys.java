package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

/**
 * This class provides methods to manipulate keys in the Key Vault. It provides the 'generate*' methods
 * to create keys in the Key Vault, import any existing key via direct provisioning and get the keys'
 * properties, including the keys managed by the Key Vault.
 */
public class TElKeyVaultKeys extends TElKeyVaultObjects {
  static {
    fpc_init_typed_consts_helper();
  }

  public TElKeyVaultKeys(TElKeyVault AOwner, String AName) {
    super(AOwner, AName);
  }

  /**
   * Creates a new EC key in the Key Vault.
   * @param AName Name of the new key to create.
   * @param ACurveName Specifies the name of the curve the key belongs to. Accepted values are "P-256", "P-256K", "P-384" and "P-521".
   */
  public final TElKeyVaultKey generateEC(String AName, String ACurveName) {
	  return generateEC(AName, ACurveName, 0);
  }
  
  /**
   * Creates a new RSA key in the Key Vault.
   * @param AName Name of the new key to create.
   * @param AKeySize Length of the new key in bits. Accepted sizes are 2048, 3072 and 4096.
   */
  public final TElKeyVaultKey generateRSA(String AName, int AKeySize) {
	  return generateRSA(AName, AKeySize, 0);
  }
  
  /**
   * Imports an existing EC key to the Key Vault.
   * @param AName Name of the key to import.
   * @param AX X coordinate of the public point.
   * @param AY Y coordinate of the public point.
   * @param AD Private key value.
   * @param ACurveName Specifies the name of the curve the key belongs to.
   */
  public final TElKeyVaultKey importEC(String AName, byte[] AX, byte[] AY, byte[] AD, String ACurveName) {
	  return importEC(AName, AX, AY, AD, ACurveName, 0);
  }
  
  /**
   * Imports an existing RSA key to the Key Vault.
   * @param AName Name of the key to import.
   * @param AN The public key's modulus.
   * @param AE The public key's exponent.
   * @param AD The private key's exponent.
   * @param ADP The exponent of the private key's first prime.
   * @param ADQ The exponent of the private key's second prime.
   * @param AQI The CRT coefficient for the private key's secondary prime: (INVERSE_OF_Q mod P).
   * @param AP The private key's first prime factor.
   * @param AQ The private key's second prime factor.
   */
  public final TElKeyVaultKey importRSA(String AName, byte[] AN, byte[] AE, byte[] AD,
		  byte[] ADP, byte[] ADQ, byte[] AQI, byte[] AP, byte[] AQ) {
	  return importRSA(AName, AN, AE, AD, ADP, ADQ, AQI, AP, AQ, 0);
  }
  
  public TElKeyVaultKeys() {}
  
  /**
   * Resolves the static "create__fpcvirtualclassmethod__" on ClassType, so a subclass passed in
   * gets its own factory. The invoker record is copied into localRecord with fpcDeepCopy before it
   * is invoked.
   */
  public static TElKeyVaultKeys create(Class ClassType, TElKeyVault AOwner, String AName) {
    CreateKeysMethod localRecord = new CreateKeysMethod();
    CreateKeysMethod tmpRecord = new CreateKeysMethod(ClassType, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElKeyVault.class, String.class});
    tmpRecord.fpcDeepCopy(localRecord);
    return localRecord.invoke(AOwner, AName);
  }
  
  /**
   * Default factory for this class. It ignores ClassType and always returns a plain
   * TElKeyVaultKeys.
   */
  public static TElKeyVaultKeys create__fpcvirtualclassmethod__(Class ClassType, TElKeyVault AOwner, String AName) {
    return new TElKeyVaultKeys(AOwner, AName);
  }
  
  public static void fpc_init_typed_consts_helper() {}
  
  /**
   * The name is checked and the curve validated before any JSON is built. An unsupported curve
   * throws 28673 and no request is sent.
   */
  public final TElKeyVaultKey generateEC(String AName, String ACurveName, int AOps) {
    TElJsonObject ParamsJson;
	Object[] tempVar0;
    checkNameValid(AName);
    if (!SBStrUtils.stringEquals(ACurveName, "P-256") && 
        !SBStrUtils.stringEquals(ACurveName, "P-256K") && 
        !SBStrUtils.stringEquals(ACurveName, "P-384") && 
        !SBStrUtils.stringEquals(ACurveName, "P-521"))
      throw new EElKeyVaultError(28673, "Unsupported EC curve name: %s. Supported curves are P-256, P-256K, P-384 and P-521", ACurveName);
    
    ParamsJson = new TElJsonObject();
    try {
      ParamsJson.setStringValue("kty", "EC");
      ParamsJson.setStringValue("crv", ACurveName);
      // An AOps of 0 leaves "key_ops" out of the request entirely.
      if (AOps != 0)
    	  ParamsJson.setValue("key_ops", TElKeyVaultUtils.formatOperations(TElKeyVaultUtils.class, AOps));
      return internalCreate(AName, ParamsJson);
    }
    finally {
      // ParamsJson is freed even when internalCreate throws.
      tempVar0 = new Object[] {ParamsJson};
      SBUtils.freeAndNil(tempVar0);
      ParamsJson = (TElJsonObject) (tempVar0[0]);
    }
  }
  
  /**
   * Only 2048, 3072 and 4096 are accepted. Any other size throws 28673 before a request is made.
   */
  public final TElKeyVaultKey generateRSA(String AName, int AKeySize, int AOps) {
    TElJsonObject ParamsJson;
	Object[] tempVar0;
    checkNameValid(AName);
    if (AKeySize != 2048 && AKeySize != 3072 && AKeySize != 4096)
      throw new EElKeyVaultError(28673, "Unsupported key size: %d bits. Supported key sizes are 2048, 3072 and 4096 bits", AKeySize);
    
    ParamsJson = new TElJsonObject();
    try {
      ParamsJson.setStringValue("kty", "RSA");
      ParamsJson.setIntegerValue("key_size", AKeySize);
      if (AOps != 0)
    	  ParamsJson.setValue("key_ops", TElKeyVaultUtils.formatOperations(TElKeyVaultUtils.class, AOps));
      return internalCreate(AName, ParamsJson);
    }
    finally {
      tempVar0 = new Object[] {ParamsJson};
      SBUtils.freeAndNil(tempVar0);
      ParamsJson = (TElJsonObject) (tempVar0[0]);
    }
  }
  
  /**
   * Unlike the generate methods, the JWK is nested under the "key" field: {key: {kty, x, y, d, crv,
   * key_ops?}}. ECName is passed through as given.
   */
  public final TElKeyVaultKey importEC(String AName, byte[] AX, byte[] AY, byte[] AD, String ECName, int AOps) {
    TElJsonObject ParamsJson;
	Object[] tempVar0;
    checkNameValid(AName);
    ParamsJson = new TElJsonObject();
    try {
      TElJsonObject keyJson;
	keyJson = new TElJsonObject();
      // keyJson is attached to ParamsJson before it is filled, and only ParamsJson is freed below.
      ParamsJson.setValue("key", keyJson);
      keyJson.setStringValue("kty", "EC");
      // Raw byte arrays are sent as base64url strings in the JWK fields.
      keyJson.setStringValue("x", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, AX));
      keyJson.setStringValue("y", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, AY));
      keyJson.setStringValue("d", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, AD));
      keyJson.setStringValue("crv", ECName);
      if (AOps != 0)
    	  keyJson.setValue("key_ops", TElKeyVaultUtils.formatOperations(TElKeyVaultUtils.class, AOps));
      return internalImport(AName, ParamsJson);
    }
    finally {
      tempVar0 = new Object[] {ParamsJson};
      SBUtils.freeAndNil(tempVar0);
      ParamsJson = (TElJsonObject) (tempVar0[0]);
    }
  }
  
  /**
   * Same nesting as importEC. Each of the eight RSA components is base64url-encoded and sent as
   * given.
   */
  public final TElKeyVaultKey importRSA(String AName, byte[] AN, byte[] AE, byte[] AD,
      byte[] ADP, byte[] ADQ, byte[] AQI, byte[] AP, byte[] AQ, int AOps) {
    TElJsonObject ParamsJson;
	Object[] tempVar0;
    checkNameValid(AName);
    ParamsJson = new TElJsonObject();
    try {
      TElJsonObject keyJson;
	keyJson = new TElJsonObject();
      ParamsJson.setValue("key", keyJson);
      keyJson.setStringValue("kty", "RSA");
      keyJson.setStringValue("n", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, AN));
      keyJson.setStringValue("e", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, AE));
      keyJson.setStringValue("d", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, AD));
      keyJson.setStringValue("dp", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, ADP));
      keyJson.setStringValue("dq", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, ADQ));
      keyJson.setStringValue("qi", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, AQI));
      keyJson.setStringValue("p", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, AP));
      keyJson.setStringValue("q", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, AQ));
      if (AOps != 0)
    	  keyJson.setValue("key_ops", TElKeyVaultUtils.formatOperations(TElKeyVaultUtils.class, AOps));
      return internalImport(AName, ParamsJson);
    }
    finally {
      tempVar0 = new Object[] {ParamsJson};
      SBUtils.freeAndNil(tempVar0);
      ParamsJson = (TElJsonObject) (tempVar0[0]);
    }
  }
  
  @Override
  public TElKeyVaultObject createObject() {
    return new TElKeyVaultKey(this);
  }
  
  public final TElKeyVaultKey getByName(String AName) {
    int i;
	// Returns null for an unknown name rather than throwing.
	i = FList.indexOf(AName);
    return (i >= 0) ? ((TElKeyVaultKey) FList.getObject(i)) : ((TElKeyVaultKey) null);
  }
  
  public final TElKeyVaultKey getItem(int AIndex) {
    return (TElKeyVaultKey) FList.getObject(AIndex);
  }
  
  @Override
  public String getObjectId(TElJsonObject AData) {
    // Keys are identified by "kid". A missing field yields an empty id.
    return AData.getStringValue("kid", SBStrUtils.EmptyString);
  }
  
  /**
   * Sends the generate request to FListUrl + "/" + AName + "/create?api-version=7.1", for example
   * "<vault>/keys/k1/create?api-version=7.1". The response is expected with status 200.
   */
  public final TElKeyVaultKey internalCreate(String AName, TElJsonObject AParams) {
    TElKeyVaultResponse Response = null;
    TElKeyVaultKey res = null;
    String[] tempVar0 = new String[1];
	ArrayHelper.initStrings(tempVar0, 0);
	tempVar0[0] = "";
	String[] tmpRef0 = new String[5];
	ArrayHelper.initStrings(tmpRef0, 0);
	tmpRef0[0] = FListUrl;
	tmpRef0[1]= "/";
	tmpRef0[2] = AName;
	tmpRef0[3] = "/create";
	tmpRef0[4] = "?api-version=7.1";
	ArrayHelper.concatInto(tempVar0, tmpRef0);
	String Url = tempVar0[0];
    Response = FOwner.performPost(Url, AParams, 200, false, true, false);
    try {
      // A name already in FList is refreshed in place, so references callers already hold see the
      // new data and no duplicate entry is added.
      res = getByName(AName);
      if (res == null) {
        res = new TElKeyVaultKey((TElKeyVaultKeys)(this));
        try {
          res.loadData((TElJsonObject)Response.getBody());
          // The entry is keyed by the name parsed from the response id, not by AName.
          FList.addObject(res.getName(), res);
        } catch (java.lang.Throwable tmpException) { 
          Object[] tempVar1 = new Object[] {res};
          SBUtils.freeAndNil(tempVar1);
          res = (TElKeyVaultKey) (tempVar1[0]); 
          throw tmpException; 
        } 
      } else res.loadData((TElJsonObject)Response.getBody());
    }
    finally {
      Object[] tempVar1 = new Object[] {Response};
      SBUtils.freeAndNil(tempVar1);
      Response = (TElKeyVaultResponse) (tempVar1[0]);
      String[] tmpRef1 = new String[1];
	ArrayHelper.initStrings(tmpRef1, 0);
	tmpRef1[0] = Url;
      SBUtils.releaseString(tmpRef1);
    }
    return res;
  }
  
  /**
   * Same flow as internalCreate, but sent with PUT and the URL has no "/create" segment:
   * "<vault>/keys/k1?api-version=7.1".
   */
  public final TElKeyVaultKey internalImport(String AName, TElJsonObject ARequest) {
    TElKeyVaultResponse Response = null;
    TElKeyVaultKey res = null;
    String[] tempVar0 = new String[1];
	ArrayHelper.initStrings(tempVar0, 0);
	tempVar0[0] = "";
	String[] tmpRef0 = new String[4];
	ArrayHelper.initStrings(tmpRef0, 0);
	tmpRef0[0] = FListUrl;
	tmpRef0[1]= "/";
	tmpRef0[2] = AName;
	tmpRef0[3] = "?api-version=7.1";
	ArrayHelper.concatInto(tempVar0, tmpRef0);
	String Url = tempVar0[0];
    Response = FOwner.performPut(Url, ARequest, 200, false);
    try {
      res = getByName(AName);
      if (res == null) {
        res = new TElKeyVaultKey((TElKeyVaultKeys)(this));
        try {
          res.loadData((TElJsonObject)Response.getBody());
          FList.addObject(res.getName(), res);
        } catch (java.lang.Throwable tmpException) { 
          Object[] tempVar1 = new Object[] {res};
          SBUtils.freeAndNil(tempVar1);
          res = (TElKeyVaultKey) (tempVar1[0]); 
          throw tmpException; 
        } 
      } else res.loadData((TElJsonObject)Response.getBody());
    }
    finally {
      Object[] tempVar1 = new Object[] {Response};
      SBUtils.freeAndNil(tempVar1);
      Response = (TElKeyVaultResponse) (tempVar1[0]);
      String[] tmpRef1 = new String[1];
	ArrayHelper.initStrings(tmpRef1, 0);
	tmpRef1[0] = Url;
      SBUtils.releaseString(tmpRef1);
    }
    return res;
  }
  
  @Override
  public void prepareUrls(String AOwnerUrl) {
    String[] tempVar0 = new String[1];
	ArrayHelper.initStrings(tempVar0, 0);
	tempVar0[0] = FListUrl;
    // FListUrl becomes AOwnerUrl + "/keys", for example "<vault>" becomes "<vault>/keys". All
    // request URLs above build on this value.
    ArrayHelper.concatPair(AOwnerUrl, "/keys", tempVar0);
    FListUrl = tempVar0[0];
  }
  
  /**
   * Typed wrapper that casts the invoker's result to TElKeyVaultKeys.
   */
  public static final class CreateKeysMethod extends VirtualClassMethodInvoker {
    public CreateKeysMethod() {}
    
    public CreateKeysMethod(Object instance, String methodName, Class[] argumentTypes) { super(instance, methodName, argumentTypes); }
    
    public CreateKeysMethod(MethodRecord methodRecord) { super(methodRecord); }
    
    public final TElKeyVaultKeys invoke(TElKeyVault AOwner, String AName) {
		return (TElKeyVaultKeys)this.invokeObjectFunc(new Object[] {AOwner, AName});
	}
  }
}
