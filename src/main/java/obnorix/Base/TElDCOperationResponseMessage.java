package obnorix.Base;

/**
 * The answer to an operation request: the operation it answers, its result (the signature) and the
 * keys the signer returns with it (certificates under their DC OIDs). It keeps the request as its
 * original message, so a client can match it to the request by transaction and document ID.
 */
public class TElDCOperationResponseMessage extends TElDCBaseMessage {

	protected TSBDCOperation FOperation;
	protected byte[] FOperationResult;
	protected TElRelativeDistinguishedName FKeysRDN;

	public TElDCOperationResponseMessage() {
		super();
		FOperation = TSBDCOperation.dcUnknown;
		FOperationResult = SBUtils.emptyArray();
		FKeysRDN = new TElRelativeDistinguishedName();
	}

	public TElDCOperationResponseMessage(TElDCBaseMessage originalMessage) {
		super(originalMessage);
		FOperation = TSBDCOperation.dcUnknown;
		FOperationResult = SBUtils.emptyArray();
		FKeysRDN = new TElRelativeDistinguishedName();
	}

	@Override
	public void Destroy() {
		Object[] keys = { FKeysRDN };
		SBUtils.freeAndNil(keys);
		FKeysRDN = (TElRelativeDistinguishedName) keys[0];
		FOperationResult = null;
		super.Destroy();
	}

	@Override
	public void assign(TElDCBaseMessage source) {
		if (!(source instanceof TElDCOperationResponseMessage))
			throw new EElDCMessageError("Bad object type");
		super.assign(source);
		TElDCOperationResponseMessage src = (TElDCOperationResponseMessage) source;
		FOperation = src.FOperation;
		FOperationResult = SBBufferUtils.cloneArray(src.FOperationResult);
		FKeysRDN.assign(src.FKeysRDN);
	}

	@Override
	public TElDCBaseMessage createInstance() {
		return new TElDCOperationResponseMessage();
	}

	@Override
	public String getMessageTypeID() {
		return "Message.OperationResponse";
	}

	/** The result travels as hex text, as the request's source does. */
	@Override
	public void customLoadFromNode(TElDCNode node) {
		FOperation = SBDC.strToOperationType(node.readString("Operation", "Unknown", false));
		FOperationResult = SBEncoding.base16DecodeString(node.readString("OperationResult", "", false));
		FKeysRDN.clear();
		node.readRDN("Keys", FKeysRDN, false);
	}

	@Override
	public void customSaveToNode(TElDCNode node) {
		node.addNode("Operation", SBDC.operationTypeToStr(FOperation));
		node.addNode("OperationResult", SBBufferUtils.binaryToString(FOperationResult));
		node.addNode("Keys", FKeysRDN, "Element");
	}

	public TSBDCOperation getOperation() {
		return FOperation;
	}

	public void setOperation(TSBDCOperation value) {
		FOperation = value;
	}

	/** The stored array itself, not a copy. */
	public byte[] getOperationResult() {
		return FOperationResult;
	}

	public void setOperationResult(byte[] value) {
		FOperationResult = SBBufferUtils.cloneArray(value);
	}

	public TElRelativeDistinguishedName getKeysRDN() {
		return FKeysRDN;
	}
}
