package obnorix.DAV.Server;

import support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.DAV.EElWebDAVError;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElDirInfo;
import obnorix.DAV.TElVCalendar;
import obnorix.DAV.TElWebDAVPropertyInfo;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElWebDAVServer extends TElTransportControlBase {
	// Builds the DAV:response element of a PROPFIND reply; returns null when the request filter rejects the resource.
	public static final TElXMLDOMElement BuildResponseElement(PropfindNestedVars aFrame, TElXMLDOMDocument aDoc, String aPath, int aDepth, int aPropCheck, ArrayList aProps, ArrayList aExtraProps, boolean aRead, boolean aCheckExists, DestructibleObject aRequestData) {
		try
		{
		TSBString val = new TSBString();
		TSBBoolean b = new TSBBoolean();
		TSBBoolean bAuthorized = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(bAuthorized);

		// Expansion needs a calendar request that has an expand element and an assigned
		// OnExpandCalendar handler; otherwise exactly one response is built.
		boolean CalendarExpand = (aRequestData != null) && (aRequestData instanceof TElWebDAVCalendarRequest) && (((TElWebDAVCalendarRequest)aRequestData).getExpand() != null) && (aFrame.self.getCalDAVOptions().getOnExpandCalendar().method.code != null);
		int numocc = 1;
		TElXMLDOMElement result = null;
		TElVCalendar cal = null;
		if (CalendarExpand)
		{
			// calendar
			numocc = aFrame.self.getCalDAVOptions().getMaxRecurrenceInstances();
			// Parses the calendar once for all occurrences; if the request filter rejects it, null
			// is returned before any element is built.
			cal = ReadCalendar(aFrame, aDoc, aPath, aDepth, aRequestData, true, bAuthorized);
			if (TSBBoolean.assign(bAuthorized))
				return result;
		}

		ResponseLoop:
		for (int actr = 0; actr < numocc; actr++)
		{
			ArrayList forbiddenProps = new ArrayList();

			try
			{
				result = aDoc.createElementNS("DAV:", aFrame.self.appendPrefix("DAV:", "response"));

				// Reset on every pass so a rejection in one occurrence does not carry into the
				// next.
				TSBBoolean.assign(false).fpcDeepCopy(bAuthorized);

				{
					TElXMLDOMElement el = aDoc.createElement(aFrame.self.appendPrefix("DAV:", "href"));
					el.setTextContent(SBWebDAVCommon.urlEncodeEx(aPath));
					result.appendChild(el);
				}

				// Existence is checked only when aCheckExists is set, aDepth is not 2 and no
				// expansion runs; a missing resource ends with an href-plus-404 response and no
				// propstat.
				if ((aDepth != 2) && aCheckExists && !CalendarExpand)
				{
					if (TSBBoolean.or((!aFrame.self.resourceExists(aPath, b)), b))
					{
						{
							TElXMLDOMElement status = aDoc.createElement(aFrame.self.appendPrefix("DAV:", "status"));
							status.setTextContent("HTTP/1.1 404 Resource Not Found");
							result.appendChild(status);
						}

						break ResponseLoop;
					}

				}

				TElXMLDOMElement propStat = aDoc.createElement(aFrame.self.appendPrefix("DAV:", "propstat"));
				result.appendChild(propStat);

				TElXMLDOMElement prop = aDoc.createElement(aFrame.self.appendPrefix("DAV:", "prop"));
				propStat.appendChild(prop);

				int CalDAVReadIndex = -1;
				// The first pass handles only address-data or calendar-data, so the request filter
				// is evaluated before any other property is written.
				for (int ctr = 0, stop = aProps.getCount(); ctr <= stop - 1; ctr++)
				{
					TElWebDAVProperty p = (TElWebDAVProperty)(aProps.getItem(ctr));

					if ((SBStrUtils.stringEquals(p.getNS(), "urn:ietf:params:xml:ns:carddav") && (SBStrUtils.stringEquals(p.getName(), "address-data"))) || (SBStrUtils.stringEquals(p.getNS(), "urn:ietf:params:xml:ns:caldav") && (SBStrUtils.stringEquals(p.getName(), "calendar-data"))))
					{
						TElXMLDOMElement el = aDoc.createElementNS(p.getNS(), aFrame.self.appendPrefix(p.getNS(), p.getName()));
						prop.appendChild(el);

						if (aRead)
						{
							if (!CalendarExpand)
							{
								p.read(aPath, aDepth, val, el, aRequestData);
								// A false evaluation result marks the resource rejected; the
								// finally block then frees the response and null is returned.
								if ((aRequestData != null) && (!((TElWebDAVExtendedRequest)aRequestData).getEvaluationResult()))
								{
									TSBBoolean.assign(true).fpcDeepCopy(bAuthorized);
									break ResponseLoop;
								}

							}
							else
							{
								// The handler gets the occurrence index actr out of numocc; the
								// returned object is freed right after it is serialized.
								TElDirInfo hd = aFrame.self.getCalDAVOptions().getOnExpandCalendar().invoke(aFrame.self, aPath, cal, ((TElWebDAVCalendarRequest)aRequestData).getExpand(), actr, numocc);
								try
								{
									el.setTextContent(hd.saveToString());
								}
								finally
								{
									Object[] ref = {hd};
									SBUtils.freeAndNil(ref);
								}

							}

						}

						// Remembers the last data property handled so the second pass does not
						// emit it twice.
						CalDAVReadIndex = ctr;
					}

				}

				// When no data property was requested, the filter is still evaluated without
				// reading the calendar.
				if ((CalDAVReadIndex < 0) && (aRequestData != null))
				{
					ReadCalendar(aFrame, aDoc, aPath, aDepth, aRequestData, false, bAuthorized);
					if (TSBBoolean.assign(bAuthorized))
						break ResponseLoop;

				}

				for (int ctr = 0, stop = aProps.getCount(); ctr <= stop - 1; ctr++)
				{
					if ((CalDAVReadIndex < 0) || (CalDAVReadIndex != ctr))
					{
						TElWebDAVProperty p = (TElWebDAVProperty)(aProps.getItem(ctr));
						{
							TElXMLDOMElement el = aDoc.createElementNS(p.getNS(), aFrame.self.appendPrefix(p.getNS(), p.getName()));
							prop.appendChild(el);

							if (aRead)
							{
								// The two labelled blocks act as jumps: break Label2 drops the
								// element and leaves the property in forbiddenProps, while break
								// Label1 keeps it.
								Label1:
								do
								{
									Label2:
									do
									{
										// WebDAV ACL support
										if ((aPropCheck >= 0))
										{
											// && binds tighter than ||, so a property is forbidden
											// if it is DAV:current-user-privilege-set without the
											// wdpReadCurrUserPrivilegeSet bit, or DAV:acl without
											// the wdpReadACL bit. A negative aPropCheck skips this
											// check.
											if (SBStrUtils.stringEquals(p.getNS(), "DAV:") && SBStrUtils.stringEquals(p.getName(), "current-user-privilege-set") && (aPropCheck & SBWebDAVServer.wdpReadCurrUserPrivilegeSet) != (SBWebDAVServer.wdpReadCurrUserPrivilegeSet) || SBStrUtils.stringEquals(p.getNS(), "DAV:") && SBStrUtils.stringEquals(p.getName(), "acl") && (aPropCheck & SBWebDAVServer.wdpReadACL) != (SBWebDAVServer.wdpReadACL))
											{
												forbiddenProps.add_2(p);
												break Label2;
											}

										}

										if (!p.read(aPath, aDepth, val, el, aRequestData))
										{
											forbiddenProps.add_2(p);
											break Label2;
										}

										// AsXML properties have already filled el; otherwise
										// displayname is added as escaped text and other values
										// are inserted as raw XML.
										if (!p.getAsXML())
										{
											if (SBStrUtils.stringEquals(p.getNS(), "DAV:") && SBStrUtils.stringEquals(p.getName(), "displayname"))
												SBXMLUtils.addTextToXMLElement(TSBString.assign(val), el);
											else
												el.setInnerXML(TSBString.assign(val));

										}
										break Label1;
									} while (false);
									// fail
									prop.removeChild(el);
								} while (false);
							}

						}

					}

				}

				// The 200 propstat is always written, even when every property moved to the 403
				// list.
				TElXMLDOMElement status = aDoc.createElement(aFrame.self.appendPrefix("DAV:", "status"));
				status.setInnerXML("HTTP/1.1 200 OK");
				propStat.appendChild(status);


				// Writing forbidden props, if any
				if (forbiddenProps.getCount() > 0)
				{
					{
						TElXMLDOMElement pstat = aDoc.createElement(aFrame.self.appendPrefix("DAV:", "propstat"));
						result.appendChild(pstat);

						TElXMLDOMElement eprop = aDoc.createElement(aFrame.self.appendPrefix("DAV:", "prop"));
						pstat.appendChild(eprop);

						for (int ctr = 0, stop = forbiddenProps.getCount(); ctr <= stop - 1; ctr++)
						{
							TElWebDAVProperty p = (TElWebDAVProperty)(forbiddenProps.getItem(ctr));
							eprop.appendChild(aDoc.createElementNS(p.getNS(), aFrame.self.appendPrefix(p.getNS(), p.getName()))); // empty
						}

						// adding missing stat
						TElXMLDOMElement estatus = aDoc.createElement(aFrame.self.appendPrefix("DAV:", "status"));
						estatus.setInnerXML("HTTP/1.1 403 Forbidden");
						pstat.appendChild(estatus); // generating status
					}

				}
				// Writing info props, if any
				if ((aExtraProps != null) && (aExtraProps.getCount() > 0))
				{
					{
						TElXMLDOMElement pstat = aDoc.createElement(aFrame.self.appendPrefix("DAV:", "propstat"));
						result.appendChild(pstat);

						TElXMLDOMElement eprop = aDoc.createElement(aFrame.self.appendPrefix("DAV:", "prop"));
						pstat.appendChild(eprop);

						for (int ctr = 0, stop = aExtraProps.getCount(); ctr <= stop - 1; ctr++)
						{
							TElWebDAVPropertyInfo p = (TElWebDAVPropertyInfo)(aExtraProps.getItem(ctr));
							eprop.appendChild(aDoc.createElementNS(p.getNS(), aFrame.self.appendPrefix(p.getNS(), p.getName())));
						}

						// adding missing stat
						TElXMLDOMElement estatus = aDoc.createElement(aFrame.self.appendPrefix("DAV:", "status"));
						estatus.setInnerXML("HTTP/1.1 404 Not Found");
						pstat.appendChild(estatus); // generating status
					}

				}
			}
			finally
			{
				Object[] ref = {forbiddenProps};
				SBUtils.freeAndNil(ref);
				// a rejected resource yields no response element
				if (TSBBoolean.assign(bAuthorized))
				{
					Object[] resultRef = {result};
					SBUtils.freeAndNil(resultRef);
					// freeAndNil clears the slot, so reading it back makes result null.
					result = (TElXMLDOMElement) resultRef[0];
				}
			}

		}

		return result;
		}
		catch (Throwable undeclared)
		{
			throw rethrow$(undeclared);
		}
	}

	// Reads the calendar-data or address-data property of the resource; aOutCalInBounds is set when the request filter rejects it.
	public static final TElVCalendar ReadCalendar(PropfindNestedVars aFrame, TElXMLDOMDocument aDoc, String aPath, int aDepth, DestructibleObject aRequestData, boolean aReadCal, TSBBoolean aOutCalInBounds) {
		String ns, name;
		TElVCalendar result = null;
		TSBString s = new TSBString();

		// Only address-book and calendar requests are accepted; any other type, including null,
		// throws.
		if (aRequestData instanceof TElWebDAVAddressBookRequest)
		{
			ns = "urn:ietf:params:xml:ns:carddav";
			name = "address-data";
		}
		else if (aRequestData instanceof TElWebDAVCalendarRequest)
		{
			ns = "urn:ietf:params:xml:ns:caldav";
			name = "calendar-data";
		}
		else
			throw new EElWebDAVError("Internal error");

		TElWebDAVProperty p = aFrame.self.getProperty(ns, name);
		if (p == null)
			throw new EElWebDAVError("Internal error");

		// The element is a scratch target that is never attached, and it is freed in the finally
		// block.
		TElXMLDOMElement el = aDoc.createElementNS(p.getNS(), aFrame.self.appendPrefix(p.getNS(), p.getName()));
		try
		{
		if (aReadCal)
		{
			if (p.read(aPath, aDepth, s, el, aRequestData))
			{
				result = new TElVCalendar();
				// The calendar is parsed from the element's text, not from s.
				result.loadFromString(el.getTextContent());
			}

		}


		}
		finally
		{
			Object[] ref = {el};
			SBUtils.freeAndNil(ref);
		}

		TSBBoolean.assign(!((TElWebDAVExtendedRequest)aRequestData).getEvaluationResult()).fpcDeepCopy(aOutCalInBounds);

		// On rejection, a calendar that has already been parsed is freed, so the caller never
		// receives it.
		if (TSBBoolean.and(aOutCalInBounds, aReadCal))
		{
			Object[] ref = {result};
			SBUtils.freeAndNil(ref);
			result = (TElVCalendar) ref[0];
		}

		return result;
	}
}
