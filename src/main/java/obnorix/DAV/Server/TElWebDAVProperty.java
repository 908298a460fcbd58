/*
 * Represents one WebDAV property, identified by namespace and name, with flags such as live,
 * protected, as-XML and calendar, and passes the reading, writing and removal of its value to
 * handler events. read calls the plain read handler if one is bound, otherwise the extended one,
 * and throws EElWebDAVServerError if neither is bound. For live properties, an after-read handler
 * may then adjust the value. write first runs a before-write handler for live properties, which
 * can veto the write, and then calls the write handler. Each operation presets its Handled flag to
 * true, so a handler that never touches it reports success.
 */
package obnorix.DAV.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.Cloud.StringConcatHelper;
import obnorix.DAV.EElWebDAVServerError;
import obnorix.XML.TElXMLDOMElement;

public class TElWebDAVProperty extends DestructibleObject {
  /**
   * Never set by the constructor, so it stays false until setSearch is called.
   */
  protected boolean FSearch;
  /**
   * The event holders start unbound. read, write and remove test method.method for null to find
   * out whether a handler has been attached.
   */
  protected TSBWebDAVPropertyReadValueEvent FOnReadValue =  new TSBWebDAVPropertyReadValueEvent();
  protected TSBWebDAVPropertyReadExValueEvent FOnReadExValue =  new TSBWebDAVPropertyReadExValueEvent();
  protected TSBWebDAVPropertyAfterReadValueEvent FOnAfterReadValue =  new TSBWebDAVPropertyAfterReadValueEvent();
  protected TSBWebDAVPropertyBeforeWriteValueEvent FOnBeforeWriteValue =  new TSBWebDAVPropertyBeforeWriteValueEvent();
  protected TSBWebDAVPropertyWriteValueEvent FOnWriteValue =  new TSBWebDAVPropertyWriteValueEvent();
  protected TSBWebDAVPropertyRemoveEvent FOnRemove =  new TSBWebDAVPropertyRemoveEvent();
  protected String FNamespace;
  protected String FName;
  /**
   * Gates the after-read and before-write handlers; for non-live properties both are skipped even
   * when bound.
   */
  protected boolean FLive;
  protected boolean FProtect;
  protected boolean FPrincipalMatch;
  protected boolean FPrincipal;
  protected boolean FAddressBook;
  protected boolean FCalendar;
  protected boolean FAsXML;
  protected boolean FCopy;
  protected String FDescription;
  protected String FDescLang;

public TElWebDAVProperty()
{
    super();
}

/**
 * Passes null for both ExtraData and OwnerObject, so a bound read handler receives a null element.
 */
public final boolean read(String URL, int Rev, TSBString Value)
{
    return read( URL, Rev, Value, null, null);
}

/**
 * With a null AOwner, no handlers are bound, and read, write and remove throw until handlers are
 * set. The description starts empty and its language starts as "en".
 */
public TElWebDAVProperty(TElWebDAVServer AOwner, String NS, String Name, boolean Live, boolean Protect, boolean AsXML, boolean PrincipalMatch, boolean Principal, boolean AddressBook, boolean Calendar, boolean Copy)
{
    super();
    FNamespace = NS;
    FName = Name;
    FLive = Live;
    FProtect = Protect;
    FPrincipalMatch = PrincipalMatch;
    FPrincipal = Principal;
    FAddressBook = AddressBook;
    FCalendar = Calendar;
    FAsXML = AsXML;
    FCopy = Copy;
    FDescription = SBStrUtils.EmptyString;
    FDescLang = "en";
    if ( AOwner != null )
      {
      // Binds the owner's methods by name. Each Class list must match that method's parameters in
      // order, for example sender, URL, namespace, name, revision, value, extra element and
      // handled flag for reads. The extended-read, after-read and before-write events are not
      // bound here.
      setOnReadValue(new TSBWebDAVPropertyReadValueEvent(AOwner, "doReadProperty", new Class[]{DestructibleObject.class, String.class, String.class, String.class, int.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
      setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(AOwner, "doWriteProperty", new Class[]{DestructibleObject.class, String.class, String.class, String.class, int.class, String.class, TSBBoolean.class}));
      setOnRemove(new TSBWebDAVPropertyRemoveEvent(AOwner, "doRemoveProperty", new Class[]{DestructibleObject.class, String.class, String.class, String.class, int.class, TSBBoolean.class}));
      }
}

public final boolean read(String URL, int Rev, TSBString Value, TElXMLDOMElement ExtraData, DestructibleObject OwnerObject)
{
    boolean Result;
    TSBBoolean Handled;
    Handled = new TSBBoolean();
    if (((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
      String[] msg = new String[1];
      ArrayHelper.initStrings(msg, 0);
      msg[0] = "";
      ArrayHelper.concatTo("URL: ", URL, msg);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DAVServer", "SBWebDAVServer", "TElWebDAVProperty", "Read", msg[0]);
      }
    // The plain read handler takes precedence. The extended handler, which also receives
    // OwnerObject, is consulted only when the plain one is unbound.
    if ((FOnReadValue.method.method == null))
      {
      if ((FOnReadExValue.method.method == null))
        {
        String[] msg = new String[1];
        ArrayHelper.initStrings(msg, 0);
        msg[0] = "";
        String[] parts = new String[5];
        ArrayHelper.initStrings(parts, 0);
        parts[0] = "Not all WebDAV property handlers set [";
        parts[1] = FNamespace;
        parts[2] = ":";
        parts[3] = FName;
        parts[4] = "]";
        ArrayHelper.concatAllTo(msg, parts);
        // The message names the property. For example, namespace "DAV:" with name "getetag" gives
        // "Not all WebDAV property handlers set [DAV::getetag]".
        throw new EElWebDAVServerError(msg[0]);
        }
      // Preset to true so that a handler which leaves the flag alone counts as having handled the
      // read.
      TSBBoolean.assign(true).fpcDeepCopy(Handled);
      FOnReadExValue.invoke(this, URL, FNamespace, FName, Rev, Value, ExtraData, OwnerObject, Handled);
      }
    else
      {
      TSBBoolean.assign(true).fpcDeepCopy(Handled);
      FOnReadValue.invoke(this, URL, FNamespace, FName, Rev, Value, ExtraData, Handled);
      }
    // The result is taken before the after-read handler runs, so that handler can change Value or
    // ExtraData but not the returned flag.
    Result = TSBBoolean.assign(Handled);
    if (FLive && (FOnAfterReadValue.method.method != null))
      FOnAfterReadValue.invoke(this, URL, FNamespace, FName, Value, ExtraData);
    if (((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
      String[] msg = new String[1];
      ArrayHelper.initStrings(msg, 0);
      msg[0] = "";
      ArrayHelper.concatTo("Result: ", SBUtils.sbBoolToStr(Result), msg);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DAVServer", "SBWebDAVServer", "TElWebDAVProperty", "Read", msg[0]);
      TSBString temp = new TSBString();
      // Runs after the after-read handler, so the log shows the value as that handler left it.
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DAVServer", "SBWebDAVServer", "TElWebDAVProperty", "Read", StringConcatHelper.concatTo("Value: ", Value, temp, temp));
      if (ExtraData != null)
        {
        String[] elementMsg = new String[1];
        ArrayHelper.initStrings(elementMsg, 0);
        elementMsg[0] = "";
        ArrayHelper.concatTo("Element: ", ExtraData.getInnerXML(), elementMsg);
        // The element's inner XML is logged only at trace level, which is finer than the debug
        // lines above.
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "DAVServer", "SBWebDAVServer", "TElWebDAVProperty", "Read", elementMsg[0]);
        }
      }
    return Result;
}

static {
	fpc_init_typed_consts_helper();
}


public static void fpc_init_typed_consts_helper()
{
}

@Override
public void Destroy()
{
    // Each string goes through SBUtils.releaseString inside a one-element array so the helper can
    // replace the reference; the field then takes back whatever the array holds.
    String[] ref = new String[1];
    ArrayHelper.initStrings(ref, 0);
    ref[0] = FNamespace;
    SBUtils.releaseString(ref);
    FNamespace = ref[0];
    String[] ref1 = new String[1];
    ArrayHelper.initStrings(ref1, 0);
    ref1[0] = FName;
    SBUtils.releaseString(ref1);
    FName = ref1[0];
    String[] ref2 = new String[1];
    ArrayHelper.initStrings(ref2, 0);
    ref2[0] = FDescription;
    SBUtils.releaseString(ref2);
    FDescription = ref2[0];
    String[] ref3 = new String[1];
    ArrayHelper.initStrings(ref3, 0);
    ref3[0] = FDescLang;
    SBUtils.releaseString(ref3);
    FDescLang = ref3[0];
    super.Destroy();
}

public boolean getAddressBook()
{
    return FAddressBook;
}

public boolean getAsXML()
{
    return FAsXML;
}

public boolean getCalendar()
{
    return FCalendar;
}

public boolean getCopy()
{
    return FCopy;
}

public String getDescLang()
{
    return FDescLang;
}

public String getDescription()
{
    return FDescription;
}

public boolean getLive()
{
    return FLive;
}

public String getNS()
{
    return FNamespace;
}

public String getName()
{
    return FName;
}

public TSBWebDAVPropertyAfterReadValueEvent getOnAfterReadValue()
{
    // Hands out a new event object filled by fpcDeepCopy rather than the field itself. The other
    // event getters below do the same.
    TSBWebDAVPropertyAfterReadValueEvent fvalue = new TSBWebDAVPropertyAfterReadValueEvent();
    FOnAfterReadValue.fpcDeepCopy(fvalue);
    return fvalue;
}

public TSBWebDAVPropertyBeforeWriteValueEvent getOnBeforeWriteValue()
{
    TSBWebDAVPropertyBeforeWriteValueEvent fvalue = new TSBWebDAVPropertyBeforeWriteValueEvent();
    FOnBeforeWriteValue.fpcDeepCopy(fvalue);
    return fvalue;
}

public TSBWebDAVPropertyReadExValueEvent getOnReadExValue()
{
    TSBWebDAVPropertyReadExValueEvent fvalue = new TSBWebDAVPropertyReadExValueEvent();
    FOnReadExValue.fpcDeepCopy(fvalue);
    return fvalue;
}

public TSBWebDAVPropertyReadValueEvent getOnReadValue()
{
    TSBWebDAVPropertyReadValueEvent fvalue = new TSBWebDAVPropertyReadValueEvent();
    FOnReadValue.fpcDeepCopy(fvalue);
    return fvalue;
}

public TSBWebDAVPropertyRemoveEvent getOnRemove()
{
    TSBWebDAVPropertyRemoveEvent fvalue = new TSBWebDAVPropertyRemoveEvent();
    FOnRemove.fpcDeepCopy(fvalue);
    return fvalue;
}

public TSBWebDAVPropertyWriteValueEvent getOnWriteValue()
{
    TSBWebDAVPropertyWriteValueEvent fvalue = new TSBWebDAVPropertyWriteValueEvent();
    FOnWriteValue.fpcDeepCopy(fvalue);
    return fvalue;
}

public boolean getPrincipal()
{
    return FPrincipal;
}

public boolean getPrincipalMatch()
{
    return FPrincipalMatch;
}

public boolean getProtect()
{
    return FProtect;
}

public boolean getSearch()
{
    return FSearch;
}

/**
 * Same Handled convention as read. The result is whatever the remove handler leaves in the flag,
 * which is true if the handler does not change it.
 */
public final boolean remove(String URL, int Rev)
{
    boolean Result;
    TSBBoolean Handled;
    Handled = new TSBBoolean();
    if (((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
      String[] msg = new String[1];
      ArrayHelper.initStrings(msg, 0);
      msg[0] = "";
      ArrayHelper.concatTo("URL: ", URL, msg);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DAVServer", "SBWebDAVServer", "TElWebDAVProperty", "Remove", msg[0]);
      }
    if ((FOnRemove.method.method == null))
      throw new EElWebDAVServerError("Not all WebDAV property handlers set");
    TSBBoolean.assign(true).fpcDeepCopy(Handled);
    FOnRemove.invoke(this, URL, FNamespace, FName, Rev, Handled);
    Result = TSBBoolean.assign(Handled);
    return Result;
}

public void setDescLang(String Value)
{
    FDescLang = Value;
}

public void setDescription(String Value)
{
    FDescription = Value;
}

public void setOnAfterReadValue(TSBWebDAVPropertyAfterReadValueEvent Value)
{
    // Copies into the existing field object instead of replacing it; a null Value throws
    // NullPointerException here. The other event setters behave the same way.
    Value.fpcDeepCopy(FOnAfterReadValue);
}

public void setOnBeforeWriteValue(TSBWebDAVPropertyBeforeWriteValueEvent Value)
{
    Value.fpcDeepCopy(FOnBeforeWriteValue);
}

public void setOnReadExValue(TSBWebDAVPropertyReadExValueEvent Value)
{
    Value.fpcDeepCopy(FOnReadExValue);
}

public void setOnReadValue(TSBWebDAVPropertyReadValueEvent Value)
{
    Value.fpcDeepCopy(FOnReadValue);
}

public void setOnRemove(TSBWebDAVPropertyRemoveEvent Value)
{
    Value.fpcDeepCopy(FOnRemove);
}

public void setOnWriteValue(TSBWebDAVPropertyWriteValueEvent Value)
{
    Value.fpcDeepCopy(FOnWriteValue);
}

public void setSearch(boolean Value)
{
    FSearch = Value;
}

/**
 * Value is wrapped in a TSBString so that the before-write handler can replace it. The write
 * handler then receives the possibly changed value.
 */
public final boolean write(String URL, int Rev, String Value)
{
    boolean Result;
    TSBString _Value;
    TSBBoolean Handled;
    _Value =  new TSBString();
    Handled = new TSBBoolean();
    if (((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
      String[] msg = new String[1];
      ArrayHelper.initStrings(msg, 0);
      msg[0] = "";
      ArrayHelper.concatTo("URL: ", URL, msg);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DAVServer", "SBWebDAVServer", "TElWebDAVProperty", "Write", msg[0]);
      String[] valueMsg = new String[1];
      ArrayHelper.initStrings(valueMsg, 0);
      valueMsg[0] = "";
      ArrayHelper.concatTo("Value: ", Value, valueMsg);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DAVServer", "SBWebDAVServer", "TElWebDAVProperty", "Write", valueMsg[0]);
      }
    TSBString.assign(Value).fpcDeepCopy(_Value);
    // Starts true, so when the before-write step is skipped (not live, or no handler bound) the
    // write goes ahead.
    Result = true;
    if (FLive && (FOnBeforeWriteValue.method.method != null))
      {
      TSBBoolean.assign(true).fpcDeepCopy(Handled);
      FOnBeforeWriteValue.invoke(this, URL, FNamespace, FName, _Value, Handled);
      // A before-write handler that sets Handled to false vetoes the write. The write handler is
      // not called, no exception is raised even if it is unbound, and false is returned.
      Result = TSBBoolean.assign(Handled);
      }
    if (Result)
      {
      if ((FOnWriteValue.method.method == null))
        throw new EElWebDAVServerError("Not all WebDAV property handlers set");
      // Handled is reset to true here because the before-write step may have left it with either
      // value.
      TSBBoolean.assign(true).fpcDeepCopy(Handled);
      FOnWriteValue.invoke(this, URL, FNamespace, FName, Rev, TSBString.assign(_Value), Handled);
      Result = TSBBoolean.assign(Handled);
      }
    if (((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
      String[] msg = new String[1];
      ArrayHelper.initStrings(msg, 0);
      msg[0] = "";
      ArrayHelper.concatTo("Result: ", SBUtils.sbBoolToStr(Result), msg);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DAVServer", "SBWebDAVServer", "TElWebDAVProperty", "Write", msg[0]);
      }
    return Result;
}

}
