/*
 * Keeps an ordered list of signature policy qualifiers that the collection owns, and converts it
 * to and from a JSON array. add and insert ignore null. delete, clear and Destroy free each
 * qualifier they remove from the list. loadFromJSON empties the list and then builds one qualifier
 * per array element. saveToJSON writes each qualifier's JSON in list order.
 */
package obnorix.PKI;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;

public class TElJAdESSigPolicyQualifiers extends TElJAdESBaseArray {

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Every entry is a TElJAdESSigPolicyQualifier owned by this collection, and add, insert and
	 * loadFromJSON never store null.
	 */
	ArrayList FQualifiers = new ArrayList();

	@Override
	public void Destroy() {
		// clear must run before the list itself is freed, because it is the step that frees each
		// qualifier still held.
		clear();
		Object[] refQualifiers = {FQualifiers};
		SBUtils.freeAndNil(refQualifiers);
		FQualifiers = (ArrayList) refQualifiers[0];
		super.Destroy();
	}

	/**
	 * Returns the new index from add_2, or -1 when qualifier is null, in which case nothing is
	 * stored.
	 */
	public final int add(TElJAdESSigPolicyQualifier qualifier) {
		int Result;
		Result = -1;
		if (qualifier == null)
			return Result;
		Result = FQualifiers.add_2(qualifier);
		return Result;
	}

	@Override
	public void clear() {
		int I;
		TElJAdESSigPolicyQualifier qualifier = null;
		{
			// The stop value is count - 1, so on an empty list it is -1 and the guard keeps the
			// do-while body from running even once.
			int stop246 = FQualifiers.getCount() - 1;
			I = 0;
			if (I <= stop246)
				do {
					qualifier = (TElJAdESSigPolicyQualifier) (FQualifiers.getItem(I));
					// The slot is set to null before its qualifier is freed, so the list never
					// refers to a freed object before the final FQualifiers.clear.
					FQualifiers.setItem(I, null);
					Object[] refQualifier = {qualifier};
					SBUtils.freeAndNil(refQualifier);
					qualifier = (TElJAdESSigPolicyQualifier) refQualifier[0];
				} while (!(I++ >= stop246));
		}
		FQualifiers.clear();
	}

	public final void delete(int index) {
		// Valid indexes are 0 to count - 1; with 3 items, index 3 or -1 throws EElJAdESError.
		if ((index < 0) || (FQualifiers.getCount() <= index)) {
			throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
		}
		TElJAdESSigPolicyQualifier qualifier = (TElJAdESSigPolicyQualifier) (FQualifiers.getItem(index));
		Object[] refQualifier = {qualifier};
		SBUtils.freeAndNil(refQualifier);
		qualifier = (TElJAdESSigPolicyQualifier) refQualifier[0];
		// The qualifier is freed first and then its slot is removed, so every later item moves
		// down one index.
		FQualifiers.removeAt(index);
	}

	public final int getCount() {
		int Result;
		Result = FQualifiers.getCount();
		return Result;
	}

	public final TElJAdESSigPolicyQualifier getQualifier(int index) {
		TElJAdESSigPolicyQualifier Result;
		if ((index < 0) || (FQualifiers.getCount() <= index)) {
			throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
		}
		Result = (TElJAdESSigPolicyQualifier) (FQualifiers.getItem(index));
		return Result;
	}

	public final void insert(int before, TElJAdESSigPolicyQualifier qualifier) {
		// A null qualifier is silently skipped, and before is passed to the list without a bounds
		// check.
		if (qualifier != null) {
			FQualifiers.insert(before, qualifier);
		}
	}

	@Override
	public boolean isEmpty() {
		boolean Result;
		Result = FQualifiers.getCount() == 0;
		return Result;
	}

	@Override
	public void loadFromJSON(TElJsonArray arr, short version) {
		// clear runs before the null check, so a null arr still empties the collection before the
		// error is thrown.
		clear();
		if (arr == null) {
			throw new EElJAdESError(738566, "No JSON array available.");
		}
		int I;
		TElJAdESSigPolicyQualifier qualifier = null;
		{
			int stop247 = arr.getLength() - 1;
			I = 0;
			if (I <= stop247)
				do {
					qualifier = new TElJAdESSigPolicyQualifier();
					try {
						qualifier.loadFromJSON(arr.getObject(I), version);
						FQualifiers.add(qualifier);
					} catch (Throwable E) {
						// When an element fails to load, only the half-built qualifier is freed
						// and the error is rethrown; qualifiers loaded before it stay in the list.
						Object[] refQualifier = {qualifier};
						SBUtils.freeAndNil(refQualifier);
						qualifier = (TElJAdESSigPolicyQualifier) refQualifier[0];
						throw E;
					}
				} while (!(I++ >= stop247));
		}
	}

	@Override
	public TElJsonArray saveToJSON(short version) {
		TElJsonArray Result;
		// An empty collection yields an empty JSON array.
		Result = new TElJsonArray();
		int I;
		{
			int stop248 = FQualifiers.getCount() - 1;
			I = 0;
			if (I <= stop248)
				do {
					Result.append(((TElJAdESSigPolicyQualifier) (FQualifiers.getItem(I))).saveToJSON(version));
				} while (!(I++ >= stop248));
		}
		return Result;
	}

	public TElJAdESSigPolicyQualifiers() {
		super();
	}
}
