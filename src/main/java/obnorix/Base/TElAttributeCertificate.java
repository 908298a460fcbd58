/*
 * Holds an attribute certificate read from DER. loadFromFile and loadFromStream parse ASN.1 and
 * pass the root to loadFromTag, which loads the certificate info, keeps the info's re-encoded
 * bytes in FData, and reads the outer signature algorithm and signature value. validate then
 * checks FSignatureValue over FData with a signer certificate's key, using the crypto provider
 * settings stored on this object. Destroy frees the owned info, algorithm and signature buffer.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElAttributeCertificate extends TSBBaseObject
{
	protected TElAttributeCertificateInfo FCertInfo = new TElAttributeCertificateInfo();
	
	protected byte[] FData;
	
	protected TElAlgorithmIdentifier FSignatureAlg = null;
	
	protected byte[] FSignatureValue = SBUtils.emptyArray();
	
	protected TElCustomCryptoProviderManager FCryptoProviderManager = null;
	
	protected TElCustomCryptoProvider FCryptoProvider = null;

	public void Destroy()
	{
		Object[] tmp;
		byte[][] buf;

		// Each helper gets a one-slot holder, and the slot is copied back so whatever the helper
		// leaves there becomes the field's new value.
		tmp = new Object[] {FCertInfo};
		SBUtils.freeAndNil(tmp);
		this.FCertInfo = (TElAttributeCertificateInfo)tmp[0];
		tmp = new Object[] {FSignatureAlg};
		SBUtils.freeAndNil(tmp);
		this.FSignatureAlg = (TElAlgorithmIdentifier)tmp[0];
		buf = new byte[1][];
		ArrayHelper.initSlot(buf, 0);
		buf[0] = this.FSignatureValue;
		SBUtils.releaseArray(buf);
		this.FSignatureValue = buf[0];
		super.Destroy();
	}

	public TElAttributeCertificateInfo getCertInfo()
	{
		return FCertInfo;
	}

	public TElCustomCryptoProvider getCryptoProvider()
	{
		return FCryptoProvider;
	}

	public TElCustomCryptoProviderManager getCryptoProviderManager()
	{
		return FCryptoProviderManager;
	}

	public byte[] getData()
	{
		return FData;
	}

	public TElAlgorithmIdentifier getSignatureAlg()
	{
		return FSignatureAlg;
	}

	public byte[] getSignatureValue()
	{
		return FSignatureValue;
	}

	public final void loadFromFile(String fileName)
	{
		{
			TElFileStream fileStream;
			// The file stream is freed even when parsing throws.
			fileStream = new TElFileStream(fileName, 66);
			try
			{
				this.loadFromStream(fileStream);
			}
			finally
			{
				Object[] tmp = {fileStream};
				SBUtils.freeAndNil(tmp);
			}
		}
	}

	public final void loadFromStream(TElStream stream)
	{
		{
			TElASN1ConstrainedTag tempData;
			tempData = TElASN1ConstrainedTag.createInstance();
			try
			{
				// The whole stream is parsed into a temporary root tag, which is freed after
				// loadFromTag returns or fails.
				tempData.loadFromStream(stream, 0L);
				this.loadFromTag(tempData);
			}
			finally
			{
				Object[] tmp = {tempData};
				SBUtils.freeAndNil(tmp);
			}
		}
	}

	public final void loadFromTag(TElASN1ConstrainedTag tag)
	{
		TElASN1ConstrainedTag atag;
		TElASN1ConstrainedTag infoTag;
		TElASN1SimpleTag stag;
		byte[][] buf;
		// The root must hold one element, a SEQUENCE of exactly three items: the certificate info,
		// the signature algorithm and the signature as a BIT STRING (tag 3); any other shape
		// raises error 37377.
		if (tag.getCount() != 1)
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
		atag = (TElASN1ConstrainedTag)tag.getField(0);
		if (!atag.checkType(((byte)0x30), true))
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
		if (atag.getCount() != 3)
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
		infoTag = (TElASN1ConstrainedTag)atag.getField(0);
		this.FCertInfo.loadFromTag(infoTag);
		// The first pass only measures the encoded size of the certificate info
		buf = new byte[1][];
		ArrayHelper.initSlot(buf, 0);
		buf[0] = this.FData;
		int[] size = new int[1];
		int[] requiredSize = {0};
		infoTag.saveToBuffer(buf, 0, requiredSize);
		this.FData = buf[0];
		size[0] = requiredSize[0];
		// Grow the buffer to the measured size, encode for real, then trim to the size actually
		// written, leaving FData as the exact encoding of the info that validate verifies.
		this.FData = (byte[])ArrayHelper.resize(this.FData, new byte[requiredSize[0]], false, true);
		buf = new byte[1][];
		ArrayHelper.initSlot(buf, 0);
		buf[0] = this.FData;
		infoTag.saveToBuffer(buf, 0, size);
		this.FData = buf[0];
		this.FData = (byte[])ArrayHelper.resize(this.FData, new byte[size[0]], false, true);
		this.FSignatureAlg = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)atag.getField(1));
		stag = (TElASN1SimpleTag)atag.getField(2);
		if (stag.checkType(((byte)3), false))
			this.FSignatureValue = SBAttrCert.acReadBitString(stag.getContent());
		else
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
	}

	public void setCryptoProvider(TElCustomCryptoProvider value)
	{
		FCryptoProvider = value;
	}

	public void setCryptoProviderManager(TElCustomCryptoProviderManager value)
	{
		FCryptoProviderManager = value;
	}

	public final boolean validate(TElX509Certificate signer)
	{
		TElPublicKeyCryptoFactory factory;
		TElPublicKeyCrypto asigner;
		boolean verified;
		boolean result = false;

		// Runs before the try, so a license failure is not passed to the exception handler.
		SBUtils.checkLicenseKey();
		try
		{
			// The verifier is chosen from the algorithm inside the certificate info, not from
			// FSignatureAlg; when that is null the result stays false.
			if (FCertInfo.FSignature != null)
			{
				factory = new TElPublicKeyCryptoFactory(FCryptoProviderManager, FCryptoProvider);
				try
				{
					asigner = factory.createInstance(FCertInfo.FSignature.getAlgorithm());
				}
				finally
				{
					Object[] tmp = {factory};
					// The factory is only needed to build the verifier and is freed right away,
					// even if creation fails.
					SBUtils.freeAndNil(tmp);
				}
				try
				{
					asigner.setKeyMaterial(signer.getKeyMaterial());
					asigner.loadParameters(FCertInfo.FSignature);
					asigner.setInputIsHash(false);
					// Only an ordinal of 0 from verifyDetached counts as verified; any other
					// outcome returns false.
					verified = asigner.verifyDetached(FData, 0, (FData != null ? FData.length : 0), FSignatureValue, 0, (FSignatureValue != null ? FSignatureValue.length : 0)).fpcOrdinal() == 0;
				}
				finally
				{
					Object[] tmp = {asigner};
					SBUtils.freeAndNil(tmp);
				}
				result = verified;
			}
		}
		catch (Exception ee)
		{
			// Errors go to the default handler and are rethrown only when it returns true;
			// otherwise validate returns false.
			if (SBBaseClasses.defaultExceptionHandler(ee, getInternalObjectID()))
				throw ee;
		}
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
