/*
 * Caches one Key Vault object (name, version, enabled and managed flags, activation, expiration,
 * created and updated dates, URL) and keeps it in step with the service through JSON bodies.
 * loadData and loadAttributes fill the fields from any response, while subclasses supply getId to
 * pick the identifier out of that JSON. A list entry is filled by loadFromList and marked not
 * loaded, so checkLoaded later issues a GET for the full data. Each setter checks that the object
 * is not managed and not stale, sends a PATCH of the attributes, reloads from the reply, and fails
 * if the reloaded field does not match the request.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

/**
 * Empty dates and empty strings serve as the "not set" markers throughout; isEmptyDateTime tests
 * decide whether a bound exists.
 */
public abstract class TElKeyVaultObject extends TSBBaseObject {
  protected TElKeyVaultObjects FOwner;
  protected String FName;
  protected String FVersion;
  protected Date FActivation;
  protected Date FExpiration;
  protected Date FUpdated;
  protected Date FCreated;
  protected boolean FEnabled;
  protected boolean FManaged;
  /**
   * True only after loadData has run on a full response; loadFromList resets it to false so that
   * checkLoaded fetches the complete object.
   */
  protected boolean FLoaded;
  /**
   * Base URL of the object without query string; every request appends "?api-version=7.1" to it.
   */
  protected String FUrl;
  
  static {
    fpc_init_typed_consts_helper();
  }
  
  public TElKeyVaultObject(TElKeyVaultObjects AOwner) {
    FOwner = AOwner;
    FActivation = SBDateUtils.emptyDateTime();
    FCreated = SBDateUtils.emptyDateTime();
    FEnabled = false;
    FExpiration = SBDateUtils.emptyDateTime();
    FLoaded = false;
    FManaged = false;
    FName = SBStrUtils.EmptyString;
    FUpdated = SBDateUtils.emptyDateTime();
    FVersion = SBStrUtils.EmptyString;
  }
  
  public TElKeyVaultObject() {}
  
  @Override
  public void Destroy() {
    // Releases the cached values before dropping the owner link, so the owner must not be used
    // after this point.
    clear();
    FOwner = null;
    super.Destroy();
  }
  
  /**
   * Dispatches by reflection to the static create__fpcvirtualclassmethod__ declared on ClassType.
   * The base version returns null, so a non-null result depends on ClassType declaring its own
   * method, as TElKeyVaultKeys does for its list.
   */
  public static TElKeyVaultObject create(Class ClassType, TElKeyVaultObjects AOwner) {
    CreateObjectMethod localRecord = new CreateObjectMethod();
    CreateObjectMethod tmpRecord = new CreateObjectMethod(ClassType, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElKeyVaultObjects.class});
    tmpRecord.fpcDeepCopy(localRecord);
    return localRecord.invoke(AOwner);
  }
  
  public static TElKeyVaultObject create__fpcvirtualclassmethod__(Class ClassType, TElKeyVaultObjects AOwner) {
    return null;
  }
  
  /**
   * Writes only the attributes sub-object; exp and nbf are omitted when their date is empty, so an
   * unset bound is not sent as epoch zero.
   */
  public void save(TElJsonObject AData) {
    TElJsonObject attrs;
	attrs = new TElJsonObject();
    AData.setValue("attributes", attrs);
    attrs.setBooleanValue("enabled", FEnabled);
    if (!SBDateUtils.isEmptyDateTime(FExpiration))
      attrs.setIntegerValue("exp", SBDateUtils.dateTimeToUnixTime(FExpiration));
    if (!SBDateUtils.isEmptyDateTime(FActivation))
      attrs.setIntegerValue("nbf", SBDateUtils.dateTimeToUnixTime(FActivation));
  }
  
  public void clear() {
    FActivation = SBDateUtils.emptyDateTime();
    FCreated = SBDateUtils.emptyDateTime();
    FEnabled = false;
    FExpiration = SBDateUtils.emptyDateTime();
    FLoaded = false;
    FManaged = false;
    String[] tempVar0 = new String[1];
	ArrayHelper.initStrings(tempVar0, 0);
	tempVar0[0] = FName;
    SBUtils.releaseString(tempVar0);
    FName = tempVar0[0];
    FUpdated = SBDateUtils.emptyDateTime();
    String[] tempVar1 = new String[1];
	ArrayHelper.initStrings(tempVar1, 0);
	tempVar1[0] = FUrl;
    SBUtils.releaseString(tempVar1);
    FUrl = tempVar1[0];
    String[] tempVar2 = new String[1];
	ArrayHelper.initStrings(tempVar2, 0);
	tempVar2[0] = FVersion;
    SBUtils.releaseString(tempVar2);
    FVersion = tempVar2[0];
  }
  
  public final void init(String AName, String AOwnerUrl) {
    FName = AName;
    String[] tempVar0 = new String[1];
	ArrayHelper.initStrings(tempVar0, 0);
	tempVar0[0] = FUrl;
	String[] tmpRef0 = new String[3];
	ArrayHelper.initStrings(tmpRef0, 0);
	tmpRef0[0] = AOwnerUrl;
	tmpRef0[1] = "/";
	tmpRef0[2] = AName;
	ArrayHelper.concatInto(tempVar0, tmpRef0);
	FUrl = tempVar0[0];
  }
  
  public void load() {
    TElKeyVaultResponse Response = null;
    // A disabled object is not fetched, so its fields stay as last loaded.
    if (!FEnabled) return;
    String[] tempVar0 = new String[1];
	ArrayHelper.initStrings(tempVar0, 0);
	tempVar0[0] = "";
	ArrayHelper.concatPair(FUrl, "?api-version=7.1", tempVar0);
	String Url = tempVar0[0];
    Response = FOwner.getOwner().performGet(Url, 200, false, true, false);
    try {
      loadData((TElJsonObject)Response.getBody());
    }
    finally {
      Object[] tempVar1 = new Object[] {Response};
      SBUtils.freeAndNil(tempVar1);
      Response = (TElKeyVaultResponse) (tempVar1[0]);
    }
  }
  
  /**
   * Reloads only when the list entry is newer than the cached data. FLoaded is reset afterwards
   * because list entries are summaries, not full objects.
   */
  public void loadFromList(TElJsonObject AData) {
    if (isDataNewer(AData)) {
      clear();
      loadData(AData);
      FLoaded = false;
    }
  }
  
  public void loadData(TElJsonObject AData) {
	  String id = getId(AData);
	  String[] name = new String[1];
	  ArrayHelper.initStrings(name, 0);
	  String[] version = new String[1];
	  ArrayHelper.initStrings(version, 0);
	  // splitRawId separates the identifier into name and version, which overwrite the cached ones
	  // on each load.
	  TElKeyVaultUtils.splitRawId(TElKeyVaultUtils.class, id, "", name, version);
	FName = name[0];
	FVersion = version[0];
    // FUrl is taken from the identifier only if init has not already set it, so a URL built by
    // init wins.
    if (SBStrUtils.stringIsEmpty(FUrl))
      FUrl = id;
    // Missing "managed" or "attributes" keys leave the current values untouched rather than
    // resetting them.
    FManaged = AData.getBooleanValue("managed", FManaged);
    TElJsonObject attrs;
	attrs = AData.getObjectIfExists("attributes");
    if (attrs != null)
      loadAttributes(attrs);
    FLoaded = true;
  }
  
  public void loadAttributes(TElJsonObject AAttrs) {
    FEnabled = AAttrs.getBooleanValue("enabled", FEnabled);
    long ts;
	// For created and updated a zero or missing value means "not reported" and keeps the old date.
	ts = AAttrs.getIntegerValue("created", 0L);
    if (ts != 0)
    	FCreated = SBDateUtils.unixTimeToDateTime(ts);
    ts = AAttrs.getIntegerValue("updated", 0L);
    if (ts != 0)
    	FUpdated = SBDateUtils.unixTimeToDateTime(ts);
    // nbf and exp default to -1 so that a missing key can be told apart from 0. Missing (-1) keeps
    // the old date, 0 clears it, and a positive value sets it; for example nbf 0 empties
    // FActivation.
    ts = AAttrs.getIntegerValue("nbf", -1L);
    if (ts != 0) {
      if (ts > 0)
    	  FActivation = SBDateUtils.unixTimeToDateTime(ts);
    }
    else FActivation = SBDateUtils.emptyDateTime();
    ts = AAttrs.getIntegerValue("exp", -1L);
    if (ts != 0) {
      // A negative exp returns early; this is the last step, so nothing else is skipped.
      if (ts <= 0) return;
      FExpiration = SBDateUtils.unixTimeToDateTime(ts);
    }
    else FExpiration = SBDateUtils.emptyDateTime();
  }
  
  public abstract String getId(TElJsonObject AData);
  
  public final void patchAndLoad(TElJsonObject Data) {
    TElKeyVaultResponse Response = null;
    String[] tempVar0 = new String[1];
	ArrayHelper.initStrings(tempVar0, 0);
	tempVar0[0] = "";
	ArrayHelper.concatPair(FUrl, "?api-version=7.1", tempVar0);
	String Url = tempVar0[0];
    // Expects HTTP 200; the reply body replaces the cached fields through loadData, and the
    // response is freed in finally even if loading throws.
    Response = FOwner.getOwner().performPatch(Url, Data, 200, false);
    try {
      String[] tempVar1 = new String[1];
	ArrayHelper.initStrings(tempVar1, 0);
	tempVar1[0] = Url;
      SBUtils.releaseString(tempVar1);
      loadData((TElJsonObject)Response.getBody());
    }
    finally {
      Object[] tempVar2 = new Object[] {Response};
      SBUtils.freeAndNil(tempVar2);
      Response = (TElKeyVaultResponse) (tempVar2[0]);
    }
  }
  
  public final void checkLoaded() {
    if (!FLoaded)
      load();
  }
  
  public final void checkNotManaged() {
    if (FManaged)
      throw new EElKeyVaultError(28679, "Object \"%s\" is managed by Key Vault and no changes are allowed to the object", FName);
  }
  
  /**
   * Guards edits against stale data: it fetches the server copy and throws 28678 if the server's
   * updated time is after the local one, otherwise it refreshes the local fields from that copy.
   */
  public final void checkNotUpdated() {
    TElKeyVaultResponse Response = null;
    if (!FEnabled) return;
    String[] tempVar0 = new String[1];
	ArrayHelper.initStrings(tempVar0, 0);
	tempVar0[0] = "";
	ArrayHelper.concatPair(FUrl, "?api-version=7.1", tempVar0);
	String Url = tempVar0[0];
    Response = FOwner.getOwner().performGet(Url, 200, false, true, false);
    try {
      String[] tempVar1 = new String[1];
	ArrayHelper.initStrings(tempVar1, 0);
	tempVar1[0] = Url;
      SBUtils.releaseString(tempVar1);
      TElJsonObject body = (TElJsonObject)Response.getBody();
      if (isDataNewer(body))
        throw new EElKeyVaultError(28678, "Cannot update the object \"%s\" already updated on the server; please refresh local data first", FName);
      else
        loadData(body);
    }
    finally {
      Object[] tempVar2 = new Object[] {Response};
      SBUtils.freeAndNil(tempVar2);
      Response = (TElKeyVaultResponse) (tempVar2[0]);
    }
  }
  
  /**
   * Needs an "attributes" object with "updated" in AData whenever FUpdated is set. With no local
   * updated time any data counts as newer, so the first load is never refused.
   */
  public final boolean isDataNewer(TElJsonObject AData) {
    boolean res = false;
    // if our updated timestamp is unset consider any data is newer
    if (!SBDateUtils.isEmptyDateTime(FUpdated))
      res = SBDateUtils.dateTimeAfter(SBDateUtils.unixTimeToDateTime(AData.getObject("attributes").getIntegerValue("updated")), FUpdated);
    else
      res = true;
    return res;
  }
  
  // User's methods
  public final void setActivation(Date AValue) {
    TElJsonObject Request;
	Object[] tempVar0;
    TElJsonObject attrs;
    // No request is sent when the value is unchanged.
    if (!SBDateUtils.dateTimeEquals(FActivation, AValue)) {
      checkNotManaged();
      checkNotUpdated();
      Request = new TElJsonObject();
      try {
        attrs = new TElJsonObject();
        Request.setValue("attributes", attrs);
        // An empty date is sent as nbf 0, which loadAttributes reads back as "cleared", so the
        // check after the PATCH matches an empty AValue.
        if (!SBDateUtils.isEmptyDateTime(AValue))
          attrs.setIntegerValue("nbf", SBDateUtils.dateTimeToUnixTime(AValue));
        else
          attrs.setIntegerValue("nbf", 0L);
        patchAndLoad(Request);
      }
      finally {
        tempVar0 = new Object[] {Request};
        SBUtils.freeAndNil(tempVar0);
        attrs = (TElJsonObject) (tempVar0[0]);
      }
      // The reply reloaded by patchAndLoad is checked against the requested date; a mismatch means
      // the service did not apply it.
      if (!SBDateUtils.dateTimeEquals(FActivation, AValue))
        throw new EElKeyVaultError(28678, "Failed to perform operation due to unknown reason");
    }
  }
  
  public final void setEnabled(boolean AValue) {
    TElJsonObject Request;
	Object[] tempVar0;
    TElJsonObject attrs;
	// Same sequence as setActivation: check managed, check staleness, PATCH only "enabled", then
	// verify the reloaded flag.
	if (FEnabled != AValue) {
      checkNotManaged();
      checkNotUpdated();
      Request = new TElJsonObject();
      try {
        attrs = new TElJsonObject();
        Request.setValue("attributes", attrs);
        attrs.setBooleanValue("enabled", AValue);
        patchAndLoad(Request);
      }
      finally {
        tempVar0 = new Object[] {Request};
        SBUtils.freeAndNil(tempVar0);
        attrs = (TElJsonObject) (tempVar0[0]);
      }
      if (FEnabled != AValue)
        throw new EElKeyVaultError(28678, "Failed to perform operation due to unknown reason");
    }
  }
  
  public final void setExpiration(Date AValue) {
    TElJsonObject Request;
	Object[] tempVar0;
    TElJsonObject attrs;
    if (!SBDateUtils.dateTimeEquals(FExpiration, AValue)) {
      checkNotManaged();
      checkNotUpdated();
      Request = new TElJsonObject();
      try {
        attrs = new TElJsonObject();
        Request.setValue("attributes", attrs);
        // As with nbf, an empty date becomes exp 0 so the service and loadAttributes both treat it
        // as removing the expiration.
        if (!SBDateUtils.isEmptyDateTime(AValue))
          attrs.setIntegerValue("exp", SBDateUtils.dateTimeToUnixTime(AValue));
        else
          attrs.setIntegerValue("exp", 0L);
        patchAndLoad(Request);
      }
      finally {
        tempVar0 = new Object[] {Request};
        SBUtils.freeAndNil(tempVar0);
        attrs = (TElJsonObject) (tempVar0[0]);
      }
      if (!SBDateUtils.dateTimeEquals(FExpiration, AValue))
        throw new EElKeyVaultError(28678, "Failed to perform operation due to unknown reason");
    }
  }
  
  /**
   * Returns the Date at or after which the object is valid.
   */
  public Date getActivation() {
    return FActivation;
  }
  
  /**
   * Returns true if the object is enabled and the current time lies within its activation and expiration dates.
   */
  public final boolean getActive() {
    boolean res;
    res = false;
    if (FEnabled) {
      Date ts;
	ts = SBDateUtils.dateTimeUtcNow();
      // Empty activation or expiration means no bound on that side; the ends are inclusive, so a
      // time equal to either bound still counts as active.
      if ((SBDateUtils.isEmptyDateTime(FActivation) || !SBDateUtils.dateTimeBefore(ts, FActivation)) &&
        (SBDateUtils.isEmptyDateTime(FExpiration) || !SBDateUtils.dateTimeAfter(ts, FExpiration)))
        res = true;
    }
    return res;
  }
  
  /**
   * Returns the time when this object was created.
   */
  public Date getCreated() {
    return FCreated;
  }
  
  public boolean getEnabled() {
    return FEnabled;
  }
  
  /**
   * Returns the Date after which the object is no longer valid.
   */
  public Date getExpiration() {
    return FExpiration;
  }
  
  /**
   * Returns true if the object is managed by the Key Vault.
   */
  public boolean getManaged() {
    return FManaged;
  }
  
  public String getName() {
    return FName;
  }
  
  /**
   * Returns the time when this object was last updated.
   */
  public Date getUpdated() {
    return FUpdated;
  }
  
  /**
   * Returns the version of the object.
   */
  public String getVersion() {
    return FVersion;
  }
  
  public static void fpc_init_typed_consts_helper() {}
  
  public static final class CreateObjectMethod extends VirtualClassMethodInvoker {
    public CreateObjectMethod() {}
    
    public CreateObjectMethod(Object instance, String methodName, Class[] argumentTypes) { super(instance, methodName, argumentTypes); }
    
    public CreateObjectMethod(MethodRecord methodRecord) { super(methodRecord); }
    
    /**
     * Passes AOwner as the only argument and casts the reflective result, which is null for the
     * base class method.
     */
    public final TElKeyVaultObject invoke(TElKeyVaultObjects AOwner) {
		return (TElKeyVaultObject)this.invokeObjectFunc(new Object[] {AOwner});
	}
  }
}
