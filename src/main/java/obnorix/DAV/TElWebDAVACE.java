/*
 * Models one WebDAV access-control entry and converts it to and from the children of an XML
 * element in the "DAV:" namespace. loadFromXML reads the protected and inherited markers, then the
 * principal (direct or wrapped in invert), then the privileges under grant or deny, which it ORs
 * as bit flags into FGrant or FDeny. It then picks the principal type from the first matching
 * child of the principal. saveToXML writes the same data back in the order principal, grant or
 * deny, protected, inherited. Destroy releases the property info and strings the entry holds.
 */
package obnorix.DAV;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElWebDAVACE extends TSBBaseObject   
{
	/**
	 * Holds the href text for wptHref, or the full text content of the property element for the
	 * property principal types; empty otherwise.
	 */
	String FValue;
	/**
	 * Text of the single child element of the inherited element; set only when that element is
	 * present.
	 */
	String FInheritedHref;
	
	/**
	 * FProperty is created by loadFromXML and owned by this entry, so it is freed here along with
	 * the two strings.
	 */
	@Override
	public void Destroy()
	{
		// freeAndNil and releaseString take the reference in a one-element array
		Object[] propertyRef = {FProperty};
		SBUtils.freeAndNil(propertyRef);
		FProperty = (TElWebDAVPropertyInfo) propertyRef[0];
		String[] valueRef = {FValue};
		SBUtils.releaseString(valueRef);
		FValue = valueRef[0];
		String[] inheritedHrefRef = {FInheritedHref};
		SBUtils.releaseString(inheritedHrefRef);
		FInheritedHref = inheritedHrefRef[0];
		super.Destroy();
	}
	
	/**
	 * FDeny and FGrant are bit masks of privilege flags, built by OR-ing one flag per privilege
	 * element.
	 */
	public short getDeny() {
		return FDeny;
	}
	
	public void setDeny(short AValue) {
		FDeny = AValue;
	}
	
	public short getGrant() {
		return FGrant;
	}
	
	public void setGrant(short AValue) {
		FGrant = AValue;
	}
	
	public String getInheritedHref() {
		return FInheritedHref;
	}
	
	public void setInheritedHref(String AValue) {
		FInheritedHref = AValue;
	}
	
	/**
	 * True when the principal was read from, or is to be written inside, an invert element.
	 */
	public boolean getInvert() {
		return FInvert;
	}
	
	public void setInvert(boolean AValue) {
		FInvert = AValue;
	}
	
	public TSBPrincipalType getPrincipalType() {
		return FPrincipalType;
	}
	
	public void setPrincipalType(TSBPrincipalType AValue) {
		FPrincipalType = AValue;
	}
	
	public String getValue() {
		return FValue;
	}
	
	public void setValue(String AValue) {
		FValue = AValue;
	}
	
	public boolean get_Inherited() {
		return FInherited;
	}
	
	public void set_Inherited(boolean AValue) {
		FInherited = AValue;
	}
	
	public TElWebDAVPropertyInfo get_Property() {
		return FProperty;
	}
	
	public void set_Property(TElWebDAVPropertyInfo AValue) {
		FProperty = AValue;
	}
	
	public boolean get_Protected() {
		return FProtected;
	}
	
	public void set_Protected(boolean AValue) {
		FProtected = AValue;
	}
	
	/**
	 * Privilege flags are OR-ed into the existing masks and FInvert is only ever set to true here,
	 * so loading into an entry that already holds data adds to it rather than replacing it.
	 */
	public final void loadFromXML(TElXMLDOMElement element)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVCommon", "SBWebDAVCommon", "TElWebDAVACE", "LoadFromXML", "Element: " + element.getInnerXML());
		}
		TElXMLNamespaceMap map = new TElXMLNamespaceMap();
		TElXMLNodeSet nodes = null;
		try
		{
			// The "D" prefix binds to "DAV:" so the XPath queries below match principal, invert
			// and privilege elements only in that namespace.
			map.addNamespace("D", "DAV:");
			if (SBXMLUtils.findChildElementByLocalName(element, "protected") == null) {
				FProtected = false;
			} else {
				FProtected = true;
			}
			TElXMLDOMElement principalInheritedElement = SBXMLUtils.findChildElementByLocalName(element, "inherited");
			if (principalInheritedElement == null) {
				FInherited = false;
			} else {
				FInherited = true;
			}
			// For example, <D:inherited><D:href>/a/</D:href></D:inherited> gives FInheritedHref
			// "/a/".
			if (FInherited) {
				FInheritedHref = SBWebDAVCommon.singleChildElement(principalInheritedElement).getTextContent();
			}
			nodes = element.selectNodes("D:principal", map);
			try
			{
				TElXMLDOMElement principalElement = null;
				// Exactly one principal child is required; zero or several fall through to the
				// invert form, which must likewise appear exactly once or the structure is
				// rejected.
				if ((nodes.getCount() == 1) && (nodes.getNode(0) instanceof TElXMLDOMElement)) {
					principalElement = (TElXMLDOMElement)((nodes.getNode(0) instanceof TElXMLDOMElement) ? nodes.getNode(0) : null);
				} else {
					// The principal node set is released before nodes is reused for the invert
					// query.
					Object[] nodesRef = {nodes};
					SBUtils.freeAndNil(nodesRef);
					nodes = (TElXMLNodeSet) nodesRef[0];
					nodes = element.selectNodes("D:invert", map);
					if ((nodes.getCount() == 1) && (nodes.getNode(0) instanceof TElXMLDOMElement)) {
						principalElement = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement) nodes.getNode(0), "principal");
						FInvert = true;
					} else {
						throw new EElWebDAVServerError("Invalid XML structure");
					}
				}
				TElXMLDOMNode grantDenyElement = null;
				boolean grant = true;
				// Grant is looked up first, so when both grant and deny are present only grant is
				// read and FDeny is left unchanged.
				grantDenyElement = SBXMLUtils.findChildElementByLocalName(element, "grant");
				if (grantDenyElement == null) {
					grantDenyElement = SBXMLUtils.findChildElementByLocalName(element, "deny");
					if (grantDenyElement != null) {
						grant = false;
					}
				}
				if (grantDenyElement == null) {
					throw new EElWebDAVServerError("Invalid XML structure");
				}
				TElXMLNamespaceMap map2 = new TElXMLNamespaceMap();
				TElXMLNodeSet nodes2 = null;
				try
				{
					map2.addNamespace("D", "DAV:");
					nodes2 = grantDenyElement.selectNodes("D:privilege", map2);
					// A grant or deny element with no privilege children is rejected.
					if (nodes2.getCount() == 0) {
						throw new EElWebDAVServerError("Invalid XML structure");
					}
					// Each privilege must wrap one child element whose namespace and local name
					// strToPrivilege maps to a flag; a grant holding read and write privileges
					// sets both flags in FGrant.
					for(int i2 = 0, stop2 = nodes2.getCount() - 1; i2 <= stop2; i2++) {
						TElXMLDOMElement privilegeElement = SBWebDAVCommon.singleChildElement((TElXMLDOMElement) nodes2.getNode(i2));
						if (privilegeElement == null) {
							throw new EElWebDAVServerError("Invalid XML structure");
						} else {
							short priv = SBWebDAVCommon.strToPrivilege(privilegeElement.getNamespaceURI(), privilegeElement.getLocalName()  );
							if (grant) {
								FGrant |= priv;
							} else {
								FDeny |= priv;
							}
						}
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {nodes2});
					SBUtils.freeAndNil(new Object[] {map2});
				}
				// The principal kind is chosen by the first child found in the order href, all,
				// authenticated, unauthenticated, property, self; if none is found FPrincipalType
				// keeps its prior value, wptNone for a new entry.
				TElXMLDOMElement principalHrefElement = SBXMLUtils.findChildElementByLocalName(principalElement, "href");
				if (principalHrefElement == null) {
					TElXMLDOMNode principalAllElement = SBXMLUtils.findChildElementByLocalName(principalElement, "all");
					if (principalAllElement == null) {
						TElXMLDOMNode principalAuthenticatedElement = SBXMLUtils.findChildElementByLocalName(principalElement, "authenticated");
						if (principalAuthenticatedElement == null) {
							TElXMLDOMNode principalUnauthenticatedElement = SBXMLUtils.findChildElementByLocalName(principalElement, "unauthenticated");
							if (principalUnauthenticatedElement == null) {
								TElXMLDOMElement principalPropertyElement = SBXMLUtils.findChildElementByLocalName(principalElement, "property");
								if (principalPropertyElement == null) {
									TElXMLDOMNode principalSelfElement = SBXMLUtils.findChildElementByLocalName(principalElement, "self");
									if (principalSelfElement != null) {
										FPrincipalType = TSBPrincipalType.wptSelf;
									}
								} else {
									FPrincipalType = TSBPrincipalType.wptProperty;
									FValue = principalPropertyElement.getTextContent();
									// Only the name and namespace of the property's child element
									// are kept; its content is not.
									TElXMLDOMElement propertyNameElement = SBWebDAVCommon.singleChildElement(principalPropertyElement);
									if (propertyNameElement != null) {
										FProperty = new TElWebDAVPropertyInfo(propertyNameElement.getNamespaceURI(), propertyNameElement.getLocalName(), "");
									}
									if (FProperty != null) {
										// Owner and group are matched on local name alone, so
										// <D:property><D:owner/></D:property> yields
										// wptPropertyOwner.
										if (SBStrUtils.stringEquals(FProperty.getName()  , "owner")) {
											FPrincipalType = TSBPrincipalType.wptPropertyOwner;
										} else if (SBStrUtils.stringEquals(FProperty.getName()  , "group")) {
											FPrincipalType = TSBPrincipalType.wptPropertyGroup;
										}
									}
								}
							} else {
								FPrincipalType = TSBPrincipalType.wptUnauthenticated;
							}
						} else {
							FPrincipalType = TSBPrincipalType.wptAuthenticated;
						}
					} else {
						FPrincipalType = TSBPrincipalType.wptAll;
					}
				} else {
					FPrincipalType = TSBPrincipalType.wptHref;
					FValue = principalHrefElement.getTextContent();
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {nodes});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {map});
		}
	}
	
	/**
	 * Appends children to the given element, which the ACL supplies as a fresh ace element; the
	 * element must belong to a document so new nodes can be created.
	 */
	public final void saveToXML(TElXMLDOMElement element)
	{
		TElXMLDOMDocument doc = element.getOwnerDocument();
		TElXMLDOMNode ace = null;
		if (!FInvert) {
			ace = doc.createElementNS("DAV:", "principal");
			element.appendChild(ace);
		} else {
			TElXMLDOMElement aceNot = doc.createElementNS("DAV:", "invert");
			ace = doc.createElementNS("DAV:", "principal");
			aceNot.appendChild(ace);
			element.appendChild(aceNot);
		}
		// wptNone has no case here, so the principal element is written empty.
		switch (FPrincipalType)
		{
			case wptHref:
				TElXMLDOMElement aceHref = doc.createElementNS("DAV:", "href");
				aceHref.setTextContent(FValue);
				ace.appendChild(aceHref);
				break;
			case wptAll:
				ace.appendChild(doc.createElementNS("DAV:", "all"));
				break;
			case wptAuthenticated:
				ace.appendChild(doc.createElementNS("DAV:", "authenticated"));
				break;
			case wptUnauthenticated:
				ace.appendChild(doc.createElementNS("DAV:", "unauthenticated"));
				break;
			case wptSelf:
				ace.appendChild(doc.createElementNS("DAV:", "self"));
				break;
			case wptProperty:
				TElXMLDOMElement acePropFilter = doc.createElementNS("DAV:", "property");
				ace.appendChild(acePropFilter);
				// wptProperty relies on FProperty being set, as loadFromXML does when the property
				// element has a child element.
				acePropFilter.appendChild(doc.createElementNS(FProperty.getNS(), FProperty.getName()));
				break;
			case wptPropertyOwner:
				// Owner and group are always written in the "DAV:" namespace, whatever namespace
				// they were read from.
				acePropFilter = doc.createElementNS("DAV:", "property");
				ace.appendChild(acePropFilter);
				acePropFilter.appendChild(doc.createElementNS("DAV:", "owner"));
				break;
			case wptPropertyGroup:
				acePropFilter = doc.createElementNS("DAV:", "property");
				ace.appendChild(acePropFilter);
				acePropFilter.appendChild(doc.createElementNS("DAV:", "group"));
				break;
		}
		// Only one of grant or deny is written: a positive FGrant suppresses FDeny, so an entry
		// read from a deny element (FGrant 0) writes deny.
		if (FGrant > 0) {
			// privilegesArray splits the mask into single privilege values, each written as its
			// own privilege element named by privilegeToStr.
			short[] privs = SBWebDAVCommon.privilegesArray(FGrant, true, true, true);
			TElXMLDOMElement acePriv = null;
			if ((privs != null) && (privs.length > 0)) {
				acePriv = doc.createElementNS("DAV:", "grant");
				element.appendChild(acePriv);
			}
			for(short i = 0, stop = (short)((privs != null ? privs.length : 0) - 1); i <= stop; i++) {
				TElXMLDOMElement acePrivilege = doc.createElementNS("DAV:", "privilege");
				acePriv.appendChild(acePrivilege);
				acePrivilege.appendChild(doc.createElementNS("DAV:", SBWebDAVCommon.privilegeToStr(privs[i])));
			}
		} else {
			short[] privs = SBWebDAVCommon.privilegesArray(FDeny, true, true, true);
			TElXMLDOMElement acePriv = null;
			if ((privs != null) && (privs.length > 0)) {
				acePriv = doc.createElementNS("DAV:", "deny");
				element.appendChild(acePriv);
			}
			for(short i = 0, stop = (short)((privs != null ? privs.length : 0) - 1); i <= stop; i++) {
				TElXMLDOMElement acePrivilege = doc.createElementNS("DAV:", "privilege");
				acePriv.appendChild(acePrivilege);
				acePrivilege.appendChild(doc.createElementNS("DAV:", SBWebDAVCommon.privilegeToStr(privs[i])));
			}
		}
		if (FProtected) {
			element.appendChild(doc.createElementNS("DAV:", "protected"));
		}
		// The inherited href is wrapped in an href child, matching the single-child form
		// loadFromXML reads.
		if (FInherited) {
			TElXMLDOMElement aceInherited = doc.createElementNS("DAV:", "inherited");
			element.appendChild(aceInherited);
			TElXMLDOMElement aceHref = doc.createElementNS("DAV:", "href");
			aceHref.setTextContent(FInheritedHref);
			aceInherited.appendChild(aceHref);
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVCommon", "SBWebDAVCommon", "TElWebDAVACE", "SaveToXML", "Element: " + element.getInnerXML());
		}
	}
	
	boolean FInherited;
	boolean FInvert;
	boolean FProtected;
	TSBPrincipalType FPrincipalType;
	short FGrant;
	short FDeny;
	TElWebDAVPropertyInfo FProperty;
	{
		// A new entry starts with empty strings, no principal type, zero masks and no property.
		FInheritedHref = FValue = SBStrUtils.EmptyString;
		FPrincipalType = TSBPrincipalType.wptNone;
		FGrant = 0;
		FDeny = 0;
		FProperty = null;
	}
	public static void fpc_init_typed_consts_helper() { 
	}
	static {
		fpc_init_typed_consts_helper();
	}
}
