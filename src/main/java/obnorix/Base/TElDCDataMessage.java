/*
 * A message that carries a byte array and a string ID. It stores them in a TElDCNode as the text
 * entries "Data" and "DataID" and reads them back from the same keys. assign and clone_2 copy both
 * fields between instances. Its type is reported as "Message.Data".
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * TElDCDataMessage is used to transmit binary data.
 */
public class TElDCDataMessage extends TElDCBaseMessage {
    public TElDCDataMessage() {
        super();
        FData = SBUtils.emptyArray();
        FDataID = "";
    }

    /**
     * Unlike the no-argument constructor, this one does not set FData or FDataID.
     */
    public TElDCDataMessage(TElDCBaseMessage aOwner) {
        super(aOwner);
    }

    public static TElDCDataMessage create(Class aType) {
        // Resolves the creator through CreateCall by the name create__fpcvirtualclassmethod__ and
        // a single Class parameter, with aType as the target.
        return (new CreateCall(aType, "create__fpcvirtualclassmethod__", new Class[] { java.lang.Class.class })).invoke();
    }

    public static TElDCDataMessage create__fpcvirtualclassmethod__(Class aType) {
        return new TElDCDataMessage();
    }

    @Override
    public void assign(TElDCBaseMessage aSource) {
        // The type check runs before super.assign, so a wrong source is rejected before any base
        // fields are overwritten.
        if (!(aSource instanceof TElDCDataMessage))
            throw new EElDCMessageError("Bad object type");
        super.assign(aSource);
        TElDCDataMessage vData = (TElDCDataMessage) aSource;
        // The array goes through cloneArray, while the ID string reference is shared, which is
        // harmless because Java strings are immutable.
        FData = SBBufferUtils.cloneArray(vData.FData);
        FDataID = vData.FDataID;
    }

    @Override
    public TElDCBaseMessage clone_2() {
        TElDCBaseMessage result = (TElDCBaseMessage) (new TElDCDataMessage());
        // The result is a new TElDCDataMessage, so the type check in assign always passes here.
        result.assign((TElDCDataMessage) this);
        return result;
    }

    @Override
    public TElDCBaseMessage createInstance() {
        return (TElDCBaseMessage) (new TElDCDataMessage());
    }

    @Override
    public void customLoadFromNode(TElDCNode aNode) {
        // Debug output is written only when a dumper exists and its level ordinal is non-zero.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCDataMessage", "CustomLoadFromNode", "Data: " + aNode.readString("Data", "", false));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCDataMessage", "CustomLoadFromNode", "DataID: " + aNode.readString("DataID", "", false));
        }
        // A missing "Data" entry yields the default "", which is then base16-decoded.
        FData = SBEncoding.base16DecodeString(aNode.readString("Data", "", false));
        FDataID = aNode.readString("DataID", "", false);
    }

    @Override
    public void customSaveToNode(TElDCNode aNode) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCDataMessage", "CustomSaveToNode", "Data: " + SBBufferUtils.binaryToString(FData));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDC", "TElDCDataMessage", "CustomSaveToNode", "DataID: " + FDataID);
        }
        // These key names must match the ones customLoadFromNode reads.
        aNode.addNode("Data", SBBufferUtils.binaryToString(FData));
        aNode.addNode("DataID", FDataID);
    }

    @Override
    public String getMessageTypeID() {
        return "Message.Data";
    }

    public byte[] getData() {
        return FData;
    }

    public final void setData(byte[] newData) {
        // getData returns the field itself, so a caller that edits that array changes the message.
        this.FData = SBBufferUtils.cloneArray(newData);
    }

    public String getDataID() {
        return FDataID;
    }

    public void setDataID(String newDataId) {
        this.FDataID = newDataId;
    }

    protected byte[] FData;
    protected String FDataID;

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static final class CreateCall extends VirtualClassMethodInvoker {
        public CreateCall(MethodRecord record) {
            super(record);
        }

        public CreateCall(Object obj, String methodName, Class[] args) {
            super(obj, methodName, args);
        }

        public CreateCall() {
        }

        public final TElDCDataMessage invoke() {
            // The invoker is called with no arguments, and its result is cast to TElDCDataMessage.
            return (TElDCDataMessage) this.invokeObjectFunc(new Object[] {  });
        }
    }

}
