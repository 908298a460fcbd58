/*
 * Shared helpers for the SAML code: namespace-prefixed element names, a process-wide namespace
 * map, random "Id-" identifiers, date and boolean conversion to XML text, and draining a TElStream
 * into bytes or a string. The static NSMap is filled by initialize() and read by appendPrefix()
 * and createElementNS(), so initialize() must run before any prefixed name is built.
 * TimeZoneOffset is shared by currentDateTime() and dateTimeToString() and picks between the local
 * and UTC clock and the offset written into date strings.
 */
package obnorix.SAMLCommon;

import java.util.Date;

import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TSBXMLDateTimeFormat;

public final class SBXMLSAMLCore {
	/**
	 * Chunk size for the stream readers below: 100 * 1024 = 102,400 bytes per read.
	 */
	public static final int BUF_SZ = 100 * 1024;
	/**
	 * Carries a %d placeholder, so it is meant to be filled with an error code by a format call.
	 */
	public static final String SDecryptionError = "Decryption error %d";
	public static final String SEncryptionError = "Encryption error";
	public static final String SIndeterminate = "Indeterminate";
	public static final String SInvalidAttributeValue = "Invalid attribute value";
	public static final String SInvalidSignature = "Element signature is invalid";
	public static final String SInvalidSignatureCert = "Element signature certificate validation failed";
	public static final String SInvalidSignatureRefs = "Element signature references validation failed";
	public static final String SInvalidTypeCast = "Invalid type cast";
	public static final String SMissingAttribute = "Missing required attribute";
	public static final String SMissingElement = "Missing required element";
	public static final String SNotImplemented = "Not implemented";
	public static final String SPermit = "Permit";
	public static final String SDeny = "Deny";

	/**
	 * Any TimeZoneOffset other than this value makes currentDateTime() read the UTC clock.
	 */
	public static final byte SB_SAML_TIMEZONE_LOCAL = -1;
	public static final byte SB_SAML_TIMEZONE_UTC = 0;
	
	public static final String SFalse1 = "false";
	/**
	 * Byte forms of the boolean digits; xmlStrToBool compares against the string literals "0" and
	 * "1", not these bytes.
	 */
	public static final byte SFalse2 = (byte) '0';
	public static final String STrue1 = "true";
	public static final byte STrue2 = (byte) '1';

	public static final String SAMLVersion = "2.0";
	public static final String xmlSAMLAssertionNamespace = "urn:oasis:names:tc:SAML:2.0:assertion";
	public static final String xmlSAMLKeyInfoConfirmationDataType = "saml:KeyInfoConfirmationDataType";
	public static final String xmlSAMLMDPrefix = "md";
	public static final String xmlSAMLMetadataNamespace = "urn:oasis:names:tc:SAML:2.0:metadata";
	public static final String xmlSAMLNameIDFormatEmailAddress = "urn:oasis:names:tc:SAML:2.0:nameid-format:email";
	public static final String xmlSAMLNameIDFormatEmailAddress11 = "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress";
	public static final String xmlSAMLNameIDFormatEntity = "urn:oasis:names:tc:SAML:2.0:nameid-format:entity";
	public static final String xmlSAMLNameIDFormatKerberos = "urn:oasis:names:tc:SAML:2.0:nameid-format:kerberos";
	public static final String xmlSAMLNameIDFormatPersistent = "urn:oasis:names:tc:SAML:2.0:nameid-format:persistent";
	public static final String xmlSAMLNameIDFormatTransient = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
	public static final String xmlSAMLNameIDFormatUnspecified = "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified";
	public static final String xmlSAMLNameIDFormatWindowsDomainQualifiedName = "urn:oasis:names:tc:SAML:1.1:nameid-format:WindowsDomainQualifiedName";
	public static final String xmlSAMLNameIDFormatX509SubjectName = "urn:oasis:names:tc:SAML:1.1:nameid-format:X509SubjectName";
	public static final String xmlSAMLPrefix = "saml";
	public static final String xmlSAMLProtocolNamespace = "urn:oasis:names:tc:SAML:2.0:protocol";
	public static final String xmlSAMLProtocolPrefix = "samlp";

	/**
	 * Guard read and set by initialize() so the namespace map is built once; internalFinalize()
	 * leaves it true.
	 */
	static boolean Inited = false;
	/**
	 * Positive values are passed to dateTimeToString() as an explicit offset; 0 and -1 use the
	 * default formatting, and -1 alone switches currentDateTime() to local time.
	 */
	public static int TimeZoneOffset = SB_SAML_TIMEZONE_UTC;

	/**
	 * Null until internalInitialize() runs; appendPrefix() calls findPrefix on it.
	 */
	public static TElXMLNamespaceMap NSMap;

	/**
	 * Accepts exactly "true", "1", "false" and "0"; any other text, including an empty string,
	 * throws EElSAMLError with SInvalidAttributeValue, and a null argument throws
	 * NullPointerException from equals.
	 */
	public static final boolean xmlStrToBool(String s) {
		boolean result;
		if (s.equals(STrue1) || s.equals("1")) {
			result = true;
		} else if (s.equals(SFalse1) || s.equals("0")) {
			result = false;
		} else {
			throw new EElSAMLError(SInvalidAttributeValue);
		}

		return result;
	}

	/**
	 * Finds out a corresponding prefix and returns it with the specified
	 * localName
	 */
	public static final String appendPrefix(String xmlNS, String localName) {
		// A null or empty prefix leaves the local name as it is, so an unmapped namespace yields a
		// bare name.
		String prefix = NSMap.findPrefix(xmlNS);
		String[] outLocalName = new String[] { localName };
		if ((prefix == null ? 0 : prefix.length()) > 0) {
			outLocalName[0] = "";
			// With the map from internalInitialize(), the assertion namespace and "Issuer" give
			// prefix "saml", so the slot is expected to become "saml:Issuer".
			ArrayHelper.concatArray(outLocalName, new String[] { prefix, ":", localName });
		}

		SBUtils.releaseString(new String[] { prefix });

		return outLocalName[0];
	}

	public static final String boolToXMLStr(boolean v) {
		return v ? STrue1 : SFalse1;
	}

	public static final TElXMLDOMElement createElementNS(TElXMLDOMDocument document, String xmlNS, String localName) {
		// The qualified name comes from the shared map, so the prefix in the element follows
		// whatever NSMap holds at call time.
		String nodeName = appendPrefix(xmlNS, localName);
		return document.createElementNS(xmlNS, nodeName);
	}

	public static final Date currentDateTime() {
		Date now;
		if (TimeZoneOffset != SB_SAML_TIMEZONE_LOCAL) {
			now = SBUtils.dateTimeUtcNow();
		} else {
			now = SBUtils.dateTimeNow();
		}

		return now;
	}

	/**
	 * Both branches write seconds precision; only an offset above 0 is passed along, so UTC (0)
	 * and local (-1) share the default overload.
	 */
	public static final String dateTimeToString(Date date) {
		String s;
		// Convert a date
		if (TimeZoneOffset > 0) {
			s = SBXMLUtils.dateTimeToXMLString(date, TSBXMLDateTimeFormat.xdfDateTimeWithSeconds, TimeZoneOffset);
		} else {
			s = SBXMLUtils.dateTimeToXMLString(date, TSBXMLDateTimeFormat.xdfDateTimeWithSeconds);
		}

		return s;
	}

	public static final void freeList(ArrayList list) {
		if (list != null) {
			// stop is count - 1, so an empty list skips the loop and goes straight to clear().
			for (int i = 0, stop = list.getCount() - 1; i <= stop; i++) {
				Object elem = list.getItem(i);

				// Each item is cast to EventSender before being freed, so an item of another type
				// throws ClassCastException partway through and leaves the list uncleared.
				Object[] arr = new Object[] { (EventSender) elem };
				SBUtils.freeAndNil(arr);
				elem = arr[0];
			}

			// Clears the list only after every element has been freed, so the list no longer holds
			// the released objects.
			list.clear();
		}
	}

	/**
	 * Prefixes "Id-" to the text form of 16 random bytes from randomString().
	 */
	public static final String generateID() {
		String[] outResult = new String[] { "" };
		ArrayHelper.concat(outResult, "Id-", randomString());

		return outResult[0];
	}

	/**
	 * Same as generateID() but with bytesize random bytes; a negative size throws
	 * NegativeArraySizeException when the buffer is allocated.
	 */
	public static final String generateID(int bytesize) {
		String[] outResult = new String[] { "" };
		ArrayHelper.concat(outResult, "Id-", randomString(bytesize));

		return outResult[0];
	}

	public static final TElXMLNamespaceMap getSAMLNSMap() {
		return NSMap;
	}

	public static final void initialize() {
		if (!Inited) {
			internalInitialize();
			Inited = true;

		}
	}

	/**
	 * Frees the shared map and stores back what freeAndNil leaves in the slot; Inited is not
	 * reset, so a later initialize() call does not rebuild the map.
	 */
	public static final void internalFinalize() {
		Object[] arr = new Object[] { NSMap };
		SBUtils.freeAndNil(arr);
		NSMap = (TElXMLNamespaceMap) arr[0];
	}

	/** * General SAML Routines ** */
	public static final void internalInitialize() {
		NSMap = new TElXMLNamespaceMap();
		NSMap.addNamespace(xmlSAMLPrefix, xmlSAMLAssertionNamespace);
		NSMap.addNamespace(xmlSAMLProtocolPrefix, xmlSAMLProtocolNamespace);
		NSMap.addNamespace(xmlSAMLMDPrefix, xmlSAMLMetadataNamespace);
		NSMap.addNamespace("ds", "http://www.w3.org/2000/09/xmldsig#");
	}

	/**
	 * Generates a string from 16 random bytes
	 **/
	public static final String randomString() {
		String result;
		byte[] rndGUID = (byte[]) ArrayHelper.resizeArray(new byte[] {}, new byte[16], false, true);
		// The buffer is filled from SBRandom, then turned into text by binaryToString over all 16
		// bytes.
		SBRandom.sbRndGenerate(rndGUID, 16);
		result = SBUtils.binaryToString(rndGUID, 0, 16);

		byte[][] arrrndGUID = new byte[][] { rndGUID };
		SBUtils.releaseArray(arrrndGUID);

		return result;
	}

	/**
	 * Same steps as randomString() with a caller-chosen length in place of 16.
	 */
	public static final String randomString(int bytesize) {
		String result;
		byte[] rndGUID = (byte[]) ArrayHelper.resizeArray(new byte[] {}, new byte[bytesize], false, true);
		SBRandom.sbRndGenerate(rndGUID, bytesize);
		result = SBUtils.binaryToString(rndGUID, 0, bytesize);

		byte[][] arrrndGUID = new byte[][] { rndGUID };
		SBUtils.releaseArray(arrrndGUID);

		return result;
	}

	public static final TElXMLDOMElement samlFindChildElement(TElXMLDOMElement baseElement, String localName,
			String namespace) {
		return SBXMLUtils.findChildElement(baseElement, localName, namespace, "");
	}

	/**
	 * Replaces the map used by appendPrefix() and createElementNS() for every later call in the
	 * process.
	 */
	public static final void setSAMLNSMap(TElXMLNamespaceMap value) {
		NSMap = value;
	}

	/**
	 * Reads until read() returns 0 and grows the result by exactly the bytes received each time; a
	 * 250,000-byte stream arrives as 102,400 + 102,400 + 45,200 bytes, giving a 250,000-byte
	 * array.
	 */
	public static final byte[] streamToArray(TElStream stream) {
		byte[] result = new byte[] {};

		byte[] buf = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[BUF_SZ], false, true);
		int rcv;
		do {
			rcv = stream.read(buf, 0, buf != null ? buf.length : 0);
			if (rcv > 0) {
				int curSz = result != null ? result.length : 0;
				result = (byte[]) ArrayHelper.resizeArray(result, new byte[curSz + rcv], false, true);
				SBUtils.sbMove(buf, 0, result, curSz, rcv);
			}
		} while (!(rcv == 0));

		byte[][] arrbuf = new byte[][] { buf };
		SBUtils.releaseArray(arrbuf);

		return result;
	}

	/**
	 * Each chunk is converted by stringOfBytes on its own and appended, so the result is built
	 * chunk by chunk rather than from the whole byte sequence at once.
	 */
	public static final String streamToStr(TElStream stream) {
		String curRes = "";
		byte[] buf = (byte[]) ArrayHelper.resizeArray(new byte[] {}, new byte[BUF_SZ], false, true);
		int rcv;
		do {
			rcv = stream.read(buf, 0, buf != null ? buf.length : 0);
			if (rcv > 0) {
				String[] outCurRes = new String[] { curRes };
				ArrayHelper.concat(outCurRes, curRes, SBUtils.stringOfBytes(buf, 0, rcv));
				curRes = outCurRes[0];
			}
		} while (!(rcv == 0));

		byte[][] arrbuf = new byte[][] { buf };
		SBUtils.releaseArray(arrbuf);

		return curRes;
	}

	/**
	 * Collects every chunk into allBytes first and decodes UTF-8 once at the end, unlike
	 * streamToStr, which converts chunk by chunk.
	 */
	public static final String streamToStrUTF8(TElStream stream) {
		String curRes = "";
		byte[] allBytes = new byte[] {};
		byte[] buf = (byte[]) ArrayHelper.resizeArray(new byte[] {}, new byte[BUF_SZ], false, true);
		int rcv;
		do {
			rcv = stream.read(buf, 0, buf != null ? buf.length : 0);
			if (rcv > 0) {
				// Only the rcv bytes of this read are appended, so bytes left over from an earlier
				// read are not appended again. Chunks are decoded together after the loop, so a
				// UTF-8 sequence split between reads stays whole.
				int curSz = allBytes.length;
				allBytes = (byte[]) ArrayHelper.resizeArray(allBytes, new byte[curSz + rcv], false, true);
				SBUtils.sbMove(buf, 0, allBytes, curSz, rcv);
			}
		} while (!(rcv == 0));
		curRes = SBStrUtils.utf8ToStr(allBytes);

		byte[][] arrbuf = new byte[][] { buf };
		SBUtils.releaseArray(arrbuf);

		return curRes;
	}

}
