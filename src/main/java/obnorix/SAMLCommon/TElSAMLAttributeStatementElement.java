/*
 * Models a SAML attribute statement that holds plain and encrypted attributes side by side under
 * their common base type. Loading validates the element, clears old content and builds one object
 * per child. Saving writes an AttributeStatement in the assertion namespace, with each item's own
 * output in list order. Items added here belong to the statement: cleanup passes each one to
 * freeAndNil and empties the list, and it runs on both clear and Destroy.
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
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLAttributeStatementElement extends TElSAMLStatementAbstractType
{
	protected ArrayList FAttributes = new ArrayList();

	static 
	{
		fpc_init_typed_consts_helper();
	}

	private final void cleanup() 
{
// Items are released one by one and then the list is emptied; freeAndNil only resets the temporary
// slot, so the clear call is what drops the references.
for (int i = 0;i <= FAttributes.getCount() - 1;i++)
{
Object tempObject0[] = {(TElSAMLAttributeType) (FAttributes.getItem(i))};
SBUtils.freeAndNil(tempObject0);
}
FAttributes.clear();

	
}

	public static void fpc_init_typed_consts_helper() 
	{
	}

	@Override
	public void Destroy() 
	{	
		cleanup();
		Object tempObject0[] = {FAttributes};
		SBUtils.freeAndNil(tempObject0);
		FAttributes = (ArrayList) tempObject0[0];
		super.Destroy();

	}

	/**
	 * The attribute becomes owned by the statement, since clear and Destroy hand it to freeAndNil;
	 * the returned int is whatever add_2 gives.
	 */
	public final int addAttribute(TElSAMLAttributeType attribute) 
	{
		int Result = 0;
		Result = FAttributes.add_2(attribute);
		return Result;
		
	}

	@Override
	public void clear() 
	{	
		cleanup();
		super.clear();

	}

	public final TElSAMLAttributeType getAttribute(int index) 
	{
		TElSAMLAttributeType Result = null;
		if (index < 0 || FAttributes.getCount() <= index) 
		{
			Result = null;
		}
		else 
		{
			Result = (TElSAMLAttributeType) (FAttributes.getItem(index));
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
		if (elem == null) 
		{
			throw new EElSAMLError(725003, "No XML element available.");
		}
		// Only the local name is checked here; the element's own namespace is not.
		if (ArrayHelper.compare(elem.getLocalName(), "AttributeStatement") != 0) 
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		// clear runs after validation, so a wrong element leaves the previous content in place.
		clear();
		FXMLElement = elem;
		TElXMLDOMNode _tempNode1 = elem.getFirstChild();
		TElXMLDOMNode el = _tempNode1;
		while (el != null)
		{
			// Non-element nodes, and elements from other namespaces, are skipped without error.
			if ((el instanceof TElXMLDOMElement) && ArrayHelper.compare(el.getNamespaceURI(), "urn:oasis:names:tc:SAML:2.0:assertion") == 0) 
			{
				if (ArrayHelper.compare(el.getLocalName(), "Attribute") != 0) 
				{
					// Any other local name in the assertion namespace aborts the load; attributes
					// parsed before it stay in the list, because clear already ran.
					if (ArrayHelper.compare(el.getLocalName(), "EncryptedAttribute") != 0) 
					{
						throw new EElSAMLError(725009, "Invalid XML element.");
					}
					TElSAMLAttributeType newAttr = new TElSAMLEncryptedAttributeElement();
					newAttr.loadFromXML((TElXMLDOMElement) el);
					FAttributes.add_2(newAttr);
				}
				else 
				{
					TElSAMLAttributeElement newAttr1 = new TElSAMLAttributeElement();
					newAttr1.loadFromXML((TElXMLDOMElement) el);
					FAttributes.add_2(newAttr1);
				}
				
			}
			_tempNode1 = el.getNextSibling();
			el = _tempNode1;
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
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && doc != null) 
		{
			String[] tempStr = new String[1];
			ArrayHelper.init(tempStr, 0);
			tempStr[0] = "";
			ArrayHelper.concat(tempStr, "Document: ", doc.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAttributeStatementElement", "SaveToXML", tempStr[0]);
		}
		Result = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:assertion", "AttributeStatement");
		for (int i = 0;i <= FAttributes.getCount() - 1;i++)
		{
			// Each item writes itself, so an encrypted attribute produces its own element here and
			// the load order is kept.
			Result.appendChild(((TElSAMLAttributeType) (FAttributes.getItem(i))).saveToXML(doc, formatter));
		}
		TElDumper dumper1 = SBDumper.Dumper;
		if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0 && Result != null) 
		{
			String[] tempStr1 = new String[1];
			ArrayHelper.init(tempStr1, 0);
			tempStr1[0] = "";
			ArrayHelper.concat(tempStr1, "Result: ", Result.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAttributeStatementElement", "SaveToXML", tempStr1[0]);
		}
		return Result;
		
	}

	public TElSAMLAttributeStatementElement() 
	{
		super();
	}

}
