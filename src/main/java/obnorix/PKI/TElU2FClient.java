/*
 * Acts as a client for the U2F_V2 protocol: it keeps a list of attached TElU2FDevice objects and
 * runs registration and authentication requests against them. The two JSON entry points parse a
 * request with SBU2FCommon, try each device in list order, build the client data, call the device
 * and encode either a response or an error code as JSON. Smaller overloads skip the JSON request
 * wrapper and talk to one chosen device or to the first device that recognizes a key. The device
 * list is filled with addDevice, and close and Destroy free the devices it holds.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

/**
 * The client owns the devices in FDeviceList: close frees each one, so a device added here must
 * not be freed elsewhere.
 */
public class TElU2FClient extends TSBBaseObject 
{
	/**
	 * Holds TElU2FDevice items, searched in index order by every lookup and request loop.
	 */
	protected ArrayList FDeviceList = new ArrayList();
	/**
	 * Read lock taken only by getU2FDevice; it is freed in Destroy.
	 */
	protected TElSharedResource FAccess = new TElSharedResource();
	/**
	 * Retry count passed to devices when a request carries no positive timeout, and always by the
	 * direct byte-array overloads.
	 */
	protected int FRetryIterations = 16;
	/**
	 * Wait between retries; timeouts are multiplied by 1000 before being divided by this, so a
	 * timeout in seconds maps to this value taken as milliseconds.
	 */
	protected int FRetryInterval = 1000;
	
	/**
	 * Returns 0 on success, 1 when a device failed with a message, 2 for an unreadable request or
	 * a key lacking an appID or challenge, 4 when no device produced a result or message, and 5
	 * for the device protocol error with supplementary code 27013. jsonResponse[0] always receives
	 * the matching JSON on these paths.
	 */
	public final int authenticateUser(String jsonRequest, String[] jsonResponse)
	{
		int result = 0;
		String errorMessage;
		TElU2FUserKeys keys;
		TElStringList appIDs;
		TElStringList challenges;
		int timeout;
		String challenge;
		String appID;
		short fmt;
		int requestID;
		int i;
		int x;
		int j;
		int y;
		TElU2FDevice device;
		String clientData;
		byte[] signatureData;
		String cappid;
		String cchallenge;
		int retries;
		
		// The license check runs before anything is allocated, so a license failure throws instead
		// of returning a JSON error.
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && (!SBUtils.swSPackageIncluded(1)))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested" + 
					" functionality. Please check if you have a license for the components that you are" + 
					" trying to use.");
		}
		// Cleared first so that a caller never sees stale output if an exception escapes.
		jsonResponse[0] = "";
		// These three containers are filled by the parser and freed in the finally block on every
		// exit path.
		keys = new TElU2FUserKeys(null);
		appIDs = new TElStringList();
		challenges = new TElStringList();
		try
		{
			try
			{
				try
				{
					String[] challengeTemp = new String[1];
					ArrayHelper.initStringElement(challengeTemp, 0);
					challengeTemp[0] = "";
					String[] appIDTemp = new String[1];
					ArrayHelper.initStringElement(appIDTemp, 0);
					appIDTemp[0] = "";
					int[] timeoutTemp = new int[] { 0 };
					int[] requestIDTemp = new int[] { 0 };
					// Fills the per-key lists in step with keys; index j of appIDs and challenges
					// belongs to key j, and either list may be shorter than keys.
					fmt = SBU2FCommon.u2FJSONLoadU2FSignRequest(jsonRequest, challengeTemp, appIDTemp, 
						keys, challenges, appIDs, timeoutTemp, requestIDTemp);
					cchallenge = challengeTemp[0];
					cappid = appIDTemp[0];
					timeout = timeoutTemp[0];
					requestID = requestIDTemp[0];
				}
				catch (java.lang.Exception e)
				{
					// When the shared handler asks for it, the exception is rethrown; otherwise a
					// parse failure becomes error code 2 with request ID 0 and format 2, because
					// neither could be read.
					if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					{
						throw e;
					}
					// Parse failure reported before requestID and fmt exist.
					jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FSignResponseError(2, e.getMessage(), 0, (short)2);
					result = 2;
					return result;
				}
				try
				{
					i = FDeviceList.getCount();
					errorMessage = "";

					// Count-down do-while form: x is the last index and i starts at -1, so an
					// empty device list skips the loop and the method ends with code 4.
					x = i - 1;
					i = -1;
					if (x >= 0)
					{
						do
						{
							i++;
							device = (TElU2FDevice)FDeviceList.getItem(i);
							
							j = keys.getCount();

							y = j - 1;
							j = -1;
							if (y >= 0)
							{
								do
								{
									j++;
									// Only keys of version U2F_V2 with no transports set are
									// tried; others are skipped on every device.
									if ((keys.getKey(j).getVersion().equals("U2F_V2")) && 
											(keys.getKey(j).getTransports() == 0))
									{
										if (appIDs.getCount() <= j)
										{
											appID = "";
										}
										else
										{
											appID = appIDs.getString(j);
										}
										// The per-key appID wins; an empty one falls back to the
										// request-level appID, e.g. appIDs of size 1 with key j=1
										// uses cappid.
										if ((appID == null) || (appID.length() == 0))
										{
											appID = cappid;
										}
										// Both sources empty is a request error (code 2) and stops
										// the search at once, even if other devices remain.
										if ((appID == null) || (appID.length() == 0))
										{
											errorMessage = "";
											jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FSignResponseError(2, errorMessage, 
													requestID, fmt);
											result = 2;
											return result;
										}
										
										// A device is only asked to sign for key handles it
										// recognizes under that appID.
										if (device.recognizesKey(keys.getKey(j).getKeyHandle(), appID))
										{
											if (challenges.getCount() <= j)
											{
												challenge = "";
											}
											else
											{
												challenge = challenges.getString(j);
											}
											// Same fallback as the appID: per-key challenge first,
											// then the request-level one, else code 2.
											if ((challenge == null) || (challenge.length() == 0))
											{
												challenge = cchallenge;
											}
											if ((challenge == null) || (challenge.length() == 0))
											{
												errorMessage = "";
												jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FSignResponseError(2, errorMessage, 
														requestID, fmt);
												result = 2;
												return result;
											}
											
											// The client data that the device signs is returned
											// verbatim in the response, so the same string must be
											// used for both.
											clientData = SBU2FCommon.u2FJSONFormatClientData("navigator.id.getAssertion", challenge, appID, "unused");
											try
											{
												// Example: timeout 30 with the default interval of
												// 1000 gives 30000/1000 = 30 retries; a timeout of 0
												// or less uses FRetryIterations.
												if (timeout > 0)
												{
													// Integer division, so a timeout shorter than one
													// interval gives 0 retries.
													retries = (timeout * 1000) / getRetryInterval();
												}
												else
												{
													retries = getRetryIterations();
												}
												
												// The first signature from any device ends the
												// method with code 0.
												signatureData = device.authenticateUser(clientData, appID, keys.getKey(j).getKeyHandle(), 
														retries, getRetryInterval());
												jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FSignResponse(keys.getKey(j).getKeyHandle(), 
														signatureData, clientData, requestID, fmt);
												result = 0;
												return result;
											}
											catch (java.lang.Exception e)
											{
												if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
												{
													throw e;
												}
												
												// This supplementary code stops the whole search
												// with code 5 instead of trying further keys or
												// devices.
												if ((e instanceof EElU2FProtocolError) && (((EElU2FProtocolError)e).getSupplErrorCode() == 
														27013))
												{
													result = 5;
													jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FSignResponseError(5, "", 
															requestID, fmt);
													return result;
												}
												else
												{
													// Any other failure is remembered and the search
													// moves on; only the last message survives, and a
													// null message later counts as no message (code 4).
													errorMessage = e.getMessage();
												}
											}
											
										}
									}
								} 
								while (!(j >= y));
							}
						} 
						while (!(i >= x));
					}
					// Reached only when no device signed; an empty message means nothing was
					// attempted or failures gave no text.
					if ((errorMessage == null) || (errorMessage.length() == 0))
					{
						jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FSignResponseError(4, "", requestID, fmt);
						result = 4;
						return result;
					}
					// At least one attempt failed with a message, reported as code 1.
					jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FSignResponseError(1, errorMessage, requestID, 
							fmt);
					result = 1;
					return result;
					
				}
				catch (java.lang.Exception e)
				{
					if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					{
						throw e;
					}
					// Unexpected failures outside device calls also map to code 1; result is then
					// returned after the finally block.
					jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FSignResponseError(1, e.getMessage(), requestID, fmt);
					result = 1;
				}
			}
			finally
			{
				// freeAndNil takes a one-element holder so it can null the reference; the local is
				// read back from the holder.
				Object[] tempObj = new Object[] { keys };
				SBUtils.freeAndNil(tempObj);
				keys = (TElU2FUserKeys)tempObj[0];
				tempObj = new Object[] { appIDs };
				SBUtils.freeAndNil(tempObj);
				appIDs = (TElStringList)tempObj[0];
				tempObj = new Object[] { challenges };
				SBUtils.freeAndNil(tempObj);
				challenges = (TElStringList)tempObj[0];
			}
		}
		catch(java.lang.Throwable t)
		{
			// Wraps nothing: checked exceptions rethrown above leave the method unchanged without
			// a throws clause.
			throw rethrowUnchecked(t);
		}
		
		return result;
	}
	
	/**
	 * Keys are the outer loop, so the first key in key order that any device recognizes wins, not
	 * the first device. With no keys or no match, null is returned and selectedKey[0] stays null.
	 */
	public final TElU2FDevice findDeviceByKey(TElU2FUserKeys keys, String appID, TElU2FUserKey[] selectedKey)
	{
		TElU2FDevice result = null;
		int j;
		int y;
		
		selectedKey[0] = null;
		
		j = keys.getCount();
		y = j - 1;
		j = -1;
		if (y >= 0)
		{
			do
			{
				j++;
				// Delegates the device scan to the key-handle overload.
				result = findDeviceByKey(keys.getKey(j).getKeyHandle(), appID);
				if (result != null)
				{
					selectedKey[0] = keys.getKey(j);
					return result;
				}
			} 
			while (!(j >= y));
		}
		
		return result;
	}
	
	/**
	 * Uses the same result codes as the JSON authenticateUser; a device already holding one of the
	 * user's keys is skipped, and the first device that registers any U2F_V2 request gives code 0.
	 */
	public final int registerUser(String jsonRequest, String[] jsonResponse)
	{
		int result = 0;
		String errorMessage;
		TElU2FJSRegisterRequests reqs;
		TElU2FUserKeys keys;
		TElStringList appIDs;
		int timeout;
		String challenge;
		TElU2FDevice device;
		int requestID;
		short fmt;
		int i;
		int x;
		int j;
		int y;
		byte[] regHandle;
		boolean drop;
		String appID;
		String cappid;
		String clientData;
		int retries;
		
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && (!SBUtils.swSPackageIncluded(1)))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested" + 
					" functionality. Please check if you have a license for the components that you are" + 
					" trying to use.");
		}
		jsonResponse[0] = "";
		reqs = new TElU2FJSRegisterRequests();
		keys = new TElU2FUserKeys(null);
		appIDs = new TElStringList();
		try
		{
			try
			{
				try
				{
					String[] appIDTemp = new String[1];
					ArrayHelper.initStringElement(appIDTemp, 0);
					appIDTemp[0] = "";
					int[] timeoutTemp = new int[] { 0 };
					int[] requestIDTemp = new int[] { 0 };
					// Fills reqs with the registration requests and keys/appIDs with keys the user
					// already has, index-aligned as in authentication.
					fmt = SBU2FCommon.u2FJSONLoadU2FRegisterRequest(jsonRequest, appIDTemp, reqs, keys, appIDs, timeoutTemp, requestIDTemp);
					cappid = appIDTemp[0];
					timeout = timeoutTemp[0];
					requestID = requestIDTemp[0];
				}
				catch (java.lang.Exception e)
				{
					if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					{
						throw e;
					}
					// Parse failure is reported with request ID 0 and format 2, because neither
					// could be read.
					jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FRegisterResponseError(2, e.getMessage(), 0, (short)2);
					result = 2;
					return result;
				}
				try
				{
					i = FDeviceList.getCount();
					errorMessage = "";

					x = i - 1;
					i = -1;
					if (x >= 0)
					{
						do
						{
							i++;
							device = (TElU2FDevice)FDeviceList.getItem(i);
							
							j = keys.getCount();
							y = j - 1;
							j = -1;
							if (y >= 0)
							{
								// Reset per device; set when any existing key is recognized, which
								// excludes that device from registration.
								drop = false;
								do
								{
									j++;
									if ((keys.getKey(j).getVersion().equals("U2F_V2")) && 
											(keys.getKey(j).getTransports() == 0))
									{
										if (appIDs.getCount() <= j)
										{
											appID = "";
										}
										else
										{
											appID = appIDs.getString(j);
										}
										if ((appID == null) || (appID.length() == 0))
										{
											appID = cappid;
										}
										if ((appID == null) || (appID.length() == 0))
										{
											jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FRegisterResponseError(2, 
													"", requestID, fmt);
											result = 2;
											return result;
										}
										
										// One recognized key is enough to skip this device, so the
										// key scan breaks early.
										if (device.recognizesKey(keys.getKey(j).getKeyHandle(), appID))
										{
											drop = true;
											break;
										}
									}
								} 
								while (!(j >= y));
								// skip devices that already hold one of the user's keys
								if (drop)
								{
									continue;
								}
							}
							
							// Counting-up form: j starts at 0 and an empty request list skips the
							// loop for this device.
							j = 0;
							y = reqs.getCount() - 1;
						
							if (j <= y)
							{
								do
								{
									// Requests of any other version are ignored, so a request list
									// with none of this version ends with code 4.
									if ((reqs.getRegisterRequest(j).getVersion().equals("U2F_V2")))
									{
										appID = reqs.getRegisterRequest(j).getApplicationID();
										if ((appID == null) || (appID.length() == 0))
										{
											appID = cappid;
										}
										if ((null == appID) || (appID.length() == 0))
										{
											jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FRegisterResponseError(2, 
													"", requestID, fmt);
											result = 2;
											return result;
										}
										
										challenge = reqs.getRegisterRequest(j).getChallenge();
										// Unlike the existing-key check, a request's appID falls
										// back to cappid and its challenge is used as given.
										clientData = SBU2FCommon.u2FJSONFormatClientData("navigator.id.finishEnrollment", challenge, appID, "unused");
										try
										{
											if (timeout > 0)
											{
												retries = (timeout * 1000) / getRetryInterval();
											}
											else
											{
												retries = getRetryIterations();
											}
											
											// The device's raw registration data goes straight
											// into the response with a fixed version string.
											regHandle = device.registerUser(clientData, appID, retries, getRetryInterval());
											
											jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FRegisterResponse("U2F_V2", clientData, 
													regHandle, requestID, fmt);
											result = 0;
											return result;
										}
										catch (java.lang.Exception e)
										{
											if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
											{
												throw e;
											}
											
											// As in authentication, this supplementary code ends
											// the whole search with code 5; other failures are
											// recorded and the next request or device is tried.
											if ((e instanceof EElU2FProtocolError) && (((EElU2FProtocolError)e).getSupplErrorCode() == 
												27013))
											{
												result = 5;
												jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FRegisterResponseError(5, 
														"", requestID, fmt);
												return result;
											}
											else
											{
												errorMessage = e.getMessage();
											}
										}
									}
									j = j + 1;
									
								} while (j <= y);
							}
							
							
						} 
						while (!(i >= x));
					}
					// Empty or null message after all devices means nothing was attempted or
					// failures gave no text, reported as code 4.
					if ((errorMessage == null) || (errorMessage.length() == 0))
					{
						jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FRegisterResponseError(4, "", requestID, fmt);
						result = 4;
						return result;
					}
					jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FRegisterResponseError(1, errorMessage, requestID, fmt);
					// Not returned here; control passes the finally block and reaches the final
					// return with code 1.
					result = 1;
				}
				catch (java.lang.Exception e)
				{
					if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					{
						throw e;
					}
					jsonResponse[0] = SBU2FCommon.u2FJSONSaveU2FRegisterResponseError(1, e.getMessage(), requestID, fmt);
					result = 1;
				}
			}
			finally
			{
				// Frees all three parse containers whichever path left the try.
				Object[] tempObj = new Object[] { reqs };
				SBUtils.freeAndNil(tempObj);
				reqs = (TElU2FJSRegisterRequests)tempObj[0];
				tempObj = new Object[] { keys };
				SBUtils.freeAndNil(tempObj);
				keys = (TElU2FUserKeys)tempObj[0];
				tempObj = new Object[] { appIDs };
				SBUtils.freeAndNil(tempObj);
				appIDs = (TElStringList)tempObj[0];
			}
		}
		catch(java.lang.Throwable t)
		{
			throw rethrowUnchecked(t);
		}
		
		return result;
	}
	
	/**
	 * Returns the first device in list order that recognizes the handle under appID, or null for
	 * an empty list or no match.
	 */
	public final TElU2FDevice findDeviceByKey(byte[] keyHandle, String appID)
	{
		TElU2FDevice result;
		int j;
		int y;
		
		j = 0;
		y = FDeviceList.getCount() - 1;
		
		if (j <= y)
		{
			do
			{
				if (((TElU2FDevice)FDeviceList.getItem(j)).recognizesKey(keyHandle, appID))
				{
					result = (TElU2FDevice)FDeviceList.getItem(j);
					return result;
				}
				j = j + 1;
			} 
			while (j <= y);
		}
		result = null;
		
		return result;
	}
	
	/**
	 * jsonResponse[0] receives the client data JSON, not a response envelope; it must be built
	 * first because the device signs that exact string.
	 */
	public final void authenticateUser(String challenge, String appID, TElU2FUserKeys keys, String[] jsonResponse, byte[][] signatureData)
	{
		// Client data type for assertions, as in the JSON entry point.
		jsonResponse[0] = SBU2FCommon.u2FJSONFormatClientData("navigator.id.getAssertion", challenge, appID, "unused");
		signatureData[0] = authenticateUser(jsonResponse[0], appID, keys);
	}
	
	/**
	 * Parses a single authentication challenge, checks its version, then delegates; the temporary
	 * holders copy the caller's values in and the results back out.
	 */
	public final void authenticateUser(String jsonRequest, TElU2FUserKeys keys, String[] jsonResponse, byte[][] signatureData)
	{
		String challenge;
		String appID;
		String version;
		
		String[] challengeTemp = new String[1];
		ArrayHelper.initStringElement(challengeTemp, 0);
		challengeTemp[0] = "";
		String[] appIDTemp = new String[1];
		ArrayHelper.initStringElement(appIDTemp, 0);
		appIDTemp[0] = "";
		String[] versionTemp = new String[1];
		ArrayHelper.initStringElement(versionTemp, 0);
		versionTemp[0] = "";
		SBU2FCommon.u2FJSONParseAuthenticationChallenge(jsonRequest, challengeTemp, appIDTemp, versionTemp);
		challenge = challengeTemp[0];
		appID = appIDTemp[0];
		version = versionTemp[0];
		
		// Any version other than U2F_V2 throws before a device is searched.
		if (!version.equals("U2F_V2"))
		{
			throw new EElU2FError(141832, "Unsupported U2F protocol version: %s", version);
		}
		
		String[] jsonResponseTemp = new String[1];
		ArrayHelper.initStringElement(jsonResponseTemp, 0);
		jsonResponseTemp[0] = jsonResponse[0];
		byte[][] signatureDataTemp = new byte[1][];
		ArrayHelper.initByteArrayElement(signatureDataTemp, 0);
		signatureDataTemp[0] = signatureData[0];
		authenticateUser(challenge, appID, keys, jsonResponseTemp, signatureDataTemp);
		jsonResponse[0] = jsonResponseTemp[0];
		signatureData[0] = signatureDataTemp[0];
	}
	
	/**
	 * The second argument is placed into the client data as the challenge; the four-argument
	 * overload passes a parsed challenge here.
	 */
	public final void registerUser(TElU2FDevice device, String jsonRequest, String appID, String[] jsonResponse, byte[][] attStmt)
	{
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && (!SBUtils.swSPackageIncluded(1)))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested" + 
					" functionality. Please check if you have a license for the components that you are" + 
					" trying to use.");
		}
		
		// Built before the device call because the device registers against this exact client data
		// string.
		jsonResponse[0] = SBU2FCommon.u2FJSONFormatClientData("navigator.id.finishEnrollment", jsonRequest, appID, "unused");
		attStmt[0] = registerUser(device, jsonResponse[0], appID);
	}
	
	/**
	 * Uses FRetryIterations regardless of any timeout; throws a protocol error when no device
	 * recognizes any of the keys.
	 */
	public final byte[] authenticateUser(String clientData, String appID, TElU2FUserKeys keys)	/* throws EElU2FProtocolError */
	{
		byte[] result;
		TElU2FDevice device;
		TElU2FUserKey[] tElU2FUserKeyTemp = new TElU2FUserKey[1];
		TElU2FUserKey key;
		
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && (!SBUtils.swSPackageIncluded(1)))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested" + 
					" functionality. Please check if you have a license for the components that you are" + 
					" trying to use.");
		}
		
		tElU2FUserKeyTemp[0] = null;
		// selectedKey returns the matching key; it is non-null whenever device is.
		device = findDeviceByKey(keys, appID, tElU2FUserKeyTemp);
		key = tElU2FUserKeyTemp[0];
		
		// Covers both an empty key list and no matching device.
		if (device == null)
		{
			throw new EElU2FProtocolError(141829, "No devices, registered on the server, have been found");
		}
		// Signs with the handle of the key that matched, not the first key in the list.
		result = device.authenticateUser(clientData, appID, key.getKeyHandle(), FRetryIterations, FRetryInterval);
		
		return result;
	}
	
	/**
	 * Picks a device, parses a registration challenge, checks its version, then delegates to the
	 * five-argument registerUser.
	 */
	public final void registerUser(TElU2FDevice device, String jsonRequest, String[] jsonResponse, byte[][] attStmt)
	{
		String challenge;
		String appID;
		String version;
		
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && (!SBUtils.swSPackageIncluded(1)))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested" + 
					" functionality. Please check if you have a license for the components that you are" + 
					" trying to use.");
		}
		
		// An empty list fails even when a device is passed in.
		if (FDeviceList.getCount() == 0)
		{
			throw new EElU2FProtocolError(141830, "No U2F devices detected");
		}
		
		// Example: null with 2 devices throws; null with exactly 1 device falls through and uses
		// that device.
		if (device == null && FDeviceList.getCount() > 1)
		{
			throw new EElU2FProtocolError(141831, "U2F device not specified");
		}
		
		// A non-null device is used even if it was never added to this client.
		device = (device == null ?  (TElU2FDevice)FDeviceList.getItem(0) : device);
		
		String[] challengeTemp = new String[1];
		ArrayHelper.initStringElement(challengeTemp, 0);
		challengeTemp[0] = "";
		String[] appIDTemp = new String[1];
		ArrayHelper.initStringElement(appIDTemp, 0);
		appIDTemp[0] = "";
		String[] versionTemp = new String[1];
		ArrayHelper.initStringElement(versionTemp, 0);
		versionTemp[0] = "";
		// Only the parsed challenge, appID and version are used; the rest of the request is
		// ignored.
		SBU2FCommon.u2FJSONParseRegistrationChallenge(jsonRequest, challengeTemp, appIDTemp, versionTemp);
		challenge = challengeTemp[0];
		appID = appIDTemp[0];
		version = versionTemp[0];
		
		if (!version.equals("U2F_V2"))
		{
			throw new EElU2FError(141832, "Unsupported U2F protocol version: %s", version);
		}
		
		String[] jsonResponseTemp = new String[1];
		ArrayHelper.initStringElement(jsonResponseTemp, 0);
		jsonResponseTemp[0] = jsonResponse[0];
		byte[][] attStmtTemp = new byte[1][];
		ArrayHelper.initByteArrayElement(attStmtTemp, 0);
		attStmtTemp[0] = attStmt[0];
		// The parsed challenge goes in the jsonRequest position, where it is placed into the
		// client data.
		registerUser(device, challenge, appID, jsonResponseTemp, attStmtTemp);
		jsonResponse[0] = jsonResponseTemp[0];
		attStmt[0] = attStmtTemp[0];
	}
	
	/**
	 * Registers on the given device with the fixed retry settings and returns the device's raw
	 * registration data.
	 */
	public final byte[] registerUser(TElU2FDevice device, String clientData, String appID)	/* throws EElU2FProtocolError */
	{
		byte[] result;
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && (!SBUtils.swSPackageIncluded(1)))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested" + 
					" functionality. Please check if you have a license for the components that you are" + 
					" trying to use.");
		}
		
		if (device == null)
		{
			throw new EElU2FProtocolError(141831, "U2F device not specified");
		}
		
		// Exceptions from the device propagate unchanged to the caller.
		result = device.registerUser(clientData, appID, FRetryIterations, FRetryInterval);
		
		return result;
	}
	
    /**
     * Runs once at class load; the helper it calls has an empty body.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }
	
    public static void fpc_init_typed_consts_helper()
    {
    }
	
    /**
     * close must run first so each device is closed and freed while FDeviceList still exists.
     */
    @Override
    public void Destroy()
    {
		// Frees the devices before the lock and the list are freed.
		close();
		
		Object[] tempObj = new Object[] { FAccess };
		SBUtils.freeAndNil(tempObj);
		FAccess = (TElSharedResource)tempObj[0];
		tempObj = new Object[] { FDeviceList };
		SBUtils.freeAndNil(tempObj);
		FDeviceList = (ArrayList)tempObj[0];
		
		super.Destroy();
	}
	
	/**
	 * Appends without taking FAccess; ownership passes to the client, which frees the device in
	 * close.
	 */
	public final void addDevice(TElU2FDevice device)
	{
		FDeviceList.add_2(device);
	}
	
	/**
	 * Closes and frees every device, then empties the list so no freed device stays reachable
	 * through it.
	 */
	public final void close()
	{
		int i;
		int x;
		TElU2FDevice device;
		
		i = FDeviceList.getCount();
		
		x = i - 1;
		i = -1;
		if (x >= 0)
		{
			do
			{
				i++;
				device = (TElU2FDevice)FDeviceList.getItem(i);
				// Each device is closed before it is freed.
				device.close();
				Object[] tempObj = new Object[] { device };
				SBUtils.freeAndNil(tempObj);
				device = (TElU2FDevice)tempObj[0];
			} 
			while (!(i >= x));
		}
		
		// Needed because freeAndNil only nulls the local, not the list slot.
		FDeviceList.clear();
	}
	
	/**
	 * Delegates to close, so after it returns the list is empty until addDevice is called again.
	 */
	public final void enumerateDevices()
	{
		close();
	}
	
	/**
	 * Used both as the divisor for timeouts and as the wait passed to devices.
	 */
	public int getRetryInterval()
	{
		int result;
		result = FRetryInterval;
		
		return result;
	}
	
	public int getRetryIterations()
	{
		int result;
		result = FRetryIterations;
		
		return result;
	}
	
	/**
	 * An out-of-range index fails in getItem; the finally block still releases the read lock.
	 */
	public final TElU2FDevice getU2FDevice(int index)
	{
		TElU2FDevice result;
		// Must be paired with done; the finally block guarantees that on every path.
		FAccess.waitToRead();
		try
		{
			result = (TElU2FDevice)FDeviceList.getItem(index);
		}
		finally
		{
			FAccess.done();
		}
		
		return result;
	}
	
	public final int getU2FDeviceCount()
	{
		int result;
		result = FDeviceList.getCount();
		
		return result;
	}
	
	/**
	 * The cast to T is erased, so the original Throwable is thrown unchanged while T is inferred
	 * as unchecked at call sites.
	 */
	static private <T extends java.lang.Throwable> RuntimeException rethrowUnchecked(java.lang.Throwable e) throws T
	{
		// Never returns normally; the RuntimeException return type only lets callers write throw
		// rethrowUnchecked(t).
		throw (T)e;
	}

}
