/*
 * Holds the restriction flags and the required-principal setting of a WebDAV acl-restrictions
 * element, and converts them to and from XML. loadFromXML reads the element into the three boolean
 * fields and the principal kind. It fills FHrefs or FProperties when the principal is given by
 * hrefs or by properties. saveToXML writes the same state back as child elements. The principal
 * kind decides which list saveToXML reads, so callers that set fields directly must keep the lists
 * and FRequiredPrincipal in step.
 */
package obnorix.DAV;

import app.crypto.support.ArrayHelper;

public class TElWebDAVACLRestrictions extends obnorix.Base.TSBBaseObject
{
	boolean FDenyBeforeGrant;
	boolean FGrantOnly;
	boolean FNoInvert;
	obnorix.Base.TElStringList FHrefs = new obnorix.Base.TElStringList();
	obnorix.DAV.TElWebDAVPropertyInfoList FProperties = new obnorix.DAV.TElWebDAVPropertyInfoList();
	/**
	 * Starts as wptNone, which makes saveToXML write no required-principal element.
	 */
	obnorix.DAV.TSBPrincipalType FRequiredPrincipal = obnorix.DAV.TSBPrincipalType.wptNone;

	/**
	 * Frees the two owned lists through one-slot holder arrays, copying back what freeAndNil
	 * leaves in each slot, before the base class teardown.
	 */
	@Override
	public void Destroy()
	{
		Object[] TempObj;
		TempObj = new Object[] {FProperties};
		obnorix.Base.SBUtils.freeAndNil(TempObj);
		FProperties = (obnorix.DAV.TElWebDAVPropertyInfoList) TempObj[0];
		TempObj = new Object[] {FHrefs};
		obnorix.Base.SBUtils.freeAndNil(TempObj);
		FHrefs = (obnorix.Base.TElStringList) TempObj[0];
		super.Destroy();
	}

	public boolean getDenyBeforeGrant()
	{
		return FDenyBeforeGrant;
	}

	public boolean getGrantOnly()
	{
		return FGrantOnly;
	}

	public obnorix.Base.TElStringList getHrefs()
	{
		return FHrefs;
	}

	public boolean getNoInvert()
	{
		return FNoInvert;
	}

	public obnorix.DAV.TElWebDAVPropertyInfoList getProperties()
	{
		return FProperties;
	}

	public obnorix.DAV.TSBPrincipalType getRequiredPrincipal()
	{
		return FRequiredPrincipal;
	}

	/**
	 * Throws EElWebDAVError when the local name is not acl-restrictions. Each flag is set afresh
	 * from whether its DAV: child is found, so flags absent from the XML are cleared. When no
	 * required-principal element is found, FRequiredPrincipal, FHrefs and FProperties keep their
	 * earlier values.
	 */
	public final void loadFromXML(obnorix.XML.TElXMLDOMElement element)
	{

		// Tracing happens only when a dumper exists and its level ordinal is not zero; the inner
		// XML is logged before parsing.
		if(obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concat("Element: ", element.getInnerXML(), message);
			obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVCommon", "SBWebDAVCommon", "TElWebDAVACLRestrictions", "LoadFromXML", message[0]);
		}
		if(!obnorix.Base.SBStrUtils.stringEquals(element.getLocalName(), "acl-restrictions"))
			throw new obnorix.DAV.EElWebDAVError(178177, "Invalid XML structure");
		if(obnorix.XML.SBXMLUtils.findElementByName(element, "grant-only", "DAV:") == null)
			FGrantOnly = false;
		else
			FGrantOnly = true;
		if(obnorix.XML.SBXMLUtils.findElementByName(element, "no-invert", "DAV:") == null)
			FNoInvert = false;
		else
			FNoInvert = true;
		if(obnorix.XML.SBXMLUtils.findElementByName(element, "deny-before-grant", "DAV:") == null)
			FDenyBeforeGrant = false;
		else
			FDenyBeforeGrant = true;
		obnorix.XML.TElXMLDOMElement pr = obnorix.XML.SBXMLUtils.findElementByName(element, "required-principal", "DAV:");
		if(pr != null)
		{
			obnorix.XML.TElXMLDOMElement pt = obnorix.DAV.SBWebDAVCommon.singleChildElement(pr);
			// Rejects a required-principal without a single child element, or an outer element
			// outside the DAV: namespace.
			if(pt == null || !obnorix.Base.SBStrUtils.stringEquals(element.getNamespaceURI(), "DAV:"))
				throw new obnorix.DAV.EElWebDAVError(178177, "Invalid XML structure");
			// Reset so the ordinal test below can tell whether hrefs matched; the four keyword
			// children return early and leave both lists untouched.
			FRequiredPrincipal = obnorix.DAV.TSBPrincipalType.wptNone;
			if(obnorix.Base.SBStrUtils.stringEquals(pt.getLocalName(), "all"))
			{
				FRequiredPrincipal = obnorix.DAV.TSBPrincipalType.wptAll;
				return;
			}
			if(obnorix.Base.SBStrUtils.stringEquals(pt.getLocalName(), "authenticated"))
			{
				FRequiredPrincipal = obnorix.DAV.TSBPrincipalType.wptAuthenticated;
				return;
			}
			if(obnorix.Base.SBStrUtils.stringEquals(pt.getLocalName(), "unauthenticated"))
			{
				FRequiredPrincipal = obnorix.DAV.TSBPrincipalType.wptUnauthenticated;
				return;
			}
			if(obnorix.Base.SBStrUtils.stringEquals(pt.getLocalName(), "self"))
			{
				FRequiredPrincipal = obnorix.DAV.TSBPrincipalType.wptSelf;
				return;
			}
			// Remaining children are looked up by XPath with D bound to DAV:; hrefs are tried
			// first and, when present, replace FHrefs with their text in document order.
			obnorix.XML.TElXMLNamespaceMap nsmap = new obnorix.XML.TElXMLNamespaceMap();
			obnorix.XML.TElXMLNodeSet nl = null;
			try {
				nsmap.addNamespace("D", "DAV:");
				nl = pr.selectNodes("D:href", nsmap);
				if(nl.getCount() > 0)
				{
					FRequiredPrincipal = obnorix.DAV.TSBPrincipalType.wptHref;
					FHrefs.clear();
					int lastIndex = nl.getCount() - 1;
					for(int i = 0; i <= lastIndex; i++)
						FHrefs.add(((obnorix.XML.TElXMLDOMElement) nl.getNode(i)).getTextContent());
				}
				// Properties are read only while the kind still has ordinal zero, as set above.
				if(FRequiredPrincipal.fpcOrdinal() == 0)
				{
					nl = pr.selectNodes("D:property", nsmap);
					if(nl.getCount() > 0)
					{
						FRequiredPrincipal = obnorix.DAV.TSBPrincipalType.wptProperty;
						FProperties.clear();
						int lastIndex = nl.getCount() - 1;
						for(int i = 0; i <= lastIndex; i++)
						{
							obnorix.XML.TElXMLDOMElement pe = obnorix.DAV.SBWebDAVCommon.singleChildElement((obnorix.XML.TElXMLDOMElement) nl.getNode(i));
							obnorix.DAV.TElWebDAVPropertyInfo pinfo =
								new obnorix.DAV.TElWebDAVPropertyInfo(pe.getNamespaceURI(),
									pe.getLocalName(), "");
							FProperties.add(pinfo);
						}
						// A lone DAV: group or owner property gets its own kind; one property
						// holding D:owner gives wptPropertyOwner, while group plus owner stays
						// wptProperty with two list items.
						if(nl.getCount() == 1 && obnorix.Base.SBStrUtils.stringEquals(FProperties.getItem(0).getNS(), "DAV:"))
						{
							if(obnorix.Base.SBStrUtils.stringEquals(FProperties.getItem(0).getName(), "group"))
								FRequiredPrincipal = obnorix.DAV.TSBPrincipalType.wptPropertyGroup;
							else
								if(obnorix.Base.SBStrUtils.stringEquals(FProperties.getItem(0).getName(), "owner"))
									FRequiredPrincipal = obnorix.DAV.TSBPrincipalType.wptPropertyOwner;
						}
					}
				}
			} finally {
				// Both helper objects are freed whether parsing succeeds or throws; nl holds only
				// the last node set selected.
				Object[] TempObj;
				TempObj = new Object[] {nl};
				obnorix.Base.SBUtils.freeAndNil(TempObj);
				nl = (obnorix.XML.TElXMLNodeSet) TempObj[0];
				TempObj = new Object[] {nsmap};
				obnorix.Base.SBUtils.freeAndNil(TempObj);
				nsmap = (obnorix.XML.TElXMLNamespaceMap) TempObj[0];
			}
		}
	}

	/**
	 * Appends grant-only, no-invert and deny-before-grant for each set flag, in that order, then
	 * required-principal when the kind is not wptNone; existing children of element are kept.
	 */
	public final void saveToXML(obnorix.XML.TElXMLDOMElement element)
	{
		obnorix.XML.TElXMLDOMDocument doc = element.getOwnerDocument();
		obnorix.XML.TElXMLDOMElement pr = null;
		if(getGrantOnly())
		{
			pr = (obnorix.XML.TElXMLDOMElement) doc.createElementNS("DAV:", "grant-only");
			element.appendChild(pr);
		}
		if(getNoInvert())
		{
			pr = (obnorix.XML.TElXMLDOMElement) doc.createElementNS("DAV:", "no-invert");
			element.appendChild(pr);
		}
		if(getDenyBeforeGrant())
		{
			pr = (obnorix.XML.TElXMLDOMElement) doc.createElementNS("DAV:", "deny-before-grant");
			element.appendChild(pr);
		}
		if(getRequiredPrincipal() != obnorix.DAV.TSBPrincipalType.wptNone)
		{
			pr = (obnorix.XML.TElXMLDOMElement) doc.createElementNS("DAV:", "required-principal");
			element.appendChild(pr);
		}
		// For every kind other than wptNone, pr is the required-principal element because it was
		// assigned last; wptNone matches no case, so a null pr is not touched.
		switch(getRequiredPrincipal())
		{
			case wptAll:
				pr.appendChild(doc.createElementNS("DAV:", "all"));
				break;
			case wptAuthenticated:
				pr.appendChild(doc.createElementNS("DAV:", "authenticated"));
				break;
			case wptUnauthenticated:
				pr.appendChild(doc.createElementNS("DAV:", "unauthenticated"));
				break;
			case wptSelf:
				pr.appendChild(doc.createElementNS("DAV:", "self"));
				break;
			// Writes one href per FHrefs entry; with an empty list the required-principal element
			// stays empty.
			case wptHref:
				obnorix.XML.TElXMLDOMElement el;
				int lastIndex = FHrefs.getCount() - 1;
				for(int i = 0; i <= lastIndex; i++)
				{
					el = (obnorix.XML.TElXMLDOMElement) doc.createElementNS("DAV:", "href");
					el.setTextContent(FHrefs.getString(i));
					pr.appendChild(el);
				}
				break;
			case wptProperty:
				int lastPropIndex = getProperties().getCount() - 1;
				for(int i = 0; i <= lastPropIndex; i++)
				{
					el = (obnorix.XML.TElXMLDOMElement) doc.createElementNS("DAV:", "property");
					pr.appendChild(el);
					el.appendChild(doc.createElementNS(getProperties().getItem(i).getNS(), getProperties().getItem(i).getName()));
				}
				break;
			// Group and owner kinds write a fixed property and ignore FProperties;
			// wptPropertyOwner yields required-principal/property/owner, all in DAV:.
			case wptPropertyGroup:
				el = (obnorix.XML.TElXMLDOMElement) doc.createElementNS("DAV:", "property");
				pr.appendChild(el);
				el.appendChild(doc.createElementNS("DAV:", "group"));
				break;
			case wptPropertyOwner:
				el = (obnorix.XML.TElXMLDOMElement) doc.createElementNS("DAV:", "property");
				pr.appendChild(el);
				el.appendChild(doc.createElementNS("DAV:", "owner"));
				break;
		}

		if(obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concat("Element: ", element.getInnerXML(), message);
			obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVCommon", "SBWebDAVCommon", "TElWebDAVACLRestrictions", "SaveToXML", message[0]);
		}
	}

	public void setDenyBeforeGrant(boolean value)
	{
		FDenyBeforeGrant = value;
	}

	public void setGrantOnly(boolean value)
	{
		FGrantOnly = value;
	}

	public void setNoInvert(boolean value)
	{
		FNoInvert = value;
	}

	public void setRequiredPrincipal(obnorix.DAV.TSBPrincipalType value)
	{
		FRequiredPrincipal = value;
	}
}
