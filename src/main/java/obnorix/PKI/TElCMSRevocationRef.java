/*
 * Holds one revocation reference entry and converts it to and from an ASN.1 SEQUENCE tag tree. The
 * entry is made of a list of CRL identifiers, a list of OCSP response identifiers, and an optional
 * other-revocation pair of a type OID and raw encoded refs. Entries reach the lists through
 * addCRLID/addOCSPID, the import methods built on them, or loadFromTag. Each list owns its items:
 * clear, remove and Destroy free them before dropping them. saveToTag writes the [0] CRL, [1] OCSP
 * and [2] other parts in that order, the same order loadFromTag reads them back in.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TaggedFields;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElOCSPResponse;

public class TElCMSRevocationRef extends DestructibleObject  
{
	/**
	 * Owns its TElCMSOCSPResponsesID items; clearOCSPIDs, removeOCSPID and Destroy free them.
	 */
	protected ArrayList FOCSPIDs = new ArrayList(); // of TElCMSOCSPResponsesID
	/**
	 * Owns its TElCMSCRLValidatedID items the same way; clearCRLIDs, removeCRLID and Destroy free
	 * them.
	 */
	protected ArrayList FCRLIDs = new ArrayList(); // of TElCMSCRLValidatedID
	/**
	 * Content bytes of the other-revocation type OID, written as the content of a tag with id 6
	 * and read back from one.
	 */
	protected byte[] FOtherRevType;
	/**
	 * The complete encoded element that follows the OID, header included, as loadFromTag captures
	 * it; saveToTag writes it with its header switched off so the bytes are emitted unchanged.
	 */
	protected byte[] FOtherRevRefs;

	/**
	 * writeMode ordinal 0 writes CRLs, OCSPs and the other pair; ordinal 1 limits output to CRLs
	 * and ordinal 2 to OCSPs, except that a list is still written when the other list is empty.
	 * explicitlyTaggedOnly forces the [0] and [1] wrappers to appear even when they get no items.
	 */
	public final void saveToTag(TElASN1ConstrainedTag tag, boolean explicitlyTaggedOnly, TSBCMSRevocationRefsWriteMode writeMode) 
	{
		tag.setTagId((byte)0x30);

		// Example: ordinal 2 with three CRL IDs and no OCSP IDs gives writeCRLs true, because
		// getOCSPIDCount() is 0, so the CRLs are still written.
		boolean writeCRLs = ((writeMode.fpcOrdinal() == 0) || (writeMode.fpcOrdinal() == 1)) || (getOCSPIDCount() == 0);			
		boolean writeOCSPs = ((writeMode.fpcOrdinal() == 0) || (writeMode.fpcOrdinal() == 2)) || (getCRLIDCount() == 0);			
			
		TElASN1ConstrainedTag tempTag;
		TElASN1ConstrainedTag tempTag2;
		TElASN1SimpleTag tempTag3;

		// With explicitlyTaggedOnly true the wrapper is built even with zero CRL IDs or a mode
		// that excludes CRLs; the loop below then adds nothing and an empty [0] results.
		if ((writeCRLs && (getCRLIDCount() > 0)) || explicitlyTaggedOnly)
		{
			// TaggedFields.addTaggedField nests the [0] context tag and then a SEQUENCE under the
			// new child; each CRL ID then writes itself into its own constrained child of that
			// SEQUENCE.
			tempTag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
			tempTag = (TElASN1ConstrainedTag)TaggedFields.addTaggedField(tempTag, (byte)0xa0, true);
			tempTag2 = (TElASN1ConstrainedTag)TaggedFields.addTaggedField(tempTag, (byte)0x30, true);
			tempTag2.setTagId((byte)0x30);
			if (writeCRLs)
			{
				for (int i = 0, stop = getCRLIDCount() - 1; i <= stop; i++)
				{
					tempTag = (TElASN1ConstrainedTag)tempTag2.getField(tempTag2.addField(true));
					getCRLID(i).saveToTag(tempTag);
				}
			}
		}

		// Same layout as the CRL part, under a [1] context tag.
		if ((writeOCSPs && (getOCSPIDCount() > 0)) || explicitlyTaggedOnly)
		{
			tempTag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
			tempTag = (TElASN1ConstrainedTag)TaggedFields.addTaggedField(tempTag, (byte)0xa1, true);
			tempTag2 = (TElASN1ConstrainedTag)TaggedFields.addTaggedField(tempTag, (byte)0x30, true);
			tempTag2.setTagId((byte)0x30);
			if (writeOCSPs)
			{
				for (int i = 0, stop = getOCSPIDCount() - 1; i <= stop; i++)
				{
					tempTag = (TElASN1ConstrainedTag)tempTag2.getField(tempTag2.addField(true));
					getOCSPID(i).saveToTag(tempTag);
				}
			}
		}

		// The other-revocation pair is written only in mode ordinal 0 and only when a non-empty
		// type OID is set; FOtherRevRefs is not checked here.
		if (writeMode.fpcOrdinal() == 0)
		{
			if ((FOtherRevType != null) && (FOtherRevType.length > 0))
			{
				tempTag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
				tempTag = (TElASN1ConstrainedTag)TaggedFields.addTaggedField(tempTag, (byte)0xa2, true);
				tempTag3 = (TElASN1SimpleTag)TaggedFields.addTaggedField(tempTag, (byte)0x30, false);
				tempTag3.setTagId((byte)6);
				tempTag3.setContent(FOtherRevType);
				tempTag3 = (TElASN1SimpleTag)tempTag.getField(tempTag.addField(false));
				// FOtherRevRefs already carries its own header, so writing another one would wrap
				// it a second time.
				tempTag3.setWriteHeader(false);
				tempTag3.setContent(FOtherRevRefs);
			}
		}
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElCMSRevocationRef()
	{
		super();
	}

	/**
	 * Frees every owned ID before freeing the lists themselves. Each holder array lets freeAndNil
	 * replace the reference, and whatever it leaves is written back to the field; the byte arrays
	 * go through releaseArrays the same way.
	 */
	@Override
	public void Destroy()
	{
		clearOCSPIDs();
		clearCRLIDs();
		Object[] ocspHolder = {FOCSPIDs};
		SBUtils.freeAndNil(ocspHolder);
		FOCSPIDs = (ArrayList)ocspHolder[0];
		Object[] crlHolder = {FCRLIDs};
		SBUtils.freeAndNil(crlHolder);
		FCRLIDs = (ArrayList)crlHolder[0];
		byte[][] temp = new byte [1][];
		ArrayHelper.initialize(temp, 0);
			temp[0] = FOtherRevType;
		byte[][] temp2 = new byte [1][];
		ArrayHelper.initialize(temp2, 0);
			temp2[0] = FOtherRevRefs;
		SBUtils.releaseArrays(temp, temp2);
			FOtherRevType = temp[0];
			FOtherRevRefs = temp2[0];
		super.Destroy();
	}

	/**
	 * Appends a new empty CRL ID and returns its index in FCRLIDs; callers pass that index to
	 * getCRLID to fill the ID in.
	 */
	public final int addCRLID()
	{
		TElCMSCRLValidatedID tempObj = null;
		int result;
		tempObj = new TElCMSCRLValidatedID();
		result = FCRLIDs.add_2(tempObj);
		return result;
	}

	/**
	 * OCSP counterpart of addCRLID: appends an empty ID and returns its index.
	 */
	public final int addOCSPID()
	{
		TElCMSOCSPResponsesID tempObj = null;
		int result;
		tempObj = new TElCMSOCSPResponsesID();
		result = FOCSPIDs.add_2(tempObj);
		return result;
	}

	/**
	 * Frees every CRL ID and then empties the list; with an empty list the loop runs no
	 * iterations.
	 */
	public final void clearCRLIDs()
	{
		for (int i = 0, stop = FCRLIDs.getCount() - 1; i <= stop; i++)
		{
			((TElCMSCRLValidatedID)FCRLIDs.getItem(i)).Free();
		}
		FCRLIDs.clear();
	}

	public final void clearOCSPIDs()
	{
		for (int i = 0, stop = FOCSPIDs.getCount() - 1; i <= stop; i++)
		{
			((TElCMSOCSPResponsesID)FOCSPIDs.getItem(i)).Free();
		}
		FOCSPIDs.clear();
	}

	public final TElCMSCRLValidatedID getCRLID(int index)
	{
		TElCMSCRLValidatedID result;
		result = (TElCMSCRLValidatedID)FCRLIDs.getItem(index);
		return result;
	}

	public final int getCRLIDCount()
	{
		int result;
		result = FCRLIDs.getCount();
		return result;
	}

	public final TElCMSOCSPResponsesID getOCSPID(int index)
	{
		TElCMSOCSPResponsesID result;
		result = (TElCMSOCSPResponsesID)FOCSPIDs.getItem(index);
		return result;
	}

	public final int getOCSPIDCount()
	{
		int result;
		result = FOCSPIDs.getCount();
		return result;
	}

	/**
	 * Returns the stored array itself, not a copy, unlike the setter.
	 */
	public byte[] getOtherRevRefs()
	{
		return FOtherRevRefs;
	}

	public byte[] getOtherRevType()
	{
		return FOtherRevType;
	}

	/**
	 * Initializes the revocation reference object from the CRL and OCSP response lists supplied
	 *
	 * @param crls   list of CRLs
	 * @param ocsps   list of OCSP responses
	 */
	public final void import_(ArrayList crls, ArrayList ocsps)
	{
		TElAbstractCRL crl;
		TElOCSPResponse ocsp;
		int id;

		// Existing IDs are kept and new ones are appended. Each is imported with the fixed init
		// mode set 28929, which import3 lets the caller choose instead.
		for (int i = 0, stop = crls.getCount() - 1; i <= stop; i++)
		{
			crl = (TElAbstractCRL)crls.getItem(i);
			id = addCRLID();
			getCRLID(id).import_(crl, 28929);
		}

		for (int i = 0, stop = ocsps.getCount() - 1; i <= stop; i++)
		{
			ocsp = (TElOCSPResponse)ocsps.getItem(i);
			id = addOCSPID();
			getOCSPID(id).import_(ocsp, 28929);
		}
	}

	/**
	 * Initializes the revocation reference object from the revocation storage supplied
	 *
	 * @param crls   storage of CRLs
	 * @param ocsps   list of OCSP responses
	 */
	public final void import2(TElMemoryCRLStorage crls, ArrayList ocsps)
	{
		TElAbstractCRL crl;
		TElOCSPResponse ocsp;
		int id;

		// Same as import_, except that the CRLs are taken from the storage by index through
		// getCRL.
		for (int i = 0, stop = crls.getCount() - 1; i <= stop; i++)
		{
			crl = crls.getCRL(i);
			id = addCRLID();
			getCRLID(id).import_(crl, 28929);
		}

		for (int i = 0, stop = ocsps.getCount() - 1; i <= stop; i++)
		{
			ocsp = (TElOCSPResponse)ocsps.getItem(i);
			id = addOCSPID();
			getOCSPID(id).import_(ocsp, 28929);
		}
	}

	/**
	 * Initializes the revocation reference object from the revocation storage supplied
	 *
	 * @param crls   storage of CRLs
	 * @param ocsps   list of OCSP responses
	 * @param initModeSet   initialization mode set passed to each imported ID
	 */
	public final void import3(TElMemoryCRLStorage crls, ArrayList ocsps, int initModeSet)
	{
		TElAbstractCRL crl;
		TElOCSPResponse ocsp;
		int id;

		for (int i = 0, stop = crls.getCount() - 1; i <= stop; i++)
		{
			crl = crls.getCRL(i);
			id = addCRLID();
			getCRLID(id).import_(crl, initModeSet);
		}

		for (int i = 0, stop = ocsps.getCount() - 1; i <= stop; i++)
		{
			ocsp = (TElOCSPResponse)ocsps.getItem(i);
			id = addOCSPID();
			getOCSPID(id).import_(ocsp, initModeSet);
		}
	}

	/**
	 * Appends IDs parsed from a SEQUENCE of up to three optional fields, in the order [0] CRLs,
	 * [1] OCSPs, [2] other; existing IDs and other-rev values are not cleared first. A wrong outer
	 * tag or more than three fields throws EElCMSError, while a field whose inner nesting does not
	 * match is passed over without error.
	 */
	public final void loadFromTag(TElASN1ConstrainedTag tag)
	{
		TElASN1ConstrainedTag tempTag1;
		TElASN1ConstrainedTag tempTag2;
		TElASN1ConstrainedTag tempTag3;
		TElASN1CustomTag temp;
		int idx;
		int id;
		
		if (((tag.getTagId() & 0xFF) != 0x30) || (tag.getCount() > 3))
		{
			throw new EElCMSError(0x2402, "Invalid revocation references");
		}
		if (tag.getCount() > 0)
		{
			// idx is the position of the next unread field and advances only past a field with the
			// expected tag, so when there is no [0] field, field 0 is tested as [1].
			idx = 0;
			if (tag.getField(idx).checkType((byte)0xa0, true))
			{
				tempTag1 = (TElASN1ConstrainedTag)tag.getField(idx);
				if ((tempTag1.getCount() == 1) && tempTag1.getField(0).checkType((byte)0x30, true))
				{
					tempTag2 = (TElASN1ConstrainedTag)tempTag1.getField(0);
					if ((tempTag2.getCount() == 1) && tempTag2.getField(0).checkType((byte)0x30, true))
					{
						tempTag3 = (TElASN1ConstrainedTag)tempTag2.getField(0);
						for (int i = 0, stop = tempTag3.getCount() - 1; i <= stop; i++)
						{
							// List elements that are not constrained SEQUENCEs are skipped.
							if (tempTag3.getField(i).checkType((byte)0x30, true))
							{
								// The ID is added before parsing so that on failure its index is
								// known and removeCRLID drops only this last entry;
								// SBBaseClasses.defaultExceptionHandler decides whether the
								// exception propagates instead.
								id = addCRLID();
								try 
								{
									getCRLID(id).loadFromTag((TElASN1ConstrainedTag)tempTag3.getField(i));
								}
								catch (Exception e)
								{
									if (SBBaseClasses.defaultExceptionHandler(e, ""))
										throw e;
									removeCRLID(id); // avoid adding corrupt ID
								}
							}
						}
					}
				}
				// Advances even when the inner structure did not match, so a malformed [0] field
				// is still consumed.
				idx++;
			}
			else idx = 0;

			if (tag.getCount() > idx)
			{
				if (tag.getField(idx).checkType((byte)0xa1, true))
				{
					tempTag1 = (TElASN1ConstrainedTag)tag.getField(idx);
					if ((tempTag1.getCount() == 1) && tempTag1.getField(0).checkType((byte)0x30, true))
					{
						tempTag2 = (TElASN1ConstrainedTag)tempTag1.getField(0);
						if ((tempTag2.getCount() == 1) && tempTag2.getField(0).checkType((byte)0x30, true))
						{
							tempTag3 = (TElASN1ConstrainedTag)tempTag2.getField(0);
							for (int i = 0, stop = tempTag3.getCount() - 1; i <= stop; i++)
							{
								if (tempTag3.getField(i).checkType((byte)0x30, true))
								{
									id = addOCSPID();
									try 
									{
										getOCSPID(id).loadFromTag((TElASN1ConstrainedTag)tempTag3.getField(i));
									}
									catch (Exception e)
									{
										if (SBBaseClasses.defaultExceptionHandler(e, ""))
											throw e;
										removeOCSPID(id); // avoid adding corrupt ID
									}
								}
							}
						}
					}
					idx++;
				}

				// The [2] field needs one SEQUENCE holding exactly two elements, the first of them
				// a primitive OID.
				if ((tag.getCount() > idx) && tag.getField(idx).checkType((byte)0xa2, true))
				{
					/* other revocation references: keep the type OID and the raw encoded element */
					tempTag1 = (TElASN1ConstrainedTag)tag.getField(idx);
					if ((tempTag1.getCount() == 1) && tempTag1.getField(0).checkType((byte)0x30, true))
					{
						tempTag2 = (TElASN1ConstrainedTag)tempTag1.getField(0);
						if ((tempTag2.getCount() == 2) && tempTag2.getField(0).checkType((byte)0x06, false))
						{
							FOtherRevType = ((TElASN1SimpleTag)tempTag2.getField(0)).getContent();
							temp = tempTag2.getField(1);
							byte[][] temp2 = new byte [1][];
							ArrayHelper.initialize(temp2, 0);
							    temp2[0] = FOtherRevRefs;
							// The first saveToBuffer call, given a length of 0, reports the needed
							// size through refsLength. The array is resized to that size, the
							// later call fills it, and the final resize trims it to the written
							// length.
							int[] refsLength = new int[] { 0 };
							temp.saveToBuffer(temp2, refsLength);
							FOtherRevRefs = temp2[0];
							FOtherRevRefs = (byte[])ArrayHelper.resize(FOtherRevRefs, new byte[refsLength[0]], false, true);
							temp = tempTag2.getField(1);
							temp2 = new byte [1][];
							ArrayHelper.initialize(temp2, 0);
							    temp2[0] = FOtherRevRefs;
							temp.saveToBuffer(temp2, refsLength);
							FOtherRevRefs = temp2[0];
							FOtherRevRefs = (byte[])ArrayHelper.resize(FOtherRevRefs, new byte[refsLength[0]], false, true);
						}
					}
				}
			}
		}
	}

	/**
	 * Frees the ID and then removes it, so every later entry shifts down by one index.
	 */
	public final void removeCRLID(int index)
	{
		((TElCMSCRLValidatedID)FCRLIDs.getItem(index)).Free();
		FCRLIDs.removeAt(index);
	}

	public final void removeOCSPID(int index)
	{
		((TElCMSOCSPResponsesID)FOCSPIDs.getItem(index)).Free();
		FOCSPIDs.removeAt(index);
	}

	/**
	 * Stores a copy, so later changes to the caller's array do not affect this object.
	 */
	public final void setOtherRevRefs(byte[] value)
	{
		FOtherRevRefs = SBBufferUtils.cloneArray(value);
	}

	public final void setOtherRevType(byte[] value)
	{
		FOtherRevType = SBBufferUtils.cloneArray(value);
	}
}
