/*
 * Models a SAML attribute query: a subject query that also carries a list of attribute elements.
 * Loading runs the base parsing first, then adds one attribute per saml:Attribute child. Saving
 * lets the base build the element and appends each listed attribute after its content, in list
 * order. clear and Destroy both release the listed items through cleanup.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLAttributeQueryElement extends TElSAMLSubjectQueryAbstractType
{
	protected ArrayList FAttributes = new ArrayList();

	static 
	{
		fpc_init_typed_consts_helper();
	}

	private final void cleanup() 
{
SBXMLSAMLCore.freeList(FAttributes);

	
}

	public static void fpc_init_typed_consts_helper() 
	{
	}

	@Override
	public void Destroy() 
	{	
		cleanup();
		// freeAndNil takes a one-element array so it can reset the slot, and the field is read
		// back from it; the items themselves are handled by cleanup first.
		Object tempObject0[] = {FAttributes};
		SBUtils.freeAndNil(tempObject0);
		FAttributes = (ArrayList) tempObject0[0];
		super.Destroy();

	}

	public final int addAttribute() 
	{
		int Result = 0;
		Result = FAttributes.add_2(new TElSAMLAttributeElement());
		return Result;
		
	}

	@Override
	public void clear() 
	{	
		cleanup();
		super.clear();

	}

	public final TElSAMLAttributeElement getAttribute(int index) 
	{
		TElSAMLAttributeElement Result = null;
		// Negative indexes, and indexes at or past the count, give null; with 2 items, index 2
		// returns null.
		if (index < 0 || FAttributes.getCount() <= index) 
		{
			Result = null;
		}
		else 
		{
			Result = (TElSAMLAttributeElement) (FAttributes.getItem(index));
		}
		
		return Result;
		
	}

	public final int getAttributeCount() 
	{
		int Result = 0;
		Result = FAttributes.getCount();
		return Result;
		
	}

	@Override
	public void loadFromXML(TElXMLDOMElement elem) 
	{
		super.loadFromXML(elem);
		TElXMLNamespaceMap ns = new TElXMLNamespaceMap();
		TElXMLNodeSet attrs = null;
		try
		{
			ns.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
			// The saml prefix is bound to the SAML 2.0 assertion namespace through ns, so matching
			// depends on the namespace, not on the prefix the document uses.
			attrs = elem.selectNodes("saml:Attribute", ns);
			if (attrs != null) 
			{
				int i = 0;
				// The do-while runs only when stop is not negative; for 3 nodes stop is 2 and i
				// takes 0, 1, 2.
				int stop = attrs.getCount() - 1;
				if (stop >= 0) 
				do
				{
					TElSAMLAttributeElement a = new TElSAMLAttributeElement();
					a.loadFromXML((TElXMLDOMElement) (attrs.getNode(i)));
					FAttributes.add_2(a);
					i++;
				}
				while (!(stop < i));
			}
			
		}
		finally
		{
			// Runs even if an attribute fails to load, so the node set and namespace map are
			// released on both paths.
			Object tempObject1[] = {attrs};
			SBUtils.freeAndNil(tempObject1);
			attrs = (TElXMLNodeSet) tempObject1[0];
			Object tempObject2[] = {ns};
			SBUtils.freeAndNil(tempObject2);
			ns = (TElXMLNamespaceMap) tempObject2[0];
		}
	}

	public final void removeAttribute(int index) 
	{
		if (index >= 0 && FAttributes.getCount() > index) 
		{
			FAttributes.removeAt(index);
		}

	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) 
	{
		TElXMLDOMElement Result = null;
		Result = super.saveToXML(doc, formatter);
		int i = 0;
		int stop = FAttributes.getCount() - 1;
		if (stop >= 0) 
		do
		{
			Result.appendChild(((TElSAMLAttributeElement) (FAttributes.getItem(i))).saveToXML(doc, formatter));
			i++;
		}
		while (!(stop < i));
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && Result != null) 
		{
			String[] tempStr = new String[1];
			ArrayHelper.init(tempStr, 0);
			tempStr[0] = "";
			ArrayHelper.concat(tempStr, "Result: ", Result.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLAttributeQueryElement", "SaveToXML", tempStr[0]);
		}
		return Result;
		
	}

	public TElSAMLAttributeQueryElement() 
	{
		super();
		FElementName = "AttributeQuery";
	}

}
