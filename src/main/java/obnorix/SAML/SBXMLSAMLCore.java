/*
 * Provides SAML 2.0 constants and helpers for random IDs, boolean and date text in XML attributes,
 * prefixed element creation, reading streams to the end and freeing lists. Shared state lives in
 * static fields. The date format and time-zone offset drive currentDateTime and dateTimeToString.
 * A namespace map is read by appendPrefix, and through it by createElementNS, whenever no prefix
 * is given. internalInitialize builds that map lazily under the global lock; getSAMLNSMap or
 * initialize triggers it, and setSAMLNSMap can replace it.
 */
package obnorix.SAML;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TSBXMLDateTimeFormat;

public final class SBXMLSAMLCore  {
	public static final String xmlSAMLAssertionNamespace = "urn:oasis:names:tc:SAML:2.0:assertion";
	public static final String xmlSAMLProtocolNamespace = "urn:oasis:names:tc:SAML:2.0:protocol";
	public static final String xmlSAMLProtocolNamespace10 = "urn:oasis:names:tc:SAML:1.0:protocol";
	public static final String xmlSAMLProtocolNamespace11 = "urn:oasis:names:tc:SAML:1.1:protocol";
	public static final String xmlSAMLMetadataNamespace = "urn:oasis:names:tc:SAML:2.0:metadata";
	public static final String xmlSAMLMetadataNamespace11 = "urn:oasis:names:tc:SAML:1.1:metadata";
	public static final String xmlSAMLAssertionNamespace10 = "urn:oasis:names:tc:SAML:1.0:assertion";
	public static final String xmlSAMLPrefix = "saml";
	public static final String xmlSAMLProtocolPrefix = "samlp";
	public static final String xmlSAMLMDPrefix = "md";
	public static final String xmlSAMLKeyInfoConfirmationDataType = "saml:KeyInfoConfirmationDataType";
	public static final String SAMLVersion = "2.0";
	public static final String xmlSAMLNameIDFormatEntity = "urn:oasis:names:tc:SAML:2.0:nameid-format:entity";
	public static final String xmlSAMLNameIDFormatPersistent = "urn:oasis:names:tc:SAML:2.0:nameid-format:persistent";
	public static final String xmlSAMLNameIDFormatTransient = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
	public static final String xmlSAMLNameIDFormatUnspecified = "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified";
	public static final String xmlSAMLNameIDFormatEmailAddress = "urn:oasis:names:tc:SAML:2.0:nameid-format:email";
	public static final String xmlSAMLNameIDFormatEmailAddress11 = "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress";
	public static final String xmlSAMLNameIDFormatWindowsDomainQualifiedName = "urn:oasis:names:tc:SAML:1.1:nameid-format:WindowsDomainQualifiedName";
	public static final String xmlSAMLNameIDFormatKerberos = "urn:oasis:names:tc:SAML:2.0:nameid-format:kerberos";
	public static final String xmlSAMLNameIDFormatX509SubjectName = "urn:oasis:names:tc:SAML:1.1:nameid-format:X509SubjectName";
	public static final String SPermit = "Permit";
	public static final String SDeny = "Deny";
	public static final String SIndeterminate = "Indeterminate";
	public static final String SFalse1 = "false";
	/**
	 * The byte forms '0' and '1'. xmlStrToBool accepts the same digits as strings.
	 */
	public static final byte SFalse2 = (byte)'0';
	public static final String STrue1 = "true";
	public static final byte STrue2 = (byte)'1';
	/**
	 * Chunk size for the stream readers: 1024 * 100 = 102400 bytes per read.
	 */
	public static final int BUF_SZ = 1024 * 100;
	public static final byte SB_SAML_TIMEZONE_UTC = (byte)0x00;
	/**
	 * As a signed byte, 0xff is -1. currentDateTime compares the offset only with the UTC value 0.
	 */
	public static final byte SB_SAML_TIMEZONE_LOCAL = (byte)0xff;
	public static final String SMissingElement = "Missing required element";
	public static final String SMissingAttribute = "Missing required attribute";
	public static final String SInvalidSignature = "Element signature is invalid";
	public static final String SInvalidSignatureCert = "Element signature certificate validation failed";
	public static final String SInvalidSignatureRefs = "Element signature references validation failed";
	public static final String SInvalidAttributeValue = "Invalid attribute value";
	public static final String SInvalidTypeCast = "Invalid type cast";
	public static final String SEncryptionError = "Encryption error";
	public static final String SDecryptionError = "Decryption error %d";
	public static TSBXMLDateTimeFormat G_SamlDateTimeFormat = TSBXMLDateTimeFormat.xdfYear;
	public static TElXMLNamespaceMap G_SamlNSMap = null;
	/**
	 * Zero means UTC: currentDateTime returns UTC time and dateTimeToString formats without an
	 * offset. Any other value gives local time and is passed to the formatter as the offset.
	 */
	public static int G_SamlTimeZoneOffset = 0;
	static boolean Inited = false;
	
	/**
	 * Returns "Id-" followed by the text form of 16 fresh random bytes from randomString(), so
	 * each call draws new randomness.
	 */
	public static final String generateID() {
		String result;
		String[] _result;
		ArrayHelper.initStringArray(_result = new String[1], 0);
		_result[0] = "";
		ArrayHelper.concat("Id-", randomString(), _result);
		result = _result[0];
		return result;
	}
	
	public static final String randomString() {
		String result;
		byte[] buf;int SZ;
		// 32/2 = 16 random bytes.
		SZ = 32/2;
		buf = (byte[])ArrayHelper.resizeArray(new byte[0], new byte[SZ], false, true);
		SBRandom.sbRndGenerate(buf, SZ);
		result = SBBufferUtils.binaryToString(buf, 0, SZ);
		byte[][] buf1;
		buf1 = new byte[1][];
		ArrayHelper.initNestedArray(buf1, 0);
		buf1[0] = buf;
		// The random buffer is released after conversion; only its string form leaves the method.
		SBUtils.releaseArray(buf1);
		return result;
	}
	
	/**
	 * Accepts only the exact, case-sensitive strings "true", "1", "false" and "0". Input such as
	 * "True" or " true" throws EElSAMLError, and a null value fails on the first equals call.
	 */
	public static final boolean xmlStrToBool(String value) {
		boolean result;
		int state = ArrayHelper.state;
		if ((value.equals(STrue1) || value.equals("1")))
		{
			result = true;
		}
		else 
		{
			if ((value.equals(SFalse1) || value.equals("0")))
			{
				result = false;
			}
			else 
			{
				throw new EElSAMLError("Invalid attribute value");
			}
		}
		return result;
	}
	
	/**
	 * Same as generateID() but uses nLength random bytes instead of 16.
	 */
	public static final String generateID(int nLength) {
		String result;
		String[] _result;
		ArrayHelper.initStringArray(_result = new String[1], 0);
		_result[0] = "";
		ArrayHelper.concat("Id-", randomString(nLength), _result);
		result = _result[0];
		return result;
	}
	
	/**
	 * nSize is a byte count, not the length of the returned text. A negative size fails when the
	 * array is allocated.
	 */
	public static final String randomString(int nSize) {
		String result;
		byte[] buf;int SZ = 0;
		SZ = nSize;
		buf = (byte[])ArrayHelper.resizeArray(new byte[0], new byte[SZ], false, true);
		SBRandom.sbRndGenerate(buf, SZ);
		result = SBBufferUtils.binaryToString(buf, 0, SZ);
		byte[][] buf1;
		buf1 = new byte[1][];
		ArrayHelper.initNestedArray(buf1, 0);
		buf1[0] = buf;
		SBUtils.releaseArray(buf1);
		return result;
	}
	
	/**
	 * A non-empty prefix argument wins. Otherwise the prefix for ns is looked up in the shared
	 * map, which getSAMLNSMap builds on first use. If no prefix is found, the bare name is
	 * returned. Example: prefix "samlp" and name "Response" give "samlp:Response".
	 */
	public static final String appendPrefix(String ns, String name, String prefix) {
		String result;
		String[] fname;String aprefix = null;
		result = name;
		if (prefix == null || prefix.length() <= 0)
		{
			aprefix = SBXMLSAMLCore.getSAMLNSMap().findPrefix(ns);
		}
		else 
		{
			aprefix = prefix;
		}
		if ((aprefix != null) && aprefix.length() > 0)
		{
			ArrayHelper.initStringArray(fname = new String[1], 0);
			fname[0] = "";
			String[] parts;
			ArrayHelper.initStringArray(parts = new String[3], 0);
			parts[0] = aprefix;
			parts[1] = ":";
			parts[2] = name;
			ArrayHelper.concatAll(fname, parts);
			result = fname[0];
		}
		return result;
	}
	
	public static final String boolToXMLStr(boolean value) {
		String result;
		if (!value)
		{
			result = "false";
		}
		else 
		{
			result = "true";
		}
		return result;
	}
	
	/**
	 * The element gets namespace ns and a qualified name from appendPrefix, so the same prefix
	 * rules apply.
	 */
	public static final TElXMLDOMElement createElementNS(TElXMLDOMDocument doc, String ns, String name, String prefix) {
		TElXMLDOMElement result;
		result = doc.createElementNS(ns, SBXMLSAMLCore.appendPrefix(ns, name, prefix));
		return result;
	}
	
	public static final Date currentDateTime() {
		Date result;
		if (G_SamlTimeZoneOffset == SBXMLSAMLCore.SB_SAML_TIMEZONE_UTC)
		{
			result = SBDateUtils.dateTimeUtcNow();
		}
		else 
		{
			result = SBDateUtils.dateTimeNow();
		}
		return result;
	}
	
	/**
	 * The zero test matches currentDateTime's UTC test, since SB_SAML_TIMEZONE_UTC is 0.
	 * G_SamlDateTimeFormat chooses which fields are written.
	 */
	public static final String dateTimeToString(Date d) {
		String result;
		if (G_SamlTimeZoneOffset != 0)
		{
			result = SBXMLUtils.dateTimeToXMLString(d, G_SamlDateTimeFormat, G_SamlTimeZoneOffset);
		}
		else 
		{
			result = SBXMLUtils.dateTimeToXMLString(d, G_SamlDateTimeFormat);
		}
		return result;
	}
	
	/**
	 * Frees every item, then clears the list so it keeps no references to freed objects. Every
	 * item must be a DestructibleObject or the cast throws ClassCastException. A null list is
	 * ignored.
	 */
	public static final void freeList(ArrayList l) {
		if (l != null)
		{
			{ 
				int stop = l.getCount() - 1;
				for (int i = 0; i <= stop; i++) 
				{
					Object[] holder = new Object[1];
					holder[0] = (DestructibleObject)l.getItem(i);
					SBUtils.freeAndNil(holder);
					DestructibleObject freed = (DestructibleObject)holder[0];
				}
			}
			l.clear();
		}
	}
	
	/**
	 * Delegates to SBXMLUtils.findChildElement, passing an empty string as the last argument.
	 */
	public static final TElXMLDOMElement samlFindChildElement(TElXMLDOMElement el, String namespace, String localname) {
		TElXMLDOMElement result;
		result = SBXMLUtils.findChildElement(el, namespace, localname, "");
		return result;
	}
	
	/**
	 * Builds the default map on the first call. After setSAMLNSMap(null), the next call builds it
	 * again.
	 */
	public static final TElXMLNamespaceMap getSAMLNSMap() {
		TElXMLNamespaceMap result;
		if (G_SamlNSMap == null)
		{
			SBXMLSAMLCore.internalInitialize();
		}
		result = G_SamlNSMap;
		return result;
	}
	
	/**
	 * Replaces the map for every later caller without taking the global lock.
	 */
	public static final void setSAMLNSMap(TElXMLNamespaceMap value) {
		G_SamlNSMap = value;
	}
	
	/**
	 * Reads 102400-byte chunks until read returns 0. Each time, the result grows by exactly count
	 * bytes and the chunk is copied to the old end. For example, reads of 102400, 102400 and 45200
	 * bytes give a 250000-byte array. An empty stream gives an empty array.
	 */
	public static final byte[] streamToArray(TElStream s) {
		byte[] result;
		byte[] av;
		int count;
		result = new byte[0];
		av = (byte[])ArrayHelper.resizeArray(new byte[0], new byte[BUF_SZ], false, true);
		do 
		{
			count = s.read(av, 0, av != null ? av.length : 0);
			if (count > 0)
			{
				{
					int oldLen = 0;
					oldLen = (result != null ? result.length : 0);
					result = (byte[])ArrayHelper.resizeArray(result, new byte[oldLen + count], false, true);
					SBBufferUtils.sbMove(av, 0, result, oldLen, count);
				}
			}
		}
		while (!((count == 0)));
		byte[][] av1;
		av1 = new byte[1][];
		ArrayHelper.initNestedArray(av1, 0);
		av1[0] = av;
		SBUtils.releaseArray(av1);
		return result;
	}
	
	/**
	 * Each chunk is turned into text separately with stringOfBytes, with no UTF-8 decoding. Use
	 * streamToStrUTF8 for UTF-8 text.
	 */
	public static final String streamToStr(TElStream s) {
		String result;
		byte[] av;
		String[] fname;
		int count;
		result = "";
		av = (byte[])ArrayHelper.resizeArray(new byte[0], new byte[BUF_SZ], false, true);
		do 
		{
			count = s.read(av, 0, av != null ? av.length : 0);
			if (count > 0)
			{
				ArrayHelper.initStringArray(fname = new String[1], 0);
				fname[0] = result;
				ArrayHelper.concat(result, SBUtils.stringOfBytes(av, 0, count), fname);
				result = fname[0];
			}
		}
		while (!((count == 0)));
		byte[][] av1;
		av1 = new byte[1][];
		ArrayHelper.initNestedArray(av1, 0);
		av1[0] = av;
		SBUtils.releaseArray(av1);
		return result;
	}
	
	/**
	 * Collecting every byte before decoding means a multi-byte UTF-8 character split across two
	 * reads is still decoded whole.
	 */
	public static final String streamToStrUTF8(TElStream s) {
		String result;
		byte[] av;byte[] s2A;
		byte[] data = new byte[0];
		int count;
		result = "";
		av = (byte[])ArrayHelper.resizeArray(new byte[0], new byte[BUF_SZ], false, true);
		do 
		{
			count = s.read(av, 0, av != null ? av.length : 0);
			if (count > 0)
			{
				// When the read filled the whole buffer, the buffer is appended directly. A shorter
				// read is first copied to exactly count bytes, so stale bytes from an earlier
				// chunk are not appended. All bytes are decoded once after the loop.
				if ((av != null ? av.length : 0) <= count)
				{
					data = SBBufferUtils.sbConcatArrays(data, av);
				}
				else 
				{
					s2A = SBStrUtils.sbCopy(av, 0, count);
					data = SBBufferUtils.sbConcatArrays(data, s2A);
					byte[][] s2A1;
					s2A1 = new byte[1][];
					ArrayHelper.initNestedArray(s2A1, 0);
					s2A1[0] = s2A;
					SBUtils.releaseArray(s2A1);
				}
			}
		}
		while (!((count == 0)));
		result = SBStrUtils.utf8ToStr(data);
		byte[][] av1;
		av1 = new byte[1][];
		ArrayHelper.initNestedArray(av1, 0);
		av1[0] = av;
		SBUtils.releaseArray(av1);
		return result;
	}
	
	/**
	 * Inited only skips repeat calls. The null checks inside internalInitialize prevent a second
	 * map being built even without it.
	 */
	public static final void initialize() {
		if (!Inited)
		{
			SBXMLSAMLCore.internalInitialize(); 
			Inited = true;
		}
	}
	
	public static final void internalFinalize() {
	}
	
	/**
	 * Double-checked initialization: the outer null test avoids the lock once the map exists. The
	 * inner test, under the global lock, stops two threads that both saw null from each building a
	 * map.
	 */
	public static final void internalInitialize() {
		if (G_SamlNSMap == null)
		{
			SBUtils.acquireGlobalLock();
			try 
			{
				if (G_SamlNSMap == null)
				{
					// Registers the default prefixes saml, samlp and md for the SAML 2.0
					// assertion, protocol and metadata namespaces, and ds for XML Signature.
					SBUtils.registerGlobalObject(G_SamlNSMap = new TElXMLNamespaceMap());
					G_SamlNSMap.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
					G_SamlNSMap.addNamespace("samlp", "urn:oasis:names:tc:SAML:2.0:protocol");
					G_SamlNSMap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
					G_SamlNSMap.addNamespace("ds", "http://www.w3.org/2000/09/xmldsig#");
				}
			}
		    finally { SBUtils.releaseGlobalLock(); }
		}
	}
	
	static 
	{
		// Static blocks run in text order after the field initializers, so the default format
		// becomes xdfDateTimeWithSeconds instead of xdfYear.
		G_SamlDateTimeFormat = TSBXMLDateTimeFormat.xdfDateTimeWithSeconds;
		Inited = false;
	}
}
