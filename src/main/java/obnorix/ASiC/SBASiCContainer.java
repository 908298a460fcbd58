/*
 * Holds shared ASiC constants (MIME types, fixed entry names, option values, error codes and
 * messages) and static helpers for part URIs inside the archive. normalizePartURI makes a path
 * canonical: it unifies and collapses slashes, re-encodes escapes, resolves dot segments and adds
 * a leading '/'. resolveRelativePartURI joins a relative reference to a base path and then passes
 * the result through normalizePartURI. The other helpers pick an XML signature method from a
 * certificate, wrap bytes in a rewound memory stream and read manifest attributes with or without
 * a namespace.
 */
package obnorix.ASiC;

import app.crypto.support.ArrayHelper;

import java.nio.charset.StandardCharsets;

import obnorix.Base.SBMath;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.Security.SBXMLSec;
import obnorix.XML.TElXMLDOMElement;

public final class SBASiCContainer {
	/**
	 * The option values 1, 2 and 4 are distinct powers of two. The two int options are not final
	 * and can be reassigned.
	 */
	public static int aoUseP7MExtensionForExtendedCAdES = 1;	
	 
	public static final byte aoSuppressTransformsForTransformedRefs = 4;	
	public static int aoEncodeIRI = 2;
	
	public static final String odfManifestPrefix = "manifest";
	public static final String odfManifestNamespace = "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0";

	public static final String ASiCXMLDSigNamespace = "http://www.w3.org/2000/09/xmldsig#";
	public static final String ASiCSignaturesNamespace = "http://uri.etsi.org/02918/v1.2.1#";
	public static final String ASiCTimestampTokenMimeType = "application/vnd.etsi.timestamp-token";
	public static final String ASiCPKCS7SignatureOtherMimeType = "application/pkcs7-signature";
	public static final String ASiCPKCS7SignatureMimeType = "application/x-pkcs7-signature";
	public static final String ASiCXAdESSignatureMimeType = "text/xml";		
	public static final String ASiCSXAdESSignature = "signatures.xml";
	public static final String ASiCSCAdESSignature = "signature.p7s";
	public static final String ASiCSTimestampName = "timestamp.tst";

	/**
	 * These names and MIME types are public and not final, so an assignment anywhere changes them
	 * for every later reader.
	 */
	public static String ASiCSContainerExtension = "asics";
	public static String ASiCSContainerExtensionShort = "scs";
	public static String ASiCEContainerExtension = "asice";
	public static String ASiCEContainerExtensionShort = "sce";			
	public static String ASiCMimeTypeEntry = "mimetype";
	public static String ASiCMETAINF = "META-INF";
	public static String ASiCEMimeType = "application/vnd.etsi.asic-e+zip";
	public static String ASiCSMimeType = "application/vnd.etsi.asic-s+zip";

  /**
   * Each error code is the facility value plus 1 to 4, e.g. SB_ASIC_ERROR_INDEX_OUT_OF_BOUNDS =
   * 0x000B4000 + 4 = 0x000B4004.
   */
  public static final int ERROR_FACILITY_ASIC = 0x000B4000;

  public static final int SB_ASIC_ERROR_BASE = ERROR_FACILITY_ASIC;
  public static final int SB_ASIC_ERROR_INVALID_XML_ELEMENT = SB_ASIC_ERROR_BASE + 1;
  public static final int SB_ASIC_ERROR_NO_XML_ELEMENT_PARAMETER = SB_ASIC_ERROR_BASE + 2;
  public static final int SB_ASIC_ERROR_NO_XML_DOCUMENT_PARAMETER = SB_ASIC_ERROR_BASE + 3;
  public static final int SB_ASIC_ERROR_INDEX_OUT_OF_BOUNDS = SB_ASIC_ERROR_BASE + 4;  
	
  static final String SInvalidParameter = "Invalid parameter";
	static final String SInvalidXAdESSignatureMethod = "Invalid XAdES signature method";
	static final String SUnknownMimeType = "Unknown MIME type";
	static final String SInvalidMETAINFDirectory = "Invalid META-INF directory (or not a directory)";
	static final String SCannotSignASICEWithoutManifest = "Cannot calculate ASiC-E signature or timestamp without manifest";

	static final String SASiCIndexOutOfBounds = "Index out of bounds (%d)";
	static final String SASiCInvalidXMLElement = "Invalid XML element";
	static final String SASiCNoXMLElementAvailable = "No XML element available";
	static final String SASiCNoXMLDocumentAvailable = "No XML document available";
	static final String SOperationApplicableOnlyToASiCE = "Operation is applicable only to ASiC-E signature form";
	static final String SOperationApplicableOnlyToASiCS = "Operation is applicable only to ASiC-S signature form";
	static final String SSigningFailedHashNotCalculated = "Signing failed : hash is not calculated";
	static final String SNoTimestampClient = "Cannot calculate timestamp : no timestamp client";
	static final String STimestampingFailed = "Timestamping failed";
	static final String SUnknownSignatureMimeType = "Unknown signature mime type in manifest";
	static final String SManifestWithoutSignatureIsNotAllowed = "Manifest without signature reference is not allowed";
	static final String STooManySignatureReferencesInManifest = "Too many signature references in manifest";
	static final String SInvalidManifestSignatureReference = "Invalid signature reference in manifest";
	static final String SInvalidManifestRootElement = "Invalid ASiC manifest root element";
	static final String SInvalidSignatureRootElement = "Invalid signature root element";
	static final String SInvalidSignatureTypeInManifest = "Invalid signature type referenced in manifest";
	

	static final String SASiCSOnlyOneCAdESSignatureAllowed = "Only one CAdES signature is allowed in ASiC-S";
	static final String SASiCSOnlyOneXAdESSignatureAllowed = "Only one XAdES signature is allowed in ASiC-S";
	static final String SNotImplemented = "Requested functionality is not implemented";
	static final String SInvalidDataObjectReference = "Invalid data object reference";
	static final String SASiCSCanBeUsedOnlyWithSingleDocument = "ASiC-S can be used only with single document in archive";
	static final String SASiCTimestampEntryAlreadyExists = "Archive already contains entry with ASiC-S timestamp path";
	static final String SNoSignatureEntriesForXAdESSignatureSpecified = "No signature entries for XAdES signature specified";
	static final String SASiCOnlyOneTimestampAllowed = "Only one timestamp is allowed in ASiC";
	static final String SASiCSCAdESSignatureEntryAlreadyExists = "Archive already contains entry with ASiC-S CAdES signature path";
	static final String SNoSignerForCAdESSignatureSpecified = "No signers for CAdES signature specified";
	static final String SASiCSXAdESSignatureEntryAlreadyExists = "Archive already contains entry with ASiC-S XAdES signature path";

	/**
	 * Works in two passes. First a character scan builds path and counts its slashes; then path is
	 * split into segments, dot segments are resolved, and the non-empty segments are joined, each
	 * after a '/'. Example: a\b//./c/../d%41 scans to a/b/./c/../dA, splits into a, b, ., c, ..,
	 * dA and yields "/a/b/dA". Null or empty input, or input made only of slashes and dots,
	 * returns "/".
	 */
	public static final String normalizePartURI(String uri) {		
		final String defaultHost = "/";
		
		// i is 1-based, so the current character is uri.charAt(i - 1). Branches that consume extra
		// characters advance i before the shared i++ at the end of the loop.
		int i = 1, bufLength = uri == null ? 0 : uri.length(), path_seg_count = 0;
		String path = "";
		String normalized = "";
		String[] path_segments = new String[0];

		try {
			while(i-1 < bufLength) {
				char ch = uri.charAt(i - 1);				
				switch(ch) {
				// Both slash kinds become one '/', and a slash right after another is dropped.
				// This keeps path_seg_count equal to the number of slashes in path, which later
				// sizes the segment array.
				case '/':
				case '\\':
					int pathLen = path.length();
					if (pathLen == 0 || path.charAt(pathLen - 1) != '/') {
						path += "/";
						path_seg_count++;
					}
					break;
				case '%': // Potentially escaped character
					pathLen = uri.length();
					// A valid escape needs two hex digits after the '%'. "%2F" acts as a slash,
					// "%41" becomes 'A', and "%20" keeps its original digits because a space is
					// not unreserved; i += 2 then skips the digits. Otherwise only the '%' is
					// consumed and written as "%25", so "%G1" becomes "%25G1".
					if (i + 2 <= pathLen && is_hexchar(uri.charAt(i)) && is_hexchar(uri.charAt(i + 1 - 1 + 1))) {
						char escapedChar = (char)(((SBMath.hexToDecDigit(uri.charAt(i)) << 4) + SBMath.hexToDecDigit(uri.charAt(i + 1))));
						switch(escapedChar) {
						case '/':
						case '\\':
							pathLen = path.length();
							if (pathLen == 0 || path.charAt(pathLen - 1) != '/') {
								path += "/";
								path_seg_count++;
							}
							break;
						default:
							if (is_unreserved(escapedChar))
								path += escapedChar;
							else
								path += "%" + uri.charAt(i) + uri.charAt(i + 1);
						}	
						i += 2;
					}
					else
						path += "%25";					
					break;
				case '[':
				case ']':
					path += "%" + SBUtils.intToHex(ch, 2);
					break;
				default:
					// Characters up to 0xFF get one escape of their own value, e.g. 'é' gives %
					// plus the hex digits of 0xE9. Higher characters are UTF-8 encoded by code
					// point, and the extra i step skips the low half of a surrogate pair.
					if (!is_unreserved(ch)) {
						if (ch > 0xFF) {
							int cp = uri.codePointAt(i - 1);
							path += percentEncodeUtf8(new String(Character.toChars(cp)));
							i += Character.charCount(cp) - 1;
						} else
							path += "%" + SBUtils.intToHex(ch, 2);
					}
					else
						path += ch;
				}
				i++;
			}

			// path - Chop the path into segments
			path_segments = new String[path_seg_count + 1];
			// A leading slash yields an empty first segment, e.g. "/a/b" splits into "", "a", "b".
			int seg_index = 0, seg_start = 1, pathLen = path.length();
			for (i = 1; i - 1 < pathLen; i++)
				if (path.charAt(i - 1) == '/') {
					path_segments[seg_index] = SBStrUtils.stringSubstring(path, seg_start, i - seg_start);
					++seg_index;
					seg_start = i + 1;
				}

			// path_segments - The last segment is always the remainder of the path
			path_segments[path_segments.length - 1] = SBStrUtils.stringSubstring(path, seg_start);

			// path_segments - Remove . or .. path segments
			for (i = 0; i <= path_segments.length - 1; i++) {
				// Only segments ending in '.' need work; null, empty and other segments stay as
				// they are.
				if (path_segments[i - 1 + 1] == null || path_segments[i - 1 + 1].length() <= 0 || path_segments[i - 1 + 1].charAt(path_segments[i - 1 + 1].length() - 1) != '.')
					continue;

				// Look for . and .. segments
				int m = 0, segStrLen = path_segments[i - 1 + 1].length();
				for (; m + 1 <= segStrLen; ++m) {
					char ch = path_segments[i - 1 + 1].charAt(m);
					if (ch != '.')
						break;
				}
				// If m stopped before segStrLen, the segment has a non-dot character and only its
				// final character goes, e.g. "file." becomes "file". An all-dot segment of length
				// two after slot 0 is treated as a parent reference.
				if (m + 1 <= segStrLen)
					path_segments[i - 1 + 1] = SBStrUtils.stringRemove(path_segments[i - 1 + 1], path_segments[i - 1 + 1].length(), 1);
				else if (path_segments[i - 1 + 1] != null && path_segments[i - 1 + 1].length() == 2 && i > 0) {
					// .. segment - Clear it together with the nearest preceding non-empty segment
					for (m = i - 1; m > 0; m--) {
						// The scan skips slots already cleared, so in a/b/c/../../d the second
						// ".." clears b, giving "/a/d". Slot 0 is never tested, so when the scan
						// runs out, slot 0 is cleared whatever it holds, e.g. "a/.." gives "/".
						if (path_segments[m - 1 + 1] == null || path_segments[m - 1 + 1].length() == 0)
							continue;
						break;
					}
					path_segments[m - 1 + 1] = "";
					path_segments[i - 1 + 1] = "";
				} else  // Segment consisting only of dots is dropped
					path_segments[i - 1 + 1] = "";
			}

			// path_segments - Generate normalised path
			for (i = 0; i <= path_segments.length - 1; ++i)
				if (path_segments[i] != null && path_segments[i].length() > 0) {
					// s is a one-slot holder. The joined string is read back from s[0], so the
					// result grows by one "/segment" for each kept segment.
					String[] s = new String[1];
					s[0] = normalized;
					ArrayHelper.concatAll(s, new String[]{normalized, "/", path_segments[i]});
					normalized = s[0];
				}
		}
		finally {
			// path_segments
			SBUtils.releaseArray(new String[][]{(String[])(Object)path_segments});

			// path
			SBUtils.releaseString(new String[]{path});
		}

		if (normalized == null || normalized.length() == 0)
			normalized = defaultHost;
		return normalized;
	}	

	/**
	 * Returns 2 when the lookup throws, including the NullPointerException from a null cert.
	 * Otherwise it returns the method SBXMLSec picks from the certificate's public-key algorithm
	 * and the digest method mapped from hashAlgorithm.
	 */
	public static final short chooseSignatureMethod(TElX509Certificate cert, int hashAlgorithm) {
		short result = 2;
		try {
			result = SBXMLSec.chooseSignatureMethodByCertificateAlgorithm(cert.getPublicKeyAlgorithm(), SBXMLSec.hashAlgorithmToDigestMethod(hashAlgorithm), false);
		}
		catch (Throwable e) {            
		}
		return result;
	}
	
	/**
	 * Rewinding to position 0 lets the caller read from the first byte. A null array is written
	 * with a count of 0.
	 */
	public static final TElMemoryStream createMemoryStream(byte[] data) {
		TElMemoryStream result = new TElMemoryStream();
		result.write(data, 0, data != null ? data.length : 0);
		result.setPosition(0);
		return result;
	}		

	/**
	 * Joins only when both strings are non-empty and relativePath does not start with '/', adding
	 * a '/' unless basePath already ends in one. The result goes through normalizePartURI either
	 * way. For example, "/META-INF" with "../doc.xml" gives "/doc.xml", and a null relativePath
	 * gives "/".
	 */
	public final static String resolveRelativePartURI(String basePath, String relativePath) {
		String result = "";
		int pathLen = relativePath == null ? 0 : relativePath.length();
		if (pathLen > 0 && basePath != null && basePath.length() > 0) {
			char ch = relativePath.charAt(0);
			if (ch != '/') {
				String s = "";
				pathLen = basePath.length();
				ch = basePath.charAt(pathLen - 1);
				String[] str = new String[1];
				str[0] = s;
				if (ch != '/') {
					ArrayHelper.concatAll(str, new String[]{basePath, "/", relativePath});
				} else {
					ArrayHelper.concat(basePath, relativePath, str);
				}
				s = str[0];			
				relativePath = s;
			}
		}

		result = normalizePartURI(relativePath);
		return result;
	}

	private static final void SBASICCONTAINER_$$_finalize_implicit() {
		//nothing to do in finalize
	}

	/**
	 * Ignores case but does not normalize, so "/A/b" equals "/a/B" while "/a//b" and "/a/b"
	 * differ. A null argument throws NullPointerException.
	 */
	public static final int comparePartURI(String relativePath1, String relativePath2) {
		return relativePath1.compareToIgnoreCase(relativePath2);
	}	

	/**
	 * Masking with 0xFF turns signed bytes into 0 to 255 before hex formatting, e.g. '€' yields
	 * three escapes for E2, 82 and AC.
	 */
	private static String percentEncodeUtf8(String s) {
		String res = "";
		for (byte b : s.getBytes(StandardCharsets.UTF_8))
			res += "%" + SBUtils.intToHex(b & 0xFF, 2);
		return res;
	}

	public static final boolean is_hexchar(char ch) {
		return ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'F') || (ch >= 'a' && ch <= 'f'));
	}

	/**
	 * Accepts ASCII letters and digits only, so normalizePartURI percent-encodes accented letters.
	 */
	public static final boolean is_unreserved(char ch) {
		return (ch == '-' || ch == '.' || (ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || ch == '_' || ch == '~');
	}	

	/**
	 * Falls back to the unqualified attribute name when the namespaced lookup gives null or an
	 * empty string, so an empty namespaced value also triggers the fallback.
	 */
	public static final String getManifestAttribute(TElXMLDOMElement node, String name) {
		String result = node.getAttributeNS(odfManifestNamespace, name);
		if (result == null || result.length() == 0)
			result = node.getAttribStrings(name);
		return result;
	}
}
