/*
 * Holds the fields of a license record: key version, magic bytes, licensee, serial number,
 * creation date, use and build time windows, lists of included and excluded versions, editions and
 * packages, and a list of executables. Dates start as the empty date, byte arrays as empty arrays,
 * and the lists as new empty lists. Destroy releases each owned list through SBUtils.freeAndNil
 * before the base class tears down.
 */
package obnorix.Base;

import java.util.Date;

public class TElSwSLicenseInformation extends TElSwSBaseLicenseInformation
{
	int FKeyVersion = 0;
	byte[] FMagic = SBUtils.emptyArray();
	Date FCreated = SBDateUtils.emptyDateTime();
	String FLicensee = "";
	byte[] FSerialNumber = SBUtils.emptyArray();
	TElIntegerArray FIncludedVersions = new TElIntegerArray();
	TElIntegerArray FExcludedVersions = new TElIntegerArray();
	Date FUseFromTime = SBDateUtils.emptyDateTime();
	Date FUseToTime = SBDateUtils.emptyDateTime();
	Date FBuiltFromTime = SBDateUtils.emptyDateTime();
	Date FBuiltToTime = SBDateUtils.emptyDateTime();
	TElIntegerArray FIncludedEditions = new TElIntegerArray();
	TElIntegerArray FExcludedEditions = new TElIntegerArray();
	TElIntegerArray FIncludedPackages = new TElIntegerArray();
	TElIntegerArray FExcludedPackages = new TElIntegerArray();
	Object FExecutables = new TElByteArrayList();
	Date FCachedBuiltTime;
	long FT1;
	long FT2;
	long FValidationFailures = 0;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy()
	{
		// Each list is wrapped in a one-element array so freeAndNil can replace the reference, and
		// whatever the array holds afterwards is written back to the field.
		Object[] tempVar = new Object[] {  FIncludedVersions };
		SBUtils.freeAndNil(tempVar);
		FIncludedVersions = (TElIntegerArray)tempVar[0];
		Object[] tempVar2 = new Object[] {  FExcludedVersions };
		SBUtils.freeAndNil(tempVar2);
		FExcludedVersions = (TElIntegerArray)tempVar2[0];
		Object[] tempVar3 = new Object[] {  FIncludedEditions };
		SBUtils.freeAndNil(tempVar3);
		FIncludedEditions = (TElIntegerArray)tempVar3[0];
		Object[] tempVar4 = new Object[] {  FExcludedEditions };
		SBUtils.freeAndNil(tempVar4);
		FExcludedEditions = (TElIntegerArray)tempVar4[0];
		Object[] tempVar5 = new Object[] {  FIncludedPackages };
		SBUtils.freeAndNil(tempVar5);
		FIncludedPackages = (TElIntegerArray)tempVar5[0];
		Object[] tempVar6 = new Object[] {  FExcludedPackages };
		SBUtils.freeAndNil(tempVar6);
		FExcludedPackages = (TElIntegerArray)tempVar6[0];
		Object[] tempVar7 = new Object[] {  FExecutables };
		SBUtils.freeAndNil(tempVar7);
		FExecutables = tempVar7[0];
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
