/*
 * Keeps XML text in memory as a char array rather than in an underlying stream. Reads through
 * nextChar and writes through writeChar and writeTextElement all share one cursor, fPosition, and
 * each write sets the logical length fSize to the cursor. A caller that writes and then wants to
 * read the text back must first move the cursor with setSPos(0). getData and setData move the
 * whole content in or out as a String. create builds an instance by reflectively calling the
 * static create__fpcvirtualclassmethod__ of the class it is given.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElXMLStringCodec extends TElXMLCodec
{
    /**
     * Index of the next char to read or write; read and write calls use the same value.
     */
    protected int fPosition;
    /**
     * Count of valid chars; it is usually smaller than fBuffer.length once the buffer has grown.
     */
    protected int fSize;
    protected char[] fBuffer;

    public TElXMLStringCodec(TElStream owner) {
        super(owner);
        fPosition = 0;
        fSize = 0;
        fBuffer = new char[0];
        setCharsetName("utf-16");
    }

    public TElXMLStringCodec() {
        super(null);
        fPosition = 0;
        fSize = 0;
        fBuffer = new char[0];
        setCharsetName("utf-16");
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElXMLStringCodec create(Class fpcCurrentClass, TElStream owner)
    {
        // An invoker is bound to the named static method of fpcCurrentClass and copied into the
        // empty invoker through fpcDeepCopy. The copy is then called with owner.
        CreateInvoker invoker = new CreateInvoker();
        new CreateInvoker(fpcCurrentClass, "create__fpcvirtualclassmethod__",
                new Class[] { Class.class, TElStream.class }).fpcDeepCopy(invoker);
        return invoker.invoke(owner);
    }

    @Override
    public void Destroy()
    {
        // fBuffer goes into a one-element array so that SBUtils.releaseArray can replace the
        // reference; the result is stored back in fBuffer.
        char[][] buffers = new char[1][];
        ArrayHelper.initCharArrays(buffers, 0);
        buffers[0] = fBuffer;
        SBUtils.releaseArray(buffers);
        fBuffer = buffers[0];
        super.Destroy();
    }

    public final String getData() {
        // Only the first fSize chars are returned. After writing "ab" the buffer holds 1024 chars,
        // but the result is "ab".
        return fSize <= 0 ? "" : new String(fBuffer, 0, fSize);
    }

    public final void setData(String value) {
        // A null value gives empty content. fPosition is left unchanged, so reading the new text
        // from its start needs setSPos(0).
        fSize = value == null ? 0 : value.length();
        fBuffer = value == null ? new char[0] : value.toCharArray();
    }

    @Override
    public char nextChar() {
        // Reading at or past fSize throws error 725023 and does not move the cursor.
        if (fSize <= fPosition) {
            throw new EElXMLEncodingError(725023, "TElXMLStringCodec: unexpected end of file");
        }

        char result = fBuffer[fPosition];
        fPosition++;
        return result;
    }

    @Override
    public void writeChar(char value) {
        // With a negative cursor the write is ignored.
        if (fPosition < 0) {
            return;
        }

        if ((fBuffer != null ? fBuffer.length : 0) <= fPosition) {
            // grow by doubling, starting at 1024 chars
            int newCapacity = (fBuffer != null && fBuffer.length > 0) ? 2 * fBuffer.length : 1024;
            fBuffer = (char[]) ArrayHelper.resizeArray(
                fBuffer, new char[fPosition >= newCapacity ? fPosition + 1 : newCapacity], false, true);
        }

        fBuffer[fPosition] = value;
        // fSize follows the cursor, so writing after a rewind shortens the content. With 10 chars
        // stored, setSPos(2) followed by writeChar leaves fSize at 3.
        fSize = ++fPosition;
    }

    @Override
    public void writeStartup() {
    }

    @Override
    public String getCharsetName() {
        String result;
        // With no custom name set, the result is "UTF-16" in upper case; otherwise FCustomName is
        // returned as it stands.
        if (FCustomName == null || FCustomName.length() <= 0) {
            result = "UTF-16";
        } else {
            result = FCustomName;
        }
        return result;
    }

    @Override
    public void writeTextElement(String value) {
        int i;
        int fNewSize;
        if (fPosition < 0) {
            return;
        }

        // fNewSize is the cursor position after the append; a null value adds nothing.
        fNewSize = fPosition + (value == null ? 0 : value.length());
        if ((fBuffer != null ? fBuffer.length : 0) < fNewSize) {
            // grow by doubling, starting at 1024 chars
            int newCapacity = (fBuffer != null && fBuffer.length > 0) ? 2 * fBuffer.length : 1024;
            fBuffer = (char[]) ArrayHelper.resizeArray(
                fBuffer, new char[(value == null ? 0 : value.length()) + fPosition > newCapacity ? fNewSize : newCapacity], false, true);
        }

        i = 0;
        while (i < (value == null ? 0 : value.length())) {
            fBuffer[fPosition] = value.charAt(i);
            fPosition++;
            i++;
        }

        // As with writeChar, any content beyond the new cursor is dropped from fSize.
        fSize = fPosition;
    }

    @Override
    public boolean getSEOF() {
        return fSize <= fPosition;
    }

    @Override
    public long getSSize() {
        return fSize;
    }

    @Override
    public void setSSize(long newSize) {
        // Only the logical length changes, and the buffer is left as it is. The long value is cast
        // to int.
        fSize = (int) (newSize);
    }

    @Override
    public long getSPos() {
        return fPosition;
    }

    @Override
    public void setSPos(long newPosition) {
        fPosition = (int) (newPosition);
    }

    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord record) {
            super(record);
        }

        public CreateInvoker(Object object, String methodName, Class[] parameterTypes) {
            super(object, methodName, parameterTypes);
        }

        public CreateInvoker() {
        }


        public final TElXMLStringCodec invoke(TElStream owner) {
            // Passes owner as the only argument and casts the result.
            return (TElXMLStringCodec) invokeObjectFunc(new Object[] { owner });
        }
    }


    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Reflective target of create; self is not used.
     */
    public static TElXMLStringCodec create__fpcvirtualclassmethod__(Class self, TElStream owner) {
        return new TElXMLStringCodec(owner);
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
