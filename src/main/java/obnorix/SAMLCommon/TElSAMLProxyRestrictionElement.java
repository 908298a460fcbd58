/*
 * Models a SAML 2.0 assertion ProxyRestriction condition: an optional non-negative Count plus a
 * list of Audience elements. loadFromXML checks the element's local name, resets state through
 * clear, reads Count, and then walks the direct children, accepting only Audience elements in the
 * assertion namespace. saveToXML writes the same structure back, adding Count only when it is set,
 * and traces input and output when a dumper is active. Audiences are managed by index through
 * addAudience, getAudience and removeAudience, or filled by loading.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLProxyRestrictionElement extends TElSAMLConditionAbstractType 
{
    /**
     * Holds TElSAMLAudienceElement objects and is created together with the object.
     */
    protected ArrayList FAudienceList = new ArrayList();
    /**
     * -1 means no Count attribute. saveToXML writes Count only when it is at least 0, so
     * setCount(2) gives Count="2" and setCount(-1) omits the attribute.
     */
    protected int FCount = -1;
    
    /**
     * Each audience is passed to freeAndNil before the list is emptied. Resetting FCount to -1
     * makes a following load start with no Count.
     */
    private final void  cleanup() 
    {
        int i, last;
        for (i = 0, last = (FAudienceList.getCount() - 1); i <= last; i++) 
        {
            Object[] audienceRef = {(TElSAMLAudienceElement) (FAudienceList.getItem(i))};
            SBUtils.freeAndNil(audienceRef);
        }
        FAudienceList.clear();
        FCount = -1;
    }
    
    @Override
    public void  Destroy() 
    {
        cleanup();
        Object[] listRef = {FAudienceList};
        SBUtils.freeAndNil(listRef);
        FAudienceList = (ArrayList) listRef[0];
        super.Destroy();
    }
    
    public final int addAudience()
    {
        // Appends a new, empty audience and returns the value from add_2.
        return FAudienceList.add_2(new TElSAMLAudienceElement());
    }
    
    @Override
    public void  clear() 
    {
        cleanup();
        super.clear();
    }
    
    public final TElSAMLAudienceElement getAudience(int index) 
    {
        // An index out of range returns null instead of failing. For example, with 2 entries, both
        // -1 and 2 yield null.
        return ((index < 0) || (FAudienceList.getCount() <= index)) ? (TElSAMLAudienceElement) null : (TElSAMLAudienceElement) (FAudienceList.getItem(index));
    }
    
    public final int getAudienceCount() 
    {
        return FAudienceList.getCount();
    }
    
    /**
     * Returns -1 when no Count attribute was loaded or set.
     */
    public int getCount() 
    {
        return FCount;
    }
    
    @Override
    public void  loadFromXML(TElXMLDOMElement element) 
    {
        TElXMLDOMNode cur;
        TElXMLDOMNode attr;
        TElSAMLAudienceElement audience;
        TElDumper dumper = SBDumper.Dumper;
        // Tracing comes before the null check, and its own element != null test keeps it from
        // touching a null element.
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0) && (element != null)) 
        {
            String[] message = new String[1];
            ArrayHelper.resetItem(message, 0);
            message[0] = "";
            ArrayHelper.concatInto(message, "Element: ", element.getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLProxyRestrictionElement", "LoadFromXML", message[0]);
        }
        
        if (element == null) 
            throw new EElSAMLError(725003, "No XML element available.");
        
        // Only the local name is compared for the element itself, while the children below are
        // also checked for namespace.
        if (ArrayHelper.compareStr(element.getLocalName(), "ProxyRestriction") != 0) 
            throw new EElSAMLError(725009, "Invalid XML element.");
        
        // clear drops earlier audiences and resets Count before parsing, so a reused object does
        // not mix old and new content. FXMLElement is assigned after clear, so the reset cannot
        // erase it.
        clear();
        FXMLElement = element;
        
        attr = element.getAttributes().getNamedItem("Count");
        if (attr != null) 
        {
            // Count is parsed with strToInt. A negative value such as "-1" throws 725009, while
            // "0" is accepted.
            FCount = SBStrUtils.strToInt(((TElXMLDOMAttr) (attr)).getValue());
            if (FCount < 0) 
                throw new EElSAMLError(725009, "Invalid XML element.");
        }
        // Parsing the list of Audience elements.
        cur = element.getFirstChild();
        // Text and other non-element nodes are skipped. Any child element that is not an
        // assertion-namespace Audience throws 725009, and the audiences parsed before it stay in
        // the list.
        while (cur != null) 
        {
            if (cur instanceof TElXMLDOMElement) 
            {
                if ((ArrayHelper.compareStr(cur.getLocalName(), "Audience") != 0) || (ArrayHelper.compareStr(cur.getNamespaceURI(), "urn:oasis:names:tc:SAML:2.0:assertion") != 0)) 
                    throw new EElSAMLError(725009, "Invalid XML element.");
                audience = new TElSAMLAudienceElement();
                audience.loadFromXML(((TElXMLDOMElement) (cur)));
                FAudienceList.add_2(audience);
            }
            cur = cur.getNextSibling();
        }
    }
    
    public final void  removeAudience(int index) 
    {
        // An index out of range is ignored without error.
        if ((index >= 0) && (FAudienceList.getCount() > index)) 
            FAudienceList.removeAt(index);
    }
    
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter customFormatter) 
    {
        TElXMLDOMElement result;
        int i, last;
        TElDumper dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0) && (document != null)) 
        {
            String[] message = new String[1];
            ArrayHelper.resetItem(message, 0);
            message[0] = "";
            ArrayHelper.concatInto(message, "Document: ", document.getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLProxyRestrictionElement", "SaveToXML", message[0]);
        }
        
        // The element is created in the SAML 2.0 assertion namespace.
        result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:assertion", "ProxyRestriction");
        if (FCount >= 0) 
            result.setAttribute("Count", SBStrUtils.intToStr(FCount));
        for (i = 0, last = (FAudienceList.getCount() - 1); i <= last; i++) 
        {
            // Audiences are written in list order, and the formatter is passed on to each one.
            result.appendChild(((TElSAMLAudienceElement) (FAudienceList.getItem(i))).saveToXML(document, customFormatter));
        }
        dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0) && (result != null)) 
        {
            String[] message = new String[1];
            ArrayHelper.resetItem(message, 0);
            message[0] = "";
            ArrayHelper.concatInto(message, "Result: ", result.getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLProxyRestrictionElement", "SaveToXML", message[0]);
        }
        
        return result;
    }
    
    public void  setCount(int value) 
    {
        FCount = value;
    }

	public TElSAMLProxyRestrictionElement() 
	{
		super();
	}
    
    static {
        // The static initializer calls a helper whose body is empty.
        TElSAMLProxyRestrictionElement.fpc_init_typed_consts_helper();
    }
    
    public static void  fpc_init_typed_consts_helper() 
    {
    }
}
