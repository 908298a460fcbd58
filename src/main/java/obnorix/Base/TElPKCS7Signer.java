/*
 * Holds one signer's entry of a PKCS#7 signature: version, issuer, digest and signature algorithm
 * identifiers with their parameters, the encrypted digest, two attribute sets, and several encoded
 * byte values. The authenticated attributes are encoded lazily into two caches, one in stored
 * order and one sorted, and a null or empty cache means it is rebuilt on the next get. Once built,
 * a cache is not refreshed when the attribute set changes, so recalculateAuthenticatedAttributes
 * must be called after edits or the getters return the old encoding. recalculate writes the whole
 * signer into a temporary ASN.1 tag and reads it back into this object.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

public class TElPKCS7Signer extends DestructibleObject
{

	/**
	 * Owned attribute set and the only source for both cached encodings below; it is freed in
	 * Destroy.
	 */
	TElPKCS7Attributes FAuthenticatedAttributes = new TElPKCS7Attributes();
	byte[] FArchivalEncodedValue;
	/**
	 * Cached encoding of the authenticated attributes in their stored order; null or empty means
	 * not yet built.
	 */
	byte[] FAuthenticatedAttributesPlain;
	byte[] FContent;
	byte[] FDigestAlgorithm;
	byte[] FDigestAlgorithmParams;
	byte[] FDigestEncryptionAlgorithm;
	byte[] FDigestEncryptionAlgorithmParams;
	byte[] FEncodedValue;
	byte[] FEncryptedDigest;
	/**
	 * Cached encoding of a sorted copy of the authenticated attributes; built independently of the
	 * stored-order cache.
	 */
	byte[] FSortedAuthenticatedAttributesPlain;
	TElPKCS7Attributes FUnauthenticatedAttributes = new TElPKCS7Attributes();
	int FVersion;
	TElPKCS7Issuer FIssuer = new TElPKCS7Issuer();
	
	/**
	 * Both flags start true, reset restores true, and assign copies them from the source.
	 */
	boolean FWriteNullInDigestEncryptionAlgID = true;
	boolean FWriteNullInDigestAlgID = true;

	public final void recalculateAuthenticatedAttributes()
	{
		// Passes false, so the attribute order is left as stored.
		recalculateAuthenticatedAttributes(false);
	}

	public final void recalculateAuthenticatedAttributes(boolean Reorder)
	{
		if (Reorder)
		{
			// Sorts the live set itself, so afterwards the stored-order and sorted encodings carry
			// the same order.
			FAuthenticatedAttributes.sortLexicographically();
		}
		// drop the cached encodings and rebuild them
		FAuthenticatedAttributesPlain = new byte[0];
		FSortedAuthenticatedAttributesPlain = new byte[0];
		// Both caches are empty here, so each getter takes its build path; the returned copies are
		// discarded and only the refilled fields matter.
		getAuthenticatedAttributesPlain();
		getSortedAuthenticatedAttributesPlain();
	}

	@Override
	public void Destroy()
	{
		// Each owned object goes to freeAndNil inside a one-element holder, and the field is then
		// set from whatever the holder contains after the call.
		Object[] value;
		value = new Object[]{ FAuthenticatedAttributes };
		SBUtils.freeAndNil(value);
		FAuthenticatedAttributes = (TElPKCS7Attributes)value[0];
		value = new Object[]{ FUnauthenticatedAttributes };
		SBUtils.freeAndNil(value);
		FUnauthenticatedAttributes = (TElPKCS7Attributes)value[0];
		value = new Object[]{ FIssuer };
		SBUtils.freeAndNil(value);
		FIssuer = (TElPKCS7Issuer)value[0];

		// The same holder pattern is used for the byte arrays, all released in one call and then
		// read back into their fields.
		byte[][] localDigestAlgorithm = new byte[][]{ FDigestAlgorithm };
		byte[][] localDigestAlgorithmParams = new byte[][]{ FDigestAlgorithmParams };
		byte[][] localDigestEncryptionAlgorithm = new byte[][]{ FDigestEncryptionAlgorithm };
		byte[][] localDigestEncryptionAlgorithmParams = new byte[][]{ FDigestEncryptionAlgorithmParams };
		byte[][] localEncryptedDigest = new byte[][]{ FEncryptedDigest };
		byte[][] localAuthenticatedAttributesPlain = new byte[][]{ FAuthenticatedAttributesPlain };
		byte[][] localSortedAuthenticatedAttributesPlain = new byte[][]{ FSortedAuthenticatedAttributesPlain };
		byte[][] localContent = new byte[][]{ FContent };
		byte[][] localEncodedValue = new byte[][]{ FEncodedValue };
		byte[][] localArchivalEncodedValue = new byte[][]{ FArchivalEncodedValue };
		SBUtils.releaseArrays(localDigestAlgorithm, localDigestAlgorithmParams, localDigestEncryptionAlgorithm, localDigestEncryptionAlgorithmParams, localEncryptedDigest, localAuthenticatedAttributesPlain, localSortedAuthenticatedAttributesPlain, localContent, localEncodedValue, localArchivalEncodedValue);
		FDigestAlgorithm = localDigestAlgorithm[0];
		FDigestAlgorithmParams = localDigestAlgorithmParams[0];
		FDigestEncryptionAlgorithm = localDigestEncryptionAlgorithm[0];
		FDigestEncryptionAlgorithmParams = localDigestEncryptionAlgorithmParams[0];
		FEncryptedDigest = localEncryptedDigest[0];
		FAuthenticatedAttributesPlain = localAuthenticatedAttributesPlain[0];
		FSortedAuthenticatedAttributesPlain = localSortedAuthenticatedAttributesPlain[0];
		FContent = localContent[0];
		FEncodedValue = localEncodedValue[0];
		FArchivalEncodedValue = localArchivalEncodedValue[0];
		// The base Destroy runs only after this object's own members are released.
		super.Destroy();
	}

	/**
	 * Byte arrays are cloned, so this signer shares no array with the source; issuer and attribute
	 * sets are filled into this object's existing instances.
	 */
	public final void assign(TElPKCS7Signer source)
	{
		FVersion = source.FVersion;
		FIssuer.assign(source.FIssuer);
		FDigestAlgorithm = SBBufferUtils.cloneArray(source.FDigestAlgorithm);
		FDigestAlgorithmParams = SBBufferUtils.cloneArray(source.FDigestAlgorithmParams);
		source.FAuthenticatedAttributes.copy(FAuthenticatedAttributes);
		source.FUnauthenticatedAttributes.copy(FUnauthenticatedAttributes);
		FDigestEncryptionAlgorithm = SBBufferUtils.cloneArray(source.FDigestEncryptionAlgorithm);
		FDigestEncryptionAlgorithmParams = SBBufferUtils.cloneArray(source.FDigestEncryptionAlgorithmParams);
		FEncryptedDigest = SBBufferUtils.cloneArray(source.FEncryptedDigest);
		// The cached encodings are copied too, so this signer returns the source's encodings
		// without rebuilding them.
		FAuthenticatedAttributesPlain = SBBufferUtils.cloneArray(source.FAuthenticatedAttributesPlain);
		FSortedAuthenticatedAttributesPlain = SBBufferUtils.cloneArray(source.FSortedAuthenticatedAttributesPlain);
		FContent = SBBufferUtils.cloneArray(source.FContent);
		FEncodedValue = SBBufferUtils.cloneArray(source.FEncodedValue);
		FArchivalEncodedValue = SBBufferUtils.cloneArray(source.FArchivalEncodedValue);
		FWriteNullInDigestEncryptionAlgID = source.FWriteNullInDigestEncryptionAlgID;
		FWriteNullInDigestAlgID = source.FWriteNullInDigestAlgID;
	}

	/**
	 * Unlike the two attribute-encoding getters, the plain getters return the stored array itself,
	 * not a copy.
	 */
	public byte[] getArchivalEncodedValue()
	{
		return FArchivalEncodedValue;
	}

	public TElPKCS7Attributes getAuthenticatedAttributes()
	{
		return FAuthenticatedAttributes;
	}

	public final byte[] getAuthenticatedAttributesPlain()
	{
		if ((FAuthenticatedAttributesPlain != null) && (FAuthenticatedAttributesPlain.length > 0))
		{
			// Cache hit returns a clone, so a caller editing the result cannot alter the cache.
			return SBBufferUtils.cloneArray(FAuthenticatedAttributesPlain );
		}
		else
		{
			TElASN1ConstrainedTag tmpAttTag = TElASN1ConstrainedTag.createInstance();
			try
			{
				// 0x31 is the ASN.1 tag byte for a constructed SET, the form the attributes are
				// encoded under.
				SBPKCS7Utils.saveAttributes(tmpAttTag, FAuthenticatedAttributes, (byte)0x31);
				// Empties the cache before the sizing pass, so the first saveToBuffer gets a
				// zero-length buffer and a zero size.
				FAuthenticatedAttributesPlain = (byte[])ArrayHelper.copyOrGrow(FAuthenticatedAttributesPlain, new byte[0], false, true);
				byte[][] localAuthenticatedAttributesPlain = new byte[][]{ FAuthenticatedAttributesPlain };
				int[] tmpSize = new int[1];
				tmpSize[0] = 0;
				// first pass only reports the required size
				tmpAttTag.saveToBuffer(localAuthenticatedAttributesPlain, tmpSize);
				FAuthenticatedAttributesPlain = localAuthenticatedAttributesPlain[0];
				// Allocates exactly the size reported by the first pass; the second saveToBuffer
				// then writes the encoding into it.
				FAuthenticatedAttributesPlain = (byte[])ArrayHelper.copyOrGrow(FAuthenticatedAttributesPlain, new byte[tmpSize[0]], false, true);
				localAuthenticatedAttributesPlain = new byte[][]{ FAuthenticatedAttributesPlain };
				tmpAttTag.saveToBuffer(localAuthenticatedAttributesPlain, tmpSize);
				FAuthenticatedAttributesPlain = localAuthenticatedAttributesPlain[0];
			}
			finally
			{
				// Runs even when encoding throws, so the temporary tag is always freed.
				Object[] value;
				value = new Object[]{ tmpAttTag };
				SBUtils.freeAndNil(value);
				tmpAttTag = (TElASN1ConstrainedTag)value[0];
			}
			return SBBufferUtils.cloneArray(FAuthenticatedAttributesPlain);
		}
	}

	public byte[] getContent()
	{
		return FContent;
	}

	public byte[] getDigestAlgorithm()
	{
		return FDigestAlgorithm;
	}

	public byte[] getDigestAlgorithmParams()
	{
		return FDigestAlgorithmParams;
	}

	public byte[] getDigestEncryptionAlgorithm()
	{
		return FDigestEncryptionAlgorithm;
	}

	public byte[] getDigestEncryptionAlgorithmParams()
	{
		return FDigestEncryptionAlgorithmParams;
	}

	public byte[] getEncodedValue()
	{
		return FEncodedValue;
	}

	public byte[] getEncryptedDigest()
	{
		return FEncryptedDigest;
	}

	public TElPKCS7Issuer getIssuer()
	{
		return FIssuer;
	}

	public final byte[] getSortedAuthenticatedAttributesPlain()
	{
		if ((FSortedAuthenticatedAttributesPlain != null) && (FSortedAuthenticatedAttributesPlain.length > 0))
		{
			return SBBufferUtils.cloneArray(FSortedAuthenticatedAttributesPlain);
		}
		else
		{
			// Sorts a copy, leaving the live attribute set in its stored order; only this cache
			// reflects sorting.
			TElPKCS7Attributes tmpSortedAtts = new TElPKCS7Attributes();
			try
			{
				FAuthenticatedAttributes.copy(tmpSortedAtts);
				tmpSortedAtts.sortLexicographically();
				TElASN1ConstrainedTag tmpAttTag = TElASN1ConstrainedTag.createInstance();
				try
				{
					SBPKCS7Utils.saveAttributes(tmpAttTag, tmpSortedAtts, (byte)0x31);
					FSortedAuthenticatedAttributesPlain = (byte[])ArrayHelper.copyOrGrow(FSortedAuthenticatedAttributesPlain, new byte[0], false, true);
					byte[][] localSortedAuthenticatedAttributesPlain = new byte[][]{ FSortedAuthenticatedAttributesPlain };
					int[] tmpSize = new int[1];
					tmpSize[0] = 0;
					// first pass only reports the required size
					tmpAttTag.saveToBuffer(localSortedAuthenticatedAttributesPlain, tmpSize);
					FSortedAuthenticatedAttributesPlain = localSortedAuthenticatedAttributesPlain[0];
					FSortedAuthenticatedAttributesPlain = (byte[])ArrayHelper.copyOrGrow(FSortedAuthenticatedAttributesPlain, new byte[tmpSize[0]], false, true);
					localSortedAuthenticatedAttributesPlain = new byte[][]{ FSortedAuthenticatedAttributesPlain };
					tmpAttTag.saveToBuffer(localSortedAuthenticatedAttributesPlain, tmpSize);
					FSortedAuthenticatedAttributesPlain = localSortedAuthenticatedAttributesPlain[0];
				}
				finally
				{
					Object[] value;
					value = new Object[]{ tmpAttTag };
					SBUtils.freeAndNil(value);
					tmpAttTag = (TElASN1ConstrainedTag)value[0];
				}
			}
			finally
			{
				Object[] value;
				value = new Object[]{ tmpSortedAtts };
				SBUtils.freeAndNil(value);
				tmpSortedAtts = (TElPKCS7Attributes)value[0];
			}
			// Returns a clone for the same reason as the cache-hit branch.
			return SBBufferUtils.cloneArray(FSortedAuthenticatedAttributesPlain);
		}
	}

	public TElPKCS7Attributes getUnauthenticatedAttributes()
	{
		return FUnauthenticatedAttributes;
	}

	public int getVersion()
	{
		return FVersion;
	}

	public final void recalculate()
	{
		// Writes this signer into a temporary tag, then parses that tag back into this same
		// object, so the fields processSignerInfo sets come from the current values.
		TElASN1ConstrainedTag tmpTag = TElASN1ConstrainedTag.createInstance();
		try
		{
			SBPKCS7.saveSignerInfo(tmpTag, this);
			SBPKCS7.processSignerInfo(tmpTag, this);
		}
		finally
		{
			Object[] value;
			value = new Object[]{ tmpTag };
			SBUtils.freeAndNil(value);
			tmpTag = (TElASN1ConstrainedTag)value[0];
		}
	}

	public final void reset()
	{
		FVersion = 0;
		FIssuer.reset();
		// Byte fields become empty arrays rather than null, which also leaves both attribute
		// caches marked for rebuilding.
		FDigestAlgorithm = SBUtils.emptyArray();
		FDigestAlgorithmParams = SBUtils.emptyArray();
		// Clears the attribute sets in place, so references obtained from the attribute getters
		// stay valid.
		FAuthenticatedAttributes.clear();
		FUnauthenticatedAttributes.clear();
		FDigestEncryptionAlgorithm = SBUtils.emptyArray();
		FDigestEncryptionAlgorithmParams = SBUtils.emptyArray();
		FEncryptedDigest = SBUtils.emptyArray();
		FAuthenticatedAttributesPlain = SBUtils.emptyArray();
		FSortedAuthenticatedAttributesPlain = SBUtils.emptyArray();
		FContent = SBUtils.emptyArray();
		FEncodedValue = SBUtils.emptyArray();
		FArchivalEncodedValue = SBUtils.emptyArray();
		FWriteNullInDigestEncryptionAlgID = true;
		FWriteNullInDigestAlgID = true;
	}

	public final void setDigestAlgorithm(byte[] value)
	{
		// Each setter stores a clone, so later changes to the caller's array do not reach this
		// object.
		FDigestAlgorithm = SBBufferUtils.cloneArray(value);
	}

	public final void setDigestAlgorithmParams(byte[] value)
	{
		FDigestAlgorithmParams = SBBufferUtils.cloneArray(value);
	}

	public final void setDigestEncryptionAlgorithm(byte[] value)
	{
		FDigestEncryptionAlgorithm = SBBufferUtils.cloneArray(value);
	}

	public final void setDigestEncryptionAlgorithmParams(byte[] value)
	{
		FDigestEncryptionAlgorithmParams = SBBufferUtils.cloneArray(value);
	}

	public final void setEncryptedDigest(byte[] value)
	{
		FEncryptedDigest = SBBufferUtils.cloneArray(value);
	}

	public void setVersion(int value)
	{
		// Stored as given, with no range check.
		FVersion = value;
	}
}
