/*
 * Gathers shared text and two static helpers for the HTTPS server. The text covers HTML page
 * templates, JSON reply bodies and error message strings. generateRandomArray fills a new buffer
 * with random bytes and can trace it to the global dumper. getDefaultReasonPhrase turns an HTTP
 * status code into its standard phrase.
 */
package obnorix.HTTPServer;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;

public final class SBHTTPSServer
{
	/**
	 * The %URL%, %LOGIN%, %PASSWORD%, %CSRF% and %CSRF_TOKEN% placeholders must be substituted
	 * before the page is sent. The hidden input sends the token back with the POSTed login and
	 * password.
	 */
	static final String SAuthFormTemplate = "<html><head><title>HTTP Login Page</title></head><body><center><h1>Enter login credentials</h2><form action=\"%URL%\" method=\"POST\">Login:<br/><input type=\"text\" name=\"%LOGIN%\"/><br/>Password:<br/><input type=\"password\" name=\"%PASSWORD%\"/><br/><input type=\"hidden\" name=\"%CSRF%\" value=\"%CSRF_TOKEN%\"/><input type=\"submit\" value=\"Login\"/></form></center></body></html>";
	
	/**
	 * The %APPNAME%, %SCOPE%, %ALLOW_URL% and %DENY_URL% placeholders are filled in per request.
	 * The inline script makes the Yes and No buttons send the browser to the allow or deny URL.
	 */
	static final String SConfirmPageTemplate = "<html><head><title>ObnoRix OAuth2 Confirmation Page</title></head><body><center><h1>An application would like to connect to your account!</h1><h2>The application %APPNAME% would like the ability to access:</h2><h3>%SCOPE%</h3><button type=\"button\" id=\"yes\">Yes</button><button type=\"button\" id=\"no\">No</button></center><script>document.getElementById('yes').onclick = function() {window.location = \"%ALLOW_URL%\";};document.getElementById('no').onclick = function() {window.location = \"%DENY_URL%\";};</script></body></html>";
	
	static final String SJsonInvalidRequest = "{\"error\":\"invalid_request\"}";
	
	/**
	 * A format string with four specifiers, whose arguments must come in this order. For example
	 * "abc", 3600, "def" and "Bearer" give {"access_token":"abc", "expires_in":3600,
	 * "refresh_token":"def", "token_type":"Bearer"}, with expires_in written as a bare number.
	 */
	static final String SJsonAccessToken = "{\"access_token\":\"%s\", \"expires_in\":%d, \"refresh_token\":\"%s\", \"token_type\":\"%s\"}";
	
	static final String SOnVerifyUserAuthInfoNotSet = "Unable to authorize the user: OnVerifyUserAuthInfo event handler has not been assigned.";
	
	static final String SOnGetUserDigestAuthInfoNotSet = "Unable to authorize the user using Digest authentication: OnGetUserDigestAuthInfo event handler has not been assigned.";
	
	static final String SAuthRealmNotSet = "Unable to authorize the user: AuthRealm property value not set";
	
	static final String SWrongRequestFilterFormat = "Wrong request filter string format";
	
	static final String SWrongConnectionId = "Wrong HTTP(S) connection ID";
	
	static final String SNoSessionCreated = "No session exists for current user to initialize OAuth2";
	
	/**
	 * Fixed realm name, kept apart from the message that reports the AuthRealm property as unset.
	 */
	static final String SAuthRealm = "ObnoRix";
	
	static final String SUnknownOAuth2Client = "Unknown OAuth2 client request";
	
	/**
	 * Paired with the next message: one rejects a call made in WebSockets mode, the other a call
	 * made outside it.
	 */
	static final String SMethodNotSupportedInWSMode = "The method can not be invoked in WebSockets mode";
	
	static final String SMethodSupportedInWSMode = "The method can be invoked only in WebSockets mode";
	
	static final String SNotImplemented = "Not implemented";
	
	static final String SInvalidRequest = "Invalid client request.";
	
	static final String SInvalidMultipartFormContent = "Error parsing multipart/form-data content.";
	
	/**
	 * Builds a buffer through ArrayHelper.copyArray from an empty source and a new array of size
	 * bytes, then fills offsets 0 to size-1 with random data. A negative size throws
	 * NegativeArraySizeException when the array is allocated, before any other step. A size of 0
	 * asks for zero random bytes.
	 */
	public static final byte[] generateRandomArray(int size)
	{
		byte[] res = (byte[]) ArrayHelper.copyArray(new byte[0], new byte[size], false, true);
		SBRandom.sbRndGenerate(res, 0, size);
		TElDumper dumper = SBDumper.Dumper;
		// Tracing happens only when a global dumper exists and its level's ordinal is not 0. The
		// result is then written at trace detail as a label followed by the raw bytes.
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "", "GenerateRandomArray", "Result:");
			// The null check means a null result is logged with length 0 instead of throwing.
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "", "GenerateRandomArray", res, 0, (res != null) ? res.length : 0);
		}
		return res;
	}
	
	/**
	 * Maps an HTTP status code to its standard reason phrase by exact match. For example, 404
	 * gives "Not Found". Any code with no case returns an empty string, not null: 306, 418 or 599
	 * all give "".
	 */
	public static final String getDefaultReasonPhrase(int code)
	{
		switch (code)
		{
			case 100:
				return "Continue";
			
			case 101:
				return "Switching Protocols";
				
			case 102:
				return "Processing";
			
			case 200:
				return "OK";
				
			case 201:
				return "Created";
				
			case 202:
				return "Accepted";
				
			case 203:
				return "Non-Authoritative Information";
				
			case 204:
				return "No Content";
				
			case 205:
				return "Reset Content";
				
			case 206:
				return "Partial Content";
				
			case 207:
				return "Multi-Status";
				
			case 300:
				return "Multiple Choices";
				
			case 301:
				return "Moved Permanently";
				
			case 302:
				return "Found";
				
			case 303:
				return "See Other";
				
			case 304:
				return "Not Modified";
				
			case 305:
				return "Use Proxy";
				
			case 307:
				return "Temporary Redirect";
				
			case 400:
				return "Bad Request";
				
			case 401:
				return "Unauthorized";
				
			case 402:
				return "Payment Required";
				
			case 403:
				return "Forbidden";
				
			case 404:
				return "Not Found";
				
			case 405:
				return "Method Not Allowed";
				
			case 406:
				return "Not Acceptable";
				
			case 407:
				return "Proxy Authentication Required";
				
			case 408:
				return "Request Time-out";
				
			case 409:
				return "Conflict";
				
			case 410:
				return "Gone";
				
			case 411:
				return "Length Required";
				
			case 412:
				return "Precondition Failed";
				
			case 413:
				return "Request Entity Too Large";
				
			case 414:
				return "Request-URI Too Large";
				
			case 415:
				return "Unsupported Media Type";
				
			case 416:
				return "Requested range not satisfiable";
				
			case 417:
				return "Expectation Failed";
				
			case 423:
				return "Locked";
				
			case 500:
				return "Internal Server Error";
				
			case 501:
				return "Not Implemented";
				
			case 502:
				return "Bad Gateway";
				
			case 503:
				return "Service Unavailable";
				
			case 504:
				return "Gateway Time-out";
				
			case 505:
				return "HTTP Version not supported";
				
			// Callers should test for an empty result if they need a phrase for codes that have no
			// case.
			default:
				return "";
		}
	}
}
