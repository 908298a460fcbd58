/*
 * Reads key values out of a small XML document, converts between byte arrays and Base64 text, and
 * sets up the names of three algorithm schemes. parseXmlString first strips comments with
 * removeXmlComments and reads the outer element with parseXmlElement. It then calls
 * parseXmlElement again on that element's body to walk its children, decoding each wanted child
 * with convertFromBase64String. The XML scanner works on 1-based positions passed in and out
 * through a one-element array, so each call resumes where the last one ended. Malformed XML raises
 * EElPublicKeyCryptoError with one of the message strings held here.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBPublicKeyCrypto {
	static TByteArrayConst SB_ALGSCHEME_PKCS1 = new TByteArrayConst();

	static TByteArrayConst SB_ALGSCHEME_OAEP = new TByteArrayConst();

	static TByteArrayConst SB_ALGSCHEME_PSS = new TByteArrayConst();

	public static boolean G_CheckKeyIntegrityBeforeUse = true;

	static int SB_PKC_BUFFER_SIZE = 65536;

	static {
		// Static initializers run in source order, so this call comes after the three
		// TByteArrayConst fields above are created; placing the block before them would hand null
		// fields to internalInitialize.
		SBPublicKeyCrypto.internalInitialize();// _init_ (static constructor)
	}

	final static String SFailedBase64Encode = "Encode to Base64 failed.";

	final static String SFailedBase64Decode = "Decode from Base64 failed.";

	final static String SPublicKeyNotFound = "Public key not found";

	final static String SSecretKeyNotFound = "Secret key not found";

	final static String SInvalidSecretKey = "Invalid secret key";

	final static String SInvalidPublicKey = "Invalid public key";

	final static String SUnsupportedAlgorithm = "Unsupported algorithm: %s";

	final static String SUnsupportedAlgorithmInt = "Unsupported algorithm: %d";

	final static String SKeyNotFound = "Key not found";

	final static String SAsyncOperationFailed = "Async operation failed";

	final static String SAsyncOperationPending = "Async operation pending";

	final static String SNoAsyncOperationPending = "No async operation pending";

	final static String SUnsupportedKeyMaterial = "Unsupported key material";

	final static String SInvalidKeyMaterialType = "Invalid key material type";

	final static String SIncorrectFunctionCall = "Incorrect function call";

	final static String SBufferTooSmall = "Output buffer is too small";

	final static String SKeyNotValid = "The key is invalid";

	final static String SInvalidPassphrase = "Invalid passphrase";

	final static String SInvalidAlgorithmIdentifier = "Invalid algorithm identifier";

	final static String SPEMWriteError = "PEM write error";

	final static String SInvalidXML = "Invalid XML string";

	final static String SInvalidPEM = "Invalid PEM data";

	final static String SInputTooLong = "Input is too long";

	final static String SBadKeyMaterial = "Bad key material";

	final static String SOnlyDetachedSigningSupported = "Only detached signatures are supported";

	final static String SNotASigningAlgorithm = "Algorithm does not support signing";

	final static String SInvalidKeyParameters = "Invalid key parameters";

	/**
	 * Returns one slot per entry of tags, in the same order, holding the Base64-decoded text of
	 * the child element whose local name matches that entry. Children with other names are
	 * skipped, and when a child name repeats, its last occurrence wins. The outer element's local
	 * name must equal mainTag, otherwise SInvalidXML is raised; with null tags the result is
	 * empty.
	 */
	static final public byte[][] parseXmlString(String xmlstring,
			String mainTag, String[] tags) {
		SBPublicKeyCryptoNestedVars nestedVars = new SBPublicKeyCryptoNestedVars();
		String bstr = "";
		String value = "";
		int cpos = 0;
		int[] pp = new int[1];
		String[] tagname = new String[1];
		byte[][] result = new byte[0][];
		ArrayHelper.initByteArrays(result, 0);
		xmlstring = removeXmlComments(nestedVars, xmlstring);
		ArrayHelper.initStrings(tagname, 0);
		tagname[0] = "";
		pp[0] = 1;
		// pp starts at 1 because positions are 1-based; bstr receives the text between the outer
		// element's opening and closing tags.
		bstr = parseXmlElement(nestedVars, xmlstring, tagname, pp);
		if (!tagname[0].equals(mainTag))
			throw new EElPublicKeyCryptoError(
					SBPublicKeyCrypto.SInvalidXML);
		byte[][] values = new byte[(tags != null) ? tags.length : 0][];
		ArrayHelper.initByteArrays(values, 0);
		result = (byte[][]) ArrayHelper.resizeArray(result, values, false, true);
		// child elements are parsed from the body of the main element
		cpos = 1;
		// parseXmlElement moves pp past each element, or to the end of the body when no further
		// '<' is found, so each pass moves forward until the body is used up.
		while (!(((bstr == null) ? 0 : bstr.length()) <= cpos)) {
			pp[0] = cpos;
			value = parseXmlElement(nestedVars, bstr, tagname, pp);
			cpos = pp[0];
			index0: for (int index1 = 0, limit1 = ((tags != null) ? tags.length
					: 0) - 1, step1 = 1; (step1 > 0) && index1 <= limit1
					|| (step1 < 0) && index1 >= limit1; index1 += step1) {
				// The labelled break stops at the first matching entry, so if tags lists a name
				// twice only the earlier slot is filled.
				if (tagname[0].equals(tags[index1])) {
					result[index1] = convertFromBase64String(value);
					break index0;
				}
			}
		}
		return result;
	}

	/**
	 * Parses one element starting at startpos[0]: skips to the next '<', reads the tag name, and
	 * returns the text between the end of the opening tag and the first "</name>" in str. Here
	 * name is the full name with any prefix. outname[0] gets the name without its "prefix:", and
	 * startpos[0] is left just after the element. If no '<' follows, it returns "", sets
	 * outname[0] to "" and leaves startpos[0] at the end of the string.
	 */
	public static final String parseXmlElement(
			SBPublicKeyCryptoNestedVars nestedVars,
			String str, String[] outname, int[] startpos) {
		String result = "";
		String fullname = "";
		int chpos = 0;
		int tempos = 0;
		int tstpos = 0;

		tempos = startpos[0];
		// charAt(tempos - 1) reads the character at 1-based position tempos; the loop stops at the
		// end of the string or on '<'.
		while (true) {
			if (((str == null) ? 0 : str.length()) <= tempos)
				break;
			if (str.charAt(tempos - 1) == '<')
				break;
			tempos++;
		}
		if (((str == null) ? 0 : str.length()) > tempos) {
			// Steps past '<' so startpos[0] marks the first character of the tag name.
			tempos++;
			startpos[0] = tempos;
			chpos = -1;
			// The name ends at the first character that is a space or below, '>' or '/', or at the
			// end of the string.
			while (true) {
				if (!((((str == null) ? 0 : str.length()) > tempos)
						&& !(str.charAt(tempos - 1) <= ' ')
						&& !(str.charAt(tempos - 1) == '>') && !(str
							.charAt(tempos - 1) == '/')))
					break;
				// a colon following the current character ends the namespace prefix
				if (str.charAt(tempos) == ':')
					if (chpos < 0)
						chpos = tempos + 1;
					else
						throw new EElPublicKeyCryptoError(
								SBPublicKeyCrypto.SInvalidXML);
				tempos++;
			}
			// An empty name, as in "<>" or "< a>", is rejected.
			if (!(startpos[0] == tempos)) {
			} else
				throw new EElPublicKeyCryptoError(
						SBPublicKeyCrypto.SInvalidXML);
			fullname = SBStrUtils.stringSubstring(str, startpos[0],
					(tempos - startpos[0]));
			// chpos holds the 1-based position of the colon, so for "p:Modulus" outname gets
			// "Modulus", while fullname keeps the prefix for the closing-tag search.
			if (chpos < 0)
				outname[0] = fullname;
			else
				outname[0] = SBStrUtils.stringSubstring(str, chpos + 1,
						(tempos - chpos) - 1);
			// Skips attributes up to the '>' or '/' that ends the opening tag; running to the end
			// of the string is an error.
			while (true) {
				if (!((((str == null) ? 0 : str.length()) > tempos)
						&& !(str.charAt(tempos - 1) == '>') && !(str
								.charAt(tempos - 1) == '/')))
					break;
				tempos++;
			}
			if (!(((str == null) ? 0 : str.length()) <= tempos)) {

			} else
				throw new EElPublicKeyCryptoError(
						SBPublicKeyCrypto.SInvalidXML);
			// A '/' must be followed directly by '>' for a self-closing element, which returns ""
			// and resumes the scan after "/>".
			if ((str.charAt(tempos - 1) == '/')) {
				if (str.length() > tempos + 1
						&& str.charAt(tempos) == '>')
					startpos[0] = tempos + 2;
				else
					throw new EElPublicKeyCryptoError(
							SBPublicKeyCrypto.SInvalidXML);
			} else {
				String[] closeTag = new String[1];
				ArrayHelper.initStrings(closeTag, 0);
				closeTag[0] = "";
				ArrayHelper.concatStrings(closeTag,
						new String[] { "</", fullname, ">" });
				// The closing tag is looked up from the start of str and its first occurrence is
				// used; one that lies before the end of the opening tag is rejected.
				tstpos = SBStrUtils.stringIndexOf(str, closeTag[0]);
				if (tempos > tstpos)
					throw new EElPublicKeyCryptoError(
							SBPublicKeyCrypto.SInvalidXML);
				result = SBStrUtils.stringSubstring(str, tempos + 1,
						(tstpos - tempos) - 1);
				// The next scan starts after the closing tag: its position plus the name length
				// plus 3 for "</" and ">".
				startpos[0] = tstpos + ((fullname == null) ? 0 : fullname
						.length()) + 3;
			}
		} else {
			startpos[0] = tempos;
			outname[0] = "";
		}
		return result;
	}

	/**
	 * Removes each "<!-- ... -->" in turn, joining the text before "<!--" to the text after "-->",
	 * until no "<!--" remains. Each round takes the first "-->" in the whole string, so a "-->"
	 * that is missing or lies before the comment start raises SInvalidXML.
	 */
	public static final String removeXmlComments(
			SBPublicKeyCryptoNestedVars nestedVars,
			String xmlstr) {
		int bp = 0;
		int ep = 0;

		while (true) {
			bp = SBStrUtils.stringIndexOf(xmlstr, "<!--");
			// Any result below 1 is taken as no comment left.
			if (bp < 1)
				break;
			ep = SBStrUtils.stringIndexOf(xmlstr, "-->");
			if (!(ep < 1) && !(ep < bp)) {
			} else
				throw new EElPublicKeyCryptoError(
						SBPublicKeyCrypto.SInvalidXML);
			String[] joined = new String[1];
			ArrayHelper.initStrings(joined, 0);
			joined[0] = xmlstr;
			// ep + 3 skips the three characters of "-->".
			ArrayHelper.concatPair(
					SBStrUtils.stringSubstring(xmlstr, 1, bp - 1),
					SBStrUtils.stringSubstring(xmlstr, ep + 3), joined);
			xmlstr = joined[0];
		}
		return xmlstr;
	}

	private static final void finalizeImplicit() {

	}

	public static final void internalInitialize() {
		// fills SB_ALGSCHEME_PKCS1, SB_ALGSCHEME_OAEP and SB_ALGSCHEME_PSS in turn
		ByteArrayHelper.deepCopyAndAssign(
				ByteArrayHelper.deepCopyAndAssign(
						TByteArrayConst.assign(SBUtils.bytesOfString("pkcs#1")),
						SBPublicKeyCrypto.SB_ALGSCHEME_PKCS1, "oaep"),
				SBPublicKeyCrypto.SB_ALGSCHEME_OAEP, "pss").fpcDeepCopy(
				SBPublicKeyCrypto.SB_ALGSCHEME_PSS);
	}

	/**
	 * Returns an empty array for null or empty text; otherwise the text is filtered, decoded and
	 * trimmed to the decoded length.
	 */
	public static final byte[] convertFromBase64String(String base64) {
		byte[] stream = new byte[0];
		int len = 0;
		byte[] srcBuf = new byte[0];
		int outPos = 0;
		byte[] dstBuf = new byte[0];
		int[] bufSize = new int[1];
		int i = 0;

		if (base64 == null || base64.length() == 0) {
			stream = new byte[0];
		} else {
			srcBuf = (byte[]) ArrayHelper.resizeArray(srcBuf,
					new byte[base64.length()], false, true);
			len = (base64 == null) ? 0 : base64.length();
			outPos = 0;
			if (len >= 1) {
				i = 0;
				do {
					// The test uses only the low 8 bits of the char, so spaces, line breaks and
					// any char whose low byte is 32 or less are dropped; each kept char is
					// narrowed to one byte.
					if (((int) base64.charAt(i) & 0xff) > 32) {
						srcBuf[outPos] = (byte) ((int) base64.charAt(i));
						outPos++;
					}
					i++;
				} while (!(len <= i));
			}
			srcBuf = (byte[]) ArrayHelper.resizeArray(srcBuf,
					new byte[outPos], false, true);
			{
				byte[][] dstHolder = new byte[][] { dstBuf };
				bufSize[0] = 0;
				// first call only reports the needed size
				SBEncoding.base64Decode(srcBuf, dstHolder, bufSize);
				dstBuf = (byte[]) ArrayHelper.resizeArray(dstHolder[0],
						new byte[bufSize[0]], false, true);
			}
			byte[][] dstHolder = new byte[][] { dstBuf };
			// Only this second call's status is checked; a nonzero status raises
			// SFailedBase64Decode, and bufSize[0] then holds the decoded length used to trim the
			// buffer.
			if (SBEncoding.base64Decode(srcBuf, dstHolder,
					bufSize) != 0)
				throw new EElPublicKeyCryptoError(
						SBPublicKeyCrypto.SFailedBase64Decode);
			dstBuf = dstHolder[0];
			stream = (byte[]) ArrayHelper.resizeArray(dstBuf,
					new byte[bufSize[0]], false, true);
			SBUtils.releaseArray(new byte[][] { srcBuf });
		}
		return stream;
	}

	/**
	 * Base64-encodes the bytes after dropping leading zero bytes, so {0, 0, 1, 2} is encoded as
	 * {1, 2}, and null, empty or all-zero input gives "". A false result from the second encode
	 * call raises SFailedBase64Encode, and the output is trimmed to the reported length before
	 * becoming a string.
	 */
	public static final String convertToBase64String(byte[] bi) {
		String str = "";
		byte[] t = new byte[0];
		byte[] x = new byte[0];
		int len = 0;
		int ezeryl = 0;
		int[] bufSize = new int[1];

		len = bi == null ? 0 : bi.length;
		ezeryl = 0;
		// leading zero bytes are skipped
		if (!(len <= 0)) {
			for (int index2 = 0, limit2 = len - 1, step2 = 1; (step2 > 0)
					&& index2 <= limit2 || (step2 < 0) && index2 >= limit2; index2 += step2) {
				if (((int) bi[index2] & 0xff) == 0)
					ezeryl++;
				else
					break;
			}
		}
		if (ezeryl <= 0) {
			t = SBBufferUtils.cloneArray(bi);
		} else {
			// When every byte is zero, t stays empty and the copy below is skipped.
			t = (byte[]) ArrayHelper.resizeArray(t, new byte[len - ezeryl],
					false, true);
			if (!(len - ezeryl <= 0))
				SBBufferUtils.sbMove(bi, ezeryl, t, 0, len - ezeryl);
		}
		if (t == null || ((t == null) ? 0 : t.length) == 0) {
			str = "";
		} else {
			byte[][] outHolder = new byte[][] { x };
			bufSize[0] = 0;
			// first call only reports the needed size
			SBEncoding.base64Encode(t, outHolder, bufSize, false);
			x = (byte[]) ArrayHelper.resizeArray(outHolder[0],
					new byte[bufSize[0]], false, true);
			outHolder = new byte[][] { x };
			if (!SBEncoding.base64Encode(t, outHolder, bufSize,
					false))
				throw new EElPublicKeyCryptoError(
						SBPublicKeyCrypto.SFailedBase64Encode);
			x = (byte[]) ArrayHelper.resizeArray(outHolder[0],
					new byte[bufSize[0]], false, true);
			str = SBUtils.stringOfBytes(x);
			SBUtils.releaseArrays(new byte[][] { t }, new byte[][] { x });
		}
		return str;
	}

	/**
	 * Resets the three scheme constants by deep-copying a null-backed value into each, undoing
	 * internalInitialize.
	 */
	public static final void internalFinalize() {
		TByteArrayConst.assign((byte[]) null).fpcDeepCopy(
				SB_ALGSCHEME_PKCS1);
		TByteArrayConst.assign((byte[]) null).fpcDeepCopy(
				SB_ALGSCHEME_OAEP);
		TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_ALGSCHEME_PSS);
	}

}
