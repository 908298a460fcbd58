/*
 * Holds the parts of an enveloped-data structure: a version, the encrypted content, a list of
 * recipients it owns, originator certificate and CRL stores, and unprotected attributes.
 * saveToBuffer does not encode these fields itself. It asks FOwner to build the ASN.1 tree into a
 * temporary tag and writes only that tag's first field. Recipients are created by addRecipient and
 * freed by removeRecipient, clear or Destroy, so callers must not free them. FOwner is not set by
 * the constructor but is dereferenced by saveToBuffer, so it has to be assigned before
 * serializing.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPKCS7EnvelopedData extends DestructibleObject
{
	TElPKCS7Message FOwner;
	int FVersion;
	TElPKCS7EncryptedContent FEncryptedContent;
	ArrayList FRecipientList;
	TElMemoryCertStorage FOriginatorCertificates;
	TElMemoryCRLStorage FOriginatorCRLs;
	TElPKCS7Attributes FUnprotectedAttributes;

	/**
	 * Adapts the TSBInteger size to the one-element-array form of the overload below and writes
	 * the updated size back. On entry size.value is the capacity available at offset; on return it
	 * is the value left by the field encoder.
	 */
	public final boolean saveToBuffer(byte[] buffer, int offset, TSBInteger size) {
		int[] iSize = { size.value };
		byte[][] vBuffer = new byte[1][];
		ArrayHelper.initElement(vBuffer, 0);
		vBuffer[0] = buffer;
		boolean result = saveToBuffer(vBuffer, offset, iSize);
		size.value = iSize[0];
		return result;
	}

	/**
	 * Returns false when the owner produced no fields or the field encoder fails. The caller's
	 * buffer is modified only on success.
	 */
	public final boolean saveToBuffer(byte[][] buffer, int offset, int[] size)
	{
		byte[] localBuffer = new byte[0];
		boolean result;
		TElASN1ConstrainedTag oid;
		oid = TElASN1ConstrainedTag.createInstance();
		try {
			FOwner.saveEnvelopedData(oid);
			// An empty tag means there is nothing to write; in that case size[0] is returned
			// unchanged.
			if (oid.getCount() <= 0)
			{
				result = false;
			}
			else
			{
				// The scratch buffer is sized to the caller's stated capacity, so the field
				// encoder cannot be handed more room than the destination has.
				localBuffer = (byte[])(ArrayHelper.setLength(localBuffer, new byte[size[0]], false, true));
				TElASN1CustomTag field = oid.getField(0);
				byte[][] vLocalBuffer = new byte[1][];
				ArrayHelper.initElement(vLocalBuffer, 0);
				vLocalBuffer[0] = localBuffer;
				int[] fieldSize = { size[0] };
				// fieldSize goes in as the capacity and comes back as the encoder's reported size,
				// which then becomes the caller's size.
				result = field.saveToBuffer(vLocalBuffer, fieldSize);
				localBuffer = vLocalBuffer[0];
				size[0] = fieldSize[0];
				if (result)
				{
					// The encoding is copied only on success, so offset plus size[0] must fit
					// within buffer[0].
					SBBufferUtils.sbMove(localBuffer, 0, buffer[0], offset, size[0]);
				}
				byte[][] releaseVar0 = new byte[1][];
				ArrayHelper.initElement(releaseVar0, 0);
				releaseVar0[0] = localBuffer;
				SBUtils.releaseArray(releaseVar0);
			}
		}
		finally {
			// Runs even if saveEnvelopedData or encoding throws, so the temporary tag is always
			// freed.
			Object[] typedObjVar0 = { oid };
			SBUtils.freeAndNil(typedObjVar0);
			oid = (TElASN1ConstrainedTag)(typedObjVar0[0]);
		}
		return result;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElPKCS7EnvelopedData()
	{
		FEncryptedContent = new TElPKCS7EncryptedContent();
		FRecipientList = new ArrayList();
		FOriginatorCertificates = new TElMemoryCertStorage(null);
		FOriginatorCRLs = new TElMemoryCRLStorage();
		FUnprotectedAttributes = new TElPKCS7Attributes();
	}

	@Override
	public void Destroy()
	{
		// clear frees the recipients and empties the stores before the containers themselves are
		// freed below; reversing the order would free the list while it still held recipients.
		clear();
		{
			Object[] releaseVar0 = { FRecipientList };
			SBUtils.freeAndNil(releaseVar0);
			FRecipientList = (ArrayList)(releaseVar0[0]);
		}
		{
			Object[] releaseVar1 = { FEncryptedContent };
			SBUtils.freeAndNil(releaseVar1);
			FEncryptedContent = (TElPKCS7EncryptedContent)(releaseVar1[0]);
		}
		{
			Object[] releaseVar2 = { FOriginatorCertificates };
			SBUtils.freeAndNil(releaseVar2);
			FOriginatorCertificates = (TElMemoryCertStorage)(releaseVar2[0]);
		}
		{
			Object[] releaseVar3 = { FOriginatorCRLs };
			SBUtils.freeAndNil(releaseVar3);
			FOriginatorCRLs = (TElMemoryCRLStorage)(releaseVar3[0]);
		}
		{
			Object[] releaseVar4 = { FUnprotectedAttributes };
			SBUtils.freeAndNil(releaseVar4);
			FUnprotectedAttributes = (TElPKCS7Attributes)(releaseVar4[0]);
		}
		super.Destroy();
	}

	public final int addRecipient()
	{
		// Returns the list index of a new, empty recipient for the caller to fill via
		// getRecipient.
		return FRecipientList.add_2(new TElPKCS7Recipient());
	}

	public final void clear()
	{
		// Always takes index 0 until the list is empty, freeing each recipient after removing it.
		// With three recipients this runs three times.
		for (;
				;
		)
		{
			if (!(FRecipientList.getCount() > 0))
			{
				break;
			}
			int i = 0;
			TElPKCS7Recipient recipient = (TElPKCS7Recipient)(FRecipientList.getItem(i));
			FRecipientList.removeAt(i);
			{
				Object[] releaseVar0 = { recipient };
				SBUtils.freeAndNil(releaseVar0);
				recipient = (TElPKCS7Recipient)(releaseVar0[0]);
			}
		}
		FOriginatorCertificates.clear();
		FOriginatorCRLs.clear();
		// Attributes are emptied by count; the attributes object itself stays alive for reuse.
		FUnprotectedAttributes.setCount(0);
	}

	public TElPKCS7EncryptedContent getEncryptedContent()
	{
		return FEncryptedContent;
	}

	public TElMemoryCRLStorage getOriginatorCRLs()
	{
		return FOriginatorCRLs;
	}

	public TElMemoryCertStorage getOriginatorCertificates()
	{
		return FOriginatorCertificates;
	}

	public final TElPKCS7Recipient getRecipient(int index)
	{
		int count = FRecipientList.getCount();
		TElPKCS7Recipient result = null;
		// An index at or beyond the count returns null rather than throwing; for example, index 2
		// with two recipients yields null.
		if (count <= index)
		{
			result = null;
		}
		else
		{
			result = (TElPKCS7Recipient)(FRecipientList.getItem(index));
		}
		return result;
	}

	public final int getRecipientCount()
	{
		return FRecipientList.getCount();
	}

	public TElPKCS7Attributes getUnprotectedAttributes()
	{
		return FUnprotectedAttributes;
	}

	public int getVersion()
	{
		return FVersion;
	}

	/**
	 * Returns false and changes nothing when index is at or beyond the count. Otherwise the
	 * recipient is freed, so any reference previously obtained from getRecipient must no longer be
	 * used.
	 */
	public final boolean removeRecipient(int index)
	{
		int count = FRecipientList.getCount();
		boolean result = false;
		if (count > index)
		{
			TElPKCS7Recipient recipient = (TElPKCS7Recipient)(FRecipientList.getItem(index));
			FRecipientList.removeAt(index);
			{
				Object[] releaseVar0 = { recipient };
				SBUtils.freeAndNil(releaseVar0);
				recipient = (TElPKCS7Recipient)(releaseVar0[0]);
			}
			result = true;
		}
		return result;
	}

	public void setVersion(int value)
	{
		FVersion = value;
	}
}
