package obnorix.DAVServer;

import rtl.ArrayHelper;
import rtl.EventSender;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.DAVCommon.EElWebDAVServerError;
import obnorix.DAVCommon.TElDirInfo;
import obnorix.DAVCommon.TElVCalendar;
import obnorix.HTTPCommon.TSBHTTPAuthMechanism;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TSBVerifyUserAuthInfoEvent;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * WebDAV server component.
 */
public class TElWebDAVServer extends TElTransportControlBase
{
    
    /**
     * Name of the last user accepted by doVerifyUserAuthInfo. It is empty until the first
     * acceptance.
     */
    protected String FUsername = SBStrUtils.EmptyString;
    /**
     * Principal found for FUsername, set only when ACL and a principal backend are both
     * configured.
     */
    protected TElWebDAVPrincipal FPrincipal;
    
    protected TSBVerifyUserAuthInfoEvent FOnVerifyUserAuthInfo = 
    	new TSBVerifyUserAuthInfoEvent();

    /**
     * Receives property writes as file tags. It is dereferenced unconditionally in
     * doWriteProperty.
     */
    protected TElCustomFileSystemAdapter FFSAdapter;

    /**
     * Reports every removal as successful without touching storage.
     */
    public final void doSuccessStubRemove(EventSender sender, String url, String ns, String name, TSBBoolean success)
    {
        TSBBoolean.assign(true).fpcDeepCopy(success);
    }

    /**
     * Reports every property write as successful without storing the value.
     */
    public final void doSuccessStubWriteValue(EventSender sender, String url, String ns, String name, String value,
    		TSBBoolean success)
    {
        TSBBoolean.assign(true).fpcDeepCopy(success);
    }

   /**
    * Advertises CardDAV address data as two address-data-type entries, vCard 3.0 then 4.0,
    * appended to element. element must be non-null and belong to a document, because both the
    * trace and the build go through its owner document.
    */
   public final void doSupportedAddressDataReadValue(EventSender sender, String url, String ns, String name, 
   		TSBString value, TElXMLDOMElement element, TSBBoolean success)
   {
       TElDumper dumper = SBDumper.Dumper;
       // Tracing runs only when a dumper is installed and its level is non-zero. The same guard is
       // used before every trace in this class.
       if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && 
    		   element.getOwnerDocument() != null)
       {
           String[] message = new String[1];
           ArrayHelper.initialize(message, 0);
           message[0] = "";
           ArrayHelper.concat(message, "Element OwnerDocument: ", element.getOwnerDocument().getInnerXML());
           SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, 
        		   "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
        		   "DoSupportedAddressDataReadValue", message[0]);
       }
       
       TElXMLDOMDocument ownerDocument = element.getOwnerDocument();

       TElXMLDOMElement dataTypeV3 = 
    		   ownerDocument.createElementNS("urn:ietf:params:xml:ns:carddav", appendPrefix("DAV:", "address-data-type"));
       dataTypeV3.setAttributeNS("urn:ietf:params:xml:ns:carddav", "content-type", "text/vcard");
       dataTypeV3.setAttributeNS("urn:ietf:params:xml:ns:carddav", "version", "3.0");
       element.appendChild(dataTypeV3);

       TElXMLDOMElement dataTypeV4 = 
    		   ownerDocument.createElementNS("urn:ietf:params:xml:ns:carddav", appendPrefix("DAV:", "address-data-type"));
       dataTypeV4.setAttributeNS("urn:ietf:params:xml:ns:carddav", "content-type", "text/vcard");
       dataTypeV4.setAttributeNS("urn:ietf:params:xml:ns:carddav", "version", "4.0");
       element.appendChild(dataTypeV4);
       
       TSBBoolean.assign(true).fpcDeepCopy(success);
   }

   /**
    * Advertises the calendar component types in a fixed order: VEVENT, VTODO, VJOURNAL, VFREEBUSY,
    * VTIMEZONE. Each is a comp element carrying a name attribute. element must belong to a
    * document.
    */
   public final void doSupportedCalendarComponentSetReadValue(EventSender sender, String url, String ns, String name, 
   		TSBString value, TElXMLDOMElement element, TSBBoolean success)
   {
       TElDumper dumper = SBDumper.Dumper;
       if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && 
    		   element.getOwnerDocument() != null)
       {
           String[] message = new String[1];
           ArrayHelper.initialize(message, 0);
           message[0] = "";
           ArrayHelper.concat(message, "Element OwnerDocument: ", element.getOwnerDocument().getInnerXML());
           SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", 
        		   "SBWebDAVServer", "TElWebDAVServer", 
        		   "DoSupportedCalendarComponentSetReadValue", message[0]);
       }

       TElXMLDOMDocument ownerDocument = element.getOwnerDocument();

       TElXMLDOMElement eventComp = 
    		   ownerDocument.createElementNS("urn:ietf:params:xml:ns:caldav",
    				   appendPrefix("urn:ietf:params:xml:ns:caldav", "comp"));
       eventComp.setAttribute("name", "VEVENT");
       element.appendChild(eventComp);

       TElXMLDOMElement todoComp = 
    		   ownerDocument.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", "comp"));
       todoComp.setAttribute("name", "VTODO");
       element.appendChild(todoComp);

       TElXMLDOMElement journalComp = 
    		   ownerDocument.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", "comp"));
       journalComp.setAttribute("name", "VJOURNAL");
       element.appendChild(journalComp);

       TElXMLDOMElement freeBusyComp = 
    		   ownerDocument.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", "comp"));
       freeBusyComp.setAttribute("name", "VFREEBUSY");
       element.appendChild(freeBusyComp);

       TElXMLDOMElement timeZoneComp = 
    		   ownerDocument.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", "comp"));
       timeZoneComp.setAttribute("name", "VTIMEZONE");
       element.appendChild(timeZoneComp);

       TSBBoolean.assign(true).fpcDeepCopy(success);
   }

   /**
    * Unlike the other readers, this one adds no children. It sets content-type and version
    * attributes on element itself, so element must not be null.
    */
   public final void doSupportedCalendarDataReadValue(EventSender sender, String url, String ns, String name, 
   		TSBString value, TElXMLDOMElement element, TSBBoolean success)
   {
       TElDumper dumper = SBDumper.Dumper;
       if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && element != null)
       {
           String[] message = new String[1];
           ArrayHelper.initialize(message, 0);
           message[0] = "";
           ArrayHelper.concat(message, "Element: ", element.getInnerXML());
           SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", 
        		   "SBWebDAVServer", "TElWebDAVServer", 
        		   "DoSupportedCalendarDataReadValue", message[0]);
       }

       element.setAttributeNS("urn:ietf:params:xml:ns:caldav", "content-type", "text/calendar");
       element.setAttributeNS("urn:ietf:params:xml:ns:caldav", "version", "2.0");

       TSBBoolean.assign(true).fpcDeepCopy(success);
   }

   /**
    * The four DAV principal reports are always listed. CardDAV and CalDAV reports are added only
    * when their option is on, so the set follows the configuration at the time of each read.
    */
   public final void doSupportedReportSetReadValue(EventSender sender, String url, String ns, String name, 
   		TSBString value, TElXMLDOMElement element, TSBBoolean success)
   {
       TElDumper dumper = SBDumper.Dumper;
       if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && 
    		   element.getOwnerDocument() != null)
       {
           String[] message = new String[1];
           ArrayHelper.initialize(message, 0);
           message[0] = "";
           ArrayHelper.concat(message, "Element OwnerDocument: ", element.getOwnerDocument().getInnerXML());
           SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", 
        		   "SBWebDAVServer", "TElWebDAVServer", 
        		   "DoSupportedReportSetReadValue", message[0]);
       }
       
       TElXMLDOMDocument ownerDocument = element.getOwnerDocument();

       element.appendChild(ownerDocument.createElementNS("DAV:",
    		   appendPrefix("DAV:", "acl-principal-prop-set")));
       element.appendChild(ownerDocument.createElementNS("DAV:",
    		   appendPrefix("DAV:", "principal-match")));
       element.appendChild(ownerDocument.createElementNS("DAV:",
    		   appendPrefix("DAV:", "principal-property-search")));
       element.appendChild(ownerDocument.createElementNS("DAV:",
    		   appendPrefix("DAV:", "principal-search-property-set")));
       // Checked on every read, so toggling CardDAV support changes the advertised reports without
       // rebuilding anything.
       if (getCardDAVOptions().getUseCardDAV()) 
       {
           element.appendChild(ownerDocument.createElementNS("urn:ietf:params:xml:ns:carddav",
        		   appendPrefix("urn:ietf:params:xml:ns:carddav", "addressbook-query")));
           element.appendChild(ownerDocument.createElementNS("urn:ietf:params:xml:ns:carddav",
        		   appendPrefix("urn:ietf:params:xml:ns:carddav", "addressbook-multiget")));
       }

       if (getCalDAVOptions().getUseCalDAV())
       {
           element.appendChild(ownerDocument.createElementNS("urn:ietf:params:xml:ns:caldav",
        		   appendPrefix("urn:ietf:params:xml:ns:caldav", "calendar-query")));
           element.appendChild(ownerDocument.createElementNS("urn:ietf:params:xml:ns:caldav",
        		   appendPrefix("urn:ietf:params:xml:ns:caldav", "calendar-multiget")));
           element.appendChild(ownerDocument.createElementNS("urn:ietf:params:xml:ns:caldav",
        		   appendPrefix("urn:ietf:params:xml:ns:caldav", "free-busy-query")));
       }
       
       TSBBoolean.assign(true).fpcDeepCopy(success);
   }

   /**
    * Advertises two lock entries, exclusive write then shared write. Each has the shape lockentry
    * > lockscope > scope and lockentry > locktype > write.
    */
   public final void doSupportedlockReadValue(EventSender sender, String url, String ns, String name, 
   		TSBString value, TElXMLDOMElement element, TSBBoolean success)
   {
       TElDumper dumper = SBDumper.Dumper;
       if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && 
    		   element.getOwnerDocument() != null)
       {
           String[] message = new String[1];
           ArrayHelper.initialize(message, 0);
           message[0] = "";
           ArrayHelper.concat(message, "Element OwnerDocument: ", element.getOwnerDocument().getInnerXML());
           SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", 
        		   "SBWebDAVServer", "TElWebDAVServer", "DoSupportedlockReadValue", message[0]);
       }
       
       TElXMLDOMDocument ownerDocument = element.getOwnerDocument();
       
       // exclusive write lock
       TElXMLDOMNode exclusiveEntry = ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "lockentry"));
       // The entry is attached before it is filled; the children added below still end up inside
       // it.
       element.appendChild(exclusiveEntry);

       TElXMLDOMNode exclusiveScope = ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "lockscope"));
       exclusiveEntry.appendChild(exclusiveScope);

       exclusiveScope.appendChild(ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "exclusive")));

       TElXMLDOMNode exclusiveType = ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "locktype"));
       exclusiveEntry.appendChild(exclusiveType);

       exclusiveType.appendChild(ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "write")));

       // shared write lock
       TElXMLDOMNode sharedEntry = ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "lockentry"));
       element.appendChild(sharedEntry);

       TElXMLDOMNode sharedScope = ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "lockscope"));
       sharedEntry.appendChild(sharedScope);

       sharedScope.appendChild(ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "shared")));

       TElXMLDOMNode sharedType = ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "locktype"));
       sharedEntry.appendChild(sharedType);

       sharedType.appendChild(ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "write")));
       
       TSBBoolean.assign(true).fpcDeepCopy(success);
   }

   /**
    * With no handler assigned, isValid keeps the value the caller passed in. Otherwise the handler
    * decides it.
    */
   public final void doVerifyUserAuthInfo(EventSender sender, TElHTTPServerRequestParams requestParams, 
   		TSBHTTPAuthMechanism authMechanism, TSBString userName, 
   		TSBString authData, TSBBoolean isValid)
   {
       TSBVerifyUserAuthInfoEvent event = FOnVerifyUserAuthInfo;
       if (event.method.handler != null) 
    	   event.invoke(this, requestParams, authMechanism, userName, authData, isValid);
       
       // On acceptance the user name is kept for later requests. The principal is looked up only
       // when ACL is on and a backend is set. Otherwise, and on rejection, FPrincipal keeps its
       // previous value.
       if (TSBBoolean.assign(isValid))
       {
           FUsername = TSBString.assign(userName);
           if ((getACLOptions().getUseACL()) && (getACLOptions().getPrincipalBackend() != null))
       			FPrincipal = getACLOptions().getPrincipalBackend().findPrincipalByName(FUsername);
       }
   }

   /**
    * Stores a property as a file tag on the resource at url. When resourceType reports the
    * resource as restricted, success is false and nothing is written.
    */
   public final void doWriteProperty(EventSender sender, String url, String ns, String name, String value, 
    		TSBBoolean success)
    {
        TSBBoolean isRestricted = new TSBBoolean();

        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] urlMessage = new String[1];
            ArrayHelper.initialize(urlMessage, 0);
            urlMessage[0] = "";
            ArrayHelper.concat(urlMessage, "URL: ", url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", 
            		"SBWebDAVServer", "TElWebDAVServer", "DoWriteProperty", urlMessage[0]);

            String[] nsMessage = new String[1];
            ArrayHelper.initialize(nsMessage, 0);
            nsMessage[0] = "";
            ArrayHelper.concat(nsMessage, "NS: ", ns);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", 
            		"SBWebDAVServer", "TElWebDAVServer", "DoWriteProperty", nsMessage[0]);

            String[] nameMessage = new String[1];
            ArrayHelper.initialize(nameMessage, 0);
            nameMessage[0] = "";
            ArrayHelper.concat(nameMessage, "Name: ", name);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", 
            		"SBWebDAVServer", "TElWebDAVServer", "DoWriteProperty", nameMessage[0]);

            String[] valueMessage = new String[1];
            ArrayHelper.initialize(valueMessage, 0);
            valueMessage[0] = "";
            ArrayHelper.concat(valueMessage, "Value: ", value);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", 
            		"SBWebDAVServer", "TElWebDAVServer", "DoWriteProperty", valueMessage[0]);
        }

        resourceType(url, isRestricted);
        if (!TSBBoolean.assign(isRestricted))
        {
            // tag is stored as "<ns>...</ns><name>...</name>"
            String[] tagName = new String[1];
            ArrayHelper.initialize(tagName, 0);
            tagName[0] = "";
            String[] tagParts = new String[5];
            ArrayHelper.initialize(tagParts, 0);
            tagParts[0] = "<ns>";
            tagParts[1] = ns;
            tagParts[2] = "</ns><name>";
            tagParts[3] = name;
            tagParts[4] = "</name>";
            ArrayHelper.concatAll(tagName, tagParts);
            // For ns "DAV:" and name "displayname" the tag is
            // "<ns>DAV:</ns><name>displayname</name>". The same name in two namespaces therefore
            // gives two separate tags.
            String tag = tagName[0];

            // FFSAdapter must be assigned before any property write reaches this point.
            int errorCode = TSBInteger.assign(FFSAdapter.writeFileTag(url, tag, value));
            // success is set before the error check, so it is already false when the exception
            // below is thrown. Any other non-zero code only clears success and returns normally.
            TSBBoolean.assign(errorCode == 0).fpcDeepCopy(success);
            // 103474: the file system adapter has no events assigned
            if (errorCode == 103474)
                throw new EElWebDAVServerError(178694, 103474, "FileSystemAdapter events are not set");

            String[] tagItem = new String[1];
            ArrayHelper.initialize(tagItem, 0);
            tagItem[0] = tag;
            SBUtils.releaseString(tagItem);

            TElDumper resultDumper = SBDumper.Dumper;
            if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0)
            {
                String[] successMessage = new String[1];
                ArrayHelper.initialize(successMessage, 0);
                successMessage[0] = "";
                ArrayHelper.concat(successMessage, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", 
                		"SBWebDAVServer", "TElWebDAVServer", "DoWriteProperty", successMessage[0]);
            }
        } 
        else
            TSBBoolean.assign(false).fpcDeepCopy(success);
    }

   /**
    * Returns whether info, or its section named by the filter, satisfies filter. filter must not
    * be null. info must not be null unless the filter is VCALENDAR; in that case a null info gives
    * false.
    */
   public final boolean evaluateCompFilter(TElDirInfo info, TElCalDAVCompFilter filter)
   {
      TElDirInfo subInfo = info;
      boolean result = true;

      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
      {
    	  if (filter != null)
    	  {
    		  String[] propValue = new String[1];
    		  ArrayHelper.initialize(propValue, 0);
    		  propValue[0] = "";
    		  ArrayHelper.concat(propValue, "Filter Name: ", filter.getName());
    		  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", 
    				  "SBWebDAVServer", "TElWebDAVServer", "EvaluateCompFilter", propValue[0]);

    		  String[] emptyValue = new String[1];
    		  ArrayHelper.initialize(emptyValue, 0);
    		  emptyValue[0] = "";
    		  ArrayHelper.concat(emptyValue, "Filter Empty: ", SBUtils.sbBoolToStr(filter.getEmpty()));
    		  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", 
    				  "SBWebDAVServer", "TElWebDAVServer", "EvaluateCompFilter", emptyValue[0]);

    		  String[] countValue = new String[1];
    		  ArrayHelper.initialize(countValue, 0);
    		  countValue[0] = "";
    		  ArrayHelper.concat(countValue, "Filter SubFilters Count: ",
    				  SBStrUtils.intToStr(filter.getSubFilters().getCount()));
    		  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", 
    				  "SBWebDAVServer", "TElWebDAVServer", "EvaluateCompFilter", countValue[0]);
          }

        if (info != null)
        {
        	String[] nameValue = new String[1];
        	ArrayHelper.initialize(nameValue, 0);
        	nameValue[0] = "";
        	ArrayHelper.concat(nameValue, "Section Name: ", info.getName());
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
				"TElWebDAVServer", "EvaluateCompFilter", 
				nameValue[0]);

        	String[] pathValue = new String[1];
        	ArrayHelper.initialize(pathValue, 0);
        	pathValue[0] = "";
        	ArrayHelper.concat(pathValue, "Section FullPath: ", info.getFullPath());
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
				"TElWebDAVServer", "EvaluateCompFilter",
				pathValue[0]);
          }
      }

      // the VCALENDAR filter applies to the calendar itself, others to its sections
      if (!SBStrUtils.stringEquals(filter.getName(), "VCALENDAR"))
          subInfo = info.sectionByName(filter.getName());

      // For VCALENDAR, subInfo is info itself, so this requires the calendar's own name to be
      // VCALENDAR. For any other name, this fails when info has no section of that name. Either
      // way the result is false.
      if ((subInfo != null) && SBStrUtils.stringEquals(filter.getName(), subInfo.getName()))
      {
    	  	// An empty filter matches as soon as the component is present. No time range or
    	  	// sub-filter is checked, and result stays true.
    	  	if (!filter.getEmpty())
    	  	{
    	  		// Breaking out of this block on the first false result skips the remaining checks
    	  		// and the final trace. result is then false.
    	  		evaluation:
    	  		{
    	  			// A non-empty filter without a time range never matches, whatever its
    	  			// sub-filters would say.
    	  			if (filter.getTimeRange() == null)
    	  				result = false;
    	  			else
    	  			{
    	  				result = evaluateTimeRange(subInfo, filter.getTimeRange());

    	  				TElDumper rangeDumper = SBDumper.Dumper;
    	  				if (rangeDumper != null && rangeDumper.getLevel().fpcOrdinal() != 0)
    	  				{
    	  					String[] resultValue = new String[1];
    	  					ArrayHelper.initialize(resultValue, 0);
    	  					resultValue[0] = "";
    	  					ArrayHelper.concat(resultValue, "Result: ", SBUtils.sbBoolToStr(result));
    	  					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
                                     "TElWebDAVServer", "EvaluateCompFilter",
                                     resultValue[0]);
    	  				}
    	  				if (!result)
    	  					break evaluation;
    	  			}

    	  			// Sub-filters are ANDed in list order. With count 3, lastIndex is 2 and the
    	  			// loop visits 0, 1 and 2. With count 0 the loop is skipped, and the time range
    	  			// alone decides.
    	  			int lastIndex = filter.getSubFilters().getCount() - 1;
    	  			if (lastIndex >= 0)
    	  			{
    	  				int index = -1;
    	  				do
    	  				{
    	  					index++;
    	  					// An item that is neither a prop filter nor a comp filter leaves
    	  					// result unchanged, so it counts as passing. Nested comp filters are
    	  					// matched against subInfo, so each level addresses sections one step
    	  					// deeper.
    	  					if (filter.getSubFilters().getItem(index) instanceof TElCalDavPropFilter)
    	  						result = evaluatePropFilter(subInfo,
    	  								(TElCalDavPropFilter) filter.getSubFilters().getItem(index));
    	  					else
    	  					if (filter.getSubFilters().getItem(index) instanceof TElCalDAVCompFilter)
    	  						result = evaluateCompFilter(subInfo,
    	  								(TElCalDAVCompFilter) filter.getSubFilters().getItem(index));

    	  					if (!result)
    	  						break evaluation;
    	  				} while (lastIndex > index);
    	  			}

    	  			TElDumper resultDumper = SBDumper.Dumper;
    	  			if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0)
    	  			{
    	  				String[] resultValue = new String[1];
    	  				ArrayHelper.initialize(resultValue, 0);
    	  				resultValue[0] = "";
    	  				ArrayHelper.concat(resultValue, "Result: ", SBUtils.sbBoolToStr(result));
    	  				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
                                 "TElWebDAVServer", "EvaluateCompFilter",
                                 resultValue[0]);
    	  			}
    	  		}
    	  	}
      } else
      {
    	  result = false;
      }

      return result;
   }

   /**
    * A request without a comp filter matches every calendar. Otherwise the calendar itself is the
    * starting section for the comp filter. request must not be null.
    */
   public final boolean evaluateFilter(TElVCalendar calendar, TElWebDAVCalendarRequest request)
   {
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
      {
          if (request.getCompFilter() == null)
        	  	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer",
        	  		"SBWebDAVServer", "TElWebDAVServer", 
        	  		"EvaluateFilter", "Filter CompFilter: NULL");
          else
          	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer",
                          "SBWebDAVServer", "TElWebDAVServer", "EvaluateFilter", 
                          "Filter CompFilter: NOT NULL");
      }

      boolean result;
      if (request.getCompFilter() == null)
    	  result = true;
      else
    	  result = evaluateCompFilter(calendar, request.getCompFilter());

      return result;
   }
    
}
