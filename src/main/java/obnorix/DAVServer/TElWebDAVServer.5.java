package obnorix.DAVServer;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBString;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElWebDAVPropertyInfo;
import obnorix.DAVCommon.TSBWebDAVACLError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElWebDAVServer extends TElTransportControlBase {

	public static final TElXMLDOMElement $processACLPrincipalPropSetReport$3501$buildResponseElement($SBWebDAVServer$$_fpc_nestedvars$1192 frame,
			TElXMLDOMDocument resp, String href, ArrayList props, ArrayList notfound) {
		TElXMLDOMElement ret = null;
		TSBString val = new TSBString();
		ArrayList forbidden = new ArrayList();
		try {
			ret = resp.createElementNS("DAV:", frame.$self.appendPrefix("DAV:", "response"));
			TElXMLDOMElement e = resp.createElement(frame.$self.appendPrefix("DAV:", "href"));
			e.setInnerXML(SBWebDAVCommon.urlEncodeEx(href));
			ret.appendChild(e);
			TElXMLDOMNode pe = resp.createElement(frame.$self.appendPrefix("DAV:", "propstat"));
			ret.appendChild(pe);
			TElXMLDOMNode pme = resp.createElement(frame.$self.appendPrefix("DAV:", "prop"));
			pe.appendChild(pme);
			int stop = props.getCount() - 1;
			if (stop >= 0) {
				int i = -1;
				do {
					i++;
					TElWebDAVProperty item = (TElWebDAVProperty)props.getItem(i);
					TElXMLDOMElement me = resp.createElementNS(item.getNS(), frame.$self.appendPrefix(item.getNS(), item.getName()));
					pme.appendChild(me);
					boolean readPropertyResult = item.read(href, val, me, null);
					if (!readPropertyResult) {
						forbidden.add_2(item);
						// unreadable properties are reported only in the 403 propstat
						pme.removeChild(me);
					} else if (!item.getAsXML()) {
						if (!SBStrUtils.stringEquals(item.getNS(), "DAV:") || !SBStrUtils.stringEquals(item.getName(), "displayname")) {
							me.setInnerXML(TSBString.assign(val));
						} else {
							SBXMLUtils.addTextToXMLElement(TSBString.assign(val), me);
						}
					}
					SBUtils.releaseString(val);
				} while (stop > i);
			}
			TElXMLDOMElement se = resp.createElement(frame.$self.appendPrefix("DAV:", "status"));
			se.setInnerXML("HTTP/1.1 200 OK");
			pe.appendChild(se);
			if (forbidden.getCount() > 0) {
				pe = resp.createElement(frame.$self.appendPrefix("DAV:", "propstat"));
				ret.appendChild(pe);
				pme = resp.createElement(frame.$self.appendPrefix("DAV:", "prop"));
				pe.appendChild(pme);
				stop = forbidden.getCount() - 1;
				if (stop >= 0) {
					int i = -1;
					do {
						i++;
						TElWebDAVProperty item = (TElWebDAVProperty)forbidden.getItem(i);
						TElXMLDOMElement me = resp.createElementNS(item.getNS(), frame.$self.appendPrefix(item.getNS(), item.getName()));
						pme.appendChild(me);
					} while (stop > i);
				}
				se = resp.createElement(frame.$self.appendPrefix("DAV:", "status"));
				se.setInnerXML("HTTP/1.1 403 Forbidden");
				pe.appendChild(se);
			}
			if (notfound != null && notfound.getCount() > 0) {
				pe = resp.createElement(frame.$self.appendPrefix("DAV:", "propstat"));
				ret.appendChild(pe);
				pme = resp.createElement(frame.$self.appendPrefix("DAV:", "prop"));
				pe.appendChild(pme);
				stop = notfound.getCount() - 1;
				if (stop >= 0) {
					int i = -1;
					do {
						i++;
						TElWebDAVPropertyInfo item = (TElWebDAVPropertyInfo)notfound.getItem(i);
						TElXMLDOMElement me = resp.createElementNS(item.getNS(), frame.$self.appendPrefix(item.getNS(), item.getName()));
						pme.appendChild(me);
					} while (stop > i);
				}
				se = resp.createElement(frame.$self.appendPrefix("DAV:", "status"));
				se.setInnerXML("HTTP/1.1 404 Not Found");
				pe.appendChild(se);
			}
		} finally {
			Object[] ref = {forbidden};
			SBUtils.freeAndNil(ref);
			forbidden = (ArrayList)ref[0];
		}
		return ret;
	}
	
	public static final String $processACLReq$3560$aclErrorToStr($SBWebDAVServer$$_fpc_nestedvars$1213 frame,
			TSBWebDAVACLError error) {
		String ret = "";
		switch (error.fpcOrdinal()) {
			case 1:
				ret = "no-ace-conflict";
				break;
			case 2:
				ret = "no-protected-ace-conflict";
				break;
			case 3:
				ret = "no-inherited-ace-conflict";
				break;
			case 4:
				ret = "limited-number-of-aces";
				break;
			case 5:
				ret = "deny-before-grant";
				break;
			case 6:
				ret = "grant-only";
				break;
			case 7:
				ret = "no-invert";
				break;
			case 8:
				ret = "no-abstract";
				break;
			case 9:
				ret = "not-supported-privilege";
				break;
			case 10:
				ret = "missing-required-principal";
				break;
			case 11:
				ret = "recognized-principal";
				break;
			case 12:
				ret = "allowed-principal";
				break;
		}
		return ret;
	}
	
	public static final String $processCopyReq$3551$prepareDestURL($SBWebDAVServer$$_fpc_nestedvars$1209 frame, String url) {
		String ret = null;
		ret = SBWebDAVCommon.urlFixSlashes(url);
		ret = SBWebDAVCommon.urlExtractPath(ret);
		int i;
		do {
			i = SBStrUtils.stringIndexOf(ret, "..");
			if (i < 1) {
				break;
			}
			// drop ".." together with a following slash, if any
			ret = SBStrUtils.stringRemove(ret, i, (((ret == null ? 0 : ret.length()) >= i + 2) && (ret.charAt((i + 2) - 1) == 0x2f)) ? 3 : 2);
		} while (true);
		return ret;
	}
	
	public static final TElXMLDOMElement $processMkCalendarReq$3564$buildResponseElement($SBWebDAVServer$$_fpc_nestedvars$1215 frame,
			TElXMLDOMDocument resp, String href, ArrayList props, TElStringList inputstrs) {
		TElXMLDOMElement ret = null;
		// index of the first property that could not be written, or -1
		int failed = -1;
		for (int i = 0, stop = props.getCount() - 1; i <= stop; i++) {
			TElWebDAVProperty item = (TElWebDAVProperty)props.getItem(i);
			if (item.getProtect() || !item.write(href, inputstrs.getString(i))) {
				failed = i;
				break;
			}
		}
		if (failed < 0) {
			return null;
		}
		ret = resp.createElementNS("DAV:", frame.$self.appendPrefix("DAV:", "propstat"));
		for (int i = 0, stop = props.getCount() - 1; i <= stop; i++) {
			TElXMLDOMNode e = resp.createElement(frame.$self.appendPrefix("DAV:", "prop"));
			ret.appendChild(e);
			TElWebDAVProperty item = (TElWebDAVProperty)props.getItem(i);
			TElXMLDOMElement me = resp.createElementNS(item.getNS(), frame.$self.appendPrefix(item.getNS(), item.getName()));
			e.appendChild(me);
			TElXMLDOMElement se = resp.createElement(frame.$self.appendPrefix("DAV:", "status"));
			e.appendChild(se);
			String status = null;
			if (i != failed) {
				status = "HTTP/1.1 424 Failed Dependency";
			} else {
				item = (TElWebDAVProperty)props.getItem(failed);
				status = (item.getProtect() ? "HTTP/1.1 403 Forbidden" : "HTTP/1.1 409 Conflict");
			}
			se.setInnerXML(status);
		}
		return ret;
	}
	
	public static final TElXMLDOMElement $processMkColReq$3532$buildResponseElement($SBWebDAVServer$$_fpc_nestedvars$1200 frame,
			TElXMLDOMDocument resp, String href, ArrayList props, TElStringList inputstrs) {
		TElXMLDOMElement ret = null;
		// index of the first property that could not be written, or -1
		int failed = -1;
		try {
			for (int i = 0, stop = props.getCount() - 1; i <= stop; i++) {
				TElWebDAVProperty item = (TElWebDAVProperty)props.getItem(i);
				if (item.getProtect() || !item.write(href, inputstrs.getString(i))) {
					failed = i;
					break;
				}
			}
		} catch (Throwable ex) {
			TElXMLDOMNode pe = resp.createElementNS("DAV:", frame.$self.appendPrefix("DAV:", "propstat"));
			TElXMLDOMNode e = resp.createElement(frame.$self.appendPrefix("DAV:", "prop"));
			pe.appendChild(e);
			for (int i = 0, stop = props.getCount() - 1; i <= stop; i++) {
				TElWebDAVProperty item = (TElWebDAVProperty)props.getItem(i);
				TElXMLDOMElement me = resp.createElementNS(item.getNS(), frame.$self.appendPrefix(item.getNS(), item.getName()));
				e.appendChild(me);
			}
			TElXMLDOMElement se = resp.createElement(frame.$self.appendPrefix("DAV:", "status"));
			se.setInnerXML("HTTP/1.1 200 OK");
			pe.appendChild(se);
			throw ex;
		}
		ret = resp.createElementNS("DAV:", frame.$self.appendPrefix("DAV:", "propstat"));
		if (failed != -1) {
			for (int i = 0, stop = props.getCount() - 1; i <= stop; i++) {
				TElXMLDOMNode e = resp.createElement(frame.$self.appendPrefix("DAV:", "prop"));
				ret.appendChild(e);
				TElWebDAVProperty item = (TElWebDAVProperty)props.getItem(i);
				TElXMLDOMElement me = resp.createElementNS(item.getNS(), frame.$self.appendPrefix(item.getNS(), item.getName()));
				e.appendChild(me);
				TElXMLDOMElement se = resp.createElement(frame.$self.appendPrefix("DAV:", "status"));
				e.appendChild(se);
				String status = null;
				if (i != failed) {
					status = "HTTP/1.1 424 Failed Dependency";
				} else {
					item = (TElWebDAVProperty)props.getItem(failed);
					status = (item.getProtect() ? "HTTP/1.1 403 Forbidden" : "HTTP/1.1 409 Conflict");
				}
				se.setInnerXML(status);
			}
		} else {
			TElXMLDOMNode e = resp.createElement(frame.$self.appendPrefix("DAV:", "prop"));
			ret.appendChild(e);
			for (int i = 0, stop = props.getCount() - 1; i <= stop; i++) {
				TElWebDAVProperty item = (TElWebDAVProperty)props.getItem(i);
				TElXMLDOMElement me = resp.createElementNS(item.getNS(), frame.$self.appendPrefix(item.getNS(), item.getName()));
				e.appendChild(me);
			}
			TElXMLDOMElement se = resp.createElement(frame.$self.appendPrefix("DAV:", "status"));
			se.setInnerXML("HTTP/1.1 200 OK");
			ret.appendChild(se);
		}
		return ret;
	}
	
	public static final TElXMLDOMElement $processPrincipalMatchReport$3505$buildResponseElement($SBWebDAVServer$$_fpc_nestedvars$1193 frame,
			TElXMLDOMDocument resp, String href, int userprivileges, ArrayList props, ArrayList notfound) {
		TElXMLDOMElement ret = null;
		TSBString val = new TSBString();
		ArrayList forbidden = new ArrayList();
		try {
			ret = resp.createElementNS("DAV:", frame.$self.appendPrefix("DAV:", "response"));
			TElXMLDOMElement e = resp.createElement(frame.$self.appendPrefix("DAV:", "href"));
			e.setTextContent(SBWebDAVCommon.urlEncodeEx(href));
			ret.appendChild(e);
			TElXMLDOMNode pe = resp.createElement(frame.$self.appendPrefix("DAV:", "propstat"));
			ret.appendChild(pe);
			TElXMLDOMNode pme = resp.createElement(frame.$self.appendPrefix("DAV:", "prop"));
			pe.appendChild(pme);
			int stop = props.getCount() - 1;
			if (stop >= 0) {
				int i = -1;
				do {
					i++;
					TElWebDAVProperty item = (TElWebDAVProperty)props.getItem(i);
					TElXMLDOMElement me = resp.createElementNS(item.getNS(), frame.$self.appendPrefix(item.getNS(), item.getName()));
					pme.appendChild(me);
					boolean proppass = false;
					do {
						if (userprivileges >= 0) {
							if ((SBStrUtils.stringEquals(item.getNS(), "DAV:")) && (SBStrUtils.stringEquals(item.getName(), "current-user-privilege-set")) && ((userprivileges & SBWebDAVServer.wdpReadCurrUserPrivilegeSet) != SBWebDAVServer.wdpReadCurrUserPrivilegeSet)) {
								forbidden.add_2(item);
								break;
							}
							if ((SBStrUtils.stringEquals(item.getNS(), "DAV:")) && (SBStrUtils.stringEquals(item.getName(), "acl")) && ((userprivileges & SBWebDAVServer.wdpReadACL) != SBWebDAVServer.wdpReadACL)) {
								forbidden.add_2(item);
								break;
							}
						}
						boolean readPropertyResult = item.read(href, val, me, null);
						if (!readPropertyResult) {
							forbidden.add_2(item);
						} else {
							if (!item.getAsXML()) {
								if (!SBStrUtils.stringEquals(item.getNS(), "DAV:") || !SBStrUtils.stringEquals(item.getName(), "displayname")) {
									me.setInnerXML(TSBString.assign(val));
								} else {
									SBXMLUtils.addTextToXMLElement(TSBString.assign(val), me);
								}
							}
							proppass = true;
						}
					} while (false);
					if (!proppass) {
						pme.removeChild(me);
					}
				} while (stop > i);
			}
			TElXMLDOMElement se = resp.createElement(frame.$self.appendPrefix("DAV:", "status"));
			se.setInnerXML("HTTP/1.1 200 OK");
			pe.appendChild(se);
			if (forbidden.getCount() > 0) {
				pe = resp.createElement(frame.$self.appendPrefix("DAV:", "propstat"));
				ret.appendChild(pe);
				pme = resp.createElement(frame.$self.appendPrefix("DAV:", "prop"));
				pe.appendChild(pme);
				stop = forbidden.getCount() - 1;
				if (stop >= 0) {
					int i = -1;
					do {
						i++;
						TElWebDAVProperty item = (TElWebDAVProperty)forbidden.getItem(i);
						TElXMLDOMElement me = resp.createElementNS(item.getNS(), frame.$self.appendPrefix(item.getNS(), item.getName()));
						pme.appendChild(me);
					} while (stop > i);
				}
				se = resp.createElement(frame.$self.appendPrefix("DAV:", "status"));
				se.setInnerXML("HTTP/1.1 403 Forbidden");
				pe.appendChild(se);
			}
			if (notfound != null && notfound.getCount() > 0) {
				pe = resp.createElement(frame.$self.appendPrefix("DAV:", "propstat"));
				ret.appendChild(pe);
				pme = resp.createElement(frame.$self.appendPrefix("DAV:", "prop"));
				pe.appendChild(pme);
				stop = notfound.getCount() - 1;
				if (stop >= 0) {
					int i = -1;
					do {
						i++;
						TElWebDAVPropertyInfo item = (TElWebDAVPropertyInfo)notfound.getItem(i);
						TElXMLDOMElement me = resp.createElementNS(item.getNS(), frame.$self.appendPrefix(item.getNS(), item.getName()));
						pme.appendChild(me);
					} while (stop > i);
				}
				se = resp.createElement(frame.$self.appendPrefix("DAV:", "status"));
				se.setInnerXML("HTTP/1.1 404 Not Found");
				pe.appendChild(se);
			}
		} finally {
			Object[] ref = {forbidden};
			SBUtils.freeAndNil(ref);
			forbidden = (ArrayList)ref[0];
		}
		return ret;
	}
	
	public static final TElXMLDOMElement $processPrincipalPropertySearchReport$3518$buildInsufficientStorageElement($SBWebDAVServer$$_fpc_nestedvars$1196 frame,
			TElXMLDOMDocument resp, String href) {
		TElXMLDOMElement ret = null;
		ret = resp.createElementNS("DAV:", frame.$self.appendPrefix("DAV:", "response"));
		TElXMLDOMElement e = resp.createElement(frame.$self.appendPrefix("DAV:", "href"));
		e.setTextContent(SBWebDAVCommon.urlEncodeEx(href));
		ret.appendChild(e);
		TElXMLDOMElement se = resp.createElement(frame.$self.appendPrefix("DAV:", "status"));
		se.setTextContent("HTTP/1.1 507 Insufficient Storage");
		ret.appendChild(se);
		TElXMLDOMNode me = resp.createElement(frame.$self.appendPrefix("DAV:", "error"));
		ret.appendChild(me);
		TElXMLDOMElement child = resp.createElement(frame.$self.appendPrefix("DAV:", "number-of-matches-within-limits"));
		me.appendChild(child);
		TElXMLDOMElement de = resp.createElement(frame.$self.appendPrefix("DAV:", "responsedescription"));
		de.setTextContent("Only limited number of matching records were returned");
		de.setAttributeNS("http://www.w3.org/XML/1998/namespace", "lang", "en");
		ret.appendChild(de);
		return ret;
	}
}
