/*
 * Models the algorithm element of a manifest entry, holding an algorithm name and an
 * initialisation vector. It reads both from the manifest namespace and writes them back there,
 * with the vector Base64-encoded. Setters mark the element modified, and setIV stores a copy of
 * the given bytes. loadFromXML clears the element before checking its input, so a rejected element
 * leaves both fields empty.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOpenOfficeXMLManifestAlgorithm extends TElOfficeOpenXMLElement
{
	String FAlgorithmName = SBXMLDefs.EmptyXMLString;
	byte[] FIV = new byte[0];

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void clear()
	{
		super.clear();
		this.FAlgorithmName = SBXMLDefs.EmptyXMLString;
		// Both values return to empty, matching the field initializers, so a cleared element saves
		// an empty name and an empty vector.
		this.FIV = new byte[0];
	}

	public String getAlgorithmName()
	{
		return this.FAlgorithmName;
	}
	public byte[] getIV()
	{
		return this.FIV;
	}
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result = null;
		if (document == null)
			throw new EElOfficeXMLError(734212,
				"No XML document available");
		result = document.createElementNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "algorithm");
		this.FXMLElement = result;
		result.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "algorithm-name", this.FAlgorithmName);
		// The vector is held as raw bytes and Base64-encoded only when written; loadFromXML
		// decodes the same attribute on the way back.
		result.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "initialisation-vector", SBXMLUtils.convertToBase64String(this.FIV));
		return result;
	}

	public final void setAlgorithmName(String value)
	{
		this.FAlgorithmName = value;
		this.FModified = true;
	}
	public final void setIV(byte[] value)
	{
		// A copy is stored, so the caller can reuse its array without changing the element.
		this.FIV = SBBufferUtils.cloneArray(value);
		this.FModified = true;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		this.clear();
		if (element == null)
			throw new EElOfficeXMLParseError(734211,
				"No XML element available");
		if ((!(element instanceof TElXMLDOMElement)) || (!element.getLocalName().equals("algorithm")) || (!element.getNamespaceURI().equals("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0")))
			throw new EElOfficeXMLParseError(734210,
				"Invalid XML element");
		this.FXMLElement = element;
		// Both attributes are read through the manifest-namespace helper, matching the namespace
		// used by saveToXML.
		this.FAlgorithmName = SBOfficeXMLCore.getManifestAttribute(element, "algorithm-name");
		this.FIV = SBXMLUtils.convertFromBase64String(SBOfficeXMLCore.getManifestAttribute(element, "initialisation-vector"));
	}
	
	@Override
	public void Destroy()
	{
		// Vector and name are released through one-slot holder arrays before the base class is
		// destroyed.
		byte[][] bytesHolder = new byte[1][];
		ArrayHelper.initBytes(bytesHolder, 0);
		bytesHolder[0] = FIV;
		SBUtils.releaseArray(bytesHolder);
		FIV = bytesHolder[0];
		String[] stringHolder = new String[1];
		ArrayHelper.initString(stringHolder, 0);
		stringHolder[0] = FAlgorithmName;
		SBUtils.releaseString(stringHolder);
		FAlgorithmName = stringHolder[0];
		super.Destroy();
	}

}
