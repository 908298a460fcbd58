/*
 * Owns an ordered collection of key encryptor elements and maps it to and from a keyEncryptors
 * element. Items enter through add, insert or loadFromXML and are released by delete, clear and
 * Destroy, so the collection owns every item it holds. loadFromXML builds a password key encryptor
 * for each keyEncryptor child. saveToXML appends each item in order through the formatter.
 */
package obnorix.Office;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElOfficeXMLKeyEncryptors extends TElXMLCustomElement
{
	protected ArrayList FKeyEncryptors;
	
	public TElOfficeXMLKeyEncryptors()
	{
		FKeyEncryptors = new ArrayList();
		
		
	}
	
	@Override
	public void  Destroy()
	{
		// clear must run first because it iterates over FKeyEncryptors to free each item, and the
		// next steps release that list.
		clear();
		Object[] tempObject_ = new Object[1];
		tempObject_[0] = FKeyEncryptors;
		SBUtils.freeAndNil(tempObject_);
		FKeyEncryptors = (ArrayList)tempObject_[0];
		super.Destroy();
	}
	
	
	public final int add(TElOfficeXMLKeyEncryptor KeyEncryptor)
	{
		if (KeyEncryptor == null)
			return -1;
		else
			return FKeyEncryptors.add_2(KeyEncryptor);
	}
	
	
	@Override
	public void  clear()
	{
		super.clear();
		// Each item is freed and its slot set to null before the list is emptied; any reference
		// obtained earlier from getKeyEncryptor then points at a freed object.
		for (int i = 0,
		 tempValue_ = (FKeyEncryptors.getCount() - 1); i <= tempValue_; i++)
		{
			((TElOfficeXMLKeyEncryptor)(FKeyEncryptors.getItem(i))).Free();
			FKeyEncryptors.setItem(i, null);
		}
		FKeyEncryptors.clear();
	}
	
	
	public final void  delete(int Index)
	{
		// The valid range is 0 to getCount() - 1, so with two items an index of 2 or -1 throws; a
		// valid item is freed before its slot is removed.
		if ((Index < 0) || (getCount() <= Index))
			throw new EElOfficeXMLError(733187, "Index out of bounds (%d)", Index);
		((TElOfficeXMLKeyEncryptor)(FKeyEncryptors.getItem(Index))).Free();
		FKeyEncryptors.removeAt(Index);
	}
	
	
	public final int getCount()
	{
		return FKeyEncryptors.getCount();
	}
	
	
	public final TElOfficeXMLKeyEncryptor getKeyEncryptor(int Index)
	{
		if ((Index < 0) || (getCount() <= Index))
			throw new EElOfficeXMLError(733187, "Index out of bounds (%d)", Index);
		
		return (TElOfficeXMLKeyEncryptor)(FKeyEncryptors.getItem(Index));
	}
	
	
	public final void  insert(int Index, TElOfficeXMLKeyEncryptor KeyEncryptor)
	{
		FKeyEncryptors.insert(Index, KeyEncryptor);
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument ParentDocument, TElXMLCustomFormatter Formatter)  
	{
		TElXMLDOMElement Result;
		
		if (ParentDocument == null)
			throw new EElOfficeXMLError(734212, "No XML document available");
		
		Result = ParentDocument.createElementNS("http://schemas.microsoft.com/office/2006/encryption", "keyEncryptors");
		FXMLElement = Result;
		
		for (int i = 0,
		 tempValue_ = (getCount() - 1); i <= tempValue_; i++)
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,  Formatter, Result, getKeyEncryptor(i), ParentDocument);
		
		return Result;
	}
	
	
	@Override
	public void loadFromXML(TElXMLDOMElement Element)  
	{
		clear();
		if (Element == null)
			throw new EElOfficeXMLParseError(734211, "No XML element available");
		if (!(Element instanceof TElXMLDOMElement) || !Element.getLocalName().equals("keyEncryptors") || !Element.getNamespaceURI().equals("http://schemas.microsoft.com/office/2006/encryption"))
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
		FXMLElement = Element;
		
		TElOfficeXMLPasswordKeyEncryptor Encryptor;
		TElXMLDOMNode Child = Element.getFirstChild();
		
		while (Child != null)
		{
			// node type 1 is an element node
			if ((Child.getNodeType() == 1) && Child.getLocalName().equals("keyEncryptor"))
			{
				Encryptor = new TElOfficeXMLPasswordKeyEncryptor();
				try
				{
					Encryptor.loadFromXML(((TElXMLDOMElement) Child));
					// An encryptor joins the list only after it loads successfully; if loading
					// throws, it is freed and the error is rethrown, while encryptors already
					// added from earlier children stay in the list.
					FKeyEncryptors.add_2(Encryptor);
				}
				catch (Throwable E)
				{
					Object[] tempObject_ = new Object[1];
					tempObject_[0] = Encryptor;
					SBUtils.freeAndNil(tempObject_);
					Encryptor = (TElOfficeXMLPasswordKeyEncryptor)tempObject_[0];
					throw E;
				}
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
