/*
 * Holds a distributed-signing state and copies it field by field: assign copies the subtypes, the
 * user data and the message batch, and clone_2 builds on assign. Loading from a node and saving to
 * one use the same child names, with the user data as base-16 text and the batch written into the
 * same node.
 */
package obnorix.Base;

/**
 * The state a distributed-signing exchange travels in: its type and subtypes ("standard",
 * "pkcs1sig", ...), the generator that made it, opaque user data and the batch of messages.
 */
public class TElDCAsyncState extends TElDCBaseMessage {
	protected String FStateType = "";
	protected TElStringList FStateSubtypes = new TElStringList();
	protected String FGenerator = "";
	/**
	 * Starts empty, so a new state saves UserData as an empty string.
	 */
	protected byte[] FUserData = new byte[0];
	protected TElDCBatchMessage FMessages = new TElDCBatchMessage();

	public final TElDCBatchMessage getMessages() {
		return FMessages;
	}

	public final TElDCBaseMessage findMessageByType(Class type) {
		return FMessages.findMessageByType(type);
	}

	/** Whether the subtype is listed, compared without case. */
	public final boolean subtypePresent(String subtype) {
		for (int i = 0; i < FStateSubtypes.getCount(); i++) {
			// Both sides are lower-cased before compareStr, so "PKCS1Sig" matches "pkcs1sig".
			if (SBStrUtils.compareStr(SBStrUtils.lowerCase(FStateSubtypes.getString(i)), SBStrUtils.lowerCase(subtype)) == 0) {
				return true;
			}
		}
		return false;
	}

	public final String getStateType() {
		return FStateType;
	}

	public final void setStateType(String value) {
		FStateType = value;
	}

	public final TElStringList getStateSubtypes() {
		return FStateSubtypes;
	}

	public final String getGenerator() {
		return FGenerator;
	}

	public final void setGenerator(String value) {
		FGenerator = value;
	}

	public final byte[] getUserData() {
		return FUserData;
	}

	public final void setUserData(byte[] value) {
		FUserData = SBBufferUtils.cloneArray(value);
	}

	@Override
	public void Destroy() {
		FMessages.Destroy();
		super.Destroy();
	}

	@Override
	public void assign(TElDCBaseMessage source) {
		// Any other message class fails before anything is changed.
		if (!(source instanceof TElDCAsyncState))
			throw new EElDCMessageError("Bad object type");
		// The base copy handles the ID, name, original message and Pars first.
		super.assign(source);
		TElDCAsyncState src = (TElDCAsyncState) source;
		FStateType = src.FStateType;
		// Cleared first so the source's subtypes replace this state's subtypes instead of adding
		// to them.
		FStateSubtypes.clear();
		for (int i = 0; i < src.FStateSubtypes.getCount(); i++) {
			FStateSubtypes.add(src.FStateSubtypes.getString(i));
		}
		FGenerator = src.FGenerator;
		FUserData = SBBufferUtils.cloneArray(src.FUserData);
		FMessages.assign(src.FMessages);
	}

	/** Copies the state; its messages only when withMessages is set, else this one keeps none. */
	public final void assign(TElDCAsyncState source, boolean withMessages) {
		assign(source);
		if (!withMessages) {
			// The batch is copied in full by assign and only then emptied.
			FMessages.clear();
		}
	}

	@Override
	public TElDCAsyncState clone_2() {
		TElDCAsyncState result = new TElDCAsyncState();
		// assign also copies the ID, so the clone carries this state's ID.
		result.assign(this);
		return result;
	}

	@Override
	public TElDCBaseMessage createInstance() {
		return new TElDCAsyncState();
	}

	@Override
	public String getMessageTypeID() {
		return "asyncstate";
	}

	@Override
	public void customLoadFromNode(TElDCNode node) {
		FStateType = node.readString("Type", "", false);
		// Cleared so a node with no StateSubtypes leaves the list empty.
		FStateSubtypes.clear();
		node.readStringList("StateSubtypes", FStateSubtypes, false);
		FGenerator = node.readString("Generator", "", false);
		// Reverses the hex text written by customSaveToNode; "0AFF" gives bytes 0x0A and 0xFF.
		FUserData = SBEncoding.base16DecodeString(node.readString("UserData", "", false));
		FMessages.customLoadFromNode(node);
	}

	@Override
	public void customSaveToNode(TElDCNode node) {
		node.addNode("Type", FStateType);
		node.addNode("StateSubtypes", FStateSubtypes, "Subtype");
		node.addNode("Generator", FGenerator);
		StringBuilder hex = new StringBuilder();
		for (byte b : FUserData) {
			// Two upper-case hex digits per byte; b & 0xff keeps negative bytes from
			// sign-extending, so -1 becomes "FF".
			hex.append(String.format("%02X", b & 0xff));
		}
		node.addNode("UserData", hex.toString());
		// The batch's messages go into this same node, not into a child node.
		FMessages.customSaveToNode(node);
	}
}
