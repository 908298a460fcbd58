/*
 * Abstract base for KMIP attributes that hold a single int value in FValue. Assignment copies it,
 * clearing resets it to 0, and setting the value is left to subclasses.
 */
package obnorix.KMIPCommon;

/**
 * Base class for presenting attributes with integer value.
 *  
 */
public abstract class TElKMIPIntegerAttribute extends TElKMIPAttribute {
	@Override
	public void assign(obnorix.KMIPCommon.TElKMIPAttribute source) {
		// The type check runs before super.assign, so a mismatched source throws with this object
		// unchanged.
		if (!(source instanceof obnorix.KMIPCommon.TElKMIPIntegerAttribute))
			throw new EElKMIPError("Invalid type cast");
		
		super.assign(source);
		FValue = ((obnorix.KMIPCommon.TElKMIPIntegerAttribute)source).getValue();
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
		// A value of 0, the cleared state, or any negative value makes the attribute count as
		// unset even when the base reports it as set.
		return (super.isSet() && FValue > 0);
	}
	public abstract void setValue(int newValue);

	protected int FValue;

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
