/*
 * Holds a SOAP envelope, either parsed or newly built, along with the WS-Security headers and
 * signature handlers found in it or added to it. loadFromXML checks that the root is an Envelope
 * in the SOAP 1.1 or 1.2 namespace and wraps it. It then scans the header blocks for Security
 * elements and the whole envelope for ds:Signature elements. Every handler sits in
 * FSignatureHandlers, and those also listed in FOwnSignatureHandlers are freed by this message;
 * the others stay with the caller. Every load and create calls clear first, and most other
 * operations throw unless an envelope is loaded.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElXMLSOAPMessage extends TSBBaseObject
{
	/**
	 * All registered handlers in index order, owned or not. Indices returned by addSignature and
	 * used by getSignatureHandler refer to this list.
	 */
	ArrayList FSignatureHandlers;
	/**
	 * The subset of FSignatureHandlers that this message frees, in clear and in removeSignature.
	 */
	ArrayList FOwnSignatureHandlers;
	/**
	 * Owned WS-Security wrappers, freed in clear.
	 */
	ArrayList FSecurityHeaders;
	TElXMLSOAPEnvelope FEnvelope;
	/**
	 * Creates the Header if it is missing, builds a Security element under it, and also registers
	 * that element as a header block, linking the two through setHeaderBlock. Returns the new
	 * index in FSecurityHeaders.
	 */
	public final int addSecurityHeader()
	{
		int result;
		TElXMLWSSESecurity Block;
		if (FEnvelope == null || FEnvelope.getXMLElement() == null)
			throw new EElXMLSOAPError(729105, "SOAP message is not loaded");
		if (FEnvelope.getHeader() == null)
			FEnvelope.createHeader();
		Block = new TElXMLWSSESecurity(FEnvelope.getHeader().getXMLElement());
		// The Security object is listed before its header block is loaded. If loadBlockFromXML
		// throws, it stays in the list until a later clear frees it.
		result = FSecurityHeaders.add(Block);
		
		Block.setHeaderBlock(FEnvelope.getHeader().loadBlockFromXML(Block.getXMLElement()));
		return result;
	}
	
	public final int addSignature(TElXMLSOAPCustomSignatureHandler Handler)
	{
		int result;
		result = addSignature(Handler, false);
		return result;
	}
	
	public final int addSignature(TElXMLSOAPCustomSignatureHandler Handler, boolean Own)
	{
		int result;
		if (FEnvelope == null || FEnvelope.getXMLElement() == null)
			throw new EElXMLSOAPError(729105, "SOAP message is not loaded");
		// The license check runs before any state changes, so a rejected handler is neither reset
		// nor registered.
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(4))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		// The handler is reset and linked back to this message before it is stored. Adding the
		// same handler twice lists it twice.
		Handler.reset();
		Handler.FSOAPMessage = this;
		result = FSignatureHandlers.add(Handler);
		// With Own true, this message frees the handler on clear or removeSignature. Otherwise the
		// caller keeps ownership.
		if (Own)
			FOwnSignatureHandlers.add(Handler);
		return result;
	}
	
	public final void clear()
	{
		// The envelope is freed first. Then only owned handlers are freed, and both handler lists
		// are emptied, so non-owned handlers stay alive but are no longer referenced here.
		Object[] tempObjArray = {FEnvelope};
		SBUtils.freeAndNil(tempObjArray);
		FEnvelope = (TElXMLSOAPEnvelope) tempObjArray[0];
		int tmp = FOwnSignatureHandlers.getCount() - 1;
		if (tmp >= 0)
		{
			int i = 0;
			do 
			{
				((TElXMLSOAPCustomSignatureHandler) FOwnSignatureHandlers.getItem(i)).Free();
				FOwnSignatureHandlers.setItem(i, null);
				i++;
			}
			while (i <= tmp);
		}
		FOwnSignatureHandlers.clear();
		FSignatureHandlers.clear();
		tmp = FSecurityHeaders.getCount() - 1;
		if (tmp >= 0)
		{
			int i = 0;
			do 
			{
				((TElXMLWSSESecurity) FSecurityHeaders.getItem(i)).Free();
				FSecurityHeaders.setItem(i, null);
				i++;
			}
			while (i <= tmp);
		}
		FSecurityHeaders.clear();
	}
	
	public final void completeAsyncSign(TElXMLSOAPCustomSignatureHandler Handler, TElDCAsyncState State)
	{
		Handler.completeAsyncSign(State);
	}
	
	public final void createEnvelope(TElXMLDOMDocument Document, short SoapVersion)
	{
		// The default prefix is "SOAP-ENV" for version 1 and "env" for any other value.
		createEnvelope(Document, SoapVersion, ((SoapVersion != 1)?"env":"SOAP-ENV"));
	}
	
	public final void createEnvelope(TElXMLDOMDocument Document, short SoapVersion, String Prefix)
	{
		// Existing state is discarded before validation, so a failed create leaves an empty
		// message.
		clear();
		if (Document == null)
			throw new EElXMLSOAPError(725002, "No XML document available.");
		// The document must have no root yet, because the new envelope becomes its document
		// element.
		if (Document.getDocumentElement() != null)
			throw new EElXMLSOAPError(729099, "The XML document already contains a DocumentElement");
		FEnvelope = new TElXMLSOAPEnvelope(Document, SoapVersion, "");
		// Any version other than 1 gets the SOAP 1.2 envelope namespace.
		if (SoapVersion != 1)
		{
			SBXMLUtils.addPrefixes(FEnvelope.getXMLElement(), Prefix, SBXMLDefs.xmlSOAPEnvelopeNamespace_v1_2.getDefaultVersion());
		}
		else
		{
			SBXMLUtils.addPrefixes(FEnvelope.getXMLElement(), Prefix, "http://schemas.xmlsoap.org/soap/envelope/");
		}
	}
	
	public final void createEnvelope(TElXMLDOMElement Element, short SoapVersion)
	{
		createEnvelope(Element, SoapVersion, ((SoapVersion != 1)?"env":"SOAP-ENV"));
	}
	
	public final void createEnvelope(TElXMLDOMElement Element, short SoapVersion, String Prefix)
	{
		clear();
		if (Element == null)
			throw new EElXMLSOAPError(725003, "No XML element available.");
		// Unlike the document overload, the element is not checked for existing content.
		FEnvelope = new TElXMLSOAPEnvelope(Element, SoapVersion, "");
		if (SoapVersion != 1)
		{
			SBXMLUtils.addPrefixes(FEnvelope.getXMLElement(), Prefix, SBXMLDefs.xmlSOAPEnvelopeNamespace_v1_2.getDefaultVersion());
		}
		else
		{
			SBXMLUtils.addPrefixes(FEnvelope.getXMLElement(), Prefix, "http://schemas.xmlsoap.org/soap/envelope/");
		}
	}
	
	/**
	 * Walks the header blocks in order and wraps each one whose element has the exact local name
	 * "Security" in the WSS secext 1.0 namespace. If there is no Header it returns with no change.
	 * Results are appended rather than replaced, so the list must be cleared beforehand, as
	 * loadFromXML does.
	 */
	public final void extractSecurityHeaders()
	{
		TElXMLDOMElement Element;
		TElXMLWSSESecurity Security;
		if (FEnvelope == null || FEnvelope.getXMLElement() == null)
			throw new EElXMLSOAPError(729105, "SOAP message is not loaded");
		if (FEnvelope.getHeader() == null)
			return;
		int tmp = FEnvelope.getHeader().getBlockCount() - 1;
		if (tmp >= 0)
		{
			int i = 0;
			do 
			{
				Element = FEnvelope.getHeader().getBlock(i).getXMLElement();
				if (Element != null && (ArrayHelper.compareStrings(Element.getLocalName(), "Security") == 0) && (ArrayHelper.compareStrings(Element.getNamespaceURI(), "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd") == 0))
				{
					// If loading from the block fails, this object is freed and the error
					// propagates. Security headers added earlier in the loop stay in the list.
					Security = new TElXMLWSSESecurity();
					try 
					{
						
						Security.loadFromHeaderBlock(FEnvelope.getHeader().getBlock(i));
						FSecurityHeaders.add(Security);
					}
					catch (Throwable e)
					{
						Object[] tempObjArray = {Security};
						SBUtils.freeAndNil(tempObjArray);
						Security = (TElXMLWSSESecurity) tempObjArray[0];
						throw e;
					}
				}
				i++;
			}
			while (i <= tmp);
		}
	}
	
	/**
	 * Binds ds to the XML-DSig namespace and selects Signature elements in it at any depth. Each
	 * match gets a handler from SBXMLSOAP.getSOAPSignatureHandler, and every extracted handler is
	 * owned by this message.
	 */
	public final void extractSignatures()
	{
		TElXMLNamespaceMap NM;
		TElXMLNodeSet NL;
		TElXMLSOAPCustomSignatureHandler Signature;
		if (FEnvelope == null || FEnvelope.getXMLElement() == null)
			throw new EElXMLSOAPError(729105, "SOAP message is not loaded");
		NM = new TElXMLNamespaceMap();
		try 
		{
			
			NM.addNamespace("ds", "http://www.w3.org/2000/09/xmldsig#");
			NL = FEnvelope.getXMLElement().selectNodes("//ds:Signature", NM);
			int tmp = NL.getCount() - 1;
			if (tmp >= 0)
			{
				int i = 0;
				do 
				{
					if (NL.getNode(i) instanceof TElXMLDOMElement)
					{
						Signature = SBXMLSOAP.getSOAPSignatureHandler((TElXMLDOMElement) NL.getNode(i));
						// A base handler is used when no specific handler is returned for the
						// element.
						if (Signature == null)
							Signature = new TElXMLSOAPBaseSignatureHandler(null);
						try 
						{
							
							Signature.loadFromXML((TElXMLDOMElement) NL.getNode(i), this);
							FSignatureHandlers.add(Signature);
							// Extracted handlers go into both lists, so clear and removeSignature
							// free them.
							FOwnSignatureHandlers.add(Signature);
						}
						catch (Throwable e)
						{
							Object[] tempObjArray = {Signature};
							SBUtils.freeAndNil(tempObjArray);
							Signature = (TElXMLSOAPCustomSignatureHandler) tempObjArray[0];
							throw e;
						}
					}
					i++;
				}
				while (i <= tmp);
			}
			Object[] tempObjArray = {NL};
			SBUtils.freeAndNil(tempObjArray);
			NL = (TElXMLNodeSet) tempObjArray[0];
		}
		finally
		{
			Object[] tempObjArray = {NM};
			SBUtils.freeAndNil(tempObjArray);
			NM = (TElXMLNamespaceMap) tempObjArray[0];
		}
	}
	
	public TElXMLSOAPEnvelope getEnvelope()
	{
		TElXMLSOAPEnvelope result;
		result = FEnvelope;
		return result;
	}
	
	public final boolean getIsSigned()
	{
		boolean result;
		// Becomes true as soon as any handler is registered, including handlers added through
		// addSignature that have not been calculated yet.
		result = getSignatureHandlerCount() > 0;
		return result;
	}
	
	public final short getSOAPVersion()
	{
		short result;
		if (FEnvelope == null)
			throw new EElXMLSOAPError(729105, "SOAP message is not loaded");
		result = FEnvelope.getSOAPVersion();
		return result;
	}
	
	public final TElXMLWSSESecurity getSecurityHeader(int index)
	{
		TElXMLWSSESecurity result;
		if (index < 0 || FSecurityHeaders.getCount() <= index)
			throw new EElXMLSOAPError(724995, "Index out of bounds (%d).", index);
		result = (TElXMLWSSESecurity) FSecurityHeaders.getItem(index);
		return result;
	}
	
	public final int getSecurityHeaderCount()
	{
		int result;
		result = FSecurityHeaders.getCount();
		return result;
	}
	
	public final TElXMLSOAPCustomSignatureHandler getSignatureHandler(int index)
	{
		TElXMLSOAPCustomSignatureHandler result;
		if (index < 0 || FSignatureHandlers.getCount() <= index)
			throw new EElXMLSOAPError(724995, "Index out of bounds (%d).", index);
		result = (TElXMLSOAPCustomSignatureHandler) FSignatureHandlers.getItem(index);
		return result;
	}
	
	public final int getSignatureHandlerCount()
	{
		int result;
		result = FSignatureHandlers.getCount();
		return result;
	}
	
	public final void loadFromXML(TElXMLDOMDocument Document)
	{
		// A null document also clears the message before throwing, the same as a null element in
		// the element overload.
		if (Document == null)
		{
			clear();
			throw new EElXMLSOAPError(725002, "No XML document available.");
		}
		loadFromXML(Document.getDocumentElement());
	}
	
	public final void loadFromXML(TElXMLDOMElement Element)
	{
		int Version = 0;
		clear();
		if (Element == null)
			throw new EElXMLSOAPError(725003, "No XML element available.");
		if (ArrayHelper.compareStrings(Element.getLocalName(), "Envelope") != 0)
			throw new EElXMLSOAPError(725009, "Invalid XML element.");
		// The namespace sets the version: the SOAP 1.1 envelope namespace gives 1, and a namespace
		// equal to the 1.2 definition gives 2. Any other namespace fails with the same error as a
		// wrong local name.
		if (ArrayHelper.compareStrings(Element.getNamespaceURI(), "http://schemas.xmlsoap.org/soap/envelope/") != 0)
		{
			if (SBXMLDefs.xmlSOAPEnvelopeNamespace_v1_2.isEqual(Element.getNamespaceURI()))
			{
				Version = 2;
			}
			else
				throw new EElXMLSOAPError(725009, "Invalid XML element.");
		}
		else
		{
			Version = 1;
		}
		// The envelope keeps the element's own namespace URI as well as the detected version.
		FEnvelope = new TElXMLSOAPEnvelope((short) Version, Element.getNamespaceURI());
		FEnvelope.loadFromXML(Element);
		// Security headers are extracted before signatures. Both scans need FEnvelope to be loaded
		// at this point.
		extractSecurityHeaders();
		extractSignatures();
	}
	
	/**
	 * Detaches the Security element from the DOM, then reloads the whole message from the envelope
	 * element. The reload calls clear, so owned handlers and security headers obtained before this
	 * call are freed and rebuilt.
	 */
	public final void removeSecurityHeader(int index)
	{
		TElXMLWSSESecurity Header;
		Header = getSecurityHeader(index);
		if (Header.getXMLElement() != null && Header.getXMLElement().getParentNode() != null)
		{
			Header.getXMLElement().getParentNode().removeChild(Header.getXMLElement());
		}
		loadFromXML(FEnvelope.getXMLElement());
	}
	
	public final void removeSignature(int index)
	{
		TElXMLSOAPCustomSignatureHandler Handler;
		int I;
		Handler = getSignatureHandler(index);
		// Only calculated signatures are removed from the DOM. An uncalculated handler is just
		// dropped from the lists.
		if (Handler.getIsCalculated() && Handler.getXMLElement() != null && Handler.getXMLElement().getParentNode() != null)
		{
			Handler.getXMLElement().getParentNode().removeChild(Handler.getXMLElement());
		}
		// Removing the handler shifts every later index down by one.
		FSignatureHandlers.removeAt(index);
		// The handler is freed only if this message owns it. Non-owned handlers are returned to
		// the caller's sole control.
		I = FOwnSignatureHandlers.indexOf(Handler);
		if (I >= 0)
		{
			FOwnSignatureHandlers.removeAt(I);
			Object[] tempObjArray = {Handler};
			SBUtils.freeAndNil(tempObjArray);
			Handler = (TElXMLSOAPCustomSignatureHandler) tempObjArray[0];
		}
	}
	
	public TElXMLSOAPMessage()
	{
		FSignatureHandlers = new ArrayList();
		FOwnSignatureHandlers = new ArrayList();
		FSecurityHeaders = new ArrayList();
		FEnvelope = null;
	}
	
	/**
	 * The argument is ignored; this constructor behaves like the default one.
	 */
	public TElXMLSOAPMessage(TSBBaseObject object)
	{
		this();
	}
	
	
	
	
	
	/**
	 * clear iterates the three lists, so it must run before they are freed.
	 */
	public void Destroy()
	{
		clear();
		Object[] tempObjArray = {FSignatureHandlers};
		SBUtils.freeAndNil(tempObjArray);
		FSignatureHandlers = (ArrayList) tempObjArray[0];
		tempObjArray = new Object[]{FOwnSignatureHandlers};
		SBUtils.freeAndNil(tempObjArray);
		FOwnSignatureHandlers = (ArrayList) tempObjArray[0];
		tempObjArray = new Object[]{FSecurityHeaders};
		SBUtils.freeAndNil(tempObjArray);
		FSecurityHeaders = (ArrayList) tempObjArray[0];
		super.Destroy();
	}
	
	
}
