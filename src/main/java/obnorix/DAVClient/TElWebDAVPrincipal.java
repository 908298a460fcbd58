/*
 * Holds one WebDAV principal read from a response element. readFromXML takes the href as the
 * principal URL. It then picks the first propstat sibling whose status starts with "HTTP/1.1 200"
 * and copies its DAV and CardDAV properties into the string fields and four string lists. The
 * lists are created with the object and filled in place, and the getters return those same list
 * objects. clone_2 builds a second object with the same values, and Destroy releases the strings
 * and frees all four lists.
 */
package obnorix.DAVClient;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAVCommon.EElWebDAVClientError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElWebDAVPrincipal  extends TSBBaseObject 
{

	protected String FDisplayName;
	protected String FURL;
	protected String FAddressURL;
	protected String FPrincipalURL;
	protected boolean FIsGroup;
	protected TElStringList FAlternateURISet = new TElStringList();
	protected TElStringList FGroupMemberSet = new TElStringList();
	protected TElStringList FGroupMembership = new TElStringList();
	protected TElStringList FAddressbookHomeSet = new TElStringList();

	/**
	 * FPrincipalURL is not set here, so it stays null until readFromXML finds a principal-URL
	 * property.
	 */
	public TElWebDAVPrincipal() {
		String s = SBStrUtils.EmptyString;
		FDisplayName = s;
		FAddressURL = s;
		FURL = s;
		FIsGroup = false;
	}

	/**
	 * Each field is wrapped in a one-element array so the helper can replace the reference, and
	 * whatever the helper leaves in the array is written back to the field.
	 */
	public void Destroy() {
		String[] wideStr;
		wideStr = new String[]{FDisplayName};
		SBUtils.releaseString(wideStr);
FDisplayName = wideStr[0];
		wideStr = new String[]{FURL};
		SBUtils.releaseString(wideStr);
FURL = wideStr[0];
		wideStr = new String[]{FAddressURL};
		SBUtils.releaseString(wideStr);
FAddressURL = wideStr[0];
		Object[] o;
		o = new Object[]{FAlternateURISet};
		SBUtils.freeAndNil(o);
FAlternateURISet = (TElStringList)o[0];
		o = new Object[]{FGroupMemberSet};
		SBUtils.freeAndNil(o);
FGroupMemberSet = (TElStringList)o[0];
		o = new Object[]{FGroupMembership};
		SBUtils.freeAndNil(o);
FGroupMembership = (TElStringList)o[0];
		o = new Object[]{FAddressbookHomeSet};
		SBUtils.freeAndNil(o);
FAddressbookHomeSet = (TElStringList)o[0];
		super.Destroy();
	}

	/**
	 * The new object keeps its own four lists and receives their contents through assign instead
	 * of sharing list references, while the string fields refer to the same Java strings, which
	 * cannot change.
	 */
	public final TElWebDAVPrincipal clone_2()
	{
		TElWebDAVPrincipal p;

	    p = new TElWebDAVPrincipal();
	    p.FDisplayName = this.FDisplayName;
	    p.FURL = this.FURL;
	    p.FAddressURL = this.FAddressURL;
	    p.FPrincipalURL = this.FPrincipalURL;
	    p.FIsGroup = this.FIsGroup;
	    p.FAlternateURISet.assign(this.FAlternateURISet);
	    p.FGroupMemberSet.assign(this.FGroupMemberSet);
	    p.FGroupMembership.assign(this.FGroupMembership);
	    p.FAddressbookHomeSet.assign(this.FAddressbookHomeSet);

	    return p;
	}

	/**
	 * Returns true only when a propstat with a 200 status is found and its properties are read.
	 * Returns false when none matches, and in that case FURL has already been updated while the
	 * other fields keep their earlier values. Throws EElWebDAVClientError when href, propstat,
	 * prop or displayname is absent.
	 */
	public boolean readFromXML(TElXMLDOMNode node)
	{
		TElXMLDOMElement el;
		TElXMLDOMElement propEl;
		TElXMLDOMElement tmpEl;
		TElXMLDOMElement xel;
		boolean ret;
		TElXMLDOMNode propStatNode;

		// Tracing runs only when a dumper is installed and its level ordinal is nonzero, so
		// getOuterXML is not evaluated otherwise.
		if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			{
				String[] msg = {
						"" 
						};
				ArrayHelper.appendTo(msg,
				"Node: "
				,
				node.getOuterXML()
						);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVClient", "SBWebDAVClient", "TElWebDAVPrincipal", "ReadFromXML"
						,
				msg[0
				]);
			}
		}

	    ret = false;

	    // The cast requires an element, and any other node type fails here with
	    // ClassCastException.
	    el = (TElXMLDOMElement)node;

		xel = SBXMLUtils.findChildElementByLocalName(el, "href");
		if (xel == null)
	    	throw new EElWebDAVClientError(0x0002B801,"Invalid XML structure");
		FURL = SBWebDAVClient.decodeXMLURL(xel.getTextContent());

	    propStatNode = SBXMLUtils.findChildElementByLocalName(el, "propstat");
	    if (propStatNode == null)
	    	throw new EElWebDAVClientError(0x0002B801,"Invalid XML structure");

	    // Walks from the first propstat through every following sibling and skips non-element
	    // siblings through the instanceof test. Status text is upper-cased before the prefix test.
	    // For example, statuses "HTTP/1.1 404 Not Found" then "http/1.1 200 ok" stop on the
	    // second.
	    while (propStatNode != null) {
	        tmpEl = (propStatNode instanceof TElXMLDOMElement) ? SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)propStatNode, "status") : null;
	        if (tmpEl != null) {
	            if (SBStrUtils.stringStartsWith(SBStrUtils.stringToUpper(tmpEl.getTextContent()), "HTTP/1.1 200")) {
	                break;
	            }
	        }
	        propStatNode = propStatNode.getNextSibling();
		}

	    // A null node here means the walk reached the last sibling without a 200 status.
	    if (propStatNode != null) {
	        propEl = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)propStatNode, "prop");
	        if (propEl == null)
	            throw new EElWebDAVClientError(0x0002B801,"Invalid XML structure");

	        tmpEl = SBXMLUtils.findChildElement(propEl, "displayname", "DAV:", "");
	        if (tmpEl == null)
	        	throw new EElWebDAVClientError(0x0002B801,"Invalid XML structure");
	        FDisplayName = tmpEl.getTextContent();

	        tmpEl = SBXMLUtils.findChildElement(propEl, "resourcetype", "DAV:", "");
			// FIsGroup becomes true only when resourcetype has a DAV collection child, and a
			// missing resourcetype gives false.
			if ((tmpEl == null) || (SBXMLUtils.findChildElement(tmpEl, "collection", "DAV:", "")) == null) {
				FIsGroup = false;
			}
	        else {
				FIsGroup = true;
			}

	        // When the optional principal-address has a DAV href child, that href is URL-decoded.
	        // Otherwise the element's own text is stored as is, without decoding.
	        tmpEl = SBXMLUtils.findChildElement(propEl, "principal-address", "urn:ietf:params:xml:ns:carddav", "");
	        if ((tmpEl != null) ) {
				TElXMLDOMElement tmpEl2;
				tmpEl2 = SBXMLUtils.findChildElement(tmpEl, "href", "DAV:", "");
	            if (tmpEl2 != null) {
					FAddressURL = SBWebDAVClient.decodeXMLURL(tmpEl2.getTextContent());
				}
	            else {
					FAddressURL = tmpEl.getTextContent();
				}
			}

	        tmpEl = SBXMLUtils.findChildElement(propEl, "principal-URL", "DAV:", "");
	        if (tmpEl != null) {
	            TElXMLDOMElement tmpEl2;
				tmpEl2 = SBXMLUtils.findChildElement(tmpEl, "href", "DAV:", "");
	            if (tmpEl2 != null) {
					FPrincipalURL = SBWebDAVClient.decodeXMLURL(tmpEl2.getTextContent());
				}
	            else {
					FPrincipalURL = tmpEl.getTextContent();
				}
			}

	        // hrefsToList is passed false for alternate-URI-set and true for the three other
	        // lists.
	        tmpEl = SBXMLUtils.findChildElement(propEl, "alternate-URI-set", "DAV:", "");
	        if (tmpEl != null) {
				SBWebDAVClient.hrefsToList(tmpEl, FAlternateURISet, false);
			}

	        tmpEl = SBXMLUtils.findChildElement(propEl, "group-member-set", "DAV:", "");
	        if (tmpEl != null) {
				SBWebDAVClient.hrefsToList(tmpEl, FGroupMemberSet, true);
			}

	        tmpEl = SBXMLUtils.findChildElement(propEl, "group-membership", "DAV:", "");
	        if (tmpEl != null) {
				SBWebDAVClient.hrefsToList(tmpEl, FGroupMembership, true);
			}

	        tmpEl = SBXMLUtils.findChildElement(propEl, "addressbook-home-set", "urn:ietf:params:xml:ns:carddav", "");
	        if ((tmpEl != null)) {
				SBWebDAVClient.hrefsToList(tmpEl, FAddressbookHomeSet, true);
			}

	        ret = true;

		}
	    return ret;
	}

	/**
	 * A Unicode human-readable string representing the principal.
	 */
	public String getDisplayName() {
		return FDisplayName;
	}

	/**
	 * The URL of the principal.
	 */
	public String getURL() {
		return FURL;
	}

	/**
	 * The URL of a preferred address for the principal.
	 */
	public String getAddressURL() {
		return FAddressURL;
	}

	/**
	 * Returns the collection of alternate URIs of this principal.
	 */
	public TElStringList getAlternateURISet() {
		return FAlternateURISet;
	}

	/**
	 * Returns the collection of members URLs of this group.
	 */
	public TElStringList getGroupMemberSet() {
		return FGroupMemberSet;
	}

	/**
	 * Returns the collection of URLs of group principals in which this principal is a member.
	 */
	public TElStringList getGroupMembership() {
		return FGroupMembership;
	}

	/**
	 * true if this principal represents a group; false otherwise.
	 */
	public boolean getIsGroup() {
		return FIsGroup;
	}

	/**
	 * Returns the collections of URLs of address book collections that are owned by the principal.
	 */
	public TElStringList getAddressbookHomeSet() {
		return FAddressbookHomeSet;
	}

	/**
	 * Returns the URL of the principal.
	 */
	public String getPrincipalURL() {
		return FPrincipalURL;
	}

}
