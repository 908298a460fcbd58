/*
 * Holds an ordered list of certificate identifiers as a CMS attribute and converts it to and from
 * its encoded value. add, remove and clear edit the list and set FRecalculateValue. getValue then
 * rebuilds a SEQUENCE from every entry, and setValue parses an encoded SEQUENCE back into new
 * entries. The list owns its TElCMSSignerIdentifier objects, and clear, remove and Destroy free
 * them.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElCMSCertificateRefs extends TElCMSProperty
{
	/**
	 * Holds only TElCMSSignerIdentifier instances created by add. getCertID and remove address
	 * them by index position.
	 */
	protected ArrayList FList = new ArrayList();

	static
	{
		fpc_init_typed_consts_helper();
	}


	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		// Entries are freed before the list itself, so the owned identifiers do not outlive the
		// list.
		clear();

		Object[] FListTemp = new Object[]{this.FList};
		SBUtils.freeAndNil(FListTemp);
		FList = (ArrayList)(FListTemp[0]);

		super.Destroy();
	}

	public final int add()
	{
		int result;

		result = FList.add_2(new TElCMSSignerIdentifier());

		FRecalculateValue = true;

		return result;
	}

	public final void clear()
	{
		int i;
		int stopVar;

		stopVar = FList.getCount() - 1;

		// The do-while runs i from 0 to count - 1. The guard skips it for an empty list, where
		// stopVar is -1.
		if (stopVar >= 0)
		{
			i = -1;
			do
			{
				i++;
				((TElCMSSignerIdentifier) FList.getItem(i)).Free();

			} while (!(i == stopVar));
		}

		FList.clear();

		FRecalculateValue = true;
	}

	public final TElCMSSignerIdentifier getCertID(int index)
	{
		return (TElCMSSignerIdentifier)(FList.getItem(index));
	}

	public final int getCertIDCount()
	{
		return FList.getCount();
	}

	@Override
	public byte[] getObjectID()
	{
		return TByteArrayConst.assign_2(SBConstants.SB_OID_CERTIFICATE_REFS);
	}

	@Override
	public byte[] getValue()
	{
		byte[] result;
		TElASN1ConstrainedTag refsTag;
		TElASN1SimpleTag currentTag;
		int i;
		int stopVar;
		Object[] buffer = new Object[]{new byte[0]};
		int bufferSize;

		// When nothing has changed since the value was set, a copy of the cached bytes is
		// returned, so callers cannot alter FValue.
		if (FRecalculateValue == false)
			result = SBBufferUtils.cloneArray(FValue);
		else
		{
			refsTag = TElASN1ConstrainedTag.createInstance();
            
			try
			{
				refsTag.setTagId((byte) 0x30 /*ASN1_SEQ*/);
                
				stopVar = getCertIDCount() - 1;

				if (stopVar >= 0)
				{
					i = -1;
					do
					{
						i++;
						currentTag = (TElASN1SimpleTag)refsTag.getField(refsTag.addField(false));

						// With the header turned off, the identifier's saved bytes are placed as
						// they are, so each entry appears as its own complete element inside the
						// SEQUENCE.
						currentTag.setWriteHeader(false);

						// Each entry is switched to the other-cert-ID form before saving. This
						// also changes the stored identifier object, not only the output.
						getCertID(i).setSignerIdentifierType(TSBCMSSignerIdentifierType.sitOtherCertID);

						currentTag.setContent(getCertID(i).save());

					} while (i != stopVar);
				}

				byte[][] tempVar = new byte[1][];
				ArrayHelper.initArray(tempVar, 0);
				tempVar[0] = (byte[]) buffer[0];
				int[] tempVar1 = new int[]{0};
				// the first call only reports the required buffer size
				refsTag.saveToBuffer(tempVar, tempVar1);
				bufferSize = tempVar1[0];
				buffer[0] = ArrayHelper.resize(tempVar[0], new byte[bufferSize], false, true);
				byte[][] tempVar2 = new byte[1][];
				ArrayHelper.initArray(tempVar2, 0);
				tempVar2[0] = (byte[]) buffer[0];
				tempVar1[0] = bufferSize;
				refsTag.saveToBuffer(tempVar2, tempVar1);
				bufferSize = tempVar1[0];

				result = (byte[])(ArrayHelper.resize(tempVar2[0], new byte[bufferSize], false, true));
			}
			finally
			{
				Object[] refsTagTemp = new Object[]{refsTag};
				SBUtils.freeAndNil(refsTagTemp);
				refsTag = (TElASN1ConstrainedTag)(refsTagTemp[0]);
			}

			// A separate copy is cached, so the returned array and FValue do not share storage.
			FValue = SBBufferUtils.cloneArray(result);
		}

		return result;
	}

	public final void remove(int index)
	{
		((TElCMSSignerIdentifier) FList.getItem(index)).Free();
		FList.removeAt(index);

		FRecalculateValue = true;
	}

	@Override
	public void setValue(byte[] value)
	{
		byte[] content = null;
		TElASN1ConstrainedTag refsTag;
		TElASN1ConstrainedTag listTag;
		int i;
		int necVar;

		// Existing entries are freed first. Entries added before a failure later in the loop stay
		// in the list.
		clear();
		super.setValue(value);

		content = SBUtils.emptyArray();

		refsTag = TElASN1ConstrainedTag.createInstance();
        
		try
		{
			// The buffer must decode to exactly one top-level SEQUENCE. Anything else raises error
			// 9217.
			if (!refsTag.loadFromBuffer(value))
				throw new EElCMSError(9217, "Invalid certificate references");
			else if ((refsTag.getCount() == 1) && refsTag.getField(0).checkType((byte) 0x30 /*ASN1_SEQ*/, true))
            {
				listTag = (TElASN1ConstrainedTag)refsTag.getField(0);

				necVar = listTag.getCount() - 1;

				if (necVar >= 0)
				{
					i = -1;
					do
					{
						i++;
						byte[][] tempVar = new byte[1][];
						ArrayHelper.initArray(tempVar, 0);
						tempVar[0] = content;
						int[] tempVar1 = new int[1];
						int tempVar2 = 0;
						tempVar1[0] = tempVar2;
						// Each child is re-encoded with the same size-then-fill pattern, so the
						// identifier loads a complete element, header included.
						listTag.getField(i).saveToBuffer(tempVar, tempVar1);
						content = tempVar[0];
						tempVar2 = tempVar1[0];
						content = (byte[])(ArrayHelper.resize(content, new byte[tempVar2], false, true));
						tempVar[0] = content;
						tempVar1[0] = tempVar2;
						listTag.getField(i).saveToBuffer(tempVar, tempVar1);
						content = tempVar[0];
						tempVar2 = tempVar1[0];
						content = (byte[])(ArrayHelper.resize(content, new byte[tempVar2], false, true));
						tempVar2 = add();
						try
						{
							getCertID(tempVar2).setSignerIdentifierType(TSBCMSSignerIdentifierType.sitOtherCertID);

							getCertID(tempVar2).load(content);
						}
						catch (Exception _e_)
						{
							// If the default handler does not rethrow, the entry that failed to
							// load is removed and parsing continues with the next child.
							if (SBBaseClasses.defaultExceptionHandler(_e_, ""))
								throw _e_;
							remove(tempVar2);
						}
					} while (i != necVar);
				}
			}
			else
				throw new EElCMSError(9217, "Invalid certificate references");
		}
		finally
		{
			Object[] refsTagTemp = new Object[]{refsTag};
			SBUtils.freeAndNil(refsTagTemp);
			refsTag = (TElASN1ConstrainedTag)(refsTagTemp[0]);
			byte[][] tempVar3 = new byte[1][];
			ArrayHelper.initArray(tempVar3, 0);
			tempVar3[0] = content;
			SBUtils.releaseArray(tempVar3);
		}

		// The flag is cleared last because clear and add set it during parsing. After this,
		// getValue returns a copy of FValue instead of rebuilding it.
		FRecalculateValue = false;
	}

}
