/*
 * Keeps a single int value on top of the base KMIP attribute, copying it in assign and resetting
 * it to 0 in clear.
 */
package obnorix.KMIP;

public class TElKMIPIntegerAttribute extends TElKMIPAttribute {
	protected int FValue;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void assign(final TElKMIPAttribute other) {
        if (!(other instanceof TElKMIPIntegerAttribute)) {
            throw new EElKMIPError("Invalid type cast");
        }
        super.assign(other);
        FValue = ((TElKMIPIntegerAttribute) other).getValue();
    }

	@Override
	public void clear() {
		super.clear();
		FValue = 0;
	}

	public int getValue() {
		return FValue;
	}

	@Override
	public boolean isSet() {
		// FValue is not consulted, so a value of 0 still counts as set whenever the base attribute
		// reports set.
		return super.isSet();
	}

	public void setValue(int A) {
		FValue = A;
	}
}
