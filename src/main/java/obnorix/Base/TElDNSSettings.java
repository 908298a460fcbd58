/*
 * Holds DNS resolution settings and uses them to turn host names into InetAddress values. These
 * cover servers, port, timeouts, IPv6 and security flags, the DNS-over-TLS policy, a certificate
 * validator and static rules. resolveHostName calls internalResolveHostName, which tries in turn
 * the system resolver (when disabled), localhost, an address literal, static rules, the hosts
 * file, and then a TElDNSResolver query for IPv6 and IPv4 records. getResolver creates one cached
 * resolver whose error and key events route through the handle methods to the do methods, which
 * fire the events set on this object. FLastLookupResult carries the outcome of the latest lookup
 * to resolveHostName, which uses it to decide whether to fall back to the system resolver.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Event fields are never replaced: setters copy into them and getters copy out of them through
 * fpcDeepCopy, rather than storing or returning the field itself.
 */
public class TElDNSSettings extends TSBBaseObject 
{
	protected TSBDNSErrorEvent FOnError; 
	protected TSBDNSKeyNeededEvent FOnKeyNeeded; 
	protected TSBDNSKeyValidateEvent FOnKeyValidate; 
	protected TSBDNSResolveEvent FOnResolve; 
	/**
	 * A byte mask passed to SBSocket.checkLookupResult; resolveHostName also tests its lowest bit
	 * before falling back to system resolution.
	 */
	protected byte FAllowStatuses; 
	protected TElX509CertificateValidator FCertValidator; 
	protected TSBDNSOverTLSPolicy FDNSOverTLSPolicy; 
	protected boolean FEnabled; 
	protected short FPort; 
	/**
	 * Created by the first getResolver call and reused after that; every use casts it to
	 * TElDNSResolver, and Destroy frees it.
	 */
	protected DestructibleObject FResolver;
	/**
	 * Explicit name servers; when empty, lookups fetch the system name servers into a temporary
	 * list instead.
	 */
	protected TElStringList FServers; 
	protected int FQueryTimeout; 
	protected int FTotalTimeout; 
	protected int FSocketTimeout; 
	protected boolean FUseDNSOverTLS; 
	/**
	 * Held by reference only: Destroy clears it but does not free it.
	 */
	protected TElStaticDNSManager FStaticRules; 
	protected boolean FUseIPv6; 
	protected boolean FUseSecurity; 
	protected boolean FUseSocketTimeout; 
	/**
	 * Reset at the start of each internal lookup and overwritten by the resolver's lookup code;
	 * resolveHostName reads it.
	 */
	protected int FLastLookupResult; 

	/**
	 * Every call reapplies the current settings to the cached resolver, so changes made through
	 * the setters take effect on the next lookup; the events are wired only once, when the
	 * resolver is created.
	 */
	public final DestructibleObject getResolver(TElStringList AServers) 
	{
		DestructibleObject result = null;
		
		if (FResolver == null) 
		{
			FResolver = new TElDNSResolver();
			((TElDNSResolver)FResolver).setOnError(new TSBDNSErrorEvent(TElDNSSettings.this, "handleError",  (Class<?> [])new Class<?>[]{DestructibleObject.class, String.class, Integer.TYPE, String.class}));
			((TElDNSResolver)FResolver).setOnKeyNeeded(new TSBDNSKeyNeededEvent(TElDNSSettings.this, "handleKeyNeeded",  (Class<?> [])new Class<?>[]{DestructibleObject.class, String.class, Short.TYPE, Byte.TYPE, TElDNSPublicKeyRecord[].class, TSBBoolean.class}));
			((TElDNSResolver)FResolver).setOnKeyValidate(new TSBDNSKeyValidateEvent(TElDNSSettings.this, "handleKeyValidate",  (Class<?> [])new Class<?>[]{DestructibleObject.class, TElDNSPublicKeyRecord.class, TSBBoolean.class}));
		}

		((TElDNSResolver)FResolver).setCertValidator(FCertValidator);
		((TElDNSResolver)FResolver).setDNSOverTLSPolicy(FDNSOverTLSPolicy);
		((TElDNSResolver)FResolver).setPort(FPort);
		// A non-null list, such as the system servers, replaces the configured servers for this
		// resolver only.
		if (AServers != null)
			((TElDNSResolver)FResolver).getServers().assign(AServers);
		else
			((TElDNSResolver)FResolver).getServers().assign(FServers);
		// The socket timeout is spread across the servers just assigned, so the assignment above
		// must come first; for example 10000 with 4 servers gives a total of 10000 and 2500 per
		// query, cut to 2000 if FQueryTimeout is 2000.
		if (getUseSocketTimeout() && getSocketTimeout() != 0)
		{
			((TElDNSResolver)FResolver).setTotalTimeout(getSocketTimeout());
			((TElDNSResolver)FResolver).setQueryTimeout(getSocketTimeout() / ((TElDNSResolver)FResolver).getServers().getCount());
			// A zero FQueryTimeout means no cap is applied.
			if ((FQueryTimeout != 0) && (((TElDNSResolver)FResolver).getQueryTimeout() > FQueryTimeout))
				((TElDNSResolver)FResolver).setQueryTimeout(FQueryTimeout);
		}
		else
		{
			((TElDNSResolver)FResolver).setQueryTimeout(FQueryTimeout);
			((TElDNSResolver)FResolver).setTotalTimeout(FTotalTimeout);
		}

		((TElDNSResolver)FResolver).setUseIPv6(FUseIPv6);
		((TElDNSResolver)FResolver).setUseSecurity(FUseSecurity);

		result = FResolver;
		return result;
	}

	/**
	 * getResolver binds the resolver's error event to this method by name and by parameter types,
	 * so its name and signature must match that Class array; the same holds for the two handlers
	 * below.
	 */
	public final void handleError(DestructibleObject Sender, String ADomain, int AErrorCode, String AMessage) 
	{
		doError(ADomain, AErrorCode, AMessage);
	}

	public final void handleKeyNeeded(DestructibleObject Sender, String ADomain, short AKeyTag, byte AAlgorithm, TElDNSPublicKeyRecord[] APublicKey, TSBBoolean Accept) 
	{
		// The key is an in/out one-element array: the handler may replace slot 0, and the change
		// is written back into the resolver's array.
		TElDNSPublicKeyRecord[] mPublicKey = new TElDNSPublicKeyRecord[] {APublicKey[0]};
		doKeyNeeded(ADomain, AKeyTag, AAlgorithm, mPublicKey, Accept);
		APublicKey[0] = mPublicKey[0];
	}

	public final void handleKeyValidate(DestructibleObject Sender, TElDNSPublicKeyRecord APublicKey, TSBBoolean Accept) 
	{
		doKeyValidate(APublicKey, Accept);
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	} 
	
	/**
	 * Empty event objects have no bound method, so the do methods skip invoking them until a
	 * handler is set. A zero socket timeout makes getResolver use the query and total timeouts
	 * directly.
	 */
	public TElDNSSettings()
	{
		super();
		FOnError = new TSBDNSErrorEvent();
		FOnKeyNeeded = new TSBDNSKeyNeededEvent();
		FOnKeyValidate = new TSBDNSKeyValidateEvent();
		FOnResolve = new TSBDNSResolveEvent();
		FAllowStatuses = 11;
		FCertValidator = null;
		FDNSOverTLSPolicy = TSBDNSOverTLSPolicy.dotDontUse;
		FEnabled = true;
		FPort = 53;
		FResolver = null;
		FServers = new TElStringList();
		FQueryTimeout = 15000;
		FTotalTimeout = 30000;
		FSocketTimeout = 0;
		FStaticRules = null;
		FUseIPv6 = false;
		FUseSecurity = false;
		FUseSocketTimeout = true;
		// This is the same value internalResolveHostName resets to, and one of the two values that
		// allow resolveHostName's system fallback.
		FLastLookupResult = 42754;
	}
	
	@Override
	public void Destroy()
	{
		// freeAndNil works through an array slot so that the cleared reference can be written back
		// to the field.
		Object[] tmpVar = new Object[]{FResolver};
		SBUtils.freeAndNil(tmpVar);
		FResolver = (DestructibleObject)tmpVar[0];
		Object[] tmpVar1 = new Object[]{FServers};
		SBUtils.freeAndNil(tmpVar1);
		FServers = (TElStringList)tmpVar1[0];
		FStaticRules = null;
		super.Destroy();
	}
	
	/**
	 * Copies settings only: events, the cached resolver and the static rules are left untouched,
	 * the certificate validator is shared by reference, and the server strings are assigned into
	 * this object's own list.
	 */
	public void assign(TElDNSSettings Source)
	{
		FAllowStatuses =(byte)(Source.FAllowStatuses &0xFF);
		FCertValidator = Source.FCertValidator;
		FDNSOverTLSPolicy = Source.FDNSOverTLSPolicy;
		FEnabled = Source.FEnabled;
		FPort =(short)(Source.FPort &0xFFFF);
		FServers.assign(Source.FServers);
		FQueryTimeout = Source.FQueryTimeout;
		FTotalTimeout = Source.FTotalTimeout;
		FSocketTimeout = Source.FSocketTimeout;
		FUseDNSOverTLS = Source.FUseDNSOverTLS;
		FLastLookupResult = Source.FLastLookupResult;
		FUseIPv6 = Source.FUseIPv6;
		FUseSecurity = Source.FUseSecurity;
		FUseSocketTimeout = Source.FUseSocketTimeout;
	}
	
	public void doError(String ADomain, int AErrorCode, String AMessage)
	{
		// Events fire only when a method is bound; otherwise the call is silently dropped.
		if (FOnError.method.method != null)
			FOnError.invoke(this, ADomain, AErrorCode, AMessage);
	}
	
	public void doKeyNeeded(String ADomain, short AKeyTag, byte AAlgorithm, TElDNSPublicKeyRecord[] APublicKey, TSBBoolean Accept)
	{
		// The key tag and algorithm are widened as unsigned values and then narrowed back, so the
		// handler receives the same bits.
		int mKeyTag = (AKeyTag & 0xffff);
		int mAlgorithm = (AAlgorithm &0xff);
		if (FOnKeyNeeded.method.method != null)
		{
			TElDNSPublicKeyRecord[] mPublicKey = new TElDNSPublicKeyRecord[] {APublicKey[0]};
			FOnKeyNeeded.invoke(this, ADomain, (short) mKeyTag, (byte) mAlgorithm, mPublicKey, Accept);
			APublicKey[0] = mPublicKey[0];
		}
	}
	
	public void doKeyValidate(TElDNSPublicKeyRecord APublicKey, TSBBoolean Accept)
	{
		if (FOnKeyValidate.method.method != null)
			FOnKeyValidate.invoke(this, APublicKey, Accept);
	}
	
	/**
	 * Fired after every resolver query, including failed or rejected ones, before
	 * checkLookupResult decides whether the answer is used.
	 */
	public void doResolve(String ADomain, TElDNSResourceRecordSet ARecordSet, int ALookupResult, byte ADNSSECStatus)
	{
		int mADNSSECStatus = (ADNSSECStatus & 0xff);
		if (FOnResolve.method.method != null)
			FOnResolve.invoke(this, ADomain, ARecordSet, ALookupResult, (byte) mADNSSECStatus);
	}
	
	public byte getAllowStatuses()
	{
		byte result = 0;
		result =(byte)(FAllowStatuses &0xFF);
		return result;
	}
	
	public TElX509CertificateValidator getCertValidator()
	{
		TElX509CertificateValidator result = null;
		result = FCertValidator;
		return result;
	}
	
	public TSBDNSOverTLSPolicy getDNSOverTLSPolicy()
	{
		TSBDNSOverTLSPolicy result = TSBDNSOverTLSPolicy.dotDontUse;
		result = FDNSOverTLSPolicy;
		return result;
	}
	
	public boolean getEnabled()
	{
		boolean result = false;
		result = FEnabled;
		return result;
	}
	
	/**
	 * Returns a fresh event object filled from the stored one, not the field itself; the other
	 * three event getters work the same way.
	 */
	public TSBDNSErrorEvent getOnError()
	{
		TSBDNSErrorEvent result = new TSBDNSErrorEvent();
		FOnError.fpcDeepCopy(result);
		return result;
	}
	
	public TSBDNSKeyNeededEvent getOnKeyNeeded()
	{
		TSBDNSKeyNeededEvent result = new TSBDNSKeyNeededEvent();
		FOnKeyNeeded.fpcDeepCopy(result);
		return result;
	}
	
	public TSBDNSKeyValidateEvent getOnKeyValidate()
	{
		TSBDNSKeyValidateEvent result = new TSBDNSKeyValidateEvent();
		FOnKeyValidate.fpcDeepCopy(result);
		return result;
	}
	
	public TSBDNSResolveEvent getOnResolve()
	{
		TSBDNSResolveEvent result = new TSBDNSResolveEvent();
		FOnResolve.fpcDeepCopy(result);
		return result;
	}
	
	public short getPort()
	{
		short result = 0;
		result =(short)(FPort &0xFFFF);
		return result;
	}
	
	public int getQueryTimeout()
	{
		int result = 0;
		result = FQueryTimeout;
		return result;
	}
	
	/**
	 * Returns the live list, so editing it changes the settings directly, unlike setServers.
	 */
	public TElStringList getServers()
	{
		TElStringList result = null;
		result = FServers;
		return result;
	}
	
	public int getSocketTimeout()
	{
		int result = 0;
		result = FSocketTimeout;
		return result;
	}
	
	public TElStaticDNSManager getStaticRules()
	{
		TElStaticDNSManager result = null;
		result = FStaticRules;
		return result;
	}
	
	public int getTotalTimeout()
	{
		int result = 0;
		result = FTotalTimeout;
		return result;
	}
	
	public boolean getUseIPv6()
	{
		boolean result = false;
		result = FUseIPv6;
		return result;
	}
	
	public boolean getUseSecurity()
	{
		boolean result = false;
		result = FUseSecurity;
		return result;
	}
	
	public boolean getUseSocketTimeout()
	{
		boolean result = false;
		result = FUseSocketTimeout;
		return result;
	}
	
	/**
	 * Returns null when no source yields an address. Exceptions are passed to
	 * defaultExceptionHandler and rethrown only when it returns true; otherwise the next source is
	 * tried. Each do/while(false) acts as a block that break can leave early.
	 */
	public final InetAddress internalResolveHostName(String AHostname, boolean APreferIPv6) throws UnknownHostException
	{
		InetAddress result = null;
		
		result = null;
		// Paths that never reach a DNS query keep this value, which resolveHostName treats as
		// allowing the system fallback.
		FLastLookupResult = 42754;
		String hostName = SBStrUtils.stringTrim(AHostname);
		// When disabled, all custom sources are skipped and the platform resolver answers.
		if (!FEnabled)
		{
			result = SBSocket.resolveHostName(hostName, APreferIPv6);
		}
		else
		{
			// Matched case-insensitively and answered without any lookup; the loopback family
			// follows APreferIPv6.
			if (SBStrUtils.stringEquals(hostName, "localhost", true))
				result = InetAddress.getByName((APreferIPv6 ? "::1" : "127.0.0.1"));
			else
			{
				InetAddress tmp = null;
				do
				{
					if (isAddressLiteral(hostName))
					{
						try
						{
							tmp = InetAddress.getByName(hostName);
							result = ((!SBSocket.isIPv6Address(tmp)) || APreferIPv6) ? tmp : null;
							// a literal address ends the lookup, even when an unwanted IPv6 address gives null
							break;
						}
						catch (Exception e)
						{
							if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
							{
								throw e;
							}
						}
					}

					// Static rules take precedence over the hosts file; an empty candidate falls
					// through to the next source.
					if (FStaticRules != null)
					{
						String candidate = FStaticRules.resolve(hostName, APreferIPv6);

						if (!SBStrUtils.stringIsEmpty(candidate))
						{
							try
							{
								result = InetAddress.getByName(candidate);
								break;
							}
							catch (Exception e)
							{
								if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
									throw e;
							}
						}
					}

					// try to find manually
					String candidate = SBSocket.dnsHostsFileManager().resolve(hostName, TElIPAddressVersionPreference.avpNoPreference);
					// A hosts-file match ends resolution with the mapped address.
					if ((candidate != null) && (candidate.length() != 0))
					{
						try
						{
							result = InetAddress.getByName(SBStrUtils.stringTrim(candidate));
							break;
						}
						catch (Exception e)
						{
							if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
								throw e;
						}
					}

					// Stays null when configured servers exist, which tells getResolver to use
					// FServers and lets the code below copy the resolver's list back.
					TElStringList nameServers = null;
					try
					{
						do
						{
							// If the system name servers cannot be read, the lookup code is
							// recorded and the outer finally still releases the temporary list.
							if (FServers.getCount() == 0)
							{
								nameServers = new TElStringList();

								if (!SBDNSSECUtils.checkSystemNameServers(nameServers, FUseIPv6))
								{
									FLastLookupResult = 42758;
									break;
								}
							}

							TElDNSResolver resolver = (TElDNSResolver)getResolver(nameServers);
							TElDNSResourceRecordSet resourceRecordSet = null;
							byte ADNSSECStatus = 0;
							int lookupResult = 0;

							// The IPv6 query runs only when preferred; a rejected answer breaks
							// out with result still null, so the IPv4 query follows.
							if (APreferIPv6)
							{
								do
								{
									TElDNSResourceRecordSet[] resourceRecordSetArray = new TElDNSResourceRecordSet[1];
									byte ADNSSECStatus2 = 0;
									byte[] ADNSSECStatusArray = new byte[1];
									lookupResult = resolver.lookup(hostName, TSBDNSResourceType.dnsIPv6Address, resourceRecordSetArray, ADNSSECStatusArray);
									resourceRecordSet = resourceRecordSetArray[0];
									ADNSSECStatus2 = ADNSSECStatusArray[0];
									try
									{
										ADNSSECStatus = (byte)(ADNSSECStatus2 &0xFF);
										doResolve(hostName, resourceRecordSet, lookupResult, ADNSSECStatus);
										FLastLookupResult = lookupResult;
										// The resolver's servers are saved into FServers only when
										// the configured list was used, so a temporary system list
										// is never stored.
										if (nameServers == null)
											FServers.assign(resolver.getServers());

										// Only the first record of an accepted answer is used; any
										// further addresses are ignored.
										if (SBSocket.checkLookupResult(FUseSecurity,(byte)(FAllowStatuses &0xFF), lookupResult, ADNSSECStatus))
										{
											try
											{
												TElDNSIPv6AddressRecord rec = (TElDNSIPv6AddressRecord)resourceRecordSet.getItem(0);
												result = InetAddress.getByName(rec.getAddress());
											}
											catch (Exception e)
											{
												if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
												{
													throw e;
												}
											}
										}
										else
											break;

										break;
									}
									finally
									{
										// The record set is freed whether or not the answer was
										// accepted or an exception occurred.
										Object[] tmpVar3 = new Object[]{resourceRecordSet};
										SBUtils.freeAndNil(tmpVar3);
										resourceRecordSet = (TElDNSResourceRecordSet)tmpVar3[0];
									}
								} while (false);
							}
							
							// Reached when IPv6 is not preferred or the IPv6 answer gave no
							// address; for example, with APreferIPv6 true and a rejected AAAA
							// answer, the A query decides the result.
							if (result == null)
							{
								TElDNSResourceRecordSet[] resourceRecordSetArray = new TElDNSResourceRecordSet[1];
								byte ADNSSECStatus2 = 0;
								byte[] ADNSSECStatusArray = new byte[1];
								lookupResult = resolver.lookup(hostName, TSBDNSResourceType.dnsIPv4Address, resourceRecordSetArray, ADNSSECStatusArray);
								resourceRecordSet = resourceRecordSetArray[0];
								ADNSSECStatus2 = ADNSSECStatusArray[0];
								try
								{
									ADNSSECStatus = (byte)(ADNSSECStatus2 &0xFF);
									doResolve(hostName, resourceRecordSet, lookupResult, ADNSSECStatus);
									FLastLookupResult = lookupResult;
									if (nameServers == null)
										FServers.assign(resolver.getServers());

									if (SBSocket.checkLookupResult(FUseSecurity, (byte)(FAllowStatuses &0xFF), lookupResult, ADNSSECStatus))
									{
										try
										{
											TElDNSIPv4AddressRecord rec = (TElDNSIPv4AddressRecord)resourceRecordSet.getItem(0);
											result = InetAddress.getByName(rec.getAddress());
										}
										catch (Exception e)
										{
											if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
											{
												throw e;
											}
											result = null;
										}
									}
									else
										result = null;
								}
								finally
								{
									Object[] tmpVar4 = new Object[]{resourceRecordSet};
									SBUtils.freeAndNil(tmpVar4);
									resourceRecordSet = (TElDNSResourceRecordSet)tmpVar4[0];
								}
							}

							break;
						} while (false);
					}
					finally
					{
						// The temporary system server list is released whether the lookup
						// succeeded, broke out early or threw.
						Object[] tmpVar2 = new Object[]{nameServers};
						SBUtils.freeAndNil(tmpVar2);
						nameServers = (TElStringList)tmpVar2[0];
						nameServers = null;
					}

					break;
				} while (false);
			}
		}
		
		return result;
	}
	
	private static boolean isAddressLiteral(String host)
	{
		if (host == null || host.length() == 0)
			return false;
		if (host.indexOf(':') >= 0)
			return true;
		for (int i = 0; i < host.length(); i++)
		{
			char c = host.charAt(i);
			if (!((c >= '0' && c <= '9') || c == '.'))
				return false;
		}
		return true;
	}
	
	/**
	 * Wraps internalResolveHostName with one fallback: the system resolver is tried when the
	 * result is null, resolution is enabled, the lowest bit of the mask is set, and the last
	 * lookup code is one of two values. With the default mask of 11, 11 & 1 is 1, so the bit check
	 * passes.
	 */
	public final InetAddress resolveHostName(String AHostname, boolean APreferIPv6) throws UnknownHostException
	{
		InetAddress result = null;
		
		result = internalResolveHostName(AHostname, APreferIPv6);
		if (result == null)
		{
			if (FEnabled)
			{
				if ((getAllowStatuses() &(1)) == (1))
				{
					if (((FLastLookupResult) == 42752) || ((FLastLookupResult) == 42754))
					{
						// The fallback receives the untrimmed host name, unlike the internal
						// lookup.
						result = SBSocket.resolveHostName(AHostname,APreferIPv6);
					}
				}
			}
		}
		
		return result;
	}
	
	public void setAllowStatuses(byte Value)
	{
		FAllowStatuses =(byte)(Value &0xFF);
	}
	
	/**
	 * The resolver's validator is cleared here, and the new value reaches the resolver on the next
	 * getResolver call.
	 */
	public final void setCertValidator(TElX509CertificateValidator Value)
	{
		if (FResolver != null)
			((TElDNSResolver)FResolver).setCertValidator(null);

		FCertValidator = Value;
	}
	
	public void setDNSOverTLSPolicy(TSBDNSOverTLSPolicy Value)
	{
		FDNSOverTLSPolicy = Value;
	}
	
	public void setEnabled(boolean Value)
	{
		FEnabled = Value;
	}
	
	public void setOnError(TSBDNSErrorEvent Value)
	{
		Value.fpcDeepCopy(FOnError);
	}
	
	public void setOnKeyNeeded(TSBDNSKeyNeededEvent Value)
	{
		Value.fpcDeepCopy(FOnKeyNeeded);
	}
	
	public void setOnKeyValidate(TSBDNSKeyValidateEvent Value)
	{
		Value.fpcDeepCopy(FOnKeyValidate);
	}
	
	public void setOnResolve(TSBDNSResolveEvent Value)
	{
		Value.fpcDeepCopy(FOnResolve);
	}
	
	public void setPort(short Value)
	{
		FPort =(short)(Value &0xFFFF);
	}
	
	public void setQueryTimeout(int Value)
	{
		FQueryTimeout = Value;
	}
	
	public final void setServers(TElStringList Value)
	{
		// Copies the strings into the owned list rather than keeping the caller's list.
		FServers.assign(Value);
	}
	
	public void setSocketTimeout(int Value)
	{
		FSocketTimeout = Value;
	}
	
	/**
	 * Stored by reference and not owned: this object neither copies nor frees it.
	 */
	public void setStaticRules(TElStaticDNSManager Value)
	{
		FStaticRules = Value;
	}
	
	public void setTotalTimeout(int Value)
	{
		FTotalTimeout = Value;
	}
	
	public void setUseIPv6(boolean Value)
	{
		FUseIPv6 = Value;
	}
	
	public void setUseSecurity(boolean Value)
	{
		FUseSecurity = Value;
	}
	
	public void setUseSocketTimeout(boolean Value)
	{
		FUseSocketTimeout = Value;
	}
	
}
