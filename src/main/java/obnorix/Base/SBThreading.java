/*
 * Defines thread-priority byte levels from 1 to 10 and a sleep wrapper whose caught throwable,
 * such as an InterruptedException, escapes undeclared through sneakyThrow.
 */
package obnorix.Base;

public final class SBThreading{
	
	public static final byte tpIdle       = (byte) 0x01;
	public static final byte tpLowest     = (byte) 0x02;
	public static final byte tpLower      = (byte) 0x03;
	public static final byte tpNormal     = (byte) 0x05;
	public static final byte tpHigher     = (byte) 0x07;
	public static final byte tpHighest    = (byte) 0x08;
	public static final byte tpTimeCritical = (byte) 0x0A;
	
	public static final void sleep(int ms){
		try {
			Thread.sleep(ms);
		} catch (Throwable e) {
			// sneakyThrow always throws the original throwable itself, so this throw statement is
			// never reached and callers see the unchanged exception type.
			throw sneakyThrow(e);
		}
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
