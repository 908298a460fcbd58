/*
 * Holds the description of a signature field: its names, flags, required constraints (filter,
 * subfilters, digest algorithms, reasons, lock action and fields), timestamp settings, legal
 * attestations and widget geometry. The fields have package access and the class has no setters,
 * so only code in obnorix.PDF can assign them; other callers read them through the getters. The
 * constructor starts every string empty, each list and the digest algorithm array empty, and the
 * lock action at 0xFF. Destroy frees the four lists and releases the strings and the array.
 */
package obnorix.PDF;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

public class TElPDFSignatureInfo extends DestructibleObject
{
	/**
	 * Annotation object of the field; the constructor leaves it null and Destroy does not release
	 * it.
	 */
	TElPDFObject FAnnotObject;

	// basic info
	String /* Unicode */ FFieldName;
	String /* Unicode */ FFullFieldName;
	String /* Unicode */ FMappingName;
	String /* Unicode */ FAlternateName;
	/**
	 * Field flags as a plain integer, starting at 0.
	 */
	int FFieldFlags;

	// constraints and requirements
	int FRequiredConstraints;
	String /* Unicode */ FRequiredFilter;
	TElStringList FRequiredSubfilters;
	/**
	 * Digest algorithm identifiers as plain ints; starts as an empty array rather than null.
	 */
	int[] FRequiredDigestAlgorithms;
	TElStringList FRequiredReasons;
	String /* Unicode */ FTSPURL;
	/**
	 * Starts false, and FTSPURL starts empty.
	 */
	boolean FTimestampRequired;

	// legal attestations
	TElStringList FLegalAttestations;

	boolean FAddRevInfo;
	/**
	 * Widget size, offsets and page number all start at 0.
	 */
	int FHeight;
	int FWidth;
	int FOffsetX;
	int FOffsetY;
	int FPage;
	boolean FInvisible;
	/**
	 * Lock action code, 0xFF until assigned; FRequiredLockFields lists the fields it applies to.
	 */
	short FRequiredLockAction;
	TElStringList FRequiredLockFields;
	short FRequiredAllowedChanges;

	/**
	 * Each list is freed, and each string and the array are released, through a one-element array
	 * whose result is copied back into the field; FAnnotObject is left untouched.
	 */
	@Override
	public void Destroy()
	{
		Object[] tempObj0 = new Object[1];
		tempObj0[0] = FRequiredSubfilters;
		SBUtils.freeAndNil(tempObj0);
		FRequiredSubfilters = (TElStringList)tempObj0[0];
		tempObj0[0] = FRequiredReasons;
		SBUtils.freeAndNil(tempObj0);
		FRequiredReasons = (TElStringList)tempObj0[0];
		tempObj0[0] = FLegalAttestations;
		SBUtils.freeAndNil(tempObj0);
		FLegalAttestations = (TElStringList)tempObj0[0];
		tempObj0[0] = FRequiredLockFields;
		SBUtils.freeAndNil(tempObj0);
		FRequiredLockFields = (TElStringList)tempObj0[0];

		String[] tempStr0 = new String[1];
		ArrayHelper.initString(tempStr0, 0);
		tempStr0[0] = FFieldName;
		SBUtils.releaseString(tempStr0);
		FFieldName = tempStr0[0];
		tempStr0 = new String[1];
		ArrayHelper.initString(tempStr0, 0);
		tempStr0[0] = FFullFieldName;
		SBUtils.releaseString(tempStr0);
		FFullFieldName = tempStr0[0];
		tempStr0 = new String[1];
		ArrayHelper.initString(tempStr0, 0);
		tempStr0[0] = FMappingName;
		SBUtils.releaseString(tempStr0);
		FMappingName = tempStr0[0];
		tempStr0 = new String[1];
		ArrayHelper.initString(tempStr0, 0);
		tempStr0[0] = FAlternateName;
		SBUtils.releaseString(tempStr0);
		FAlternateName = tempStr0[0];
		tempStr0 = new String[1];
		ArrayHelper.initString(tempStr0, 0);
		tempStr0[0] = FRequiredFilter;
		SBUtils.releaseString(tempStr0);
		FRequiredFilter = tempStr0[0];
		tempStr0 = new String[1];
		ArrayHelper.initString(tempStr0, 0);
		tempStr0[0] = FTSPURL;
		SBUtils.releaseString(tempStr0);
		FTSPURL = tempStr0[0];
		int[][] tempArr0 = new int[1][];
		ArrayHelper.initIntArray(tempArr0, 0);
		tempArr0[0] = FRequiredDigestAlgorithms;
		SBUtils.releaseArray(tempArr0);
		FRequiredDigestAlgorithms = tempArr0[0];
		super.Destroy();
	}

	public TElPDFSignatureInfo()
	{
		super();

		FFieldName = SBStrUtils.EmptyString;
		FFullFieldName = SBStrUtils.EmptyString;
		FMappingName = SBStrUtils.EmptyString;
		FAlternateName = SBStrUtils.EmptyString;
		FFieldFlags = 0;
		FRequiredConstraints = 0;
		FRequiredFilter = SBStrUtils.EmptyString;
		FRequiredSubfilters = new TElStringList();
		FRequiredDigestAlgorithms = new int[0];
		FRequiredReasons = new TElStringList();
		FTSPURL = SBStrUtils.EmptyString;
		FTimestampRequired = false;
		FLegalAttestations = new TElStringList();
		FAddRevInfo = false;
		FHeight = 0;
		FWidth = 0;
		FOffsetX = 0;
		FOffsetY = 0;
		FPage = 0;
		FInvisible = false;
		FRequiredLockAction = (short)0xFF;
		FRequiredLockFields = new TElStringList();
		FRequiredAllowedChanges = 0;
	}

	public boolean getAddRevInfo()
	{
		return FAddRevInfo;
	}

	public String /* Unicode */ getAlternateName()
	{
		return FAlternateName;
	}

	public int getFieldFlags()
	{
		return FFieldFlags;
	}

	public String /* Unicode */ getFieldName()
	{
		return FFieldName;
	}

	public String /* Unicode */ getFullFieldName()
	{
		return FFullFieldName;
	}

	public int getHeight()
	{
		return FHeight;
	}

	public boolean getInvisible()
	{
		return FInvisible;
	}

	/**
	 * Returns the live list rather than a copy, so changes made by the caller alter this object;
	 * the other list getters behave the same way.
	 */
	public TElStringList getLegalAttestations()
	{
		return FLegalAttestations;
	}

	public String /* Unicode */ getMappingName()
	{
		return FMappingName;
	}

	public int getOffsetX()
	{
		return FOffsetX;
	}

	public int getOffsetY()
	{
		return FOffsetY;
	}

	/**
	 * Returns the number of a page to put signature widget to.
	 */
	public int getPage()
	{
		return FPage;
	}

	public short getRequiredAllowedChanges()
	{
		return FRequiredAllowedChanges;
	}

	public int getRequiredConstraints()
	{
		return FRequiredConstraints;
	}

	/**
	 * Returns the internal array itself, so writing to its elements changes this object.
	 */
	public int[] getRequiredDigestAlgorithms()
	{
		return FRequiredDigestAlgorithms;
	}

	public String /* Unicode */ getRequiredFilter()
	{
		return FRequiredFilter;
	}

	public short getRequiredLockAction()
	{
		return FRequiredLockAction;
	}

	/**
	 * Fields to include/exclude from lock.
	 */
	public TElStringList getRequiredLockFields()
	{
		return FRequiredLockFields;
	}

	/*
		Reasons required for the signature.
	*/
	public TElStringList getRequiredReasons()
	{
		return FRequiredReasons;
	}

	public TElStringList getRequiredSubfilters()
	{
		return FRequiredSubfilters;
	}

	public String /* Unicode */ getTSPURL()
	{
		return FTSPURL;
	}

	public boolean getTimestampRequired()
	{
		return FTimestampRequired;
	}

	public int getWidth()
	{
		return FWidth;
	}

}
