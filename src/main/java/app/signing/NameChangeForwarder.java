/*
 * Implements UserRenameListener by passing each onNameChanged call, index and old name unchanged,
 * to the target TimestampValidator.
 */
package app.signing;

public final class NameChangeForwarder implements UserRenameListener {

	public final TimestampValidator target;
	@Override
	public final void onNameChanged(int index, String oldName) {
		target.onNameChanged(index, oldName);
	}

	public NameChangeForwarder(TimestampValidator x) {
		target = x;
	}

}
