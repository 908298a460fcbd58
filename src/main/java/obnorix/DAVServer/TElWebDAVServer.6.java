package obnorix.DAVServer;

import events.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.DAVCommon.EElWebDAVError;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElDirInfo;
import obnorix.DAVCommon.TElVCalendar;
import obnorix.DAVCommon.TElWebDAVPropertyInfo;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/*
 * Helpers that build the WebDAV response elements for principal property search
 * and PROPFIND requests, including the handling of calendar and address data.
 */
public class TElWebDAVServer extends TElTransportControlBase {

	/**
	 * Builds one DAV:response with up to three propstat groups: 200 for properties read, 403 for
	 * forbidden or unreadable ones, and 404 for notFoundProps. A negative aces skips the privilege
	 * check.
	 */
	public final static TElXMLDOMElement buildPrincipalSearchResponse(PrincipalSearchVars h, TElXMLDOMDocument doc, String fn, int aces, ArrayList props, ArrayList notFoundProps) {
		TSBString buf = new TSBString();
		ArrayList ndProps = new ArrayList(); // Non-displayable properties
		TElXMLDOMNode propstat;
		TElXMLDOMNode prop;
		TElXMLDOMElement st;
		TElXMLDOMElement ret;

		try {
			ret = doc.createElementNS("DAV:", h.self.appendPrefix("DAV:", "response")); // response
			TElXMLDOMElement href = doc.createElement(h.self.appendPrefix("DAV:", "href")); // href
			ret.appendChild(href);
			href.setTextContent(SBWebDAVCommon.urlEncodeEx(fn));

			// Display displayable properties
			propstat = doc.createElement(h.self.appendPrefix("DAV:", "propstat"));
			ret.appendChild(propstat);

			prop = doc.createElement(h.self.appendPrefix("DAV:", "prop"));
			propstat.appendChild(prop);

			for (int i = 0; i <= props.getCount() - 1; i++) {
				TElWebDAVProperty tmp = (TElWebDAVProperty) (props.getItem(i));
				boolean rslt = false;
				TElXMLDOMElement propEl = (TElXMLDOMElement)(doc.createElementNS(tmp.getNS(), h.self.appendPrefix(tmp.getNS(), tmp.getName())));
				prop.appendChild(propEl);
				// With aces set, current-user-privilege-set needs all bits of
				// wdpReadCurrUserPrivilegeSet and acl needs all bits of wdpReadACL. Otherwise the
				// property is listed under 403.
				if ((aces >= 0) 
					&& ((SBStrUtils.stringEquals(tmp.getNS(), "DAV:") && SBStrUtils.stringEquals(tmp.getName(), "current-user-privilege-set")
							&& ((aces & SBWebDAVServer.wdpReadCurrUserPrivilegeSet) != SBWebDAVServer.wdpReadCurrUserPrivilegeSet))
					  || (SBStrUtils.stringEquals(tmp.getNS(), "DAV:") && SBStrUtils.stringEquals(tmp.getName(), "acl")
							&& ((aces & SBWebDAVServer.wdpReadACL) != SBWebDAVServer.wdpReadACL))))
					ndProps.add_2(tmp);
				else {
					rslt = tmp.read(fn, buf, propEl, null);
					if (rslt) {
						if (!tmp.getAsXML()) {
							// displayname is added as text, so markup characters are escaped.
							// Other values are parsed as XML markup.
							if (SBStrUtils.stringEquals(tmp.getNS(), "DAV:") && SBStrUtils.stringEquals(tmp.getName(), "displayname"))
								SBXMLUtils.addTextToXMLElement(TSBString.assign(buf), propEl);
							else
								propEl.setInnerXML(TSBString.assign(buf));
						}
					}
					else 
						ndProps.add_2(tmp);
				}
				// The element was appended before reading. It is removed for forbidden and failed
				// properties so it appears only in the 403 group.
				if (!rslt) {
					prop.removeChild(propEl);
				}
			}

			// The 200 status is always written, even when no property was read.
			st = doc.createElement(h.self.appendPrefix("DAV:", "status"));
			st.setInnerXML("HTTP/1.1 200 OK");
			propstat.appendChild(st);

			// Display error for non-displayable properties
			if (ndProps.getCount() > 0) {
				propstat = doc.createElement(h.self.appendPrefix("DAV:", "propstat"));
				ret.appendChild(propstat);
				prop = doc.createElement(h.self.appendPrefix("DAV:", "prop"));
				propstat.appendChild(prop);
				for (int i = 0; i <= ndProps.getCount() - 1; i++) {
					TElWebDAVProperty tmp = (TElWebDAVProperty) (ndProps.getItem(i));
					prop.appendChild(doc.createElementNS(tmp.getNS(), h.self.appendPrefix(tmp.getNS(), tmp.getName())));
				}
				st = doc.createElement(h.self.appendPrefix("DAV:", "status"));
				st.setInnerXML("HTTP/1.1 403 Forbidden");
				propstat.appendChild(st);
			}

			// Display non-existent properties
			if (notFoundProps != null && notFoundProps.getCount() > 0) {
				propstat = doc.createElement(h.self.appendPrefix("DAV:", "propstat"));
				ret.appendChild(propstat);
				prop = doc.createElement(h.self.appendPrefix("DAV:", "prop"));
				propstat.appendChild(prop);
				for (int i = 0; i <= notFoundProps.getCount()-1; i++) {
					TElWebDAVPropertyInfo p1 = (TElWebDAVPropertyInfo) (notFoundProps.getItem(i));
					prop.appendChild(doc.createElementNS(p1.getNS(), h.self.appendPrefix(p1.getNS(), p1.getName())));
				}
				TElXMLDOMElement status = doc.createElement(h.self.appendPrefix("DAV:", "status"));
				status.setInnerXML("HTTP/1.1 404 Not Found");
				propstat.appendChild(status);
			}
		} finally {
			// Only the local list is freed; props and notFoundProps stay with the caller.
			Object[] vsRef = {ndProps};
			SBUtils.freeAndNil(vsRef);
			ndProps = (ArrayList)(vsRef[0]);
		}
		return ret;
	}

	/**
	 * Case-insensitive substring match of aString in the property value for aUserName. For
	 * example, "Alice Smith" matches "SMITH". A property that cannot be read never matches.
	 */
	public final static boolean propertySearchCheck(PrincipalSearchVars h, String aUserName, TElWebDAVProperty prop, String aString) {

		TSBString buf = new TSBString();

		if (!prop.read(aUserName, buf))
			return false;
		TSBString.assign(SBStrUtils.stringToLower(TSBString.assign(buf))).fpcDeepCopy(buf);
		String str = SBStrUtils.stringToLower(aString);
		// Only a result of 1 or more counts as a match.
		return SBStrUtils.stringIndexOf(TSBString.assign(buf), str)>=1;
	}

	/**
	 * Response telling the client that only a limited number of matches were returned, with status
	 * 507 and a number-of-matches-within-limits error.
	 */
	public final static TElXMLDOMElement buildInsufficientStorageElement(PropfindVars h, TElXMLDOMDocument doc, String fn) {

		TElXMLDOMElement res;
		TElXMLDOMElement href;
		TElXMLDOMElement st;
		TElXMLDOMNode err;
		TElXMLDOMElement num;
		TElXMLDOMElement respDesc;

		res = doc.createElementNS("DAV:", h.self.appendPrefix("DAV:", "response")); // response
		href = doc.createElement(h.self.appendPrefix("DAV:", "href")); // href
		res.appendChild(href);
		href.setTextContent(SBWebDAVCommon.urlEncodeEx(fn));

		st = doc.createElement(h.self.appendPrefix("DAV:", "status")); // status
		st.setTextContent("HTTP/1.1 507 Insufficient Storage");
		res.appendChild(st);

		err = doc.createElement(h.self.appendPrefix("DAV:", "error")); // error
		res.appendChild(err);

		num = doc.createElement(h.self.appendPrefix("DAV:", "number-of-matches-within-limits")); // number-of-matches-within-limits
		err.appendChild(num);

		respDesc = doc.createElement(h.self.appendPrefix("DAV:", "responsedescription")); // responsedescription
		res.appendChild(respDesc);
		respDesc.setTextContent("Only limited number of matching records were returned");
		// The lang attribute is placed in the XML namespace, which makes it xml:lang.
		respDesc.setAttributeNS("http://www.w3.org/XML/1998/namespace", "lang", "en");

		return res;
	}

	public final static TElXMLDOMElement buildPropfindResponse(PropfindVars h, TElXMLDOMDocument aProps, String aFilename, int aACEs, ArrayList props, ArrayList notFoundProps, boolean aWriteData, boolean aCheckExistence, EventSender e) {
		TElXMLDOMElement href;
		TSBString buf = new TSBString();
		TElXMLDOMNode propstat;
		TElXMLDOMNode prop;
		ArrayList ndProps; // Non-displayable properties
		TElXMLDOMElement st;
		TElXMLDOMElement res = null;
		TSBBoolean exists = new TSBBoolean(), eos = new TSBBoolean();
			// eos: End of stream. Stops recurrence on event request
		int recur_idx;
		int recurs;
		// Expansion happens only for a calendar request that carries an expand element and only
		// when an OnExpandCalendar handler is assigned; otherwise a single response is built.
		boolean mECalendar =  (e != null) && (e instanceof TElWebDAVCalendarRequest) && (((TElWebDAVCalendarRequest)(e)).getExpand() != null) && (h.self.getCalDAVOptions().getOnExpandCalendar().method.handler != null);
		int expansion_property_index = -1; // Index of the address-data or calendar-data property
		TElVCalendar calendar = null;
			// The requested calendar resource
		TSBBoolean.assign(false).fpcDeepCopy(eos);

		if (mECalendar) {
			// If expansion is going to take place then cache reading of the resource
			recurs = h.self.getCalDAVOptions().getMaxRecurrenceInstances();
			// The calendar is read and parsed once here and reused by every pass below, so the
			// handler gets the same object for each instance. If the request's evaluation stops
			// the stream, null is returned before any element is built.
			calendar = readCalendarObject(h,aProps,aFilename,e,true,eos);
			if (TSBBoolean.assign(eos))
				return res;
		}
		else
			recurs = 1;

		// Each pass builds a new response element and the method returns the one from the last
		// pass. When the maximum recurrence count is zero or less, no pass runs and null is
		// returned.
		for (recur_idx = 0; recur_idx <= recurs-1; recur_idx++) {
			ndProps = new ArrayList(); // Non-displayable properties
			try {
				res = aProps.createElementNS("DAV:", h.self.appendPrefix("DAV:", "response")); // response
				// Reset on every pass so a stop flag from an earlier pass does not free this
				// pass's response.
				TSBBoolean.assign(false).fpcDeepCopy(eos);
				href = aProps.createElement(h.self.appendPrefix("DAV:", "href")); // href
				res.appendChild(href);
				href.setTextContent(SBWebDAVCommon.urlEncodeEx(aFilename));
				// The existence check is skipped under expansion because the resource was already
				// read above.
				if (aCheckExistence && !mECalendar && TSBBoolean.or(!h.self.resourceExists(aFilename, exists), exists)) {
					st = aProps.createElement(h.self.appendPrefix("DAV:", "status"));
					st.setTextContent("HTTP/1.1 404 Resource Not Found");
					res.appendChild(st);
					return res;
				}
				// Displayable properties
				propstat = aProps.createElement(h.self.appendPrefix("DAV:", "propstat"));
				res.appendChild(propstat);
				prop = aProps.createElement(h.self.appendPrefix("DAV:", "prop"));
				propstat.appendChild(prop);
				// found
				expansion_property_index = -1;
				// Address-data and calendar-data are written in this first loop. Only the last
				// matching index is remembered, and the second loop skips just that index.
				for (int i = 0; i <= props.getCount() - 1; i++) {
					TElWebDAVProperty p = (TElWebDAVProperty) (props.getItem(i));
					if ((SBStrUtils.stringEquals(p.getNS(), "urn:ietf:params:xml:ns:carddav") && SBStrUtils.stringEquals(p.getName(), "address-data")) ||
						(SBStrUtils.stringEquals(p.getNS(), "urn:ietf:params:xml:ns:caldav") && SBStrUtils.stringEquals(p.getName(), "calendar-data"))
					) {
						TElXMLDOMElement propEl = (TElXMLDOMElement)(aProps.createElementNS(p.getNS(), h.self.appendPrefix(p.getNS(), p.getName())));
						prop.appendChild(propEl);
						if (aWriteData) {
							if (!mECalendar) {
								p.read(aFilename, buf, propEl, e);
								// A false evaluation result ends the output. Setting eos makes the
								// finally block free this response.
								if ((e != null) && !((TElWebDAVExtendedRequest) (e)).getEvaluationResult()) {
									TSBBoolean.assign(true).fpcDeepCopy(eos);
									return null; // the response is released in the finally block
								}
							} else {
								// The handler gets the pass index and the total count. The object
								// it returns is used only to serialize this instance and is freed
								// right after.
								TElDirInfo obj = h.self.getCalDAVOptions().getOnExpandCalendar().invoke(h.self, aFilename, calendar, ((TElWebDAVCalendarRequest) (e)).getExpand(), recur_idx, recurs);
								try {
									propEl.setTextContent(obj.saveToString());
								} finally {
									Object[] vsRef = {obj};
									SBUtils.freeAndNil(vsRef);
									obj = (TElVCalendar)(vsRef[0]);
								}
							}
						}
						expansion_property_index = i;
					}
				}
				// With no data property requested, the resource is still read so the request can
				// be evaluated. Nothing is cached because aMustCache is false.
				if ((expansion_property_index < 0) && (e != null)) {
					readCalendarObject(h, aProps, aFilename, e, false, eos);
					if (TSBBoolean.assign(eos)) 
						return null; // the response is released in the finally block
				}

				for (int i = 0; i <= props.getCount() - 1; i++) {
					if ((expansion_property_index >= 0) && (expansion_property_index == i)) continue;
					TElWebDAVProperty p = (TElWebDAVProperty) (props.getItem(i));
					TElXMLDOMElement propEl;
					boolean rslt = false;
					propEl = (TElXMLDOMElement) (aProps.createElementNS(p.getNS(), h.self.appendPrefix(p.getNS(), p.getName())));
					prop.appendChild(propEl);
					// Without aWriteData, every property stays as an empty element under the 200
					// status, so only names are reported.
					if (aWriteData) {
						if ((aACEs >= 0) 
								&& ((SBStrUtils.stringEquals(p.getNS(), "DAV:") && SBStrUtils.stringEquals(p.getName(), "current-user-privilege-set")
									&& ((aACEs & SBWebDAVServer.wdpReadCurrUserPrivilegeSet) != SBWebDAVServer.wdpReadCurrUserPrivilegeSet))
								  || (SBStrUtils.stringEquals(p.getNS(), "DAV:") && SBStrUtils.stringEquals(p.getName(), "acl")
										&& ((aACEs & SBWebDAVServer.wdpReadACL) != SBWebDAVServer.wdpReadACL))))
							ndProps.add_2(p);
						else {
							rslt = p.read(aFilename, buf, propEl, e);
							if (rslt) {
								if (!p.getAsXML()) {
									if (SBStrUtils.stringEquals(p.getNS(), "DAV:") && SBStrUtils.stringEquals(p.getName(), "displayname")) 
										SBXMLUtils.addTextToXMLElement(TSBString.assign(buf), propEl);
									else
										propEl.setInnerXML(TSBString.assign(buf));
								}
							} 
							else 
								ndProps.add_2(p);
						}
						if (!rslt) 
							prop.removeChild(propEl);
					}
				}
				st = aProps.createElement(h.self.appendPrefix("DAV:", "status"));
				st.setInnerXML("HTTP/1.1 200 OK");
				propstat.appendChild(st);
				// Displayable but forbidden properties
				if (ndProps.getCount() > 0) {
					propstat = aProps.createElement(h.self.appendPrefix("DAV:", "propstat"));
					res.appendChild(propstat);
					prop = aProps.createElement(h.self.appendPrefix("DAV:", "prop"));
					propstat.appendChild(prop);

					for (int i = 0; i <= ndProps.getCount() - 1; i++) {

						TElWebDAVProperty p = (TElWebDAVProperty) (ndProps.getItem(i));

						prop.appendChild(aProps.createElementNS(p.getNS(), h.self.appendPrefix(p.getNS(), p.getName())));
					}

					st = aProps.createElement(h.self.appendPrefix("DAV:", "status"));
					st.setInnerXML("HTTP/1.1 403 Forbidden");
					propstat.appendChild(st);
				}

				// Display non-existing properties
				if (notFoundProps != null && notFoundProps.getCount() > 0) {
					propstat = aProps.createElement(h.self.appendPrefix("DAV:", "propstat"));
					res.appendChild(propstat);
					prop = aProps.createElement(h.self.appendPrefix("DAV:", "prop"));
					propstat.appendChild(prop);
					for (int i = 0; i <= notFoundProps.getCount()-1; i++) {
						TElWebDAVPropertyInfo p1 = (TElWebDAVPropertyInfo) (notFoundProps.getItem(i));
						prop.appendChild(aProps.createElementNS(p1.getNS(), h.self.appendPrefix(p1.getNS(), p1.getName())));
					}
					TElXMLDOMElement status = aProps.createElement(h.self.appendPrefix("DAV:", "status"));
					status.setInnerXML("HTTP/1.1 404 Not Found");
					propstat.appendChild(status);
				}
			} finally {
				Object[] vsRef = {ndProps};
				SBUtils.freeAndNil(vsRef);
				ndProps = (ArrayList)(vsRef[0]);
				// The response is freed only when the stream was stopped, which pairs with the
				// null returns above.
				if (TSBBoolean.assign(eos)) {
					Object[] resRef = {res};
					SBUtils.freeAndNil(resRef);
					res = (TElXMLDOMElement)(resRef[0]);
				}
			}
		}
		return res;
	}

	/**
	 * Reads the address-data or calendar-data property, chosen by request type, into a temporary
	 * element that is always freed. Any other request type throws. The text is parsed into a
	 * calendar only when aMustCache is set; otherwise null is returned.
	 */
	public final static TElVCalendar readCalendarObject(PropfindVars h, TElXMLDOMDocument aProps, String aFilename, EventSender e, boolean aMustCache, TSBBoolean aEOS) {
		TSBString s = new TSBString();

		String ns;
		String pName;
		if (e instanceof TElWebDAVAddressBookRequest) {
			ns = "urn:ietf:params:xml:ns:carddav";
			pName = "address-data";
		} else {
			if (e instanceof TElWebDAVCalendarRequest) {
				ns = "urn:ietf:params:xml:ns:caldav";
				pName = "calendar-data";
			} else
				throw new EElWebDAVError("Internal error");
		}
		TElWebDAVProperty p = h.self.getProperty(ns, pName);
		if (p == null)
			throw new EElWebDAVError("Internal error");
		TElXMLDOMElement propEl = (TElXMLDOMElement) (aProps.createElementNS(p.getNS(), h.self.appendPrefix(p.getNS(), p.getName())));
		TElVCalendar ret = null;
		try {
			if (p.read(aFilename, s, propEl, e)) {
				if (aMustCache) {
					ret = new TElVCalendar();
					ret.loadFromString(propEl.getTextContent());
				}
			}
		} finally {
			Object[] vsRef = {propEl};
			SBUtils.freeAndNil(vsRef);
			propEl = (TElXMLDOMElement)(vsRef[0]);
		}
		// aEOS is set to true whenever the request's evaluation result is false.
		TSBBoolean.assign(!((TElWebDAVExtendedRequest) (e)).getEvaluationResult()).fpcDeepCopy(aEOS);

		// When stopped, a calendar already parsed is freed and null is returned, so the caller
		// never owns it.
		if (TSBBoolean.and(aEOS, aMustCache)) {
			Object[] vsRef = {ret};
			SBUtils.freeAndNil(vsRef);
			ret = (TElVCalendar)(vsRef[0]);
		}

		return ret;
	}

}
