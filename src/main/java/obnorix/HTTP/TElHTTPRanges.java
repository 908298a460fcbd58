package obnorix.HTTP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

/**
 * A helper class for dealing with ranges (HTTP)
 * 
 */
public class TElHTTPRanges extends DestructibleObject {

	/**
	 * Internal data container
	 */
	protected long[] FContainer;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Initialize unit
	 */
	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Assigns properties of another object
	 * 
	 * @param Source
	 *            Object to assign properties of
	 */
	public final void assign(DestructibleObject Source) {
		int L;

		// Source is cast without a check, so a source of another class throws ClassCastException.
		// A null container counts as zero ranges.
		if (((TElHTTPRanges) Source).FContainer == null) {
			L = 0;
		} else {
			L = ((TElHTTPRanges) Source).FContainer.length;
		}

		this.FContainer = (long[]) ArrayHelper.resize(this.FContainer, new long[L], false, true);

		if (L > 0) {
			// The length is given in bytes at 8 per long. For example, 3 ranges are 6 longs, which
			// is 48 bytes.
			SBBufferUtils.sbMove(((TElHTTPRanges) Source).FContainer, 0, this.FContainer, 0, L << 3);
		}
	}

	/**
	 * Creates a copy of this object
	 */
	public final DestructibleObject clone_2() {
		DestructibleObject result;
		result = new TElHTTPRanges();
		((TElHTTPRanges) result).assign(this);
		return result;
	}

	/**
	 * Clean up all allocated resources
	 */
	@Override
	public void Destroy() {
		{
			long[][] tempRefVar = new long[1][];
			ArrayHelper.clearArrayElement(tempRefVar, 0);
			tempRefVar[0] = this.FContainer;
			SBUtils.releaseArray(tempRefVar);
			this.FContainer = tempRefVar[0];
		}
		super.Destroy();
	}

	/**
	 * Amount of ranges
	 */
	public final int getRangeCount() {
		int result;
		if (this.FContainer == null) {
			result = 0;
		} else {
			result = this.FContainer.length;
		}
		// Each range takes two slots, start then end. For example, 6 longs make 3 ranges.
		result = (int) (result >>> 1);
		return result;
	}

	/**
	 * End of range
	 * 
	 * @param Index
	 *            Range index
	 */
	public final long getRangeEnd(int Index) {
		long result;
		int L;

		if (this.FContainer == null) {
			L = 0;
		} else {
			L = this.FContainer.length;
		}

		if ((Index << 1) >= L) {
			// An index past the last range returns -2 instead of throwing.
			result = -2L;
		} else {
			result = FContainer[((Index << 1) + 1)];
		}
		return result;
	}

	/**
	 * Start of range
	 * 
	 * @param Index
	 *            Range index
	 */
	public final long getRangeStart(int Index) {
		long result;
		int L;

		if (this.FContainer == null) {
			L = 0;
		} else {
			L = this.FContainer.length;
		}

		if ((Index << 1) >= L) {
			result = -2L;
		} else {
			result = FContainer[(Index << 1)];
		}
		return result;
	}

	/**
	 * Amount of ranges
	 */
	public final void setRangeCount(int newCount) {
		// A negative count leaves the ranges unchanged.
		if (newCount >= 0) {
			this.FContainer = (long[]) ArrayHelper.resize(this.FContainer, new long[(newCount << 1)],
					false, true);

			// fill with -2, a special value denoting an unassigned value

			int tempVar = (newCount << 1) - 1;
			int J = 0;
			if (J <= tempVar) {
				do {
					// Every slot is reset to -2, which is 0xFFFFFFFFFFFFFFFEL as a long, including
					// slots of ranges that were kept.
					this.FContainer[(J - 0)] = 0xFFFFFFFFFFFFFFFEL;
					J++;
				} while (!(J > tempVar));
			}
		}
	}

	/**
	 * End of range
	 * 
	 * @param Index
	 *            Range index
	 */
	public final void setRangeEnd(int Index, long newRangeEnd) {
		int L;

		if (this.FContainer == null) {
			L = 0;
		} else {
			L = this.FContainer.length;
		}

		// A write past the last range is silently dropped, so call setRangeCount first.
		if ((Index << 1) < L) {
			FContainer[((Index << 1) + 1)] = newRangeEnd;
		}
	}

	/**
	 * Start of range
	 * 
	 * @param Index
	 *            Range index
	 */
	public final void setRangeStart(int Index, long newRangeStart) {
		int L;

		if (this.FContainer == null) {
			L = 0;
		} else {
			L = this.FContainer.length;
		}

		if ((Index << 1) < L) {
			FContainer[(Index << 1)] = newRangeStart;
		}
	}
}
