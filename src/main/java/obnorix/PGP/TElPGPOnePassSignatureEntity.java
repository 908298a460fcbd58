/*
 * Models a one-pass signature packet (type 4) and converts between its fields and a packet body in
 * both directions. bodyLoaded parses FBuffer into the fields, and beforeSave lays the fields out
 * in FInternalBuffer. Both pick one of two layouts from the version byte: version 6 carries a
 * length-prefixed salt and a 32-byte fingerprint, and any other version carries an 8-byte key ID.
 * The nested byte always ends the body. assign deep-copies another instance, and the static create
 * builds one through the invoker machinery.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElPGPOnePassSignatureEntity extends TElPGPEntity
{
    /**
     * Nested flag, the last byte of the packet body. bodyLoaded stores it here; beforeSave writes
     * it in that byte. A new entity starts with 1.
     */
    protected byte FNested;

    /**
     * Fingerprint, used only in the version 6 layout. bodyLoaded always fills it with 32 bytes,
     * and beforeSave copies it out only when it is exactly 32 bytes long.
     */
    protected byte[] FFingerprint;

    /**
     * Salt for the version 6 layout. It starts as an empty array, and its length is written as the
     * single byte before it.
     */
    protected byte[] FSalt;

    @Override
    public void assign(DestructibleObject source)
    {
        super.assign(source);
        if (!(source instanceof TElPGPOnePassSignatureEntity))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        FVersion = ((TElPGPOnePassSignatureEntity) source).FVersion;
        FSignatureClass = ((TElPGPOnePassSignatureEntity) source).FSignatureClass;
        FHashAlgorithm = ((TElPGPOnePassSignatureEntity) source).FHashAlgorithm;
        FPublicKeyAlgorithm = ((TElPGPOnePassSignatureEntity) source).FPublicKeyAlgorithm;
        FNested = ((TElPGPOnePassSignatureEntity) source).FNested;
        // FBuffer is resized to the source's body length, or to zero when the source has none,
        // before the move below copies that many bytes.
        FBuffer = (byte[])ArrayHelper.resizeArray(FBuffer,new byte[(((TElPGPOnePassSignatureEntity) source).FBuffer != null ? ((TElPGPOnePassSignatureEntity) source).FBuffer.length : 0)],false,true);
        SBBufferUtils.sbMove(((TElPGPOnePassSignatureEntity) source).FBuffer, 0, FBuffer, 0,(FBuffer != null ? FBuffer.length : 0));
        SBBufferUtils.sbMove(((TElPGPOnePassSignatureEntity) source).FKeyID, 0, FKeyID, 0,8);
        FFingerprint = SBBufferUtils.cloneArray(((TElPGPOnePassSignatureEntity) source).FFingerprint);
        FSalt = SBBufferUtils.cloneArray(((TElPGPOnePassSignatureEntity) source).FSalt);
    } /* Assign() */

    @Override
    public void assignTo(DestructibleObject dest)
    {
        // The copy runs the other way: dest.assign(this) does the work, so all field handling
        // lives in assign.
        if (!(dest instanceof TElPGPOnePassSignatureEntity))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        ((TElPGPOnePassSignatureEntity) dest).assign(this);
    } /* AssignTo() */

    /**
     * Key ID used by every version other than 6, stored at body offset 4.
     */
    protected byte[] FKeyID = new byte[8];

    protected int FHashAlgorithm;

    protected int FPublicKeyAlgorithm;

    protected byte FSignatureClass;

    protected byte FVersion;

    /**
     * Invoker whose invoke calls the bound method with no arguments and casts the result to this
     * type.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
        public CreateInvoker(MethodRecord rec)
        {
            super(rec);
        }

        public CreateInvoker(Object Instance, String MethodName, Class[] Params)
        {
            super(Instance, MethodName, Params);
        }

        public CreateInvoker()
        {
            super();
        }

        public final TElPGPOnePassSignatureEntity invoke()
        {
            return (TElPGPOnePassSignatureEntity) invokeObjectFunc(new Object[0]);
        }
    } /* class CreateInvoker */

//===================== FPC specific definitions starts here =====================

    public static TElPGPOnePassSignatureEntity create(Class CreateObjectClass_Entity)
    {
        // Binds an invoker to create__fpcvirtualclassmethod__ on the given class, deep-copies that
        // binding into temp and calls it. For this class the result is a new default instance.
        CreateInvoker temp = new CreateInvoker();
        new CreateInvoker(CreateObjectClass_Entity, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(temp);
        return temp.invoke();
    }

    public static TElPGPOnePassSignatureEntity create__fpcvirtualclassmethod__(Class CreateObjectClass_Entity)
    {
        return new TElPGPOnePassSignatureEntity();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }


//===================== FPC specific definitions ends here =====================

    public TElPGPOnePassSignatureEntity()
    {
        super();
        // Packet type 4 is the only value isValidType accepts.
        FPacketType = (byte) (0x4);
        FNested = (byte) (0x1);
        FSalt = SBUtils.emptyArray();
    } /* Create() */

    @Override
    public void Destroy()
    {
        super.Destroy();
    }    /* Destroy() */

    @Override
    public void beforeSave()
    {
        {
            // Body size is 13 bytes for non-6 versions: 4 header bytes, 8 key-ID bytes and 1
            // nested byte. For version 6 it is 38 plus the salt length: 4 header bytes, 1 length
            // byte, the salt, 32 fingerprint bytes and 1 nested byte, so a 16-byte salt gives 54.
            if ((FVersion & 0xFF) != 6)
                FInternalBuffer = (byte[])ArrayHelper.resizeArray(FInternalBuffer,new byte[(13)],false,true);
            else
                FInternalBuffer = (byte[])ArrayHelper.resizeArray(FInternalBuffer,new byte[(38 + (FSalt != null ? FSalt.length : 0)) ],false,true);

            FInternalBuffer[0] = (byte) (FVersion & 0xFF);
            FInternalBuffer[1] = (byte) (FSignatureClass & 0xFF);
            FInternalBuffer[2] = (byte) (FHashAlgorithm & 0xFF);
            FInternalBuffer[3] = (byte) (FPublicKeyAlgorithm & 0xFF);

            int Offset;
            if ((FVersion & 0xFF) != 6)
            {
                SBBufferUtils.sbMove(FKeyID, 0, FInternalBuffer, 4, 8);
                Offset = 12;
            }
            else
            {
                // Only the low 8 bits of the salt length are stored.
                FInternalBuffer[4] = (byte) ((FSalt != null ? FSalt.length : 0) & 0xFF);
                SBBufferUtils.sbMove(FSalt, 0, FInternalBuffer, 5, ((FSalt != null ? FSalt.length : 0)));

                Offset = 5 + (FSalt != null ? FSalt.length : 0);
                if ((FFingerprint != null) && (FFingerprint.length == 32))
                    SBBufferUtils.sbMove(FFingerprint, 0, FInternalBuffer, Offset, 32);

                // Offset advances past the fingerprint slot even when no 32-byte fingerprint was
                // copied, so the nested byte always lands at 37 plus the salt length.
                Offset = Offset + 32;
            }
            FInternalBuffer[Offset] = FNested;
        }
    }

    @Override
    public void bodyLoaded()
    {
        {
            // 13 bytes is the smallest legal body for the non-6 layout; version 6 bodies get
            // further checks below.
            if (((FBuffer != null) ? FBuffer.length:0) < 13)
                throw new EElPGPInvalidPacketException("Invalid PGP packet");

            FVersion = (byte) (FBuffer[0] & 0xFF);
            FSignatureClass = (byte) (FBuffer[1] & 0xFF);
            FHashAlgorithm = FBuffer[2] & 0xFF;
            FPublicKeyAlgorithm = FBuffer[3] & 0xFF;

            int Offset;
            int Len;

            if ((FVersion & 0xFF) != 6)
            {
                SBBufferUtils.sbMove(FBuffer, 4, FKeyID, 0, 8);
                Offset = 12;
                Len = ((FBuffer != null ? FBuffer.length:0)) - Offset;
            }
            else
            {
                Len = FBuffer[4] & 0xFF;

                int BufLen = ((FBuffer != null ? FBuffer.length:0)) - 4 - 1;

                // salt length check
                if (SBPGPUtils.getSaltLength(FHashAlgorithm) > 0
                        && SBPGPUtils.getSaltLength(FHashAlgorithm) != Len)
                    throw new EElPGPInvalidPacketException("Invalid PGP packet");

                if (Len > BufLen)
                    throw new EElPGPInvalidPacketException("Invalid PGP packet");

                FSalt = (byte[])ArrayHelper.resizeArray(FSalt,new byte[Len],false,true);
                SBBufferUtils.sbMove(FBuffer, 5, FSalt, 0,FSalt.length);

                Offset = 5 + (FSalt != null ? FSalt.length : 0);
                // Len becomes the bytes left after the salt. At least 33 are needed: 32 for the
                // fingerprint and 1 for the nested byte. For example, a 16-byte salt needs a body
                // of at least 5 + 16 + 33 = 54 bytes, and the nested byte is read at index 53.
                Len = BufLen - (((FSalt != null ? FSalt.length : 0)));
                if (Len < 32)
                    throw new EElPGPInvalidPacketException("Invalid PGP packet");

                FFingerprint = (byte[])ArrayHelper.resizeArray(FFingerprint,new byte[32],false,true);
                SBBufferUtils.sbMove(FBuffer, Offset, FFingerprint, 0,FFingerprint.length);

                Offset = Offset + 32;
                Len = Len - 32;
            }
            // For non-6 versions Len is the body length minus 12, which the 13-byte check already
            // keeps at 1 or more.
            if (Len < 1)
                throw new EElPGPInvalidPacketException("Invalid PGP packet");

            FNested = (byte) (FBuffer[Offset] & 0xFF);
        }
    }

    public byte getSignatureClass() {
        return (byte) (FSignatureClass & 0xFF);
        }

    public void setSignatureClass(byte value) {
        FSignatureClass = (byte) (value & 0xFF);
    }

    public int getHashAlgorithm() {
        return FHashAlgorithm;
    }

    public void setHashAlgorithm(int value) {
        FHashAlgorithm = value;
    }

    public int getPublicKeyAlgorithm() {
        return FPublicKeyAlgorithm;
    }

    public void setPublicKeyAlgorithm(int value) {
        FPublicKeyAlgorithm = value;
    }

    /**
     * Returns a fresh 8-byte copy, so a caller cannot change the stored key ID through it.
     */
    public byte[] getKeyID()
    {
        byte[] result = new byte[8];
        ArrayHelper.copyArray(FKeyID,result);
        return result;
    }

    public void setKeyID(byte[] Value) {
        ArrayHelper.copyArray(Value,FKeyID);
    }

    public byte getVersion() {
        return (byte) (FVersion & 0xFF);
    }

    public void setVersion(byte value) {
        FVersion = (byte) (value & 0xFF);
    }

    /**
     * Returns the stored array itself, unlike getKeyID; setFingerprint stores a cloned array.
     */
    public byte[] getFingerprint() {
        return FFingerprint;
    }

    public final void setFingerprint(byte[] value)
    {
        FFingerprint = SBBufferUtils.cloneArray(value);
    }

    public byte[] getSalt() {
        return FSalt;
    }

    public final void setSalt(byte[] value)
    {
        FSalt = SBBufferUtils.cloneArray(value);
    }

    public byte getNested() {
        return (byte) (FNested & 0xFF);
    }

    public void setNested(byte value) {
        FNested = (byte) (value & 0xFF);
    }

    @Override
    public boolean isValidType(byte value) {
        return (value & 0xFF) == 0x4;
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
