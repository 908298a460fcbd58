package obnorix.DAV.Server;

import support.ArrayHelper;
import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBFileType;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.DAV.EElWebDAVClientError;
import obnorix.DAV.EElWebDAVError;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElDirInfoAttribute;
import obnorix.DAV.TElDirInfoPropertiesList;
import obnorix.DAV.TElVCard;
import obnorix.DAV.TElWebDAVLock;
import obnorix.DAV.TElWebDAVPropertyInfo;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElWebDAVServer extends TElTransportControlBase
{
  protected TElCustomFileSystemAdapter FFSAdapter;
  protected String FRespXML;
  protected TElWebDAVCustomLockList FGlobalLockList;
  
  public final void putVCard(String URL, TElStream Stream)
  {
    TSBBoolean AllowPut = new TSBBoolean();
    TSBBoolean AB = new TSBBoolean();
    String ParentURL;
    String[] inlineVar0;
    int Handle;
    
    if (!getCardDAVOptions().getUseCardDAV())
    {
      throw new EElWebDAVError(178179, "Internal error");
    }
    if ((resourceExists(URL, AllowPut)) && (TSBBoolean.or(AllowPut, resourceType(URL).fpcOrdinal() == 2)))
    {
      throw new EElWebDAVError(178693, "Resource already exists or is protected");
    }
    ParentURL = SBWebDAVCommon.urlExtractParent(URL);
    TSBBoolean.assign(getCardDAVOptions().getAddressBookURLs().indexOf(ParentURL) >= 0).fpcDeepCopy(AB);
    // The OnCheckIfAddressBook handler is consulted only when the parent is not in
    // AddressBookURLs, so a listed URL cannot be vetoed by it.
    if ((TSBBoolean.not(AB)) && (getCardDAVOptions().getOnCheckIfAddressBook().method.target != null))
    {
      getCardDAVOptions().getOnCheckIfAddressBook().invoke(this, ParentURL, AB);
    }
    inlineVar0 = new String[1];
    ArrayHelper.fillEmpty(inlineVar0, 0);
    inlineVar0[0] = ParentURL;
    SBUtils.releaseString(inlineVar0);
    // A card may only be created directly inside an address book; any other parent is refused with
    // the same error as an existing resource.
    if (TSBBoolean.not(AB))
    {
      throw new EElWebDAVError(178693, "Resource already exists or is protected");
    }
    Handle = FFSAdapter.fileOpen(URL, 6, TSBFileShareMode.ssmDenyWrite, null);
    if (Handle == 0)
    {
      TElMemoryStream ms;
      TSBInteger len = new TSBInteger();
      
      // Stream is cast to TElMemoryStream, so callers must pass a memory stream; the TElVCard
      // overload below does.
      ms = (TElMemoryStream)TElMemoryStream.holdPointer((TElMemoryStream)Stream);
      try
      {
        len.setValue((int)ms.size());
        // The inner finally closes the handle before the stream is released, even if the write
        // throws.
        try
        {
          FFSAdapter.fileWrite(Handle, ms.getMemory(), len);
        }
        finally
        {
          FFSAdapter.fileClose(Handle);
        }
      }
      finally
      {
        Object[] o = new Object[] {ms};
        SBUtils.freeAndNil(o);
        ms = (TElMemoryStream)o[0];
      }
      // 204 is reported only after the whole buffer has been written and the handle closed.
      doStatusCode(204);
    }
    else 
    {
      throw new EElWebDAVClientError(178694, Handle, "File system error: %s", Handle);
    }
  }
  
  public final void reportNeedPrivileges(String [] HREFs, short [] Privileges)
  {
    String[] inlineVar0;
    String[] inlineVar1;
    int I;
    
    FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:need-privileges>";
    // Privileges is indexed in step with HREFs and must have at least as many entries. A null
    // HREFs yields an empty need-privileges element.
    for(I = 0; I <= (HREFs != null ? HREFs.length : 0) - 1; I++)
    {
      inlineVar0 = new String[1];
      ArrayHelper.fillEmpty(inlineVar0, 0);
      inlineVar0[0] = FRespXML;
      inlineVar1 = new String[6];
      ArrayHelper.fillEmpty(inlineVar1, 0);
      inlineVar1[0] = FRespXML;
      inlineVar1[1] = "<D:resource><D:href>";
      // Only the href text is escaped; the privilege name from privilegeToStr is inserted as
      // element markup.
      inlineVar1[2] = escapeXMLText(HREFs[I]);
      inlineVar1[3] = "</D:href><D:privilege><D:";
      inlineVar1[4] = SBWebDAVCommon.privilegeToStr(Privileges[I]);
      inlineVar1[5] = "/></D:privilege></D:resource>";
      ArrayHelper.concatAll(inlineVar0, inlineVar1);
      FRespXML = inlineVar0[0];
    }
    inlineVar0 = new String[1];
    ArrayHelper.fillEmpty(inlineVar0, 0);
    inlineVar0[0] = FRespXML;
    ArrayHelper.concat(inlineVar0[0], "</D:need-privileges></D:error>", inlineVar0);
    FRespXML = inlineVar0[0];
    // FRespXML holds the complete 403 body before doStatusCode runs.
    doStatusCode(403);
  }
  
  private static String escapeXMLText(String S)
  {
    if (S == null)
    {
      return "";
    }
    // The ampersand is replaced first so the entities added afterwards are not escaped again. For
    // example, a<b&c becomes a&lt;b&amp;c.
    return S.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
  }
  
  /**
   * A convenience overload that discards the address book flag.
   */
  public final TSBFileType resourceType(String URL, TSBBoolean IsPrincipal)
  {
    TSBBoolean RealIsAddressBook = new TSBBoolean();
    TSBFileType Result;
    
    Result = TSBFileType.sftUnknown;
    Result = resourceType(URL, IsPrincipal, RealIsAddressBook);
    return Result;
  }
  
  public final void putVCard(String URL, TElVCard VCard)
  {
    TElStream Stream = null;
    
    Stream = new TElMemoryStream();
    try
    {
      VCard.saveToStream(Stream);
      // The stream is rewound so the stream overload reads the card from its first byte. It is
      // freed in finally even if the put throws.
      Stream.setPosition(0);
      putVCard(URL, Stream);
    }
    finally
    {
      Object[] o = new Object[] {Stream};
      SBUtils.freeAndNil(o);
      Stream = (TElStream)o[0];
    }
    return;
  }
  
  /**
   * A convenience overload that discards the calendar flag.
   */
  public final TSBFileType resourceType(String URL, TSBBoolean IsPrincipal, TSBBoolean IsAddressBook)
  {
    TSBBoolean RealIsCalendar = new TSBBoolean();
    TSBFileType Result;
    
    Result = TSBFileType.sftUnknown;
    Result = resourceType(URL, IsPrincipal, IsAddressBook, RealIsCalendar);
    return Result;
  }
  
  public final TSBFileType resourceType(String URL, TSBBoolean IsPrincipal, TSBBoolean IsAddressBook, TSBBoolean IsCalendar)
  {
    TSBFileType Result;
    String[] inlineVar0;
    String[] inlineVar1;
    String[] inlineVar2;
    String[] inlineVar3;
    String[] inlineVar4;
    
    Result = TSBFileType.sftUnknown;
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      inlineVar0 = new String[1];
      ArrayHelper.fillEmpty(inlineVar0, 0);
      inlineVar0[0] = "";
      ArrayHelper.concat("URL: ", URL, inlineVar0);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceType", inlineVar0[0]);
    }
    Result = resourceType(URL);
    // All output flags are cleared first, so callers get definite values even when no check below
    // applies.
    TSBBoolean.assign(false).fpcDeepCopy(IsPrincipal);
    TSBBoolean.assign(false).fpcDeepCopy(IsAddressBook);
    TSBBoolean.assign(false).fpcDeepCopy(IsCalendar);
    
    // check whether the URL names an ACL principal
    if ((Result.fpcOrdinal() == 0) && (getACLOptions().getUseACL()))
    {
      TSBBoolean.assign(getACLOptions().getPrincipalBackend().principalExists(URL)).fpcDeepCopy(IsPrincipal);
    }
    /* no else */
    // check whether the URL names an address book or a calendar
    if ((Result.fpcOrdinal() == 2) && ((getCardDAVOptions().getUseCardDAV()) || (getCalDAVOptions().getUseCalDAV())))
    {
      if (getCardDAVOptions().getUseCardDAV())
      {
        TSBBoolean.assign(getCardDAVOptions().getAddressBookURLs().indexOf(URL) >= 0).fpcDeepCopy(IsAddressBook);
        if ((TSBBoolean.not(IsAddressBook)) && (getCardDAVOptions().getOnCheckIfAddressBook().method.target != null))
        {
          getCardDAVOptions().getOnCheckIfAddressBook().invoke(this, URL, IsAddressBook);
        }
      }
      // The calendar check runs only when the URL is not an address book, so IsAddressBook and
      // IsCalendar are never both true.
      if ((TSBBoolean.not(IsAddressBook)) && (getCalDAVOptions().getUseCalDAV()) && (getCalDAVOptions().getOnCheckIfCalendar().method.target != null))
      {
        getCalDAVOptions().getOnCheckIfCalendar().invoke(this, URL, IsCalendar);
      }
    }
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      inlineVar1 = new String[1];
      ArrayHelper.fillEmpty(inlineVar1, 0);
      inlineVar1[0] = "";
      ArrayHelper.concat("IsPrincipal: ", SBUtils.sbBoolToStr(TSBBoolean.assign(IsPrincipal)), inlineVar1);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceType", inlineVar1[0]);
      inlineVar2 = new String[1];
      ArrayHelper.fillEmpty(inlineVar2, 0);
      inlineVar2[0] = "";
      ArrayHelper.concat("IsAddressBook: ", SBUtils.sbBoolToStr(TSBBoolean.assign(IsAddressBook)), inlineVar2);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceType", inlineVar2[0]);
      inlineVar3 = new String[1];
      ArrayHelper.fillEmpty(inlineVar3, 0);
      inlineVar3[0] = "";
      ArrayHelper.concat("IsCalendar: ", SBUtils.sbBoolToStr(TSBBoolean.assign(IsCalendar)), inlineVar3);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceType", inlineVar3[0]);
      inlineVar4 = new String[1];
      ArrayHelper.fillEmpty(inlineVar4, 0);
      inlineVar4[0] = "";
      ArrayHelper.concat("Result: ", SBStrUtils.intToStr(Result.fpcOrdinal()), inlineVar4);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceType", inlineVar4[0]);
    }
    /* no else */
    return Result;
  }
  
  public static final TElStringList preparePropNames(PropNamesScope __scope, TElStringList Names)
  {
    TElStringList Result = null;
    int I;
    String[] inlineVar0;
    
    Result = new TElStringList();
    // An empty Names list yields an empty result, without the C:/VCARD entry. For example, Names
    // FN and EMAIL give C:/VCARD, P:/VCARD/FN and P:/VCARD/EMAIL.
    if (Names.getCount() != 0)
    {
      Result.add("C:/VCARD");
      for(I = 0; I <= Names.getCount() - 1; I++)
      {
        inlineVar0 = new String[1];
        ArrayHelper.fillEmpty(inlineVar0, 0);
        inlineVar0[0] = "";
        ArrayHelper.concat("P:/VCARD/", Names.getString(I), inlineVar0);
        Result.add(inlineVar0[0]);
      }
    }
    return Result;
  }
  
  public static final TElXMLDOMElement createPrivilegeElem(PrivilegeScope __scope, TElXMLDOMDocument ResDoc, short Priv)
  {
    TElXMLDOMElement Result;
    TElXMLDOMNode PrivElem;
    TSBString Description;
    TSBString Language;
    TElXMLDOMElement DescrElem;
    
    Description = new TSBString();
    Language = new TSBString();
    
    // Builds supported-privilege containing privilege/<name>, an abstract marker when the
    // privilege is abstract, and a description.
    Result = ResDoc.createElementNS("DAV:", __scope.owner.appendPrefix("DAV:", "supported-privilege"));
    PrivElem = ResDoc.createElementNS("DAV:", __scope.owner.appendPrefix("DAV:", "privilege"));
    Result.appendChild(PrivElem);
    
    PrivElem.appendChild(ResDoc.createElementNS("DAV:", __scope.owner.appendPrefix("DAV:", SBWebDAVCommon.privilegeToStr(Priv))));
    
    if (__scope.owner.isPrivilegeAbstract(Priv))
    {
      Result.appendChild(ResDoc.createElementNS("DAV:", __scope.owner.appendPrefix("DAV:", "abstract")));
    }
    /* no else */
    
    __scope.owner.doGetPrivilegeDescription(Priv, Description, Language);
    // The description element is always added with an xml:lang attribute, even when the handler
    // leaves both values empty.
    DescrElem = ResDoc.createElementNS("DAV:", __scope.owner.appendPrefix("DAV:", "description"));
    DescrElem.setAttributeNS("http://www.w3.org/XML/1998/namespace", "lang", TSBString.assign(Language));
    DescrElem.setTextContent(TSBString.assign(Description));
    Result.appendChild(DescrElem);
    
    return Result;
  }
  
  public static final boolean subEvaluate(IfHeaderScope __scope, TElWebDAVIfResource Resource)
  {
    boolean Result;
    int I;
    TSBString PropVal;
    TElWebDAVLock RealLock;
    TSBBoolean NoSuchProperty = new TSBBoolean();
    
    PropVal = new TSBString();
    Result = true;
    for(I = 0; I <= Resource.getCount() - 1; I++)
    {
      
      switch (Resource.getStateByIndex(I).getAType().fpcOrdinal())
      {
        case 0:
        {
          // Each lock-token or ETag state must hold for the resource to match. The loop stops at
          // the first failing state, a resource with no states matches, and state types other than
          // 0 and 1 leave the result unchanged.
          RealLock = __scope.owner.FGlobalLockList.find(Resource.getStateByIndex(I).getValue());
          if (RealLock == null)
          {
            // A lock token that is not in the global lock list fails only a positive state; a
            // negated state is satisfied by its absence.
            if (Resource.getStateByIndex(I).getCondition())
            {
              Result = false;
            }
            /* no else */
          }
          else if (Resource.getStateByIndex(I).getCondition())
          {
            // A positive state passes only if the found lock also covers the header URL, while a
            // negated state fails when it does.
            Result = RealLock.locksURL(__scope.Header.getURL());
          }
          else
          {
            if (RealLock.locksURL(__scope.Header.getURL()))
            {
              Result = false;
            }
            /* no else */
          }
          break;
        }
        case 1:
        {
          __scope.owner.doReadProperty(__scope.owner, __scope.Header.getURL(), "DAV:", "getetag", 1, PropVal, null, NoSuchProperty);
          if (!TSBBoolean.not(NoSuchProperty))
          {
            // A negated ETag state passes when the read value differs from the state value; a
            // positive one passes only on an exact match.
            if (!Resource.getStateByIndex(I).getCondition())
            {
              Result = TSBString.not_equal(PropVal, Resource.getStateByIndex(I).getValue());
            }
            else
            {
              Result = TSBString.equal(PropVal, Resource.getStateByIndex(I).getValue());
            }
          }
          else
          {
            Result = false;
          }
          break;
        }
        
      }
      if (!Result)
      {
        break;
      }
      /* no else */
    }
    return Result;
  }
  
  public static final Date addDuration(TimeRangeScope __scope, Date StartTime, boolean Sign, int BWeeks, int BDays, int BHours, int BMinutes, int BSeconds)
  {
    Date Result = null;
    int Weeks;
    int Days;
    
    // Weeks are applied as days, so BWeeks 2 and BDays 3 shift the time by 17 days. A true Sign
    // subtracts every component.
    Weeks = BWeeks * 7;
    Days = BDays;
    if (!Sign)
    {
      Result = SBDateUtils.dateTimeAddSeconds(SBDateUtils.dateTimeAddMinutes(SBDateUtils.dateTimeAddHours(SBDateUtils.dateTimeAddDays(SBDateUtils.dateTimeAddDays(StartTime, Weeks), Days), BHours), BMinutes), BSeconds);
    }
    else 
    {
      Result = SBDateUtils.dateTimeAddSeconds(SBDateUtils.dateTimeAddMinutes(SBDateUtils.dateTimeAddHours(SBDateUtils.dateTimeAddDays(SBDateUtils.dateTimeAddDays(StartTime, -Weeks), -Days), -BHours), -BMinutes), -BSeconds);
    }
    return Result;
  }
  
  public static final Date parseDateTime(TimeRangeScope __scope, TElDirInfoPropertiesList Prop, boolean[] Date)
  {
    Date Result;
    String StrProp;
    String Year;
    String Month;
    String Day;
    TElDirInfoAttribute ValueAttr;
    
    Result = new Date(0);
    StrProp = Prop.getSingleProperty().getValue();
    ValueAttr = Prop.getSingleProperty().attributeByName("VALUE");
    // With VALUE=DATE, the year, month and day are read at start positions 1, 5 and 7 with lengths
    // 4, 2 and 2, and the time is midnight. Date[0] is set to false so the caller knows no time of
    // day was given.
    if ((ValueAttr != null) && (SBStrUtils.stringEquals(ValueAttr.getValue(), "DATE")))
    {
      Date[0] = false;
      Year = SBStrUtils.stringSubstring(StrProp, 1, 4);
      Month = SBStrUtils.stringSubstring(StrProp, 5, 2);
      Day = SBStrUtils.stringSubstring(StrProp, 7, 2);
      
      Result = SBDateUtils.sbEncodeDateTime(SBStrUtils.strToInt(Year), SBStrUtils.strToInt(Month), SBStrUtils.strToInt(Day), 0, 0, 0, 0);
    }
    else 
    {
      // Any other value is taken as a full CalDAV date-time, and Date[0] is set to true.
      Date[0] = true;
      Result = SBWebDAVCommon.calDAVTimeToDateTime(StrProp);
    }
    return Result;
  }
  
  public static final boolean parseFreeBusy(TimeRangeScope __scope, String FBString, Date[] Start, Date[] End)
  {
    boolean Result;
    String[] StrParts;
    
    Result = false;
    StrParts = new String[0];
    ArrayHelper.fillEmpty(StrParts,0);
    
    StrParts = SBStrUtils.stringSplit(FBString, '/');
    // Only the start/end form with exactly one slash is accepted. Start and End may already be
    // written when the result is false.
    if ((StrParts != null) && (StrParts.length == 2))
    {
      Start[0] = SBWebDAVCommon.calDAVTimeToDateTime(StrParts[0]);
      End[0] = SBWebDAVCommon.calDAVTimeToDateTime(StrParts[1]);
      if ((SBDateUtils.dateTimeEquals(Start[0], SBDateUtils.emptyDateTime())) || (SBDateUtils.dateTimeEquals(End[0], SBDateUtils.emptyDateTime())))
      {
        // an empty start or end makes the period invalid
      }
      else 
      {
        Result = true;
      }
    }
    
    return Result;
  }
  
  public static final TElXMLDOMElement buildResponseElement(ReportScope __scope, TElXMLDOMDocument ResDoc, String HREF, ArrayList HandledPropertyList, ArrayList NotHandledPropertyList)
  {
    TElXMLDOMElement Result;
    TSBString PropValue;
    TElXMLDOMNode ResponseElem;
    TElXMLDOMNode PropstatElem;
    TElXMLDOMElement PropElem;
    TElXMLDOMElement StatusElem;
    int I;
    TElWebDAVProperty Prop;
    TElWebDAVPropertyInfo PropInfo;
    ArrayList BadProperties;
    
    PropValue = new TSBString();
    BadProperties = new ArrayList();
    try
    {
      Result = ResDoc.createElementNS("DAV:", __scope.owner.appendPrefix("DAV:", "response"));
      PropElem = ResDoc.createElement(__scope.owner.appendPrefix("DAV:", "href"));
      // The href is URL-encoded before being set as inner XML.
      PropElem.setInnerXML(SBWebDAVCommon.urlEncodeEx(HREF));
      Result.appendChild(PropElem);
      PropstatElem = ResDoc.createElement(__scope.owner.appendPrefix("DAV:", "propstat"));
      Result.appendChild(PropstatElem);
      ResponseElem = ResDoc.createElement(__scope.owner.appendPrefix("DAV:", "prop"));
      PropstatElem.appendChild(ResponseElem);
      for(I = 0; I <= HandledPropertyList.getCount() - 1; I++)
      {
        Prop = (TElWebDAVProperty)HandledPropertyList.getItem(I);
        StatusElem = ResDoc.createElementNS(Prop.getNS(), __scope.owner.appendPrefix(Prop.getNS(), Prop.getName()));
        ResponseElem.appendChild(StatusElem);
        // A property whose read fails goes to the 403 propstat below. PropValue is released after
        // each property so one value never leaks into the next element.
        if (!Prop.read(HREF, 1, PropValue, StatusElem, null))
        {
          BadProperties.add_2(Prop);
        }
        // DAV:displayname is added as text, other non-XML values as raw XML
        else if (!Prop.getAsXML())
        {
          if ((SBStrUtils.stringEquals(Prop.getNS(), "DAV:")) && (SBStrUtils.stringEquals(Prop.getName(), "displayname")))
          {
            SBXMLUtils.addTextToXMLElement(TSBString.assign(PropValue), StatusElem);
          }
          else 
          {
            StatusElem.setInnerXML(TSBString.assign(PropValue));
          }
        }
        /* no else */
        SBUtils.releaseString(PropValue);
      }
      StatusElem = ResDoc.createElement(__scope.owner.appendPrefix("DAV:", "status"));
      StatusElem.setInnerXML("HTTP/1.1 200 OK");
      PropstatElem.appendChild(StatusElem);
      // The 200 propstat is always emitted, even when empty; the 403 and 404 propstats appear only
      // when they have members.
      if (BadProperties.getCount() > 0)
      {
        PropstatElem = ResDoc.createElement(__scope.owner.appendPrefix("DAV:", "propstat"));
        Result.appendChild(PropstatElem);
        ResponseElem = ResDoc.createElement(__scope.owner.appendPrefix("DAV:", "prop"));
        PropstatElem.appendChild(ResponseElem);
        for(I = 0; I <= BadProperties.getCount() - 1; I++)
        {
          Prop = (TElWebDAVProperty)BadProperties.getItem(I);
          StatusElem = ResDoc.createElementNS(Prop.getNS(), __scope.owner.appendPrefix(Prop.getNS(), Prop.getName()));
          ResponseElem.appendChild(StatusElem);
        }
        StatusElem = ResDoc.createElement(__scope.owner.appendPrefix("DAV:", "status"));
        StatusElem.setInnerXML("HTTP/1.1 403 Forbidden");
        PropstatElem.appendChild(StatusElem);
      }
      /* no else */
      if ((NotHandledPropertyList != null) && (NotHandledPropertyList.getCount() > 0))
      {
        PropstatElem = ResDoc.createElement(__scope.owner.appendPrefix("DAV:", "propstat"));
        Result.appendChild(PropstatElem);
        ResponseElem = ResDoc.createElement(__scope.owner.appendPrefix("DAV:", "prop"));
        PropstatElem.appendChild(ResponseElem);
        for(I = 0; I <= NotHandledPropertyList.getCount() - 1; I++)
        {
          PropInfo = (TElWebDAVPropertyInfo)NotHandledPropertyList.getItem(I);
          StatusElem = ResDoc.createElementNS(PropInfo.getNS(), __scope.owner.appendPrefix(PropInfo.getNS(), PropInfo.getName()));
          ResponseElem.appendChild(StatusElem);
        }
        StatusElem = ResDoc.createElement(__scope.owner.appendPrefix("DAV:", "status"));
        StatusElem.setInnerXML("HTTP/1.1 404 Not Found");
        PropstatElem.appendChild(StatusElem);
      }
      /* no else */
    }
    finally
    {
      // BadProperties only references properties owned by HandledPropertyList and is freed here on
      // every path.
      Object[] o0 = new Object[] {BadProperties};
      SBUtils.freeAndNil(o0);
      BadProperties = (ArrayList)o0[0];
    }
    return Result;
  }

}
