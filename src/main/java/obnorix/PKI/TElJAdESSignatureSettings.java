/*
 * Holds the options used to produce a JAdES signature: header values, signing and digest
 * algorithms, which signing-certificate and chain references to include, remote or asynchronous
 * signing parameters, timestamp clients for the signed data, and optional signed properties. Most
 * scalar options are plain fields with getters and setters. The nested property objects and JSON
 * headers are created by their getters on first access and stay null until then. reset restores
 * the constructor defaults and frees those lazily created objects, and Destroy calls reset before
 * freeing the objects that exist from construction. Timestamp clients can be shared or owned, and
 * only owned ones are freed.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TSBJWSignAlgorithm;
import obnorix.DC.TElDCParameters;

public class TElJAdESSignatureSettings extends DestructibleObject
{
	short FJAdESVersion;

	TSBJWSignAlgorithm FAlgorithm;
	
	String FContentType;
	
	String FObjectType;
	
	boolean FDataBase64;
	
	/**
	 * Changing this through setSignedDataType also rewrites the mechanism identifier held by
	 * FSignedData.
	 */
	TSBJAdESSignedDataType FSignedDataType;
	
	Date FClaimedSigningTime;
	
	int FHashAlgorithm;
	
	boolean FUsePSS;
	
	boolean FRemoteSigningMode;
	
	TElRemoteSigningParams FRemoteSigningParams;
	
	boolean FAsyncSigningMode;
	
	TElDCAsyncState FAsyncState;
	
	TElDCParameters FAsyncParams;

	/**
	 * reset replaces this with an empty array rather than null.
	 */
	byte[] FAsyncUserData;
	
	boolean FSigningCertIncludeValue;
	
	boolean FSigningCertIncludeThumbprint;
	
	boolean FSigningCertIncludeIssuerSerial;
	
	boolean FSigningChainIncludeValues;
	
	boolean FSigningChainIncludeThumbprints;
	
	/**
	 * While this field or FSigningChainDigestAlgorithm holds the sentinel 32767, it follows
	 * FHashAlgorithm when read. A later change to the hash algorithm therefore also changes these
	 * digests unless they were set explicitly.
	 */
	int FSigningCertDigestAlgorithm;
	
	int FSigningChainDigestAlgorithm;
	
	String FSigningCertURL;
	
	String FCustomKeyId;

	/**
	 * Holds every timestamp client for the signed data, whether shared or owned.
	 * clearSignedDataTSPClients empties this list without freeing its entries.
	 */
	ArrayList FSignedDataTSPClients;
	
	/**
	 * Holds the clients this object frees in clearSignedDataTSPClients. A client added with
	 * takeOwnership true appears in both lists.
	 */
	ArrayList FSignedDataOwnedTSPClients;
	
	TElJAdESSignerCommitments FSignerCommitments;
	
	TElJAdESSigProductionPlace FProductionPlace;
	
	TElJAdESSignerAttrs FSignerAttrs;
	
	TElJAdESSigPolicyId FPolicyId;
	
	/**
	 * Created in the constructor and only cleared by reset, so getSignedData returns a non-null
	 * object until Destroy.
	 */
	TElJAdESSigData FSignedData;

	/**
	 * Both headers stay null until getProtectedHeader or getUnprotectedHeader is called, and reset
	 * frees them back to null.
	 */
	TElJsonObject FProtectedHeader;
	
	TElJsonObject FUnprotectedHeader;

	public TElJAdESSignatureSettings()
	{
		// These defaults are repeated field by field in reset, so a reset object matches a new one
		// only while the two lists agree.
		FJAdESVersion = 1;
		FAlgorithm = TSBJWSignAlgorithm.jwsalUnknown;
		FObjectType = SBStrUtils.EmptyString;
		FContentType = FObjectType;
		FDataBase64 = true;
		FSignedDataType = TSBJAdESSignedDataType.jasdtPayload;
		FClaimedSigningTime = SBDateUtils.emptyDateTime();
		// Default hash algorithm identifier. Because of the 32767 sentinel below, both reference
		// digests resolve to this value until they are set.
		FHashAlgorithm = 28932;
		FUsePSS = false;
		FRemoteSigningMode = false;
		FRemoteSigningParams = null;
		FAsyncSigningMode = false;
		FAsyncState = null;
		FAsyncParams = null;
		FAsyncUserData = SBUtils.emptyArray();
		FSigningCertIncludeValue = true;
		FSigningCertIncludeThumbprint = false;
		FSigningCertIncludeIssuerSerial = false;
		FSigningChainIncludeValues = true;
		FSigningChainIncludeThumbprints = false;
		// 32767 means "use the hash algorithm"
		FSigningCertDigestAlgorithm = 32767;
		FSigningChainDigestAlgorithm = 32767;
		FSigningCertURL = SBStrUtils.EmptyString;
		FCustomKeyId = FSigningCertURL;
		FSignedDataTSPClients = new ArrayList();
		FSignedDataOwnedTSPClients = new ArrayList();
		FSignerCommitments = null;
		FProductionPlace = null;
		FSignerAttrs = null;
		FPolicyId = null;
		FSignedData = new TElJAdESSigData();
		FProtectedHeader = null;
		FUnprotectedHeader = null;
	}

	/**
	 * The caller keeps ownership of this client: clearSignedDataTSPClients only removes it from
	 * the list.
	 */
	public final void addSignedDataTimestamp(TElCustomTSPClient tspClient)
	{
		FSignedDataTSPClients.add_2(tspClient);
	}
	
	/**
	 * With takeOwnership true, the client is also recorded in the owned list, so
	 * clearSignedDataTSPClients, and therefore reset and Destroy, frees it. With false, this
	 * behaves like the one-argument overload.
	 */
	public final void addSignedDataTimestamp(TElCustomTSPClient tspClient, boolean takeOwnership)
	{
		 if (takeOwnership)
		 	FSignedDataOwnedTSPClients.add_2(tspClient);
		 
		 FSignedDataTSPClients.add_2(tspClient);
	}
	
	/**
	 * Empty; the static initializer at the end of the class calls it once when the class loads.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		// reset runs first, so the lazily created objects, async parameters, headers and owned
		// timestamp clients are freed before the objects below.
		this.reset();

		// Each freeAndNil call gets a one-slot array so the helper can clear the slot, and the
		// field then takes back whatever the slot holds.
		Object[] tempobj = new Object[1]; 
		tempobj[0] = FSignedData;
		SBUtils.freeAndNil(tempobj);
		FSignedData = (TElJAdESSigData)tempobj[0];

		tempobj[0] = FSignedDataTSPClients;
		SBUtils.freeAndNil(tempobj);
		FSignedDataTSPClients = (ArrayList)tempobj[0];

		tempobj[0] = FSignedDataOwnedTSPClients;
		SBUtils.freeAndNil(tempobj);
		FSignedDataOwnedTSPClients = (ArrayList)tempobj[0];

		tempobj[0] = FRemoteSigningParams;
		SBUtils.freeAndNil(tempobj);
		FRemoteSigningParams = (TElRemoteSigningParams)tempobj[0];

		super.Destroy();
	}

	public final void clearSignedDataTSPClients()
	{
 		FSignedDataTSPClients.clear();
		
		// The loop sets ub1 to the last index, starts i1 at -1 and raises it before use. For two
		// owned clients it visits 0 and 1; an empty list skips the loop.
		final int ub1 = FSignedDataOwnedTSPClients.getCount() - 1;
		int i1 = -1;
		if (ub1 >= 0)
		{
			do
			{
				i1++;
				Object[] tempobj = new Object[1]; 
				tempobj[0] = FSignedDataOwnedTSPClients.getItem(i1);
				// The slot is set to null before the client is freed, so the list never refers to
				// a freed client while the loop runs.
				FSignedDataOwnedTSPClients.setItem(i1, null);
				SBUtils.freeAndNil(tempobj);
			} while (! (ub1 <= i1));
		}
		FSignedDataOwnedTSPClients.clear();
	}

	public TSBJWSignAlgorithm getAlgorithm()
	{
		return (TSBJWSignAlgorithm)FAlgorithm;
	}

	/**
	 * Created on first access, so callers get an object they can fill in. reset frees it, and the
	 * next call builds a fresh one.
	 */
	public final TElDCParameters getAsyncParams()
	{
		if (FAsyncParams == null)
		{
			FAsyncParams = new TElDCParameters();
		}
		return FAsyncParams;
	}

	public byte[] getAsyncUserData()
	{
		return FAsyncUserData;
	}

	public Date getClaimedSigningTime()
	{
		return FClaimedSigningTime;
	}

	public String getContentType()
	{
		return FContentType;
	}

	public String getCustomKeyId()
	{
		return FCustomKeyId;
	}

	public boolean getDataBase64()
	{
		return FDataBase64;
	}

	public int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}

	public short getJAdESVersion()
	{
		return FJAdESVersion;
	}

	public String getObjectType()
	{
		return FObjectType;
	}

	/**
	 * Uses the same lazy pattern as getAsyncParams, as do the other property and header getters. A
	 * null field means the object has not been requested since construction or the last reset.
	 */
	public final TElJAdESSigPolicyId getPolicyId()
	{
		if (FPolicyId == null)
		{
			FPolicyId = new TElJAdESSigPolicyId();
		}
		return FPolicyId;
	}

	public final TElJAdESSigProductionPlace getProductionPlace()
	{
		if (FProductionPlace == null)
		{
			FProductionPlace = new TElJAdESSigProductionPlace();
		}
		return FProductionPlace;
	}

	public final TElJsonObject getProtectedHeader()
	{
		if (FProtectedHeader == null)
		{
			FProtectedHeader = new TElJsonObject();
		}
		return FProtectedHeader;
	}

	public boolean getRemoteSigningMode()
	{
		return FRemoteSigningMode;
	}

	public final TElRemoteSigningParams getRemoteSigningParams()
	{
		if (FRemoteSigningParams == null)
		{
			FRemoteSigningParams = new TElRemoteSigningParams();
		}
		return FRemoteSigningParams;
	}

	public TElJAdESSigData getSignedData()
	{
		return FSignedData;
	}

	public TSBJAdESSignedDataType getSignedDataType()
	{
		return (TSBJAdESSignedDataType)FSignedDataType;
	}

	public final TElJAdESSignerAttrs getSignerAttrs()
	{
		if (FSignerAttrs == null)
		{
			FSignerAttrs = new TElJAdESSignerAttrs();
		}
		return FSignerAttrs;
	}

	public final TElJAdESSignerCommitments getSignerCommitments()
	{
		if (FSignerCommitments == null)
		{
			FSignerCommitments = new TElJAdESSignerCommitments();
		}
		return FSignerCommitments;
	}

	/**
	 * With the default 32767 stored, this returns FHashAlgorithm (28932 unless changed); otherwise
	 * it returns the value set explicitly.
	 */
	public final int getSigningCertDigestAlgorithm()
	{
		int Result;

		if (FSigningCertDigestAlgorithm == 32767)
		{
			Result = FHashAlgorithm;
		}
		else
		{
			Result = FSigningCertDigestAlgorithm;
		}
		return Result;
	}

	public boolean getSigningCertIncludeIssuerSerial()
	{
		return FSigningCertIncludeIssuerSerial;
	}

	public boolean getSigningCertIncludeThumbprint()
	{
		return FSigningCertIncludeThumbprint;
	}

	public boolean getSigningCertIncludeValue()
	{
		return FSigningCertIncludeValue;
	}

	public String getSigningCertURL()
	{
		return FSigningCertURL;
	}

	/**
	 * Resolves the value the same way as getSigningCertDigestAlgorithm, but for the certificate
	 * chain references.
	 */
	public final int getSigningChainDigestAlgorithm()
	{
		int Result;

		if (FSigningChainDigestAlgorithm == 32767)
		{
			Result = FHashAlgorithm;
		}
		else
		{
			Result = FSigningChainDigestAlgorithm;
		}
		return Result;
	}

	public boolean getSigningChainIncludeThumbprints()
	{
		return FSigningChainIncludeThumbprints;
	}

	public boolean getSigningChainIncludeValues()
	{
		return FSigningChainIncludeValues;
	}

	public final TElJsonObject getUnprotectedHeader()
	{
		if (FUnprotectedHeader == null)
		{
			FUnprotectedHeader = new TElJsonObject();
		}
		return FUnprotectedHeader;
	}

	public boolean getUsePSS()
	{
		return FUsePSS;
	}

	/**
	 * Restores the constructor defaults. Unlike the constructor, it also frees the lazily created
	 * objects and clears FSignedData in place instead of replacing it.
	 */
	public final void reset()
	{
		Object[] tempobj = new Object[1]; 

		FJAdESVersion = 1;
		FAlgorithm = TSBJWSignAlgorithm.jwsalUnknown;
		FContentType = SBStrUtils.EmptyString;
		FObjectType = SBStrUtils.EmptyString;
		FDataBase64 = true;
		FSignedDataType = TSBJAdESSignedDataType.jasdtPayload;
		FClaimedSigningTime = SBDateUtils.emptyDateTime();
		FHashAlgorithm = 28932;
		FUsePSS = false;
		FRemoteSigningMode = false;

		// Freed back to null, so the next getRemoteSigningParams call creates a fresh parameter
		// set.
		tempobj[0] = FRemoteSigningParams;
		SBUtils.freeAndNil(tempobj);
		FRemoteSigningParams = (TElRemoteSigningParams)tempobj[0];

		FAsyncSigningMode = false;
		// The async state is only set to null here, while the async parameters below are freed.
		FAsyncState = null;

		tempobj[0] = FAsyncParams;
		SBUtils.freeAndNil(tempobj);
		FAsyncParams = (TElDCParameters)tempobj[0];

		FAsyncUserData = SBUtils.emptyArray();
		FSigningCertIncludeValue = true;
		FSigningCertIncludeThumbprint = false;
		FSigningCertIncludeIssuerSerial = false;
		FSigningChainIncludeValues = true;
		FSigningChainIncludeThumbprints = false;
		FSigningCertDigestAlgorithm = 32767;
		FSigningChainDigestAlgorithm = 32767;
		FCustomKeyId = SBStrUtils.EmptyString;
		FSigningCertURL = SBStrUtils.EmptyString;

		// Frees the owned timestamp clients and empties both client lists.
		this.clearSignedDataTSPClients();

		tempobj[0] = FSignerCommitments;
		SBUtils.freeAndNil(tempobj);
		FSignerCommitments = (TElJAdESSignerCommitments)tempobj[0];

		tempobj[0] = FProductionPlace;
		SBUtils.freeAndNil(tempobj);
		FProductionPlace = (TElJAdESSigProductionPlace)tempobj[0];

		tempobj[0] = FSignerAttrs;
		SBUtils.freeAndNil(tempobj);
		FSignerAttrs = (TElJAdESSignerAttrs)tempobj[0];

		tempobj[0] = FPolicyId;
		SBUtils.freeAndNil(tempobj);
		FPolicyId = (TElJAdESSigPolicyId)tempobj[0];

		// Cleared rather than freed, because getSignedData and setSignedDataType rely on
		// FSignedData being non-null.
		FSignedData.clear();

		tempobj[0] = FProtectedHeader;
		SBUtils.freeAndNil(tempobj);
		FProtectedHeader = (TElJsonObject)tempobj[0];

		tempobj[0] = FUnprotectedHeader;
		SBUtils.freeAndNil(tempobj);
		FUnprotectedHeader = (TElJsonObject)tempobj[0];
	}

	public void setAlgorithm(TSBJWSignAlgorithm value)
	{
		FAlgorithm = value;
	}

	/**
	 * Stores the array reference as given, so later changes to the caller's array show through
	 * getAsyncUserData.
	 */
	public void setAsyncUserData(byte[] value)
	{
		FAsyncUserData = value;
	}

	public void setClaimedSigningTime(Date value)
	{
		FClaimedSigningTime = value;
	}

	public void setContentType(String value)
	{
		FContentType = value;
	}

	public void setCustomKeyId(String value)
	{
		FCustomKeyId = value;
	}

	public void setDataBase64(boolean value)
	{
		FDataBase64 = value;
	}

	public void setHashAlgorithm(int value)
	{
		FHashAlgorithm = value;
	}

	public void setJAdESVersion(short value)
	{
		FJAdESVersion = value;
	}

	public void setObjectType(String value)
	{
		FObjectType = value;
	}

	public void setRemoteSigningMode(boolean value)
	{
		FRemoteSigningMode = value;
	}

	/**
	 * Does nothing when the new type has the same ordinal as the current one, so the mechanism
	 * identifier is rewritten only on an actual change. A null value throws NullPointerException
	 * at this comparison.
	 */
	public final void setSignedDataType(TSBJAdESSignedDataType value)
	{
		if (value.fpcOrdinal() != FSignedDataType.fpcOrdinal())
		{
			FSignedDataType = value;
			// Ordinal 0 sets an empty identifier and ordinals 1 to 3 each set a fixed ETSI URI.
			// Any other ordinal changes the type but leaves the identifier as it was.
			switch (FSignedDataType.fpcOrdinal())
			{
				// getSignedData returns FSignedData itself, so every branch of this switch acts on
				// the same instance.
				case 0:	this.getSignedData().setMechId("");
					break;
				case 1:	FSignedData.setMechId("http://uri.etsi.org/19182/HttpHeaders");
					break;
				case 2:	FSignedData.setMechId("http://uri.etsi.org/19182/ObjectIdByURI");
					break;
				case 3:	FSignedData.setMechId("http://uri.etsi.org/19182/ObjectIdByURIHash");
					break;
			}
		}
	}

	public void setSigningCertDigestAlgorithm(int value)
	{
		FSigningCertDigestAlgorithm = value;
	}

	public void setSigningCertIncludeIssuerSerial(boolean value)
	{
		FSigningCertIncludeIssuerSerial = value;
	}

	public void setSigningCertIncludeThumbprint(boolean value)
	{
		FSigningCertIncludeThumbprint = value;
	}

	public void setSigningCertIncludeValue(boolean value)
	{
		FSigningCertIncludeValue = value;
	}

	public void setSigningCertURL(String value)
	{
		FSigningCertURL = value;
	}

	public void setSigningChainDigestAlgorithm(int value)
	{
		FSigningChainDigestAlgorithm = value;
	}

	public void setSigningChainIncludeThumbprints(boolean value)
	{
		FSigningChainIncludeThumbprints = value;
	}

	public void setSigningChainIncludeValues(boolean value)
	{
		FSigningChainIncludeValues = value;
	}

	public void setUsePSS(boolean value)
	{
		FUsePSS = value;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
