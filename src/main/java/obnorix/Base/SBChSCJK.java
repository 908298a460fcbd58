package obnorix.Base;

/**
 * The CJK charsets: the tables that the GB 18030 four-byte form and ISO-2022-CN read, and their
 * registration with the charset converter. GB_18030_Bases and GB_18030_Ranges give each byte of
 * the four-byte form its first value and its count of values.
 */
public final class SBChSCJK
{
	static boolean bIsInit;

	public static final int[] GB_18030_Bases = {0x81, 0x30, 0x81, 0x30};
	public static final int[] GB_18030_Ranges = {126, 10, 126, 10};

	// filled from the charset resource by TPlGB_18030Code.loadResources, emptied by finalizeCharset
	public static short[] GB_18030_Uni_Ranges = new short[0];
	public static short[] GB_18030_Raw_Ranges = new short[0];

	// ISO-2022-CN (RFC 1922): ASCII is there from the start and needs no designation; GB 2312 and
	// CNS 11643 plane 1 go into G1 (SO/SI), CNS 11643 plane 2 into G2 (single shift SS2).
	public static final TByteArrayConst[] ISO_2022_CNDesignations = {
		TByteArrayConst.assign(new byte[0]),
		TByteArrayConst.assign(new byte[] {0x1B, 0x24, 0x29, 0x41}),
		TByteArrayConst.assign(new byte[] {0x1B, 0x24, 0x29, 0x47}),
		TByteArrayConst.assign(new byte[] {0x1B, 0x24, 0x2A, 0x48})
	};
	public static final TByteArrayConst[] ISO_2022_CNShifts = {
		TByteArrayConst.assign(new byte[] {0x0F}),
		TByteArrayConst.assign(new byte[] {0x0E}),
		TByteArrayConst.assign(new byte[0])
	};
	public static final TByteArrayConst[] ISO_2022_CNSingleShifts = {
		TByteArrayConst.assign(new byte[0]),
		TByteArrayConst.assign(new byte[0]),
		TByteArrayConst.assign(new byte[] {0x1B, 0x4E})
	};

	private SBChSCJK()
	{
	}

	public static final void initialize()
	{
		if (!bIsInit)
		{
			bIsInit = true;
			SBChSConvBase.registerCharset(TPlGB_18030.class);
			SBChSConvBase.registerCharset(TPlHZ_GB_2312.class);
			SBChSConvBase.registerCharset(TPlISO_2022_CN.class);
			SBChSConvBase.registerCharset(TPlShiftJIS.class);
		}
	}
}
