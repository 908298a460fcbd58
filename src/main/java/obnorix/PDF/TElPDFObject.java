package obnorix.PDF;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

/**
*
* Base class of PDF objects. Holds the raw data of the object and the separator bytes written after it.
*
*/
public class TElPDFObject extends DestructibleObject {

    protected TElPDFFile FFile;

    protected TElPDFObject FParent;
    protected DestructibleObject FTag;
    // Raw bytes of the object
    protected byte[] FData;
    protected byte[] sp_after;
    protected byte[] sp_between;
    protected long FOffset;
    protected long FSize;
    protected long FOrigOffset;
    protected boolean ftypeerr;

    public DestructibleObject getTag() {
        return FTag;
    }
    public void setTag(DestructibleObject value) {
        FTag = value;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    // Initialize an object, registering it with its file
    public TElPDFObject(TElPDFFile file) {
        // The file must be non-null, since the object registers itself in its owned list. The
        // no-argument constructor skips all of this and leaves FData null.
        FFile = file;
        file.FOwnedObjects.add_2(this);
        FParent = null;
        FTag = null;
        FData = SBUtils.emptyArray();
        // Both separators default to the file's newline.
        sp_after = SBUtils.bytesOfString(FFile.getNewLine());
        sp_between = SBUtils.bytesOfString(FFile.getNewLine());
        FOffset = 0L;
        FSize = 0L;
        FOrigOffset = 0L;
        ftypeerr = false;
    }

    public TElPDFObject() {
    }

    public static void fpc_init_typed_consts_helper() {
    }

    // Destroys the instance of an object, freeing its associations.

    @Override
    public void Destroy() {

        FFile = null;
        FParent = null;

        byte[][] tempArr;
        tempArr = new byte[1][]; ArrayHelper.initElement(tempArr, 0);
        tempArr[0] = FData;
        SBUtils.releaseArray(tempArr);
        FData = tempArr[0];

        tempArr = new byte[1][]; ArrayHelper.initElement(tempArr, 0);
        tempArr[0] = sp_after;
        SBUtils.releaseArray(tempArr);
        sp_after = tempArr[0];

        tempArr = new byte[1][]; ArrayHelper.initElement(tempArr, 0);
        tempArr[0] = sp_between;
        SBUtils.releaseArray(tempArr);
        sp_between = tempArr[0];

        FTag = null;
        super.Destroy();
    }

    // Copies base class properties (internal), used for cloning
    public final void copyBaseProps(TElPDFObject obj) {
        // The copy starts with empty data, no parent and zero offsets, so the subclass must fill
        // its data afterwards. The separator arrays and the tag are shared by reference, not
        // cloned.
        obj.FParent = null;
        obj.FData = SBUtils.emptyArray();
        obj.sp_after = sp_after;
        obj.sp_between = sp_between;
        obj.ftypeerr = ftypeerr;
        obj.FOffset = 0;
        obj.FSize = 0;
        obj.FOrigOffset = 0;
        obj.FTag = FTag;
    }

    // Creates a copy of the PDF object
    public TElPDFObject createCopy()  {
        // The base type cannot be copied; each concrete subclass overrides this.
        throw new EElPDFError(720897, "Failed to clone object");
    }

    // Bytes written after the object
    public byte[] getAfter() {
        // Returns the internal array itself; changes to it alter what write emits.
        byte[] result;
        result = sp_after;
        return result;
    }

    // Separator bytes
    public byte[] getBetween() {
        byte[] result;
        result = sp_between;
        return result;
    }

    // Raw bytes of the object
    public byte[] getData() {
        byte[] result;
        result = FData;
        return result;
    }


    // Offset of written object in PDF file (0 if the object is not stored within a PDF file)
    public long getOffset() {
        long result;
        result = FOffset;
        return result;
    }

    // The original offset of the object in loaded PDF file
    public long getOrigOffset() {
        long result;
        result = FOrigOffset;
        return result;
    }

    // The parent inner object that owns current object
    public TElPDFObject getParent(){
        TElPDFObject result;
        result = FParent;
        return result;
    }

    // Size of object written in PDF file (0 if not written)
    public long getSize() {
        long result;
        result = FSize;
        return result;
    }

    // Set if the object's data does not match its type
    public boolean getTypeErr() {
        boolean result;
        result = ftypeerr;
        return result;
    }

    // Updates the raw content data of the object.
    public void refresh() {
    }

    public final void setAfter(byte[] value) {
        // The setters clone, so later changes to the caller's array do not reach the object.
        sp_after = SBBufferUtils.cloneArray(value);
    }

    public final void setBetween(byte[] value) {
        sp_between = SBBufferUtils.cloneArray(value);
    }

    public void setData(byte[] value) {
        FData = SBBufferUtils.cloneArray(value);
    }


    // Writes the object into the specified stream.
    public void write(TElStream output) {
        // Refresh must run first so the offset and size describe the current data. FSize excludes
        // sp_after, and sp_between is not written here.
        this.refresh();
        FOffset = output.getPosition();
        FSize = FData != null ? FData.length : 0;
        SBStreams.streamWrite(output, FData);
        if ((sp_after != null && sp_after.length > 0))  {
            SBStreams.streamWrite(output, sp_after);
        }
    }

}
