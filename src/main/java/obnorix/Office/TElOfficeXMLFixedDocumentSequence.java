/*
 * Reads a FixedDocumentSequence element into an ordered list of document reference strings that
 * are kept unique and non-empty. loadFromXML first clears the list and checks the element's local
 * name and namespace. It then walks the element's direct children and passes the Source attribute
 * of each DocumentReference element through add, so duplicate references collapse into one entry.
 * saveToXML always throws, so this element can be read but not written.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElOfficeXMLFixedDocumentSequence extends TElXMLCustomElement
{
	/**
	 * Holds the Source values in document order; a position in this list is the index that add
	 * returns and that getDocumentReference and delete take.
	 */
	TElStringList FDocumentReferences = new TElStringList();
	
	public TElOfficeXMLFixedDocumentSequence()
	{
	}
	
	@Override
	public void  Destroy()
	{
		// The list is passed through a one-element array so freeAndNil can replace the reference,
		// and the field is then read back from that slot.
		Object[] tempObject_ = new Object[1];
		tempObject_[0] = FDocumentReferences;
		SBUtils.freeAndNil(tempObject_);
		FDocumentReferences = (TElStringList)tempObject_[0];
		
		super.Destroy();
		
	}
	
	/**
	 * Adds a document reference unless it is already present; returns its index, or -1 for an empty value.
	 */
	public final int add(String DocumentReference)
	{
		int Result = 0;
		
		if ((DocumentReference == null) || (DocumentReference.length() <= 0))
		{
			Result = -1;
			return Result;
		}
		// A repeated value returns the index found here, so adding "a", "b", "a" returns 0, 1, 0
		// and leaves a count of two.
		Result = FDocumentReferences.indexOf(DocumentReference);
		if (Result < 0)
			Result = FDocumentReferences.add(DocumentReference);
		String[] stempVar0 = new String[1];
		ArrayHelper.nullStringElement(stempVar0, 0);
		stempVar0[0] = DocumentReference;
		SBUtils.releaseString(stempVar0);
		
		return Result;
	}
	
	@Override
	public void  clear()
	{
		super.clear();
		FDocumentReferences.clear();
	}
	
	public final void  delete(int Index)
	{
		FDocumentReferences.removeAt(Index);
	}
	
	public final int getCount()
	{
		return 	getDocumentReferenceCount();
	}
	
	public final String getDocumentReference(int Index)
	{
		return 	FDocumentReferences.getString(Index);
	}
	
	public final int getDocumentReferenceCount()
	{
		return 	FDocumentReferences.getCount();
	}
			
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument ParentDocument, TElXMLCustomFormatter Formatter)  
	{
		throw new EElOfficeXMLError(733186, "Not implemented");
	}
	
	
	@Override
	public void loadFromXML(TElXMLDOMElement Element)  
	{
		// Clearing comes first, so if validation fails the list is empty rather than holding
		// references from an earlier load.
		clear();
		if (Element == null)
			throw new EElOfficeXMLParseError(734211, "No XML element available");
		if (!(Element instanceof TElXMLDOMElement) || !Element.getLocalName().equals("FixedDocumentSequence") || !SBOfficeXMLCore.oxpsNamespace.isEqual(Element.getNamespaceURI()))
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
		FXMLElement = Element;
		TElXMLDOMNode Child;
		Child = Element.getFirstChild();
		while (Child != null)
		{
			// node type 1 is an element node
			if ((Child.getNodeType() == 1) && Child.getLocalName().equals("DocumentReference") && SBOfficeXMLCore.oxpsNamespace.isEqual(Child.getNamespaceURI()))
			{
				add(((TElXMLDOMElement) Child).getAttribStrings("Source"));
			}
			Child = Child.getNextSibling();
		}
	}


	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		;
	}
}
