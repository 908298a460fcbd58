/*
 * Keeps a set of trusted service lists fetched over HTTP, checks their XML signatures, and reports
 * the status under which a certificate's issuing service is listed. Each list lives in an item
 * whose numbered state records progress: downloadTSL moves it from 0 to 4 while fetching and
 * parsing, validateTSL sets 5 once the signature verifies and 7 once the signer is trusted, and 6
 * marks a signer that is being checked or was not found. Preloading follows each list's pointers
 * to other lists. getQualifiedStatusEx first refreshes stale lists, then loads the lists for the
 * certificate's countries, then scans their services for a match. One read/write synchronizer
 * guards the three item lists, and the aggregate logs are rebuilt from the per-item logs whenever
 * they are empty.
 */
package obnorix.XMLSecurity;

import java.util.Date;

import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCertificateValidity;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.XML.SBXMLUtils;

/**
 * The manager owns every item in its three lists, the lists themselves and the certificate
 * storage. The validator and HTTP client are owned only when the lazy getters created them, which
 * the two ownership flags record.
 */
public class TElTrustedListManager extends TSBBaseObject
{

	/**
	 * Holds a handler copied in by setOnError; doError raises it only when a method has been
	 * assigned.
	 */
	TSBTSLManagerErrorEvent FOnError = new TSBTSLManagerErrorEvent();
	TSBTSLManagerHTTPErrorEvent FOnHTTPError = new TSBTSLManagerHTTPErrorEvent();
	/**
	 * Active lists, looked up by URL and scanned by getQualifiedStatusEx. An item leaves this list
	 * only when updateTSLs moves it to FOutdatedItems or when the lists are cleared.
	 */
	ArrayList FItems = new ArrayList();
	/**
	 * Items whose next-update time has passed. updateTSLs moves them here so that a fresh copy
	 * from a distribution point can take their URL in FItems, and they still feed the aggregate
	 * logs.
	 */
	ArrayList FOutdatedItems = new ArrayList();
	/**
	 * Items created by validateTSL from the scheme information URIs of a list whose signer is not
	 * yet known. Their certificates can extend FEULOTLCerts.
	 */
	ArrayList FPivotItems = new ArrayList();
	/**
	 * Guards the three item lists. Writers (preload, update, clear) use waitToWrite and lookups
	 * use waitToRead, and every acquire is paired with done in a finally block.
	 */
	TElSharedResource FSynchronizer = new TElSharedResource();
	/**
	 * Caches the concatenated per-item logs. downloadTSL and clear empty it, and the next
	 * getRetrieveLog call rebuilds it.
	 */
	TElStringList FRetrieveLog = new TElStringList();
	TElStringList FValidationLog = new TElStringList();
	/**
	 * Null until getEULOTLCertificates first runs. It then starts with the embedded certificates
	 * and grows when a list signed by one of them names more EU certificates.
	 */
	TElCustomCertStorage FEULOTLCerts = null;
	TElX509CertificateValidator FCertificateValidator = null;
	TElHTTPSClient FHTTPClient = null;
	/**
	 * True only while FCertificateValidator was created by getCertificateValidator. Destroy and
	 * setCertificateValidator free the validator only in that case.
	 */
	boolean FOwnCertificateValidator;
	boolean FOwnHTTPClient;
	
	public TElTrustedListManager()
	{
		super();
		FOwnCertificateValidator = false;
		FOwnHTTPClient = false;
	}
	
	/**
	 * Starts in the same state as the default constructor. The validator and client stay null
	 * until a getter creates them or a setter supplies them.
	 */
	public TElTrustedListManager(TSBBaseObject AOwner)
	{
		super();
		FOwnCertificateValidator = false;
		FOwnHTTPClient = false;
	}
	
	/**
	 * Frees the owned validator and client, drops references to any caller-supplied ones, frees
	 * every item before the lists that hold them, and then frees the logs, the synchronizer and
	 * the certificate storage.
	 */
	@Override
	public void Destroy()
	{
		if (FOwnCertificateValidator)
		{
			// The one-element array lets freeAndNil replace the reference; the value read back
			// from the array is stored in the field. The same pattern is repeated for every freed
			// member below.
			Object[] copyOfIArray1 = new Object[] { FCertificateValidator };
			SBUtils.freeAndNil(copyOfIArray1);
			FCertificateValidator = (TElX509CertificateValidator) copyOfIArray1[0];
			FOwnCertificateValidator = false;
		}
		if (FOwnHTTPClient)
		{
			Object[] copyOfIArray = new Object[] { FHTTPClient };
			SBUtils.freeAndNil(copyOfIArray);
			FHTTPClient = (TElHTTPSClient) copyOfIArray[0];
			FOwnHTTPClient = false;
		}
		// Clears both references even when they were not owned, so the manager never keeps a
		// caller's objects after destruction.
		FCertificateValidator = null;
		FHTTPClient = null;
		// Runs while the lists still exist, because it walks them to free each item.
		clearAllItems();
		{
			Object[] copyOfIArray3 = new Object[] { FItems };
			SBUtils.freeAndNil(copyOfIArray3);
			FItems = (ArrayList) copyOfIArray3[0];
		}
		{
			Object[] copyOfIArray2 = new Object[] { FOutdatedItems };
			SBUtils.freeAndNil(copyOfIArray2);
			FOutdatedItems = (ArrayList) copyOfIArray2[0];
		}
		{
			Object[] copyOfIArray1 = new Object[] { FPivotItems };
			SBUtils.freeAndNil(copyOfIArray1);
			FPivotItems = (ArrayList) copyOfIArray1[0];
		}
		{
			Object[] copyOfIArray = new Object[] { FSynchronizer };
			SBUtils.freeAndNil(copyOfIArray);
			FSynchronizer = (TElSharedResource) copyOfIArray[0];
		}
		{
			Object[] copyOfIArray1 = new Object[] { FRetrieveLog };
			SBUtils.freeAndNil(copyOfIArray1);
			FRetrieveLog = (TElStringList) copyOfIArray1[0];
		}
		{
			Object[] copyOfIArray1 = new Object[] { FValidationLog };
			SBUtils.freeAndNil(copyOfIArray1);
			FValidationLog = (TElStringList) copyOfIArray1[0];
		}
		{
			Object[] copyOfIArray = new Object[] { FEULOTLCerts };
			SBUtils.freeAndNil(copyOfIArray);
			FEULOTLCerts = (TElCustomCertStorage) copyOfIArray[0];
		}
		super.Destroy();
	}
	
	/**
	 * Empties all items and both logs and drops the EU certificate storage under the write lock.
	 * The next getEULOTLCertificates call then rebuilds the storage from the embedded
	 * certificates.
	 */
	public final void clear()
	{
		FSynchronizer.waitToWrite();
		try
		{
			clearAllItems();
			FRetrieveLog.clear();
			FValidationLog.clear();
			{
				Object[] copyOfIArray = new Object[] { FEULOTLCerts };
				SBUtils.freeAndNil(copyOfIArray);
				FEULOTLCerts = (TElCustomCertStorage) copyOfIArray[0];
			}
			FEULOTLCerts = null;
		}
		finally
		{
			FSynchronizer.done();
		}
	}
	
	/**
	 * Frees every item in the active, outdated and pivot lists and then empties the lists. It
	 * takes the write lock itself, so clear calls it while already holding that lock.
	 */
	public final void clearAllItems()
	{
		FSynchronizer.waitToWrite();
		int i = 0;
		try
		{
			// Walks backwards and nulls each slot after freeing it, so the list never holds a
			// freed item before clear removes the slots.
			for (i = FItems.getCount() - 1; i >= 0; i--)
			{
				((TElTSLManagerItem) FItems.getItem(i)).Free();
				FItems.setItem(i, null);
			}
			FItems.clear();
			for (i = FOutdatedItems.getCount() - 1; i >= 0; i--)
			{
				((TElTSLManagerItem) FOutdatedItems.getItem(i)).Free();
				FOutdatedItems.setItem(i, null);
			}
			FOutdatedItems.clear();
			for (i = FPivotItems.getCount() - 1; i >= 0; i--)
			{
				((TElTSLManagerItem) FPivotItems.getItem(i)).Free();
				FPivotItems.setItem(i, null);
			}
			FPivotItems.clear();
		}
		finally
		{
			FSynchronizer.done();
		}
	}
	
	/**
	 * Forwards an error code and message to the OnError handler. With no handler assigned, nothing
	 * is reported.
	 */
	public final void doError(int errorCode, String message)
	{
		{
			TSBTSLManagerErrorEvent event;
			event = FOnError;
			if (event.method.method != null)
				event.invoke(this, errorCode, message);
		}
	}
	
	public final void doError(Exception ex)
	{
		int code = 0;
		// Exceptions that are not EObnoRixError are reported with code 0.
		if (!(ex instanceof EObnoRixError))
			doError(0, ex.getMessage());
		else
		{
			// Library errors keep their own code. For example, an EObnoRixError with code 5 is
			// reported as 5 with its message.
			code = ((EObnoRixError) ex).getErrorCode();
			doError(code, ex.getMessage());
		}
	}
	
	/**
	 * Reports a non-200 HTTP status to the OnHTTPError handler, if one is assigned. downloadTSL
	 * calls it before the general error report.
	 */
	public final void doHTTPError(int errorCode)
	{
		{
			TSBTSLManagerHTTPErrorEvent event;
			event = FOnHTTPError;
			if (event.method.method != null)
				event.invoke(this, errorCode);
		}
	}
	
	/**
	 * Fetches the item's URL into a memory buffer, parses it as XML, then loads it as a trusted
	 * list, logging each step in the item's retrieve log. On success the item ends in state 4. On
	 * failure the state stays where the failing step left it, and the exception is rethrown or
	 * swallowed as defaultExceptionHandler decides.
	 */
	public final void downloadTSL(TElTSLManagerItem aItem, TElHTTPSClient aHTTPClient)
	{
		if ((aItem == null) || (aHTTPClient == null))
			return;
		// Only fresh items are fetched. updateTSLs resets items stuck in state 1 or 2 back to 0 so
		// they can be retried here.
		if (aItem.getState() != 0)
			return;
		// Emptying the aggregate logs makes getRetrieveLog and getValidationLog rebuild them,
		// including the new entries written below.
		FRetrieveLog.clear();
		FValidationLog.clear();
		aItem.getRetrieveLog().clear();
		aItem.getValidationLog().clear();
		// Marks the fetch as started. If the request fails and the exception is swallowed, the
		// item stays at 1.
		aItem.setState(1);
		TElMemoryStream outputStream = new TElMemoryStream();
		try
		{
			// The client writes the response body into this buffer. It is detached again in the
			// finally block, so the client never keeps a reference to the freed stream.
			aHTTPClient.setOutputStream(outputStream);
			aItem.getRetrieveLog().add("Retrieving TSL from " + aItem.getURL());
			int statusCode;
			boolean isPartialData = false;
			try
			{
				statusCode = aHTTPClient.get(aItem.getURL());
			}
			catch (Exception ex)
			{
				doError(ex);
				aItem.getRetrieveLog().add(formatException(ex, "Failed to retrieve TSL"));
				// The one recovery case needs three things at once: this library error code, a
				// stored server status of 200, and at least one byte in the buffer. Any other
				// failure reports, logs, and then rethrows or returns.
				if (ex instanceof EObnoRixError)
				{
					// a dropped connection after a complete 200 response still leaves usable data
					if ((((EObnoRixError) ex).getErrorCode() == 10054) && (aHTTPClient.getServerStatusCode() == 200) && (outputStream.getLength() > 0))
					{
						// Continues as if the request had returned 200. The isPartialData flag
						// makes the code below skip setting state 2, so the item goes from 1
						// straight to 3 if parsing succeeds.
						statusCode = aHTTPClient.getServerStatusCode();
						isPartialData = true;
					}
					else if (SBBaseClasses.defaultExceptionHandler(ex))
						throw ex;
					else
						return;
				}
				else if (SBBaseClasses.defaultExceptionHandler(ex))
					throw ex;
				else
					return;
			}
			// Any other status, including 3xx and 4xx, is treated as a failed retrieval, and the
			// item stays in state 2 or 1.
			if (statusCode == 200)
			{
				if (!isPartialData)
				{
					aItem.getRetrieveLog().add("TSL retrieved successfully, data size: " + SBStrUtils.intToStr(outputStream.getLength()));
					aItem.setState(2);
				}
				else
				{
					aItem.getRetrieveLog().add("Partial data received, data size: " + SBStrUtils.intToStr(outputStream.getLength()));
				}
				try
				{
					// The client left the position at the end of the written data, so the buffer
					// must be rewound before the XML loader reads it.
					outputStream.setPosition(0);
					aItem.getXMLDocument().loadFromStream(outputStream);
				}
				catch (Exception ex)
				{
					doError(ex);
					aItem.getRetrieveLog().add(formatException(ex, "Failed to parse XML document"));
					if (SBBaseClasses.defaultExceptionHandler(ex))
						throw ex;
					else
						return;
				}
				aItem.getRetrieveLog().add("XML document parsed successfully");
				// State 3 means the XML parsed but the trusted-list content has not yet loaded.
				// updateTSLs does not retry items left in this state.
				aItem.setState(3);
				try
				{
					aItem.getTSL().loadFromXML(aItem.getXMLDocument());
				}
				catch (Exception ex)
				{
					doError(ex);
					aItem.getRetrieveLog().add(formatException(ex, "Failed to parse TSL"));
					if (SBBaseClasses.defaultExceptionHandler(ex))
						throw ex;
					else
						return;
				}
				aItem.getRetrieveLog().add("TSL parsed successfully");
				// State 4 is the entry condition for signature checking in validateTSL.
				aItem.setState(4);
			}
			else
			{
				// The HTTP status goes to OnHTTPError, and a generic code-0 error naming the URL
				// goes to OnError.
				doHTTPError(statusCode);
				doError(0, "Failed to retrieve TSL from: " + aItem.getURL());
				aItem.getRetrieveLog().add("Failed to retrieve TSL, HTTP error code: " + SBStrUtils.intToStr(statusCode));
				return;
			}
		}
		finally
		{
			{
				// Runs on every exit path, including the early returns and rethrows above.
				Object[] copyOfIArray = new Object[] { outputStream };
				SBUtils.freeAndNil(copyOfIArray);
				outputStream = (TElMemoryStream) copyOfIArray[0];
			}
			aHTTPClient.setOutputStream(null);
		}
	}
	
	/**
	 * Builds a log line from a prefix and the exception. For example, a library error with code 5
	 * and message "x" becomes "Failed to parse TSL, error code: 5, message: x"; other exceptions
	 * omit the code.
	 */
	public final String formatException(Exception ex, String msg)
	{
		String result = "";
		if (!(ex instanceof EObnoRixError))
			result = msg + ", error message: " + ex.getMessage();
		else
			result = msg + ", error code: " + SBStrUtils.intToStr(((EObnoRixError) ex).getErrorCode()) + ", message: " + ex.getMessage();
		return result;
	}
	
	/**
	 * Creates a validator on first use and marks it owned. A validator set later through
	 * setCertificateValidator frees this one.
	 */
	public final TElX509CertificateValidator getCertificateValidator()
	{
		if (FCertificateValidator == null)
		{
			FOwnCertificateValidator = true;
			FCertificateValidator = new TElX509CertificateValidator();
		}
		return FCertificateValidator;
	}
	
	/**
	 * Reads the active list without taking the synchronizer.
	 */
	public final int getCount()
	{
		return FItems.getCount();
	}
	
	/**
	 * Builds the storage on first call from the embedded base64 certificates and returns the same
	 * storage on later calls. validateTSL relies on it being non-null after this call when it adds
	 * certificates directly to FEULOTLCerts.
	 */
	public final TElCustomCertStorage getEULOTLCertificates()
	{
		EULOTLState state = new EULOTLState();
		{
			state.hiddenCert = null;
			state.owner = this;
			if (state.owner.FEULOTLCerts == null)
			{
				state.owner.FEULOTLCerts = new TElMemoryCertStorage(null);
				// A single certificate object serves as the load buffer for every embedded string
				// and is freed after the last one.
				state.Cert = new TElX509Certificate(null);
				try
				{
					// Each string is decoded and loaded in turn. A string that fails to load is
					// skipped, and the remaining ones still load.
					addCertificateFromString(state, "MIIGZzCCBE+gAwIBAgIQEAAAAAAAH6yPXvnVxqcEcDANBgkqhkiG9w0BAQUFADAzMQswCQYDVQQGEwJCRTETMBEGA1UEAxMKQ2l0aXplbiBDQTEPMA0GA1UEBRMGMjAxNTA4MB4XDTE1MDUwMTE4NTQ1NFoXDTI1MDQyNTIzNTk1OVowczELMAkGA1UEBhMCQkUxJzAlBgNVBAMTHkplYW4tTWFyYyBWZXJiZXJndCAoU2lnbmF0dXJlKTERMA8GA1UEBBMIVmVyYmVyZ3QxEjAQBgNVBCoTCUplYW4tTWFyYzEUMBIGA1UEBRMLNjcwMjIzMzAzNDAwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCwbnf998lxC5nc7YZUhnMIQ+n3VAjrFU2IOIzmHHSJ6aMASYOMYOlLx7XDrjbmh/MyhlpGYmNsF0iLwEYWXNwF4ChmfHqvoI/P29aqNkcojV2cFpZj+ocgnyf+f2cwn3z/kGh9kI6x4eS5IroFpABvzxWi0WD3W7wSJKyeRoMaGOtw07iA43S4fjDzjkKTYGor6PIOv6UtCfrZqPjTg+822kFhERz/3KiqSn2Hx324IIN/mZCSDd5ixKl0tdCsX+bPbXJI4tOyE0RDUl5/+iMAQWjli45opKj8eTMx2kmSycw9Du4zkFzgnp81XGDqEHZp53wSg8uZ5QR8EUjU3xNbAgMBAAGjggI1MIICMTAfBgNVHSMEGDAWgBRqb1HlzCddZQnuqBsSlAPwQKAI8jBwBggrBgEFBQcBAQRkMGIwNgYIKwYBBQUHMAKGKmh0dHA6Ly9jZXJ0cy5laWQuYmVsZ2l1bS5iZS9iZWxnaXVtcnMzLmNydDAoBggrBgEFBQcwAYYcaHR0cDovL29jc3AuZWlkLmJlbGdpdW0uYmUvMjCCARgGA1UdIASCAQ8wggELMIIBBwYHYDgKAQECATCB+zAsBggrBgEFBQcCARYgaHR0cDovL3JlcG9zaXRvcnkuZWlkLmJlbGdpdW0uYmUwgcoGCCsGAQUFBwICMIG9GoG6R2VicnVpayBvbmRlcndvcnBlbiBhYW4gYWFuc3ByYWtlbGlqa2hlaWRzYmVwZXJraW5nZW4sIHppZSBDUFMgLSBVc2FnZSBzb3VtaXMgw6AgZGVzIGxpbWl0YXRpb25zIGRlIHJlc3BvbnNhYmlsaXTDqSwgdm9pciBDUFMgLSBWZXJ3ZW5kdW5nIHVudGVybGllZ3QgSGFmdHVuZ3NiZXNjaHLDpG5rdW5nZW4sIGdlbcOkc3MgQ1BTMDkGA1UdHwQyMDAwLqAsoCqGKGh0dHA6Ly9jcmwuZWlkLmJlbGdpdW0uYmUvZWlkYzIwMTUwOC5jcmwwDgYDVR0PAQH/BAQDAgZAMBEGCWCGSAGG+EIBAQQEAwIFIDAiBggrBgEFBQcBAwQWMBQwCAYGBACORgEBMAgGBgQAjkYBBDANBgkqhkiG9w0BAQUFAAOCAgEAJ9OdfZ1C/G+mWS/MaTIK80oGEjapyYgZnXxJ5sFuUGv4oKev2Tq9FwzeKTpo+ufb6chMSWDguX+HkkwBlCj8Dt3ND4FFDzAsgoGnorKuWkO54Pa8KpXEb7OjsWvMnJhz2iG/rEnm7b2QjN/jxbS7ZzCJhW6mXuQ1K9FUnO6VzBV59N3KdoIUEEXZlPMVYhlQEJPG3PsmMXUwcQthDQgRpgbyiPPtzUJdS86dZu0eRds2xjAAzl7EVnHvSVcBFwaikB9YuECb7NfjD9yU+WshStCjvZb1aW9qGQXb5RrWP2kdKe6VMKsQh9dwpXPZ0cFABK9IJxAJB0vhV0JKD9FtcCJ4GA8oxX5Ul57oHGeFBVazT+OKaaNwNM/1zpowv6QwYowX4Y9NZJ/CYRkMNeNwCuB88mvDvIZY/a/IZTzVwqX2KuGZeFTJInN8esUu1uROd3jRkguSs93R/6Ch8xOS6uyeNY7IyrlW9IbSJ6Sza9viZRN8FhQARNa0sLPwXeX2zHUQ1xLSU2+E0E7ruBtMT0o5jTbViDmrmSb0PPmbSRnBlLsjf8PcgKkRzrGUDWfhoGnqu4dJs3uipwsPPVaoInZ26DIPgEDlneLmYi9Kt3T+yxG57lOq8E9Ip6HzBeiTXKGB+C5o484w32E97mtnP6dvMLL7VsoyegfJhO/3/lU=");
					addCertificateFromString(state, "MIIHATCCBOmgAwIBAgIDGpmWMA0GCSqGSIb3DQEBCwUAME4xCzAJBgNVBAYTAkxVMRYwFAYDVQQKDA1MdXhUcnVzdCBTLkEuMScwJQYDVQQDDB5MdXhUcnVzdCBHbG9iYWwgUXVhbGlmaWVkIENBIDMwHhcNMTYwOTE1MDkwMDEyWhcNMTkwOTE1MDkwMDEyWjCB/TELMAkGA1UEBhMCQkUxCzAJBgNVBAcTAkJFMRwwGgYDVQQKExNFdXJvcGVhbiBDb21taXNzaW9uMRUwEwYDVQQLEwwwOTQ5LjM4My4zNDIxHDAaBgNVBAMTE01hYXJ0ZW4gSm9yaXMgT3R0b3kxDjAMBgNVBAQTBU90dG95MRYwFAYDVQQqEw1NYWFydGVuIEpvcmlzMR0wGwYDVQQFExQxMDMwNDQ0NDExMDA4MDgzNzU5MjEpMCcGCSqGSIb3DQEJARYabWFhcnRlbi5vdHRveUBlYy5ldXJvcGEuZXUxHDAaBgNVBAwTE1Byb2Zlc3Npb25hbCBQZXJzb24wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCyUn5NvdLXpWSAPF7S+tOy/M6uY8Un5sNt2cHIOs/OHvcfY+ghBXwz91EffNXku2RKqwgw3+dyRBI1eOq2l7r0z9dgNd40zB7a/p9M10SsDT41MJB5iQRYE4kQ73FGA61oXD530fYNzxCA9dWXzQ40L+wdpPbrVtfgi+pRTZSXocZF2VHpuiPEVexHPHt68rX/G8pYHg7zmYOEBPLsjjQAwbrVZIKb9Ypgkwb4ziaFg6UZemMfRtl7S08UWjjhOUUjZ+216ie9V6cMSXzg+5Co9HVSXPdqooNhMrOShTI7IzDja3rXAcw6TkvPDgZEpCJZ73HCxz+DWnW7D2JuXMelAgMBAAGjggI2MIICMjAMBgNVHRMBAf8EAjAAMGYGCCsGAQUFBwEBBFowWDAnBggrBgEFBQcwAYYbaHR0cDovL3FjYS5vY3NwLmx1eHRydXN0Lmx1MC0GCCsGAQUFBzAChiFodHRwOi8vY2EubHV4dHJ1c3QubHUvTFRHUUNBMy5jcnQwggEeBgNVHSAEggEVMIIBETCCAQMGCCuBKwEBCgMBMIH2MIHHBggrBgEFBQcCAjCBuhqBt0x1eFRydXN0IFF1YWxpZmllZCBDZXJ0aWZpY2F0ZSBvbiBTU0NEIGNvbXBsaWFudCB3aXRoIEVUU0kgVFMgMTAxIDQ1NiBRQ1ArIGNlcnRpZmljYXRlIHBvbGljeS4gS2V5IEdlbmVyYXRpb24gYnkgQ1NQLiBTb2xlIEF1dGhvcmlzZWQgVXNhZ2U6IFN1cHBvcnQgb2YgUXVhbGlmaWVkIEVsZWN0cm9uaWMgU2lnbmF0dXJlLjAqBggrBgEFBQcCARYeaHR0cHM6Ly9yZXBvc2l0b3J5Lmx1eHRydXN0Lmx1MAgGBgQAizABATAiBggrBgEFBQcBAwQWMBQwCAYGBACORgEBMAgGBgQAjkYBBDALBgNVHQ8EBAMCBkAwHwYDVR0jBBgwFoAUY4/CiwOxq47YU0eWHZmoffasqHUwMwYDVR0fBCwwKjAooCagJIYiaHR0cDovL2NybC5sdXh0cnVzdC5sdS9MVEdRQ0EzLmNybDARBgNVHQ4ECgQIR8OxCQGxgiswDQYJKoZIhvcNAQELBQADggIBACWb5+Xt6sOaxE8bpakXFo2BoWYphyq5XAXRM6e7QDS57CaHW8Ly6ep0I23EZ3KcI3mpqg2UDaEZhGhvnE/SVEyh4go6E8Hljv9iyrdGccc+RgTM87rbkoUi6sZ+BcLlG7WNo2c5BqRyElch5o1/9AEnft3inLK4R47BHtbRkf/FkptiQWjSVzJ6LEHIi8EF215Qg5X/yaUQdxIfMPcQ580rGujGN/Dl2H9rxBUdPUCO0i7zbPeJtfah1zSXxYjy9V4x2Q+cVbcMpa5fSys9c/YQA6XAkA5oKrkSsjCGBULDi2APC3FMehp6BcI/5k202iwebq3xgDWFvuD+swgZ8P0YxS4dZMcjtseYvzGCArFEcoI7buZb30A/Z7K3qx3D895NHupfz20dskujjCV7PVgxx0PCXJPBquuPFV+aYgDCLr7XQMmU8wo0HGKZ/mXThY2F2POLF0uKgY6F5mZBIhRYU5IgybGrayqEpaEcr8LMBKzr2DRpLzDojU5k9apmVnoQJ2cSfTrQ87ZXOaG+6h/Md6cVaUI0J8iOpFLinKRGRBEkwE+pxFE2tOoyaK9iLKurRYdfd8WETatEsEyi4o4CFPD//bthgwvSl0Cfrkj8V5lIR13140D+NQtX0vSx/PHq5ySOKq9ZPUo42r8ihX/ZP0Z+Vrg5ATqpSCcqn01Z");
					addCertificateFromString(state, "MIIHDjCCBPagAwIBAgIDHiEoMA0GCSqGSIb3DQEBCwUAME4xCzAJBgNVBAYTAkxVMRYwFAYDVQQKDA1MdXhUcnVzdCBTLkEuMScwJQYDVQQDDB5MdXhUcnVzdCBHbG9iYWwgUXVhbGlmaWVkIENBIDMwHhcNMTcwNTExMTAyNzI1WhcNMjAwNTExMTAyNzI1WjCCAQkxCzAJBgNVBAYTAk5MMQswCQYDVQQHEwJCRTEcMBoGA1UEChMTRXVyb3BlYW4gQ29tbWlzc2lvbjEVMBMGA1UECxMMMDk0OS4zODMuMzQyMSEwHwYDVQQDExhNaWNoYWVsIFRoZW9kb29yIGRlIEJvZXIxEDAOBgNVBAQTB2RlIEJvZXIxGTAXBgNVBCoTEE1pY2hhZWwgVGhlb2Rvb3IxHTAbBgNVBAUTFDEwMzAzOTY5NDUwMDg1MDQ2NDI0MSswKQYJKoZIhvcNAQkBFhxtaWNoYWVsLmRlLWJvZXJAZWMuZXVyb3BhLmV1MRwwGgYDVQQMExNQcm9mZXNzaW9uYWwgUGVyc29uMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAq2G70g/Tsyt8nyI1PXYHgIm6a6DawB2ATZMsMxkS1flXjkPNMd/e1Go/G1+IFsqA6iBlfxmFhABJa9FbFallOMBrE3Ao0SdHpT4UbrhVyWx5iV/DjInxPMCzx3Przus3CVy7YhKHO9Jt/qPruWeLCf3YFMV8N02lig904Vbc6pxjx5yqKij7skHSiMyAzdgw/VIQZjJF8PiA10eguvwgS/BU6ip5M03DoGOZPBvIt3q/Av4YHtd7LaOFTYl/zRcn2f12FqO4JMiNR5LxfByRbMmUJQe8sjtC0/ho7cG3BWuusLUe/LtQIGCT/uXXdF9qKuOiPDQ3OpfhJIhElaJPpwIDAQABo4ICNjCCAjIwDAYDVR0TAQH/BAIwADBmBggrBgEFBQcBAQRaMFgwJwYIKwYBBQUHMAGGG2h0dHA6Ly9xY2Eub2NzcC5sdXh0cnVzdC5sdTAtBggrBgEFBQcwAoYhaHR0cDovL2NhLmx1eHRydXN0Lmx1L0xUR1FDQTMuY3J0MIIBHgYDVR0gBIIBFTCCAREwggEDBggrgSsBAQoDATCB9jCBxwYIKwYBBQUHAgIwgboagbdMdXhUcnVzdCBRdWFsaWZpZWQgQ2VydGlmaWNhdGUgb24gU1NDRCBjb21wbGlhbnQgd2l0aCBFVFNJIFRTIDEwMSA0NTYgUUNQKyBjZXJ0aWZpY2F0ZSBwb2xpY3kuIEtleSBHZW5lcmF0aW9uIGJ5IENTUC4gU29sZSBBdXRob3Jpc2VkIFVzYWdlOiBTdXBwb3J0IG9mIFF1YWxpZmllZCBFbGVjdHJvbmljIFNpZ25hdHVyZS4wKgYIKwYBBQUHAgEWHmh0dHBzOi8vcmVwb3NpdG9yeS5sdXh0cnVzdC5sdTAIBgYEAIswAQEwIgYIKwYBBQUHAQMEFjAUMAgGBgQAjkYBATAIBgYEAI5GAQQwCwYDVR0PBAQDAgZAMB8GA1UdIwQYMBaAFGOPwosDsauO2FNHlh2ZqH32rKh1MDMGA1UdHwQsMCowKKAmoCSGImh0dHA6Ly9jcmwubHV4dHJ1c3QubHUvTFRHUUNBMy5jcmwwEQYDVR0OBAoECED2Gny4nY/ZMA0GCSqGSIb3DQEBCwUAA4ICAQBvdAp4qOITVgjyiZkdUMoQC5HPDvptyJrF+j4aZmCIYbg8UEy5RqurLv5icKUWjp0nYO8Qq4drrMGHbOMlWiVZ6yUiy8oXv62gv/hiSGGrwDKekfZcJ3K9wUT50TaM3sROmY0BzbYqatsDOoHb2BwhNMooFwo+sUZ+5Qt1Lv+FMLKHxeO9rM4ezXPO8Vsfh6d5zddGl29WrxbBZj7bp3cfSBHJa1t6NIIr5+sU9Xu+GvTSXuSSht3kmVU9ofctXetQ8Qq+mxPwPhNTyNu8IaQgQQBnWTMb6PQgtIaWOJak9mpRhvvlH9+sdIjNvGO46BCNykUPu4Mdgi0Zq5rsoCJUp5EpUWrAmdM5yMufMMKXqW8XHqU0KsTGyBcIkoElmhvtCQBBTfE5vh7yOS6hYpzTop9fLTJ+uQJI14DTOu+iVSmw5Oh8AYTPKh5wzKkEWTiq5Z0KiwmmOIxo8T9Ytlhsae/7aO1nC3WxFKaqWAFQx5UPIs4bQ0rRW39n1T6PovJxkKTPEW6TPmYrYjR2DYlsSnIbR9ebHUbRB/v/o9Pvqx6dArlpVuhDWWDjuAT1bW3ej+/jIJGyQtwKqL9fnDcmuUqzoBa9fXJuB1e8m3+tI1H5e9F/JH3kdkPsrV9DMS13+MYIeQJgAK3ofJcuKCKYQ5uUEZaU2CKiR6TzvzzGqQ==");
					addCertificateFromString(state, "MIIGlTCCBH2gAwIBAgIDMg6dMA0GCSqGSIb3DQEBCwUAME4xCzAJBgNVBAYTAkxVMRYwFAYDVQQKDA1MdXhUcnVzdCBTLkEuMScwJQYDVQQDDB5MdXhUcnVzdCBHbG9iYWwgUXVhbGlmaWVkIENBIDMwHhcNMTgwMjIwMTI1MjIxWhcNMjEwMjIwMTI1MjIxWjCCAQ0xKzApBgkqhkiG9w0BCQEWHGFkcmlhbi5jcm9pdG9ydUBlYy5ldXJvcGEuZXUxCzAJBgNVBAYTAlJPMQswCQYDVQQHEwJCRTEcMBoGA1UEChMTRXVyb3BlYW4gQ29tbWlzc2lvbjEVMBMGA1UECxMMMDk0OS4zODMuMzQyMSMwIQYDVQQDExpDb25zdGFudGluLUFkcmlhbiBDcm9pdG9ydTERMA8GA1UEBBMIQ3JvaXRvcnUxGjAYBgNVBCoTEUNvbnN0YW50aW4tQWRyaWFuMR0wGwYDVQQFExQxMDMwNDM4NzU0MDEwNjEwMTc0MDEcMBoGA1UEDBMTUHJvZmVzc2lvbmFsIFBlcnNvbjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAKUebuK3GcmFVx01U3T3ex4VNteTsj9Cl0uaRROF8k7t9F48AG0RL1Pu1qwGGcmEz3mP0oV4m/TqkQt0YIkN1DS8aJHrBgWUxoO4F7NUc9EtlOIN0QgT/GXdYm4zUojyMPkW7FcW5OiaJV/LtSBVOw5/gRmaGH5/gdxE37lHq9V9rFKC2erUSbWXQB5uXsxMyzx1tJgV81WHpkn4OCIxFSjZDiYuZdpUZaE56zh8vZS5L22EHwCdUfxVTo5yeK7AHA2nKtXEn80eDb96cAuWuAoOiiJtjU6lx96iJQ99QLi2qhX+Tu+9YxlS5hPpxjBGhWkhgWZaMFE5cmdbeUGRRWUCAwEAAaOCAbkwggG1MB8GA1UdIwQYMBaAFGOPwosDsauO2FNHlh2ZqH32rKh1MIGBBggrBgEFBQcBAwR1MHMwCAYGBACORgEBMAgGBgQAjkYBBDBIBgYEAI5GAQUwPjA8FjZodHRwczovL3d3dy5sdXh0cnVzdC5sdS91cGxvYWQvZGF0YS9yZXBvc2l0b3J5L1BEUy5wZGYTAkVOMBMGBgQAjkYBBjAJBgcEAI5GAQYBMGYGCCsGAQUFBwEBBFowWDAnBggrBgEFBQcwAYYbaHR0cDovL3FjYS5vY3NwLmx1eHRydXN0Lmx1MC0GCCsGAQUFBzAChiFodHRwOi8vY2EubHV4dHJ1c3QubHUvTFRHUUNBMy5jcnQwTgYDVR0gBEcwRTA4BggrgSsBAQoDGjAsMCoGCCsGAQUFBwIBFh5odHRwczovL3JlcG9zaXRvcnkubHV4dHJ1c3QubHUwCQYHBACL7EABAjAzBgNVHR8ELDAqMCigJqAkhiJodHRwOi8vY3JsLmx1eHRydXN0Lmx1L0xUR1FDQTMuY3JsMBEGA1UdDgQKBAhGofvti7EAqjAOBgNVHQ8BAf8EBAMCBkAwDQYJKoZIhvcNAQELBQADggIBAHRVNf1uz9NJu6F3eBbwqlqA1RugR+z9wKuGno/8cF8eCv+iCjf8c3TrWjuJKBoyBlMxEwU8MmBElEMAaSNdWDBQWS8vD0kibHLjz0WfwHJgKZBUhW9W8250PF3yU/Z9kh/dDBLbDvWoqYnzQbBd+4BnnLUH2iQpGF4Cqw0hmclgr0Ld4QJ1h1HuXhjJKt3iQAlmrE75dzZEkmxQzuzY+cQxxu/xRkLUTpScdKDtCiylKW6JBHCFpZaqlGY7vIy1n//LYzd3nWmyRYF26/J6rnkdd/P78BzK72xXoMa0klF4dZfHtMCQw/jbFAM4xB0245pqZeYZYo9fdd2XCqEVSp9DcNTTOI+BwXnuM+xFmr5PTuZ7LPQ/FtJIzJT4KqZRovQ/IgddwJk/sxq/Y73ZIg5qMisBGqQvAwohjYyQ8MC8NI8zlDPLj5+lTcX5ATmxzgpi0XoUsA9sv4tvVEgj4EBUmNi0UWPMYIvsIehx43f9YmW/kjA8Q0ado6DWZh1H9ama/wvq+dZoBEW8zg62RX///CWUtUCj8c6kauFFyCF9ZVgRP4Ec3h/aWP8SPN79pBUHXEpceh3sbl3ReOIS/ZtddB2aCwWtTv9zSdnM0Bb3C4wfDsvc4lsMIRBkB8B+cl60jE1tHCJq8+VDKMKTukJCA0ny/13Ln+tTFU0qoOgr");
					addCertificateFromString(state, "MIIGiDCCBXCgAwIBAgIQaED4tIulqHJbg9RoxVfK+jANBgkqhkiG9w0BAQsFADBcMQswCQYDVQQGEwJFUzEoMCYGA1UECgwfRElSRUNDSU9OIEdFTkVSQUwgREUgTEEgUE9MSUNJQTENMAsGA1UECwwERE5JRTEUMBIGA1UEAwwLQUMgRE5JRSAwMDEwHhcNMTgwODI3MTAzNzI3WhcNMjAwODI3MTAzNzI3WjBqMQswCQYDVQQGEwJFUzESMBAGA1UEBRMJMzgxNDQ2NTRNMQ8wDQYDVQQEDAZCVVJHT1MxDjAMBgNVBCoMBU9TQ0FSMSYwJAYDVQQDDB1CVVJHT1MgUEFMT01BUiwgT1NDQVIgKEZJUk1BKTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBALw60PnYzRKiVQ9g8XHWpx7Mrx6ET99Q2/XBUgU0V4n9HDme9PTN1VU+0cmHwDvad8iWAiwoz3O77tMF17d1PYvJoMSqKhOYyrvxHiDFeAXnsCr4noENQQpiCbT80pPIW7qX9xLdJL+hpP2SGW2xk7CRJ+wwy9ewhySJVgQ8tH3tEoit3H7eXXYcigN5bUzNUhFkY1J0P1a6SyXX9V8/Kg1SrdWYji3d+Ia1GG0CGKNABmbjlNqb0KiT7Ua/ra25CXutQCDNzj+5noWOjaZ0nPBneyhp/4CXma0W5ugi63W0zr5p99CG3ejOKUMzdGfOmSQVWAmhPn9Q0Q7nzBqE44ECAwEAAaOCAzYwggMyMAwGA1UdEwEB/wQCMAAwHQYDVR0OBBYEFJAT0XlvtTHto3Wxfvn82fLUpZHsMB8GA1UdIwQYMBaAFBqJqMXuj3ZdVXGJ8zs1vaoFAJVvMIGQBggrBgEFBQcBAwSBgzCBgDAIBgYEAI5GAQEwCAYGBACORgEEMBMGBgQAjkYBBjAJBgcEAI5GAQYBMEgGBgQAjkYBBTA+MB0WF2h0dHBzOi8vd3d3LmRuaWUuZXMvcGRzEwJlbjAdFhdodHRwczovL3d3dy5kbmllLmVzL3BkcxMCZXMwCwYGBACORgEDAgEPMF8GCCsGAQUFBwEBBFMwUTAfBggrBgEFBQcwAYYTaHR0cDovL29jc3AuZG5pZS5lczAuBggrBgEFBQcwAoYiaHR0cDovL3d3dy5kbmllLmVzL2NlcnRzL0FDMDAxLmNydDB9BgNVHSAEdjB0MHIGCGCFVAECAgIDMGYwIgYIKwYBBQUHAgEWFmh0dHA6Ly93d3cuZG5pZS5lcy9kcGMwQAYIKwYBBQUHAgIwNAwyRElSRUNDScOTTiBHRU5FUkFMIERFIExBIFBPTElDw41BLCBWQVRFUy1TMjgxNjAxNUgwgfAGCCsGAQUFBwECBIHjMIHgMDICAQEwCwYJYIZIAWUDBAIBBCAwUUYFyZJGyR1D4JgERkESSKZr0r0cbCfKbDtrF6AkRDAyAgEAMAsGCWCGSAFlAwQCAQQgFtIcqpTy1MUjIRV82AcM7DljtnO6JkYYpOYuvQB25iswOgYJYIVUAQICBAIBMAsGCWCGSAFlAwQCAQQgO449boTpr1MEM+n+II5PTew4l85rQC5jf8fVpx6sYHUwOgYJYIVUAQICBAIGMAsGCWCGSAFlAwQCAQQgzFPwjmVxH4i/kytghdWzW+1MuMb3bYpkihr1R1ZB+/UwKAYDVR0JBCEwHzAdBggrBgEFBQcJATERGA8xOTc4MDYyMzEyMDAwMFowQgYIYIVUAQICBAEENjA0MDICAQIwCwYJYIZIAWUDBAIBBCAvRtDJFzmzSfcsNHkxS7x8ondm2dtB/XI0tqyWUl2d3DAOBgNVHQ8BAf8EBAMCBkAwDQYJKoZIhvcNAQELBQADggEBACO4yfrwqFM8qMjN3FUgk4AgMK+lliATakVI7qQyFh5P3hG26rH/x1wCGAWPtkeUImLIxZcRfYwA0Sn7ro2k6y1xEtUo2L0SOf/Lsmpq1d2VQBNjagyHng0fqKECmHRLVeYmKUYdG9F2TesLfk4cAf11UiOaSPNv+wYQdhF60FOJnZeR1oRUWpMml4mVaxPd2Zh8qqp8E3MTTmDC7v1dcWJAHyCCAeOeVjZw50su5kalA7LOGr1K6RhYjO9SOHIF32lBEaMWzl7jNW8AXpexu40now1xWdISG2nngs28l811VaZIFUQTjPP9qvM/loWepvk9xq0buu4XKiBAMhYXezg=");
					addCertificateFromString(state, "MIIG7zCCBNegAwIBAgIQEAAAAAAAnuXHXttK9Tyf2zANBgkqhkiG9w0BAQsFADBkMQswCQYDVQQGEwJCRTERMA8GA1UEBxMIQnJ1c3NlbHMxHDAaBgNVBAoTE0NlcnRpcG9zdCBOLlYuL1MuQS4xEzARBgNVBAMTCkNpdGl6ZW4gQ0ExDzANBgNVBAUTBjIwMTgwMzAeFw0xODA2MDEyMjA0MTlaFw0yODA1MzAyMzU5NTlaMHAxCzAJBgNVBAYTAkJFMSMwIQYDVQQDExpQYXRyaWNrIEtyZW1lciAoU2lnbmF0dXJlKTEPMA0GA1UEBBMGS3JlbWVyMRUwEwYDVQQqEwxQYXRyaWNrIEplYW4xFDASBgNVBAUTCzcyMDIwMzI5OTcwMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAr7g7VriDY4as3R4LPOg7uPH5inHzaVMOwFb/8YOW+9IVMHz/V5dJAzeTKvhLG5S4Pk6Kd2E+h18FlRonp70Gv2+ijtkPk7ZQkfez0ycuAbLXiNx2S7fc5GG9LGJafDJgBgTQuQm1aDVLDQ653mqR5tAO+gEf6vs4zRESL3MkYXAUq+S/WocEaGpIheNVAF3iPSkvEe3LvUjF/xXHWF4aMvqGK6kXGseaTcn9hgTbceuW2PAiEr+eDTNczkwGBDFXwzmnGFPMRez3ONk/jIKhha8TylDSfI/MX3ODt0dU3jvJEKPIfUJixBPehxMJMwWxTjFbNu/CK7tJ8qT2i1S4VQIDAQABo4ICjzCCAoswHwYDVR0jBBgwFoAU2TQhPjpCJW3hu7++R0z4Aq3jL1QwcwYIKwYBBQUHAQEEZzBlMDkGCCsGAQUFBzAChi1odHRwOi8vY2VydHMuZWlkLmJlbGdpdW0uYmUvY2l0aXplbjIwMTgwMy5jcnQwKAYIKwYBBQUHMAGGHGh0dHA6Ly9vY3NwLmVpZC5iZWxnaXVtLmJlLzIwggEjBgNVHSAEggEaMIIBFjCCAQcGB2A4DAEBAgEwgfswLAYIKwYBBQUHAgEWIGh0dHA6Ly9yZXBvc2l0b3J5LmVpZC5iZWxnaXVtLmJlMIHKBggrBgEFBQcCAjCBvQyBukdlYnJ1aWsgb25kZXJ3b3JwZW4gYWFuIGFhbnNwcmFrZWxpamtoZWlkc2JlcGVya2luZ2VuLCB6aWUgQ1BTIC0gVXNhZ2Ugc291bWlzIMOgIGRlcyBsaW1pdGF0aW9ucyBkZSByZXNwb25zYWJpbGl0w6ksIHZvaXIgQ1BTIC0gVmVyd2VuZHVuZyB1bnRlcmxpZWd0IEhhZnR1bmdzYmVzY2hyw6Rua3VuZ2VuLCBnZW3DpHNzIENQUzAJBgcEAIvsQAECMDkGA1UdHwQyMDAwLqAsoCqGKGh0dHA6Ly9jcmwuZWlkLmJlbGdpdW0uYmUvZWlkYzIwMTgwMy5jcmwwDgYDVR0PAQH/BAQDAgZAMBMGA1UdJQQMMAoGCCsGAQUFBwMEMGwGCCsGAQUFBwEDBGAwXjAIBgYEAI5GAQEwCAYGBACORgEEMDMGBgQAjkYBBTApMCcWIWh0dHBzOi8vcmVwb3NpdG9yeS5laWQuYmVsZ2l1bS5iZRMCZW4wEwYGBACORgEGMAkGBwQAjkYBBgEwDQYJKoZIhvcNAQELBQADggIBACBY+OLhM7BryzXWklDUh9UK1+cDVboPg+lN1Et1lAEoxV4y9zuXUWLco9t8M5WfDcWFfDxyhatLedku2GurSJ1t8O/knDwLLyoJE1r2Db9VrdG+jtST+j/TmJHAX3yNWjn/9dsjiGQQuTJcce86rlzbGdUqjFTt5mGMm4zy4l/wKy6XiDKiZT8cFcOTevsl+l/vxiLiDnghOwTztVZhmWExeHG9ypqMFYmIucHQ0SFZre8mv3c7Df+VhqV/sY9xLERK3Ffk4l6B5qRPygImXqGzNSWiDISdYeUf4XoZLXJBEP7/36r4mlnP2NWQ+c1ORjesuDAZ8tD/yhMvR4DVG95EScjpTYv1wOmVB2lQrWnEtygZIi60HXfozo8uOekBnqWyDc1kuizZsYRfVNlwhCu7RsOq4zN8gkael0fejuSNtBf2J9A+rc9LQeu6AcdPauWmbxtJV93H46pFptsR8zXo+IJn5m2P9QPZ3mvDkzldNTGLG+ukhN7IF2CCcagt/WoVZLq3qKC35WVcqeoSMEE/XeSrf3/mIJ1OyFQm+tsfhTceOFDXuUgl3E86bR/f8Ur/bapwXpWpFxGIpXLGaJXbzQGSTtyNEYrdENlh71I3OeYdw3xmzU2B3tbaWREOXtj2xjyW2tIv+vvHG6sloR1QkIkGMFfzsT7W5U6ILetv");
					addCertificateFromString(state, "MIIG3jCCBMagAwIBAgIUGuqe9pHg6UIaItA5/9FCYe0jS3IwDQYJKoZIhvcNAQELBQAwczELMAkGA1UEBhMCQkUxGTAXBgNVBGEMEE5UUkJFLTA1Mzc2OTgzMTgxIDAeBgNVBAoMF1F1b1ZhZGlzIFRydXN0bGluayBCVkJBMScwJQYDVQQDDB5RdW9WYWRpcyBCZWxnaXVtIElzc3VpbmcgQ0EgRzIwHhcNMTgwMzA3MTYwMTQzWhcNMjEwMzA3MTYxMTAwWjBxMQswCQYDVQQGEwJCRTEUMBIGA1UECwwLSW5mb3JtYXRpY3MxGzAZBgNVBGEMElZBVEJFLTA5NDkuMzgzLjM0MjEcMBoGA1UECgwTRXVyb3BlYW4gQ29tbWlzc2lvbjERMA8GA1UEAwwIRUNfRElHSVQwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCnRky4DfnlZEM8p9TbPr2Rw4FiMVKNEBG1PMymxuvpRJOUFYpMt0fksGm6sQui2mCNdyOJV6BSXiwZktKYCQUhzizrrsV5sja8r2NN/vJEvs+x9TsG6l6Sq1XK+RfU3D8UNvHtcklrcPdr0LWdATOm4SDwLNidKF4HunHFTo3fkRlGh7grrt/WCPNXqEZiPtWA7AoGEK+VVYwVU8PopoL9gg1acSZHoCKgh3tTVziX15fvn/DiP3TAQGITVVY/66UFZy15pcdMSzMiumP/etNEQm9a6yz9nXVTXfZdR0dHeu2jlhr5ATZBirgkUrxqWkUdoq8H6dNcAaYFfUglnxmbAgMBAAGjggJqMIICZjB3BggrBgEFBQcBAQRrMGkwOAYIKwYBBQUHMAKGLGh0dHA6Ly90cnVzdC5xdW92YWRpc2dsb2JhbC5jb20vcXZiZWNhZzIuY3J0MC0GCCsGAQUFBzABhiFodHRwOi8vdXcub2NzcC5xdW92YWRpc2dsb2JhbC5jb20wHQYDVR0OBBYEFM8doj2/7+PpPvEU6kOk0Dty0hTzMB8GA1UdIwQYMBaAFIfJvDGXEnpzu37APUVRtAEllVGrMFoGA1UdIARTMFEwRAYKKwYBBAG+WAGDEDA2MDQGCCsGAQUFBwIBFihodHRwOi8vd3d3LnF1b3ZhZGlzZ2xvYmFsLmNvbS9yZXBvc2l0b3J5MAkGBwQAi+xAAQMwOwYDVR0fBDQwMjAwoC6gLIYqaHR0cDovL2NybC5xdW92YWRpc2dsb2JhbC5jb20vcXZiZWNhZzIuY3JsMA4GA1UdDwEB/wQEAwIGwDApBgNVHSUEIjAgBggrBgEFBQcDAgYIKwYBBQUHAwQGCisGAQQBgjcKAwwwEwYKKoZIhvcvAQEJAgQFMAMCAQEwNAYKKoZIhvcvAQEJAQQmMCQCAQGGH2h0dHA6Ly90cy5xdW92YWRpc2dsb2JhbC5jb20vYmUwgYsGCCsGAQUFBwEDBH8wfTAVBggrBgEFBQcLAjAJBgcEAIvsSQECMAgGBgQAjkYBATAIBgYEAI5GAQQwEwYGBACORgEGMAkGBwQAjkYBBgIwOwYGBACORgEFMDEwLxYpaHR0cHM6Ly93d3cucXVvdmFkaXNnbG9iYWwuY29tL3JlcG9zaXRvcnkTAmVuMA0GCSqGSIb3DQEBCwUAA4ICAQADskuxFuqHe4hUCFe41oYX+7NP+MBPqtpyNbi1S4TIyVvXL1xxF1pa/qJmFnpJ7aui4DXqjU0VkLpDV6vO0SQEFNcrnVCU8bG/31k2DLgssDo0d1jCmGWK+8C5GCrZlU7dyaeaMZY2bj+OJ85Ab7jYFFTuT8J53xUR8SMb+kn0qLsuQAzII4tYW4rG1cqwHreGjSzMDCWwgMRyAM6L8g9VmXH/BBb6p6vD6uwnKiQQy45qieBTIrjo1tkDVJRm1OYxT4hYxR+3qAL9PMNuA1CqZJ7FDnQ0zm3Ojd936JFGA/YBdnoRDRR+W5Pua2uwGp9ESVsiDAcFRmg0Ol/j8JrH3KnZCfNSbKbiizFZDLsROZnC4mqROdFZxnl2HDqKGl8Hp+LfJS8dgOkJYNuAJPtk4gtsbUvEmO0zC4u4BN5J2vpvrcd9QERRadNFsfkQIxKqvE7/SehvlFPeQJP7iQ+jNftafu7LOQMe4KyrT6HR/hRb2jwqE4zpytYQ3uKQdYwif+PlKdbDn9jOiWBJ50miecTCh6oAvDjsONLMhKLQm7cn7P7s8S/uadkcHJ07T/BjMqak2JQYruREK3K3A8y7NM4pSydW+S/Iq5AzNWmwUSlfiVXOAMJEktjiPA6z9RZaDHoPA9ybzRLl2WL9xHQVfdiKzUJl1hTDp4qApm6VRQ==");
					addCertificateFromString(state, "MIIG3TCCBMWgAwIBAgIUWXcucAZpt2afsBLFzdE8OigaCREwDQYJKoZIhvcNAQELBQAwczELMAkGA1UEBhMCQkUxGTAXBgNVBGEMEE5UUkJFLTA1Mzc2OTgzMTgxIDAeBgNVBAoMF1F1b1ZhZGlzIFRydXN0bGluayBCVkJBMScwJQYDVQQDDB5RdW9WYWRpcyBCZWxnaXVtIElzc3VpbmcgQ0EgRzIwHhcNMTgwMzA3MTYwMDQzWhcNMjEwMzA3MTYxMDAwWjBwMQswCQYDVQQGEwJCRTETMBEGA1UECwwKREcgQ09OTkVDVDEbMBkGA1UEYQwSVkFUQkUtMDk0OS4zODMuMzQyMRwwGgYDVQQKDBNFdXJvcGVhbiBDb21taXNzaW9uMREwDwYDVQQDDAhFQ19DTkVDVDCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAOjmsZD+GhI/ySvgMNd6OTqzIeOWQzCzDDW1LS5zx70hR+LOLaqIxQPpv8chiZOJgMEHpmmzjsvsDc42BvsX6Coz4GG4w80RtdMJXvaUqY6pvvo8zXAkqsHB/QgQSW3udTUIgLTy58pRwO8aFY77uvGsc3xpIZPQX0YMebiuyKeplXlmxwTOwHKbO3v0bNisIp7oU4mxgxQWdxuq4Ot6tYYp5wb6muc+sVyLH/5XGayXdeLzuCWsHyh60KhyLVtZftETFFwpZVYSkliMHc2DlMb/Y5EuIcQtHrzS3D4xnyT+LB0xvGaLaaTayCxL91bjL/d4H5G9UcChsqopdfZu4nsCAwEAAaOCAmowggJmMHcGCCsGAQUFBwEBBGswaTA4BggrBgEFBQcwAoYsaHR0cDovL3RydXN0LnF1b3ZhZGlzZ2xvYmFsLmNvbS9xdmJlY2FnMi5jcnQwLQYIKwYBBQUHMAGGIWh0dHA6Ly91dy5vY3NwLnF1b3ZhZGlzZ2xvYmFsLmNvbTAdBgNVHQ4EFgQU6BH8Rr4jtI8 + 97HXeN8Jl7jsRSQwHwYDVR0jBBgwFoAUh8m8MZcSenO7fsA9RVG0ASWVUaswWgYDVR0gBFMwUTBEBgorBgEEAb5YAYMQMDYwNAYIKwYBBQUHAgEWKGh0dHA6Ly93d3cucXVvdmFkaXNnbG9iYWwuY29tL3JlcG9zaXRvcnkwCQYHBACL7EABAzA7BgNVHR8ENDAyMDCgLqAshipodHRwOi8vY3JsLnF1b3ZhZGlzZ2xvYmFsLmNvbS9xdmJlY2FnMi5jcmwwDgYDVR0PAQH/BAQDAgbAMCkGA1UdJQQiMCAGCCsGAQUFBwMCBggrBgEFBQcDBAYKKwYBBAGCNwoDDDATBgoqhkiG9y8BAQkCBAUwAwIBATA0BgoqhkiG9y8BAQkBBCYwJAIBAYYfaHR0cDovL3RzLnF1b3ZhZGlzZ2xvYmFsLmNvbS9iZTCBiwYIKwYBBQUHAQMEfzB9MBUGCCsGAQUFBwsCMAkGBwQAi+xJAQIwCAYGBACORgEBMAgGBgQAjkYBBDATBgYEAI5GAQYwCQYHBACORgEGAjA7BgYEAI5GAQUwMTAvFilodHRwczovL3d3dy5xdW92YWRpc2dsb2JhbC5jb20vcmVwb3NpdG9yeRMCZW4wDQYJKoZIhvcNAQELBQADggIBAAfBVbR7SDdFccrLCXUTIpl5iu5bf7HcCZw1+xqaQ0cUHfYzZ51Nd51t40G856SuxjNHgt7G+8NmXwQvr01Zil4MJSxTbrNU8RaIjz2CvbvupuNXcLh3x6sCKmVk/p4EtY1pDMGYdEVDqUhoCgY5SnPQPDNIIOspRzWqv/Oc9dNcC7i9Aokp6IdNFc7PYy5CUI//+aPtlHG0zc56VuovGnxtkVSigPKKvRugyhjWaUBULZVVaW+7ebJRRlIRj9ssK0D+WGIGnZAIKceXU1W7UErxz0fFNlAn0KqsZ59BJCrzwAFuxe9OtwGrRsy6QGVbsQQFX/MN1PvXejzJI2nu7WlQ+dgUyuEXWNcTmSe+/S6iSNPpfe6K2YqcmSknsMzS+uyI8Fc0x+g0gkbvKKBpN7qkGY0rlGUhuZSd34w/QZjhgb2880ETRoWpmOlHRUBkJR3oC+arCNTrhIW6G/uPK15gCZU8VmKZc1g0VnhjFq33ryUu5GvQJReYXWQIIsTh4k88vWj1T+quxcXFuquJvfVcx/idXtkFTGSxRjV/0lD0akoMw4iQfbz01NSv2xoCROmGyL4RW566zuBlgU9oV734Fr0VYfwMafmGuBUG/B0EV2Rsc7/F2vUQkuakNoPjm6Ept3YIu7WY22lGwnAMN/Gq0xyQvrHrqA1n+XuKB/hq");
				}
				finally
				{
					// Frees the shared buffer certificate even if adding one of the certificates
					// threw.
					Object[] copyOfIArray = new Object[] { state.Cert };
					SBUtils.freeAndNil(copyOfIArray);
					state.Cert = (TElX509Certificate) copyOfIArray[0];
				}
			}
			return state.owner.FEULOTLCerts;
		}
	}
	
	/**
	 * Returns the first active item whose scheme type is the EU list-of-lists type, or null. It
	 * holds the read lock while scanning, and the finally block releases it on the early return
	 * too.
	 */
	public final TElTSLManagerItem getEULOTLItem()
	{
		FSynchronizer.waitToRead();
		int i;
		try
		{
			for (i = 0; i <= FItems.getCount() - 1; i++)
			{
				TElTSLManagerItem item = (TElTSLManagerItem) FItems.getItem(i);
				if (ArrayHelper.compareStrings(item.getTSL().getSchemeInformation().getTSLType(), "http://uri.etsi.org/TrstSvc/TrustedList/TSLType/EUlistofthelists") == 0)
					return item;
			}
		}
		finally
		{
			FSynchronizer.done();
		}
		return null;
	}
	
	/**
	 * Creates an HTTPS client on first use and marks it owned, mirroring getCertificateValidator.
	 */
	public final TElHTTPSClient getHTTPClient()
	{
		if (FHTTPClient == null)
		{
			FOwnHTTPClient = true;
			FHTTPClient = new TElHTTPSClient();
		}
		return FHTTPClient;
	}
	
	/**
	 * Returns the item at a zero-based index without taking the lock. An index of -1 or one equal
	 * to getCount throws EElTSLError.
	 */
	public final TElTSLManagerItem getItem(int index)
	{
		if (index < 0 || getCount() <= index)
			throw new EElTSLError(741379, "Index out of bounds (%d).", index);
		return (TElTSLManagerItem) FItems.getItem(index);
	}
	
	/**
	 * Exact string comparison on the URL, so URLs that differ only in case or a trailing slash are
	 * separate items. Returns null when no item matches.
	 */
	public final TElTSLManagerItem getItemByURL(String url)
	{
		FSynchronizer.waitToRead();
		int i;
		try
		{
			for (i = 0; i <= FItems.getCount() - 1; i++)
			{
				TElTSLManagerItem item = (TElTSLManagerItem) FItems.getItem(i);
				if (ArrayHelper.compareStrings(item.getURL(), url) == 0)
					return item;
			}
		}
		finally
		{
			FSynchronizer.done();
		}
		return null;
	}
	
	/**
	 * Returns a deep copy of the handler, so changing the result affects the manager only after it
	 * is passed back to setOnError.
	 */
	public TSBTSLManagerErrorEvent getOnError()
	{
		TSBTSLManagerErrorEvent localCopy = new TSBTSLManagerErrorEvent();
		{
			FOnError.fpcDeepCopy(localCopy);
		}
		return localCopy;
	}
	
	public TSBTSLManagerHTTPErrorEvent getOnHTTPError()
	{
		TSBTSLManagerHTTPErrorEvent localCopy = new TSBTSLManagerHTTPErrorEvent();
		{
			FOnHTTPError.fpcDeepCopy(localCopy);
		}
		return localCopy;
	}
	
	/**
	 * Same lookup as getItemByURL but over the pivot list. validateTSL uses it so each pivot URL
	 * is created and fetched only once.
	 */
	public final TElTSLManagerItem getPivotItemByURL(String url)
	{
		FSynchronizer.waitToRead();
		int i;
		try
		{
			for (i = 0; i <= FPivotItems.getCount() - 1; i++)
			{
				TElTSLManagerItem item = (TElTSLManagerItem) FPivotItems.getItem(i);
				if (ArrayHelper.compareStrings(item.getURL(), url) == 0)
					return item;
			}
		}
		finally
		{
			FSynchronizer.done();
		}
		return null;
	}
	
	/**
	 * Uses the EU list of lists, no extra lists, the manager's own client and validator, and an
	 * empty date, so the service's current status is reported.
	 */
	public final String getQualifiedStatus(TElX509Certificate certificate)
	{
		return getQualifiedStatusEx(certificate, true, (TElStringList) null, (TElHTTPSClient) null, (TElX509CertificateValidator) null, SBUtils.emptyDateTime()).QualifiedStatus;
	}
	
	public final String getQualifiedStatus(TElX509Certificate certificate, boolean useEULOTL, TElStringList preloadTSLs, TElHTTPSClient httpClient, TElX509CertificateValidator certificateValidator)
	{
		return getQualifiedStatusEx(certificate, useEULOTL, preloadTSLs, httpClient, certificateValidator, SBUtils.emptyDateTime()).QualifiedStatus;
	}
	
	public final String getQualifiedStatus(TElX509Certificate certificate, boolean useEULOTL, TElStringList preloadTSLs, TElHTTPSClient httpClient, TElX509CertificateValidator certificateValidator, Date atDate)
	{
		return getQualifiedStatusEx(certificate, useEULOTL, preloadTSLs, httpClient, certificateValidator, atDate).QualifiedStatus;
	}
	
	public final TElTSLManagerQualifiedStatusExResult getQualifiedStatusEx(TElX509Certificate certificate, boolean useEULOTL, TElStringList preloadTSLs, TElHTTPSClient httpClient, TElX509CertificateValidator certificateValidator)
	{
		return getQualifiedStatusEx(certificate, useEULOTL, preloadTSLs, httpClient, certificateValidator, SBUtils.emptyDateTime());
	}
	
	/**
	 * Refreshes stale lists, builds the list of country codes from the certificate's issuer and
	 * subject, loads the lists for those countries plus any extra URLs, then scans active lists.
	 * The first matching service whose list reaches state 7 supplies the list, provider, service,
	 * optional history instance and status. If nothing matches, all result fields keep their
	 * defaults.
	 */
	public final TElTSLManagerQualifiedStatusExResult getQualifiedStatusEx(TElX509Certificate certificate, boolean useEULOTL, TElStringList preloadTSLs, TElHTTPSClient httpClient, TElX509CertificateValidator certificateValidator, Date atDate)
	{
		QualifiedStatusState state = new QualifiedStatusState();
		{
			TElTSLManagerQualifiedStatusExResult result = new TElTSLManagerQualifiedStatusExResult();
			// Returns an empty result for a null certificate, or when the EU list is off and
			// neither extra URLs nor loaded items exist to search.
			if ((certificate == null) || (!useEULOTL && ((preloadTSLs == null) || (preloadTSLs.getCount() == 0)) && (FItems.getCount() == 0)))
				return result;
			TElHTTPSClient chttpClient = (httpClient != null) ? httpClient : getHTTPClient();
			TElX509CertificateValidator cvalidator = (certificateValidator != null) ? certificateValidator : getCertificateValidator();
			// Runs before any lookup so that expired lists are replaced and stuck downloads are
			// retried before matching.
			updateTSLs(chttpClient, cvalidator);
			TElStringList countriesList = new TElStringList();
			try
			{
				// Issuer country first, then its alternative codes. The subject country and its
				// alternatives are added only when they differ from the issuer's, so a certificate
				// with issuer and subject both BE yields just BE and DE.
				String certIssuerCountry = certificate.getIssuerRDN().getFirstStringValueByOID(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COUNTRY));
				countriesList.add(certIssuerCountry);
				addAlternativeCountries(state, countriesList, certIssuerCountry);
				String certSubjectCountry = certificate.getSubjectRDN().getFirstStringValueByOID(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COUNTRY));
				if (ArrayHelper.compareStrings(certIssuerCountry, certSubjectCountry) != 0)
				{
					countriesList.add(certSubjectCountry);
					addAlternativeCountries(state, countriesList, certSubjectCountry);
				}
				if (useEULOTL)
				{
					TElTSLManagerItem item = getEULOTLItem();
					if (item == null)
					{
						// Loads the EU list of lists without following its pointers and with the
						// revalidate flag set. The country loop below then fetches only the member
						// lists this certificate needs.
						internalPreloadTSL("https://ec.europa.eu/tools/lotl/eu-lotl.xml", chttpClient, cvalidator, false, false, true);
						item = getEULOTLItem();
					}
					// Pointers are followed only from a fully trusted list of lists.
					if ((item != null) && (item.getState() == 7))
					{
						for (int i = 0; i <= item.getTSL().getSchemeInformation().getPointersToOtherTSL().getCount() - 1; i++)
						{
							TElTSLOtherTSLPointer otherTSL = item.getTSL().getSchemeInformation().getPointersToOtherTSL().getOtherTSLPointer(i);
							// Pointers to PDF renderings are skipped; only machine-readable lists
							// are loaded.
							if (ArrayHelper.compareStrings(otherTSL.getAdditionalInformation().getMimeType(), "application/pdf") == 0)
								continue;
							String territory = otherTSL.getAdditionalInformation().getSchemeTerritory();
							boolean needPreload = false;
							// The territory check ignores case. For example, a pointer with
							// territory "sk" is loaded for a certificate whose country list is CZ,
							// SK.
							for (int j = 0; j <= countriesList.getCount() - 1; j++)
								if (SBStrUtils.stringEqualsIgnoreCase(countriesList.getString(j), territory))
								{
									needPreload = true;
									break;
								}
							if (!needPreload)
								continue;
							String tslURL = otherTSL.getTSLLocation();
							if (getItemByURL(tslURL) != null)
								continue;
							// Loads the member list as non-custom and lets it follow its own
							// pointers.
							internalPreloadTSL(tslURL, chttpClient, cvalidator, false, true, false);
						}
					}
				}
				// Extra URLs load as custom lists, which are searched whatever their territory.
				// URLs already present are skipped.
				if (preloadTSLs != null)
					for (int i = 0; i <= preloadTSLs.getCount() - 1; i++)
						if (getItemByURL(preloadTSLs.getString(i)) == null)
							internalPreloadTSL(preloadTSLs.getString(i), chttpClient, cvalidator, true, true, false);
				FSynchronizer.waitToRead();
				try
				{
					loop2:
					for (int i = 0; i <= FItems.getCount() - 1; i++)
					{
						TElTSLManagerItem item = (TElTSLManagerItem) FItems.getItem(i);
						// Only lists whose signature verified (5) or that are fully trusted (7)
						// are searched. State 5 lists get their trust checked lazily below, and
						// only when they contain a match.
						if ((item.getState() != 7) && (item.getState() != 5))
							continue;
						// Custom lists bypass the territory filter; EU-derived lists must match
						// one of the certificate's countries.
						if (!item.getCustomTSL())
						{
							String territory = item.getTSL().getSchemeInformation().getSchemeTerritory();
							boolean needProcess = false;
							for (int j = 0; j <= countriesList.getCount() - 1; j++)
								if (SBStrUtils.stringEqualsIgnoreCase(countriesList.getString(j), territory))
								{
									needProcess = true;
									break;
								}
							if (!needProcess)
								continue;
						}
						for (int j = 0; j <= item.getTSL().getTrustServiceProviderList().getCount() - 1; j++)
						{
							TElTSLTSPType tsp = item.getTSL().getTrustServiceProviderList().getTrustServiceProvider(j);
							for (int k = 0; k <= tsp.getTSPServices().getCount() - 1; k++)
							{
								TElTSLTSPService service = tsp.getTSPServices().getTSPService(k);
								// A service matches when its digital identity is the certificate
								// itself or issued it.
								if (service.getServiceInformation().getServiceDigitalIdentity().isMatch(certificate) || service.getServiceInformation().getServiceDigitalIdentity().isIssued(certificate))
								{
									// Finishes trust checking only for lists that actually contain
									// a match. If the list does not reach state 7, the search
									// moves on to the next service.
									if (item.getState() == 5)
										validateTSL(item, chttpClient, cvalidator, true);
									if (item.getState() == 7)
									{
										String status;
										TElTSLServiceHistoryInstance instance;
										// With a date earlier than the current status's start
										// time, the history is searched instead. A date at or
										// after that start, or no date, uses the current status.
										if (!SBUtils.isEmptyDateTime(atDate) && (SBUtils.dateTimeCompare(atDate, service.getServiceInformation().getStatusStartingTime()) < 0))
										{
											for (int l = 0; l <= service.getServiceHistory().getCount() - 1; l++)
											{
												instance = service.getServiceHistory().getServiceHistoryInstance(l);
												// Takes the first history entry in list order that
												// started on or before the date. For example, with
												// the date at 5, the current status starting at 8
												// and history starts [6, 3], the entry starting at 3
												// is used. If no entry qualifies, the search
												// continues with other services.
												if (SBUtils.dateTimeCompare(atDate, instance.getStatusStartingTime()) >= 0)
												{
													result.TSL = item.getTSL();
													result.TSP = tsp;
													result.TSPService = service;
													result.HistoryInstance = instance;
													status = instance.getServiceStatus();
													result.QualifiedStatus = status;
													break loop2;
												}
											}
										}
										else
										{
											result.TSL = item.getTSL();
											result.TSP = tsp;
											result.TSPService = service;
											status = service.getServiceInformation().getServiceStatus();
											result.QualifiedStatus = status;
											break loop2;
										}
									}
								}
							}
						}
					}
				}
				finally
				{
					FSynchronizer.done();
				}
			}
			finally
			{
				// Frees the country list on every exit path, including exceptions from loading or
				// matching.
				Object[] copyOfIArray = new Object[] { countriesList };
				SBUtils.freeAndNil(copyOfIArray);
				countriesList = (TElStringList) copyOfIArray[0];
			}
			return result;
		}
	}
	
	/**
	 * Returns the cached aggregate, rebuilding it under the read lock when it is empty and any
	 * item exists. The logs are appended in active, pivot, then outdated order.
	 */
	public final TElStringList getRetrieveLog()
	{
		int i;
		if ((FRetrieveLog.getCount() == 0) && ((FItems.getCount() > 0) || (FPivotItems.getCount() > 0) || (FOutdatedItems.getCount() > 0)))
		{
			FSynchronizer.waitToRead();
			try
			{
				for (i = 0; i <= FItems.getCount() - 1; i++)
					SBTrustedList.copyStringListTo(((TElTSLManagerItem) FItems.getItem(i)).getRetrieveLog(), FRetrieveLog);
				for (i = 0; i <= FPivotItems.getCount() - 1; i++)
					SBTrustedList.copyStringListTo(((TElTSLManagerItem) FPivotItems.getItem(i)).getRetrieveLog(), FRetrieveLog);
				for (i = 0; i <= FOutdatedItems.getCount() - 1; i++)
					SBTrustedList.copyStringListTo(((TElTSLManagerItem) FOutdatedItems.getItem(i)).getRetrieveLog(), FRetrieveLog);
			}
			finally
			{
				FSynchronizer.done();
			}
		}
		return FRetrieveLog;
	}
	
	public final TElStringList getValidationLog()
	{
		int i;
		// Rebuilds only when active items exist, so pivot and outdated logs appear only alongside
		// at least one active item.
		if ((FValidationLog.getCount() == 0) && (FItems.getCount() > 0))
		{
			FSynchronizer.waitToRead();
			try
			{
				for (i = 0; i <= FItems.getCount() - 1; i++)
					SBTrustedList.copyStringListTo(((TElTSLManagerItem) FItems.getItem(i)).getValidationLog(), FValidationLog);
				for (i = 0; i <= FPivotItems.getCount() - 1; i++)
					SBTrustedList.copyStringListTo(((TElTSLManagerItem) FPivotItems.getItem(i)).getValidationLog(), FValidationLog);
				for (i = 0; i <= FOutdatedItems.getCount() - 1; i++)
					SBTrustedList.copyStringListTo(((TElTSLManagerItem) FOutdatedItems.getItem(i)).getValidationLog(), FValidationLog);
			}
			finally
			{
				FSynchronizer.done();
			}
		}
		return FValidationLog;
	}
	
	/**
	 * Finds or creates the item for a URL and runs it through download and validation under the
	 * write lock, reporting any exception with code 0 rather than throwing. If the item then
	 * reaches state 7 and loadOtherTSL is set, every non-PDF pointer is preloaded recursively.
	 */
	public final void internalPreloadTSL(String url, TElHTTPSClient httpClient, TElX509CertificateValidator certificateValidator, boolean customTSL, boolean loadOtherTSL, boolean revalidate)
	{
		// Null and empty URLs do nothing. Empty pointer locations are skipped this way during
		// recursion.
		if ((url == null ? 0 : url.length()) == 0)
			return;
		TElTSLManagerItem item = null;
		try
		{
			FSynchronizer.waitToWrite();
			try
			{
				// Called with the write lock held, so this read lookup is nested inside it.
				item = getItemByURL(url);
				if (item == null)
				{
					item = new TElTSLManagerItem(url, customTSL);
					FItems.add_2(item);
				}
				else
				{
					// A later non-custom load clears the custom flag, making an existing custom
					// list subject to the territory filter and EU-based validation. A custom load
					// never sets the flag on an existing item.
					if (!customTSL)
						item.setCustomTSL(false);
					// An already trusted item returns here, before the pointer loop below. This is
					// what stops the recursion when lists point at each other.
					if (item.getState() == 7)
						return;
				}
				// The revalidate argument is passed as the item method's loadOtherTSL parameter.
				internalPreloadTSLItem(item, httpClient, certificateValidator, customTSL, revalidate);
			}
			finally
			{
				FSynchronizer.done();
			}
		}
		catch (Exception ex)
		{
			doError(0, ex.getMessage());
		}
		// Recurses with loadOtherTSL forced to true, so a chain of trusted lists is followed to
		// any depth. Each URL is processed at most once, because trusted items return early.
		if ((item != null) && (item.getState() == 7) && loadOtherTSL)
			for (int i = 0; i <= item.getTSL().getSchemeInformation().getPointersToOtherTSL().getCount() - 1; i++)
			{
				TElTSLOtherTSLPointer otherTSL = item.getTSL().getSchemeInformation().getPointersToOtherTSL().getOtherTSLPointer(i);
				if (ArrayHelper.compareStrings(otherTSL.getAdditionalInformation().getMimeType(), "application/pdf") == 0)
					continue;
				internalPreloadTSL(otherTSL.getTSLLocation(), httpClient, certificateValidator, customTSL, true, revalidate);
			}
	}
	
	/**
	 * Downloads a fresh item, then validates items in state 4 or 5, using the manager's client and
	 * validator when none are given. The processOtherTSL value passed to validateTSL is computed
	 * from customTSL, loadOtherTSL and whether any pointed-to list is still unloaded.
	 */
	public final void internalPreloadTSLItem(TElTSLManagerItem item, TElHTTPSClient httpClient, TElX509CertificateValidator certificateValidator, boolean customTSL, boolean loadOtherTSL)
	{
		if (item != null)
		{
			if (httpClient == null)
				httpClient = getHTTPClient();
			if (certificateValidator == null)
				certificateValidator = getCertificateValidator();
			// Only state 0 triggers a download, so an item already parsed or partly processed is
			// not fetched again.
			if (item.getState() == 0)
				downloadTSL(item, httpClient);
			if ((item.getState() == 4) || (item.getState() == 5))
			{
				// The flag stays false only for a custom list called with false. For example, a
				// non-custom item always ends with true here, whatever was passed in.
				if (!loadOtherTSL && customTSL)
					loadOtherTSL = false;
				else
					loadOtherTSL = true;
				// Even for that custom case, one pointer whose URL has no active item turns the
				// flag back on.
				if (!loadOtherTSL)
					for (int i = 0; i <= item.getTSL().getSchemeInformation().getPointersToOtherTSL().getCount() - 1; i++)
					{
						TElTSLOtherTSLPointer otherTSL = item.getTSL().getSchemeInformation().getPointersToOtherTSL().getOtherTSLPointer(i);
						String url = otherTSL.getTSLLocation();
						TElTSLManagerItem updateItem;
						updateItem = getItemByURL(url);
						if (updateItem == null)
						{
							loadOtherTSL = true;
							break;
						}
					}
				// An item that failed to download or parse stays below state 4 and is not
				// validated.
				validateTSL(item, httpClient, certificateValidator, loadOtherTSL);
			}
		}
	}
	
	/**
	 * Loads the EU list of lists as non-custom and follows its pointers, using the manager's own
	 * client and validator.
	 */
	public final void preloadDefaultTSLs()
	{
		internalPreloadTSL("https://ec.europa.eu/tools/lotl/eu-lotl.xml", null, null, false, true, false);
	}
	
	public final void preloadDefaultTSLs(TElHTTPSClient httpClient, TElX509CertificateValidator certificateValidator, boolean revalidate)
	{
		internalPreloadTSL("https://ec.europa.eu/tools/lotl/eu-lotl.xml", httpClient, certificateValidator, false, true, revalidate);
	}
	
	/**
	 * Loads a caller-chosen list as custom and follows its pointers, using the manager's own
	 * client and validator.
	 */
	public final void preloadTSL(String url)
	{
		internalPreloadTSL(url, null, null, true, true, false);
	}
	
	public final void preloadTSL(String url, TElHTTPSClient httpClient, TElX509CertificateValidator certificateValidator, boolean revalidate)
	{
		internalPreloadTSL(url, httpClient, certificateValidator, true, true, revalidate);
	}
	
	/**
	 * Frees the previous validator only if the manager created it. The new value is never owned,
	 * and passing the current object changes nothing.
	 */
	public final void setCertificateValidator(TElX509CertificateValidator value)
	{
		if (FCertificateValidator != value)
		{
			if (FOwnCertificateValidator)
			{
				Object[] copyOfIArray = new Object[] { FCertificateValidator };
				SBUtils.freeAndNil(copyOfIArray);
				FCertificateValidator = (TElX509CertificateValidator) copyOfIArray[0];
				FOwnCertificateValidator = false;
			}
			FCertificateValidator = value;
		}
	}
	
	public final void setHTTPClient(TElHTTPSClient value)
	{
		if (FHTTPClient != value)
		{
			if (FOwnHTTPClient)
			{
				Object[] copyOfIArray = new Object[] { FHTTPClient };
				SBUtils.freeAndNil(copyOfIArray);
				FHTTPClient = (TElHTTPSClient) copyOfIArray[0];
				FOwnHTTPClient = false;
			}
			FHTTPClient = value;
		}
	}
	
	/**
	 * Copies the given handler into the manager's event, so later changes to value do not affect
	 * it.
	 */
	public void setOnError(TSBTSLManagerErrorEvent value)
	{
		{
			value.fpcDeepCopy(FOnError);
		}
	}
	
	public void setOnHTTPError(TSBTSLManagerHTTPErrorEvent value)
	{
		{
			value.fpcDeepCopy(FOnHTTPError);
		}
	}
	
	public final void updateTSLs()
	{
		updateTSLs((TElHTTPSClient) null, (TElX509CertificateValidator) null);
	}
	
	/**
	 * Retries stuck downloads and retires expired lists, holding the write lock for the whole
	 * pass. Expired items move to the outdated list, and their distribution points are loaded as
	 * replacements.
	 */
	public final void updateTSLs(TElHTTPSClient httpClient, TElX509CertificateValidator certificateValidator)
	{
		TElHTTPSClient chttpClient = (httpClient != null) ? httpClient : getHTTPClient();
		TElX509CertificateValidator cvalidator = (certificateValidator != null) ? certificateValidator : getCertificateValidator();
		// One UTC timestamp is taken before the loop, so every item is compared against the same
		// moment.
		Date utcNow = SBUtils.dateTimeUtcNow();
		FSynchronizer.waitToWrite();
		try
		{
			for (int i = 0; i <= FItems.getCount() - 1; i++)
			{
				TElTSLManagerItem item = (TElTSLManagerItem) FItems.getItem(i);
				// States 1 and 2 mean the fetch started but parsing never began. Resetting to 0
				// lets downloadTSL run again, without following pointers unless a pointed-to list
				// is missing.
				if ((item.getState() == 1) || (item.getState() == 2))
				{
					item.setState(0);
					internalPreloadTSLItem(item, chttpClient, cvalidator, item.getCustomTSL(), false);
				}
				// Only lists that got past signature checking (5, 6 or 7) are tested for expiry. A
				// next-update time equal to now already counts as expired.
				if (((item.getState() == 7) || (item.getState() == 5) || (item.getState() == 6)) && (SBUtils.dateTimeCompare(utcNow, item.getTSL().getSchemeInformation().getNextUpdate().getValue()) >= 0))
				{
					FItems.removeAt(i);
					// the next item has moved into this slot
					i--;
					FOutdatedItems.add_2(item);
					// Each distribution point loads with the expired item's custom flag and
					// follows its pointers. The new item lands in FItems under its own URL.
					for (int k = 0; k <= item.getTSL().getSchemeInformation().getDistributionPoints().getCount() - 1; k++)
						internalPreloadTSL(item.getTSL().getSchemeInformation().getDistributionPoints().getURI(k), chttpClient, cvalidator, item.getCustomTSL(), true, false);
				}
			}
		}
		finally
		{
			FSynchronizer.done();
		}
	}
	
	/**
	 * Verifies the item's XML signature (state 4 to 5), then decides whether the signer is
	 * trusted. Custom lists go through certificate-chain validation. The EU list of lists trusts a
	 * signer found in the EU certificate storage, possibly after fetching pivot lists. A generic
	 * EU list trusts a signer that the trusted list of lists names for its URL. Each result is
	 * recorded in the item's validation log.
	 */
	public final void validateTSL(TElTSLManagerItem item, TElHTTPSClient httpClient, TElX509CertificateValidator certificateValidator, boolean processOtherTSL)
	{
		String parentURI;
		TElTSLManagerItem parentItem;
		TSBTSLXMLSignatureValidationStatus status = TSBTSLXMLSignatureValidationStatus.txvsUnknown;
		if (item == null)
			return;
		// Signature checking runs only once per download. Items already at 5 or above skip
		// straight to the trust decision.
		if (item.getState() == 4)
		{
			item.getValidationLog().clear();
			item.getValidationLog().add("Validating TSL from " + item.getURL());
			if (item.getTSL().getXMLSignature() == null)
			{
				item.getValidationLog().add("TSL does not contain a signature");
				return;
			}
			// Trust decisions below cast the processor to the XAdES verifier, so a signature
			// without one stops here at state 4.
			if (!(item.getTSL().getXMLSignature().getXAdESProcessor() instanceof TElXAdESVerifier))
			{
				item.getValidationLog().add("TSL does not contain a XAdES signature");
				return;
			}
			try
			{
				status = item.getTSL().getXMLSignature().validate();
			}
			catch (Exception ex)
			{
				doError(ex);
				item.getValidationLog().add(formatException(ex, "Failed to validate TSL signature"));
				if (SBBaseClasses.defaultExceptionHandler(ex))
					throw ex;
				else
					return;
			}
			// Any status other than ordinal 1 leaves the item at state 4 and logs it as invalid.
			if (status.fpcOrdinal() != 1)
			{
				item.getValidationLog().add("TSL contain an invalid signature");
				return;
			}
			if (item.getTSL().getXMLSignature().getSignerCertificate() == null)
			{
				item.getValidationLog().add("No signing certificate");
				return;
			}
			item.getValidationLog().add("TSL signature validated successfully");
			// State 5 means the signature verified and a signer certificate is present; it says
			// nothing yet about whether that signer is trusted.
			item.setState(5);
		}
		// This branch covers custom lists in state 5 and any item that did not reach state 5.
		if ((item.getState() != 5) || (item.getCustomTSL()))
		{
			// Custom lists stay at 5 when the caller did not ask for pointer processing.
			// getQualifiedStatusEx later calls again with true.
			if (!processOtherTSL || (item.getState() != 5))
				return;
			// State 6 is set before chain validation, so an invalid chain or a swallowed exception
			// leaves the item at 6.
			item.setState(6);
			item.getValidationLog().add("Validating signing certificate");
			TElXAdESVerifier xadesVerifier = (TElXAdESVerifier) item.getTSL().getXMLSignature().getXAdESProcessor();
			// Routes the verifier's after-validation callback to the item's handler, so
			// certificate checks during validation are reported through that item.
			xadesVerifier.setOnAfterCertificateValidate(new TSBXAdESAfterCertificateValidateEvent(item, "handleXAdESAfterCertificateValidateEvent", new Class[] { EventSender.class, TElX509Certificate.class, TElX509CertificateValidator.class, TSBCertificateValidity.class, int.class }));
			xadesVerifier.setCertificateValidator(certificateValidator);
			TSBXAdESValidity validity = TSBXAdESValidity.xsvInvalid;
			try
			{
				validity = xadesVerifier.validate(null, true, false).Validity;
			}
			catch (Exception ex)
			{
				doError(ex);
				item.getValidationLog().add(formatException(ex, "Failed to validate signing certificate"));
				if (SBBaseClasses.defaultExceptionHandler(ex))
					throw ex;
				else
					return;
			}
			// Only validity ordinal 2 makes a custom list trusted.
			if (validity.fpcOrdinal() != 2)
			{
				item.getValidationLog().add("Signing certificate is invalid");
				return;
			}
			item.setState(7);
			item.getValidationLog().add("Signing certificate is valid");
			return;
		}
		// Lists of lists are trusted by signer identity rather than by chain validation.
		if (ArrayHelper.compareStrings(item.getTSL().getSchemeInformation().getTSLType(), "http://uri.etsi.org/TrstSvc/TrustedList/TSLType/EUlistofthelists") == 0)
		{
			// The storage is created on demand here, so the direct uses of FEULOTLCerts below
			// always find it non-null.
			if (getEULOTLCertificates().contains(item.getTSL().getXMLSignature().getSignerCertificate()))
			{
				item.setState(7);
				item.getValidationLog().add("Signing certificate is EU LOTL certificate");
				for (int i = 0; i <= item.getTSL().getSchemeInformation().getPointersToOtherTSL().getCount() - 1; i++)
				{
					TElTSLOtherTSLPointer otherTSL = item.getTSL().getSchemeInformation().getPointersToOtherTSL().getOtherTSLPointer(i);
					if (ArrayHelper.compareStrings(otherTSL.getAdditionalInformation().getMimeType(), "application/pdf") == 0)
						continue;
					if (ArrayHelper.compareStrings(otherTSL.getAdditionalInformation().getSchemeTerritory(), "EU") != 0)
						continue;
					// Copies every certificate named by the EU-territory pointers into the
					// storage, skipping ones already present. Later lists of lists signed by those
					// certificates then pass the check above.
					for (int j = 0; j <= otherTSL.getServiceDigitalIdentities().getCount() - 1; j++)
						for (int k = 0; k <= otherTSL.getServiceDigitalIdentities().getServiceDigitalIdentity(j).getCount() - 1; k++)
						{
							TElX509Certificate cert = otherTSL.getServiceDigitalIdentities().getServiceDigitalIdentity(j).getDigitalIdentity(k).getX509Certificate();
							if ((cert != null) && !FEULOTLCerts.contains(cert))
								FEULOTLCerts.add(cert, true);
						}
				}
				return;
			}
			else
			{
				// An unknown signer prompts fetching the lists named in the scheme information
				// URIs as pivots. The scan stops at the first URI not ending in ".xml", and
				// existing pivots are not fetched again.
				boolean fetchPivots = false;
				for (int i = 0; i <= item.getTSL().getSchemeInformation().getSchemeInformationURI().getCount() - 1; i++)
				{
					parentURI = item.getTSL().getSchemeInformation().getSchemeInformationURI().getURI(i).getURI();
					if (!SBStrUtils.stringEndsWith(parentURI, ".xml"))
						break;
					parentItem = getPivotItemByURL(parentURI);
					if (parentItem == null)
					{
						parentItem = new TElTSLManagerItem(parentURI, false);
						FPivotItems.add_2(parentItem);
						internalPreloadTSLItem(parentItem, httpClient, certificateValidator, false, false);
						fetchPivots = true;
					}
				}
				// Revalidates all pivots in list order. A pivot whose signer is already trusted
				// adds its EU pointer certificates, which can make a later pivot and then this
				// item trusted. Resetting 6 to 5 allows each retry.
				if (fetchPivots)
				{
					for (int i = 0; i <= FPivotItems.getCount() - 1; i++)
					{
						TElTSLManagerItem pivotItem = (TElTSLManagerItem) FPivotItems.getItem(i);
						if (pivotItem.getState() == 6)
							pivotItem.setState(5);
						if (pivotItem.getState() == 5)
							validateTSL(pivotItem, httpClient, certificateValidator, processOtherTSL);
					}
					if (item.getState() == 6)
						item.setState(5);
					if (item.getState() == 5)
						validateTSL(item, httpClient, certificateValidator, processOtherTSL);
					// When no new pivot was fetched, control falls through. The list-of-lists type
					// then fails the generic check, and the item ends at state 6.
					return;
				}
			}
		}
		// A generic EU list is trusted only via a fully trusted list of lists already in the
		// active list.
		if (ArrayHelper.compareStrings(item.getTSL().getSchemeInformation().getTSLType(), "http://uri.etsi.org/TrstSvc/TrustedList/TSLType/EUgeneric") == 0)
		{
			parentItem = getEULOTLItem();
			if (parentItem != null && parentItem.getState() == 7)
			{
				for (int i = 0; i <= parentItem.getTSL().getSchemeInformation().getPointersToOtherTSL().getCount() - 1; i++)
				{
					TElTSLOtherTSLPointer otherTSL = parentItem.getTSL().getSchemeInformation().getPointersToOtherTSL().getOtherTSLPointer(i);
					if (ArrayHelper.compareStrings(otherTSL.getTSLLocation(), item.getURL()) == 0)
					{
						for (int j = 0; j <= otherTSL.getServiceDigitalIdentities().getCount() - 1; j++)
							for (int k = 0; k <= otherTSL.getServiceDigitalIdentities().getServiceDigitalIdentity(j).getCount() - 1; k++)
							{
								TElX509Certificate cert = otherTSL.getServiceDigitalIdentities().getServiceDigitalIdentity(j).getDigitalIdentity(k).getX509Certificate();
								// The signer must equal a certificate listed under the pointer
								// whose location equals this item's URL exactly. A pointer for a
								// different URL does not count.
								if ((cert != null) && cert.equals(item.getTSL().getXMLSignature().getSignerCertificate()))
								{
									item.setState(7);
									item.getValidationLog().add("Signing certificate found in the EU LOTL");
									return;
								}
							}
					}
				}
			}
		}
		// State 6 with this message is the result for every non-custom item whose signer could not
		// be tied to the EU list of lists.
		item.setState(6);
		item.getValidationLog().add("Signing certificate not found in the EU LOTL");
	}
	
	// Adds the territory codes that are searched together with the given country;
	// an empty country adds a default set of territories.
	public static final void addAlternativeCountries(QualifiedStatusState _state, TElStringList countriesList, String srcCountry)
	{
		// Appends alternative codes after the given country. For example, GB adds PT and UK, and
		// GR adds EL. A country outside the six listed ones adds nothing.
		if (!SBStrUtils.stringIsEmpty(srcCountry))
		{
			if (SBStrUtils.stringEqualsIgnoreCase(srcCountry, "BE"))
				countriesList.add("DE");
			else if (SBStrUtils.stringEqualsIgnoreCase(srcCountry, "CZ"))
				countriesList.add("SK");
			else if (SBStrUtils.stringEqualsIgnoreCase(srcCountry, "EU"))
				countriesList.add("ES");
			else if (SBStrUtils.stringEqualsIgnoreCase(srcCountry, "GB"))
			{
				countriesList.add("PT");
				countriesList.add("UK");
			}
			else if (SBStrUtils.stringEqualsIgnoreCase(srcCountry, "GR"))
				countriesList.add("EL");
			else if (SBStrUtils.stringEqualsIgnoreCase(srcCountry, "IT"))
				countriesList.add("RO");
			return;
		}
		// A missing country is replaced by these six codes, so a certificate without a country
		// attribute is searched against all six territories.
		countriesList.add("BE");
		countriesList.add("BG");
		countriesList.add("EE");
		countriesList.add("ES");
		countriesList.add("IT");
		countriesList.add("UK");
	}
	
	/**
	 * Decodes one base64 certificate, loads it into the shared buffer certificate and adds it to
	 * the owner's storage. Any load or add failure is swallowed.
	 */
	public static final void addCertificateFromString(EULOTLState _state, String certStr)
	{
		byte[] certBytes = SBXMLUtils.convertFromBase64String(certStr);
		try
		{
			// A null decode result is passed as length 0.
			_state.Cert.loadFromBuffer(certBytes, 0, (certBytes != null) ? certBytes.length : 0);
			_state.owner.FEULOTLCerts.add(_state.Cert, false);
		}
		catch (Throwable ex)
		{
			// certificates that fail to load are skipped
		}
		// Releases the decoded bytes through the library helper whether or not loading succeeded.
		byte[][] copyOfIArray8 = new byte[1][];
		ArrayHelper.initElement(copyOfIArray8, 0);
		copyOfIArray8[0] = certBytes;
		SBUtils.releaseArray(copyOfIArray8);
	}
	
	/**
	 * The helper has an empty body, so loading the class performs no extra initialization.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
