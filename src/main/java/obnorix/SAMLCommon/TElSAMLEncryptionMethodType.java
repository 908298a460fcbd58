/*
 * Holds the settings of one encryption method (algorithm URI, key size, OAEP parameters and digest
 * algorithm) and converts them to and from an XML EncryptionMethod element. loadFromXML clears all
 * values, then reads the Algorithm attribute and the optional KeySize, OAEPparams and DigestMethod
 * children. saveToXML builds a new element and writes only the values that are set. isEmpty
 * reports whether all four values are unset. Both XML methods keep the element they used in
 * FXMLElement.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.EElXMLEncryptedDataStructureError;
import obnorix.XML.EElXMLEncryptionError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XMLSecurity.SBXMLSec;

/**
 * <b>TElSAMLEncryptionMethodType</b> corresponds to the
 * <b>EncryptionMethod<br>
 * </b>
 * element in
 * <b>saml+md</b>
 * Encryption descriptor.
 *
 * Properties of the type correspond to the
 * <b>[xenc]EncryptionMethodType</b>
 * and
 * <b>[xsig]DigestMethodType</b>
 * structures' elements.
 */
public class TElSAMLEncryptionMethodType extends TElSAMLElement {
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}


		protected String FAlgorithm;
		/**
		 * FAlgorithm has no initializer of its own, so this chained assignment is what gives both
		 * strings the empty XML string instead of null.
		 */
		protected String FDigestMethod = FAlgorithm = SBXMLDefs.EmptyXMLString;
		/**
		 * Starting with an empty array means isEmpty and saveToXML see length zero rather than
		 * needing a null.
		 */
		protected byte[] FOAEPparams = new byte[0];
		/**
		 * Zero means no key size: saveToXML writes KeySize only when the value is positive.
		 */
		protected int FKeySize = 0;



	@Override
	public void Destroy() {
		// Each field is passed in a one-element array so the release call can write back a
		// replacement reference, which is then stored in the field again; super.Destroy runs last.
		byte[][] tempObj = new byte[1][];
		ArrayHelper.initByteArray(tempObj,0);
		tempObj[0] = FOAEPparams;
		SBUtils.releaseArray(tempObj);
		FOAEPparams = tempObj[0];



		String[] tempArray1 = new String[1];
		ArrayHelper.initStringArray(tempArray1,0);
		tempArray1[0] = FAlgorithm;
		SBUtils.releaseString(tempArray1);
		FAlgorithm = tempArray1[0];



		String[] tempArray2 = new String[1];
		ArrayHelper.initStringArray(tempArray2,0);
		tempArray2[0] = FDigestMethod;
		SBUtils.releaseString(tempArray2);
		FDigestMethod = tempArray2[0];

		super.Destroy();
	}

	@Override
	public void clear() {
		// The base state is reset first, then the four values return to their empty defaults.
		super.clear();

		FAlgorithm = SBXMLDefs.EmptyXMLString;
		FKeySize = 0;
		byte[] emptyBuf= new byte[0];
		FOAEPparams = emptyBuf;
		FDigestMethod = SBXMLDefs.EmptyXMLString;
	}

	/**
	 * <p>
	 * URN of a symmetric cipher algorithm with which data will be encrypted.
	 * </p>
	 *
	 * <p>
	 * The property contains the URN of a symmetric cipher algorithm with which
	 * the data will be encrypted.
	 * </p>
	 */
	public String getAlgorithm() {
		return FAlgorithm;
	}

	public String getDigestMethod() {
		return FDigestMethod;
	}

	public int getKeySize() {
		return FKeySize;
	}

	public byte[] getOAEPparams() {
		return FOAEPparams;
	}

	/**
	 * Null and zero-length count the same here, and a negative key size counts as unset, so key
	 * size -1 with the other fields empty still gives true.
	 */
	public final boolean isEmpty() {
		return (( FAlgorithm == null?0:( FAlgorithm.length())) == 0) && (FKeySize <= 0) && (( FOAEPparams == null?0:( FOAEPparams.length)) == 0) && (( FDigestMethod == null?0:( FDigestMethod.length())) == 0);
	}

	/**
	 * <p>
	 * Loads the type from the specified XML element.
	 * </p>
	 *
	 * <p>
	 * Loads the type from the specified XML element.
	 * </p>
	 *
	 * <p>
	 * <b>Parameters:</b><br>
	 * <b>Elem</b> specifies the XML element that contains the type data, an
	 * <b>EncryptionMethod</b> element.
	 * </p>
	 */
	@Override
	public void loadFromXML(TElXMLDOMElement elem) {
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			if (elem != null)
				{ String[] tempArray1 = new String[1]; ArrayHelper.initStringArray(tempArray1,0);
			tempArray1[0] = "";
				ArrayHelper.concat(tempArray1, "Element: ", elem.getInnerXML());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLEncryptionMethodType", "LoadFromXML", tempArray1[0]);}
		}

		// clear runs before the null check, so a null or wrongly named element still wipes the
		// previous values before the exception is thrown.
		clear();
		if (elem == null)
			throw new EElXMLEncryptedDataStructureError(725003, "No XML element available.");
		// Only the local name is compared; the element's namespace is not checked.
		if (ArrayHelper.compare(elem.getLocalName(), "EncryptionMethod") != 0)
			throw new EElXMLEncryptedDataStructureError(725009, "Invalid XML element.");

		FXMLElement = elem;
		FAlgorithm = elem.getAttribStrings("Algorithm");

		// The text is trimmed before conversion, so " 256 " gives 256; a missing KeySize child
		// leaves the value at 0.
		TElXMLDOMElement current = SBXMLSec.findChildElementEnc(elem, "KeySize");
		if (current != null)
			FKeySize = SBStrUtils.strToInt(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(current)));
		current = SBXMLSec.findChildElementEnc(elem, "OAEPparams");
		// The child text is decoded from base64 into raw bytes.
		if (current != null)
			FOAEPparams = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(current));
		// DigestMethod is looked up with the signature-namespace finder, while KeySize and
		// OAEPparams use the encryption-namespace finder.
		current = SBXMLSec.findChildElementSig(elem, "DigestMethod");
		if (current != null)
			FDigestMethod = current.getAttribStrings("Algorithm");
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument xml, TElXMLCustomFormatter formatter) {
		TElXMLDOMElement result = null;

		// tmp holds the text of each child in turn and is released in the finally block, even if
		// an append throws.
		String tmp = "";

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			if (xml != null)
				{ String[] tempArray2 = new String[1]; ArrayHelper.initStringArray(tempArray2,0);
			tempArray2[0] = "";
				ArrayHelper.concat(tempArray2, "Document: ", xml.getInnerXML());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLEncryptionMethodType", "SaveToXML", tempArray2[0]);}
		}

		// The null check comes after the trace step, which logs only when a document is present.
		if (xml == null)
			throw new EElXMLEncryptionError(725002, "No XML document available.");

		// The parent element is in the SAML metadata namespace, and its children use the xmlenc
		// and xmldsig namespaces.
		FXMLElement = xml.createElementNS("urn:oasis:names:tc:SAML:2.0:metadata", "EncryptionMethod");
		result = FXMLElement;
		if (( FAlgorithm == null?0:( FAlgorithm.length())) > 0)
			result.setAttribStrings("Algorithm", FAlgorithm);
		try
		{
			TElXMLDOMElement current = null;
			if (getKeySize() > 0)
			{
				current = xml.createElementNS("http://www.w3.org/2001/04/xmlenc#", "KeySize");
				tmp = SBStrUtils.intToStr(FKeySize);
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, current, tmp, (short) 0);
			}
			if (( FOAEPparams == null?0:( FOAEPparams.length)) > 0)
			{
				current = xml.createElementNS("http://www.w3.org/2001/04/xmlenc#", "OAEPparams");
				tmp = SBXMLUtils.convertToBase64String(FOAEPparams);
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, current, tmp, (short) 1);
			}
			if (( FDigestMethod == null?0:( FDigestMethod.length())) > 0)
			{
				current = xml.createElementNS("http://www.w3.org/2000/09/xmldsig#", "DigestMethod");
				current.setAttribStrings("Algorithm", FDigestMethod);
				// DigestMethod carries its value only as an Algorithm attribute and has no text
				// content.
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, current);
			}
		}
		finally
		{
			String[] tempArray3 = new String[1]; ArrayHelper.initStringArray(tempArray3,0);
			tempArray3[0] = tmp; SBUtils.releaseString(tempArray3); tmp = tempArray3[0];
		}

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			if (result != null)
				{ String[] tempArray4 = new String[1]; ArrayHelper.initStringArray(tempArray4,0);
			tempArray4[0] = "";
				ArrayHelper.concat(tempArray4, "Result: ", result.getInnerXML());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLEncryptionMethodType", "SaveToXML", tempArray4[0]);}
		}

		return result;
	}

	/**
	 * <p>
	 * URN of a symmetric cipher algorithm with which data will be encrypted.
	 * </p>
	 *
	 * <p>
	 * The property contains the URN of a symmetric cipher algorithm with which
	 * the data will be encrypted.
	 * </p>
	 */
	public void setAlgorithm(String Value) {
		FAlgorithm = Value;
	}

	public void setDigestMethod(String Value) {
		FDigestMethod = Value;
	}

	public void setKeySize(int Value) {
		FKeySize = Value;
	}

	public final void setOAEPparams(byte[] Value) {
		// The getter returns this field itself, so changes a caller makes to the returned array
		// also change the stored parameters.
		FOAEPparams = SBUtils.cloneArray(Value);
	}
}
