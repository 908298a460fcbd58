/*
 * Static helpers for a key vault REST client: base64url conversion of byte arrays, mapping
 * algorithm and key-type enums to their wire strings, building and testing operation bit masks,
 * and parsing Bearer header parameters, content types and object IDs. processServerResponse is the
 * central path. It gets the bare media type through getContentType and getFieldValue and reports a
 * server error when the status differs from the expected one. It then either parses the body with
 * readJsonObject or hands the stream itself to the TElKeyVaultResponse. The class keeps no state,
 * and each method takes a Class first argument that it passes on to sibling helpers.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.HTTP.TElHTTPUtils;

public class TElKeyVaultUtils extends DestructibleObject {

	static {
		fpc_init_typed_consts_helper();
	}
	/**
	 * Converts the URL-safe alphabet back to standard base64 before decoding. Input that
	 * stringIsEmpty reports as empty yields the empty array instead of a decode attempt.
	 */
	public static byte[] base64UrlDecodeArray(Class cls, String value) {
		byte[] result;
		if (!SBStrUtils.stringIsEmpty(value)) {
			final String data = SBEncoding.base64UrlToBase64(value);
			result = SBEncoding.base64DecodeArray(data);
			final String[] dataRef = new String[1];
			ArrayHelper.initStrings(dataRef, 0);
			dataRef[0] = data;
			SBUtils.releaseString(dataRef);
		} else {
			result = SBUtils.emptyArray();
		}
		return result;
	}

	public static String base64UrlEncodeArray(Class cls, byte[] value) {
		String result;
		// Null and zero-length arrays both yield EmptyString, so the encoder never sees an empty
		// buffer.
		if ((value != null) && (value.length != 0)) {
			final String data = SBEncoding.base64EncodeArray(value, false);
			result = SBEncoding.base64ToBase64Url(data);
			final String[] dataRef = new String[1];
			ArrayHelper.initStrings(dataRef, 0);
			dataRef[0] = data;
			SBUtils.releaseString(dataRef);
		} else {
			result = SBStrUtils.EmptyString;
		}
		return result;
	}

	/**
	 * Only ordinals 0 to 2 are mapped. Any other ordinal throws EElKeyVaultError with code 28673,
	 * the same code keyTypeToStr and signatureAlgorithmToStr use.
	 */
	public static String encryptionAlgorithmToStr(Class cls, TSBKeyVaultEncryptionAlgorithm alg) {
		switch (alg.fpcOrdinal()) {
			case 0:
				return "RSA1_5";
			case 1:
				return "RSA-OAEP";
			case 2:
				return "RSA-OAEP-256";
			default:
				throw new EElKeyVaultError(28673, "Unsupported encryption algorithm");
		}
	}

	/**
	 * Emits names in alphabetical order, not bit order: decrypt=2, encrypt=1, sign=4,
	 * unwrapKey=32, verify=8, wrapKey=16. For example, ops 19 (16+2+1) gives
	 * ["decrypt","encrypt","wrapKey"]. Bits not listed here are ignored.
	 */
	public static TElJsonArray formatOperations(Class cls, int ops) {
		final TElJsonArray jsArr = new TElJsonArray();
		if (isOperationAllowed(cls, ops, 2)) {
			jsArr.append("decrypt");
		}
		if (isOperationAllowed(cls, ops, 1)) {
			jsArr.append("encrypt");
		}
		if (isOperationAllowed(cls, ops, 4)) {
			jsArr.append("sign");
		}
		if (isOperationAllowed(cls, ops, 32)) {
			jsArr.append("unwrapKey");
		}
		if (isOperationAllowed(cls, ops, 8)) {
			jsArr.append("verify");
		}
		if (isOperationAllowed(cls, ops, 16)) {
			jsArr.append("wrapKey");
		}
		return jsArr;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Only the parameter name is lowercased, so the header must already hold the name in lowercase
	 * for the search to match. Any miss yields EmptyString.
	 */
	public static String getBearerParam(Class cls, String header, String param) {
		String result = SBStrUtils.EmptyString;
		final String[] keyRef = new String[1];
		ArrayHelper.initStrings(keyRef, 0);
		keyRef[0] = "";
		ArrayHelper.concatStrings(SBStrUtils.stringToLower(param), "=", keyRef);
		final String key = keyRef[0];
		// string positions are 1-based
		int paramStart = SBStrUtils.stringIndexOf(header, key);
		if (paramStart >= 1) {
			// Moves paramStart to the first character of the value. Example: header "a=b,c=d" with
			// param "c" finds "c=" at 5, so paramStart becomes 7.
			paramStart += key != null ? key.length() : 0;
			int paramEnd;
			// An unquoted value runs to the next comma or to the end of the header. Continuing the
			// example, no comma follows, so paramEnd is 8 and the substring is (7, 1), giving "d".
			if (header.charAt(paramStart - 1) != '\"') {
				paramEnd = SBStrUtils.stringIndexOf(header, ',', paramStart + 1);
				if (paramEnd < 1) {
					paramEnd = header.length() + 1;
				}
			} else {
				// A quoted value skips its opening quote and ends at the closing quote. Without a
				// closing quote the method returns EmptyString rather than a partial value.
				paramStart++;
				paramEnd = SBStrUtils.stringIndexOf(header, '\"', paramStart);
				if (paramEnd < 1) {
					return result;
				}
			}
			result = SBStrUtils.stringSubstring(header, paramStart, paramEnd - paramStart);
		}
		return result;
	}

	/**
	 * Returns the Content-Type media type without parameters, for example "application/json" from
	 * "application/json; charset=utf-8". A missing header yields whatever getHeaderByName gave.
	 */
	public static String getContentType(Class cls, TElStringList headers) {
		String result = TElHTTPUtils.getHeaderByName(headers, "Content-Type");
		if (!SBStrUtils.stringIsEmpty(result)) {
			result = getFieldValue(cls, result);
		}
		return result;
	}

	public static String getFieldValue(Class cls, String fieldValue) {
		String result = SBStrUtils.EmptyString;
		if (!SBStrUtils.stringIsEmpty(fieldValue)) {
			// Keeps the text before the first ';' as is, without trimming. For example,
			// "text/plain;q=1" has ';' at 11, so substring (1, 10) gives "text/plain". With no ';'
			// the whole value is returned.
			final int index = SBStrUtils.stringIndexOf(fieldValue, ';');
			if (index >= 1) {
				fieldValue = SBStrUtils.stringSubstring(fieldValue, 1, index - 1);
			}
			result = fieldValue;
		}
		return result;
	}

	public static String getUrlOnly(Class cls, String url) {
		return TElHTTPUtils.removeURLParams(url);
	}

	public static boolean isJson(Class cls, String contentType) {
		// This is a whole-string comparison, so a value that still carries parameters would not
		// match. That is why callers pass it the output of getContentType.
		return SBStrUtils.stringEquals(contentType, "application/json", true);
	}

	/**
	 * Accepts only ASCII letters, digits and '-'. Empty names and any other character, including
	 * '_' or a space, give false.
	 */
	public static boolean isNameValid(Class cls, String name) {
		boolean result = false;
		if (SBStrUtils.stringIsEmpty(name)) {
			return result;
		}
		final int len = (name == null ? 0 : name.length());
		for (int i = 0; i < len; i++) {
			final char c = name.charAt(i);
			if (!((c == '-') || (((c >= '0') && (c <= '9')) || (((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')))))) {
				return result;
			}
		}
		result = true;
		return result;
	}

	public static boolean isOperationAllowed(Class cls, int ops, int operation) {
		return (ops & operation) != 0;
	}

	/**
	 * Ordinal 0 has no mapping and throws, like any ordinal above 2.
	 */
	public static String keyTypeToStr(Class cls, TSBKeyVaultKeyType ktype) {
		switch (ktype.fpcOrdinal()) {
			case 1:
				return "RSA";
			case 2:
				return "EC";
			default:
				throw new EElKeyVaultError(28673, "Unsupported key type");
		}
	}

	public static TElKeyVaultResponse processServerResponse(Class cls,
													 int code, String reason, TElStringList headers, TElStream[] streams,
													 int expected, boolean needHeaders, boolean needContent, boolean emptyContentAllowed) {
		TElKeyVaultResponse result;
		TElStringList responseHeaders;
		final String contentType = getContentType(cls, headers);
		// A zero expected code turns the status check off. The error body is parsed only when the
		// content type is JSON, otherwise a null object goes to report.
		if ((expected != 0) && (expected != code)) {
			TElJsonObject errorObj;
			if (!isJson(cls, contentType)) {
				errorObj = null;
			} else {
				errorObj = readJsonObject(cls, streams[0]);
			}
			EElKeyVaultServerError.report(EElKeyVaultServerError.class, code, reason, errorObj);
		}
		if (needHeaders) {
			responseHeaders = headers;
		} else {
			responseHeaders = null;
		}
		// A null or zero-size body either throws or, when emptyContentAllowed is set, yields a
		// response with no content, without checking the content type.
		if ((streams[0] == null) || (SBStreams.streamSize(streams[0]) == 0)) {
			if (!emptyContentAllowed) {
				throw new EElKeyVaultError(28676, "Empty server response received");
			}
			result = new TElKeyVaultResponse(code, reason, responseHeaders, null);
			return result;
		}
		TElJsonObject jsonData;
		// Content is required to be JSON with an object at the top level. A JSON array or
		// unparsable data ends in the "Invalid received data format" error, because readJsonObject
		// returns null for both.
		if (needContent) {
			if (!isJson(cls, contentType)) {
				throw new EElKeyVaultError(28676, SBStrUtils.format("Invalid content type received: %s; expected \"%s\" or similar", new Object[]{contentType, "application/json"}));
			}
			jsonData = readJsonObject(cls, streams[0]);
			if (jsonData == null) {
				throw new EElKeyVaultError(28676, "Invalid received data format or JSON type");
			}
			result = new TElKeyVaultResponse(code, reason, responseHeaders, jsonData);
		} else {
			// the response takes over the stream
			result = new TElKeyVaultResponse(code, reason, responseHeaders, streams[0]);
			// Clearing the caller's holder means the caller no longer refers to the stream that
			// the response now holds.
			streams[0] = null;
		}
		return result;
	}

	public static TElJsonObject readJsonObject(Class cls, TElStream data) {
		TElJsonObject result = null;
		// Reads the whole stream from its current position. A top-level entity that is not an
		// object, such as an array, is freed and null is returned.
		if ((data != null) && (SBStreams.streamSize(data) != 0)) {
			TElJsonEntity entity = null;
			try {
				final byte[] dataArray = SBStreams.streamReadAll(data);
				if ((dataArray != null) && (dataArray.length != 0)) {
					entity = TElJsonEntity.read(dataArray);
					if (!(entity instanceof TElJsonObject)) {
						final Object[] entityRef = {entity};
						SBUtils.freeAndNil(entityRef);
						entity = (TElJsonEntity) entityRef[0];
						return result;
					}
					result = (TElJsonObject) entity;
				}
			} catch (Throwable e) {
				// unreadable data yields no object
				final Object[] entityRef = {entity};
				SBUtils.freeAndNil(entityRef);
				entity = (TElJsonEntity) entityRef[0];
			}
		}
		return result;
	}

	/**
	 * ops is a one-element in/out holder. For example, ops[0]=7 with operation 2 gives 5 when
	 * allowed is false, and stays 7 when allowed is true.
	 */
	public static void setOperation(Class cls, int[] ops, int operation, boolean allowed) {
		if (!allowed) {
			ops[0] = ~operation & ops[0];
		} else {
			ops[0] = operation | ops[0];
		}
	}

	public static String signatureAlgorithmToStr(Class cls, TSBKeyVaultSignatureAlgorithm alg) {
		switch (alg.fpcOrdinal()) {
			case 0:
				return "RS256";
			case 1:
				return "RS384";
			case 2:
				return "RS512";
			case 3:
				return "PS256";
			case 4:
				return "PS384";
			case 5:
				return "PS512";
			case 6:
				return "ES256";
			case 7:
				return "ES256K";
			case 8:
				return "ES384";
			case 9:
				return "ES512";
			default:
				throw new EElKeyVaultError(28673, "Unsupported signature algorithm");
		}
	}

	/**
	 * Both outputs start as EmptyString, so an empty id, or an id with no version segment, leaves
	 * them empty instead of null.
	 */
	public static void splitRawId(Class cls, String id, String type, String[] objName, String[] version) {
		String[] parts = {};
		objName[0] = null;
		version[0] = null;
		ArrayHelper.initStrings(parts, 0);
		parts = null;
		version[0] = (objName[0] = SBStrUtils.EmptyString);
		if (!SBStrUtils.stringIsEmpty(id)) {
			int nameStart = SBStrUtils.stringIndexOf(id, "://");
			if (nameStart < 1) {
				throw new EElKeyVaultError(28676, "Invalid object ID \"%s\" - cannot extract its name", id);
			}
			// The search starts at the first character after "://", so the slash found ends the
			// host part.
			nameStart = SBStrUtils.stringIndexOf(id, '/', nameStart + 3);
			if (nameStart < 1) {
				throw new EElKeyVaultError(28676, "Invalid object ID \"%s\" - cannot extract its name", id);
			}
			nameStart++;
			// path after the host: <type>/<name>[/<version>]
			final String path = SBStrUtils.stringSubstring(id, nameStart);
			parts = SBStrUtils.stringSplit(path, '/');
			final String[] pathRef = new String[1];
			ArrayHelper.initStrings(pathRef, 0);
			pathRef[0] = path;
			SBUtils.releaseString(pathRef);
			boolean isValid = (parts != null) && (parts.length >= 2);
			if ((isValid)
					&& !SBStrUtils.stringIsEmpty(type)
					&& !SBStrUtils.stringEquals(parts[0], type, true)) {
				isValid = false;
			}
			if (!isValid) {
				throw new EElKeyVaultError(28676, "Invalid object ID \"%s\" - cannot extract its name", id);
			}
			objName[0] = parts[1];
			if (parts.length > 2) {
				version[0] = parts[2];
			}
		}
	}

}
