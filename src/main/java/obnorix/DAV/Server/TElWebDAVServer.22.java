package obnorix.DAV.Server;

import runtime.ArrayHelper;
import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBObjectList;
import obnorix.Base.TSBString;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElWebDAVPropertyInfo;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

// TElWebDAVServer is a WebDAV server-side component.
public class TElWebDAVServer extends TElTransportControlBase
{
	protected TElHTTPServerRequestParams FCurrentRequest;
	protected TSBWebDAVListPropertiesEvent FOnListProperties = new TSBWebDAVListPropertiesEvent();
	
	/**
	 * Builds a DAV:response for a path whose result set was cut short. It carries status 507 and
	 * the DAV:number-of-matches-within-limits condition inside DAV:error.
	 */
	public static final TElXMLDOMElement principalSearchBuildInsufficientStorageElement(PrincipalSearchNestedVars nestedVars, TElXMLDOMDocument doc, String path)
	{
		TElXMLDOMElement respElement = null;
		// need to add HTTP status (507)
		respElement = doc.createElementNS("DAV:", nestedVars.owner.appendPrefix("DAV:", "response"));
		TElXMLDOMElement hrefElement = doc.createElement(nestedVars.owner.appendPrefix("DAV:", "href"));
		hrefElement.setTextContent(SBWebDAVCommon.urlEncodeEx(path));
		respElement.appendChild(hrefElement);
		TElXMLDOMElement statusElement = doc.createElement(nestedVars.owner.appendPrefix("DAV:", "status"));
		statusElement.setTextContent("HTTP/1.1 507 Insufficient Storage");
		respElement.appendChild(statusElement);
		// add error
		TElXMLDOMNode errorElement = doc.createElement(nestedVars.owner.appendPrefix("DAV:", "error"));
		respElement.appendChild(errorElement);
		TElXMLDOMElement cond1 = doc.createElement(nestedVars.owner.appendPrefix("DAV:", "number-of-matches-within-limits"));
		errorElement.appendChild(cond1);
		// now a custom string
		TElXMLDOMElement responseDesc = doc.createElement(nestedVars.owner.appendPrefix("DAV:", "responsedescription"));
		responseDesc.setTextContent("Only limited number of matching records were returned");
		// The xml:lang attribute must use the reserved XML namespace URI so it serializes as
		// xml:lang rather than as a plain "lang" attribute.
		responseDesc.setAttributeNS("http://www.w3.org/XML/1998/namespace", "lang", "en");
		respElement.appendChild(responseDesc);
		return respElement;
	}
	
	/**
	 * Builds one DAV:response with up to three propstat blocks. Readable properties go under 200,
	 * refused or unreadable ones under 403, and the names in missingList under 404. The 200 block
	 * is always added, even when empty. whatToDo < 0 lifts the per-property permission checks.
	 */
	public static final TElXMLDOMElement principalSearchBuildResponseElement(PrincipalSearchNestedVars nestedVars, TElXMLDOMDocument doc, String path, int whatToDo, ArrayList propList, ArrayList missingList)
	{
		TElXMLDOMElement respElement = null;
		TElWebDAVProperty prop = null;
		TSBString propValue = new TSBString();
		ArrayList unsuccessfulProps = new ArrayList();
		try 
		{
			respElement = doc.createElementNS("DAV:", nestedVars.owner.appendPrefix("DAV:", "response"));
			TElXMLDOMElement hrefElement = doc.createElement(nestedVars.owner.appendPrefix("DAV:", "href"));
			hrefElement.setTextContent(SBWebDAVCommon.urlEncodeEx(path));
			respElement.appendChild(hrefElement);
			TElXMLDOMElement propStatElement = doc.createElement(nestedVars.owner.appendPrefix("DAV:", "propstat"));
			respElement.appendChild(propStatElement);
			TElXMLDOMNode propElement = doc.createElement(nestedVars.owner.appendPrefix("DAV:", "prop"));
			propStatElement.appendChild(propElement);
			// now go through properties
			int stop = propList.getCount() - 1;
			if (stop >= 0)
			{
				int i = -1;
				do
				{
					i++;
					prop = (TElWebDAVProperty)propList.getItem(i);
					// check if we should do it in this mode
					TElXMLDOMElement occurElement = doc.createElementNS(prop.getNS(), nestedVars.owner.appendPrefix(prop.getNS(), prop.getName()));
					propElement.appendChild(occurElement);
					boolean readOK = false;
					if (whatToDo < 0)
						readOK = true;
					else
					{
						// Only current-user-privilege-set and acl are gated, each by its own bit
						// in whatToDo. All other properties are always attempted.
						if ((SBStrUtils.stringEquals(prop.getNS(), "DAV:") && 
                            SBStrUtils.stringEquals(prop.getName(), "current-user-privilege-set")) && 
                            ((whatToDo & (short)(SBWebDAVServer.wdpReadCurrUserPrivilegeSet)) != (short)(SBWebDAVServer.wdpReadCurrUserPrivilegeSet)))
						{
							// reading this property is not permitted, report it as failed
						}
						else if ((SBStrUtils.stringEquals(prop.getNS(), "DAV:") && 
                            SBStrUtils.stringEquals(prop.getName(), "acl")) && 
                            ((whatToDo & (short)(SBWebDAVServer.wdpReadACL)) != (short)(SBWebDAVServer.wdpReadACL)))
						{
							// reading the ACL is not permitted, report it as failed
						}
						else
							readOK = true;
					}
					// now read
					if (readOK && prop.read(path, 1, propValue, occurElement, null))
					{
						// Properties that produce XML have already written into occurElement
						// during read(). Only string values are inserted here.
						if (!prop.getAsXML())
						{
							// displayname is added as text so markup characters in the name are
							// escaped. Other string values are parsed as XML fragments.
							if (SBStrUtils.stringEquals(prop.getNS(), "DAV:") && 
                                SBStrUtils.stringEquals(prop.getName(), "displayname"))
								SBXMLUtils.addTextToXMLElement(TSBString.assign(propValue), occurElement);
							else
								occurElement.setInnerXML(TSBString.assign(propValue));
						}
					}
					else
					{
						// A failed read still reports the property name, but under the 403 block
						// instead.
						unsuccessfulProps.add(prop);
						propElement.removeChild(occurElement);
					}
				}
				while (stop > i);
			}
			// now add success
			TElXMLDOMElement statusElement = doc.createElement(nestedVars.owner.appendPrefix("DAV:", "status"));
			statusElement.setInnerXML("HTTP/1.1 200 OK");
			propStatElement.appendChild(statusElement);
			// and failed ones
			if (unsuccessfulProps.getCount() > 0)
			{
				propStatElement = doc.createElement(nestedVars.owner.appendPrefix("DAV:", "propstat"));
				respElement.appendChild(propStatElement);
				propElement = doc.createElement(nestedVars.owner.appendPrefix("DAV:", "prop"));
				propStatElement.appendChild(propElement);
				stop = unsuccessfulProps.getCount() - 1;
				if (stop >= 0)
				{
					int i = -1;
					do
					{
						i++;
						prop = (TElWebDAVProperty)unsuccessfulProps.getItem(i);
						TElXMLDOMElement occurElement = doc.createElementNS(prop.getNS(), nestedVars.owner.appendPrefix(prop.getNS(), prop.getName()));
						propElement.appendChild(occurElement);
					}
					while (stop > i);
				}
				statusElement = doc.createElement(nestedVars.owner.appendPrefix("DAV:", "status"));
				statusElement.setInnerXML("HTTP/1.1 403 Forbidden");
				propStatElement.appendChild(statusElement);
			}
			// and failed Find ones
			if (missingList != null && missingList.getCount() > 0)
			{
				propStatElement = doc.createElement(nestedVars.owner.appendPrefix("DAV:", "propstat"));
				respElement.appendChild(propStatElement);
				propElement = doc.createElement(nestedVars.owner.appendPrefix("DAV:", "prop"));
				propStatElement.appendChild(propElement);
				stop = missingList.getCount() - 1;
				if (stop >= 0)
				{
					int i = -1;
					do
					{
						i++;
						TElWebDAVPropertyInfo missingItem = (TElWebDAVPropertyInfo)missingList.getItem(i);
						TElXMLDOMElement occurElement = doc.createElementNS(missingItem.getNS(), nestedVars.owner.appendPrefix(missingItem.getNS(), missingItem.getName()));
						propElement.appendChild(occurElement);
					}
					while (stop > i);
				}
				statusElement = doc.createElement(nestedVars.owner.appendPrefix("DAV:", "status"));
				statusElement.setInnerXML("HTTP/1.1 404 Not Found");
				propStatElement.appendChild(statusElement);
			}
			
		}
		finally
		{
			Object[] tempObj0 = {unsuccessfulProps};
			// Only the helper list is released here. Its items come from propList.
			SBUtils.freeAndNil(tempObj0);
		}
		return respElement;
	}
	
	/**
	 * Case-insensitive substring match of condition against the property's value. A property that
	 * cannot be read never matches.
	 */
	public static final boolean propertySearchCheck(PrincipalSearchNestedVars nestedVars, String path, TElWebDAVProperty prop, String condition)
	{
		TSBString propValue = new TSBString();
		boolean result = true;
		if (prop.read(path, 1, propValue))
		{
			TSBString.assign(SBStrUtils.stringToLower(TSBString.assign(propValue))).fpcDeepCopy(propValue);
			String fixedCond = SBStrUtils.stringToLower(condition);
			int spos = SBStrUtils.stringIndexOf(TSBString.assign(propValue), fixedCond);
			result = spos >= 1;
		}
		else
			result = false;
		return result;
	}
	
	/**
	 * Same 507 response as the principal-search variant, built for PROPFIND.
	 */
	public static final TElXMLDOMElement propfindBuildInsufficientStorageElement(PropfindNestedVars nestedVars, TElXMLDOMDocument doc, String path)
	{
		TElXMLDOMElement respElement = null;
		// need to add HTTP status (507)
		respElement = doc.createElementNS("DAV:", nestedVars.owner.appendPrefix("DAV:", "response"));
		TElXMLDOMElement hrefElement = doc.createElement(nestedVars.owner.appendPrefix("DAV:", "href"));
		hrefElement.setTextContent(SBWebDAVCommon.urlEncodeEx(path));
		respElement.appendChild(hrefElement);
		TElXMLDOMElement statusElement = doc.createElement(nestedVars.owner.appendPrefix("DAV:", "status"));
		statusElement.setTextContent("HTTP/1.1 507 Insufficient Storage");
		respElement.appendChild(statusElement);
		// add error
		TElXMLDOMNode errorElement = doc.createElement(nestedVars.owner.appendPrefix("DAV:", "error"));
		respElement.appendChild(errorElement);
		TElXMLDOMElement cond1 = doc.createElement(nestedVars.owner.appendPrefix("DAV:", "number-of-matches-within-limits"));
		errorElement.appendChild(cond1);
		// now a custom string
		TElXMLDOMElement responseDesc = doc.createElement(nestedVars.owner.appendPrefix("DAV:", "responsedescription"));
		responseDesc.setTextContent("Only limited number of matching records were returned");
		responseDesc.setAttributeNS("http://www.w3.org/XML/1998/namespace", "lang", "en");
		respElement.appendChild(responseDesc);
		return respElement;
	}
	
	/**
	 * Fills retList with the properties to report. Returns false only when depth is 2, mode is
	 * non-zero and no OnListProperties handler is set. With any other depth and mode 0, retList is
	 * left as given.
	 */
	public static final boolean buildListProperties(PropfindNestedVars nestedVars, String fpcPrecall, int depth, TSBWebDAVPropfindMode mode, ArrayList retList)
	{
		boolean result = true;
		// add properties based on depth and mode
		if (depth != 2)
		{
			switch (mode.fpcOrdinal())
			{
				case 0:
					break;
				case 1:
					// The list is rebuilt from scratch so entries from an earlier call don't
					// repeat.
					clearPropList(nestedVars, depth, mode, retList);
					nestedVars.owner.buildPropnameList(fpcPrecall, retList);
					break;
			}
		}
		else
		{
			if (mode.fpcOrdinal() != 0)
			{
				// Depth-2 lists own their items, so clearPropList frees them before refilling.
				clearPropList(nestedVars, depth, mode, retList);
				// no list-properties handler assigned
				if (nestedVars.owner.FOnListProperties.method.handler == null)
					result = false;
				else
				{
					TElStringList pList = new TElStringList();
					try
					{
						nestedVars.owner.FOnListProperties.invoke(nestedVars.owner, nestedVars.owner.FCurrentRequest.getURL(), pList);
						int stop = pList.getCount() - 1;
						if (stop >= 0)
						{
							int i = -1;
							do
							{
								i++;
								String fullPropName = pList.getString(i);
								String pfx = null, lname = null;
								String[] tempVar0 = new String[1];
								ArrayHelper.initString(tempVar0, 0);
								String[] tempVar1 = new String[1];
								ArrayHelper.initString(tempVar1, 0);
								// split "prefix:name" into its parts
								SBStrUtils.stringSplitPV(fullPropName, tempVar0, tempVar1, ':');
								pfx = tempVar0[0];
								lname = tempVar1[0];
								if (!SBStrUtils.stringIsEmpty(pfx))
								{
									String[] tempVar2 = new String[1];
									ArrayHelper.initString(tempVar2, 0);
									tempVar2[0] = pfx;
									// A non-empty prefix gets a trailing colon. For example,
									// "x:name" yields namespace "x:" and name "name".
									ArrayHelper.concat(pfx, ":", tempVar2);
									pfx = tempVar2[0];
								}
								else
								{
									// An entry with no prefix is placed in the DAV: namespace. If
									// the split left no local name, the whole entry becomes the
									// name.
									pfx = "DAV:";
									if (SBStrUtils.stringIsEmpty(lname))
										lname = pList.getString(i);
								}
								retList.add(new TElWebDAVProperty(nestedVars.owner, pfx, lname, false, false, false, false, false, false, false, false));
							}
							while (stop > i);
						}
					}
					finally
					{
						Object[] tempObj2 = {pList};
						SBUtils.freeAndNil(tempObj2);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns 500 when the property list can't be built, otherwise always 207. The response
	 * element is appended only when one is produced.
	 */
	public static final int buildResourceProperties(PropfindNestedVars nestedVars, String fpcPrecall, int depth, TSBWebDAVPropfindMode mode, ArrayList retList, TSBObjectList puids, TElXMLDOMDocument doc, TElXMLDOMNode rootElement, TElWebDAVExtendedRequest extReq, int wdDirection)
	{
		int result = 0;
		// add properties based on depth and mode
		if (!buildListProperties(nestedVars, fpcPrecall, depth, mode, retList))
			return 500;
		// With depth 2, the direction is always forced to 0.
		if (depth == 2)
			wdDirection = 0;
		switch (mode.fpcOrdinal())
		{
			case 1:
			{
				TElXMLDOMElement rresponse = null;
				// The multiget flag is set when the report name ends in "-multiget". Mode 2 never
				// sets it.
				rresponse = propfindBuildResponseElement(nestedVars, doc, fpcPrecall, depth, wdDirection, retList, null, false, (extReq != null) && SBStrUtils.stringEndsWith(extReq.getReportName(), "-multiget"), extReq);
				if (rresponse != null)
					rootElement.appendChild(rresponse);
				break;
			}
			case 2:
			{
				TElXMLDOMElement rresponse = null;
				rresponse = propfindBuildResponseElement(nestedVars, doc, fpcPrecall, depth, wdDirection, retList, null, true, false, extReq);
				if (rresponse != null)
					rootElement.appendChild(rresponse);
				break;
			}
			case 0:
			{
				TElXMLDOMElement rresponse = null;
				// Only mode 0 passes puids along to the response builder.
				rresponse = propfindBuildResponseElement(nestedVars, doc, fpcPrecall, depth, wdDirection, retList, puids, true, (extReq != null) && SBStrUtils.stringEndsWith(extReq.getReportName(), "-multiget"), extReq);
				if (rresponse != null)
					rootElement.appendChild(rresponse);
				break;
			}
		}
		result = 207;
		return result;
	}
	
	/**
	 * Empties retList. Items are freed only for depth 2 with a non-zero mode, because only those
	 * lists hold properties created by buildListProperties. Otherwise the items are simply dropped
	 * from the list.
	 */
	public static final void clearPropList(PropfindNestedVars nestedVars, int depth, TSBWebDAVPropfindMode mode, ArrayList retList)
	{
		if ((depth == 2) && (mode.fpcOrdinal() != (int)0))
		{
			int stop = retList.getCount() - 1;
			if (stop >= 0)
			{
				int i = -1;
				do
				{
					i++;
					TElWebDAVProperty item = (TElWebDAVProperty)retList.getItem(i);
					// The slot is cleared before freeing so the list never points at a released
					// object.
					retList.setItem(i, null);
					Object[] tempObj0 = {item};
					SBUtils.freeAndNil(tempObj0);
				}
				while (stop > i);
			}
		}
		retList.clear();
	}
}
