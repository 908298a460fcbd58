/*
 * Combines signed and enveloped content. It holds the encrypted content, recipient and signer
 * lists that it owns and frees, certificate, CRL and OCSP stores, and cached encodings of the
 * certificates and CRLs. The content type is kept inside the encrypted content object rather than
 * in a field of its own. serializeCertsAndCRLs has FOwner encode the stores into ASN.1 tags and
 * caches the resulting bytes; preSerialize triggers that only when skipCRLs is true. FOwner is not
 * set by the constructor but is dereferenced during serialization.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPKCS7SignedAndEnvelopedData extends DestructibleObject implements IElPKCS7SignedDataCommon
{
	int FVersion;
	TElPKCS7EncryptedContent FEncryptedContent;
	TElPKCS7Message FOwner;
	byte[] FEncodedCertificates;
	byte[] FEncodedCRLs;
	TElMemoryCertStorage FCertStorage;
	TElMemoryCRLStorage FCRLStorage;
	TElOCSPResponseStorage FOCSPStorage;
	/**
	 * When true, serializeCertsAndCRLs keeps any non-empty cached encoding instead of rebuilding
	 * it from the stores.
	 */
	boolean FPreserveCachedElements;
	ArrayList FRecipientList;
	ArrayList FSignerList;
	/**
	 * Prefix and postfix start empty and are only read back by their getters; nothing in this
	 * class fills them.
	 */
	byte[] FEnvelopedContentPrefix;
	byte[] FEnvelopedContentPostfix;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElPKCS7SignedAndEnvelopedData()
	{
		FEncryptedContent = new TElPKCS7EncryptedContent();
		FCertStorage = new TElMemoryCertStorage(null);
		FCRLStorage = new TElMemoryCRLStorage();
		FOCSPStorage = new TElOCSPResponseStorage();
		FPreserveCachedElements = false;
		FRecipientList = new ArrayList();
		FSignerList = new ArrayList();
		FEnvelopedContentPrefix = SBUtils.emptyArray();
		FEnvelopedContentPostfix = SBUtils.emptyArray();
	}

	@Override
	public void Destroy()
	{
		{
			Object[] releaseVar0 = { FEncryptedContent };
			SBUtils.freeAndNil(releaseVar0);
			FEncryptedContent = (TElPKCS7EncryptedContent)(releaseVar0[0]);
		}
		// Repeatedly frees the recipient at index 0 and then removes its slot until the list is
		// empty. This must finish before the list itself is freed further down.
		while (true)
		{
			if (!(FRecipientList.getCount() > 0))
			{
				break;
			}
			int i = 0;
			{
				Object[] releaseVar1 = { (TElPKCS7Recipient)(FRecipientList.getItem(i)) };
				SBUtils.freeAndNil(releaseVar1);
				TElPKCS7Recipient p = (TElPKCS7Recipient)(releaseVar1[0]);
			}
			FRecipientList.removeAt(i);
		}
		// Signers are drained the same way as recipients, before the signer list is freed.
		while (true)
		{
			if (!(FSignerList.getCount() > 0))
			{
				break;
			}
			int i = 0;
			{
				Object[] releaseVar2 = { (TElPKCS7Signer)(FSignerList.getItem(i)) };
				SBUtils.freeAndNil(releaseVar2);
				TElPKCS7Signer p = (TElPKCS7Signer)(releaseVar2[0]);
			}
			FSignerList.removeAt(i);
		}
		{
			Object[] releaseVar3 = { FCertStorage };
			SBUtils.freeAndNil(releaseVar3);
			FCertStorage = (TElMemoryCertStorage)(releaseVar3[0]);
		}
		{
			Object[] releaseVar4 = { FCRLStorage };
			SBUtils.freeAndNil(releaseVar4);
			FCRLStorage = (TElMemoryCRLStorage)(releaseVar4[0]);
		}
		{
			Object[] releaseVar5 = { FOCSPStorage };
			SBUtils.freeAndNil(releaseVar5);
			FOCSPStorage = (TElOCSPResponseStorage)(releaseVar5[0]);
		}
		{
			Object[] releaseVar6 = { FRecipientList };
			SBUtils.freeAndNil(releaseVar6);
			FRecipientList = (ArrayList)(releaseVar6[0]);
		}
		{
			Object[] releaseVar7 = { FSignerList };
			SBUtils.freeAndNil(releaseVar7);
			FSignerList = (ArrayList)(releaseVar7[0]);
		}
		{
			byte[][] vEncodedCertificates = new byte[1][];
			ArrayHelper.initElement(vEncodedCertificates, 0);
			vEncodedCertificates[0] = FEncodedCertificates;
			byte[][] vEncodedCRLs = new byte[1][];
			ArrayHelper.initElement(vEncodedCRLs, 0);
			vEncodedCRLs[0] = FEncodedCRLs;
			byte[][] vEnvelopedContentPrefix = new byte[1][];
			ArrayHelper.initElement(vEnvelopedContentPrefix, 0);
			vEnvelopedContentPrefix[0] = FEnvelopedContentPrefix;
			byte[][] vEnvelopedContentPostfix = new byte[1][];
			ArrayHelper.initElement(vEnvelopedContentPostfix, 0);
			vEnvelopedContentPostfix[0] = FEnvelopedContentPostfix;
			SBUtils.releaseArrays(vEncodedCertificates, vEncodedCRLs, vEnvelopedContentPrefix, vEnvelopedContentPostfix)
				;
			FEncodedCertificates = vEncodedCertificates[0];
			FEncodedCRLs = vEncodedCRLs[0];
			FEnvelopedContentPrefix = vEnvelopedContentPrefix[0];
			FEnvelopedContentPostfix = vEnvelopedContentPostfix[0];
		}
		super.Destroy();
	}

	public final int addRecipient()
	{
		return FRecipientList.add_2(new TElPKCS7Recipient());
	}

	public final int addSigner()
	{
		return FSignerList.add_2(new TElPKCS7Signer());
	}

	@Override
	public final TElMemoryCRLStorage getCRLs()
	{
		return FCRLStorage;
	}

	@Override
	public final TElMemoryCertStorage getCertificates()
	{
		return FCertStorage;
	}

	/**
	 * Returns the encrypted content's FContentType field itself, so the value is shared with that
	 * object.
	 */
	@Override
	public final byte[] getContentType()
	{
		byte[] result = new byte[0];
		result = FEncryptedContent.FContentType;
		return result;
	}

	@Override
	public final byte[] getEncodedCRLs()
	{
		return FEncodedCRLs;
	}

	@Override
	public final byte[] getEncodedCertificates()
	{
		return FEncodedCertificates;
	}

	public TElPKCS7EncryptedContent getEncryptedContent()
	{
		return FEncryptedContent;
	}

	@Override
	public final byte[] getEnvelopedContentPostfix()
	{
		byte[] result;
		result = FEnvelopedContentPostfix;
		return result;
	}

	@Override
	public final byte[] getEnvelopedContentPrefix()
	{
		byte[] result;
		result = FEnvelopedContentPrefix;
		return result;
	}

	@Override
	public final byte[] getEnvelopedContentPrefixDER()
	{
		// Always returns an empty array, independent of FEnvelopedContentPrefix.
		return SBUtils.emptyArray();
	}

	@Override
	public final TElOCSPResponseStorage getOCSPs()
	{
		return FOCSPStorage;
	}

	public boolean getPreserveCachedElements()
	{
		return FPreserveCachedElements;
	}

	public final TElPKCS7Recipient getRecipient(int index)
	{
		int count = FRecipientList.getCount();
		TElPKCS7Recipient result = null;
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

	@Override
	public final TElPKCS7Signer getSigner(int index)
	{
		int count = FSignerList.getCount();
		TElPKCS7Signer result = null;
		if (count <= index)
		{
			result = null;
		}
		else
		{
			result = (TElPKCS7Signer)(FSignerList.getItem(index));
		}
		return result;
	}

	@Override
	public final int getSignerCount()
	{
		return FSignerList.getCount();
	}

	public int getVersion()
	{
		return FVersion;
	}

	@Override
	public final void preSerialize(boolean isSigning, boolean skipCRLs)
	{
		// Serialization is triggered only when skipCRLs is true; isSigning is not consulted.
		if (skipCRLs)
		{
			serializeCertsAndCRLs();
		}
	}

	public final boolean removeRecipient(int index)
	{
		boolean result = false;
		if (FRecipientList.getCount() > index)
		{
			{
				// The signer or recipient is freed before its slot is removed, and the method
				// returns false when the index is at or beyond the count.
				Object[] releaseVar0 = { (TElPKCS7Recipient)(FRecipientList.getItem(index)) };
				SBUtils.freeAndNil(releaseVar0);
				TElPKCS7Recipient p = (TElPKCS7Recipient)(releaseVar0[0]);
			}
			FRecipientList.removeAt(index);
			result = true;
		}
		else
		{
			result = false;
		}
		return result;
	}

	public final boolean removeSigner(int index)
	{
		boolean result = false;
		if (FSignerList.getCount() > index)
		{
			{
				Object[] releaseVar0 = { (TElPKCS7Signer)(FSignerList.getItem(index)) };
				SBUtils.freeAndNil(releaseVar0);
				TElPKCS7Signer p = (TElPKCS7Signer)(releaseVar0[0]);
			}
			FSignerList.removeAt(index);
			result = true;
		}
		else
		{
			result = false;
		}
		return result;
	}

	public final void serializeCertsAndCRLs()
	{
		byte[] buffer = new byte[0];
		int size = 0;
		TElASN1ConstrainedTag oid;
		// Nothing is rebuilt when the preserve flag is set and at least one cached encoding is
		// non-empty. For example, with 100 cached certificate bytes and empty cached CRLs, both
		// stay as they are even if the stores have changed.
		if ((((FEncodedCertificates != (byte[])(null)) && (FEncodedCertificates.length > 0)) || ((FEncodedCRLs != (byte[])(null)) && (FEncodedCRLs.length > 0))) && FPreserveCachedElements)
		{
		}
		else
		{
			oid = TElASN1ConstrainedTag.createInstance();
			try {
				// An empty certificate store yields an empty encoding rather than an empty tag.
				if (FCertStorage.getCount() <= 0)
				{
					FEncodedCertificates = SBUtils.emptyArray();
				}
				else
				{
					FOwner.saveCertificates(FCertStorage, oid);
					// The tag id is set before measuring, so both passes encode with tag 160.
					oid.setTagId((byte)160);
					size = 0;
					// the first pass only reports the required size
					byte[][] vBuffer = new byte[1][];
					ArrayHelper.initElement(vBuffer, 0);
					vBuffer[0] = buffer;
					int[] vSize = new int[1];
					int[] vRequiredSize = { size };
					oid.saveToBuffer(vBuffer, 0, vRequiredSize);
					size = vRequiredSize[0];
					vSize[0] = size;
					byte[][] vResized = new byte[1][];
					ArrayHelper.initElement(vResized, 0);
					// The buffer is grown to the size reported by the first pass, the second pass
					// writes into it, and the result is trimmed to the size actually written. If
					// the first pass reports 1200 and the second writes 1200, the cached array is
					// 1200 bytes.
					vResized[0] = (byte[])(ArrayHelper.setLength(vBuffer[0], new byte[size], false, true));
					oid.saveToBuffer(vResized, 0, vSize);
					size = vSize[0];
					buffer = (byte[])(ArrayHelper.setLength(vResized[0], new byte[size], false, true));
					FEncodedCertificates = SBBufferUtils.cloneArray(buffer);
				}
				// Clearing the tag keeps certificate fields out of the CRL encoding that reuses
				// the same tag.
				oid.clear();
				// One tag carries both CRLs and OCSP responses, so it is written when either store
				// has entries and left empty only when both are empty.
				if ((FCRLStorage.getCount() <= 0) && (FOCSPStorage.getCount() <= 0))
				{
					FEncodedCRLs = SBUtils.emptyArray();
				}
				else
				{
					FOwner.saveCRLs(FCRLStorage, FOCSPStorage, oid);
					// The CRL and OCSP encoding is tagged 161, which keeps it distinct from the
					// certificate encoding tagged 160.
					oid.setTagId((byte)161);
					size = 0;
					// the first pass only reports the required size
					byte[][] vBuffer = new byte[1][];
					ArrayHelper.initElement(vBuffer, 0);
					vBuffer[0] = buffer;
					int[] vSize = new int[1];
					int[] vRequiredSize = { size };
					oid.saveToBuffer(vBuffer, 0, vRequiredSize);
					size = vRequiredSize[0];
					vSize[0] = size;
					byte[][] vResized = new byte[1][];
					ArrayHelper.initElement(vResized, 0);
					vResized[0] = (byte[])(ArrayHelper.setLength(vBuffer[0], new byte[size], false, true));
					oid.saveToBuffer(vResized, 0, vSize);
					size = vSize[0];
					FEncodedCRLs = SBBufferUtils.cloneArray((byte[])(ArrayHelper.setLength(vResized[0], new byte[size], false, true)));
				}
			}
			finally {
				// The temporary tag is freed even if FOwner's save methods throw.
				Object[] typedObjVar0 = { oid };
				SBUtils.freeAndNil(typedObjVar0);
				oid = (TElASN1ConstrainedTag)(typedObjVar0[0]);
			}
		}
	}

	@Override
	public final void setContentType(byte[] value)
	{
		byte[] temp = new byte[0];
		// The content type is stored in the encrypted content object, where getContentType reads
		// it from.
		temp = SBBufferUtils.cloneArray(value);
		FEncryptedContent.FContentType = temp;
	}

	public void setPreserveCachedElements(boolean value)
	{
		FPreserveCachedElements = value;
	}

	public void setVersion(int value)
	{
		FVersion = value;
	}
}
