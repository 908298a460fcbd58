/*
 * Maps six algorithms to ordinals 0 to 5, jwealA128CBC_HS256 at 0 and jwealA256GCM at 5; none is
 * an unknown placeholder.
 */
package obnorix.Base;

public enum TSBJWEncAlgorithm {
	jwealA128CBC_HS256, jwealA192CBC_HS384, jwealA256CBC_HS512, jwealA128GCM, jwealA192GCM, jwealA256GCM;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBJWEncAlgorithm fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
