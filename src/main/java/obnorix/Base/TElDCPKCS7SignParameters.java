/*
 * Holds the settings for a PKCS#7 signing operation and converts them to and from a relative
 * distinguished name (RDN), which is a list of OID and value pairs. saveToRDN writes each setting
 * under its own OID through static helpers that turn booleans, integers and attribute sets into
 * byte arrays. loadFromRDN walks an RDN and overwrites only the fields whose OIDs it finds, so
 * every other field keeps its current value. Custom options live in a separate RDN and are stored
 * with a shared OID prefix that loadFromRDN removes again. The constructor creates the three owned
 * objects, and Destroy releases them.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.util.Date;

public class TElDCPKCS7SignParameters extends TSBBaseObject
{
	/**
	 * Owned RDN of caller-defined options whose OIDs are kept without the prefix; saveToRDN adds
	 * the prefix back when writing each entry.
	 */
	protected TElRelativeDistinguishedName FCustomOptions;
	/**
	 * Attribute sets are written as one encoded byte array each through saveAttributes, and
	 * loadFromRDN reads them into these existing objects rather than creating new ones.
	 */
	protected TElPKCS7Attributes FCustomSignedAttributes;
	protected TElPKCS7Attributes FCustomUnsignedAttributes;
	/**
	 * saveToRDN writes the content type only when it is non-null and non-empty.
	 */
	protected byte[] FContentType;
	protected int FSgnDataVersion;
	/**
	 * An empty date from SBDateUtils means no signing time is set, and saveToRDN then writes no
	 * signing-time entry.
	 */
	protected Date FSigningTime;
	protected boolean FTimestamp;
	protected byte[] FTimestampServiceID;
	/**
	 * Numeric hash algorithm id, turned into an OID with SBConstants.getOIDByHashAlgorithm on save
	 * and back with getHashAlgorithmByOID on load.
	 */
	protected int FTimestampHashAlgorithm;
	protected boolean FIncludeCertsToSgnData;
	protected boolean FIncludeCRLsToSgnData;
	protected boolean FIncludeRevInfoToAttributes;
	protected boolean FIncludeCertChain;
	protected boolean FInsertMessageDigests;
	protected boolean FInsertSigningTime;
	protected boolean FInsertContentType;
	protected boolean FInsertSigningCertificateAttr;
	protected boolean FUseGeneralizedTimeFormat;
	protected boolean FForceSigningCertificateV2Usage;
	protected boolean FIgnoreTimestampFailure;
	protected boolean FUseUndefSize;
	protected boolean FUsePSS;
	
	/**
	 * The byte form comes from SBDC.dcBoolToByteArray; loadFromRDN reads it back with
	 * dcByteArrayToBool and passes the field's current value as the second argument.
	 */
	public static final void addBooleanParameter(DCDefPKCS7SaveToRDNVars Vars, byte[] Name, boolean Value)
	{
		addParameter(Vars, Name, SBDC.dcBoolToByteArray(Value));
	}

	/**
	 * The int is widened and written by getByteArrayFromInt64LE; loadFromRDN reads it back with
	 * getInt64FromByteArrayLE at offset 0 and casts the result to int.
	 */
	public static final void addIntegerParameter(DCDefPKCS7SaveToRDNVars Vars, byte[] Name, int Value)
	{
		addParameter(Vars, Name, SBBufferUtils.getByteArrayFromInt64LE(Value));
	}

	/**
	 * Every entry that saveToRDN writes passes through this call, so all of them go into Vars.Rdn
	 * with the same third argument, 0.
	 */
	public static final void addParameter(DCDefPKCS7SaveToRDNVars Vars, byte[] Name, byte[] Value)
	{
		Vars.Rdn.add(Name, Value, (byte) 0);
	}

	/**
	 * Encodes an attribute set in two passes. The first pass gets the size, the buffer is then
	 * allocated at that size, and the second pass fills it.
	 */
	public static final byte[] saveAttributes(DCDefPKCS7SaveToRDNVars Vars, TElPKCS7Attributes attributes)
	{
		byte[] retVal = new byte[0];
		int bsz;
		// the first call with an empty buffer only reports the required size
		int[] tmpRef7 = new int[] {0};
		attributes.saveToBuffer(retVal, tmpRef7);
		bsz = tmpRef7[0];
		// The second call receives the buffer capacity in this slot and leaves the byte count it
		// wrote there.
		int[] tmpRef11 = new int[1];
		tmpRef11[0] = bsz;
		retVal = (byte[])ArrayHelper.setLength(retVal, new byte[bsz], false, true);
		attributes.saveToBuffer(retVal, tmpRef11);
		// Trims the buffer to the length that was actually written. For example, if 120 bytes are
		// reported and 118 are written, the result is 118 bytes long.
		retVal = (byte[])ArrayHelper.setLength(retVal, new byte[tmpRef11[0]], false, true);
		return retVal;
	}

	@Override
	public void Destroy()
	{
		// freeAndNil works through a one-element array so that it can replace the reference. Each
		// field is then read back from the slot, so it holds whatever the helper left there.
		Object tempObj[] = new Object[1]; 
		
		tempObj[0] = FCustomOptions;
		SBUtils.freeAndNil(tempObj); 
		FCustomOptions = (TElRelativeDistinguishedName)tempObj[0]; 
		
		tempObj[0] = FCustomSignedAttributes;
		SBUtils.freeAndNil(tempObj); 
		FCustomSignedAttributes = (TElPKCS7Attributes)tempObj[0];
		
		tempObj[0] = FCustomUnsignedAttributes;
		SBUtils.freeAndNil(tempObj);
		FCustomUnsignedAttributes = (TElPKCS7Attributes)tempObj[0];
	
		// The owned objects are released before the base class is destroyed.
		super.Destroy();
	}

	public byte[] getContentType()
	{
		return FContentType;
	}

	public TElRelativeDistinguishedName getCustomOptions()
	{
		return FCustomOptions;
	}

	public TElPKCS7Attributes getCustomSignedAttributes()
	{
		return FCustomSignedAttributes;
	}

	public TElPKCS7Attributes getCustomUnsignedAttributes()
	{
		return FCustomUnsignedAttributes;
	}

	public boolean getForceSigningCertificateV2Usage()
	{
		return FForceSigningCertificateV2Usage;
	}

	public boolean getIgnoreTimestampFailure()
	{
		return FIgnoreTimestampFailure;
	}

	public boolean getIncludeCRLsToSgnData()
	{
		return FIncludeCRLsToSgnData;
	}

	public boolean getIncludeCertChain()
	{
		return FIncludeCertChain;
	}

	public boolean getIncludeCertsToSgnData()
	{
		return FIncludeCertsToSgnData;
	}

	public boolean getIncludeRevInfoToAttributes()
	{
		return FIncludeRevInfoToAttributes;
	}

	public boolean getInsertContentType()
	{
		return FInsertContentType;
	}

	public boolean getInsertMessageDigests()
	{
		return FInsertMessageDigests;
	}

	public boolean getInsertSigningCertificateAttr()
	{
		return FInsertSigningCertificateAttr;
	}

	public boolean getInsertSigningTime()
	{
		return FInsertSigningTime;
	}

	public int getSgnDataVersion()
	{
		return FSgnDataVersion;
	}

	public Date getSigningTime()
	{
		return FSigningTime;
	}

	public boolean getTimestamp()
	{
		return FTimestamp;
	}

	public int getTimestampHashAlgorithm()
	{
		return FTimestampHashAlgorithm;
	}

	public byte[] getTimestampServiceID()
	{
		return FTimestampServiceID;
	}

	public boolean getUseGeneralizedTimeFormat()
	{
		return FUseGeneralizedTimeFormat;
	}

	public boolean getUsePSS()
	{
		return FUsePSS;
	}

	public boolean getUseUndefSize()
	{
		return FUseUndefSize;
	}

	/**
	 * Merges settings from Rdn into this object instead of resetting it. A setting that has no
	 * entry keeps its current value, whether that is a constructor default or an earlier load.
	 */
	public final void loadFromRDN(TElRelativeDistinguishedName Rdn)
	{
		{
			int prefixLen;
			byte[] prefix; 

			
			SBUtils.emptyArray();
			SBUtils.emptyArray();
			// The prefix length is worked out once here and then cut from the front of each
			// custom-option OID found in the loop.
			prefix = TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_CUSTOMOP_PFX); 
			
			if(prefix != null)
				prefixLen = prefix.length; 
			else
				prefixLen = 0;
			
			// Each entry is checked against the known OIDs in a fixed order, and the first match
			// wins. An entry that matches none of them and does not start with the custom prefix
			// is ignored.
			for(int i = 0; i <= Rdn.getCount() - 1; i++)
			{
				// Boolean entries pass the field's current value to dcByteArrayToBool as its
				// second argument.
				if(SBBufferUtils.compareContent(Rdn.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_INSERT_SIGNING_TIME))
					FInsertSigningTime = SBDC.dcByteArrayToBool(Rdn.getValue(i), FInsertSigningTime);
				else
					if(SBBufferUtils.compareContent(Rdn.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_INSERT_MESSAGE_DIGESTS))
						FInsertMessageDigests = SBDC.dcByteArrayToBool(Rdn.getValue(i), FInsertMessageDigests);
					else
						if(SBBufferUtils.compareContent(Rdn.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_INSERT_CONTENT_TYPE))
							FInsertContentType = SBDC.dcByteArrayToBool(Rdn.getValue(i), FInsertContentType);
						else
							if(SBBufferUtils.compareContent(Rdn.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_INSERT_SIGNINGCERT_ATTR))
								FInsertSigningCertificateAttr = SBDC.dcByteArrayToBool(Rdn.getValue(i), FInsertSigningCertificateAttr);
							else
								if(SBBufferUtils.compareContent(Rdn.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_USE_GENERALIZED_TIME_FORMAT))
									FUseGeneralizedTimeFormat = SBDC.dcByteArrayToBool(Rdn.getValue(i), FUseGeneralizedTimeFormat);
								else
									if(SBBufferUtils.compareContent(Rdn.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_FORCE_SIGNINGCERT_V2))
										FForceSigningCertificateV2Usage = SBDC.dcByteArrayToBool(Rdn.getValue(i), FForceSigningCertificateV2Usage);
									else
										if(SBBufferUtils.compareContent(Rdn.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_USE_UNDEF_SIZE))
											FUseUndefSize = SBDC.dcByteArrayToBool(Rdn.getValue(i), FUseUndefSize);
										else
											if(SBBufferUtils.compareContent(Rdn.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_USE_PSS))
												FUsePSS = SBDC.dcByteArrayToBool(Rdn.getValue(i), FUsePSS);
											else
												if(SBBufferUtils.compareContent(Rdn.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_CERTIFICATES))
													FIncludeCertsToSgnData = SBDC.dcByteArrayToBool(Rdn.getValue(i), FIncludeCertsToSgnData);
												else
													if(SBBufferUtils.compareContent(Rdn.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_CRLS))
														FIncludeCRLsToSgnData = SBDC.dcByteArrayToBool(Rdn.getValue(i), FIncludeCRLsToSgnData);
													else
														if(SBBufferUtils.compareContent(Rdn.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_REVINFO_TO_ATTRS))
															FIncludeRevInfoToAttributes = SBDC.dcByteArrayToBool(Rdn.getValue(i), FIncludeRevInfoToAttributes);
														else
															if(SBBufferUtils.compareContent(Rdn.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_CHAIN))
																FIncludeCertChain = SBDC.dcByteArrayToBool(Rdn.getValue(i), FIncludeCertChain);
															else
																if(SBBufferUtils.compareContent(Rdn.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_SIGNED_ATTRIBUTES))
																{
																    {
																	    // A null or empty value is skipped, which leaves
																	    // FCustomSignedAttributes untouched. saveToRDN
																	    // always writes this entry, even for an empty set.
																	    if(Rdn.getValue(i) != null && Rdn.getValue(i).length > 0)
																	    	FCustomSignedAttributes.loadFromBuffer(Rdn.getValue(i), 0, Rdn.getValue(i) != null ? Rdn.getValue(i).length : 0);
																    }
																}
																else
																	if(SBBufferUtils.compareContent(Rdn.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_UNSIGNED_ATTRIBUTES))
																	{
																	    {
																		    // Same empty-value skip as for the signed
																		    // attributes, applied to FCustomUnsignedAttributes.
																		    if(Rdn.getValue(i) != null && Rdn.getValue(i).length > 0)
																		    	FCustomUnsignedAttributes.loadFromBuffer(Rdn.getValue(i), 0, Rdn.getValue(i) != null ? Rdn.getValue(i).length : 0);
																	    }
																	}
																	else
																		if(SBBufferUtils.compareContent(Rdn.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_SIGNING_TIME))
																		{
																		    {
																			    // The value is read as UTF-8 text in
																			    // generalized-time form, the format saveToRDN writes
																			    // with dateTimeToGeneralizedTime.
																			    final String loadFromRDN_tms = SBStrUtils.utf8ToStr(Rdn.getValue(i));
																		    	
																		    	// Empty text gives the empty date, which is the same
																		    	// value the constructor uses for "no signing time".
																		    	if (loadFromRDN_tms == null || loadFromRDN_tms.length() <= 0)
																		    		FSigningTime = SBDateUtils.emptyDateTime();
																		    	else
																		    		FSigningTime = SBDateUtils.generalizedTimeToDateTime(loadFromRDN_tms);
																		    }   
																		}
																		else
																			if(SBBufferUtils.compareContent(Rdn.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_CONTENT_TYPE))
																				FContentType = SBBufferUtils.cloneArray(Rdn.getValue(i));
																			else
																				if(SBBufferUtils.compareContent(Rdn.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_TIMESTAMP))
																					FTimestamp = SBDC.dcByteArrayToBool(Rdn.getValue(i), FTimestamp);
																				else
																					if(SBBufferUtils.compareContent(Rdn.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_TIMESTAMP_SERVICE_ID))
																						FTimestampServiceID = SBBufferUtils.cloneArray(Rdn.getValue(i));
																					else
																						if(SBBufferUtils.compareContent(Rdn.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_SGNDATA_VERSION))
																							FSgnDataVersion = (int)SBBufferUtils.getInt64FromByteArrayLE(Rdn.getValue(i), 0);
																						else
																							if(SBBufferUtils.compareContent(Rdn.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_TIMESTAMP_HASH_ALGORITHM))
																								FTimestampHashAlgorithm = SBConstants.getHashAlgorithmByOID(Rdn.getValue(i));
																							else
																								if(SBBufferUtils.compareContent(Rdn.getOID(i), SBDCPKIConstants.SB_OID_DC_P7_IGNORE_TIMESTAMP_FAILURE))
																									FIgnoreTimestampFailure = SBDC.dcByteArrayToBool(Rdn.getValue(i), FIgnoreTimestampFailure);
																								else
																									if(SBBufferUtils.arrayStartsWith(TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_CUSTOMOP_PFX), Rdn.getOID(i)))
																										// custom options are stored without the prefix
																										FCustomOptions.add(SBBufferUtils.cloneArray(Rdn.getOID(i), prefixLen, (Rdn.getOID(i) != null ? Rdn.getOID(i).length : 0) - prefixLen), Rdn.getValue(i), (byte) 0);
			}
		}
	}

	/**
	 * Appends entries to Rdn without clearing it first, so calling it on a non-empty RDN adds to
	 * what is already there. The signing-time and content-type entries are conditional. Every
	 * other entry is always written, including empty attribute sets and an empty timestamp service
	 * id.
	 */
	public final void saveToRDN(TElRelativeDistinguishedName Rdn)
	{
		// The vars object carries only the target RDN to the static helpers.
		DCDefPKCS7SaveToRDNVars pr = new DCDefPKCS7SaveToRDNVars();
		
		pr.Rdn = Rdn;
		addBooleanParameter(pr, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_INSERT_SIGNING_TIME), FInsertSigningTime);
		addBooleanParameter(pr, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_INSERT_MESSAGE_DIGESTS), FInsertMessageDigests);
		addBooleanParameter(pr, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_INSERT_CONTENT_TYPE), FInsertContentType);
		addBooleanParameter(pr, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_INSERT_SIGNINGCERT_ATTR), FInsertSigningCertificateAttr);
		addBooleanParameter(pr, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_USE_GENERALIZED_TIME_FORMAT), FUseGeneralizedTimeFormat);
		addBooleanParameter(pr, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_FORCE_SIGNINGCERT_V2), FForceSigningCertificateV2Usage);
		addBooleanParameter(pr, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_USE_UNDEF_SIZE), FUseUndefSize);
		addBooleanParameter(pr, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_USE_PSS), FUsePSS);
		addBooleanParameter(pr, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_CERTIFICATES), FIncludeCertsToSgnData);
		addBooleanParameter(pr, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_CRLS), FIncludeCRLsToSgnData);
		addBooleanParameter(pr, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_REVINFO_TO_ATTRS), FIncludeRevInfoToAttributes);
		addBooleanParameter(pr, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_CHAIN), FIncludeCertChain);
		// Empty attribute sets still produce an entry here, and loadFromRDN skips such entries
		// because their values are empty.
		addParameter(pr, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_SIGNED_ATTRIBUTES), saveAttributes(pr, FCustomSignedAttributes));
		addParameter(pr, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_UNSIGNED_ATTRIBUTES), saveAttributes(pr, FCustomUnsignedAttributes));
		
		// If FInsertSigningTime is false or the time is empty, no entry is written, and a later
		// loadFromRDN leaves FSigningTime at whatever value it already had.
		if(FInsertSigningTime && !SBDateUtils.isEmptyDateTime(FSigningTime))
			addParameter(pr, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_SIGNING_TIME), SBStrUtils.strToUTF8(SBDateUtils.dateTimeToGeneralizedTime(FSigningTime)));
		
		// A null or empty content type is left out, which keeps loadFromRDN from replacing
		// FContentType with an empty value.
		if(getContentType() != null && getContentType().length > 0)
			addParameter(pr, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_CONTENT_TYPE), FContentType);
		
		addBooleanParameter(pr, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_TIMESTAMP), FTimestamp);
		addParameter(pr, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_TIMESTAMP_SERVICE_ID), FTimestampServiceID);
		addIntegerParameter(pr, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_SGNDATA_VERSION), FSgnDataVersion);
		// The numeric id is stored in OID form so that loadFromRDN can map it back with
		// getHashAlgorithmByOID.
		addParameter(pr, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_TIMESTAMP_HASH_ALGORITHM), SBConstants.getOIDByHashAlgorithm(FTimestampHashAlgorithm));
		
		// Each custom OID is written with the prefix in front. An option stored as X becomes
		// prefix+X, and loadFromRDN cuts prefixLen bytes from the front to recover X.
		for(int i = 0; i <= FCustomOptions.getCount() - 1; i++)
			addParameter(pr, SBBufferUtils.sbConcatArrays(TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_CUSTOMOP_PFX), getCustomOptions().getOID(i)), getCustomOptions().getValue(i));
		
		addBooleanParameter(pr, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_IGNORE_TIMESTAMP_FAILURE), FIgnoreTimestampFailure);
	}

	/**
	 * Stores the array reference as given. A null or empty value means saveToRDN writes no
	 * content-type entry.
	 */
	public void setContentType(byte[] Value)
	{
		FContentType = Value;
	}

	public void setForceSigningCertificateV2Usage(boolean Value)
	{
		FForceSigningCertificateV2Usage = Value;
	}

	public void setIgnoreTimestampFailure(boolean Value)
	{
		FIgnoreTimestampFailure = Value;
	}

	public void setIncludeCRLsToSgnData(boolean Value)
	{
		FIncludeCRLsToSgnData = Value;
	}

	public void setIncludeCertChain(boolean Value)
	{
		FIncludeCertChain = Value;
	}

	public void setIncludeCertsToSgnData(boolean Value)
	{
		FIncludeCertsToSgnData = Value;
	}

	public void setIncludeRevInfoToAttributes(boolean Value)
	{
		FIncludeRevInfoToAttributes = Value;
	}

	public void setInsertContentType(boolean Value)
	{
		FInsertContentType = Value;
	}

	public void setInsertMessageDigests(boolean Value)
	{
		FInsertMessageDigests = Value;
	}

	public void setInsertSigningCertificateAttr(boolean Value)
	{
		FInsertSigningCertificateAttr = Value;
	}

	/**
	 * This flag also decides whether saveToRDN writes FSigningTime at all.
	 */
	public void setInsertSigningTime(boolean Value)
	{
		FInsertSigningTime = Value;
	}

	public void setSgnDataVersion(int Value)
	{
		FSgnDataVersion = Value;
	}

	/**
	 * Passing the empty date from SBDateUtils clears the signing time, and saveToRDN then skips
	 * that entry.
	 */
	public void setSigningTime(Date Value)
	{
		FSigningTime = Value;
	}

	public void setTimestamp(boolean Value)
	{
		FTimestamp = Value;
	}

	/**
	 * The value must be an id that SBConstants.getOIDByHashAlgorithm can map, because saveToRDN
	 * converts it to an OID.
	 */
	public void setTimestampHashAlgorithm(int Value)
	{
		FTimestampHashAlgorithm = Value;
	}

	/**
	 * Stored as given and always written by saveToRDN, even when it is empty.
	 */
	public void setTimestampServiceID(byte[] Value)
	{
		FTimestampServiceID = Value;
	}

	public void setUseGeneralizedTimeFormat(boolean Value)
	{
		FUseGeneralizedTimeFormat = Value;
	}

	public void setUsePSS(boolean Value)
	{
		FUsePSS = Value;
	}

	public void setUseUndefSize(boolean Value)
	{
		FUseUndefSize = Value;
	}
	
	/**
	 * Sets the defaults that loadFromRDN keeps for any entry missing from the RDN. The three owned
	 * objects are created here, so the loaders and saveToRDN can use them without null checks.
	 */
	public TElDCPKCS7SignParameters()
	{
		FCustomOptions = new TElRelativeDistinguishedName();
		FCustomSignedAttributes = new TElPKCS7Attributes();
		FCustomUnsignedAttributes = new TElPKCS7Attributes();
		FContentType = SBUtils.emptyArray();
		FSgnDataVersion = 0;
		// Starting with the empty date means no signing-time entry is written until a time is set.
		FSigningTime = SBDateUtils.emptyDateTime();
		FTimestamp = false;
		FTimestampServiceID = SBUtils.emptyArray();
		// Default numeric hash id, which saveToRDN converts to an OID.
		FTimestampHashAlgorithm = 28932;
		FIncludeCertsToSgnData = true;
		FIncludeCRLsToSgnData = false;
		FIncludeRevInfoToAttributes = false;
		FIncludeCertChain = true;
		FInsertMessageDigests = true;
		FInsertSigningTime = true;
		FInsertContentType = true;
		FInsertSigningCertificateAttr = true;
		FUseGeneralizedTimeFormat = true;
		FForceSigningCertificateV2Usage = true;
		FIgnoreTimestampFailure = true;
		FUseUndefSize = true;
		FUsePSS = false;
	}
	
	public static void fpc_init_typed_consts_helper() {
		
	}
	
	static {
		fpc_init_typed_consts_helper();
	}	
}
