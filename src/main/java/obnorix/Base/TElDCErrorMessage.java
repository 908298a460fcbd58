package obnorix.Base;

/**
 * The answer to a message that could not be processed: the error text and code of the failure,
 * with the failed message kept as the original. Clients raise it as their own error with that code.
 */
public class TElDCErrorMessage extends TElDCBaseMessage {

	protected String FErrorMessage;
	protected int FCode;

	public TElDCErrorMessage() {
		super();
		FErrorMessage = "";
		FCode = 0;
	}

	public TElDCErrorMessage(TElDCBaseMessage originalMessage) {
		super(originalMessage);
		FErrorMessage = "";
		FCode = 0;
	}

	@Override
	public void assign(TElDCBaseMessage source) {
		if (!(source instanceof TElDCErrorMessage))
			throw new EElDCMessageError("Bad object type");
		super.assign(source);
		FErrorMessage = ((TElDCErrorMessage) source).FErrorMessage;
		FCode = ((TElDCErrorMessage) source).FCode;
	}

	@Override
	public TElDCBaseMessage createInstance() {
		return new TElDCErrorMessage();
	}

	@Override
	public String getMessageTypeID() {
		return "Message.Error";
	}

	@Override
	public void customLoadFromNode(TElDCNode node) {
		FErrorMessage = node.readString("ErrorMessage", "", false);
		FCode = node.readInteger("Code", 0, false);
	}

	@Override
	public void customSaveToNode(TElDCNode node) {
		node.addNode("ErrorMessage", FErrorMessage);
		node.addNode("Code", FCode);
	}

	public String getErrorMessage() {
		return FErrorMessage;
	}

	public void setErrorMessage(String value) {
		FErrorMessage = value;
	}

	public int getCode() {
		return FCode;
	}

	public void setCode(int value) {
		FCode = value;
	}
}
