package obnorix.DC;

/**
 * Sizes of the message MDC record (TElDCMDC): a 2-byte big-endian version, the salt, then the
 * HMAC-SHA256 digest over the salt and the message's encoding, keyed by a derived key.
 */
public final class SBDCSec
{
	public static final int SB_DC_MDC_VER = 1;
	public static final int SB_DC_MDC_KEY_LEN = 32;
	public static final int SB_DC_MDC_SALT_LEN = 16;
	public static final int SB_DC_MDC_MAG_DIGEST_LEN = 32;

	private SBDCSec()
	{
	}
}
