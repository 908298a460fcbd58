/*
 * Keeps a CRL as its raw encoded bytes instead of a parsed entry list. internalLoadCRL checks the
 * outer SEQUENCE, passes the to-be-signed list to parseCertList, records where that part lies,
 * requires the outer signature algorithm to equal FSignatureAlgorithm, and extracts the signature.
 * Certificate lookups re-parse the stored bytes on every call. On success the input bytes are
 * copied into FCRLBinary.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElRawCRL  extends TElAbstractCRL
{
	public TElRawCRL()
	{
		super();
		FUseDelayedLoad = false;
		FUseLegacyLoadMode = true;
	}

	public TElRawCRL(TSBBaseObject BaseOwner)
	{
		super();
		FUseDelayedLoad = false;
		FUseLegacyLoadMode = true;
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}
  
	/**
	 * Returns 0 on success, 8705 for bad structure or signature encoding, and 8708 for an
	 * algorithm problem. foundItem is a one-element slot, cleared on entry.
	 */
	public final int internalLoadCRL(byte[] value, boolean legacy, TElX509Certificate forCert, TElRevocationItem[] foundItem) 
	{
		int ret = 8705; // wrong format

		foundItem[0] = null;

		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// A return of -1 means the buffer could not be parsed.
			if (tag.loadFromBufferSingle(value) != -1)
			{
				if (tag.getCount() == 1)
				{
					TElASN1ConstrainedTag wrapper = (TElASN1ConstrainedTag)tag.getField(0);

					// a SEQUENCE of three elements
					if (wrapper.getIsConstrained() && (wrapper.getTagId() & 0xff) == 48 && 
						wrapper.getCount() == 3)
					{
						if (wrapper.getField(0).getIsConstrained())
						{
							TElASN1ConstrainedTag list = (TElASN1ConstrainedTag)wrapper.getField(0);

							ret = parseCertList(list, legacy, forCert, foundItem);

							if (ret == 0)
							{
								// get the tbs part
								FTBSOffset = (int)wrapper.getField(0).getTagOffset();
								FTBSLen = (int)wrapper.getField(0).getTagSize();

								// missing, unreadable or different signature algorithm
								ret = 8708;

								// Labelled block, so a failed algorithm parse can leave it with
								// ret still 8708.
								algorithm:
								if (wrapper.getField(1).getIsConstrained())
								{
									TElAlgorithmIdentifier id;
									try
									{
										id = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)wrapper.getField(1));
									}
									catch (Exception E)
									{
										// The handler decides whether the exception propagates;
										// otherwise the load fails quietly.
										if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
											throw E;
										break algorithm;
									}

									if (id.equals(FSignatureAlgorithm))
									{
										SBUtils.freeAndNil(new Object[] {id});
										ret = 8705;
										// get the signature part, a BIT STRING

										if (!wrapper.getField(2).getIsConstrained() && (wrapper.getField(2).getTagId() & 0xff) == 3)
										{
											FSignature = ((TElASN1SimpleTag)wrapper.getField(2)).getContent();
											// Drops the leading unused-bits byte of the BIT STRING
											// when it is zero, for example 00 AB CD becomes AB CD.
											if (FSignature != null && FSignature.length > 0 &&
												(FSignature[0] & 0xff) == 0)
												FSignature = SBBufferUtils.cloneArray(FSignature, 1, (FSignature != null ? FSignature.length : 0) - 1);
											ret = 0;
										}
									}
									else
										SBUtils.freeAndNil(new Object[] {id});
								}
							}
						}
					}
				}
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {tag});
		}

		// Replaced only on success and only when value is a different array. getCertItem passes
		// FCRLBinary itself, which therefore is not released.
		if ((ret == 0) && (FCRLBinary != value))
		{
			byte[][] binaryHolder = new byte[1][];
			ArrayHelper.initArray(binaryHolder, 0);
			binaryHolder[0] = FCRLBinary;
			SBUtils.releaseArray(binaryHolder);
			FCRLBinary = binaryHolder[0];
			FCRLBinary = SBBufferUtils.cloneArray(value);
		}

		return ret;
	}	

	@Override
	public boolean addItemToList(TElRevocationItem item) 
	{
		return false;
	}

	@Override
	public void assign(TElAbstractCRL source)
	{
		super.assign(source);
	}

	@Override
	public boolean isPresent(TElX509Certificate cert)
	{
		TElRevocationItem item = getCertItem(cert);
		boolean result = item != null;
		// Only presence matters, so the found item is freed at once.
		SBUtils.freeAndNil(new Object[] {item});
		return result;
	}

	@Override
	public TElRevocationItem getCertItem(TElX509Certificate cert)
	{
		TElRevocationItem[] foundItem = {null};
		// Re-parses the stored bytes in non-legacy mode so that parseCertList can locate cert.
		if (internalLoadCRL(FCRLBinary, false, cert, foundItem) == 0)
			return foundItem[0];
		else
			return null;
	}

	@Override
	public TElAbstractCRL clone_2()
	{
		// If assign throws, the half-built copy is freed before rethrowing.
		TElRawCRL returnValue = new TElRawCRL(null);
		try
		{
			returnValue.assign(this);
			return returnValue;
		}
		catch (Throwable exception)
		{
			SBUtils.freeAndNil(new Object[] {returnValue});
			throw exception;
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	
	}

	static
	{
	fpc_init_typed_consts_helper();
	};
}
