/*
 * Interactive tunnel that keeps an ordered list of command strings. getCommand and setCommand
 * treat entry 0 of that list as the single command, and FActiveCommand selects one index within
 * the list.
 */
package obnorix.SSHCommon;

import java.io.UnsupportedEncodingException;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

/**
 * This class handles command tunnel.
 */
public class TElCommandSSHTunnel extends TElInteractiveSSHTunnel {

	TElStringList FCommands = new TElStringList();
	/**
	 * setActiveCommand only accepts values from 0 to count-1, so this stays 0 or a valid index at
	 * the time it was set.
	 */
	int FActiveCommand = 0;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public TElCommandSSHTunnel() {
	}

	public void Destroy() {
		Object[] oa;
		oa = new Object[1];
		oa[0] = FCommands;
		SBUtils.freeAndNil(oa);
		FCommands = (TElStringList)oa[0];
		// The command list is released before the parent's Destroy runs.
		super.Destroy();
	}

	public int getActiveCommand() {
		return FActiveCommand;
	}

	/**
	 * Command to be executed.
	 */
	public final String getCommand() {
		String Result;

		Result = "";
		// With an empty list the result is the empty string, not an exception.
		if (FCommands.getCount() > 0) {
			Result = FCommands.getString(0);
		}
		return Result;
	}

	public final byte[] getCommandB() throws UnsupportedEncodingException {
		byte[] Result;

		Result = SBUtils.getBytesASCIIStr(getCommand());
		return Result;
	}

	public TElStringList getCommands() {
		return FCommands;
	}

	public final void setActiveCommand(int value) {
		if (value >= 0 && FCommands.getCount() > value) {
			FActiveCommand = value;
		}
	}

	public final void setCommand(String value) {
		// Overwrites entry 0 instead of appending, so repeated calls keep one command while
		// entries 1 and later stay untouched.
		if (FCommands.getCount() != 0) {
			FCommands.setString(0, value);
		}
		else {
			FCommands.add(value);
		}
	}

	public final void setCommandB(byte[] value) throws UnsupportedEncodingException {
		setCommand(SBUtils.getStringASCII(value, 0, (value != null ? value.length : 0)));
	}

}
