package obnorix.Base;

import obnorix.ZIP.EElTarError;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;


/**
 * Basic class for various tar headers.
 */
public class TElBaseTarHeader extends DestructibleObject  {

    // Filename
    protected byte[] FName = new byte[0];

    // File access mode
    protected byte[] FMode = new byte[0];

    // User ID
    protected byte[] FUID = new byte[0];

    // Group ID
    protected byte[] FGID = new byte[0];

    // Size
    protected byte[] FSize = new byte[0];

    // File time in UNIX format
    protected byte[] FMTime = new byte[0];

    // Checksum
    protected byte[] FCheckSum = new byte[0];

    // File type, header['0'-'9']
    protected byte[] FTypeFlag;

    // Filename of the file pointed to be a symbolic link
    protected byte[] FLinkName;


    /**
     * The type flag defaults to the single byte 48; the link name starts empty.
     */
    public TElBaseTarHeader()  {
        super();

        FTypeFlag = (byte[])ArrayHelper.resizeArray(FTypeFlag, new byte[1], false, true);
        FTypeFlag[0] = 48;
        FLinkName = new byte[0];
    }


    public static void fpc_init_typed_consts_helper()   {

    }


    /**
     * The destructor.
     */
    @Override
    public void Destroy()   {
        // Each field goes through releaseArray. Whatever it leaves in the holder is stored back
        // into the field. The parent Destroy runs last.
        byte[][] TSArrayArrByteDWordAddr = new byte[1][];
        ArrayHelper.initByteArrays(TSArrayArrByteDWordAddr, 0);
        TSArrayArrByteDWordAddr[0] = FName;
        SBUtils.releaseArray(TSArrayArrByteDWordAddr);
        FName = TSArrayArrByteDWordAddr[0];
        byte[][] TSArrayArrByteDWordAddr1 = new byte[1][];
        ArrayHelper.initByteArrays(TSArrayArrByteDWordAddr1, 0);
        TSArrayArrByteDWordAddr1[0] = FMode;
        SBUtils.releaseArray(TSArrayArrByteDWordAddr1);
        FMode = TSArrayArrByteDWordAddr1[0];
        byte[][] TSArrayArrByteDWordAddr2 = new byte[1][];
        ArrayHelper.initByteArrays(TSArrayArrByteDWordAddr2, 0);
        TSArrayArrByteDWordAddr2[0] = FUID;
        SBUtils.releaseArray(TSArrayArrByteDWordAddr2);
        FUID = TSArrayArrByteDWordAddr2[0];
        byte[][] TSArrayArrByteDWordAddr3 = new byte[1][];
        ArrayHelper.initByteArrays(TSArrayArrByteDWordAddr3, 0);
        TSArrayArrByteDWordAddr3[0] = FGID;
        SBUtils.releaseArray(TSArrayArrByteDWordAddr3);
        FGID = TSArrayArrByteDWordAddr3[0];
        byte[][] TSArrayArrByteDWordAddr4 = new byte[1][];
        ArrayHelper.initByteArrays(TSArrayArrByteDWordAddr4, 0);
        TSArrayArrByteDWordAddr4[0] = FSize;
        SBUtils.releaseArray(TSArrayArrByteDWordAddr4);
        FSize = TSArrayArrByteDWordAddr4[0];
        byte[][] TSArrayArrByteDWordAddr5 = new byte[1][];
        ArrayHelper.initByteArrays(TSArrayArrByteDWordAddr5, 0);
        TSArrayArrByteDWordAddr5[0] = FMTime;
        SBUtils.releaseArray(TSArrayArrByteDWordAddr5);
        FMTime = TSArrayArrByteDWordAddr5[0];
        byte[][] TSArrayArrByteDWordAddr6 = new byte[1][];
        ArrayHelper.initByteArrays(TSArrayArrByteDWordAddr6, 0);
        TSArrayArrByteDWordAddr6[0] = FCheckSum;
        SBUtils.releaseArray(TSArrayArrByteDWordAddr6);
        FCheckSum = TSArrayArrByteDWordAddr6[0];
        byte[][] TSArrayArrByteDWordAddr7 = new byte[1][];
        ArrayHelper.initByteArrays(TSArrayArrByteDWordAddr7, 0);
        TSArrayArrByteDWordAddr7[0] = FTypeFlag;
        SBUtils.releaseArray(TSArrayArrByteDWordAddr7);
        FTypeFlag = TSArrayArrByteDWordAddr7[0];
        byte[][] TSArrayArrByteDWordAddr8 = new byte[1][];
        ArrayHelper.initByteArrays(TSArrayArrByteDWordAddr8, 0);
        TSArrayArrByteDWordAddr8[0] = FLinkName;
        SBUtils.releaseArray(TSArrayArrByteDWordAddr8);
        FLinkName = TSArrayArrByteDWordAddr8[0];
        super.Destroy();
    }


    /**
     * Copies every field by cloning, so the two headers share no arrays afterwards. A null AObject
     * fails the instanceof test and raises EElTarError instead of NullPointerException.
     */
    public final void assign(TElBaseTarHeader AObject)
        {
            if ( !(  AObject instanceof TElBaseTarHeader) )
                throw new EElTarError("Invalid type cast");
    
            FName = SBBufferUtils.cloneArray(AObject.FName);
            FMode = SBBufferUtils.cloneArray(AObject.FMode);
            FUID = SBBufferUtils.cloneArray(AObject.FUID);
            FGID = SBBufferUtils.cloneArray(AObject.FGID);
            FSize = SBBufferUtils.cloneArray(AObject.FSize);
            FMTime = SBBufferUtils.cloneArray(AObject.FMTime);
            FCheckSum = SBBufferUtils.cloneArray(AObject.FCheckSum);
            FTypeFlag = SBBufferUtils.cloneArray(AObject.FTypeFlag);
            FLinkName = SBBufferUtils.cloneArray(AObject.FLinkName);
        }


    /**
     * Copies this header into AObject. A null target raises EElTarError.
     */
    public final void assignTo(TElBaseTarHeader AObject)
        {
            if ( !(  AObject instanceof TElBaseTarHeader) )
                throw new EElTarError("Invalid type cast");
    
            AObject.assign(this);
        }


    /**
     * The checksum of the data.
     * <p>Key: 148<br></br>
     * Length: 8</p>
     */
    public byte[] getCheckSum()  {
        // Getters return the stored array itself, so changes made by a caller alter this header.
        // Setters clone their input instead.
        return FCheckSum;
    }


    /**
     * The Group ID of the Owner.
     * <p>Key: 116<br></br>
     * Length: 8</p>
     */
    public byte[] getGID()  {
        return FGID;
    }


    /**
     * Filename of the file pointed to by the symbolic link.
     * <p>Key: 157<br></br>
     * Length: 100</p>
     */
    public byte[] getLinkName()  {
        return FLinkName;
    }


    /**
     * File MTIME (time of last modification of file) in Unix format.
     * <p>Key: 136<br></br>
     * Length: 12</p>
     */
    public byte[] getMTime()  {
        return FMTime;
    }


    /**
     * The Access Mode of the file.
     * <p>Key: 100<br></br>
     * Length: 8</p>
     */
    public byte[] getMode()  {
        return FMode;
    }


    /**
     * The filename/path.
     * <p>Key: 0<br></br>
     * Length: 100</p>
     */
    public byte[] getName()  {
        return FName;
    }


    /**
     * The Size (in Bytes) of the file data.
     * <p>Key: 124<br></br>
     * Length: 12</p>
     */
    public byte[] getSize()  {
        return FSize;
    }


    /**
     * The type of the data in the corresponding file.
     * <p>Key: 156<br></br>
     * Length: 1</p>
     */
    public byte[] getTypeFlag()  {
        return FTypeFlag;
    }


    /**
     * The User ID of the Owner.
     * <p>Key: 108<br></br>
     * Length: 8</p>
     */
    public byte[] getUID()  {
        return FUID;
    }


    /**
     * Slices the fixed layout: name 0-99, mode 100-107, uid 108-115, gid 116-123, size 124-135,
     * mtime 136-147, checksum 148-155, type 156, link name 157-256. AData must cover all 257
     * bytes. Every field is resized to its slot length first.
     */
    public final void loadFromBuffer(byte[] AData)
        {
            FName = (byte[])ArrayHelper.resizeArray(FName, new byte[100], false, true);
            SBBufferUtils.sbMove(AData, 0, FName, 0, (FName != null ? FName.length : 0));
            FMode = (byte[])ArrayHelper.resizeArray(FMode, new byte[8], false, true);
            SBBufferUtils.sbMove(AData, 100, FMode, 0, (FMode != null ? FMode.length : 0));
            FUID = (byte[])ArrayHelper.resizeArray(FUID, new byte[8], false, true);
            SBBufferUtils.sbMove(AData, 108, FUID, 0, (FUID != null ? FUID.length : 0));
            FGID = (byte[])ArrayHelper.resizeArray(FGID, new byte[8], false, true);
            SBBufferUtils.sbMove(AData, 116, FGID, 0, (FGID != null ? FGID.length : 0));
            FSize = (byte[])ArrayHelper.resizeArray(FSize, new byte[12], false, true);
            SBBufferUtils.sbMove(AData, 124, FSize, 0, (FSize != null ? FSize.length : 0));
            FMTime = (byte[])ArrayHelper.resizeArray(FMTime, new byte[12], false, true);
            SBBufferUtils.sbMove(AData, 136, FMTime, 0, (FMTime != null ? FMTime.length : 0));
            FCheckSum = (byte[])ArrayHelper.resizeArray(FCheckSum, new byte[8], false, true);
            SBBufferUtils.sbMove(AData, 148, FCheckSum, 0, (FCheckSum != null ? FCheckSum.length : 0));
            FTypeFlag = (byte[])ArrayHelper.resizeArray(FTypeFlag, new byte[1], false, true);
            SBBufferUtils.sbMove(AData, 156, FTypeFlag, 0, (FTypeFlag != null ? FTypeFlag.length : 0));
            FLinkName = (byte[])ArrayHelper.resizeArray(FLinkName, new byte[100], false, true);
            SBBufferUtils.sbMove(AData, 157, FLinkName, 0, (FLinkName != null ? FLinkName.length : 0));
        }


    /**
     * Produces 257 bytes with each field copied to its offset. Bytes a field does not fill stay
     * zero, e.g. a 5-byte name leaves 95 zero bytes.
     */
    public final byte[] saveToBuffer()
        {
            byte[] Result = new byte[0];
    
            // clear buf
            Result = (byte[])ArrayHelper.resizeArray(Result, new byte[257], false, true);
            // Each field is copied at its full length with no truncation. It must not exceed its
            // slot, or it reaches into the next offset.
            SBBufferUtils.sbMove(FName, 0, Result, 0, (FName != null ? FName.length : 0));
            SBBufferUtils.sbMove(FMode, 0, Result, 100, (FMode != null ? FMode.length : 0));
            SBBufferUtils.sbMove(FUID, 0, Result, 108, (FUID != null ? FUID.length : 0));
            SBBufferUtils.sbMove(FGID, 0, Result, 116, (FGID != null ? FGID.length : 0));
            SBBufferUtils.sbMove(FSize, 0, Result, 124, (FSize != null ? FSize.length : 0));
            SBBufferUtils.sbMove(FMTime, 0, Result, 136, (FMTime != null ? FMTime.length : 0));
            SBBufferUtils.sbMove(FCheckSum, 0, Result, 148, (FCheckSum != null ? FCheckSum.length : 0));
            SBBufferUtils.sbMove(FTypeFlag, 0, Result, 156, (FTypeFlag != null ? FTypeFlag.length : 0));
            SBBufferUtils.sbMove(FLinkName, 0, Result, 157, (FLinkName != null ? FLinkName.length : 0));
            return Result;
        }


    /**
     * The checksum of the data.
     * <p>Key: 148<br></br>
     * Length: 8</p>
     */
    public final void setCheckSum(byte[] value)  {
        // Setters take a copy of any length. Slot lengths are fixed only by loadFromBuffer.
        FCheckSum = SBBufferUtils.cloneArray(value);;
    }


    /**
     * The Group ID of the Owner.
     * <p>Key: 116<br></br>
     * Length: 8</p>
     */
    public final void setGID(byte[] value)  {
        FGID = SBBufferUtils.cloneArray(value);;
    }


    /**
     * Filename of the file pointed to by the symbolic link.
     * <p>Key: 157<br></br>
     * Length: 100</p>
     */
    public final void setLinkName(byte[] value)  {
        FLinkName = SBBufferUtils.cloneArray(value);;
    }


    /**
     * File MTIME (time of last modification of file) in Unix format.
     * <p>Key: 136<br></br>
     * Length: 12</p>
     */
    public final void setMTime(byte[] value)  {
        FMTime = SBBufferUtils.cloneArray(value);;
    }


    /**
     * The Access Mode of the file.
     * <p>Key: 100<br></br>
     * Length: 8</p>
     */
    public final void setMode(byte[] value)  {
        FMode = SBBufferUtils.cloneArray(value);;
    }


    /**
     * The filename/path.
     * <p>Key: 0<br></br>
     * Length: 100</p>
     */
    public final void setName(byte[] value)  {
        FName = SBBufferUtils.cloneArray(value);;
    }


    /**
     * The Size (in Bytes) of the file data.
     * <p>Key: 124<br></br>
     * Length: 12</p>
     */
    public final void setSize(byte[] value)  {
        FSize = SBBufferUtils.cloneArray(value);;
    }


    /**
     * The type of the data in the corresponding file.
     * <p>Key: 156<br></br>
     * Length: 1</p>
     */
    public final void setTypeFlag(byte[] value)  {
        FTypeFlag = SBBufferUtils.cloneArray(value);;
    }


    /**
     * The User ID of the Owner.
     * <p>Key: 108<br></br>
     * Length: 8</p>
     */
    public final void setUID(byte[] value)  {
        FUID = SBBufferUtils.cloneArray(value);;
    }


    static {
        fpc_init_typed_consts_helper();
    }
}
