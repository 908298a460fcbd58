package obnorix.XML.Security;

import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/** 
* <summary>
* The class representing the &lt;Object&gt; XML element.
* </summary>
* <remarks>
* &lt;Object&gt; element is designed to hold signature-unrelated data and should never be used as a container for signature-related elements.
* </remarks>
*/
public class TElXMLObject extends TElXMLCustomElement
{
	
	protected ArrayList FDataList;
	protected String FID;
	protected String FMimeType;
	protected String FEncoding;
	
	@Override
	public  void Destroy()
	{
		// Data items are freed before the list that holds them.
		clearData();
		Object[] os = {FDataList};
		SBUtils.freeAndNil(os);
		FDataList = (ArrayList) os[0];
		String[] idRef = new String[1];
		ArrayHelper.initStrings(idRef, 0);
		idRef[0] = FID;
		SBUtils.releaseString(idRef);
		FID = idRef[0];
		String[] mimeTypeRef = new String[1];
		ArrayHelper.initStrings(mimeTypeRef, 0);
		mimeTypeRef[0] = FMimeType;
		SBUtils.releaseString(mimeTypeRef);
		FMimeType = mimeTypeRef[0];
		String[] encodingRef = new String[1];
		ArrayHelper.initStrings(encodingRef, 0);
		encodingRef[0] = FEncoding;
		SBUtils.releaseString(encodingRef);
		FEncoding = encodingRef[0];
		super.Destroy();
	}
	
	@Override
	public  void clear()
	{
		super.clear();
		clearData();
		// Attributes reset to the empty XML string, which isEmpty and saveToXML treat the same as
		// null.
		FID = SBXMLDefs.EmptyXMLString;
		FMimeType = SBXMLDefs.EmptyXMLString;
		FEncoding = SBXMLDefs.EmptyXMLString;
	}
	
	public final void clearData()
	{
		int RC;
		for (RC = 0; RC <= FDataList.getCount() - 1; RC++)
		{
			((EventSender)(FDataList.getItem(RC))).Free();
			// The slot is nulled after Free so no freed object remains in the list.
			FDataList.setItem(RC,null);
		}
		FDataList.clear();
	}
	
	/** 
	* <summary>
	* A list of XML elements or raw data (if any exists) the object contains.
	* </summary>
	* <remarks> List elements contain non-signature-related data.
	* The elements should never be used as containers for signature-related elements. </remarks>
	*/
	public ArrayList getDataList()
	{
		// Returns the live list. Items added through it become owned and are freed by clearData.
		return FDataList;
	}
	
	/** 
	* <summary>
	* The &lt;Object&gt; element's Encoding attribute, as specified in the W3C XML Signature standard.
	* </summary>
	*/
	public String getEncoding()
	{
		return FEncoding;
	}
	
	/** 
	* <summary>
	* The &lt;Object&gt; element's ID attribute.  This attribute's value uniquely identifies this object.
	* </summary>
	* <remarks>
	* If omitted, the ID attribute will not be present in the &lt;Object&gt; element saved to an XML document.
	* </remarks>
	*/
	public String getID()
	{
		return FID;
	}
	
	/** 
	* <summary>
	* The &lt;Object&gt; element's MimeType attribute, as specified in the W3C XML Signature standard.
	* </summary>
	*/
	public String getMimeType()
	{
		String Result;
		Result = FMimeType;
		return Result;
	}
	
	/** 
	* <summary>
	* Indicates that elements of the class contain no data.
	* </summary>
	* <remarks>
	* When false the object contains data that can be added to an XML document. Otherwise the object contains no data and should be ignored.
	* </remarks>
	*/
	public final boolean isEmpty()
	{
		// Returns true only when Id, MimeType and Encoding are all null or empty and the data list
		// has no items.
		String val;
		boolean Result;
		val = FID;
		Result = (val == null ? 0 : val.length()) == 0;
		if (Result)
		{
			val = FMimeType;
			Result = (val == null ? 0 : val.length()) == 0;
			if (Result)
			{
				val = FEncoding;
				Result = (val == null ? 0 : val.length()) == 0;
				if (Result)
				{
					Result = FDataList.getCount() == 0;
				}
			}
		}
		return Result;
	}
	
	/**
	 * Loads the given XML element into the &lt;Object&gt; XML element.
	 * 
	 * @param xmlElement
	 */
	@Override
	public void loadFromXML(TElXMLDOMElement xmlElement)
	{
		TElXMLDOMNode oChild;
		TElXMLSignatureProperties oSigProp;
		TElXMLManifest oManifest;
		TElXMLSignature oSig;
		String sChValue;
		// Clearing comes before validation, so even a call that throws discards the previous
		// contents.
		clear();
		
		if (xmlElement == null)
		{
			throw new EElXMLSecurityError(725006, "No XML element available.");
		}
		if ((ArrayHelper.compareStrings(xmlElement.getLocalName(), "Object") != 0) || (ArrayHelper.compareStrings(xmlElement.getNamespaceURI(), 
				"http://www.w3.org/2000/09/xmldsig#") != 0) && (ArrayHelper.compareStrings(xmlElement.getPrefix(), "ds") != 0))
		{
			throw new EElXMLSecurityError(725009, "Invalid XML element: expected %s:%s element", "ds",
				"Object");
		}
		// Keeps the source element that was loaded.
		FXMLElement = xmlElement;
		FID = xmlElement.getAttribStrings("Id");
		FMimeType = xmlElement.getAttribStrings("MimeType");
		FEncoding = xmlElement.getAttribStrings("Encoding");
		oChild = xmlElement.getFirstChild();
		while (oChild != null)
		{
			// element node (type 1) in the XML-DSig namespace
			if ((oChild.getNodeType() == 1) && ((ArrayHelper.compareStrings(oChild.getNamespaceURI(), 
					"http://www.w3.org/2000/09/xmldsig#") == 0) || (ArrayHelper.compareStrings(oChild.getPrefix(), "ds") == 0)))
			{
				if (ArrayHelper.compareStrings(oChild.getLocalName(), "SignatureProperties") == 0)
				{
					oSigProp = new TElXMLSignatureProperties();
					// The item joins the list before it is loaded, so if loadFromXML throws, the
					// partly loaded object is still owned and freed by a later clear or Destroy.
					FDataList.add_2(oSigProp);
					oSigProp.loadFromXML((TElXMLDOMElement)oChild);
				}
				else if (ArrayHelper.compareStrings(oChild.getLocalName(), "Manifest") == 0)
				{
					oManifest = new TElXMLManifest();
					FDataList.add_2(oManifest);
					oManifest.loadFromXML((TElXMLDOMElement)oChild);
				}
				else if (ArrayHelper.compareStrings(oChild.getLocalName(), "Signature") == 0)
				{
					oSig = new TElXMLSignature();
					FDataList.add_2(oSig);
					oSig.loadFromXML((TElXMLDOMElement)oChild);
				}
				else
				{
					// Other XML-DSig elements are kept as deep clones, not as references into the
					// source document.
					FDataList.add_2(oChild.cloneNode(true));
				}
			}
			// text node (type 3): whitespace-only text is skipped
			else if (oChild.getNodeType() == 3)
			{
				// Whitespace-only text is dropped. Non-blank text is kept as a clone of the
				// original, untrimmed node.
				sChValue = SBStrUtils.stringTrim(oChild.getNodeValue());
				if ((sChValue == null ? 0 : sChValue.length()) > 0)
				{
					FDataList.add_2(oChild.cloneNode(true));
				}
			}
			else
			{
				// Comments, processing instructions and elements from other namespaces are kept as
				// clones.
				FDataList.add_2(oChild.cloneNode(true));
			}
			
			oChild = oChild.getNextSibling();
		}
	}
	
	/**
	 * Saves the object into an XML document using the specified XML document and an XML transformer.
	 * 
	 * @param xmlDocument
	 * @param xmlFormatter
	 */
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument xmlDocument, TElXMLCustomFormatter xmlFormatter)
	{
		TElXMLDOMElement Result;
		int RC;
		TElXMLDOMElement ief;
		if (xmlDocument == null)
		{
			throw new EElXMLSecurityError(725002, "No XML document available.");
		}
		Result = xmlDocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Object");
		// FXMLElement now refers to the newly created output element, replacing any element loaded
		// earlier.
		FXMLElement = Result;
		// Null or empty attributes are omitted from the output.
		if ((FID == null ? 0 : FID.length()) > 0)
		{
			Result.setAttribStrings("Id", FID);
		}
		if ((FMimeType == null ? 0 : FMimeType.length()) > 0)
		{
			Result.setAttribStrings("MimeType", FMimeType);
		}
		if ((FEncoding == null ? 0 : FEncoding.length()) > 0)
		{
			Result.setAttribStrings("Encoding", FEncoding);
		}
		// Items of any other type are skipped without error.
		for (RC = 0; RC <= FDataList.getCount() - 1; RC++)
		{
			if (FDataList.getItem(RC) instanceof TElXMLSignatureProperties)
			{
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, xmlFormatter, Result, (TElXMLCustomElement)(FDataList.getItem(RC)), xmlDocument);
			}
			else if (FDataList.getItem(RC) instanceof TElXMLManifest)
			{
				// Push and pop bracket the manifest's own saveToXML, so the formatter state is
				// restored before the element is appended to Result.
				TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, xmlFormatter, Result);
				ief = ((TElXMLManifest)(FDataList.getItem(RC))).saveToXML(xmlDocument, xmlFormatter);
				TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, xmlFormatter);
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, xmlFormatter, Result, ief);
			}
			else if (FDataList.getItem(RC) instanceof TElXMLSignature)
			{
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, xmlFormatter, Result, (TElXMLCustomElement)(FDataList.getItem(RC)), xmlDocument);
			}
			else if (FDataList.getItem(RC) instanceof TElXMLDOMNode)
			{
				// Nodes are cloned into the target document, so the stored nodes stay owned by the
				// list and the object can be saved again.
				Result.appendChild(((TElXMLDOMNode)(FDataList.getItem(RC))).cloneNode(true, xmlDocument));
			}
			
		}
		return Result;
	}
	
	/** 
	* <summary>
	* The &lt;Object&gt; element's Encoding attribute, as specified in the W3C XML Signature standard.
	* </summary>
	*/
	public void setEncoding(String Value)
	{
		FEncoding = Value;
	}
	
	/** 
	* <summary>
	* The &lt;Object&gt; element's ID attribute.  This attribute's value uniquely identifies this object.
	* </summary>
	* <remarks>
	* If omitted, the ID attribute will not be present in the &lt;Object&gt; element saved to an XML document.
	* </remarks>
	*/
	public void setID(String Value)
	{
		FID = Value;
	}
	
	/** 
	* <summary>
	* The &lt;Object&gt; element's MimeType attribute, as specified in the W3C XML Signature standard.
	* </summary>
	*/
	public void setMimeType(String Value)
	{
		FMimeType = Value;
	}
	
	static  {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	public TElXMLObject()
	{
		super();
		FDataList = new ArrayList();
		FID = SBXMLDefs.EmptyXMLString;
		FMimeType = SBXMLDefs.EmptyXMLString;
		FEncoding = SBXMLDefs.EmptyXMLString;
		
	}
}
