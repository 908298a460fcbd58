/*
 * Wraps SAML XML in a SOAP envelope, unwraps it again, and classifies a SOAP message as a SAML
 * request or response. The static detect method parses the string into a throwaway DOM document,
 * loads it as a SOAP message and checks the node name of its single body entry. loadRequest parses
 * the input and returns the body's inner XML. saveRequest canonicalizes the given document, clones
 * its root into a new envelope built for FVersion, lets the FOnBeforeEnvelope handler change the
 * message, and returns the envelope's canonical XML. The response methods delegate to the request
 * ones, so both directions use the same envelope handling.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XMLSecurity.TElXMLSOAPMessage;

public class TElSAMLSOAPBinding extends TElSAMLBinding
{	
	/**
	 * Handler that saveRequest runs after the body is filled and before serialization; it is
	 * called only when its method is assigned.
	 */
	TSBSAMLBeforeSOAPEnvelope FOnBeforeEnvelope = new TSBSAMLBeforeSOAPEnvelope();
	
	/**
	 * SOAP version passed to createEnvelope in saveRequest; it defaults to 1.
	 */
	short FVersion = 1;
	
	public static TSBSAMLDataType detect(String xml, TSBString nodeName)
	{
		TSBSAMLDataType result;
		// nodeName is reset first, so callers get an empty name when parsing fails or the body
		// does not hold exactly one entry.
		nodeName.fpcInitializeRec();
		result = TSBSAMLDataType.sdtNone;
		try 
		{
			TElXMLDOMDocument tempDocument;
			TElXMLDOMElement rootElement;
			TElXMLSOAPMessage msg;
			
			tempDocument = new TElXMLDOMDocument();
			try 
			{
				rootElement = SBXMLUtils.parseElementFromXMLString(xml, tempDocument);
			
			
				msg = new TElXMLSOAPMessage(null);
				try 
				{
					msg.loadFromXML(rootElement);
					// A body with zero or several entries leaves the result as sdtNone.
					if (msg.getEnvelope().getBody().getEntryCount() == 1)
					{
						TSBString.assign(msg.getEnvelope().getBody().getEntry(0).getXMLElement().getNodeName()).fpcDeepCopy(nodeName);
						// The checks run in the order Response, Request, Resolve, so a name
						// containing both "Response" and "Request" counts as a response; a
						// position of 1 or more counts as a match.
						int L = SBStrUtils.stringIndexOf(TSBString.assign(nodeName), "Response");
						if (L >= 1)
						{
							result = TSBSAMLDataType.sdtResponse;
						}
						else
						{
							L = SBStrUtils.stringIndexOf(TSBString.assign(nodeName), "Request");
							if (L >= 1)
							{
								result = TSBSAMLDataType.sdtRequest;
							}
							else
							{
								// Names containing "Resolve" are also treated as requests.
								L = SBStrUtils.stringIndexOf(TSBString.assign(nodeName), "Resolve");
								if (L >= 1)
								{
									result = TSBSAMLDataType.sdtRequest;
								}
								else
								{
									result = TSBSAMLDataType.sdtNone;
								}
							}
						}
					}
				}
				finally 
				{
					Object[] os = {msg};
					SBUtils.freeAndNil(os);
				}
			}
			finally 
			{
				Object[] os = {tempDocument};
				SBUtils.freeAndNil(os);
			}				
		} 
		catch (Exception e) 
		{
			// Any parse or load failure is swallowed and logged at debug level when a dumper is
			// active, and the result stays sdtNone.
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLSOAPBinding", "Detect", e); 
		}
		
		return result;
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	@Override
	public String getName()
	{
		String result;
		result = "SOAP";
		return result;
	}
	
	public TSBSAMLBeforeSOAPEnvelope getOnBeforeEnvelope()
	{
		TSBSAMLBeforeSOAPEnvelope result = new TSBSAMLBeforeSOAPEnvelope();
		// Returns a separate holder filled from the field instead of the field itself.
		FOnBeforeEnvelope.fpcDeepCopy(result );
		return result;
	}			
	
	public short getVersion()
	{
		short result;
		result = FVersion;
		return result;
	}

	@Override
	public String loadRequest(String xml)
	{
		String result;
		TElXMLDOMDocument tempDOMDocument;
		TElXMLDOMElement rootElement;
		TElXMLSOAPMessage msg;
		TElMemoryStream stream;
		byte[] data;
		tempDOMDocument = new TElXMLDOMDocument();
		try 
		{
			try 
			{
				// If the text cannot be parsed as an XML string, the catch block retries by
				// loading its bytes into the same document through a memory stream.
				rootElement = SBXMLUtils.parseElementFromXMLString(xml, tempDOMDocument);
			}
			catch (Exception E) 
			{
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLSOAPBinding", "LoadRequest", E); 
				stream = new TElMemoryStream();
				try 
				{
					data = SBUtils.bytesOfString(xml);
					stream.write(data, 0, data != null ? data.length : 0);
					// Rewinds the stream so that loadFromStream reads from the first byte.
					stream.setPosition(0L);
					byte[][] dataRef = new byte[1][];
					ArrayHelper.initBytesSlot(dataRef, 0);
					dataRef[0] = data;
					// The byte array is released before loading, because the stream already holds
					// the data.
					SBUtils.releaseArray(dataRef);
					tempDOMDocument.loadFromStream(stream);
					rootElement = tempDOMDocument.getDocumentElement();
				}
				finally 
				{
					Object[] os = {stream};
					SBUtils.freeAndNil(os);
				}
			}
			msg = new TElXMLSOAPMessage(null);
			try 
			{
				msg.loadFromXML(rootElement);
				// Returns only the body's inner XML, which drops the envelope and header.
				result = msg.getEnvelope().getBody().getXMLElement().getInnerXML();
			}
			finally 
			{
				Object[] os = {msg};
				SBUtils.freeAndNil(os);
			}
		}
		finally 
		{
			Object[] os = {tempDOMDocument};
			SBUtils.freeAndNil(os);
		}	
		return result;
	}
	
	@Override
	public String loadResponse(String xml)
	{
		String result;
		// Responses are unwrapped exactly like requests.
		result = loadRequest(xml);		
		return result;
	}

	@Override
	public String saveRequest(TElXMLDOMDocument document)
	{
		String result;
		TElXMLSOAPMessage msg;
		TElXMLDOMDocument tempDOMDocument;
		String xml;
		msg = new TElXMLSOAPMessage(null);
		try 
		{
			// The document must have a root element; its canonical form is handed to doXMLPrepared
			// before the envelope is built.
			xml = document.getDocumentElement().getOuterXMLCanonical((short)0);
			doXMLPrepared(xml);
			String[] xmlRef = new String[1];
			ArrayHelper.initStringSlot(xmlRef, 0);
			xmlRef[0] = xml;
			SBUtils.releaseString(xmlRef);
			tempDOMDocument = new TElXMLDOMDocument();
			try 
			{
				// The header and body are created after the envelope, in that order. The root is
				// cloned into the body's owner document, so the caller's document is not moved.
				msg.createEnvelope(tempDOMDocument, FVersion);
				msg.getEnvelope().createHeader();
				msg.getEnvelope().createBody();
				msg.getEnvelope().getBody().getXMLElement().appendChild(document.getDocumentElement().cloneNode(true, msg.getEnvelope().getBody().getXMLElement().getOwnerDocument()));

				// Runs after the body is filled, so a handler sees and can change the full message
				// before it is serialized.
				if (FOnBeforeEnvelope.method.method != null) 
				{
					FOnBeforeEnvelope.invoke(this, msg);					
				}

				// Serializes the whole envelope with canonical mode 1, unlike the mode 0 used for
				// the input.
				result = msg.getEnvelope().getXMLElement().getOuterXMLCanonical((short)1);
			}
			finally 
			{
				// The result is already a string, so it is kept after the envelope's document and
				// msg are freed.
				Object[] os = {tempDOMDocument};
				SBUtils.freeAndNil(os);
			}
		}
		finally 
		{
			Object[] os = {msg};
			SBUtils.freeAndNil(os);
		}	
		return result;
	}

	@Override
	public String saveResponse(TElXMLDOMDocument document)
	{
		String result;
		result = saveRequest(document);
		return result;
	}
	
	public void setOnBeforeEnvelope(TSBSAMLBeforeSOAPEnvelope value)
	{
		// Copies the given value into the field instead of keeping the reference.
		value.fpcDeepCopy(FOnBeforeEnvelope);
	}

	public void setVersion(short value)
	{
		FVersion = value;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
