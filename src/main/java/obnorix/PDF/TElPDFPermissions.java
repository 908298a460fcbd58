package obnorix.PDF;

import app.crypto.support.DestructibleObject;

/**
 * The user access permissions of an encrypted document, read from and written to the /P value
 * (bit 3 print, 4 modify, 5 extract, 6 annotations, 9 fill in forms, 10 extract for
 * accessibility, 11 assemble, 12 high-quality print; the reserved bits 7-8 and 13-32 are set).
 * Revision 2 handlers know only bits 3 to 6, each of which then covers its revision 3 partners.
 */
public class TElPDFPermissions extends DestructibleObject
{
	protected boolean FAnnotations;
	protected boolean FAssemble;
	protected boolean FExtract;
	protected boolean FExtractAcc;
	protected boolean FFillInForms;
	protected boolean FHighQualityPrint;
	protected boolean FLowQualityPrint;
	protected boolean FModify;

	public final void disableAll()
	{
		FAnnotations = false;
		FAssemble = false;
		FExtract = false;
		FExtractAcc = false;
		FFillInForms = false;
		FHighQualityPrint = false;
		FLowQualityPrint = false;
		FModify = false;
	}

	private static boolean bit(int value, int n)
	{
		return (value & (1 << (n - 1))) != 0;
	}

	/** Reads the flags from a /P value of the given revision. */
	public final void load(int value, int revision, boolean publicKey)
	{
		FLowQualityPrint = bit(value, 3);
		FModify = bit(value, 4);
		FExtract = bit(value, 5);
		FAnnotations = bit(value, 6);
		if (revision < 3)
		{
			FHighQualityPrint = FLowQualityPrint;
			FAssemble = FModify;
			FExtractAcc = FExtract;
			FFillInForms = FAnnotations;
		}
		else
		{
			FFillInForms = bit(value, 9);
			FExtractAcc = bit(value, 10);
			FAssemble = bit(value, 11);
			FHighQualityPrint = FLowQualityPrint && bit(value, 12);
		}
	}

	/** The /P value of the given revision for the flags. */
	public final int save(int revision, boolean publicKey)
	{
		int result = (revision < 3) ? 0xFFFFFFC0 : 0xFFFFF0C0;
		if (FLowQualityPrint || FHighQualityPrint)
			result |= 1 << 2;
		if (FModify)
			result |= 1 << 3;
		if (FExtract)
			result |= 1 << 4;
		if (FAnnotations)
			result |= 1 << 5;
		if (revision >= 3)
		{
			if (FFillInForms)
				result |= 1 << 8;
			if (FExtractAcc)
				result |= 1 << 9;
			if (FAssemble)
				result |= 1 << 10;
			if (FHighQualityPrint)
				result |= 1 << 11;
		}
		return result;
	}

	public final boolean getAnnotations() { return FAnnotations; }
	public final void setAnnotations(boolean value) { FAnnotations = value; }
	public final boolean getAssemble() { return FAssemble; }
	public final void setAssemble(boolean value) { FAssemble = value; }
	public final boolean getExtract() { return FExtract; }
	public final void setExtract(boolean value) { FExtract = value; }
	public final boolean getExtractAcc() { return FExtractAcc; }
	public final void setExtractAcc(boolean value) { FExtractAcc = value; }
	public final boolean getFillInForms() { return FFillInForms; }
	public final void setFillInForms(boolean value) { FFillInForms = value; }
	public final boolean getHighQualityPrint() { return FHighQualityPrint; }
	public final void setHighQualityPrint(boolean value) { FHighQualityPrint = value; }
	public final boolean getLowQualityPrint() { return FLowQualityPrint; }
	public final void setLowQualityPrint(boolean value) { FLowQualityPrint = value; }
	public final boolean getModify() { return FModify; }
	public final void setModify(boolean value) { FModify = value; }
}
