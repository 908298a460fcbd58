/*
 * Holds a SAML 2.0 Advice element as a list of assertion-type children and converts it to and from
 * XML. loadFromXML clears existing state, then creates one typed child for each recognized
 * assertion-namespace element and lets that child parse itself. saveToXML walks the same list in
 * order to rebuild the element. Both lists own their entries, and clear and Destroy free every
 * item through cleanup.
 */
package obnorix.SAML;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLAdviceElement extends TElSAMLElement 
{
    /**
     * Owned children: cleanup frees every entry, so an assertion passed to addAssertion must not
     * be freed elsewhere.
     */
    protected ArrayList/*of TElSAMLAssertionType*/ FAssertions = new ArrayList();
    /**
     * Extra objects reachable only through getOthers; they are neither parsed nor saved here, but
     * cleanup frees each one like the assertions.
     */
    protected ArrayList/*of DestructibleObject*/ FOthers = new ArrayList();
    
	@Override
	public void loadFromXML(TElXMLDOMElement node)
	{
		// Tracing runs only with an installed dumper at a nonzero level and a non-null node, so
		// the null check below still raises the SAML error.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && node != null)
		        SBDumper.Dumper.writeString((TSBDumperDetailLevel) TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAdviceElement", "LoadFromXML", "Element: " + node.getInnerXML());
		    
		if (node == null)
		    throw new EElSAMLError(725003, "No XML element available.");
		
		if (!node.getLocalName().equals("Advice"))
		    throw new EElSAMLError(725009, "Invalid XML element.");
		
        // Frees earlier children first, so loading twice does not stack assertions from both
        // documents.
        clear();
		FXMLElement = node;
		
        for(TElXMLDOMNode subNode = node.getFirstChild(); !(subNode == null); subNode = subNode.getNextSibling()) {

            // Text, comments and elements from other namespaces are skipped; only
            // assertion-namespace elements are dispatched by local name.
            if ((subNode instanceof TElXMLDOMElement) && (subNode.getNamespaceURI().equals("urn:oasis:names:tc:SAML:2.0:assertion"))) {

                TElSAMLAssertionType s = null;

                // Any other local name in the assertion namespace aborts the load, and children
                // already added stay in the list.
                if (subNode.getLocalName().equals("AssertionIDRef"))

                    s = new TElSAMLAssertionIDRefElement();

                else if (subNode.getLocalName().equals("AssertionURIRef"))

                    s = new TElSAMLAssertionURIRefElement();

                else if (subNode.getLocalName().equals("Assertion"))

                    s = new TElSAMLAssertionElement();

                else if (subNode.getLocalName().equals("EncryptedAssertion"))

                    s = new TElSAMLEncryptedAssertionElement();

                else
                    throw new EElSAMLError(725009, "Invalid XML element.");

                ((TElSAMLElement) s).loadFromXML((TElXMLDOMElement) subNode);

                FAssertions.add_2(s);

            }

        }
	}
	
	@Override
	public TElXMLDOMElement  saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result;

        int i;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && document != null)
		        SBDumper.Dumper.writeString((TSBDumperDetailLevel) TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAdviceElement", "SaveToXML", "Document: " + document.getInnerXML());
		    
        // The element is rebuilt from the list on every call; the other-objects list is not
        // written.
        result = (TElXMLDOMElement) SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:assertion", "Advice", FCustomPrefix);

        // Each child takes this element's custom prefix before saving, so the whole subtree shares
        // one prefix; two entries yield two children in index order 0, 1.
        for(i = 0; i <= FAssertions.getCount() - 1; ++i) {

            ((TElSAMLAssertionType) FAssertions.getItem(i)).setCustomPrefix(FCustomPrefix);

            result.appendChild(((TElSAMLAssertionType) FAssertions.getItem(i)).saveToXML(document, formatter));

        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
		        SBDumper.Dumper.writeString((TSBDumperDetailLevel) TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAdviceElement", "SaveToXML", "Result: " + result.getInnerXML());
		    

        return result;
	}
	
    /**
     * Frees every entry of both lists and then empties them, so the lists can be refilled by a
     * later load.
     */
    private final void cleanup()
	{
	    int i;
	    
	    for(i = 0; i <= FAssertions.getCount() - 1; ++i)
	    {
	    	{
	    		Object[] ref0 = {(TElSAMLAssertionType)FAssertions.getItem(i)};
	    		SBUtils.freeAndNil(ref0);
	    	}	
	    }
	    
	    for(i = 0; i <= FOthers.getCount() - 1; ++i)
	    {
            {
	    		Object[] ref0 = {(DestructibleObject)FOthers.getItem(i)};
	    		SBUtils.freeAndNil(ref0);
	    	}         
		}   

		FAssertions.clear();
	    FOthers.clear();
	}    
	
	/**
	 * cleanup must run before the two lists are freed, because it walks them to free their
	 * contents.
	 */
	@Override
	public void Destroy()
	{
		cleanup();
		
		{
			Object[] ref1 = {FAssertions};
			SBUtils.freeAndNil(ref1);
			FAssertions = (ArrayList) ref1[0];
		}
		
		{
			Object[] ref1 = {FOthers};
			SBUtils.freeAndNil(ref1);
			FOthers = (ArrayList) ref1[0];
		}
		
		super.Destroy();
	}
	

	/**
	 * Appends with no type or duplicate check; the element takes ownership and frees the assertion
	 * on clear or Destroy.
	 */
	public final int addAssertion(TElSAMLAssertionType value)
	{
		return FAssertions.add_2(value);
	}
	
	@Override
	public void clear()
	{
		cleanup();
		super.clear();
	}
	
	public final TElSAMLAssertionType getAssertion(int Index)
	{
		// Out-of-range indexes yield null instead of an exception: with two assertions, 0 and 1
		// return entries, while -1 or 2 return null.
		return (Index < 0 || FAssertions.getCount() <= Index) ? null : (TElSAMLAssertionType)FAssertions.getItem(Index);
	}
	
	public final int getAssertionCount()
	{
		return FAssertions.getCount();
	}
	
    /**
     * Returns the live list rather than a copy; objects added to it are freed by cleanup.
     */
    public ArrayList/*of DestructibleObject*/ getOthers()
	{
		return FOthers;
	}
    
    
	/**
	 * Out-of-range indexes are ignored; the entry is only dropped from the list and not freed, so
	 * cleanup will no longer free it.
	 */
	public final void removeAssertion(int Index)
	{
		if (Index >= 0 && FAssertions.getCount() > Index)
            FAssertions.removeAt(Index);
    }
}
