/*
 * Defines the read-only boolean attribute named "Fresh", with an optional starting value.
 */
package obnorix.KMIP;

public class TElKMIPFreshAttribute extends TElKMIPBooleanAttribute
{
	public TElKMIPFreshAttribute() {
		super();
		clear();
		FName = "Fresh";
		FReadOnly = true;
	}

	public TElKMIPFreshAttribute(boolean value) {
		this();
		setValue(value);
	}
}
