/*
 * Holds the OAuth 2.0 support constants and helpers for this package. These are numeric error
 * codes with their registered descriptions, protocol parameter and header names, and small string
 * routines for URLs, query strings and HTTP header lists. Loading the class fills the eight-entry
 * description table and then calls internalInitialize, which registers those texts with SBErrors
 * for the client error range. The header helpers read and rewrite TElStringList lines of the form
 * "Name: value". The query and header-parameter helpers scan with SBStrUtils' 1-based positions
 * and return substrings of the original input.
 */
package obnorix.Base;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

/**
 * Every member is static, so the class is used only through its static fields and methods.
 */
public final class SBOAuth2
{
	/**
	 * Codes are built from this facility base of 172032 (0x2A000). Client errors start at base +
	 * ERROR_OAUTH2_ERROR_FLAG + 1 = 172032 + 2048 + 1 = 174081. Server-reported errors start at
	 * base + ERROR_OAUTH2_SERVER_ERROR_FLAG = 172032 + 2304 = 174336.
	 */
	public static final int ERROR_FACILITY_OAUTH2 = 172032;
	public static final int SB_OAUTH2_ERROR_FIRST = 174081;
	public static final int SB_OAUTH2_ERROR_INVALID_HTTP_CODE = 174081;
	public static final int SB_OAUTH2_ERROR_INVALID_RESPONSE_FORMAT = 174082;
	public static final int SB_OAUTH2_ERROR_INVALID_STATE_PARAMETER = 174083;
	public static final int SB_OAUTH2_ERROR_NO_CODE_RECEIVED = 174084;
	public static final int SB_OAUTH2_ERROR_NO_REFRESH_TOKEN = 174085;
	public static final int SB_OAUTH2_ERROR_INVALID_PARAMETER = 174086;
	public static final int SB_OAUTH2_ERROR_INVALID_HTTP_HEADER = 174087;
	/**
	 * SOCKET_ERROR and LAST share the value 174088, so the range 174081..174088 holds eight codes.
	 * Each code maps to the ErrorDescriptions slot at code minus SB_OAUTH2_ERROR_FIRST.
	 */
	public static final int SB_OAUTH2_ERROR_SOCKET_ERROR = SB_OAUTH2_ERROR_INVALID_HTTP_HEADER + 1;
	public static final int SB_OAUTH2_ERROR_LAST = SB_OAUTH2_ERROR_INVALID_HTTP_HEADER + 1;
	public static final int SB_OAUTH2_SERVER_ERROR_UNKNOWN = 174336;
	/**
	 * Server error codes run in sequence from 174336 (unknown) to 174346 (unsupported response).
	 * They lie outside FIRST..LAST, so registerErrors gives them no text.
	 */
	public static final int SB_OAUTH2_SERVER_ERROR_ACCESS_DENIED = SB_OAUTH2_SERVER_ERROR_UNKNOWN + 1;
	public static final int SB_OAUTH2_SERVER_ERROR_INVALID_CLIENT = SB_OAUTH2_SERVER_ERROR_UNKNOWN + 2;
	public static final int SB_OAUTH2_SERVER_ERROR_INVALID_GRANT = SB_OAUTH2_SERVER_ERROR_UNKNOWN + 3;
	public static final int SB_OAUTH2_SERVER_ERROR_INVALID_REQUEST = SB_OAUTH2_SERVER_ERROR_UNKNOWN + 4;
	public static final int SB_OAUTH2_SERVER_ERROR_INVALID_SCOPE = SB_OAUTH2_SERVER_ERROR_UNKNOWN + 5;
	public static final int SB_OAUTH2_SERVER_ERROR_SERVER_FAILURE = SB_OAUTH2_SERVER_ERROR_UNKNOWN + 6;
	public static final int SB_OAUTH2_SERVER_ERROR_TEMPORARILY = SB_OAUTH2_SERVER_ERROR_UNKNOWN + 7;
	public static final int SB_OAUTH2_SERVER_ERROR_UNAUTH_CLIENT = SB_OAUTH2_SERVER_ERROR_UNKNOWN + 8;
	public static final int SB_OAUTH2_SERVER_ERROR_UNSUPPORTED_GRANT = SB_OAUTH2_SERVER_ERROR_UNKNOWN + 9;
	public static final int SB_OAUTH2_SERVER_ERROR_UNSUPPORTED_RESPONSE = SB_OAUTH2_SERVER_ERROR_UNKNOWN + 10;
	public static final short ERROR_OAUTH2_ERROR_FLAG = 0x800;
	public static final short ERROR_OAUTH2_SERVER_ERROR_FLAG = 2304;
	/**
	 * Bit flags with values 1, 2 and 4, so they can be ORed together into one byte of options.
	 */
	public static final byte ocoEncodeScope = 1;
	public static final byte ocoAddOpenIDScope = 2;
	public static final byte ocoHybridRequestToken = 4;
	
	/**
	 * Values for the response_type parameter; the combined forms are space-separated lists of the
	 * single types.
	 */
	static final String CResponseTypeCode = "code";
	static final String CResponseTypeToken = "token";
	static final String CResponseTypeCodeToken = "code token";
	static final String CResponseTypeCodeIdToken = "code id_token";
	static final String CResponseTypeCodeIdTokenToken = "code id_token token";
	static final String CApplicationXJavaScript = "application/x-javascript";
	static final String CContentType = "Content-Type";
	static final String CCharset = "charset";
	static final String CApplicationJson = "application/json";
	static final String CApplicationJs = "application/js";
	static final String CTextJavaScript = "text/javascript";
	static final String CApplicationJavaScript = "application/javascript";
	static final String CUTF8 = "utf-8";
	static final String CContentLength = "Content-Length";
	static final String CLocation = "Location";
	static final String CCacheControl = "Cache-Control";
	static final String CNoStore = "no-store";
	static final String CMaxAge0 = "max-age=0";
	static final String CAuthorization = "Authorization";
	static final String CAuthorizationBasic = "Basic";
	static final String CAuthorizationBearer = "Bearer";
	static final String CUrlEncoded = "application/x-www-form-urlencoded";
	static final String CGrantTypePassword = "password";
	static final String CGrantTypeRefreshToken = "refresh_token";
	/**
	 * Message templates with %s and %d placeholders that the caller fills in.
	 */
	public static final String SRedirectReceiverCannotAccept = "Redirect receiver cannot accept incoming connection. Error: %d";
	public static final String SRedirectReceiverCannotBind = "Redirect receiver cannot bind to %s:%d. Error: %d";
	public static final String SRedirectReceiverCannotListen = "Redirect receiver cannot listen on %s:%d. Error: %d";
	public static final String SRedirectReceiverCannotReceive = "Redirect receiver cannot receive data. Error: %d";
	public static final String SRedirectReceiverCannotSend = "Redirect receiver cannot sent the response page. Error: %d";
	static final String SRedirectReceiverNotActive = "Redirect receiver is not active; call an Activate() method first";
	static final String SInvalidHttpCode = "Invalid HTTP response code received (%d) while %d expected";
	static final String SNoContentType = "No content type specified in the response header";
	static final String SInvalidContentType = "Invalid response content type: %s";
	static final String SInvalidResponseFormat = "Invalid OAuth response format: %s";
	static final String SInvalidJsonRoot = "JSON root entity must be an object";
	static final String SServerError = "Server reports: %s\r\nDescription: %s\r\nURI: %s\r\n";
	static final String SInvalidErrorSpecifier = "Invalid error specified value type";
	static final String SInvalidErrorDescription = "Invalid error description value type";
	static final String SInvalidErrorUri = "Invalid error URI value type";
	static final String SInvalidAccessToken = "Invalid access token value type";
	static final String SInvalidRefreshToken = "Invalid refresh token value type";
	static final String SInvalidTokenType = "Invalid token type value type";
	static final String SInvalidExpiresType = "Invalid expires value type";
	static final String SInvalidScope = "Invalid scope value type";
	static final String SNoErrorSpecifier = "No error specifier received";
	static final String SNoAccessToken = "No access token returned by authorization server";
	static final String SNoTokenType = "No token type returned by authorization server";
	static final String SNoRefreshToken = "No refresh token returned by authorization server";
	static final String SEmptyCustomParamName = "Name of custom parameter must not be empty";
	static final String SIncompleteHttpHeader = "Incomplete HTTP header received";
	public static final String STooLongHeaderLine = "Too long HTTP header line received. Maximum allowed length is %d bytes";
	static final String SInvalidStateParameter = "Invalid state parameter value";
	static final String SNoQueryOrFragmentUrlPart = "No authorization result data";
	static final String SNoContentTypeField = "No Content-Type field in the response";
	static final String SNoLocationField = "No Location field in the response";
	static final String SErrorInvalidRequest = "Invalid Request";
	static final String SErrorUnauthorizedClient = "Unauthorized Client";
	static final String SErrorAccessDenied = "Access Denied";
	static final String SErrorUnsupportedResponseType = "Unsupported Response Type";
	static final String SErrorInvalidScope = "Invalid Scope";
	static final String SErrorServerFailure = "Server Failure";
	static final String SErrorTemporaryUnavailable = "Temporarily Unavailable";
	static final String SErrorInvalidClient = "Invalid Client";
	static final String SErrorInvalidGrant = "Invalid Grant";
	static final String SErrorUnsupportedGrantType = "Unsupported Grant Type";
	/**
	 * Wire values of the OAuth 2.0 error codes, paired by name with the readable S-prefixed texts
	 * above.
	 */
	static final String CErrorInvalidRequest = "invalid_request";
	static final String CErrorUnauthorizedClient = "unauthorized_client";
	static final String CErrorAccessDenied = "access_denied";
	static final String CErrorUnsupportedResponseType = "unsupported_response_type";
	static final String CErrorInvalidScope = "invalid_scope";
	static final String CErrorServerFailure = "server_error";
	static final String CErrorTemporaryUnavailable = "temporarily_unavailable";
	static final String CErrorInvalidClient = "invalid_client";
	static final String CErrorInvalidGrant = "invalid_grant";
	static final String CErrorUnsupportedGrantType = "unsupported_grant_type";
	static final String CGrantType = "grant_type";
	static final String CGrantTypeAuthorizationCode = "authorization_code";
	static final String CGrantTypeClientCredentials = "client_credentials";
	static final String CUserName = "username";
	static final String CCode = "code";
	static final String CClientId = "client_id";
	static final String CClientSecret = "client_secret";
	static final String CRedirectUri = "redirect_uri";
	static final String CState = "state";
	static final String CAccessToken = "access_token";
	static final String CRefreshToken = "refresh_token";
	static final String CTokenType = "token_type";
	static final String CExpiresIn = "expires_in";
	static final String CScope = "scope";
	static final String CIdToken = "id_token";
	static final String CError = "error";
	static final String CErrorDescription = "error_description";
	static final String CErrorUri = "error_uri";
	static final String CCodeChallenge = "code_challenge";
	static final String CCodeChallengeMethod = "code_challenge_method";
	static final String CResponseType = "response_type";
	static final String CCodeVerifier = "code_verifier";
	static final String CS256 = "S256";
	static final String CScopeOpenID = "openid";
	static final String CPassword = "password";
	static final String CNonce = "nonce";
	/**
	 * Client error texts, indexed by code minus SB_OAUTH2_ERROR_FIRST. The static block fills them
	 * before registration reads them.
	 */
	static AnsiString[] ErrorDescriptions;
	
	private static final void SBOAUTH2_$$_finalize_implicit(){}
	
	/**
	 * Builds a String copy of the client error descriptions, one per code from
	 * SB_OAUTH2_ERROR_FIRST to SB_OAUTH2_ERROR_LAST.
	 */
	public static final String[] getErrorDescriptions(){
		String[] result;
		String[] sized;
		int i;
		
	result = new String[0];
	ArrayHelper.initStrings(result, 0);
	// The size is LAST - FIRST + 1 = 174088 - 174081 + 1 = 8 entries.
	sized = new String[SB_OAUTH2_ERROR_LAST - SB_OAUTH2_ERROR_FIRST + 1];
	ArrayHelper.initStrings(sized, 0);
	result = (String[]) ArrayHelper.resize(result, sized, false, true);
	{
		// The loop runs i from 0 to length - 1 and reads ErrorDescriptions at the same index, so
		// the table must have at least as many entries as the code range. The i <= stop guard
		// skips the loop for an empty array.
		int stop = (result != null ? result.length : 0) - 1;
		i = 0;
		if (i <= stop) {
			do {
				result[i] = ArrayHelper.ansiToString(ErrorDescriptions[i]);
			} while (i++ != stop);
		}
	}
	return result;
	}
	
	public static final String getFragmentFromURL(String url){
		String result;
		int fragmentStart;
		String[] pass;
		short[] port;
		String[] scheme;
		String[] user;
		String[] host;
		String[] path;
		String[] fragment;
		String[] query;
		String nul;
		
	result = SBStrUtils.EmptyString;
	// Absolute URLs go through parseURL. A path starting with '/' has no scheme or host, so the
	// '#' is located directly instead.
	if (!SBStrUtils.stringStartsWith(url, "/")) {
	{
		nul = SBStrUtils.EmptyString;
		// Each one-element array is an out parameter that parseURL writes into; only fragment is
		// read back here.
		scheme = new String[1]; ArrayHelper.initStrings(scheme, 0);
		scheme[0] = nul;
		user = new String[1]; ArrayHelper.initStrings(user, 0);
		user[0] = nul;
		pass = new String[1]; ArrayHelper.initStrings(pass, 0);
		pass[0] = nul;
		host = new String[1]; ArrayHelper.initStrings(host, 0);
		host[0] = nul;
		port = new short[] { (short)0 };
		path = new String[1]; ArrayHelper.initStrings(path, 0);
		path[0] = nul;
		fragment = new String[1]; ArrayHelper.initStrings(fragment, 0);
		fragment[0] = nul;
		query = new String[1]; ArrayHelper.initStrings(query, 0);
		query[0] = nul;
		SBStrUtils.parseURL(url, true, scheme, user, pass, host, port, path, fragment, query, "");
		result = fragment[0];
	}
		}else {
		// char 35 is '#'. Positions are 1-based, and values below 1 mean not found. Because
		// stringSubstring takes the same 1-based start, the result begins at the '#' itself, e.g.
		// "/cb#a=1" gives "#a=1".
		fragmentStart = SBStrUtils.stringIndexOf(url, (char)35);
		if (fragmentStart >= 1) {
			result = SBStrUtils.stringSubstring(url, fragmentStart);
		}
	}
	return result;
	}
	
	/**
	 * Returns the value of the first header line whose name matches, or an empty string when no
	 * line matches.
	 */
	public static final String getHeaderByName(TElStringList headers, /* manual (const) */ String fieldName){
		String result;
		int i;
		int headersCount;
		int stop;
		
	result = "";
	// An empty list gives stop = -1, so the loop is skipped and "" is returned.
	headersCount = headers.getCount();
	{
		stop = headersCount - 1;
		i = 0;
		if (i <= stop) {
			do {
				String s;
				s = headers.getString(i);
				int fieldNameLength;
				if (fieldName == null) fieldNameLength = 0; else fieldNameLength = fieldName.length();
				
				int sLength;
				if (s == null) sLength = 0; else sLength = s.length();
				
				// The length check keeps charAt in range. The name must be followed at once by ':'
				// (char 58), so "Content-Type-X: a" does not match "Content-Type".
				if ((sLength > fieldNameLength) && (SBStrUtils.stringStartsWith(s, fieldName) && (s.charAt(fieldNameLength) == (char)58))) {
					// fieldNameLength + 2 is the 1-based position just after the colon. For
					// "Location: /cb" it is 8 + 2 = 10, giving " /cb", and trimStart removes the
					// space.
					result = SBStrUtils.stringSubstring(s, fieldNameLength + 2);
					result = SBStrUtils.stringTrimStart(result);
					// The first match wins; any later line with the same name is ignored.
					return result;
				}
			} while (i++ != stop);
		}
	}
	return result;
	}
	
	/**
	 * Extracts either the main value or a named parameter from a header value such as a
	 * Content-Type.
	 */
	public static final String getHeaderParam(String s, /* manual (const) */ String paramName){
		String result;
		String[] nv;
		String sLwr;
		int pos;
		char sch;
		int posVal;
		String n;
		
	result = "";
	// With no parameter name, this returns the part before the first ';' (char 59). For example,
	// "application/json; charset=utf-8" has ';' at position 17, so substring(1, 16) yields
	// "application/json". Without a ';' the whole string is returned untrimmed.
	if (SBStrUtils.stringIsEmpty(paramName)) {
	{
		pos = SBStrUtils.stringIndexOf(s, (char)59);
		if (pos >= 1) {
			s = SBStrUtils.stringSubstring(s, 1, pos - 1);
			result = s;
		}else {
			result = s;
		}
	}
		}else {
	{
		// Both the input and the name are lowercased for matching, but the value is cut from the
		// original s, so its case is kept.
		sLwr = SBStrUtils.stringToLowerInvariant(s);
		nv = new String[1]; ArrayHelper.initStrings(nv, 0);
		nv[0] = "";
		ArrayHelper.concat(SBStrUtils.stringToLowerInvariant(paramName), "=", nv);
		n = nv[0];
		result = SBStrUtils.EmptyString;
		pos = 1;
		do {
			pos = SBStrUtils.stringIndexOf(sLwr, n, pos);
			if (pos < 1) return result;
			if (pos != 1) {
				sch = s.charAt(pos - 2);
				// A match counts only at the very start or right after a space or ';' (32, 59), so
				// "xcharset=" inside a longer name is passed over.
				if ((sch == (char)32) || (sch == (char)59)) break;
				// not a parameter boundary, search on past this match
				pos++;
			}else break;
		} while (true);
		// For example, in "text/html; charset=UTF-8" the name "charset=" is found at 12 after a
		// space. The value then starts at 12 + 8 = 20, and with no later ';' the result is
		// "UTF-8".
		posVal = pos + (n != null ? n.length() : 0);
		// The value ends at the next ';' or at the end of the string; it is not trimmed or
		// unquoted.
		pos = SBStrUtils.stringIndexOf(sLwr, (char)59, posVal);
		if (pos < 1) {
			result = SBStrUtils.stringSubstring(s, posVal);
		}else {
			result = SBStrUtils.stringSubstring(s, posVal, pos - posVal);
		}
	}
	}
	return result;
	}
	
	/**
	 * Returns the query part of a full URL as parsed by SBStrUtils.parseURL.
	 */
	public static final String getQueryFromURL(String url){
		String result;
		String[] pass;
		short[] port;
		String[] scheme;
		String[] user;
		String[] host;
		String[] path;
		String[] fragment;
		String[] query;
		String nul;
		
	{
		nul = SBStrUtils.EmptyString;
		scheme = new String[1]; ArrayHelper.initStrings(scheme, 0);
		scheme[0] = nul;
		user = new String[1]; ArrayHelper.initStrings(user, 0);
		user[0] = nul;
		pass = new String[1]; ArrayHelper.initStrings(pass, 0);
		pass[0] = nul;
		host = new String[1]; ArrayHelper.initStrings(host, 0);
		host[0] = nul;
		port = new short[] { (short)0 };
		path = new String[1]; ArrayHelper.initStrings(path, 0);
		path[0] = nul;
		fragment = new String[1]; ArrayHelper.initStrings(fragment, 0);
		fragment[0] = nul;
		query = new String[1]; ArrayHelper.initStrings(query, 0);
		// query starts as EmptyString, so it stays empty unless parseURL fills it.
		query[0] = nul;
		SBStrUtils.parseURL(url, true, scheme, user, pass, host, port, path, fragment, query, "");
		result = query[0];
	}
	return result;
	}
	
	/**
	 * Returns the raw value of a named query parameter, or an empty string when the name is not
	 * present.
	 */
	public static final String getQueryParam(String queryStr, /* manual (const) */ String paramName){
		String result;
		int fieldNameLength;
		char ch;
		String[] nv;
		String n;
		int pos;
		int posRes;
		String queryStrLwr;
		
	result = SBStrUtils.EmptyString;
	// Matching is case-insensitive through the lowercased copy, while the value is taken from the
	// original queryStr.
	queryStrLwr = SBStrUtils.stringToLowerInvariant(queryStr);
	nv = new String[1]; ArrayHelper.initStrings(nv, 0);
	nv[0] = "";
	ArrayHelper.concat(SBStrUtils.stringToLowerInvariant(paramName), "=", nv);
	n = nv[0];
	pos = 1;
	// a match at the very start needs no separator; elsewhere the name
	// must be preceded with either '&' or '?'
	do {
		pos = SBStrUtils.stringIndexOf(queryStrLwr, n, pos);
		if (pos < 1) return result;
		if (pos == 1) break;
		ch = queryStr.charAt(pos - 2);
		// chars 38 and 63 are '&' and '?'. Any other preceding character means the text is the
		// tail of a longer name, such as "xb=" when looking for "b".
		if ((ch != (char)38) && (ch != (char)63)) {
			// not a parameter boundary, search on past this match
			pos++;
			continue;
		}
		break;
	} while (true);
	// For example, in "a=1&b=2" with name "b", "b=" is found at 5 after '&'. The value then starts
	// at 5 + 2 = 7, and since there is no later '&' the result is "2".
	fieldNameLength = pos + (n == null ? 0 : n.length());
	// The value runs up to the next '&' or the end of the string. It is returned as is, with no
	// percent-decoding here.
	posRes = SBStrUtils.stringIndexOf(queryStrLwr, (char)38, fieldNameLength);
	if (posRes < 1) {
		result = SBStrUtils.stringSubstring(queryStr, fieldNameLength);
	}else {
		result = SBStrUtils.stringSubstring(queryStr, fieldNameLength, posRes - fieldNameLength);
	}
	return result;
	}
	
	/**
	 * The static initializer calls this once ErrorDescriptions is filled.
	 */
	public static final void internalInitialize(){
		
	registerErrors();
	}
	
	/**
	 * Registers the client error texts with SBErrors for the whole FIRST..LAST code range.
	 */
	public static final void registerErrors(){
		String[] defaultResStrArray;
		String[] descriptions;
		
	defaultResStrArray = new String[0];
	ArrayHelper.initStrings(defaultResStrArray, 0);
	descriptions = SBOAuth2.getErrorDescriptions();
	// This registers eight texts for codes 174081..174088, in table order.
	SBErrors.registerErrors(descriptions, SB_OAUTH2_ERROR_FIRST, SB_OAUTH2_ERROR_LAST);
	String[][] releasedArrays;
	releasedArrays = new String[1][];
	ArrayHelper.initNestedArray(releasedArrays, 0);
	// After registration, the descriptions array is passed to SBUtils.releaseArray inside a
	// one-element outer array.
	releasedArrays[0] = descriptions;
	SBUtils.releaseArray(releasedArrays);
	}
	
	/**
	 * Replaces the first header line with a matching name, or appends a new one, always in the
	 * form "name: value".
	 */
	public static final void setHeaderByName(TElStringList headers, /* manual (const) */ String fieldName, /* manual (const) */ String fieldValue){
		int i;
		int headersCount;
		String rec;
		int stop;
		
	headersCount = headers.getCount();
	{
		stop = headersCount - 1;
		i = 0;
		if (i <= stop) {
			do {
				rec = headers.getString(i);
				int fieldNameLength;
				if (fieldName == null) fieldNameLength = 0; else fieldNameLength = fieldName.length();
				
				int recLength;
				if (rec == null) recLength = 0; else recLength = rec.length();
				
				// The same match rule as getHeaderByName applies: an exact name prefix followed at
				// once by ':'.
				if ((recLength > fieldNameLength) && (SBStrUtils.stringStartsWith(rec, fieldName) && (rec.charAt(fieldNameLength) == (char)58))) {
					String[] newRec;
					
					newRec = new String[1]; ArrayHelper.initStrings(newRec, 0);
					newRec[0] = "";
					// The whole matching line is rebuilt from the given fieldName, so the casing
					// of the stored name follows the argument.
					ArrayHelper.concatAll(newRec, new String[] { fieldName, ": ", fieldValue });
					headers.setString(i, newRec[0]);
					// Only the first matching line is rewritten; any later duplicates stay as they
					// were.
					return;
				}
			} while (i++ != stop);
		}
	}
	// When no line matched, including the case of an empty list, the field is added at the end.
	String[] newLine;
	newLine = new String[1]; ArrayHelper.initStrings(newLine, 0);
	newLine[0] = "";
	ArrayHelper.concatAll(newLine, new String[] { fieldName, ": ", fieldValue });
	headers.add(newLine[0]);
	}
	
	/**
	 * Converts the string to its UTF-8 bytes with strToUTF8 and turns those bytes back into a
	 * String through SBUtils.stringOfBytes.
	 */
	public static final String utf8Encode(/* manual (const) */ String s){
		String result;
		
	result = SBUtils.stringOfBytes(SBStrUtils.strToUTF8(s));
	return result;
	}
	
	static {
		// Slot i holds the text for code 174081 + i, so slot 7 is the socket error, 174088.
		ErrorDescriptions = new AnsiString[8]; ArrayHelper.initArray((Object[]) ErrorDescriptions, 0);
		ErrorDescriptions[0] = AnsiString.fromString("Invalid HTTP response code received");
		ErrorDescriptions[1] = AnsiString.fromString("Invalid OAuth 2.0 response format");
		ErrorDescriptions[2] = AnsiString.fromString("Invalid state parameter value");
		ErrorDescriptions[3] = null;
		ErrorDescriptions[4] = AnsiString.fromString("No refresh token returned by authorization server");
		ErrorDescriptions[5] = AnsiString.fromString("Name of custom parameter must not be empty");
		ErrorDescriptions[6] = AnsiString.fromString("Invalid HTTP header");
		ErrorDescriptions[7] = AnsiString.fromString("Socket error in Redirect Receiver");
		// Registration must come after the table is filled, because getErrorDescriptions reads
		// every slot of it.
		internalInitialize();
	}
}
