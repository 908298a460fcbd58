/*
 * Parses the body of a calendar REPORT after the base request parsing, producing a component
 * filter, an optional timezone calendar and the calendar-data options: comp, expand or
 * limit-recurrence-set, and limit-freebusy-set. The filter and timezone are read only for the
 * calendar-query report, while the calendar-data options are read for any report that lacks
 * DAV:allprop. Each sub-object parses itself through its own loadFromXML, and a false from any of
 * them makes the whole method return false. Destroy frees the component filter and the timezone.
 */
package obnorix.DAV.Server;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAV.TElVCalendar;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;

public class TElWebDAVCalendarRequest extends TElWebDAVExtendedRequest
{
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	TElWebDAVComp FComp;
	TElCalDAVCompFilter FCompFilter;
	TElWebDAVExpand FExpand;
	TElWebDAVLimitFreeBusySet FLimitFreebusySet;
	TElWebDAVLimitRecurrenceSet FLimitRecurrenceSet;
	TElVCalendar FTimezone;
	
	// Construction / Destruction
	public TElWebDAVCalendarRequest()
	{
		super();
		FAllProp = false;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		Object[] tmpRefParam1 = new Object[]{FCompFilter};
		SBUtils.freeAndNil(tmpRefParam1);
		FCompFilter = (TElCalDAVCompFilter)(tmpRefParam1[0]);
		Object[] tmpRefParam2 = new Object[]{FTimezone};
		SBUtils.freeAndNil(tmpRefParam2);
		FTimezone = (TElVCalendar)(tmpRefParam2[0]);
		super.Destroy();
	}
	
	// Properties
	public TElWebDAVComp getComp()
	{
		return FComp;
	}
	
	public TElCalDAVCompFilter getCompFilter()
	{
		return FCompFilter;
	}
	
	public TElWebDAVExpand getExpand()
	{
		return FExpand;
	}
	
	public TElWebDAVLimitFreeBusySet getLimitFreebusySet()
	{
		return FLimitFreebusySet;
	}
	
	public TElWebDAVLimitRecurrenceSet getLimitRecurrenceSet()
	{
		return FLimitRecurrenceSet;
	}
	
	public TElVCalendar getTimezone()
	{
		return FTimezone;
	}
	
	@Override
	public boolean loadFromXML( TElXMLDOMElement reportNode )
	{
		boolean result = false;
		TElMemoryStream stream = null;
		byte [] buf = null;
		TElXMLDOMElement timezone = null;
		TElXMLDOMElement filter = null;
		TElXMLDOMElement calendarData = null;
		TElXMLDOMElement comp = null;
		TElXMLDOMElement expand = null;
		TElXMLDOMElement limitFreebusySet = null;
		TElXMLDOMElement limitRecurrenceSet = null;
		
		result = super.loadFromXML(reportNode);
		if (!result)
		{
			return result;
		}
		
		if (SBStrUtils.stringEquals(FReportName, "calendar-query"))
		{
			filter = SBXMLUtils.findChildElement(reportNode, "filter", "urn:ietf:params:xml:ns:caldav", "");
			if (filter == null)
			{
				// A missing filter or comp-filter yields true, because result already holds the
				// base outcome.
				return result;
			}
			
			comp = SBXMLUtils.findChildElement(filter, "comp-filter", "urn:ietf:params:xml:ns:caldav", "");
			if (comp == null)
			{
				return result;
			}
			
			// Unlike a missing comp-filter, one that is present but fails to parse makes the
			// method return false.
			FCompFilter = new TElCalDAVCompFilter(null);
			if (!FCompFilter.loadFromXML(comp))
			{
				return false;
			}
			
			// The timezone is looked up only after a comp-filter was parsed, so FTimezone is not
			// set for a query without one.
			timezone = SBXMLUtils.findChildElement(reportNode, "timezone", "urn:ietf:params:xml:ns:caldav", "");
			if (timezone != null)
			{
				FTimezone = new TElVCalendar();
				stream = new TElMemoryStream();
				try
				{
					// The element text is encoded as UTF-8, written to a memory stream and rewound
					// to position 0. This lets loadFromStream read the calendar from its start
					// rather than from the end of the written bytes.
					buf = SBStrUtils.strToUTF8(timezone.getTextContent());
					// A null buffer writes zero bytes.
					stream.write(buf, 0, buf != null ? buf.length : 0);
					stream.setPosition(0);
					try
					{
						FTimezone.loadFromStream(stream);
					}
					catch (Exception __exception__)
					{
						// Logs the exception only when a dumper is installed and its level ordinal
						// is not 0.
						if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						{
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVCalendarRequest", "LoadFromXML", __exception__);
						}
						// On a parse failure the half-loaded timezone is freed and set to null
						// before the method returns false. The outer finally still frees the
						// stream.
						Object[] tmpRefParam3 = new Object[]{FTimezone};
						SBUtils.freeAndNil(tmpRefParam3);
						FTimezone = (TElVCalendar)(tmpRefParam3[0]);
						return false;
					}
					
				}
				finally
				{
					Object[] tmpRefParam4 = new Object[]{stream};
					SBUtils.freeAndNil(tmpRefParam4);
					stream = (TElMemoryStream)(tmpRefParam4[0]);
				}
			}
			
		}
		
		// Calendar-data options are read only when there is no DAV:allprop, taken from DAV:prop
		// or, failing that, DAV:propname. With neither present, the method returns the true base
		// result.
		if (SBXMLUtils.findChildElement(reportNode, "allprop", "DAV:", "") == null)
		{
			TElXMLDOMElement prop = SBXMLUtils.findChildElement(reportNode, "prop", "DAV:", "");
			if (prop == null)
			{
				prop = SBXMLUtils.findChildElement(reportNode, "propname", "DAV:", "");
				if (prop == null)
				{
					return result;
				}
				
			}
			
			calendarData = SBXMLUtils.findChildElement(prop, "calendar-data", "urn:ietf:params:xml:ns:caldav", "");
			if (calendarData != null)
			{
				comp = SBXMLUtils.findChildElement(calendarData, "comp", "urn:ietf:params:xml:ns:caldav", "");
				if (comp != null)
				{
					FComp = new TElWebDAVComp(null);
					if (!FComp.loadFromXML(comp))
					{
						return false;
					}
					
				}
				
				// expand and limit-recurrence-set are alternatives: when expand is present,
				// limit-recurrence-set is not read at all.
				expand = SBXMLUtils.findChildElement(calendarData, "expand", "urn:ietf:params:xml:ns:caldav", "");
				if (expand == null)
				{
					limitRecurrenceSet = SBXMLUtils.findChildElement(calendarData, "limit-recurrence-set", "urn:ietf:params:xml:ns:caldav", "");
					if (limitRecurrenceSet != null)
					{
						FLimitRecurrenceSet = new TElWebDAVLimitRecurrenceSet();
						if (!FLimitRecurrenceSet.loadFromXML(limitRecurrenceSet))
						{
							return false;
						}
						
					}
					
				}
				else
				{
					FExpand = new TElWebDAVExpand();
					if (!FExpand.loadFromXML(expand))
					{
						return false;
					}
					
				}
				
				// limit-freebusy-set is read whichever of the two above was found.
				limitFreebusySet = SBXMLUtils.findChildElement(calendarData, "limit-freebusy-set", "urn:ietf:params:xml:ns:caldav", "");
				if (limitFreebusySet != null)
				{
					FLimitFreebusySet = new TElWebDAVLimitFreeBusySet();
					if (!FLimitFreebusySet.loadFromXML(limitFreebusySet))
					{
						return false;
					}
					
				}
				
			}
			
		}
		
		result = true;
		return result;
	}
}
