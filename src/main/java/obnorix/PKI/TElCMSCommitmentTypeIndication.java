/*
 * Represents a commitment-type attribute as six fixed proof flags plus a list of custom object
 * identifiers, each encoded as its own SEQUENCE holding an OID. The attribute has several values,
 * so the single-value getValue and setValue throw, and callers use getValues and setValues
 * instead. getValues turns every set flag and custom OID into an encoded entry through
 * formatCommitmentType. setValues reverses that through unformatCommitmentType and maps known OIDs
 * back to flags. The setters and clear mark the value for recalculation.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElByteArrayList;

public class TElCMSCommitmentTypeIndication extends TElCMSProperty
{
	protected boolean FProofOfApproval;
	protected boolean FProofOfCreation;
	protected boolean FProofOfDelivery;
	protected boolean FProofOfOrigin;
	protected boolean FProofOfReceipt;
	protected boolean FProofOfSender;
	/**
	 * Holds OIDs that are not one of the six proof types. setValues stores copies of them here.
	 */
	protected TElByteArrayList FCustomIdentifiers = new TElByteArrayList();

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Returns the encoded bytes of a SEQUENCE whose single element is an OBJECT IDENTIFIER tag,
	 * with the given bytes as its content.
	 */
	public static final byte[] formatCommitmentType(CMSLocalsA _vars, byte[] oid)
	{
		TElASN1SimpleTag identifier;
		TElASN1ConstrainedTag commitment;
		byte[] result;

		commitment = TElASN1ConstrainedTag.createInstance();
		try
		{
			commitment.setTagId((byte) 0x30 /*ASN1_SEQ*/);
            
			identifier = (TElASN1SimpleTag)commitment.getField(commitment.addField(false));

			identifier.setTagId((byte) 0x06 /*ASN1_OBJECT_IDENTIFIER*/);
			identifier.setContent(oid);

			byte[][] tempVar = new byte[1][];
			ArrayHelper.initArray(tempVar, 0);
			tempVar[0] = new byte[0];
			int[] tempVar1 = new int[1];
			int tempVar2 = 0;
			tempVar1[0] = tempVar2;
			// the first call only reports the required buffer size
			commitment.saveToBuffer(tempVar, tempVar1);
			byte[] tempVar3 = tempVar[0];
			tempVar2 = tempVar1[0];
			tempVar3 = (byte[])(ArrayHelper.resize(tempVar3, new byte[tempVar2], false, true));
			tempVar[0] = tempVar3;
			commitment.saveToBuffer(tempVar, tempVar1);
			tempVar3 = tempVar[0];
			tempVar2 = tempVar1[0];
			tempVar3 = (byte[])(ArrayHelper.resize(tempVar3, new byte[tempVar2], false, true));
			result = tempVar3;
		}
		finally
		{
			Object[] commitmentTemp = new Object[]{commitment};
			SBUtils.freeAndNil(commitmentTemp);
			commitment = (TElASN1ConstrainedTag)(commitmentTemp[0]);
		}

		return result;
	}

	/**
	 * Returns the OID content when the input decodes to one SEQUENCE whose first element is an
	 * OID. Any other shape gives an empty array rather than an exception thrown here.
	 */
	public static final byte[] unformatCommitmentType(CMSLocalsA _vars, byte[] commitment)
	{
		byte[] result;
		TElASN1ConstrainedTag tag;
		TElASN1ConstrainedTag sequence;
        
		result = SBUtils.emptyArray();
		tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (tag.loadFromBuffer(commitment))
			{
				if (tag.getCount() == 1)
				{
					if (tag.getField(0).checkType((byte) 0x30 /*ASN1_SEQ*/, true))
                    {
						sequence = (TElASN1ConstrainedTag)tag.getField(0);
						// Only the first element is checked, so a SEQUENCE with more elements
						// after the OID is still accepted.
						if ((sequence.getCount() > 0) && sequence.getField(0).checkType((byte) 0x06 /*ASN1_OBJECT_IDENTIFIER*/, false))
						{
							result = ((TElASN1SimpleTag)sequence.getField(0)).getContent();
						}
					}
				}
			}
		}
		finally
		{
			Object[] tagTemp = new Object[]{tag};
			SBUtils.freeAndNil(tagTemp);
			tag = (TElASN1ConstrainedTag)(tagTemp[0]);
		}

		return result;
	}


	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		Object[] FCustomIdentifiersTemp = new Object[]{this.FCustomIdentifiers};
		SBUtils.freeAndNil(FCustomIdentifiersTemp);
		FCustomIdentifiers = (TElByteArrayList)(FCustomIdentifiersTemp[0]);

		super.Destroy();
	}

	public final void clear()
	{
		// The custom OIDs and all six flags are reset together. setValues relies on this to start
		// from an empty state.
		FCustomIdentifiers.clear();

		FProofOfOrigin = false;
		FProofOfReceipt = false;
		FProofOfDelivery = false;
		FProofOfSender = false;
		FProofOfApproval = false;
		FProofOfCreation = false;

		FRecalculateValue = true;
	}

	public TElByteArrayList getCustomIdentifiers()
	{
		return FCustomIdentifiers;
	}

	@Override
	public byte[] getObjectID()
	{
		return TByteArrayConst.assign_2(SBConstants.SB_OID_COMMITMENT_TYPE);
	}

	public boolean getProofOfApproval()
	{
		return FProofOfApproval;
	}

	public boolean getProofOfCreation()
	{
		return FProofOfCreation;
	}

	public boolean getProofOfDelivery()
	{
		return FProofOfDelivery;
	}

	public boolean getProofOfOrigin()
	{
		return FProofOfOrigin;
	}

	public boolean getProofOfReceipt()
	{
		return FProofOfReceipt;
	}

	public boolean getProofOfSender()
	{
		return FProofOfSender;
	}

	@Override
	public byte[] getValue()
	{
		// The attribute carries several values, so this single-value accessor always throws.
		throw new EElCMSError("This method is not implemented. Use GetValues instead.");
	}

	/**
	 * Appends to the caller's list without clearing it, in a fixed order: origin, receipt,
	 * delivery, sender, approval, creation, then the custom OIDs in list order. For example, with
	 * FProofOfOrigin set and one custom OID, two entries are appended, origin first.
	 */
	public final void getValues(TElByteArrayList values)
	{
		CMSLocalsA _vars = new CMSLocalsA();
		int i;
		int stopVar;

		if (FProofOfOrigin)
			values.add(formatCommitmentType(_vars, 
				TByteArrayConst.assign_2(SBCMS.SB_OID_CTI_PROOF_OF_ORIGIN)));

		if (FProofOfReceipt)
			values.add(formatCommitmentType(_vars, 
				TByteArrayConst.assign_2(SBCMS.SB_OID_CTI_PROOF_OF_RECEIPT)));

		if (FProofOfDelivery)
			values.add(formatCommitmentType(_vars, 
				TByteArrayConst.assign_2(SBCMS.SB_OID_CTI_PROOF_OF_DELIVERY)));

		if (FProofOfSender)
			values.add(formatCommitmentType(_vars, 
				TByteArrayConst.assign_2(SBCMS.SB_OID_CTI_PROOF_OF_SENDER)));

		if (FProofOfApproval)
			values.add(formatCommitmentType(_vars, 
				TByteArrayConst.assign_2(SBCMS.SB_OID_CTI_PROOF_OF_APPROVAL)));

		if (FProofOfCreation)
			values.add(formatCommitmentType(_vars, 
				TByteArrayConst.assign_2(SBCMS.SB_OID_CTI_PROOF_OF_CREATION)));

		// This is the same guarded do-while: an empty custom list gives stopVar -1 and skips the
		// loop.
		stopVar = FCustomIdentifiers.getCount() - 1;

		if (stopVar >= 0)
		{
			i = -1;
			do
			{
				i++;
				values.add(formatCommitmentType(_vars, FCustomIdentifiers.getItem(i)));

			} while (i != stopVar);
		}
	}

	public final void setProofOfApproval(boolean value)
	{
		FProofOfApproval = value;

		FRecalculateValue = true;
	}

	public final void setProofOfCreation(boolean value)
	{
		FProofOfCreation = value;

		FRecalculateValue = true;
	}

	public final void setProofOfDelivery(boolean value)
	{
		FProofOfDelivery = value;

		FRecalculateValue = true;
	}

	public final void setProofOfOrigin(boolean value)
	{
		FProofOfOrigin = value;

		FRecalculateValue = true;
	}

	public final void setProofOfReceipt(boolean value)
	{
		FProofOfReceipt = value;

		FRecalculateValue = true;
	}

	public final void setProofOfSender(boolean value)
	{
		FProofOfSender = value;

		FRecalculateValue = true;
	}

	@Override
	public void setValue(byte[] value)
	{
		throw new EElCMSError("This method is not implemented. Use SetValues instead.");
	}

	/**
	 * Replaces all state from the given entries. For example, entries for proof of origin, a
	 * custom OID X and an unparseable blob set FProofOfOrigin to true, make the custom list [X],
	 * and ignore the blob.
	 */
	public final void setValues(TElByteArrayList values)
	{
		CMSLocalsA _vars = new CMSLocalsA();
		int i;
		int stopVar;
		byte[] value;

		clear();

		stopVar = values.getCount() - 1;

		if (stopVar >= 0)
		{
			i = -1;
			do
			{
				i++;
				value = unformatCommitmentType(_vars, values.getItem(i));

				// An empty result means the entry did not have the expected shape, so it is
				// skipped without error.
				if ((value != null) && (value.length != 0))
                {
					// A repeated known OID only sets its flag again, while a repeated custom OID
					// is added once for each occurrence.
					if (SBBufferUtils.compareContent(value, SBCMS.SB_OID_CTI_PROOF_OF_ORIGIN))
						FProofOfOrigin = true;
					else if (SBBufferUtils.compareContent(value, SBCMS.SB_OID_CTI_PROOF_OF_RECEIPT))
						FProofOfReceipt = true;
					else if (SBBufferUtils.compareContent(value, SBCMS.SB_OID_CTI_PROOF_OF_DELIVERY))
						FProofOfDelivery = true;
					else if (SBBufferUtils.compareContent(value, SBCMS.SB_OID_CTI_PROOF_OF_SENDER))
						FProofOfSender = true;
					else if (SBBufferUtils.compareContent(value, SBCMS.SB_OID_CTI_PROOF_OF_APPROVAL))
						FProofOfApproval = true;
					else if (SBBufferUtils.compareContent(value, SBCMS.SB_OID_CTI_PROOF_OF_CREATION))
						FProofOfCreation = true;
					else
						FCustomIdentifiers.add(SBBufferUtils.cloneArray(value));

					// The extracted OID is released after use. Custom entries keep their own copy
					// made by cloneArray, so they are not affected.
					byte[][] tempVar = new byte[1][];
					ArrayHelper.initArray(tempVar, 0);
					tempVar[0] = value;
					SBUtils.releaseArray(tempVar);
				}

			} while (i != stopVar);
		}
	}

}
