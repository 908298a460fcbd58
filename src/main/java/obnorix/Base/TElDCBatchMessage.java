package obnorix.Base;

/**
 * A message that carries other messages in order; it owns them and frees them with itself.
 */
public class TElDCBatchMessage extends TElDCBaseMessage {
	protected ArrayList FMessages = new ArrayList();

	/** Adds the message, or a copy of it when clone is set; returns its index. */
	public final int add(TElDCBaseMessage msg, boolean clone) {
		return FMessages.add_2(clone ? msg.clone_2() : msg);
	}

	public final int getCount() {
		return FMessages.getCount();
	}

	public final TElDCBaseMessage getMessage(int index) {
		return (TElDCBaseMessage) FMessages.getItem(index);
	}

	public final void clear() {
		for (int i = 0; i < FMessages.getCount(); i++) {
			getMessage(i).Destroy();
		}
		FMessages.clear();
	}

	/** The first message of the given class, or null. */
	public final TElDCBaseMessage findMessageByType(Class type) {
		for (int i = 0; i < getCount(); i++) {
			if (type.isInstance(getMessage(i))) {
				return getMessage(i);
			}
		}
		return null;
	}

	@Override
	public void Destroy() {
		clear();
		super.Destroy();
	}

	@Override
	public void assign(TElDCBaseMessage source) {
		if (!(source instanceof TElDCBatchMessage))
			throw new EElDCMessageError("Bad object type");
		super.assign(source);
		clear();
		TElDCBatchMessage src = (TElDCBatchMessage) source;
		for (int i = 0; i < src.getCount(); i++) {
			add(src.getMessage(i), true);
		}
	}

	@Override
	public TElDCBaseMessage createInstance() {
		return new TElDCBatchMessage();
	}

	@Override
	public String getMessageTypeID() {
		return "batch";
	}

	/** Each message is one child of a "Messages" node, created by the factory from its type ID. */
	@Override
	public void customLoadFromNode(TElDCNode node) {
		clear();
		for (int i = 0; i < node.getNodeCount(); i++) {
			if ("Messages".equals(node.getNode(i).getName())) {
				TElDCNode list = node.getNode(i);
				TElDCMessageFactory factory = new TElDCMessageFactory();
				try {
					for (int j = 0; j < list.getNodeCount(); j++) {
						add(factory.createInstance(list.getNode(j)), false);
					}
				} finally {
					factory.Destroy();
				}
				break;
			}
		}
	}

	@Override
	public void customSaveToNode(TElDCNode node) {
		TElDCNode list = node.getNode(node.addNode());
		list.setName("Messages");
		for (int i = 0; i < getCount(); i++) {
			TElDCNode child = list.getNode(list.addNode());
			child.setName("Message");
			getMessage(i).saveToNode(child);
		}
	}
}
