/*
 * Holds the extensions of one CRL entry, keeping four known types in dedicated fields and every
 * other extension in FOtherExtensions. The bitmask FIncluded records which known fields are
 * present: 1 is reason code, 2 hold instruction, 4 invalidity date and 8 certificate issuer.
 * addExtension sets these bits, and saveToTag writes only the flagged fields, followed by the
 * other extensions in list order. loadFromTag walks an Extensions SEQUENCE and passes each OID,
 * critical flag and OCTET STRING content to addExtension. assign copies a source by saving it to a
 * temporary tag and loading that tag here.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElCRLEntryExtensions extends DestructibleObject
{
	/**
	 * Bits 1, 2, 4 and 8 select which known extensions saveToTag writes; setIncluded replaces the
	 * whole mask.
	 */
	int FIncluded;
	ArrayList FOtherExtensions;
	TElReasonCodeCRLExtension FReasonCode;
	TElHoldInstructionCodeCRLExtension FHoldInstructionCode;
	TElInvalidityDateCRLExtension FInvalidityDate;
	TElCertificateIssuerCRLExtension FCertificateIssuer;
	/**
	 * Pushed into each extension just before it is saved.
	 */
	boolean FSaveDefaultASN1Tags;
	/**
	 * Becomes true only when loadFromTag reaches the end without returning an error.
	 */
	boolean FLoaded;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElCRLEntryExtensions()
	{
		super();
		FOtherExtensions = new ArrayList();
		FReasonCode = new TElReasonCodeCRLExtension();
		FHoldInstructionCode = new TElHoldInstructionCodeCRLExtension();
		FInvalidityDate = new TElInvalidityDateCRLExtension();
		FCertificateIssuer = new TElCertificateIssuerCRLExtension();
		FSaveDefaultASN1Tags = false;
		FLoaded = false;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		clearList();
		super.Destroy();
	}

	public final void assign(TElCRLEntryExtensions source)
	{
		if (source == null)
		{
			return;
		}
		TElASN1ConstrainedTag tag = new TElASN1ConstrainedTag();
		try
		{
			// Loaded extensions are added to what this object already holds, because loadFromTag
			// neither clears the list nor resets FIncluded.
			source.saveToTag(tag);
			loadFromTag(tag);
		}
		finally
		{
			Object[] os = {tag};
			SBUtils.freeAndNil(os);
			tag = (TElASN1ConstrainedTag)os[0];
		}
	}

	public final void clearList()
	{
		// Frees each extension object first and then empties the list in one call; an empty list
		// skips the loop.
		int tmp = FOtherExtensions.getCount() - 1;
		if (tmp >= 0)
		{
			int i = -1;
			do
			{
				i++;
				Object[] os = {(TElCustomExtension)FOtherExtensions.getItem(i)};
				SBUtils.freeAndNil(os);
				TElCustomExtension tmpVar = (TElCustomExtension)os[0];
			} while (!(tmp <= i));
		}
		FOtherExtensions.clear();
	}

	public TElCertificateIssuerCRLExtension getCertificateIssuer()
	{
		return FCertificateIssuer;
	}

	public TElHoldInstructionCodeCRLExtension getHoldInstructionCode()
	{
		return FHoldInstructionCode;
	}

	public int getIncluded()
	{
		return FIncluded;
	}

	public TElInvalidityDateCRLExtension getInvalidityDate()
	{
		return FInvalidityDate;
	}

	public final int getOtherCount()
	{
		return FOtherExtensions.getCount();
	}

	public final TElCustomExtension getOtherExtension(int Index)
	{
		return (TElCustomExtension)FOtherExtensions.getItem(Index);
	}

	public TElReasonCodeCRLExtension getReasonCode()
	{
		return FReasonCode;
	}

	public boolean getSaveDefaultASN1Tags()
	{
		return FSaveDefaultASN1Tags;
	}

	public final int loadFromTag(TElASN1ConstrainedTag tag)
	{
		int i;
		// Returns 8705 on any structural mismatch and 0 on success; extensions added before a bad
		// entry stay added.
		if ((0xFF & tag.getTagId()) != 0x30)
		{
			return 8705;
		}
		int tmp = tag.getCount() - 1;
		if (tmp >= 0)
		{
			i = -1;
			do
			{
				i++;
				// Each entry must be a constructed SEQUENCE with at least two fields, the first of
				// them a primitive OBJECT IDENTIFIER (0x06).
				if (!tag.getField(i).getIsConstrained() || ((0xFF & tag.getField(i).getTagId()) != 0x30))
				{
					return 8705;
				}
				TElASN1ConstrainedTag at = (TElASN1ConstrainedTag)tag.getField(i);
				if ((at.getCount() < 2) || at.getField(0).getIsConstrained() || ((0xFF & at.getField(0).getTagId()) != 0x06))
				{
					return 8705;
				}
				byte[] oid = ((TElASN1SimpleTag)at.getField(0)).getContent();
				boolean cr = false;
				int ind = 1;
				// Only an entry of exactly three fields has a middle BOOLEAN (0x01), which is
				// critical when its first content byte is non-zero, with empty content counting as
				// false; any other count reads the value from field 1.
				if (at.getCount() == 3)
				{
					if (at.getField(1).getIsConstrained() || ((0xFF & at.getField(1).getTagId()) != 0x01))
					{
						return 8705;
					}
					cr = (((byte[])(((TElASN1SimpleTag)at.getField(1)).getContent())) != null) && (((TElASN1SimpleTag)at.getField(1)).getContent().length != 0) && ((0xff & ((TElASN1SimpleTag)at.getField(1)).getContent()[0]) != 0);
					ind++;
				}
				// The value must be a primitive OCTET STRING (0x04), and only its content bytes
				// are passed on.
				if (at.getField(ind).getIsConstrained() || ((0xFF & at.getField(ind).getTagId()) != 0x04))
				{
					return 8705;
				}
				byte[] val = ((TElASN1SimpleTag)at.getField(ind)).getContent();
				addExtension(oid, cr, val);
			} while (!(tmp <= i));
		}
		FLoaded = true;
		return 0;
	}

	public final void saveToTag(TElASN1ConstrainedTag tag)
	{
		// Known extensions are written first, in the bit order 1, 2, 4, 8, then the others in list
		// order; a field whose bit is clear is skipped even if it holds data.
		tag.setTagId((byte)0x30);
		if ((FIncluded & 1) == 1)
		{
			TElASN1ConstrainedTag at = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
			FReasonCode.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			FReasonCode.saveToTag(at);
		}
		if ((FIncluded & 2) == 2)
		{
			TElASN1ConstrainedTag at = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
			FHoldInstructionCode.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			FHoldInstructionCode.saveToTag(at);
		}
		if ((FIncluded & 4) == 4)
		{
			TElASN1ConstrainedTag at = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
			FInvalidityDate.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			FInvalidityDate.saveToTag(at);
		}
		if ((FIncluded & 8) == 8)
		{
			TElASN1ConstrainedTag at = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
			FCertificateIssuer.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			FCertificateIssuer.saveToTag(at);
		}
		int tmp = getOtherCount() - 1;
		if (tmp >= 0)
		{
			int i = -1;
			do
			{
				i++;
				TElASN1ConstrainedTag at = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
				getOtherExtension(i).setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
				getOtherExtension(i).saveToTag(at);
			} while (!(tmp <= i));
		}
	}

	public void setIncluded(int Val)
	{
		FIncluded = Val;
	}

	public final void setOtherCount(int Count)
	{
		// Grows by appending empty TElCustomExtension objects; shrinking frees indexes Count to
		// the end and then removes that range, so 5 down to 2 frees indexes 2, 3 and 4.
		while (FOtherExtensions.getCount() < Count)
		{
			FOtherExtensions.add_2(new TElCustomExtension());
		}
		if (FOtherExtensions.getCount() > Count)
		{
			int tmp = FOtherExtensions.getCount() - 1;
			if (tmp >= Count)
			{
				// Starts at Count - 1 because the loop increments i before using it.
				int i = Count - 1;
				do
				{
					i++;
					Object[] os = {(TElCustomExtension)FOtherExtensions.getItem(i)};
					SBUtils.freeAndNil(os);
					TElCustomExtension tmpVar = (TElCustomExtension)os[0];
				} while (!(tmp <= i));
			}
			FOtherExtensions.removeRange(Count, FOtherExtensions.getCount());
		}
	}

	public final int addExtension(byte[] oid, int oidOffset, int oidLength, boolean critical, byte[] value, int valueOffset, int valueLength)
	{
		TElCustomExtension extension;
		// A matching OID frees the object in its field and installs a new one, so the last
		// occurrence wins, while each unrecognised OID, duplicates included, gets a new list
		// entry.
		if (SBBufferUtils.compareContent(oid, oidOffset, oidLength, TByteArrayConst.assign_2(SBCRL.SB_OID_EXT_REASONCODE)))
		{
			Object[] os = {FReasonCode};
			SBUtils.freeAndNil(os);
			FReasonCode = (TElReasonCodeCRLExtension)os[0];
			TElReasonCodeCRLExtension tmp;
			tmp = new TElReasonCodeCRLExtension();
			extension = tmp;
			FReasonCode = tmp;
			FIncluded = FIncluded | 1;
		}
		else if (SBBufferUtils.compareContent(oid, oidOffset, oidLength, TByteArrayConst.assign_2(SBCRL.SB_OID_EXT_HOLDINSTRUCTIONCODE)))
		{
			Object[] os = {FHoldInstructionCode};
			SBUtils.freeAndNil(os);
			FHoldInstructionCode = (TElHoldInstructionCodeCRLExtension)os[0];
			TElHoldInstructionCodeCRLExtension tmp;
			tmp = new TElHoldInstructionCodeCRLExtension();
			extension = tmp;
			FHoldInstructionCode = tmp;
			FIncluded = FIncluded | 2;
		}
		else if (SBBufferUtils.compareContent(oid, oidOffset, oidLength, TByteArrayConst.assign_2(SBCRL.SB_OID_EXT_INVALIDITYDATE)))
		{
			// The invalidity date reuses its existing object, and the setValue call below
			// overwrites its value.
			FIncluded = FIncluded | 4;
			extension = FInvalidityDate;
		}
		else if (SBBufferUtils.compareContent(oid, oidOffset, oidLength, TByteArrayConst.assign_2(SBCRL.SB_OID_EXT_CERTIFICATEISSUER)))
		{
			Object[] os = {FCertificateIssuer};
			SBUtils.freeAndNil(os);
			FCertificateIssuer = (TElCertificateIssuerCRLExtension)os[0];
			TElCertificateIssuerCRLExtension tmp;
			tmp = new TElCertificateIssuerCRLExtension();
			extension = tmp;
			FCertificateIssuer = tmp;
			FIncluded = FIncluded | 8;
		}
		else
		{
			extension = new TElCustomExtension();
			FOtherExtensions.add_2(extension);
		}
		// Value, OID and critical flag are set in that order on whichever object was chosen; the
		// method returns 0 on every path.
		extension.setValue(SBBufferUtils.cloneArray(value, valueOffset, valueLength));
		extension.setOID2(oid, oidOffset, oidLength);
		extension.setCritical(critical);
		return 0;
	}

	public final int addExtension(byte[] oid, boolean critical, byte[] value)
	{
		// A null oid or value is passed on with length 0.
		return addExtension(oid, 0, (oid != null) ? oid.length : 0,
							critical, value, 0, (value != null) ? value.length : 0);
	}

	public void setSaveDefaultASN1Tags(boolean Value)
	{
		FSaveDefaultASN1Tags = Value;
	}

}
