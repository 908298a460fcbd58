/*
 * Holds the USTAR extension fields of a tar header as six byte arrays and maps them to and from a
 * 243-byte block at fixed offsets. loadFromBuffer sizes each field to its slot and copies it out
 * of the caller's buffer; saveToBuffer writes the fields back at the same offsets. Setters and
 * assign store their input through SBBufferUtils.cloneArray, while getters return the stored
 * arrays themselves. Destroy releases every field array before handing off to the superclass.
 */
package obnorix.Base;

import obnorix.ZIP.EElTarError;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;


public class TElUStarTarHeader extends DestructibleObject
{
    /**
     * Slot of 8 bytes at offset 0 of the block.
     */
    protected byte[] FMagic = new byte[0];

    /**
     * Slot of 32 bytes at offset 8.
     */
    protected byte[] FUName = new byte[0];

    /**
     * Slot of 32 bytes at offset 40.
     */
    protected byte[] FGName = new byte[0];

    /**
     * Slot of 8 bytes at offset 72.
     */
    protected byte[] FDevMajor = new byte[0];

    /**
     * Slot of 8 bytes at offset 80.
     */
    protected byte[] FDevMinor = new byte[0];

    /**
     * Last slot, 155 bytes at offset 88, so the block ends at 88 + 155 = 243, the size
     * saveToBuffer allocates.
     */
    protected byte[] FPrefix = new byte[0];

    @Override
    public void Destroy()
    {
        // Each field is wrapped in a one-element holder so releaseArray can replace the reference,
        // and the field is then reassigned from the holder; the same four steps repeat for all six
        // fields.
        byte[][] magicHolder = new byte[1][];
        ArrayHelper.initElement(magicHolder, 0);
        magicHolder[0] = FMagic;
        SBUtils.releaseArray(magicHolder);
        FMagic = magicHolder[0];
        byte[][] uNameHolder = new byte[1][];
        ArrayHelper.initElement(uNameHolder, 0);
        uNameHolder[0] = FUName;
        SBUtils.releaseArray(uNameHolder);
        FUName = uNameHolder[0];
        byte[][] gNameHolder = new byte[1][];
        ArrayHelper.initElement(gNameHolder, 0);
        gNameHolder[0] = FGName;
        SBUtils.releaseArray(gNameHolder);
        FGName = gNameHolder[0];
        byte[][] devMajorHolder = new byte[1][];
        ArrayHelper.initElement(devMajorHolder, 0);
        devMajorHolder[0] = FDevMajor;
        SBUtils.releaseArray(devMajorHolder);
        FDevMajor = devMajorHolder[0];
        byte[][] devMinorHolder = new byte[1][];
        ArrayHelper.initElement(devMinorHolder, 0);
        devMinorHolder[0] = FDevMinor;
        SBUtils.releaseArray(devMinorHolder);
        FDevMinor = devMinorHolder[0];
        byte[][] prefixHolder = new byte[1][];
        ArrayHelper.initElement(prefixHolder, 0);
        prefixHolder[0] = FPrefix;
        SBUtils.releaseArray(prefixHolder);
        FPrefix = prefixHolder[0];
        super.Destroy();
    }

    public final void assign(TElUStarTarHeader source)
    {
        // The parameter is already typed TElUStarTarHeader, so this test fails only for a null
        // source, which then raises EElTarError instead of a NullPointerException.
        if (!(source instanceof TElUStarTarHeader))
            throw new EElTarError("Invalid type cast");
        
        FMagic = SBBufferUtils.cloneArray(source.FMagic);
        FUName = SBBufferUtils.cloneArray(source.FUName);
        FGName = SBBufferUtils.cloneArray(source.FGName);
        FDevMajor = SBBufferUtils.cloneArray(source.FDevMajor);
        FDevMinor = SBBufferUtils.cloneArray(source.FDevMinor);
        FPrefix = SBBufferUtils.cloneArray(source.FPrefix);
    }
    
    public final void assignTo(TElUStarTarHeader dest)
    {
        if (!(dest instanceof TElUStarTarHeader))
            throw new EElTarError("Invalid type cast");
        
        // Copying runs from this header into dest, so a null dest is caught by the check above.
        dest.assign(this);
    }    

    public byte[] getDevMajor() {
        return FDevMajor;
    }

    public byte[] getDevMinor() {
        return FDevMinor;
    }

    public byte[] getGName() {
        return FGName;
    }

    public byte[] getMagic() {
        return FMagic;
    }

    public byte[] getPrefix() {
        return FPrefix;
    }

    public byte[] getUName() {
        return FUName;
    }

    /**
     * Reads bytes 0 through 242 of Buffer, so Buffer needs at least 243 bytes.
     */
    public final void loadFromBuffer(byte[] Buffer)
    {
        // After the resize the field is exactly 8 bytes long, so the copy length below is 8 and
        // takes Buffer[0..7].
        FMagic = (byte[]) ArrayHelper.resize(FMagic, new byte[8], false, true);
        obnorix.Base.SBBufferUtils.sbMove(Buffer, 0, FMagic, 0, FMagic != null ? FMagic.length : 0);
        FUName = (byte[]) ArrayHelper.resize(FUName, new byte[32], false, true);
        obnorix.Base.SBBufferUtils.sbMove(Buffer, 8, FUName, 0, FUName != null ? FUName.length : 0);
        FGName = (byte[]) ArrayHelper.resize(FGName, new byte[32], false, true);
        obnorix.Base.SBBufferUtils.sbMove(Buffer, 40, FGName, 0, FGName != null ? FGName.length : 0);
        FDevMajor = (byte[]) ArrayHelper.resize(FDevMajor, new byte[8], false, true);
        obnorix.Base.SBBufferUtils.sbMove(Buffer, 72, FDevMajor, 0, FDevMajor != null ? FDevMajor.length : 0);
        FDevMinor = (byte[]) ArrayHelper.resize(FDevMinor, new byte[8], false, true);
        obnorix.Base.SBBufferUtils.sbMove(Buffer, 80, FDevMinor, 0, FDevMinor != null ? FDevMinor.length : 0);
        FPrefix = (byte[]) ArrayHelper.resize(FPrefix, new byte[155], false, true);
        obnorix.Base.SBBufferUtils.sbMove(Buffer, 88, FPrefix, 0, FPrefix != null ? FPrefix.length : 0);
    }

    public final byte[] saveToBuffer()
    {
        // Allocates the full 243-byte block that the six slots fill.
        byte[] result; result = (byte[]) ArrayHelper.resize(new byte[0], new byte[243], false, true);
        // Offsets match loadFromBuffer, so loading a block and saving it with the fields unchanged
        // yields the same layout; each field is written at its current length, which setters do
        // not limit to the slot size.
        obnorix.Base.SBBufferUtils.sbMove(FMagic, 0, result, 0, FMagic != null ? FMagic.length : 0);
        obnorix.Base.SBBufferUtils.sbMove(FUName, 0, result, 8, FUName != null ? FUName.length : 0);
        obnorix.Base.SBBufferUtils.sbMove(FGName, 0, result, 40, FGName != null ? FGName.length : 0);
        obnorix.Base.SBBufferUtils.sbMove(FDevMajor, 0, result, 72, FDevMajor != null ? FDevMajor.length : 0);
        obnorix.Base.SBBufferUtils.sbMove(FDevMinor, 0, result, 80, FDevMinor != null ? FDevMinor.length : 0);
        obnorix.Base.SBBufferUtils.sbMove(FPrefix, 0, result, 88, FPrefix != null ? FPrefix.length : 0);
        return result;
    }

    /**
     * No length check: the stored length is what saveToBuffer later writes at offset 72.
     */
    public final void setDevMajor(byte[] Value)
    {
        FDevMajor = SBBufferUtils.cloneArray(Value);
    }

    public final void setDevMinor(byte[] Value)
    {
        FDevMinor = SBBufferUtils.cloneArray(Value);
    }

    public final void setGName(byte[] Value)
    {
        FGName = SBBufferUtils.cloneArray(Value);
    }

    public final void setMagic(byte[] Value)
    {
        FMagic = SBBufferUtils.cloneArray(Value);
    }

    public final void setPrefix(byte[] Value)
    {
        FPrefix = SBBufferUtils.cloneArray(Value);
    }

    public final void setUName(byte[] Value)
    {
        FUName = SBBufferUtils.cloneArray(Value);
    }
    
    static {
        // Runs the empty helper once when the class loads.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
