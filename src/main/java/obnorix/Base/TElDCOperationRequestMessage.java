/*
 * Holds an operation request message: the operation kind, the operation, document and transaction
 * IDs, the source and hash-algorithm bytes, the requested-certificates option and the signing
 * certificate's RDN. customSaveToNode writes these fields as named child nodes, and
 * customLoadFromNode reads the same names back, so the element names in the two methods must stay
 * paired. assign and clone_2 copy every field from another instance, and Destroy releases the
 * fields before the parent's teardown. When a global dumper is active, both node methods first log
 * each field at debug level.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElDCOperationRequestMessage extends TElDCBaseMessage {
    
    /**
     * Operation kind; written to the node as text through operationTypeToStr and parsed back with
     * strToOperationType.
     */
    protected TSBDCOperation FOperation;
    
    protected String FOperationID;
    
    protected String FDocumentID;
    
    /**
     * Raw source bytes; kept as bytes in memory but turned into text by binaryToString when saved.
     */
    protected byte FSource[];
    
    protected byte FHashAlgorithm[];
    
    /**
     * Set to rcoSigningOnly by both constructors, while customLoadFromNode falls back to "None"
     * when the element is absent.
     */
    protected TSBDCRequestedCertificatesOption FRequestedCertificates;
    
    /**
     * Created once in each constructor. assign and customLoadFromNode fill this same object rather
     * than replacing it, and Destroy frees it.
     */
    protected TElRelativeDistinguishedName FSigningCertInfo;
    
    protected String FTransactionID;
    
    public final void setHashAlgorithm(byte[] value) {
        byte[] HashAlgorithm = value;
        // Stores the result of cloneArray rather than the caller's reference, the same way assign
        // handles this field.
        FHashAlgorithm = SBBufferUtils.cloneArray(HashAlgorithm);
    }
    
    
    
    public final void setSource(byte[] value) {
        byte[] Source = value;
        // Goes through cloneArray, like setHashAlgorithm and assign.
        FSource = SBBufferUtils.cloneArray(Source);
    }
    
    
    @Override
    public void assign(TElDCBaseMessage Source) {
        // The type check comes before super.assign, so a mismatched source raises
        // EElDCMessageError before this method changes anything.
        if (!(Source instanceof TElDCOperationRequestMessage))
            throw new EElDCMessageError("Bad object type");
        
        super.assign(Source);
        TElDCOperationRequestMessage src = (TElDCOperationRequestMessage) Source;
        
        FOperation = src.FOperation;
        FOperationID = src.FOperationID;
        FDocumentID = src.FDocumentID;
        FSource = SBBufferUtils.cloneArray(src.FSource);
        FHashAlgorithm = SBBufferUtils.cloneArray(src.FHashAlgorithm);
        FRequestedCertificates = src.FRequestedCertificates;
        // Copies into this message's own RDN object instead of sharing the source's reference, so
        // each message keeps the object that its Destroy frees.
        FSigningCertInfo.assign(src.FSigningCertInfo);
        FTransactionID = src.FTransactionID;
    }
    
    @Override
    public TElDCBaseMessage clone_2() {
        TElDCOperationRequestMessage result = new TElDCOperationRequestMessage();
        // The copy is produced by assign, so clone_2 and assign always copy the same set of
        // fields.
        result.assign(this);
        return result;
    }
    
    @Override
    public TElDCBaseMessage createInstance() {
        // Returns a message with constructor defaults only; nothing is copied from this instance.
        return new TElDCOperationRequestMessage();
    }
    
    @Override
    public void customLoadFromNode(TElDCNode Nod) {
        // Logging happens only when a global dumper exists and its level ordinal is nonzero;
        // otherwise the method goes straight to parsing.
        if (SBDumper.Dumper != null &&
            SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            TElDumper dumper = SBDumper.Dumper;
            String objectID = getInternalObjectID();
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            // Each log entry reads the raw node text with the same element name and default as the
            // parsing code below, so the log shows the text before it is converted.
            ArrayHelper.concat("Operation: ", Nod.readString("Operation", "Unknown", false), msg);
            dumper.writeString(ddlDebug, objectID,
                        "Base", "SBDC", "TElDCOperationRequestMessage", "CustomSaveToNode", msg[0]);
            dumper = SBDumper.Dumper;
            objectID = getInternalObjectID();
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("OperationID: ", Nod.readString("OperationID", "", false), msg);
            dumper.writeString(ddlDebug, objectID,
                        "Base", "SBDC", "TElDCOperationRequestMessage", "CustomSaveToNode", msg[0]);
            dumper = SBDumper.Dumper;
            objectID = getInternalObjectID();
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("DocumentID: ", Nod.readString("DocumentID", "", false), msg);
            dumper.writeString(ddlDebug, objectID,
                        "Base", "SBDC", "TElDCOperationRequestMessage", "CustomSaveToNode", msg[0]);
            dumper = SBDumper.Dumper;
            objectID = getInternalObjectID();
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("Source: ", Nod.readString("Source", "", false), msg);
            dumper.writeString(ddlDebug, objectID,
                        "Base", "SBDC", "TElDCOperationRequestMessage", "CustomSaveToNode", msg[0]);
            dumper = SBDumper.Dumper;
            objectID = getInternalObjectID();
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("HashAlgorithm: ", Nod.readString("HashAlgorithm", "", false), msg);
            dumper.writeString(ddlDebug, objectID,
                        "Base", "SBDC", "TElDCOperationRequestMessage", "CustomSaveToNode", msg[0]);
            dumper = SBDumper.Dumper;
            objectID = getInternalObjectID();
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            // The label says RequestedCertificates, but the element name read here is
            // "RequestedCerts".
            ArrayHelper.concat("RequestedCertificates: ", Nod.readString("RequestedCerts", "None", false), msg);
            dumper.writeString(ddlDebug, objectID,
                        "Base", "SBDC", "TElDCOperationRequestMessage", "CustomSaveToNode", msg[0]);
            dumper = SBDumper.Dumper;
            objectID = getInternalObjectID();
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            // The transaction ID is stored under the short element name "TrID".
            ArrayHelper.concat("TransactionID: ", Nod.readString("TrID", "", false), msg);
            dumper.writeString(ddlDebug, objectID,
                        "Base", "SBDC", "TElDCOperationRequestMessage", "CustomSaveToNode", msg[0]);
        }
        
        // A missing Operation element is read as "Unknown" and converted to an enum value by
        // strToOperationType.
        FOperation = SBDC.strToOperationType(Nod.readString("Operation", "Unknown", false));
        FOperationID = Nod.readString("OperationID", "", false);
        FDocumentID = Nod.readString("DocumentID", "", false);
        // The text that customSaveToNode wrote with binaryToString is decoded back to bytes here
        // with base16DecodeString, so the two encodings must agree for a save and load round trip.
        FSource = SBEncoding.base16DecodeString(Nod.readString("Source", "", false));
        FHashAlgorithm = SBEncoding.base16DecodeString(Nod.readString("HashAlgorithm", "", false));
        // With no RequestedCerts element, the value becomes whatever "None" converts to, not the
        // constructor's rcoSigningOnly.
        FRequestedCertificates = SBDC.strToRequestedCertificates(Nod.readString("RequestedCerts", "None", false));
        
        // readRDN fills the existing FSigningCertInfo in place; the field reference itself is not
        // changed.
        Nod.readRDN("SigningCertInfo", FSigningCertInfo, false);
        FTransactionID = Nod.readString("TrID", "", false);
    }
    
    @Override
    public void customSaveToNode(TElDCNode Nod) {
        // Same dumper check as in customLoadFromNode, but here the logged values come from the
        // fields, formatted the same way they are saved below.
        if (SBDumper.Dumper != null &&
            SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            TElDumper dumper = SBDumper.Dumper;
            String objectID = getInternalObjectID();
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("Operation: ", SBDC.operationTypeToStr(FOperation), msg);
            dumper.writeString(ddlDebug, objectID,
                        "Base", "SBDC", "TElDCOperationRequestMessage", "CustomSaveToNode", msg[0]);
            dumper = SBDumper.Dumper;
            objectID = getInternalObjectID();
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("OperationID: ", FOperationID, msg);
            dumper.writeString(ddlDebug, objectID,
                        "Base", "SBDC", "TElDCOperationRequestMessage", "CustomSaveToNode", msg[0]);
            dumper = SBDumper.Dumper;
            objectID = getInternalObjectID();
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("DocumentID: ", FDocumentID, msg);
            dumper.writeString(ddlDebug, objectID,
                        "Base", "SBDC", "TElDCOperationRequestMessage", "CustomSaveToNode", msg[0]);
            dumper = SBDumper.Dumper;
            objectID = getInternalObjectID();
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("Source: ", SBBufferUtils.binaryToString(FSource), msg);
            dumper.writeString(ddlDebug, objectID,
                        "Base", "SBDC", "TElDCOperationRequestMessage", "CustomSaveToNode", msg[0]);
            dumper = SBDumper.Dumper;
            objectID = getInternalObjectID();
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("HashAlgorithm: ", SBBufferUtils.binaryToString(FHashAlgorithm), msg);
            dumper.writeString(ddlDebug, objectID,
                        "Base", "SBDC", "TElDCOperationRequestMessage", "CustomSaveToNode", msg[0]);
            dumper = SBDumper.Dumper;
            objectID = getInternalObjectID();
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("RequestedCertificates: ", SBDC.requestedCertificatesToStr(FRequestedCertificates), msg);
            dumper.writeString(ddlDebug, objectID,
                        "Base", "SBDC", "TElDCOperationRequestMessage", "CustomSaveToNode", msg[0]);
            dumper = SBDumper.Dumper;
            objectID = getInternalObjectID();
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("TransactionID: ", FTransactionID, msg);
            dumper.writeString(ddlDebug, objectID,
                        "Base", "SBDC", "TElDCOperationRequestMessage", "CustomSaveToNode", msg[0]);
        }
        
        // Each addNode element name must match the name that customLoadFromNode reads.
        Nod.addNode("Operation", SBDC.operationTypeToStr(FOperation));
        Nod.addNode("OperationID", FOperationID);
        // An empty document ID is left out of the node entirely. On load, readString then returns
        // its "" default, so an empty ID survives the round trip as empty.
        if (FDocumentID != null && 
            FDocumentID.length() > 0)
            Nod.addNode("DocumentID", FDocumentID);
        // Both byte fields are turned into text with binaryToString, and customLoadFromNode
        // decodes that text again.
        Nod.addNode("Source", SBBufferUtils.binaryToString(FSource));
        Nod.addNode("HashAlgorithm", SBBufferUtils.binaryToString(FHashAlgorithm));
        Nod.addNode("RequestedCerts", SBDC.requestedCertificatesToStr(FRequestedCertificates));
        // The RDN object is passed directly, and customLoadFromNode reads it back with readRDN
        // under the same "SigningCertInfo" name.
        Nod.addNode("SigningCertInfo", FSigningCertInfo, "Element");
        Nod.addNode("TrID", FTransactionID);
    }
    
    
    @Override
    public void Destroy() {
        // Each field is placed in a one-element array so the release helper can replace the
        // reference, and the result is then copied back into the field.
        String[] operationID = new String[1];
        ArrayHelper.initStrings(operationID, 0);
        operationID[0] = FOperationID;
        SBUtils.releaseString(operationID);
        FOperationID = operationID[0];
        String[] documentID = new String[1];
        ArrayHelper.initStrings(documentID, 0);
        documentID[0] = FDocumentID;
        SBUtils.releaseString(documentID);
        FDocumentID = documentID[0];
        byte[][] source = new byte[1][];
        ArrayHelper.initByteArrays(source, 0);
        source[0] = FSource;
        byte[][] hashAlgorithm = new byte[1][];
        ArrayHelper.initByteArrays(hashAlgorithm, 0);
        hashAlgorithm[0] = FHashAlgorithm;
        // Both byte arrays are released in one call, and then each field takes back whatever its
        // holder contains.
        SBUtils.releaseArrays(source, hashAlgorithm);
        FSource = source[0];
        FHashAlgorithm = hashAlgorithm[0];
        String[] transactionID = new String[1];
        ArrayHelper.initStrings(transactionID, 0);
        transactionID[0] = FTransactionID;
        SBUtils.releaseString(transactionID);
        FTransactionID = transactionID[0];
        // freeAndNil takes an Object array, so the RDN goes through the same holder pattern and
        // the field is set from certInfo[0] afterwards.
        Object[] certInfo = {FSigningCertInfo};
        SBUtils.freeAndNil(certInfo);
        FSigningCertInfo = (TElRelativeDistinguishedName) certInfo[0];
        // The parent's teardown runs last, after this class has released its own fields.
        super.Destroy();
    }
    
    public String getDocumentID() {
        return FDocumentID;
    }
    
    public byte[] getHashAlgorithm() {
        // Returns the field reference itself, unlike setHashAlgorithm, which stores a cloneArray
        // result.
        return FHashAlgorithm;
    }
    
    @Override
    public String getMessageTypeID() {
        // Fixed type identifier for this message class.
        return "Message.OperationRequest";
    }
    
    public TSBDCOperation getOperation() {
        TSBDCOperation dcUnknown = TSBDCOperation.dcUnknown;
        return FOperation;
    }
    
    public String getOperationID() {
        return FOperationID;
    }
    
    public TSBDCRequestedCertificatesOption getRequestedCertificates() {
        TSBDCRequestedCertificatesOption rcoNone = TSBDCRequestedCertificatesOption.rcoNone;
        return FRequestedCertificates;
    }
    
    public TElRelativeDistinguishedName getSigningCertInfo() {
        return FSigningCertInfo;
    }
    
    public byte[] getSource() {
        // Returns the stored array reference directly, without going through cloneArray.
        return FSource;
    }
    
    public String getTransactionID() {
        return FTransactionID;
    }
    
    public void setDocumentID(String Value) {
        String v = Value;
        FDocumentID = v;
    }
    
    
    
    public void setOperation(TSBDCOperation Value) {
        TSBDCOperation v = Value;
        FOperation = v;
    }
    
    public void setOperationID(String Value) {
        String v = Value;
        FOperationID = v;
    }
    
    public void setRequestedCertificates(TSBDCRequestedCertificatesOption Value) {
        TSBDCRequestedCertificatesOption v = Value;
        FRequestedCertificates = v;
    }
    
    public void setTransactionID(String Value) {
        String v = Value;
        FTransactionID = v;
    }
    
    
    /**
     * Builds an invoker for the static method create__fpcvirtualclassmethod__ on class c, which
     * takes a Class parameter, deep-copies it into vcl and invokes it, so the instance comes from
     * whichever class c names.
     */
    public static TElDCOperationRequestMessage create(Class c) {
        VirtualClassCall vcl = new VirtualClassCall();
        new VirtualClassCall(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class})
                .fpcDeepCopy(vcl);
        return vcl.invoke();
    }
    public static TElDCOperationRequestMessage create__fpcvirtualclassmethod__(Class cls) {
        // The cls argument is ignored, and the result is always a default
        // TElDCOperationRequestMessage.
        return new TElDCOperationRequestMessage();
    }
    
    static {
        // The helper called here has an empty body, so class loading does nothing else.
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
        
    }
    
    public TElDCOperationRequestMessage() {
        super();
        // Defaults are unknown operation, empty IDs, empty byte arrays, rcoSigningOnly and a new
        // empty RDN. The second constructor sets the same values.
        FOperation = TSBDCOperation.dcUnknown;
        FOperationID = SBStrUtils.EmptyString;
        FDocumentID = SBStrUtils.EmptyString;
        FSource = SBUtils.emptyArray();
        FHashAlgorithm = SBUtils.emptyArray();
        FRequestedCertificates = TSBDCRequestedCertificatesOption.rcoSigningOnly;
        FSigningCertInfo = new TElRelativeDistinguishedName();
        FTransactionID = "";
    }
    
    public TElDCOperationRequestMessage(TElDCBaseMessage parentClass) {
        // Gives parentClass to the base constructor and then sets the same field defaults as the
        // no-argument constructor.
        super(parentClass);
        FOperation = TSBDCOperation.dcUnknown;
        FOperationID = SBStrUtils.EmptyString;
        FDocumentID = SBStrUtils.EmptyString;
        FSource = SBUtils.emptyArray();
        FHashAlgorithm = SBUtils.emptyArray();
        FRequestedCertificates = TSBDCRequestedCertificatesOption.rcoSigningOnly;
        FSigningCertInfo = new TElRelativeDistinguishedName();
        FTransactionID = "";
    }
    
    /**
     * Invoker subclass used by create. Its only addition is invoke, which returns a typed result.
     */
    public final static class VirtualClassCall extends VirtualClassMethodInvoker {
        public VirtualClassCall(MethodRecord record) {
            super(record);
        }
        public VirtualClassCall(Object classType, String name, Class[] pt) {
            super(classType, name, pt);
        }
        public VirtualClassCall() {
            super();
        }
        public final TElDCOperationRequestMessage invoke() {
            // Calls the bound method with an empty argument array and casts the result to this
            // message type.
            return ((TElDCOperationRequestMessage)this.invokeObjectFunc(new Object[0]));
        }
    };
}
