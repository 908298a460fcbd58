/*
 * Holds the fields of a CRL issuing distribution point extension and converts them to and from
 * DER. getValue builds a SEQUENCE whose optional members are context tags [0] to [5] in this
 * order: distribution point names, user-certs flag, CA-certs flag, reason bits, indirect-CRL flag
 * and attribute-certs flag. Each member is written only when its field is set or non-empty.
 * setValue walks the same order with a running offset, so a member is recognised only if it
 * follows the ones before it. Reason flags are kept as an internal bit mask and remapped to bit
 * string positions on both paths.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElIssuingDistributionPointCRLExtension extends TElCustomExtension
{
	/**
	 * Created in the constructor and not null until Destroy. clear, getValue and setValue all use
	 * it directly.
	 */
	protected TElGeneralNames FDistributionPoint;
	/**
	 * Internal reason mask, encoded only when FReasonFlagsIncluded is true.
	 */
	protected int FReasonFlags;
	protected boolean FReasonFlagsIncluded, FOnlyContainsUserCerts, FOnlyContainsCACerts, FOnlyContainsAttributeCerts, FIndirectCRL;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy()
	{
		Object[] pointRef = {FDistributionPoint};
		SBUtils.freeAndNil(pointRef);
		FDistributionPoint = (TElGeneralNames) pointRef[0];
		super.Destroy();
	}

	@Override
	public void clear()
	{
		// Empties the names in place rather than replacing the object, so a reference returned by
		// getDistributionPoint stays the live list.
		FDistributionPoint.clear();

		FReasonFlags = 0;

		FOnlyContainsUserCerts = false;
		FOnlyContainsCACerts = false;
		FOnlyContainsAttributeCerts = false;

		FIndirectCRL = false;

		FReasonFlagsIncluded = false;
	}

	public TElGeneralNames getDistributionPoint()
	{
		TElGeneralNames result;

		result = FDistributionPoint;
		return result;
	}

	public boolean getIndirectCRL()
	{
		boolean result;

		result = FIndirectCRL;
		return result;
	}

	@Override
	public byte[] getOID()
	{
		byte[] result;

		result = TByteArrayConst.assign_2(SBCRL.SB_OID_EXT_ISSUINGDISTRIBUTIONPOINT);
		return result;
	}

	public boolean getOnlyContainsAttributeCerts()
	{
		boolean result;

		result = FOnlyContainsAttributeCerts;
		return result;
	}

	public boolean getOnlyContainsCACerts()
	{
		boolean result;

		result = FOnlyContainsCACerts;
		return result;
	}

	public boolean getOnlyContainsUserCerts()
	{
		boolean result;

		result = FOnlyContainsUserCerts;
		return result;
	}

	public int getOnlySomeReasons()
	{
		int result;

		result = FReasonFlags;
		return result;
	}

	public boolean getReasonFlagsIncluded()
	{
		boolean result;

		result = FReasonFlagsIncluded;
		return result;
	}

	@Override
	public byte[] getValue()
	{
		byte[] result;

		int size;
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			tag.setTagId((byte)48);

			TElASN1ConstrainedTag sub;
			// The names are nested in two [0] constructed tags (tag byte 0xA0). The inner tag id
			// is set after saveToTag, so it ends up as [0] whatever saveToTag assigned.
			if (FDistributionPoint.getCount() > 0)
			{
				sub = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
				sub.setTagId((byte)-96);
				sub = (TElASN1ConstrainedTag) sub.getField(sub.addField(true));
				FDistributionPoint.saveToTag(sub);
				sub.setTagId((byte)-96);
			}

			int reasons;
			if (FOnlyContainsUserCerts)
			{
				// Each flag member is written as BOOLEAN true and then retagged, here to [1]
				// primitive (0x81). A false flag produces no member at all.
				TElASN1SimpleTag sub2 = (TElASN1SimpleTag) tag.getField(tag.addField(false));
				SBASN1Tree.asn1WriteBoolean(sub2, true);
				sub2.setTagId((byte)-127);
			}

			if (FOnlyContainsCACerts)
			{
				TElASN1SimpleTag sub2 = (TElASN1SimpleTag) tag.getField(tag.addField(false));
				SBASN1Tree.asn1WriteBoolean(sub2, true);
				sub2.setTagId((byte)-126);
			}

			if (FReasonFlagsIncluded)
			{
				TElASN1SimpleTag sub2 = (TElASN1SimpleTag) tag.getField(tag.addField(false));
				// map the reason flags onto the bit positions of the encoded bit string
				reasons = 0;
				// Flags 1 and 128 to 1024 keep their values, while flags 2 to 64 are reversed onto
				// bits 64 down to 2. For example, flags 6 (2 and 4) become reasons 96 (64 and 32).
				if ((FReasonFlags & 1024) == 1024)
					reasons = reasons | 1024;
				if ((FReasonFlags & 512) == 512)
					reasons = reasons | 512;
				if ((FReasonFlags & 256) == 256)
					reasons = reasons | 256;
				if ((FReasonFlags & 128) == 128)
					reasons = reasons | 128;
				if ((FReasonFlags & 1) == 1)
					reasons = reasons | 1;
				if ((FReasonFlags & 2) == 2)
					reasons = reasons | 64;
				if ((FReasonFlags & 4) == 4)
					reasons = reasons | 32;
				if ((FReasonFlags & 8) == 8)
					reasons = reasons | 16;
				if ((FReasonFlags & 16) == 16)
					reasons = reasons | 8;
				if ((FReasonFlags & 32) == 32)
					reasons = reasons | 4;
				if ((FReasonFlags & 64) == 64)
					reasons = reasons | 2;

				byte[] content_bs;
				// Reasons that fit in one byte are written as a one-byte bit string, otherwise as
				// two big-endian bytes. For example, 96 gives the single byte 0x60 and 1024 gives
				// 0x04 0x00.
				if (reasons <= 0xFF)
					content_bs = SBASN1.writeBitString(SBBufferUtils.getByteArrayFromByte((byte)(reasons & 0xFF)));
				else
					content_bs = SBASN1.writeBitString(SBBufferUtils.getByteArrayFromWordBE((short)reasons));
				// The leading byte of the encoded bit string is its tag, which is replaced here
				// with [3] primitive (0x83). With the header turned off, the tag writes this
				// content as it is, so the replaced tag is what appears in the output.
				content_bs[0] = (byte)-125;
				sub2.setWriteHeader(false);
				sub2.setContent(content_bs);

				byte[][] contentRef = new byte[1][];
				ArrayHelper.initByteArrays(contentRef, 0);
				contentRef[0] = content_bs;
				SBUtils.releaseArray(contentRef);
			}

			if (FIndirectCRL)
			{
				TElASN1SimpleTag sub2 = (TElASN1SimpleTag) tag.getField(tag.addField(false));
				SBASN1Tree.asn1WriteBoolean(sub2, true);
				sub2.setTagId((byte)-124);
			}

			if (FOnlyContainsAttributeCerts)
			{
				TElASN1SimpleTag sub2 = (TElASN1SimpleTag) tag.getField(tag.addField(false));
				SBASN1Tree.asn1WriteBoolean(sub2, true);
				sub2.setTagId((byte)-123);
			}

			// the first save only reports the required buffer size
			byte[][] bufRef = new byte[1][];
			ArrayHelper.initByteArrays(bufRef, 0);
			bufRef[0] = new byte[0];
			int[] sizeRef = new int[1];
			int[] probeSize = {0};
			tag.saveToBuffer(bufRef, probeSize);
			byte[] probed = bufRef[0];
			size = probeSize[0];
			// The buffer is sized to the probed length and filled by the second save. The result
			// is then trimmed to the length that save reports in sizeRef.
			byte[] buf = (byte[]) ArrayHelper.resizeArray(probed, new byte[size], false, true);
			sizeRef[0] = size;
			byte[][] outRef = new byte[1][];
			ArrayHelper.initByteArrays(outRef, 0);
			outRef[0] = buf;
			tag.saveToBuffer(outRef, sizeRef);
			result = (byte[]) ArrayHelper.resizeArray(outRef[0], new byte[sizeRef[0]], false, true);
		}
		finally
		{
			// The tag tree is freed in finally, so it is released even when encoding throws.
			Object[] tagRef = {tag};
			SBUtils.freeAndNil(tagRef);
			tag = (TElASN1ConstrainedTag) tagRef[0];
		}
		return result;
	}

	public void setIndirectCRL(boolean value)
	{
		FIndirectCRL = value;
	}

	@Override
	public void setOID(byte[]  value)
	{

	}

	public void setOnlyContainsAttributeCerts(boolean value)
	{
		FOnlyContainsAttributeCerts = value;
	}

	public void setOnlyContainsCACerts(boolean value)
	{
		FOnlyContainsCACerts = value;
	}

	public void setOnlyContainsUserCerts(boolean value)
	{
		FOnlyContainsUserCerts = value;
	}

	public void setOnlySomeReasons(int value)
	{
		FReasonFlags = value;
	}

	public void setReasonFlagsIncluded(boolean value)
	{
		FReasonFlagsIncluded = value;
	}

	@Override
	public void setValue(byte[] Value)
	{
		int offset;
		byte[] bs_content;

		super.setValue(Value);

		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// Parsing proceeds only if the buffer loads and its first element is constructed;
			// otherwise no field is changed. Fields absent from the input keep whatever values
			// they held before this call.
			if (tag.loadFromBuffer(Value) && (tag.getCount() >= 1) && tag.getField(0).getIsConstrained())
			{
				TElASN1ConstrainedTag tag2 = (TElASN1ConstrainedTag) tag.getField(0);
				offset = 0;

				if ((tag2.getCount() > 0) && tag2.getField(0).checkType((byte)-96, true))
				{
					TElASN1ConstrainedTag tag3 = (TElASN1ConstrainedTag) tag2.getField(0);
					if ((tag3.getCount() > 0) && tag3.getField(0).checkType((byte)-96, true))
						FDistributionPoint.loadFromTag((TElASN1ConstrainedTag) tag3.getField(0), false);
					// The offset moves past an outer [0] even when its inner tag is not [0]. In
					// that case the names are left as they were.
					offset ++;
				}

				// Each optional member is tested at the current offset, and the offset moves on
				// only on a match. Missing members are therefore skipped, but a member out of
				// order is not found.
				if ((tag2.getCount() > offset) && tag2.getField(offset).checkType((byte)-127, false))
				{
					FOnlyContainsUserCerts = SBASN1Tree.asn1ReadBoolean((TElASN1SimpleTag) tag2.getField(offset));
					offset ++;
				}

				if ((tag2.getCount() > offset) && tag2.getField(offset).checkType((byte)-126, false))
				{
					FOnlyContainsCACerts = SBASN1Tree.asn1ReadBoolean((TElASN1SimpleTag) tag2.getField(offset));
					offset ++;
				}

				int reasons;
				if ((tag2.getCount() > offset) && tag2.getField(offset).checkType((byte)-125, false))
				{
					// Finding the [3] member sets the included flag even when its content decodes
					// to no reason bits.
					FReasonFlagsIncluded = true;
					bs_content = ((TElASN1SimpleTag) tag2.getField(offset)).getContent();
					// Content byte 0 is the unused-bits count. Bytes 1 and 2 hold the reason bits,
					// with byte 1 in the high eight bits.
					if ((bs_content != null && bs_content.length > 2))
						reasons = ((bs_content[1] & 0xFF) << 8) | (bs_content[2] & 0xFF);
					else if ((bs_content != null && bs_content.length == 2))
						reasons = bs_content[1] & 0xFF;
					else
						reasons = 0;
					byte[][] contentRef = new byte[1][];
					ArrayHelper.initByteArrays(contentRef, 0);
					contentRef[0] = bs_content;
					SBUtils.releaseArray(contentRef);

					// Reverses the encoding map. A two-byte content whose second byte is 0x60
					// gives reasons 96, which sets flags 2 and 4, a mask of 6.
					FReasonFlags = 0;
					if ((reasons & 1024) == 1024)
						FReasonFlags = FReasonFlags | 1024;
					if ((reasons & 512) == 512)
						FReasonFlags = FReasonFlags | 512;
					if ((reasons & 256) == 256)
						FReasonFlags = FReasonFlags | 256;
					if ((reasons & 128) == 128)
						FReasonFlags = FReasonFlags | 128;
					if ((reasons & 64) == 64)
						FReasonFlags = FReasonFlags | 2;
					if ((reasons & 32) == 32)
						FReasonFlags = FReasonFlags | 4;
					if ((reasons & 16) == 16)
						FReasonFlags = FReasonFlags | 8;
					if ((reasons & 8) == 8)
						FReasonFlags = FReasonFlags | 16;
					if ((reasons & 4) == 4)
						FReasonFlags = FReasonFlags | 32;
					if ((reasons & 2) == 2)
						FReasonFlags = FReasonFlags | 64;
					if ((reasons & 1) == 1)
						FReasonFlags = FReasonFlags | 1;

					offset ++;
				}

				if ((tag2.getCount() > offset) && tag2.getField(offset).checkType((byte)-124, false))
				{
					FIndirectCRL = SBASN1Tree.asn1ReadBoolean((TElASN1SimpleTag) tag2.getField(offset));
					offset ++;
				}

				// No offset increment is needed here, since nothing is read after this member.
				if ((tag2.getCount() > offset) && tag2.getField(offset).checkType((byte)-123, false))
					FOnlyContainsAttributeCerts = SBASN1Tree.asn1ReadBoolean((TElASN1SimpleTag) tag2.getField(offset));
			}
		}
		finally
		{
			Object[] tagRef = {tag};
			SBUtils.freeAndNil(tagRef);
			tag = (TElASN1ConstrainedTag) tagRef[0];
		}
	}

	public TElIssuingDistributionPointCRLExtension()
	{

		// The names object is created here and owned by this extension until Destroy frees it.
		FDistributionPoint = new TElGeneralNames();

		FReasonFlagsIncluded = false;
	}

	public static void fpc_init_typed_consts_helper()
	{

	}
}
