/*
 * A message carrying a target ID and an MDC byte array, written to a node as "Target" and "MDC"
 * children and read back from them. customSaveToNode writes the MDC with binaryToString, and
 * customLoadFromNode turns the text back into bytes with base16DecodeString, so the two must stay
 * paired. When SBDumper.Dumper is set with a nonzero level, both directions also log the two
 * values at debug level before doing the real work.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.StringHelper;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElDCMessageMDCMessage extends TElDCBaseMessage {

	protected byte[] FMDC;
	protected String FTargetID;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElDCMessageMDCMessage() {
		super();
		FMDC = SBUtils.emptyArray();
		FTargetID = "";
	}

	public TElDCMessageMDCMessage(TElDCBaseMessage owner) {
		super(owner);
	}

	// dispatches by reflection to create__fpcvirtualclassmethod__ of the given class
	public static TElDCMessageMDCMessage create(final Class cls)  {
		// The invoker built for the target class is deep-copied into the empty one. Its invoke
		// passes an empty argument array and casts the result to this class.
		TElDCMessageMDCMessage.CreateInvoker invoker = new TElDCMessageMDCMessage.CreateInvoker();
		new TElDCMessageMDCMessage.CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElDCMessageMDCMessage create__fpcvirtualclassmethod__(Class cls) {
		return new TElDCMessageMDCMessage();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void assign(TElDCBaseMessage source) {
		// A source of any other message type is rejected before any field is copied, so a failed
		// assign leaves this object untouched.
		if (!(source instanceof TElDCMessageMDCMessage)) {
			throw new EElDCMessageError("Bad object type");
		}
		super.assign(source);
		FTargetID = ((TElDCMessageMDCMessage)source).FTargetID;
		// The MDC goes through cloneArray, as in setMDC, whereas getMDC returns the stored array
		// itself.
		FMDC = SBBufferUtils.cloneArray(((TElDCMessageMDCMessage)source).FMDC);
	}

	@Override
	public TElDCBaseMessage clone() {
		TElDCMessageMDCMessage result = new TElDCMessageMDCMessage();
		result.assign(this);
		return result;
	}

	@Override
	public TElDCBaseMessage createInstance() {
		return new TElDCMessageMDCMessage();
	}

	@Override
	public void customLoadFromNode(TElDCNode node) {
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] tempString = new String[1];
			StringHelper.initStrings(tempString, 0);
			tempString[0] = "";
			StringHelper.concat("TargetID: ", node.readString("Target", "", false), tempString);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCMessageMDCMessage", "CustomLoadFromNode", tempString[0]);
			String[] tempString2 = new String[1];
			StringHelper.initStrings(tempString2, 0);
			tempString2[0] = "";
			StringHelper.concat("MDC: ", node.readString("MDC", "", false), tempString2);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCMessageMDCMessage", "CustomLoadFromNode", tempString2[0]);
		}
		// Both children are optional: a missing "Target" leaves an empty ID, and a missing "MDC"
		// is decoded from an empty string.
		FTargetID = node.readString("Target", "", false);
		FMDC = SBEncoding.base16DecodeString(node.readString("MDC", "", false));
	}

	@Override
	public void customSaveToNode(TElDCNode node) {
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] tempString = new String[1];
			StringHelper.initStrings(tempString, 0);
			tempString[0] = "";
			StringHelper.concat("TargetID: ", FTargetID, tempString);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCMessageMDCMessage", "CustomSaveToNode", tempString[0]);
			String[] tempString2 = new String[1];
			StringHelper.initStrings(tempString2, 0);
			tempString2[0] = "";
			StringHelper.concat("MDC: ", SBBufferUtils.binaryToString(FMDC), tempString2);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCMessageMDCMessage", "CustomSaveToNode", tempString2[0]);
		}
		node.addNode("Target", FTargetID);
		node.addNode("MDC", SBBufferUtils.binaryToString(FMDC));
	}

	public byte[] getMDC() {
		return FMDC;
	}

	@Override
	public String getMessageTypeID() {
		String result;
		// The factory compares this ID case-insensitively against the node's "MessageType" value
		// to pick this class.
		result = "Message.MDC";
		return result;
	}

	public String getTargetID() {
		return FTargetID;
	}

	public final void setMDC(byte[] value) {
		FMDC = SBBufferUtils.cloneArray(value);
	}

	public void setTargetID(String value) {
		FTargetID = value;
	}

	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(MethodRecord paramMethodRecord)  {
			super(paramMethodRecord);
		}

		public CreateInvoker(Object paramAddr, String paramName, Class[] paramTypes)  {
			super(paramAddr, paramName, paramTypes);
		}

		public CreateInvoker()  {
		}

		public final TElDCMessageMDCMessage invoke()  {
			return (TElDCMessageMDCMessage) invokeObjectFunc(new Object[] {});
		}
	}
}
