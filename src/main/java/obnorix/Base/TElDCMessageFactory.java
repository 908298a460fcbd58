/*
 * Builds message objects from decoded node trees by matching the node's "MessageType" child
 * against a list of prototype messages, each supplying its type ID and a fresh instance. The
 * constructor fills the list with the default prototypes, and registerClass appends more. The
 * search stops at the first match, so a prototype registered earlier wins over a later one with
 * the same ID.
 */
package obnorix.Base;

public class TElDCMessageFactory extends TSBBaseObject {

	protected ArrayList FRegisteredClasses;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * The type ID is required, so a node with no "MessageType" child throws EElDCEncodingError.
	 * Both IDs are lower-cased, so "message.mdc" picks the prototype reporting "Message.MDC". An
	 * ID that no prototype matches yields a TElDCUnsupportedMessage that is not loaded from the
	 * node.
	 */
	public final TElDCBaseMessage createInstance(TElDCNode node) {
		TElDCBaseMessage result = null;
		String typeID = node.readString("MessageType", "", true);

		TElDCBaseMessage proto = null;
		int last = FRegisteredClasses.getCount() - 1;
		int i = -1;
		if (last >= 0) {
			do {
				i++;
				proto = (TElDCBaseMessage)FRegisteredClasses.getItem(i);
				if (SBStrUtils.compareStr(SBStrUtils.lowerCase(proto.getMessageTypeID()), SBStrUtils.lowerCase(typeID)) == 0) {
					result = proto.createInstance();
					result.loadFromNode(node);
					break;
				}
			} while (!(last <= i));
		}
		if (result == null) {
			result = new TElDCUnsupportedMessage();
		}
		return result;
	}

	public final TElDCBaseMessage createInstance(TElStream stream, TElDCEncoding encoding) {
		TElDCBaseMessage result = null;
		TElDCNode msgNode = new TElDCNode();
		try {
			msgNode.loadFromStream(stream, 0, encoding);
			result = createInstance(msgNode);
		}
		finally {
			// The temporary node is freed in the finally block, so it is released even when
			// decoding or lookup throws.
			Object[] tempObjects = new Object[] { msgNode };
			SBUtils.freeAndNil(tempObjects);
			msgNode = (TElDCNode)tempObjects[0];
		}
		return result;
	}

	public TElDCMessageFactory() {
		FRegisteredClasses = new ArrayList();
		registerDefaultMessageClasses();

	}

	public static void fpc_init_typed_consts_helper() {

	}

	@Override
	public void Destroy() {
		unregisterClasses();
		Object[] tempObjects = new Object[] { (Object)FRegisteredClasses };
		SBUtils.freeAndNil(tempObjects);
		FRegisteredClasses = (ArrayList)tempObjects[0];
		super.Destroy();
	}

	public final void registerClass(TElDCBaseMessage clientMessageClass) {
		FRegisteredClasses.add(clientMessageClass);
	}

	public final void registerDefaultMessageClasses() {
		registerClass(new TElDCBaseMessage());
		registerClass(new TElDCOperationRequestMessage());
		registerClass(new TElDCOperationResponseMessage());
		registerClass(new TElDCBatchMessage());
		registerClass(new TElDCMessageMDCMessage());
		registerClass(new TElDCUnsupportedMessage());
		registerClass(new TElDCErrorMessage());
		registerClass(new TElDCDataMessage());
		registerClass(new TElDCParametersMessage());
		registerClass(new TElDCSignatureMessage());
	}

	public final void unregisterClasses() {
		FRegisteredClasses.clear();
	}
}
