package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * The base of the distributed-cryptography messages. A message has an ID, a name and a type ID
 * (getMessageTypeID), which the message factory matches to create the right class when a node
 * is read back. A message made in answer to another (a response, an error) keeps a copy of that
 * original message, and both travel together. Every message carries its parameters (Pars), which
 * a parameters message and an operation's input and output options are made of. Subclasses add their own fields through
 * customLoadFromNode and customSaveToNode.
 */
public class TElDCBaseMessage extends TSBBaseObject {

	protected String FID;
	protected String FName;
	protected TElDCBaseMessage FOriginalMessage;
	protected TElRelativeDistinguishedName FPars;

	public TElDCBaseMessage() {
		super();
		FID = SBRandom.sbRndString(16);
		FName = "";
		FOriginalMessage = null;
		FPars = new TElRelativeDistinguishedName();
	}

	/**
	 * A message answering originalMessage: it gets its own ID, takes the original's name and
	 * keeps a copy of the original.
	 */
	public TElDCBaseMessage(TElDCBaseMessage originalMessage) {
		this();
		if (originalMessage != null) {
			FName = originalMessage.FName;
			FOriginalMessage = originalMessage.clone_2();
		}
	}

	public static TElDCBaseMessage create(Class aType) {
		return (new CreateCall(aType, "create__fpcvirtualclassmethod__", new Class[] { java.lang.Class.class })).invoke();
	}

	public static TElDCBaseMessage create__fpcvirtualclassmethod__(Class aType) {
		return new TElDCBaseMessage();
	}

	@Override
	public void Destroy() {
		if (FOriginalMessage != null) {
			Object[] tmp = new Object[] { FOriginalMessage };
			SBUtils.freeAndNil(tmp);
			FOriginalMessage = null;
		}
		Object[] pars = new Object[] { FPars };
		SBUtils.freeAndNil(pars);
		FPars = null;
		super.Destroy();
	}

	public void assign(TElDCBaseMessage aSource) {
		FID = aSource.FID;
		FName = aSource.FName;
		FOriginalMessage = aSource.FOriginalMessage == null ? null : aSource.FOriginalMessage.clone_2();
		FPars.assign(aSource.FPars);
	}

	public TElDCBaseMessage createInstance() {
		return new TElDCBaseMessage();
	}

	/** A copy of the same class, made through createInstance and assign. */
	public TElDCBaseMessage clone_2() {
		TElDCBaseMessage result = createInstance();
		result.assign(this);
		return result;
	}

	@Override
	public TElDCBaseMessage clone() {
		return clone_2();
	}

	public String getMessageTypeID() {
		return "Message.Base";
	}

	public void customLoadFromNode(TElDCNode aNode) {
	}

	public void customSaveToNode(TElDCNode aNode) {
	}

	/**
	 * Reads the fields saveToNode writes. The original message, when there is one, is created by
	 * the message factory from its own type ID.
	 */
	public void loadFromNode(TElDCNode aNode) {
		FID = aNode.readString("ID", "", false);
		FName = aNode.readString("Name", "", false);
		FOriginalMessage = null;
		FPars.clear();
		aNode.readRDN("Pars", FPars, false);
		for (int i = 0; i < aNode.getNodeCount(); i++) {
			TElDCNode child = aNode.getNode(i);
			if ("OriginalMessage".equals(child.getName()) && child.getNodeCount() > 0) {
				TElDCMessageFactory factory = new TElDCMessageFactory();
				try {
					FOriginalMessage = factory.createInstance(child.getNode(0));
				} finally {
					factory.Destroy();
				}
				break;
			}
		}
		customLoadFromNode(aNode);
	}

	public void saveToNode(TElDCNode aNode) {
		aNode.addNode("MessageType", getMessageTypeID());
		aNode.addNode("ID", FID);
		aNode.addNode("Name", FName);
		if (FPars.getCount() > 0)
			aNode.addNode("Pars", FPars, "Element");
		if (FOriginalMessage != null) {
			TElDCNode holder = aNode.getNode(aNode.addNode());
			holder.setName("OriginalMessage");
			TElDCNode child = holder.getNode(holder.addNode());
			child.setName("Message");
			FOriginalMessage.saveToNode(child);
		}
		customSaveToNode(aNode);
	}

	/** Writes the message as one node named nodeName in the given encoding. */
	public void saveToStream(TElStream stream, TElDCEncoding encoding, String nodeName) {
		TElDCNode node = new TElDCNode();
		try {
			node.setName(nodeName);
			saveToNode(node);
			node.saveToStream(stream, encoding);
		} finally {
			node.Destroy();
		}
	}

	public void loadFromStream(TElStream stream, TElDCEncoding encoding) {
		TElDCNode node = new TElDCNode();
		try {
			node.loadFromStream(stream, 0, encoding);
			loadFromNode(node);
		} finally {
			node.Destroy();
		}
	}

	public String getID() {
		return FID;
	}

	public void setID(String value) {
		FID = value;
	}

	public String getName() {
		return FName;
	}

	public void setName(String value) {
		FName = value;
	}

	public TElDCBaseMessage getOriginalMessage() {
		return FOriginalMessage;
	}

	public TElRelativeDistinguishedName getPars() {
		return FPars;
	}

	public static final class CreateCall extends VirtualClassMethodInvoker {
		public CreateCall(MethodRecord record) {
			super(record);
		}

		public CreateCall(Object classType, String name, Class[] pt) {
			super(classType, name, pt);
		}

		public CreateCall() {
			super();
		}

		public final TElDCBaseMessage invoke() {
			return (TElDCBaseMessage) this.invokeObjectFunc(new Object[0]);
		}
	}
}
