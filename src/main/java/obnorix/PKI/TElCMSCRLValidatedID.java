/*
 * Binds a CRL to a stored digest and an optional identifier made of issuer, thisUpdate time and
 * CRL number, and checks later CRLs against that binding. import_ fills both parts from a CRL.
 * crlMatches recomputes the digest of a candidate CRL with the stored algorithm and compares it,
 * and the identifier fields, against what is stored. saveToTag and loadFromTag move the pair to
 * and from ASN.1 tags. Both parts belong to the instance and are freed in Destroy.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TaggedFields;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;

public class TElCMSCRLValidatedID extends DestructibleObject
{
	protected TElCMSHash FCRLHash = new TElCMSHash();
	protected TElCMSCRLIdentifier FCRLIdentifier = new TElCMSCRLIdentifier();

	static
	{
		fpc_init_typed_consts_helper();
	}

	public final void saveToTag(TElASN1ConstrainedTag tag)
	{
		TElASN1ConstrainedTag subtag;

		subtag = (TElASN1ConstrainedTag) TaggedFields.addTaggedField(tag, (byte) 0x30 /*ASN1_SEQ*/, true);
		FCRLHash.saveToTag(subtag);

		// The identifier is written only when it has an issuer name, so an empty issuer leaves
		// just the hash, which is the one-field case that loadFromTag accepts.
		if (FCRLIdentifier.FIssuer.getCount() > 0)
		{
			subtag = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));

			FCRLIdentifier.saveToTag(subtag);
		}

	}


	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		// freeAndNil works on an array slot, so each field is wrapped, freed, and then read back
		// from whatever the slot holds afterwards.
		Object[] FCRLHashTemp = new Object[]{this.FCRLHash};
		SBUtils.freeAndNil(FCRLHashTemp);
		FCRLHash = (TElCMSHash)(FCRLHashTemp[0]);

		Object[] FCRLIdentifierTemp = new Object[]{this.FCRLIdentifier};
		SBUtils.freeAndNil(FCRLIdentifierTemp);
		FCRLIdentifier = (TElCMSCRLIdentifier)(FCRLIdentifierTemp[0]);

		super.Destroy();
	}

	public final boolean crlMatches(TElAbstractCRL crl)
	{
		boolean result;
		Object[] buffer = new Object[]{new byte[0]};
		TElHashFunction hashFunction = null;
		byte[] digest = new byte[0];

		try
		{
			result = false;
			int bufferSize = 0;
			int[] sizeRef = new int[]{bufferSize};
			// the first call only reports the required buffer size
			crl.saveToBuffer((byte[]) buffer[0], sizeRef);
			bufferSize = sizeRef[0];
			// The buffer is sized to the length reported by the first call. The second call fills
			// it and updates sizeRef with the bytes written, and that count bounds the range
			// passed to the hash.
			buffer[0] = ArrayHelper.resize((byte[]) buffer[0], new byte[bufferSize], false, true);
			sizeRef[0] = bufferSize;
			crl.saveToBuffer((byte[]) buffer[0], sizeRef);
			bufferSize = sizeRef[0];
			hashFunction = new TElHashFunction(FCRLHash.FHashAlgorithm, (TElCustomCryptoProvider) null);
			try
			{
				hashFunction.update((byte[]) buffer[0], 0, bufferSize);
				digest = hashFunction.finish();
			}
			finally
			{
				Object[] hashFunctionTemp = new Object[]{hashFunction};
				SBUtils.freeAndNil(hashFunctionTemp);
				hashFunction = (TElHashFunction)(hashFunctionTemp[0]);
			}

			// A match needs the digest to equal the stored hash. The stored time must also equal
			// the CRL's thisUpdate or be the OLE zero date, which matches any time.
			if (SBBufferUtils.compareContent(digest, FCRLHash.FHashValue) && ((FCRLIdentifier.FTime.compareTo(crl.getThisUpdate()) == 0) || (FCRLIdentifier.FTime.compareTo(SBDateUtils.dateTimeFromOADate(0)) == 0)))
			{
				// When the CRL's extension mask lacks the bit with value 4, the number is not
				// compared. The early return still runs the finally block that releases the
				// buffers.
				if ((crl.getExtensions().getIncluded() & 4) == 0)
				{
					return true;
				}
				// Otherwise the CRL number must equal the stored number, or the stored number must
				// be zero, which matches any number.
				result = (crl.getExtensions().getCRLNumber().getNumber() == FCRLIdentifier.FNumber) || (FCRLIdentifier.FNumber == 0);
			}
		}
		catch (Exception _e_)
		{
			// The default handler decides whether the exception propagates. If it does not, any
			// failure, such as a serialization or hashing error, gives false.
			if (SBBaseClasses.defaultExceptionHandler(_e_, ""))
				throw _e_;
			result = false;
		}
		finally
		{
			SBUtils.releaseArray(new byte[][]{(byte[]) buffer[0]});
			SBUtils.releaseArray(new byte[][]{digest});
		}

		return result;
	}

	public TElCMSHash getCRLHash()
	{
		return FCRLHash;
	}

	public TElCMSCRLIdentifier getCRLIdentifier()
	{
		return FCRLIdentifier;
	}

	public final void import_(TElAbstractCRL crl, int hashAlgorithm)
	{
		Object[] buffer = new Object[]{new byte[0]};
		TElHashFunction hashFunction = null;

		try
		{
			FCRLHash.FHashAlgorithm = hashAlgorithm;
			// Parameters are reset to empty, so parameters from an earlier import are not kept
			// with the new algorithm.
			FCRLHash.FHashAlgorithmParams = SBUtils.emptyArray();
			int bufferSize = 0;
			int[] sizeRef = new int[]{bufferSize};
			// the first call only reports the required buffer size
			crl.saveToBuffer((byte[]) buffer[0], sizeRef);
			bufferSize = sizeRef[0];
			buffer[0] = ArrayHelper.resize((byte[]) buffer[0], new byte[bufferSize], false, true);
			sizeRef[0] = bufferSize;
			crl.saveToBuffer((byte[]) buffer[0], sizeRef);
			bufferSize = sizeRef[0];
			hashFunction = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider) null);
			try
			{
				hashFunction.update((byte[]) buffer[0], 0, bufferSize);
				FCRLHash.FHashValue = hashFunction.finish();
			}
			finally
			{
				Object[] hashFunctionTemp = new Object[]{hashFunction};
				SBUtils.freeAndNil(hashFunctionTemp);
				hashFunction = (TElHashFunction)(hashFunctionTemp[0]);
			}

			FCRLIdentifier.FIssuer.assign(crl.getIssuer());
			FCRLIdentifier.FTime = crl.getThisUpdate();

			// Without the bit with value 4 in the extension mask, the number is stored as -1
			// instead of being read from the CRL.
			if ((crl.getExtensions().getIncluded() & 4) != 4)
				FCRLIdentifier.FNumber = -1;
			else
				FCRLIdentifier.FNumber = crl.getExtensions().getCRLNumber().getNumber();
		}
		finally
		{
			SBUtils.releaseArray(new byte[][]{(byte[]) buffer[0]});
		}
	}
    
	public final void loadFromTag(TElASN1ConstrainedTag tag)
	{
		// The tag must be a SEQUENCE of one or two fields, otherwise error 9220 is raised. The
		// first field is always read as the hash.
		if ((tag.getTagId() & 0xFF)  != 0x30 /*ASN1_SEQ*/ || tag.getCount() < 1 || tag.getCount() > 2)
			throw new EElCMSError(9220, "Invalid CRL validated ID");

		FCRLHash.loadFromTag(tag.getField(0));

		// A second field that is not a SEQUENCE is skipped without error, and the identifier keeps
		// its previous contents.
		if (tag.getCount() > 1)
			if (tag.getField(1).checkType((byte) 0x30 /*ASN1_SEQ*/, true))
				FCRLIdentifier.loadFromTag((TElASN1ConstrainedTag) tag.getField(1));
	}
    

}
