/*
 * Wraps an EdDSA key held by a crypto-provider key object (FCryptoKey) and moves it between that
 * object and byte buffers. loadPublic and loadSecret take raw bytes or PEM text (decoded with
 * FPassphrase); if the bytes parse as the expected ASN.1 structure, they take the key bytes out of
 * it, set FVariant from the OID and set FASNEncode. In every case the result is imported into
 * FCryptoKey. savePublic and saveSecret export the raw key, wrap it in ASN.1 when FASNEncode is
 * set and PEM-encode it when FPEMEncode is set; a size of 0 asks only for the needed length.
 * Because loading sets FVariant and FASNEncode, a key loaded from a wrapped form is saved in a
 * wrapped form unless the flags are changed in between.
 */
package obnorix.Base;

import java.util.Arrays;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElEdDSAKeyMaterial extends TElPublicKeyMaterial 
{
	/**
	 * Reset to false at the start of each load and set to true only when the input matched the
	 * ASN.1 layout; when true, both save methods wrap the key in the matching structure.
	 */
	protected boolean FASNEncode;
	/**
	 * Changed only by setPEMEncode or assign; when true, the save methods emit PEM text under a
	 * PUBLIC KEY or PRIVATE KEY label instead of binary.
	 */
	protected boolean FPEMEncode;
	/**
	 * Read only while decoding PEM input in the two load methods; assign does not copy it.
	 */
	protected String FPassphrase;
	/**
	 * Starts as edvEd25519 in the three key-creating constructors and in the adopting constructor;
	 * it picks the OID written by the saves and the default bit count in internalGenerate.
	 */
	protected TSBEdDSAAlgorithmVariant FVariant;

	public TElEdDSAKeyMaterial()
	{
		super((TElCustomCryptoProvider) null);
		// FProvider here is whatever the superclass constructor set up from a null provider; all
		// three key-creating constructors create the new key with the same arguments.
		FCryptoKey = FProvider.createKey(29707, 0, null);
		FVariant = TSBEdDSAAlgorithmVariant.edvEd25519;
	}

	/**
	 * Binds an invoker to the static method named create__fpcvirtualclassmethod__ taking a Class
	 * on the given type, so a type that declares its own method of that name decides the instance
	 * returned.
	 */
	public static TElEdDSAKeyMaterial create(Class type)
	{
		CreateInvoker invoker = new CreateInvoker();
		// The invoker built from the type is copied into the empty one by fpcDeepCopy, and only
		// the copy is invoked.
		new CreateInvoker(type, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElEdDSAKeyMaterial create__fpcvirtualclassmethod__(Class type)
	{
		return new TElEdDSAKeyMaterial();
	}

	/**
	 * Adopts an existing key instead of creating one. A null provider falls back to the key's own
	 * provider, so key must be non-null in that case.
	 */
	public TElEdDSAKeyMaterial(TElCustomCryptoKey key, TElCustomCryptoProvider provider)
	{
		if (provider == null) 
			provider = key.getCryptoProvider();
		
		FCryptoKey = key;
		FProvider = provider;
		FVariant = TSBEdDSAAlgorithmVariant.edvEd25519;
	}

	public static TElEdDSAKeyMaterial create(Class type, TElCustomCryptoProvider provider)
	{
		CreateWithProviderInvoker invoker = new CreateWithProviderInvoker();
		new CreateWithProviderInvoker(type, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
		return invoker.invoke(provider);
	}

	public static TElEdDSAKeyMaterial create__fpcvirtualclassmethod__(Class type, TElCustomCryptoProvider provider)
	{
		return new TElEdDSAKeyMaterial(provider);
	}

	/**
	 * The provider goes to the superclass first, so FProvider is ready when the new key is created
	 * on the next line.
	 */
	public TElEdDSAKeyMaterial(TElCustomCryptoProvider provider)
	{
		super(provider);
		FCryptoKey = FProvider.createKey(29707, 0, null);
		FVariant = TSBEdDSAAlgorithmVariant.edvEd25519;
	}

	public static TElEdDSAKeyMaterial create(Class type, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
	{
		CreateWithManagerInvoker invoker = new CreateWithManagerInvoker();
		new CreateWithManagerInvoker(type, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
		return invoker.invoke(providerManager, provider);
	}

	public static TElEdDSAKeyMaterial create__fpcvirtualclassmethod__(Class type, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
	{
		return new TElEdDSAKeyMaterial(providerManager, provider);
	}

	public TElEdDSAKeyMaterial(TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
	{
		super(providerManager, provider);
		FCryptoKey = FProvider.createKey(29707, 0, null);
		FVariant = TSBEdDSAAlgorithmVariant.edvEd25519;
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	@Override
	public void assign(TElKeyMaterial source)
	{
		// Only another EdDSA key material is accepted; any other type raises an error before this
		// object is changed.
		if (!(source instanceof TElEdDSAKeyMaterial))
			throw new EElPublicKeyCryptoError("Invalid key material type");
		// The current key travels in a one-element array so releaseKey can replace the reference,
		// which is written back before it is overwritten.
		TElCustomCryptoKey[] dummyKeyVar = new TElCustomCryptoKey[] { FCryptoKey };
		FProvider.releaseKey(dummyKeyVar);
		FCryptoKey = dummyKeyVar[0];
		// The key comes from cloneKey on the source key's own provider rather than sharing the
		// source's reference; the provider and manager fields are then taken from the source.
		FCryptoKey = ((TElEdDSAKeyMaterial)source).FCryptoKey.getCryptoProvider().cloneKey(((TElEdDSAKeyMaterial)source).FCryptoKey);
		FProvider = ((TElEdDSAKeyMaterial)source).FProvider;
		FProviderManager = ((TElEdDSAKeyMaterial)source).FProviderManager;
		FVariant = ((TElEdDSAKeyMaterial)source).FVariant;
		// The encoding flags follow the source, so a clone saves in the same form; FPassphrase is
		// left unchanged.
		FPEMEncode = ((TElEdDSAKeyMaterial)source).FPEMEncode;
		FASNEncode = ((TElEdDSAKeyMaterial)source).FASNEncode;
	}

	@Override
	public void clearPublic()
	{
		FCryptoKey.clearPublic();
	}

	@Override
	public void clearSecret()
	{
		FCryptoKey.clearSecret();
	}

	@Override
	public Object clone()
	{
		// The constructor creates a key on the same provider, and assign then releases it and
		// replaces it with a clone of this key.
		TElEdDSAKeyMaterial result = new TElEdDSAKeyMaterial(FProvider);
		result.assign(this);
		return result;
	}

	@Override
	public boolean equals(TElKeyMaterial other, boolean compPrivate)
	{
		boolean result;
		result = false;
		// Materials of another type, or ones that differ in whether they hold a public part,
		// compare unequal without looking at key bytes.
		if ((other instanceof TElEdDSAKeyMaterial) && (other.getCryptoKey().getIsPublic() == getCryptoKey().getIsPublic()))
		{
			// When both keys hold a secret part and compPrivate is false, the comparison is
			// delegated to the key's own equals; otherwise only the public shares are compared.
			if (getCryptoKey().getIsSecret() && other.getCryptoKey().getIsSecret() && !compPrivate)
				result = getCryptoKey().equals(other.getCryptoKey(), true, null);
			else
			{
				byte[] otherShare = ((TElEdDSAKeyMaterial)other).getPublicShare();
				byte[] thisShare = getPublicShare();
				// Arrays.equals also returns true when both shares are null.
				result = Arrays.equals(otherShare, thisShare);
				{
					// Both share arrays are passed to releaseArrays once the comparison result is
					// stored.
					byte[][] dummyArrVar1 = new byte[1][];
					ArrayHelper.initArray(dummyArrVar1, 0);
					dummyArrVar1[0] = otherShare;
					byte[][] dummyArrVar2 = new byte[1][];
					ArrayHelper.initArray(dummyArrVar2, 0);
					dummyArrVar2[0] = thisShare;
					SBUtils.releaseArrays(dummyArrVar1,dummyArrVar2);
				}
			}
		}
		return result;
	}

	public boolean getASNEncode()
	{
		return FASNEncode;
	}

	public boolean getPEMEncode()
	{
		return FPEMEncode;
	}

	public String getPassphrase()
	{
		return FPassphrase;
	}

	public final byte[] getPublicShare()
	{
		// The public key bytes are read as a property of FCryptoKey; nothing is cached in this
		// object.
		return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EDDSA_PUBLIC_KEY), null);
	}

	public final byte[] getSecretShare()
	{
		// Read straight from FCryptoKey in the same way as the public share.
		return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EDDSA_SECRET_KEY), null);
	}

	@Override
	public boolean getValid()
	{
		return FCryptoKey.getIsValid();
	}

	public TSBEdDSAAlgorithmVariant getVariant()
	{
		return FVariant;
	}

	@Override
	public void internalGenerate(int bitsCount)
	{
		// key size in bits derived from the variant when none is given
		if (bitsCount == 0)
			switch (FVariant.fpcOrdinal())
			{
				// Ordinals 0 and 2 are the two Ed25519 variants (see the OID switch in
				// savePublic), giving 256 bits, which is 32 bytes.
				case 0:
				case 2:
				{
					bitsCount = 256;
					break;
				}
				// Ordinals 1 and 3 are the two Ed448 variants, giving 456 bits, which is 57 bytes.
				// A non-zero bitsCount skips this switch and is passed on unchanged.
				case 1:
				case 3:
				{
					bitsCount = 456;
					break;
				}
			}
		FCryptoKey.generate(bitsCount, null, new TSBProgressFunc(), null);
	}

	@Override
	public void loadParameters(TElAlgorithmIdentifier parameters)
	{
		// Only EdDSA algorithm identifiers are accepted; only the variant is taken from them.
		if (!(parameters instanceof TElEdDSAAlgorithmIdentifier))
			throw new EElPublicKeyCryptoError("Invalid key parameters");
		FVariant = ((TElEdDSAAlgorithmIdentifier)parameters).getVariant();
	}

	@Override
	public void loadPublic(byte[] buffer, int offset, int size)
	{
		byte[] result = new byte[0];
		byte[] decodedData = new byte[0];
		TElASN1ConstrainedTag seq = null;
		int succ;
		byte[] str;
		TElASN1SimpleTag part = null;
		// Cleared first so that input without ASN.1 wrapping does not keep the flag from an
		// earlier load.
		FASNEncode = false;
		if (!isPEM(buffer, offset, size))
		{
			// Non-PEM input is copied from offset into its own array of exactly size bytes before
			// ASN.1 parsing is tried.
			decodedData= (byte[]) ArrayHelper.setLength(result, new byte[size], false, true);
			SBBufferUtils.sbMove(buffer, offset, decodedData, 0, size);
		}
		else
		{
			str= (byte[]) ArrayHelper.setLength(decodedData, new byte[size], false, true);
			SBBufferUtils.sbMove(buffer, offset, str, 0, size);
			// the first pass only reports the size of the decoded data
			byte[][] resultVar = new byte[1][];
			ArrayHelper.initArray(resultVar, 0);
			resultVar[0] = result;
			int[] sizeVar = new int[1];
			int[] firstSizeVar = new int[] { 0 };
			String[] headerVar = new String[1];
			ArrayHelper.initStringArray(headerVar, 0);
			headerVar[0] = "";
			// Called with a zero size so the decoder reports the decoded length in firstSizeVar.
			SBPEM.decode(str, resultVar, FPassphrase, firstSizeVar, headerVar);
			sizeVar[0] = firstSizeVar[0];
			// The output array is sized to the reported length before the second, real decode.
			byte[] sized = (byte[]) ArrayHelper.setLength(resultVar[0], new byte[firstSizeVar[0]], false, true);
			byte[][] decodedVar = new byte[1][];
			ArrayHelper.initArray(decodedVar, 0);
			decodedVar[0] = sized;
			String[] headerVar2 = new String[1];
			ArrayHelper.initStringArray(headerVar2, 0);
			headerVar2[0] = headerVar[0];
			// A non-zero result means failure; size is replaced by the decoded length, so the rest
			// of the method works on the decoded bytes.
			succ = SBPEM.decode(str, decodedVar, FPassphrase, sizeVar, headerVar2);
			decodedData = decodedVar[0];
			size = sizeVar[0];
			{
				// The PEM text copy is released before the result is checked, so it is released on
				// failure as well.
				byte[][] dummyArrVar1 = new byte[1][];
				ArrayHelper.initArray(dummyArrVar1, 0);
				dummyArrVar1[0] = str;
				SBUtils.releaseArray(dummyArrVar1);
			}
			if (succ != 0)
				throw new EElPublicKeyCryptoError("Invalid PEM data");
		}
		seq = TElASN1ConstrainedTag.createInstance();
		try
		{
			// If parsing fails, or the structure below does not match, decodedData is imported
			// unchanged as raw key bytes.
			if (seq.loadFromBufferSingle(decodedData, 0, size) != -1)
			{
				// Expected ASN.1 layout: one SEQUENCE (tag 48) holding a SEQUENCE with exactly one
				// OID (tag 6), followed by a BIT STRING (tag 3).
				if ((seq.getCount() == 1) && (seq.getField(0).checkType((byte) 48, true)) && (((TElASN1ConstrainedTag)seq.getField(0)).getCount() == 2) && (((TElASN1ConstrainedTag)seq.getField(0)).getField(0).checkType((byte) 48, true)) && (((TElASN1ConstrainedTag)seq.getField(0)).getField(1).checkType((byte) 3, false)) && (((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)seq.getField(0)).getField(0)).getCount() == 1) && (((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)seq.getField(0)).getField(0)).getField(0).checkType((byte) 6, false)))
				{
					// skip the unused-bits byte of the BIT STRING
					byte[] tempVar2 = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)seq.getField(0)).getField(1)).getContent();
					// For example, a 33-byte BIT STRING content (one unused-bits byte plus the
					// key) yields 32 key bytes.
					decodedData = SBBufferUtils.cloneArray(((TElASN1SimpleTag)((TElASN1ConstrainedTag)seq.getField(0)).getField(1)).getContent(), 1, (tempVar2 != null ? tempVar2.length : 0) -1);
					size = 0;
					if (decodedData != null)
						size = decodedData.length;
					part = (TElASN1SimpleTag)((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)seq.getField(0)).getField(0)).getField(0);
					// An OID that matches none of the four known values keeps the previous
					// variant, but the input is still marked as ASN.1-wrapped.
					if (SBBufferUtils.compareContent(part.getContent(), SBConstants.SB_OID_EDDSA_ED25519))
						FVariant = TSBEdDSAAlgorithmVariant.edvEd25519;
					else if
					(SBBufferUtils.compareContent(part.getContent(), SBConstants.SB_OID_EDDSA_ED25519_PH))
						FVariant = TSBEdDSAAlgorithmVariant.edvEd25519ph;
					else if
					(SBBufferUtils.compareContent(part.getContent(), SBConstants.SB_OID_EDDSA_ED448))
						FVariant = TSBEdDSAAlgorithmVariant.edvEd448;
					else if (SBBufferUtils.compareContent(part.getContent(), SBConstants.SB_OID_EDDSA_ED448_PH))
						FVariant = TSBEdDSAAlgorithmVariant.edvEd448ph;
					FASNEncode = true;
				}
			}
		}
		finally
		{
			// The parsed tree is freed even when parsing throws.
			SBUtils.freeAndNil(new Object[]{seq});
		}
		// The variant found above only changes FVariant; the import call is given just the bytes
		// and their length.
		FCryptoKey.importPublic(decodedData, 0, size, null);
	}

	@Override
	public void loadSecret(byte[] buffer, int offset, int size)
	{
		byte[] result = new byte[0];
		byte[] decodedData = new byte[0];
		TElASN1ConstrainedTag seq = null;
		int succ;
		byte[] str;
		TElASN1SimpleTag part = null;
		FASNEncode = false;
		if (!isPEM(buffer, offset, size))
		{
			decodedData= (byte[]) ArrayHelper.setLength(result, new byte[size], false, true);
			SBBufferUtils.sbMove(buffer, offset, decodedData, 0, size);
		}
		else
		{
			str= (byte[]) ArrayHelper.setLength(decodedData, new byte[size], false, true);
			SBBufferUtils.sbMove(buffer, offset, str, 0, size);
			// the first pass only reports the size of the decoded data
			byte[][] resultVar = new byte[1][];
			ArrayHelper.initArray(resultVar, 0);
			resultVar[0] = result;
			int[] sizeVar = new int[1];
			int[] firstSizeVar = new int[] { 0 };
			String[] headerVar = new String[1];
			ArrayHelper.initStringArray(headerVar, 0);
			headerVar[0] = "";
			SBPEM.decode(str, resultVar, FPassphrase, firstSizeVar, headerVar);
			sizeVar[0] = firstSizeVar[0];
			byte[] sized = (byte[]) ArrayHelper.setLength(resultVar[0], new byte[firstSizeVar[0]], false, true);
			byte[][] decodedVar = new byte[1][];
			ArrayHelper.initArray(decodedVar, 0);
			decodedVar[0] = sized;
			String[] headerVar2 = new String[1];
			ArrayHelper.initStringArray(headerVar2, 0);
			headerVar2[0] = headerVar[0];
			succ = SBPEM.decode(str, decodedVar, FPassphrase, sizeVar, headerVar2);
			decodedData = decodedVar[0];
			size = sizeVar[0];
			{
				byte[][] dummyArrVar1 = new byte[1][];
				ArrayHelper.initArray(dummyArrVar1, 0);
				dummyArrVar1[0] = str;
				SBUtils.releaseArray(dummyArrVar1);
			}
			if (succ != 0)
				throw new EElPublicKeyCryptoError("Invalid PEM data");
		}
		seq = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (seq.loadFromBufferSingle(decodedData, 0, size) != -1)
			{
				// Expected ASN.1 layout: one SEQUENCE holding an INTEGER (tag 2), a SEQUENCE with
				// exactly one OID and an OCTET STRING (tag 4). The INTEGER's value is not checked.
				if ((seq.getCount() == 1) && (seq.getField(0).checkType((byte) 48, true)) && (((TElASN1ConstrainedTag)seq.getField(0)).getCount() == 3) && (((TElASN1ConstrainedTag)seq.getField(0)).getField(0).checkType((byte) 2, false)) && (((TElASN1ConstrainedTag)seq.getField(0)).getField(1).checkType((byte) 48, true)) && (((TElASN1ConstrainedTag)seq.getField(0)).getField(2).checkType((byte) 4, false)) && (((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)seq.getField(0)).getField(1)).getCount() == 1) && (((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)seq.getField(0)).getField(1)).getField(0).checkType((byte) 6, false)))
				{
					decodedData = SBBufferUtils.cloneArray(((TElASN1SimpleTag)((TElASN1ConstrainedTag)seq.getField(0)).getField(2)).getContent());
					size = 0;
					if (decodedData != null)
						size = decodedData.length;
					// unwrap an inner OCTET STRING around the key
					if ((size > 2) && ((decodedData[0] & 0xff) == 4) && ((decodedData[1] & 0xff) == size -2))
					{
						size = size -2;
						decodedData = SBBufferUtils.cloneArray(decodedData, 2, decodedData.length -2);
					}
					part = (TElASN1SimpleTag)((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)seq.getField(0)).getField(1)).getField(0);
					// As in loadPublic, an unknown OID leaves FVariant as it was.
					if (SBBufferUtils.compareContent(part.getContent(), SBConstants.SB_OID_EDDSA_ED25519))
						FVariant = TSBEdDSAAlgorithmVariant.edvEd25519;
					else if
					(SBBufferUtils.compareContent(part.getContent(), SBConstants.SB_OID_EDDSA_ED25519_PH))
						FVariant = TSBEdDSAAlgorithmVariant.edvEd25519ph;
					else if
					(SBBufferUtils.compareContent(part.getContent(), SBConstants.SB_OID_EDDSA_ED448))
						FVariant = TSBEdDSAAlgorithmVariant.edvEd448;
					else if (SBBufferUtils.compareContent(part.getContent(), SBConstants.SB_OID_EDDSA_ED448_PH))
						FVariant = TSBEdDSAAlgorithmVariant.edvEd448ph;
					FASNEncode = true;
				}
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{seq});
		}
		// Bytes that were neither PEM nor a matching structure reach this import unchanged.
		FCryptoKey.importSecret(decodedData, 0, size, null);
	}

	@Override
	public boolean matches(TElKeyMaterial certKey)
	{
		// A material of another type yields false rather than an error; otherwise the decision is
		// left to the key's matches.
		if (!(certKey instanceof TElEdDSAKeyMaterial))
			return false;
		return getCryptoKey().matches(certKey.getCryptoKey(), null);
	}

	@Override
	public void saveParameters(TElAlgorithmIdentifier parameters)
	{
		// Writes the variant into the identifier; loadParameters is the reverse operation.
		if (!(parameters instanceof TElEdDSAAlgorithmIdentifier))
			throw new EElPublicKeyCryptoError("Invalid key parameters");
		((TElEdDSAAlgorithmIdentifier)parameters).setVariant(FVariant);
	}

	@Override
	public void savePublic(byte[] buffer, int offset, TSBInteger size)
	{
		TElASN1ConstrainedTag seq = null;
		TElASN1ConstrainedTag seq2 = null;
		TElASN1SimpleTag oid = null;
		TElASN1SimpleTag key = null;
		TSBInteger tmpSize = new TSBInteger();
		byte[] pem = new byte[0];
		byte[] rkey = new byte[0];
		byte[] cpy = null;
		byte[] wr = null;
		boolean succ;
		TSBInteger.assign(0).fpcDeepCopy(tmpSize);
		// the first export only reports the required size
		{
			byte[][] dummyArrVar1 = new byte[1][];
			ArrayHelper.initArray(dummyArrVar1, 0);
			dummyArrVar1[0] = pem;
			int[] sizeVar1 = new int[] { tmpSize.value };
			// The first export starts from size 0, so it only fills in the needed length.
			FCryptoKey.exportPublic(dummyArrVar1, 0, sizeVar1, null);
			pem = dummyArrVar1[0];
			tmpSize.value = sizeVar1[0];
		}
		// The second export writes into a buffer of the reported length.
		rkey=  (byte[]) ArrayHelper.setLength(rkey, new byte[TSBInteger.assign(tmpSize)], false, true);
		{
			byte[][] dummyArrVar2 = new byte[1][];
			ArrayHelper.initArray(dummyArrVar2, 0);
			dummyArrVar2[0] = rkey;
			int[] sizeVar2 = new int[] { tmpSize.value };
			FCryptoKey.exportPublic(dummyArrVar2, 0, sizeVar2, null);
			rkey = dummyArrVar2[0];
			tmpSize.value = sizeVar2[0];
		}
		// cpy is trimmed to the length the second export actually reported.
		cpy=  (byte[]) ArrayHelper.setLength(rkey, new byte[TSBInteger.assign(tmpSize)], false, true);
		if (FASNEncode)
		{
			seq = TElASN1ConstrainedTag.createInstance();
			try
			{
				seq.setTagId((byte) 48);
				seq2 = (TElASN1ConstrainedTag)seq.getField(seq.addField(true));
				seq2.setTagId((byte) 48);
				oid = (TElASN1SimpleTag)seq2.getField(seq2.addField(false));
				oid.setTagId((byte) 6);
				switch (FVariant.fpcOrdinal())
				{
					// The variant ordinals map to the OIDs in this switch; any other ordinal falls
					// back to the Ed25519 OID.
					case 0:
					{
						oid.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_EDDSA_ED25519));
						break;
					}
					case 1:
					{
						oid.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_EDDSA_ED448));
						break;
					}
					case 2:
					{
						oid.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_EDDSA_ED25519_PH));
						break;
					}
					case 3:
					{
						oid.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_EDDSA_ED448_PH));
						break;
					}
					default:
					{
						oid.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_EDDSA_ED25519));
						break;
					}
				}
				key = (TElASN1SimpleTag)seq.getField(seq.addField(false));
				key.setTagId((byte) 3);
				// The BIT STRING content is a zero unused-bits byte followed by the key, so a
				// 32-byte key becomes 33 bytes; loadPublic strips this byte again.
				key.setContent(SBBufferUtils.sbConcatArrays((byte)0, cpy));
				TSBInteger.assign(0).fpcDeepCopy(tmpSize);
				// Saving into the empty array only measures the encoding; the second save fills
				// wr, and cpy is then trimmed to the written length.
				seq.saveToBuffer(pem, tmpSize);
				wr=  (byte[]) ArrayHelper.setLength(cpy, new byte[TSBInteger.assign(tmpSize)], false, true);
				seq.saveToBuffer(wr, tmpSize);
				cpy=  (byte[]) ArrayHelper.setLength(wr, new byte[TSBInteger.assign(tmpSize)], false, true);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{seq});
			}
		}
		// In binary mode a size of 0 is a query: size is set to the needed length and nothing is
		// written. A smaller non-zero size raises an error; otherwise the bytes are copied to
		// buffer at offset and size becomes the actual length.
		if (!getPEMEncode())
			if (!TSBInteger.equal(size, 0))
			{
				if (TSBInteger.lower(size, cpy != null ? cpy.length: 0))
					throw new EElPublicKeyCryptoError("Output buffer is too small");
				TSBInteger.assign(cpy != null ? cpy.length: 0).fpcDeepCopy(size);
				SBBufferUtils.sbMove(cpy, 0, buffer, offset, TSBInteger.assign(size));
			}
			else
				TSBInteger.assign(cpy != null ? cpy.length: 0).fpcDeepCopy(size);
		else
		{
			// The first PEM encode starts from size 0 to learn the length of the text.
			TSBInteger.assign(0).fpcDeepCopy(tmpSize);
			{
				byte[][] dummyArrVar4 = new byte[1][];
				ArrayHelper.initArray(dummyArrVar4, 0);
				dummyArrVar4[0] = pem;
				int[] sizeVar4 = new int[] { tmpSize.value };
				SBPEM.encode(cpy, dummyArrVar4, sizeVar4, "PUBLIC KEY", false, "");
				pem = dummyArrVar4[0];
				tmpSize.value = sizeVar4[0];
			}
			// If the text is longer than the caller's size, a zero size just receives the needed
			// length and any other size raises an error.
			if (!TSBInteger.lower_or_equal(tmpSize, size))
			{
				if (!TSBInteger.equal(size, 0))
					throw new EElPublicKeyCryptoError("Output buffer is too small");
				tmpSize.fpcDeepCopy(size);
			}
			else
			{
				// The PEM buffer is sized to the caller's size, and the real encode updates size
				// to the number of bytes written.
				pem=  (byte[]) ArrayHelper.setLength(pem, new byte[TSBInteger.assign(size)], false, true);
				{
					byte[][] dummyArrVar5 = new byte[1][];
					ArrayHelper.initArray(dummyArrVar5, 0);
					dummyArrVar5[0] = pem;
					int[] sizeVar5 = new int[] { size.value };
					succ = SBPEM.encode(cpy, dummyArrVar5, sizeVar5, "PUBLIC KEY", false, "");
					pem = dummyArrVar5[0];
					size.value = sizeVar5[0];
				}
				if (!succ)
					throw new EElPublicKeyCryptoError("PEM write error");
				// Only the encoded length is copied, starting at offset in the caller's buffer.
				SBBufferUtils.sbMove(pem, 0, buffer, offset, TSBInteger.assign(size));
				{
					// The temporary PEM array is released once its bytes are copied out.
					byte[][] dummyArrVar6 = new byte[1][];
					ArrayHelper.initArray(dummyArrVar6, 0);
					dummyArrVar6[0] = pem;
					SBUtils.releaseArray(dummyArrVar6);
				}
			}
		}
	}

	@Override
	public void saveSecret(byte[] buffer, int offset, TSBInteger size)
	{
		TElASN1ConstrainedTag seq = null;
		TElASN1ConstrainedTag seq2 = null;
		TElASN1SimpleTag oid = null;
		TElASN1SimpleTag key = null;
		TSBInteger tmpSize = new TSBInteger();
		byte[] pem = new byte[0];
		byte[] rkey = new byte[0];
		byte[] cpy = null;
		byte[] wr = null;
		boolean succ;
		TSBInteger.assign(0).fpcDeepCopy(tmpSize);
		// the first export only reports the required size
		{
			byte[][] dummyArrVar1 = new byte[1][];
			ArrayHelper.initArray(dummyArrVar1, 0);
			dummyArrVar1[0] = pem;
			int[] sizeVar1 = new int[] { tmpSize.value };
			FCryptoKey.exportSecret(dummyArrVar1, 0, sizeVar1, null);
			pem = dummyArrVar1[0];
			tmpSize.value = sizeVar1[0];
		}
		rkey=  (byte[]) ArrayHelper.setLength(rkey, new byte[TSBInteger.assign(tmpSize)], false, true);
		{
			byte[][] dummyArrVar2 = new byte[1][];
			ArrayHelper.initArray(dummyArrVar2, 0);
			dummyArrVar2[0] = rkey;
			int[] sizeVar2 = new int[] { tmpSize.value };
			FCryptoKey.exportSecret(dummyArrVar2, 0, sizeVar2, null);
			rkey = dummyArrVar2[0];
			tmpSize.value = sizeVar2[0];
		}
		cpy=  (byte[]) ArrayHelper.setLength(rkey, new byte[TSBInteger.assign(tmpSize)], false, true);
		if (FASNEncode)
		{
			seq = TElASN1ConstrainedTag.createInstance();
			try
			{
				seq.setTagId((byte) 48);
				key = (TElASN1SimpleTag)seq.getField(seq.addField(false));
				key.setTagId((byte) 2);
				// The first field is an INTEGER with content 0, placed before the algorithm
				// SEQUENCE, as loadSecret expects.
				key.setContent(SBBufferUtils.getByteArrayFromByte((byte)0));
				seq2 = (TElASN1ConstrainedTag)seq.getField(seq.addField(true));
				seq2.setTagId((byte) 48);
				oid = (TElASN1SimpleTag)seq2.getField(seq2.addField(false));
				oid.setTagId((byte) 6);
				switch (FVariant.fpcOrdinal())
				{
					case 0:
					{
						oid.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_EDDSA_ED25519));
						break;
					}
					case 1:
					{
						oid.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_EDDSA_ED448));
						break;
					}
					case 2:
					{
						oid.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_EDDSA_ED25519_PH));
						break;
					}
					case 3:
					{
						oid.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_EDDSA_ED448_PH));
						break;
					}
					default:
					{
						oid.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_EDDSA_ED25519));
						break;
					}
				}
				key = (TElASN1SimpleTag)seq.getField(seq.addField(false));
				key.setTagId((byte) 4);
				// The outer OCTET STRING holds an inner one made of tag 4, a single length byte
				// and the key. For example, a 57-byte key gives 04 39 followed by 57 bytes, 59 in
				// all; loadSecret removes these two bytes.
				key.setContent(SBBufferUtils.sbConcatArrays((byte)4, (byte)((cpy != null ? cpy.length: 0) & 0xff), cpy));
				TSBInteger.assign(0).fpcDeepCopy(tmpSize);
				// As in savePublic, the structure is measured first and then written into a buffer
				// of that size.
				seq.saveToBuffer(pem, tmpSize);
				wr=  (byte[]) ArrayHelper.setLength(cpy, new byte[TSBInteger.assign(tmpSize)], false, true);
				seq.saveToBuffer(wr, tmpSize);
				cpy=  (byte[]) ArrayHelper.setLength(wr, new byte[TSBInteger.assign(tmpSize)], false, true);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{seq});
			}
		}
		// The same size-query rules as savePublic apply to the binary secret output.
		if (!getPEMEncode())
			if (!TSBInteger.equal(size, 0))
			{
				if (TSBInteger.lower(size, cpy != null ? cpy.length: 0))
					throw new EElPublicKeyCryptoError("Output buffer is too small");
				TSBInteger.assign(cpy != null ? cpy.length: 0).fpcDeepCopy(size);
				SBBufferUtils.sbMove(cpy, 0, buffer,  offset, TSBInteger.assign(size));
			}
			else
				TSBInteger.assign(cpy != null ? cpy.length: 0).fpcDeepCopy(size);
		else
		{
			TSBInteger.assign(0).fpcDeepCopy(tmpSize);
			{
				byte[][] dummyArrVar4 = new byte[1][];
				ArrayHelper.initArray(dummyArrVar4, 0);
				dummyArrVar4[0] = pem;
				int[] sizeVar4 = new int[] { tmpSize.value };
				// The secret is PEM-encoded under the PRIVATE KEY label, using the same two-step
				// sizing as savePublic.
				SBPEM.encode(cpy, dummyArrVar4, sizeVar4, "PRIVATE KEY", false, "");
				pem = dummyArrVar4[0];
				tmpSize.value = sizeVar4[0];
			}
			if (!TSBInteger.lower_or_equal(tmpSize, size))
			{
				if (!TSBInteger.equal(size, 0))
					throw new EElPublicKeyCryptoError("Output buffer is too small");
				tmpSize.fpcDeepCopy(size);
			}
			else
			{
				pem=  (byte[]) ArrayHelper.setLength(pem, new byte[TSBInteger.assign(size)], false, true);
				{
					byte[][] dummyArrVar5 = new byte[1][];
					ArrayHelper.initArray(dummyArrVar5, 0);
					dummyArrVar5[0] = pem;
					int[] sizeVar5 = new int[] { size.value };
					succ = SBPEM.encode(cpy, dummyArrVar5, sizeVar5, "PRIVATE KEY", false, "");
					pem = dummyArrVar5[0];
					size.value = sizeVar5[0];
				}
				if (!succ)
					throw new EElPublicKeyCryptoError("PEM write error");
				SBBufferUtils.sbMove(pem, 0, buffer, offset, TSBInteger.assign(size));
				{
					byte[][] dummyArrVar6 = new byte[1][];
					ArrayHelper.initArray(dummyArrVar6, 0);
					dummyArrVar6[0] = pem;
					SBUtils.releaseArray(dummyArrVar6);
				}
			}
		}
	}

	/**
	 * This setter and the other share and encoding setters below do nothing while FBusy is set.
	 */
	public final void setASNEncode(boolean asnEncode)
	{
		if (!FBusy)
			FASNEncode = asnEncode;
	}

	public final void setPEMEncode(boolean pemEncode)
	{
		if (!FBusy)
			FPEMEncode = pemEncode;
	}

	public final void setPassphrase(String passphrase)
	{
		if (!FBusy)
			FPassphrase = passphrase;
	}

	/**
	 * The bytes are stored as a property on FCryptoKey rather than in a field of this object.
	 */
	public final void setPublicShare(byte[] share)
	{
		if (!FBusy)
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EDDSA_PUBLIC_KEY), share);
	}

	public final void setSecretShare(byte[] share)
	{
		if (!FBusy)
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EDDSA_SECRET_KEY), share);
	}

	/**
	 * Unlike the other setters, this one is not blocked by FBusy.
	 */
	public void setVariant(TSBEdDSAAlgorithmVariant value)
	{
		FVariant = value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Each invoker class wraps invokeObjectFunc with a typed argument list and casts the result to
	 * TElEdDSAKeyMaterial.
	 */
	public static final class CreateWithManagerInvoker extends VirtualClassMethodInvoker
	{
		public CreateWithManagerInvoker(MethodRecord map)
		{
			super(map);
		}

		public CreateWithManagerInvoker(Object instance, String methodName, Class[] types)
		{
			super(instance, methodName, types);
		}

		public CreateWithManagerInvoker()
		{
			super();
		}

		public final TElEdDSAKeyMaterial invoke(TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
		{
			// The manager and provider are passed in the same order as in the matching
			// create__fpcvirtualclassmethod__ signature.
			return (TElEdDSAKeyMaterial)invokeObjectFunc(new Object[]{providerManager, provider});
		}
	}

	public static final class CreateWithProviderInvoker extends VirtualClassMethodInvoker
	{
		public CreateWithProviderInvoker(MethodRecord map)
		{
			super(map);
		}

		public CreateWithProviderInvoker(Object instance, String methodName, Class[] types)
		{
			super(instance, methodName, types);
		}

		public CreateWithProviderInvoker()
		{
			super();
		}

		public final TElEdDSAKeyMaterial invoke(TElCustomCryptoProvider provider)
		{
			return (TElEdDSAKeyMaterial)invokeObjectFunc(new Object[]{provider});
		}
	}

	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord map)
		{
			super(map);
		}

		public CreateInvoker(Object instance, String methodName, Class[] types)
		{
			super(instance, methodName, types);
		}

		public CreateInvoker()
		{
			super();
		}

		public final TElEdDSAKeyMaterial invoke()
		{
			return (TElEdDSAKeyMaterial)invokeObjectFunc(new Object[0]);
		}
	}
}
