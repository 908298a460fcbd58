/*
 * Parses one WebDAV response element that describes a principal, and holds its properties: URL,
 * display name, group flag, address and principal URLs, and four lists of hrefs. readFromXML takes
 * the response's href, then picks the first propstat sibling whose status starts with HTTP/1.1 200
 * and copies properties from its prop element. If no such propstat exists, it returns false and
 * leaves every property except the URL untouched. clone_2 copies all fields into a new instance,
 * filling the lists through assign. Destroy releases the strings and frees the four lists.
 */
package obnorix.DAV.Client;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAV.EElWebDAVClientError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElWebDAVPrincipal extends TSBBaseObject
{
	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}	
	
    protected String FDisplayName;
	protected String FURL;
    protected String FAddressURL;
    /**
     * Unlike the other strings, FPrincipalURL is not initialised by the constructor, so it stays
     * null until readFromXML finds a principal-URL element.
     */
    protected String FPrincipalURL;
    /**
     * True only when the chosen prop has a DAV: resourcetype containing a DAV: collection element.
     */
    protected boolean FIsGroup;
    /**
     * The four lists are created once in the constructor and filled by readFromXML. Their getters
     * return the lists themselves, so callers see this object's live data.
     */
    protected TElStringList FAlternateURISet;
    protected TElStringList FGroupMemberSet;
    protected TElStringList FGroupMembership;
    protected TElStringList FAddressbookHomeSet;

    public TElWebDAVPrincipal()
    {
        super();
        FDisplayName = SBStrUtils.EmptyString;
        FAddressURL = SBStrUtils.EmptyString;
        FURL = SBStrUtils.EmptyString;
        FIsGroup = false;
        FAlternateURISet = new TElStringList();
        FGroupMemberSet = new TElStringList();
        FGroupMembership = new TElStringList();
        FAddressbookHomeSet = new TElStringList();
    }

    @Override
    public void Destroy()
    {
        String[] ss = {FDisplayName};
        SBUtils.releaseString(ss);
        FDisplayName = ss[0];
        String[] ss1 = {FURL};
        SBUtils.releaseString(ss1);
        FURL = ss1[0];
        String[] ss2 = {FAddressURL};
        SBUtils.releaseString(ss2);
        FAddressURL = ss2[0];
        Object[] os = {FAlternateURISet};
        SBUtils.freeAndNil(os);
        FAlternateURISet = (TElStringList)os[0];
        Object[] os1 = {FGroupMemberSet};
        SBUtils.freeAndNil(os1);
        FGroupMemberSet = (TElStringList)os1[0];
        Object[] os2 = {FGroupMembership};
        SBUtils.freeAndNil(os2);
        FGroupMembership = (TElStringList)os2[0];
        Object[] os3 = {FAddressbookHomeSet};
        SBUtils.freeAndNil(os3);
        FAddressbookHomeSet = (TElStringList)os3[0];
        super.Destroy();
    }

    public final TElWebDAVPrincipal clone_2()
    {
        TElWebDAVPrincipal retVal = new TElWebDAVPrincipal();
        retVal.FDisplayName = FDisplayName;
        retVal.FURL = FURL;
        retVal.FAddressURL = FAddressURL;
        retVal.FPrincipalURL = FPrincipalURL;
        retVal.FIsGroup = FIsGroup;
        // The clone keeps the list objects its own constructor created and only receives their
        // contents, so changing its lists does not touch this object's lists.
        retVal.FAlternateURISet.assign(FAlternateURISet);
        retVal.FGroupMemberSet.assign(FGroupMemberSet);
        retVal.FGroupMembership.assign(FGroupMembership);
        retVal.FAddressbookHomeSet.assign(FAddressbookHomeSet);
        return retVal;
    }

    public String getAddressURL()
    {
        return FAddressURL;
    }

    public TElStringList getAddressbookHomeSet()
    {
        return FAddressbookHomeSet;
    }

    public TElStringList getAlternateURISet()
    {
        return FAlternateURISet;
    }

    public String getDisplayName()
    {
        return FDisplayName;
    }

    public TElStringList getGroupMemberSet()
    {
        return FGroupMemberSet;
    }

    public TElStringList getGroupMembership()
    {
        return FGroupMembership;
    }

    public boolean getIsGroup()
    {
        return FIsGroup;
    }

    public String getPrincipalURL()
    {
        return FPrincipalURL;
    }

    public String getURL()
    {
        return FURL;
    }

    public boolean readFromXML(TElXMLDOMNode domNode)
    {
        boolean retVal = false;
        TElXMLDOMElement hrefTag;
        TElXMLDOMElement statusTag;
        TElXMLDOMElement propstatTag;
        TElXMLDOMElement propTag;
		TElXMLDOMElement dnTag;
        TElXMLDOMElement respTypeTag;
        TElXMLDOMElement principalAddrTag;
        TElXMLDOMElement principalURLTag;
        TElXMLDOMElement aURISetTag;
        TElXMLDOMElement gMemSetTag;
        TElXMLDOMElement gMemshipTag;
        TElXMLDOMElement addrSetTag;

        // Tracing runs only when a dumper exists and its level ordinal is nonzero.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVPrincipal", "ReadFromXML", "Node: " + domNode.getOuterXML());
        }

        // The cast requires domNode to be an element; any other node type raises
        // ClassCastException here.
        TElXMLDOMElement elem = (TElXMLDOMElement)domNode;
        hrefTag = SBXMLUtils.findChildElementByLocalName(elem, "href");
        // A response with no href, or with no propstat at all, throws. A response whose propstats
        // all lack a 200 status returns false instead.
        if (hrefTag == null)
        {
            throw new EElWebDAVClientError(178177, "Invalid XML structure");
        }

        FURL = SBWebDAVClient.decodeXMLURL(hrefTag.getTextContent());
        statusTag = null;
        propstatTag = SBXMLUtils.findChildElementByLocalName(elem, "propstat");
        if (propstatTag == null)
        {
            throw new EElWebDAVClientError(178177, "Invalid XML structure");
        }

        // pick the first propstat whose status is 200
        while (propstatTag != null)
        {
            statusTag = SBXMLUtils.findChildElementByLocalName(propstatTag, "status");
            // The status text is uppercased before the prefix check, so "http/1.1 200 ok" matches,
            // while "HTTP/1.1 404 Not Found" moves on to the next sibling.
            if (statusTag != null && SBStrUtils.stringStartsWith(SBStrUtils.stringToUpper(statusTag.getTextContent()), "HTTP/1.1 200"))
            {
                break;
            }

            // Non-element siblings are skipped. Every element sibling is examined,
            // not only propstat ones.
            TElXMLDOMNode nextNode = propstatTag.getNextSibling();
            while (nextNode != null && !(nextNode instanceof TElXMLDOMElement))
            {
                nextNode = nextNode.getNextSibling();
            }
            // When no later element matches, propstatTag ends as null and the method returns
            // false.
            propstatTag = (TElXMLDOMElement)nextNode;
        }

        if (propstatTag != null)
        {
            propTag = SBXMLUtils.findChildElementByLocalName(propstatTag, "prop");
            if (propTag == null)
            {
                throw new EElWebDAVClientError(178177, "Invalid XML structure");
            }

            // displayname must be in the DAV: namespace and is required, so a 200 prop without it
            // still throws.
            dnTag = SBXMLUtils.findChildElement(propTag, "displayname", "DAV:", "");
            if (dnTag == null)
            {
                throw new EElWebDAVClientError(178177, "Invalid XML structure");
            }

            FDisplayName = dnTag.getTextContent();
            respTypeTag = SBXMLUtils.findChildElement(propTag, "resourcetype", "DAV:", "");
            // FIsGroup is reassigned on every parse that finds a 200 propstat, so an earlier true
            // value is cleared when resourcetype or collection is absent.
            if (respTypeTag != null)
            {
                respTypeTag = SBXMLUtils.findChildElement(respTypeTag, "collection", "DAV:", "");
                if (respTypeTag != null)
                {
                    FIsGroup = true;
                }
                else
                {
                    FIsGroup = false;
                }
            }
            else
            {
                FIsGroup = false;
            }

            principalAddrTag = SBXMLUtils.findChildElement(propTag, "principal-address", "urn:ietf:params:xml:ns:carddav", "");
            if (principalAddrTag != null)
            {
                // A DAV:href child is preferred and decoded through decodeXMLURL. Without one, the
                // element's raw text is used undecoded.
                hrefTag = SBXMLUtils.findChildElement(principalAddrTag, "href", "DAV:", "");
                if (hrefTag != null)
                {
                    FAddressURL = SBWebDAVClient.decodeXMLURL(hrefTag.getTextContent());
                }
                else
                {
                    FAddressURL = principalAddrTag.getTextContent();
                }
            }

            // Uses the same href-or-raw-text rule as principal-address.
            principalURLTag = SBXMLUtils.findChildElement(propTag, "principal-URL", "DAV:", "");
            if (principalURLTag != null)
            {
                hrefTag = SBXMLUtils.findChildElement(principalURLTag, "href", "DAV:", "");
                if (hrefTag != null)
                {
                    FPrincipalURL = SBWebDAVClient.decodeXMLURL(hrefTag.getTextContent());
                }
                else
                {
                    FPrincipalURL = principalURLTag.getTextContent();
                }
            }

            // When a set element is absent, its list is left as it was, so a repeated parse can
            // keep entries from an earlier one. alternate-URI-set passes false as the third
            // argument, while the other three sets pass true.
            aURISetTag = SBXMLUtils.findChildElement(propTag, "alternate-URI-set", "DAV:", "");
            if (aURISetTag != null)
            {
                SBWebDAVClient.hrefsToList(aURISetTag, FAlternateURISet, false);
            }

            gMemSetTag = SBXMLUtils.findChildElement(propTag, "group-member-set", "DAV:", "");
            if (gMemSetTag != null)
            {
                SBWebDAVClient.hrefsToList(gMemSetTag, FGroupMemberSet, true);
            }

            gMemshipTag = SBXMLUtils.findChildElement(propTag, "group-membership", "DAV:", "");
            if (gMemshipTag != null)
            {
                SBWebDAVClient.hrefsToList(gMemshipTag, FGroupMembership, true);
            }

            addrSetTag = SBXMLUtils.findChildElement(propTag, "addressbook-home-set", "urn:ietf:params:xml:ns:carddav", "");
            if (addrSetTag != null)
            {
                SBWebDAVClient.hrefsToList(addrSetTag, FAddressbookHomeSet, true);
            }

            retVal = true;
        }

        return retVal;
    }
}
