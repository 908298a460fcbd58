package obnorix.Mail;

/**
 * Constants and helpers of the SMTP client unit: the reply codes that accept each command
 * (RFC 5321, RFC 4954, RFC 3207, RFC 3030), the DSN flags (RFC 3461) and the end of message.
 */
public final class SBSMTPClient
{
	public static final short[] EHLOAccCodes = {250};
	public static final short[] FROMAccCodes = {250};
	public static final short[] RCPTAccCodes = {250, 251};
	public static final short[] DATAAccCodes = {354};
	public static final short[] BDATAccCodes = {250};
	public static final short[] RSETAccCodes = {250};
	public static final short[] QUITAccCodes = {221};
	public static final short[] StartTLSAccCodes = {220};
	public static final short[] AuthPlainAccCodes = {235};
	public static final short[] AuthLoginAccCodes = {334};
	public static final short[] AuthLoginUserAccCodes = {334};
	public static final short[] AuthLoginPassAccCodes = {235};
	public static final short[] AuthLoginSASLCodes = {235, 334};

	/** NOTIFY flags of a recipient. */
	public static final short sdnSuccess = 1;
	public static final short sdnFailure = 2;
	public static final short sdnDelay = 4;

	/** RET values: the whole message or its headers only. */
	public static final short srtFull = 0;
	public static final short srtHeaders = 1;

	/** CR LF . CR LF; the last three bytes end a message whose data already ends with CR LF. */
	public static final byte[] MessageEnd = {13, 10, 46, 13, 10};

	static long G_TickCounter = 0;

	public static final void tickCounter()
	{
		G_TickCounter++;
	}

	/**
	 * Absolute index of the first b in data[start .. start + count), or -1.
	 */
	public static final int arrayIndexOf(byte[] data, byte b, int start, int count)
	{
		int end = Math.min(start + count, data == null ? 0 : data.length);
		for (int i = Math.max(start, 0); i < end; i++)
			if (data[i] == b)
				return i;
		return -1;
	}

	/**
	 * xtext of RFC 3461: printable characters other than '+' and '=' stay, the rest become
	 * "+" and two upper-case hex digits per UTF-8 byte.
	 */
	public static final String encodeXtext(String s)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : s.getBytes(java.nio.charset.StandardCharsets.UTF_8))
		{
			int c = b & 0xff;
			if (c >= 33 && c <= 126 && c != '+' && c != '=')
				sb.append((char) c);
			else
				sb.append('+').append(Character.toUpperCase(Character.forDigit(c >> 4, 16))).append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
		}
		return sb.toString();
	}
}
