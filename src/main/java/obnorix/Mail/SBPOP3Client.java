package obnorix.Mail;

/**
 * Helpers of the POP3 client unit.
 */
public final class SBPOP3Client
{
	static long G_TickCounter = 0;

	public static final void tickCounter()
	{
		G_TickCounter++;
	}

	/**
	 * Absolute index of the first CR followed by LF in buffer[start .. start + count), or -1.
	 */
	public static final int crlfPos(byte[] buffer, int start, int count)
	{
		for (int i = start; i < start + count - 1; i++)
			if (buffer[i] == 13 && buffer[i + 1] == 10)
				return i;
		return -1;
	}

	public static final void raiseInvalidStateError(TSBPOP3State state)
	{
		throw new EElPOP3Error(108564, "This operation is not allowed in the current state: %s", String.valueOf(state));
	}
}
