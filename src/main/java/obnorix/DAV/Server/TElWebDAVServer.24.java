package obnorix.DAV.Server;

import support.DestructibleObject;
import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.DAV.EElWebDAVClientError;
import obnorix.DAV.EElWebDAVError;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElDirInfo;
import obnorix.DAV.TElDirInfoPropertiesList;
import obnorix.DAV.TElWebDAVNamespacePrefixMap;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.SSL.TElSSLCertificateTypeHandler;

/**
 * Destroy frees the owned members and then closes any pending file or reports the pending upload.
 * Requests are served through FHTTPSServer, whose calls are forwarded unchecked, so it must be set
 * before use.
 */
public class TElWebDAVServer extends TElTransportControlBase {
  protected DestructibleObject FCurrentFile;
  protected TElCustomFileSystemAdapter FFSAdapter;
  protected TSBString FPutURL = new TSBString();
  protected TSBInteger FPutAction = new TSBInteger();
  protected TSBWebDAVUploadResourceCompletedEvent FOnUploadResourceCompleted = new TSBWebDAVUploadResourceCompletedEvent();
  protected String FUsername = SBStrUtils.EmptyString;
  protected TElMemoryStream FData = new TElMemoryStream();
  protected TElMemoryStream FResponse = new TElMemoryStream();
  protected ArrayList FPropList = new ArrayList();
  protected TElHTTPSServer FHTTPSServer;
  protected TElWebDAVNamespacePrefixMap FNSMap;
  protected TElStringList FMIMETypesMap;
  protected TElHashFunction FCurrentHash;
  protected String FResponseContentType;
  protected String FServerName;
  protected String FRespXML;
  protected TElWebDAVACLOptions FACLOptions;
  protected TElCardDAVOptions FCardDAVOptions;
  protected TElCalDAVOptions FCalDAVOptions;

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public void Destroy() {
    TSBInteger action;
    action = new TSBInteger();
    Object[] ref;
    String[] str;

    // Each member goes through a one-slot array so freeAndNil can clear the slot; reading ref[0]
    // back stores the cleared reference in the field.
    ref = new Object[] {FHTTPSServer};
    SBUtils.freeAndNil(ref);
    FHTTPSServer = (TElHTTPSServer)ref[0];
    ref = new Object[] {FData};
    SBUtils.freeAndNil(ref);
    FData = (TElMemoryStream)ref[0];
    ref = new Object[] {FResponse};
    SBUtils.freeAndNil(ref);
    FResponse = (TElMemoryStream)ref[0];
    ref = new Object[] {FNSMap};
    SBUtils.freeAndNil(ref);
    FNSMap = (TElWebDAVNamespacePrefixMap)ref[0];
    ref = new Object[] {FMIMETypesMap};
    SBUtils.freeAndNil(ref);
    FMIMETypesMap = (TElStringList)ref[0];
    ref = new Object[] {FCurrentHash};
    SBUtils.freeAndNil(ref);
    FCurrentHash = (TElHashFunction)ref[0];
    str = new String[] {FUsername};
    SBUtils.releaseString(str);
    FUsername = str[0];
    str = new String[] {FResponseContentType};
    SBUtils.releaseString(str);
    FResponseContentType = str[0];
    str = new String[] {FServerName};
    SBUtils.releaseString(str);
    FServerName = str[0];
    str = new String[] {FRespXML};
    SBUtils.releaseString(str);
    FRespXML = str[0];
    ref = new Object[] {FACLOptions};
    SBUtils.freeAndNil(ref);
    FACLOptions = (TElWebDAVACLOptions)ref[0];
    ref = new Object[] {FCardDAVOptions};
    SBUtils.freeAndNil(ref);
    FCardDAVOptions = (TElCardDAVOptions)ref[0];
    ref = new Object[] {FCalDAVOptions};
    SBUtils.freeAndNil(ref);
    FCalDAVOptions = (TElCalDAVOptions)ref[0];

    // The properties are freed one by one before the list itself, because the list does not free
    // its items.
    for (int i = 0; i <= FPropList.getCount() - 1; i++) {
      // This array is temporary, so only the property object is freed; the list keeps its stale
      // entry until it is freed below.
      SBUtils.freeAndNil(new Object[] {(TElWebDAVProperty)FPropList.getItem(i)});
    }
    ref = new Object[] {FPropList};
    SBUtils.freeAndNil(ref);
    FPropList = (ArrayList)ref[0];

    // With put action 2 the file is not closed here; the upload-completed handler is told about
    // FPutURL with action 0 instead.
    if (FCurrentFile != null) {
      if (!TSBInteger.equal(FPutAction, 2)) {
        FFSAdapter.fileClose(FCurrentFile);
      } else if (FOnUploadResourceCompleted.method.code != null) {
        TSBInteger.assign(0).fpcDeepCopy(action);
        FOnUploadResourceCompleted.invoke(this, TSBString.assign(FPutURL), action);
      }
    }

    super.Destroy();
  }

  public final void addCertTypeHandler(TElSSLCertificateTypeHandler handler) {
    FHTTPSServer.addCertTypeHandler(handler);
  }

  /**
   * Returns false and adds nothing when a property with the same namespace and name is already
   * registered. A property that is added is freed in Destroy.
   */
  public final boolean addProperty(TElWebDAVProperty prop) {
    boolean result;
    result = true;
    if (getProperty(prop.getNS(), prop.getName()) != null) {
        return false;
    } else {
        FPropList.add_2(prop);
        FNSMap.addNS(prop.getNS());
    }
    return result;
  }

  /**
   * With no prefix mapped for nspace, the bare name comes back; with prefix "D" and name "getetag"
   * the result is "D:getetag".
   */
  public final String appendPrefix(String nspace, String name) {
    String prefix, result;
    prefix = null;
    result = name;
    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "AppendPrefix", "NS: "+nspace);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "AppendPrefix", "Name: "+name);
      }
    ;
    prefix = FNSMap.getPrefix(nspace);
    if (prefix != null && prefix.length() > 0) {
      result = prefix + ":" + name;
    }
    SBUtils.releaseString(new String[] {prefix});
    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "AppendPrefix", "Result: "+result);
      }
    ;
    return result;
  }

  /**
   * Appends to names without clearing it, parent before children: a component "a/b" with property
   * "x" adds "C:a/b", then "P:a/b/x", then its sub-components in order. comp must not be null.
   */
  public final void buildCompPropList(TElWebDAVComp comp, TElStringList names) {
    int i;
    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && comp != null) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildCompPropList", "Comp FullPath: "+comp.getFullPath());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildCompPropList", "Comp Props Count: "+SBStrUtils.intToStr(comp.getProps().getCount()));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildCompPropList", "Comp Comps Count: "+SBStrUtils.intToStr(comp.getComps().getCount()));
      }
    ;
    String fullPath;
    fullPath = comp.getFullPath();
    names.add("C:" + fullPath);
    for (i = 0; i <= comp.getProps().getCount() - 1; i++) {
      String propertyName;
      propertyName = "P:" + fullPath + "/" + comp.getProps().getString(i);
      names.add(propertyName);
    }

    for (i = 0; i <= comp.getComps().getCount() - 1; i++) {
      buildCompPropList((TElWebDAVComp)comp.getComps().getItem(i), names);
    }

    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildCompPropList", "Names: "+SBStrUtils.intToStr(names.getCount()));
        for (i = 0; i <= names.getCount() - 1; i++) {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildCompPropList", names.getString(i));
        }
      }
    ;
  }

  /**
   * Appends to list without clearing it. A property with no principal, address-book or calendar
   * flag is always included; a flagged one only when resourceType reports that kind for path.
   */
  public final void buildPropnameList(String path, ArrayList list) {
    TSBBoolean shouldReturn1;
    TSBBoolean calendar;
    int i;
    TElWebDAVProperty prop;
    shouldReturn1 = new TSBBoolean();
    TSBBoolean book;
    book = new TSBBoolean();
    calendar = new TSBBoolean();
    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildPropnameList", "URL: "+path);
      }
    ;
    resourceType(path, shouldReturn1, book, calendar);
    for (i = 0; i <= FPropList.getCount() - 1; i++) {
      prop = (TElWebDAVProperty)FPropList.getItem(i);
      if (TSBBoolean.and(shouldReturn1, prop.getPrincipal()) || TSBBoolean.and(book, prop.getAddressBook()) || TSBBoolean.and(calendar, prop.getCalendar()) || !prop.getPrincipal() && !prop.getAddressBook() && !prop.getCalendar()) {
        list.add_2(prop);
      }
    }

    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && list != null) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildPropnameList", "List: "+SBStrUtils.intToStr(list.getCount()));
        for (i = 0; i <= list.getCount() - 1; i++) {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildPropnameList", "NS : "+((TElWebDAVProperty)list.getItem(i)).getNS());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildPropnameList", "Name : "+((TElWebDAVProperty)list.getItem(i)).getName());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildPropnameList", "Description : "+((TElWebDAVProperty)list.getItem(i)).getDescription());
        }
      }
    ;
  }

  // Returns -1 for a date before the CalDAV minimum, 1 for one after the maximum, 0 otherwise.
  public final int checkDateTimeLimits(TElDirInfo dirInfo) {
    int result = 0;
    Date dt = null;
    String[] propertyNames;
    propertyNames = dirInfo.getPropertyNames();
    TElDirInfoPropertiesList propList = null;
    int pi = 0;
    int sp = 0;
    for (pi = 0; pi <= (propertyNames != null ? propertyNames.length : 0) - 1; pi++) {
      propList = dirInfo.getProperty(propertyNames[pi]);
      for (sp = 0; sp <= propList.getSubPropertyCount() - 1; sp++) {
        dt = SBWebDAVCommon.calDAVTimeToDateTime(propList.getSubProperty(sp).getValue());
        if (!SBDateUtils.dateTimeEquals(dt, SBDateUtils.emptyDateTime())) {
          if (SBDateUtils.dateTimeBefore(dt, getCalDAVOptions().getMinDateTime())) {
            result = -1;
          } else {
            if (SBDateUtils.dateTimeAfter(dt, getCalDAVOptions().getMaxDateTime())) {
              result = 1;
            } else {
              result = 0;
            }
          }
        }
      }
    }

    // Sections are checked recursively, and the first one outside the limits ends the search.
    for (pi = 0; pi <= dirInfo.getSectionCount() - 1; pi++) {
      result = checkDateTimeLimits(dirInfo.getSection(pi));
      if (result != 0) {
        break;
      }
    }

    return result;
  }

  @Override
  public void close(boolean force) {
    FHTTPSServer.close(force);
  }

  public final void createAddressBook(String url, String description, TElWebDAVPrincipal principal) {
    TSBBoolean contains;
    contains = new TSBBoolean();
    String[] results;
    // The URL is split on '/', and each pass handles the path up to segment i + 1.
    results = SBStrUtils.stringSplit(url, (char)47, true);
    String partialURL;
    // Creates every missing collection along the path; the last one becomes the address book.
    for (int i = 0; i <= (results != null ? results.length : 0) - 1; i++) {
      partialURL = currentPath(results, i + 1);
      // Collections that already exist are left untouched, so an existing final collection is not
      // turned into an address book and no error is raised.
      if (!resourceExists(partialURL, contains)) {
        int err = FFSAdapter.directoryMake(partialURL);
        // A nonzero code from directoryMake aborts with an exception; collections created in
        // earlier passes stay in place.
        if (err != 0) {
          throw new EElWebDAVClientError(178694, err, "File system error: %s", err);
        } else {
          getProperty("DAV:", "getcontenttype").write(partialURL, 1, "httpd/unix-directory");
          getProperty("DAV:", "getcontentlanguage").write(partialURL, 1, "en");
          // Every new collection gets a random 20-character ETag.
          getProperty("DAV:", "getetag").write(partialURL, 1, SBWebDAVCommon.generateRandomStr(20));
          getProperty("DAV:", "displayname").write(partialURL, 1, SBWebDAVCommon.urlExtractResourceName(partialURL));
          if (i == (results != null ? results.length : 0) - 1) {
            // Without an OnSetAsAddressBook handler the final collection stays a plain directory
            // and gets no description.
            if (getCardDAVOptions().getOnSetAsAddressBook().method.code != null) {
              getCardDAVOptions().getOnSetAsAddressBook().invoke(this, SBWebDAVCommon.urlAddPostfixSlash(partialURL), principal, contains);
              // The handler reports acceptance through contains; anything but true is treated as a
              // failure.
              if (TSBBoolean.not(contains)) {
                throw new EElWebDAVError(178179, "Internal error");
              }
              getProperty("urn:ietf:params:xml:ns:carddav", "addressbook-description").write(partialURL, 1, description);
            }
          }
        }
      }
    }

  }

  /**
   * Same steps as createAddressBook, with the CalDAV handler and calendar-description property.
   */
  public final void createCalendar(String url, String description, TElWebDAVPrincipal principal) {
    TSBBoolean contains;
    contains = new TSBBoolean();
    String[] results;
    results = SBStrUtils.stringSplit(url, (char)47, true);
    String partialURL;
    // Creates every missing collection along the path; the last one becomes the calendar.
    for (int i = 0; i <= (results != null ? results.length : 0) - 1; i++) {
      partialURL = currentPath(results, i + 1);
      // An existing collection is skipped, so an existing final collection is not made a calendar.
      if (!resourceExists(partialURL, contains)) {
        int err = FFSAdapter.directoryMake(partialURL);
        if (err != 0) {
          throw new EElWebDAVClientError(178694, err, "File system error: %s", err);
        } else {
          getProperty("DAV:", "getcontenttype").write(partialURL, 1, "httpd/unix-directory");
          getProperty("DAV:", "getcontentlanguage").write(partialURL, 1, "en");
          getProperty("DAV:", "getetag").write(partialURL, 1, SBWebDAVCommon.generateRandomStr(20));
          getProperty("DAV:", "displayname").write(partialURL, 1, SBWebDAVCommon.urlExtractResourceName(partialURL));
          if (i == (results != null ? results.length : 0) - 1) {
            // Without an OnSetAsCalendar handler the final collection stays a plain directory and
            // gets no description.
            if (getCalDAVOptions().getOnSetAsCalendar().method.code != null) {
              getCalDAVOptions().getOnSetAsCalendar().invoke(this, SBWebDAVCommon.urlAddPostfixSlash(partialURL), principal, contains);
              // The handler must set contains to true, or the call fails.
              if (TSBBoolean.not(contains)) {
                throw new EElWebDAVError(178179, "Internal error");
              }
              getProperty("urn:ietf:params:xml:ns:caldav", "calendar-description").write(partialURL, 1, description);
            }
          }
        }
      }
    }

  }

}
