/*
 * Defines the numeric codes and message texts for simple OAuth2 client errors, plus helpers that
 * turn grant types, PKCE modes and option flags into readable names. Loading the class runs the
 * static block, which fills a 14-entry description table and then calls internalInitialize. That
 * call goes through registerErrors, which registers the table with SBErrors for codes 2561 to
 * 2574. getErrorDescriptions supplies registerErrors with a converted copy of that table, so the
 * table must be filled before registration reads it.
 */
package obnorix.HTTP.Client;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBErrors;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBOAuth2GrantType;
import obnorix.Base.TSBOAuth2PKCEMode;

public final class SBSimpleOAuth2
{

	/**
	 * Codes are offsets from 0xA00 (2560): FIRST is 2561 and LAST is 0xA00 + 14 = 2574, the same
	 * bounds registerErrors passes. Adding a code means moving LAST, growing the description table
	 * and widening that range together.
	 */
	public static final short ERROR_OAUTH2_SIMPLE_ERROR_FLAG  = (short)0xA00, 
		SB_SIMPLE_OAUTH2_ERROR_NO_HTTPS_CLIENT  = (short)(ERROR_OAUTH2_SIMPLE_ERROR_FLAG + 1), 
		SB_SIMPLE_OAUTH2_ERROR_FIRST  = SB_SIMPLE_OAUTH2_ERROR_NO_HTTPS_CLIENT, 
		SB_SIMPLE_OAUTH2_ERROR_AUTH_NOT_STARTED  = (short)(ERROR_OAUTH2_SIMPLE_ERROR_FLAG + 2), 
		SB_SIMPLE_OAUTH2_ERROR_INVALID_AUTH_CODE  = (short)(ERROR_OAUTH2_SIMPLE_ERROR_FLAG + 3), 
		SB_SIMPLE_OAUTH2_ERROR_AUTH_FAILED  = (short)(ERROR_OAUTH2_SIMPLE_ERROR_FLAG + 4), 
		SB_SIMPLE_OAUTH2_ERROR_NO_LAUNCH_BROWSER_HANDLER  = (short)(ERROR_OAUTH2_SIMPLE_ERROR_FLAG + 5), 
		SB_SIMPLE_OAUTH2_ERROR_TIMEOUT  = (short)(ERROR_OAUTH2_SIMPLE_ERROR_FLAG + 6), 
		SB_SIMPLE_OAUTH2_ERROR_CANCELLED  = (short)(ERROR_OAUTH2_SIMPLE_ERROR_FLAG + 7), 
		SB_SIMPLE_OAUTH2_ERROR_EXPIRED  = (short)(ERROR_OAUTH2_SIMPLE_ERROR_FLAG + 8), 
		SB_SIMPLE_OAUTH2_ERROR_INVALID_GRANT_TYPE  = (short)(ERROR_OAUTH2_SIMPLE_ERROR_FLAG + 9), 
		SB_SIMPLE_OAUTH2_ERROR_INVALID_PARAMETER  = (short)(ERROR_OAUTH2_SIMPLE_ERROR_FLAG + 10), 
		SB_SIMPLE_OAUTH2_ERROR_NO_SERVER_CERTIFICATE  = (short)(ERROR_OAUTH2_SIMPLE_ERROR_FLAG + 11), 
		SB_SIMPLE_OAUTH2_ERROR_SERVER_SOCKET_ERROR  = (short)(ERROR_OAUTH2_SIMPLE_ERROR_FLAG + 12), 
		SB_SIMPLE_OAUTH2_ERROR_SERVER_NOT_ACTIVE  = (short)(ERROR_OAUTH2_SIMPLE_ERROR_FLAG + 13), 
		SB_SIMPLE_OAUTH2_ERROR_SSL_FAILED  = (short)(ERROR_OAUTH2_SIMPLE_ERROR_FLAG + 14), 
		SB_SIMPLE_OAUTH2_ERROR_LAST  = SB_SIMPLE_OAUTH2_ERROR_SSL_FAILED;


	/**
	 * Message templates for the client; those containing %s or %d expect a value to be filled in,
	 * such as the expiry time or a socket or TLS error number.
	 */
	static final String SHttpClientNotFound  = "Property TElSimpleOAuth2Client.HTTPClient does not point to a transport component", 
		SAuthorizationNotStarted  = "Authorization not started; call StartAuthorization() method first", 
		SAuthorizationFailed  = "Authorization failed", 
		SNoLaunchBrowserHandler  = "No TElSimpleOAuth2Client.OnLaunchBrowser event handler available", 
		SServerNotActive  = "Redirect received is not active", 
		SDefaultSuccessResponse  = "<html><head><title>Authorization succeeded</title></head><body><center><h1 style=\"color:green\">Authorization succeeded</h1>Please close the tab or window</center></body></html>", 
		SDefaultFailureResponse  = "<html><head><title>Authorization failed</title></head><body><center><h1 style=\"color:red\">Authorization failed</h1>Please close the tab or window</center></body></html>", 
		SAuthorizationTimedOut  = "Timeout exceeded while waiting for an authorization code", 
		SAuthorizationCancelled  = "The user has cancelled the autothorization process", 
		SAccessTokenExpired  = "Current access token has expired at %s (UTC)", 
		SInvalidGrantType  = "Invalid or inappropriate grant type", 
		SEmptyCustomParamName  = "Name of custom parameter must not be empty", 
		SEmptyRedirectedData  = "Redirected data could not be empty", 
		SServerReceivingFailed  = "Failed to receive data from the browser due to socket error %d", 
		SServerSendingFailed  = "Failed to send data to the browser due to socket error %d", 
		SServerSSLError  = "Secure session failed due to SSL/TLS error %d", 
		SServerAcceptingFailed  = "Failed to accept an incoming connection due to socket error %d", 
		SServerSendingTimeout  = "Failed to send data to the browser due to socket timeout", 
		SNoServerCertificate  = "A server certificate is required to handle HTTPS redirects", 
		SNoCertificateWithPrivateKey  = "At least one server certificate MUST contain a private key", 
		SDefaultAnchorCatchPage  = "<html><head><link rel=\"icon\" href=\"data:,\"></head><body><script>function sendAnchor() { var newurl = document.URL.replace(\"#\", \"?\"); setTimeout(() => { window.location.href = newurl; }, 500); } window.onload = sendAnchor;</script></body></html>";

	static AnsiString[] ErrorDescriptions = new AnsiString[14];
	
	public static final String[] getErrorDescriptions()
	{
	        String[] Result = new String[0];
		ArrayHelper.initStrings(Result, 0);
		String[] newItems = new String[14];
		ArrayHelper.initStrings(newItems, 0);
		// Growing the empty array to the length of newItems ties the result length to the literal
		// 14, which must match the size of ErrorDescriptions.
		Result = (String[]) ArrayHelper.resize(
			Result, 
		        newItems, 
			false, 
			true
		);
		if (Result != null)
		{
			// The do-while starts at -1 and pre-increments, so it visits indexes 0 through Len
			// inclusive; the Len >= 0 guard keeps an empty array from running the body once.
			int Len = Result.length - 1;
			if (Len >= 0)
			{
			    int I = -1;
			    do
			    {
			        I++;
			        Result[I] = ArrayHelper.toStr( ErrorDescriptions[I]);
			    }
			    while (Len > I);
			}
		}
		return Result;
	}
	/**
	 * Converts a provided TSBOAuth2GrantType to its string name.
	 */
	public static final String grantTypeToStr(TSBOAuth2GrantType value)
	{
		String TempVar;
		// Switches on the enum's ordinal rather than its constants, so these names follow the
		// declaration order of TSBOAuth2GrantType; ordinals past 6 give "unknown", and a null
		// value fails at the fpcOrdinal call.
		switch (value.fpcOrdinal())
		{
			case 0: TempVar = "authorization code"; break;
			case 1: TempVar = "implicit"; break;
			case 2: TempVar = "resource owner password"; break;
			case 3: TempVar = "client credentials"; break;
			case 4: TempVar = "hybrid token"; break;
			case 5: TempVar = "hybrid id_token"; break;
			case 6: TempVar = "hybrid all"; break;
			default: TempVar = "unknown";
		}
		return TempVar;
	}
	/**
	 * Converts a provided TSBOAuth2PKCEMode to its string name.
	 */
	public static final String pkceModeToStr(TSBOAuth2PKCEMode value)
	{
		String TempVar;
		// The order must follow the declaration order of TSBOAuth2PKCEMode; ordinals beyond 2 map
		// to "unknown".
		switch (value.fpcOrdinal())
		{
			case 0: TempVar = "none"; break;
			case 1: TempVar = "plain"; break;
			case 2: TempVar = "s256"; break;
			default: TempVar = "unknown";
		}
		return TempVar;
	}
	/**
	 * Converts a provided options flag set into a space-separated string of option names.
	 */
	public static final String optionsToStr(int options)
	{
		// Bits 1, 2 and 4 are tested in that order, so names appear in bit order, each literal
		// ending in a space; other bits are ignored and 0 returns SBStrUtils.EmptyString
		// unchanged. For options 5, encode_scope comes before hybrid_request_token.
		String Result = SBStrUtils.EmptyString;
		if ((options & 1) == 1)
		{
			String[] holder = new String[1];
			ArrayHelper.initStrings(holder, 0);
			// The holder is seeded with the current text, and the concatenated result is read back
			// from holder[0] afterwards.
			holder[0] = Result;
			ArrayHelper.concat(
				Result, 
				"encode_scope ", 
				holder);
			Result = holder[0];
		}
		if ((options & 2) == 2)
		{
			String[] holder = new String[1];
			ArrayHelper.initStrings(holder, 0);
			holder[0] = Result;
			ArrayHelper.concat(
				Result, 
				"add_openid_scope ", 
				holder);
			Result = holder[0];
		}
		if ((options & 4) == 4)
		{
			String[] holder = new String[1];
			ArrayHelper.initStrings(holder, 0);
			holder[0] = Result;
			ArrayHelper.concat(
				Result, 
				"hybrid_request_token ", 
				holder);
			Result = holder[0];
		}
		return Result;
	}
	public static final void internalInitialize()
	{
		registerErrors();
	}

	private static final void finalizeImplicit()
	{
	}
	
	/**
	 * Runs once at class load, and the table must be filled before internalInitialize because
	 * registration reads it through getErrorDescriptions.
	 */
	static
	{
		ArrayHelper.initArray((Object[]) ErrorDescriptions, 0);
		ErrorDescriptions[0] = null;
		ErrorDescriptions[1] = AnsiString.fromString("Authorization not started; call StartAuthorization() method first");
		ErrorDescriptions[2] = AnsiString.fromString("Redirected data could not be empty");
		ErrorDescriptions[3] = AnsiString.fromString("Authorization failed");
		ErrorDescriptions[4] = AnsiString.fromString("No TElSimpleOAuth2Client.OnLaunchBrowser event handler available");
		ErrorDescriptions[5] = AnsiString.fromString("Timeout exceeded while waiting for an authorization code");
		ErrorDescriptions[6] = AnsiString.fromString("The user has cancelled the autothorization process");
		// Unlike SAccessTokenExpired, this registered text has no %s for the expiry time.
		ErrorDescriptions[7] = AnsiString.fromString("Current access token has expired");
		ErrorDescriptions[8] = AnsiString.fromString("Invalid or inappropriate grant type");
		ErrorDescriptions[9] = null;
		ErrorDescriptions[10] = AnsiString.fromString("A server certificate is required to handle HTTPS redirects");
		ErrorDescriptions[11] = AnsiString.fromString("Server socket error");
		ErrorDescriptions[12] = AnsiString.fromString("Redirect received is not active");
		ErrorDescriptions[13] = AnsiString.fromString("Secure session failed");
		internalInitialize();
	}
	
	public static final void registerErrors()
	{
		String[] errorDescrArray = new String[0];
		ArrayHelper.initStrings(errorDescrArray, 0);
		errorDescrArray = getErrorDescriptions();
		// The bounds are literals rather than the FIRST and LAST constants, so they must be kept
		// equal to 2561 and 2574 by hand.
		SBErrors.registerErrors(errorDescrArray, 2561, 2574); 
		// After registration, the local array is passed to SBUtils.releaseArray through a
		// one-element holder.
		String[][] holder = new String[1][];
		ArrayHelper.initNested(holder, 0);
		holder[0] = errorDescrArray;
		SBUtils.releaseArray(holder);
	}


	
}
