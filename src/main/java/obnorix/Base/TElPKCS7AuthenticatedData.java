/*
 * Holds the parts of a PKCS#7 authenticated-data structure: version, MAC and digest algorithm
 * identifiers with their parameters, content type, MAC value, recipients, authenticated and
 * unauthenticated attribute sets, and originator certificates and CRLs. Content is kept as an
 * ordered list of TElASN1DataSource parts that getContent joins into one array. Recipients are
 * TElPKCS7Recipient objects that the instance owns and frees. The DER form of the authenticated
 * attributes is built on demand and cached in FAuthenticatedAttributesPlain, so after the
 * attributes are edited, recalculateAuthenticatedAttributes must run before the cached bytes
 * reflect the change. Destroy releases what the constructor created and the byte arrays set later.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPKCS7AuthenticatedData  extends   DestructibleObject 
{


	int FVersion;
	byte[] FMacAlgorithm;
	byte[] FMacAlgorithmParams;
	/**
	 * Cache of the encoded authenticated attributes; null or zero length means not built yet, and
	 * the next getAuthenticatedAttributesPlain call then encodes them.
	 */
	byte[] FAuthenticatedAttributesPlain;
	byte[] FDigestAlgorithm;
	byte[] FDigestAlgorithmParams;
	byte[] FContentType;
	/**
	 * Owned TElASN1DataSource objects in content order; clearContentParts and Destroy free them.
	 */
	ArrayList FContentParts;
	byte[] FMac;
	/**
	 * Owned TElPKCS7Recipient objects; removeRecipient frees each one it drops.
	 */
	ArrayList FRecipientList;
	TElPKCS7Attributes FAuthenticatedAttributes;
	TElPKCS7Attributes FUnauthenticatedAttributes;
	TElMemoryCertStorage FOriginatorCertificates;
	TElMemoryCRLStorage FOriginatorCRLs;
	/**
	 * Adds a new data source filled by clone from aPart, so the list holds its own object rather
	 * than the caller's; returns what add_2 reports for the new entry.
	 */
	public final int addContentPart(TElASN1DataSource aPart) 
	{
		int Result = 0;
		TElASN1DataSource APart2;

		APart2 = new TElASN1DataSource(); 
		aPart.clone(APart2); 
		Result = FContentParts.add_2(APart2);
		return Result;
	}


	/**
	 * Wraps the whole buffer in a new data source appended at the end of the content list.
	 */
	public final int addContentPart(byte[] aBuffer) 
	{
		int Result = 0;
		TElASN1DataSource APart;

		APart = new TElASN1DataSource(); 
		APart.init(aBuffer); 
		Result = FContentParts.add_2(APart);
		return Result;
	}


	/**
	 * Like the buffer overload, but the new source covers only aSize bytes starting at aOffset.
	 */
	public final int addContentPart(byte[] aBuffer, int aOffset, int aSize) 
	{
		int Result = 0;
		TElASN1DataSource APart;

		APart = new TElASN1DataSource(); 
		APart.init(aBuffer, aOffset, aSize); 
		Result = FContentParts.add_2(APart);
		return Result;
	}


	@Override
	public void Destroy() 
	{

		// Recipients are removed one at a time from index 0 so that removeRecipient frees each
		// object before the list itself is freed.
		while (getRecipientCount() > 0)
		{
			removeRecipient(0);
		}

		// Parts must be freed while the list still refers to them; once FContentParts is freed
		// below, they could no longer be reached.
		clearContentParts();

		{Object[] __temp_Object1 = {FContentParts}; SBUtils.freeAndNil(__temp_Object1); FContentParts = (ArrayList)__temp_Object1[0];}
		{Object[] __temp_Object1 = {FRecipientList}; SBUtils.freeAndNil(__temp_Object1); FRecipientList = (ArrayList)__temp_Object1[0];}
		{Object[] __temp_Object2 = {FAuthenticatedAttributes}; SBUtils.freeAndNil(__temp_Object2); FAuthenticatedAttributes = (TElPKCS7Attributes)__temp_Object2[0];}
		{Object[] __temp_Object3 = {FUnauthenticatedAttributes}; SBUtils.freeAndNil(__temp_Object3); FUnauthenticatedAttributes = (TElPKCS7Attributes)__temp_Object3[0];}
		{Object[] __temp_Object4 = {FOriginatorCertificates}; SBUtils.freeAndNil(__temp_Object4); FOriginatorCertificates = (TElMemoryCertStorage)__temp_Object4[0];}
		{Object[] __temp_Object5 = {FOriginatorCRLs}; SBUtils.freeAndNil(__temp_Object5); FOriginatorCRLs = (TElMemoryCRLStorage)__temp_Object5[0];}

		// Each byte array goes into a one-slot holder so that releaseArrays can act on it, and
		// afterwards each field takes back whatever value is left in its slot.
		byte[][] __temp_array6 = new byte[1][];
		ArrayHelper.initArray(__temp_array6, 0);
		__temp_array6[0] = FMacAlgorithm;
		byte[][] __temp_array7 = new byte[1][];
		ArrayHelper.initArray(__temp_array7, 0);
		__temp_array7[0] = FMacAlgorithmParams;
		byte[][] __temp_array8 = new byte[1][];
		ArrayHelper.initArray(__temp_array8, 0);
		__temp_array8[0] = FDigestAlgorithm;
		byte[][] __temp_array9 = new byte[1][];
		ArrayHelper.initArray(__temp_array9, 0);
		__temp_array9[0] = FDigestAlgorithmParams;
		byte[][] __temp_array10 = new byte[1][];
		ArrayHelper.initArray(__temp_array10, 0);
		__temp_array10[0] = FContentType;
		byte[][] __temp_array11 = new byte[1][];
		ArrayHelper.initArray(__temp_array11, 0);
		__temp_array11[0] = FMac;
		byte[][] __temp_array12 = new byte[1][];
		ArrayHelper.initArray(__temp_array12, 0);
		__temp_array12[0] = FAuthenticatedAttributesPlain;
		SBUtils.releaseArrays(__temp_array6,__temp_array7,__temp_array8,__temp_array9,__temp_array10,__temp_array11,__temp_array12);
		FMacAlgorithm = __temp_array6[0];
		FMacAlgorithmParams = __temp_array7[0];
		FDigestAlgorithm = __temp_array8[0];
		FDigestAlgorithmParams = __temp_array9[0];
		FContentType = __temp_array10[0];
		FMac = __temp_array11[0];
		FAuthenticatedAttributesPlain = __temp_array12[0];

		// The base class is torn down last, after every owned object is released.
		super.Destroy();
	}


	/**
	 * Appends an empty recipient for the caller to fill through getRecipient.
	 */
	public final int addRecipient() 
	{
		int Result = 0;
		Result = FRecipientList.add_2(new TElPKCS7Recipient());
		return Result;
	}


	/**
	 * Frees each part first and then empties the list, so the count is zero afterwards and the
	 * list can be reused.
	 */
	public final void clearContentParts() 
	{
		int i;

		for (i = 0; i <= FContentParts.getCount() - 1; i++)
		{
			{Object[] __temp_Object13 = {(TElASN1DataSource)FContentParts.getItem(i)}; SBUtils.freeAndNil(__temp_Object13);}
		}

		FContentParts.clear();
	}


	public TElPKCS7Attributes getAuthenticatedAttributes() 
	{
		TElPKCS7Attributes Result = null;
		Result = FAuthenticatedAttributes;
		return Result;
	}


	public final byte[] getAuthenticatedAttributesPlain() 
	{
		byte[] Result;

		// Only a null or zero-length cache triggers encoding; a non-empty cache is returned as is,
		// even if the attributes changed since it was built.
		if (FAuthenticatedAttributesPlain == null || !(FAuthenticatedAttributesPlain.length > 0))
		{
			TElASN1ConstrainedTag ATag = TElASN1ConstrainedTag.createInstance();
			try
			{
				// The attributes are written into the tag as a set; 0x31 is the DER tag byte for
				// SET.
				SBPKCS7Utils.saveAttributes(ATag, FAuthenticatedAttributes, (byte)0x31);
				// Starting from an empty buffer with size 0 makes the first saveToBuffer report
				// the needed length in __temp_arr15.
				FAuthenticatedAttributesPlain = (byte[])ArrayHelper.setLength(FAuthenticatedAttributesPlain,new byte[]{},false,true);
				byte[][] __temp_array14 = new byte[1][];
				ArrayHelper.initArray(__temp_array14, 0);
				__temp_array14[0] = FAuthenticatedAttributesPlain;
				int[] __temp_arr15 = new int[1];
				__temp_arr15[0] = 0;
				// the first pass only determines the required buffer size
				ATag.saveToBuffer(__temp_array14,__temp_arr15);
				FAuthenticatedAttributesPlain = __temp_array14[0];
				// The buffer is resized to exactly the reported size, for example 57 bytes, and
				// saved again into a buffer that now fits.
				FAuthenticatedAttributesPlain = (byte[])ArrayHelper.setLength(FAuthenticatedAttributesPlain,new byte[__temp_arr15[0]],false,true);
				__temp_array14[0] = FAuthenticatedAttributesPlain;
				ATag.saveToBuffer(__temp_array14,__temp_arr15);
				FAuthenticatedAttributesPlain = __temp_array14[0];
			}
			finally
			{
				{Object[] __temp_Object16 = {ATag}; SBUtils.freeAndNil(__temp_Object16); ATag = (TElASN1ConstrainedTag)__temp_Object16[0];}
			}
		}
		// Callers receive the result of cloneArray, not the cache array itself.
		Result = SBBufferUtils.cloneArray(FAuthenticatedAttributesPlain);
		return Result;
	}


	public final byte[] getContent() 
	{
		// With no parts, the result stays the empty array.
		byte[] Result = SBUtils.emptyArray();
		int i;

		for (i = 0; i <= getContentPartCount() - 1; i++)
		{
			byte[][] __temp_array17 = new byte[1][];
			ArrayHelper.initArray(__temp_array17, 0);
			__temp_array17[0] = Result;
			// Parts are appended in list order; the previous accumulated array is handed to
			// releaseArray once the new concatenation exists.
			Result = SBBufferUtils.sbConcatArrays(Result,getContentPart(i).toBuffer());
			SBUtils.releaseArray(__temp_array17);

		}
		return Result;
	}


	/**
	 * There is no range check here: the index goes straight to getItem.
	 */
	public final TElASN1DataSource getContentPart(int aIndex) 
	{
		TElASN1DataSource Result = null;
		Result = (TElASN1DataSource)FContentParts.getItem(aIndex);
		return Result;
	}


	public final int getContentPartCount() 
	{
		int Result = 0;
		Result = FContentParts.getCount();
		return Result;
	}


	/**
	 * Adds an empty source when the list is empty, so there is always a part 0 to return; parts
	 * added later by addContentPart come after it.
	 */
	public final TElASN1DataSource getDataSource() 
	{
		TElASN1DataSource Result = null;
		if (getContentPartCount() == 0)
	{
		FContentParts.add(new TElASN1DataSource());
	}
	Result = getContentPart(0);
		return Result;
	}


	public final TElPKCS7Recipient getRecipient(int aIndex) 
	{
		TElPKCS7Recipient Result = null;
		// An out-of-range index, negative or at least the count, gives null instead of reaching
		// getItem.
		if (aIndex < 0 || FRecipientList.getCount() <= aIndex)
		{
			Result = null ;
		}
		else
		{
			Result = (TElPKCS7Recipient)FRecipientList.getItem(aIndex);
		}

		return Result;
	}

	public final int getRecipientCount() 
	{
		int Result = 0;
		Result = FRecipientList.getCount();
		return Result;
	}


	public TElPKCS7Attributes getUnauthenticatedAttributes() 
	{
		TElPKCS7Attributes Result = null;
		Result = FUnauthenticatedAttributes;
		return Result;
	}


	/**
	 * Clearing the cache first forces getAuthenticatedAttributesPlain to re-encode
	 * FAuthenticatedAttributes; the copy it returns is discarded.
	 */
	public final void recalculateAuthenticatedAttributes() 
	{
		FAuthenticatedAttributesPlain = new byte[0];
		getAuthenticatedAttributesPlain();
	}


	/**
	 * Returns false and changes nothing for an out-of-range index; otherwise it frees the
	 * recipient, removes its slot so later recipients shift down by one, and returns true.
	 */
	public final boolean removeRecipient(int aIndex) 
	{
		boolean Result = false;
		Result = false;

		if (aIndex >= 0 && FRecipientList.getCount() > aIndex)
		{
			{Object[] __temp_Object18 = {(TElPKCS7Recipient)FRecipientList.getItem(aIndex)}; SBUtils.freeAndNil(__temp_Object18);}
			FRecipientList.removeAt(aIndex);
			Result = true;
		}

		return Result;
	}


	/**
	 * Replaces all parts with a single part over value.
	 */
	public final void setContent(byte[] value) 
	{
		clearContentParts();
		addContentPart(value);
	}


	/**
	 * The byte-array setters store the result of cloneArray, while the matching getters below
	 * return the stored array directly.
	 */
	public final void setContentType(byte[] value) 
	{
		FContentType = SBBufferUtils.cloneArray(value);
	}


	public final void setDigestAlgorithm(byte[] value) 
	{
		FDigestAlgorithm = SBBufferUtils.cloneArray(value);
	}


	public final void setDigestAlgorithmParams(byte[] value) 
	{
		FDigestAlgorithmParams = SBBufferUtils.cloneArray(value);
	}


	public final void setMac(byte[] value) 
	{
		FMac = SBBufferUtils.cloneArray(value);
	}


	public final void setMacAlgorithm(byte[] value) 
	{
		FMacAlgorithm = SBBufferUtils.cloneArray(value);
	}


	public final void setMacAlgorithmParams(byte[] value) 
	{
		FMacAlgorithmParams = SBBufferUtils.cloneArray(value);
	}


	public byte[] getDigestAlgorithm(){ return FDigestAlgorithm; }

	public byte[] getMacAlgorithmParams(){ return FMacAlgorithmParams; }

	public byte[] getDigestAlgorithmParams(){ return FDigestAlgorithmParams; }

	public byte[] getContentType(){ return FContentType; }

	public TElMemoryCertStorage getOriginatorCertificates(){ return FOriginatorCertificates; }

	public TElMemoryCRLStorage getOriginatorCRLs(){ return FOriginatorCRLs; }

	public byte[] getMac(){ return FMac; }

	public byte[] getMacAlgorithm(){ return FMacAlgorithm; }

	public int getVersion(){ return FVersion; }

	public void setVersion(int value){ FVersion = value; }


	/**
	 * Creates every owned container; the byte-array fields stay null until their setters run, and
	 * FVersion starts at 0.
	 */
	public TElPKCS7AuthenticatedData() 
	{
		super();

		FRecipientList = new ArrayList();
		FAuthenticatedAttributes = new TElPKCS7Attributes();
		FUnauthenticatedAttributes = new TElPKCS7Attributes();
		FOriginatorCertificates = new obnorix.Base.TElMemoryCertStorage(null);
		FOriginatorCRLs = new obnorix.Base.TElMemoryCRLStorage();
		FContentParts = new ArrayList();
		FVersion = 0;
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static 	void fpc_init_typed_consts_helper() {}

}
