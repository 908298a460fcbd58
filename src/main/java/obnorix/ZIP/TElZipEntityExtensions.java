/*
 * Holds the ordered list of extra-field records attached to a ZIP entity, parsing them from a byte
 * range and writing them back out. Parsing walks type/length headers and hands each body to the
 * extension object returned by addExtension, which keeps one object per type except type 21.
 * Serialising first asks getBodySize for the total, then writes each record as a 2-byte type, a
 * 2-byte length and its body. The list owns its items: clearing, removing and Destroy free them,
 * and lookups by type count matches in list order.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElZipEntityExtensions extends DestructibleObject {
    /**
     * Owned list of TElZipEntityExtension objects in the order they were loaded or added; each
     * removal path frees an item before dropping it from the list.
     */
    protected ArrayList FExtensions;
    protected TElZipEntity FOwner;
    /**
     * When true, loadFromBuffer expects 6-byte headers with a 32-bit length; otherwise it expects
     * 4-byte headers with a 16-bit length.
     */
    protected boolean FSize32Bit;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElZipEntityExtensions() {
        FOwner = null;
        FExtensions = new ArrayList();
        FSize32Bit = false;
    }

    public static void fpc_init_typed_consts_helper() {}

    @Override
    public void Destroy() {
        // Items are freed before the list itself, so none outlive their container.
        this.clearExtensions();

        {
            // freeAndNil takes a one-slot array so it can set the reference to null, and the slot
            // is read back into FExtensions afterwards.
            Object[] setTempVar__ = {FExtensions};
            SBUtils.freeAndNil(setTempVar__);
            FExtensions = (ArrayList) setTempVar__[0];
        }
        this.FOwner = null;
        super.Destroy();
    }

    /**
     * Keeps at most one extension per type, except signature extensions (type 21), which may
     * repeat. If another type is already present, its existing index is returned and nothing is
     * created, so such a type repeated in a loaded buffer is loaded again into the same entry.
     */
    public final int addExtension(int AExtensionType) {
        int result = 0;
        if (AExtensionType != 21 && getExtensionCount() - 1 >= 0) {
            int i = -1;
            do {
                i++;
                if (this.getExtensions(i).getExtensionType() == AExtensionType) { {
                        result = i;
                        return result;
                    }
                }
            } while (!(getExtensionCount() - 1 <= i));
        }

        // The new extension is linked back to this list through setOwner before being appended,
        // and add_2 returns the index it was stored at.
        TElZipEntityExtension extension = (obnorix.ZIP.TElZipEntityExtension) TElZipEntityExtension.createByType(TElZipEntityExtension.class, AExtensionType);

        extension.setOwner(this);
        result = FExtensions.add_2(extension);
        return result;
    }

    public void assign(TElZipEntityExtensions Source)
    {
        if (!(Source instanceof TElZipEntityExtensions))
            throw new EElZipError("Invalid type cast");

        this.clearExtensions();
        if (Source.getExtensionCount() - 1 >= 0) {
            int i = -1;
            do {
                i++;
                // Copying goes through addExtension, so several source entries of one type other
                // than signatures merge into a single entry here.
                int newId = this.addExtension(Source.getExtensions(i).getExtensionType());
                getExtensions(newId).assign(Source.getExtensions(i));
            } while (!(Source.getExtensionCount() - 1 <= i));
        }

        // The header layout flag is copied too, so a later loadFromBuffer on the copy parses
        // headers the same way.
        FSize32Bit = Source.getSize32Bit();
    }

    public void assignTo(TElZipEntityExtensions Target)
    {
        Target.assign(this);
    }


    public final void clearExtensions()
    {
        // Frees every item and then empties the list; on an empty list only clear runs.
        if (getExtensionCount() - 1 >= 0) {
            int i = -1;
            do {
                i++;
                ((TElZipEntityExtension)FExtensions.getItem(i)).Free();
            } while (!(getExtensionCount() - 1 <= i));
        }

        FExtensions.clear();
    }

    /**
     * Returns the Index-th extension, counting from 0, whose type matches, or null when there are
     * fewer matches; with type-21 entries at positions 0, 2 and 3, Index 1 yields position 2, and
     * a negative Index never matches.
     */
    public final TElZipEntityExtension extensionByType(int AExtensionType, int Index)
    {
        TElZipEntityExtension result;
        int lIndex;

        result = null;
        lIndex = Index;
        if (getExtensionCount() - 1 >= 0) {
            int i1 = -1;
            do {
                i1++;
                if (getExtensions(i1).getExtensionType() == AExtensionType) {
                    if (lIndex == 0) { {
                        result = getExtensions(i1);
                        return result;
                    }
                }
                    lIndex--;
                }
            } while (!(getExtensionCount() - 1 <= i1));
        }
        return result;
    }


    public final int getBodySize()
    {
        int result = 0;
        if (getExtensionCount() - 1 >= 0) {
            int i = -1;
            do {
                i++;
                // Each record adds its body plus a 4-byte header; two bodies of 10 and 0 bytes
                // give 14 + 4 = 18.
                result = result + getExtensions(i).getBodySize() + 4;
            } while (!(getExtensionCount() - 1 <= i));
        }

        return result;
    }

    /**
     * Each typed getter returns the first extension of its fixed type code, or null when none is
     * present.
     */
    public final TElZipEntityCentralDirSignatureExtension getCentralDirectorySignature()
    {
        return (TElZipEntityCentralDirSignatureExtension) extensionByType(22, 0);
    }

    public final TElZipEntityCertificateStoreExtension getCertificateStore()
    {
        return (TElZipEntityCertificateStoreExtension) extensionByType(20, 0);
    }

    public final TElZipEntityExtendedTimestampExtension getExtendedTimestamp()
    {
        return (TElZipEntityExtendedTimestampExtension) extensionByType(21589, 0);
    }

    public final int getExtensionCount()
    {
        return FExtensions.getCount();
    }

    public final TElZipEntityExtension getExtensions(int Index)
    {
        // Out-of-range indexes give null instead of an exception.
        return Index < 0 || FExtensions.getCount() <= Index ? null : (TElZipEntityExtension) FExtensions.getItem(Index);
    }

    public final TElZipEntityNTFSExtension getNTFS()
    {
        return (TElZipEntityNTFSExtension) extensionByType(10, 0);
    }

    public TElZipEntity getOwner() {
        return FOwner;
    }

    /**
     * Counts type-21 entries, so getSignatures(i) reaches them with i from 0 to this count minus
     * one.
     */
    public final int getSignatureCount()
    {
        int result = 0;
        if (FExtensions.getCount() - 1 >= 0) {
            int i = -1;
            do {
                i++;
                if (getExtensions(i).getExtensionType() == 21) {
                    result++;
                }
            } while (!(FExtensions.getCount() - 1 <= i));
        }

        return result;
    }

    public final TElZipEntitySignatureExtension getSignatures(int Index) {
        return (TElZipEntitySignatureExtension) extensionByType(21, Index);
    }

    public boolean getSize32Bit() {
        return FSize32Bit;
    }

    public final TElZipEntityStrongEncryptionExtension getStrongEncryptionHeader()
    {
        return (TElZipEntityStrongEncryptionExtension) extensionByType(23, 0);
    }

    public final TElZipEntityUIDAndGIDExtension getUIDAndGID()
    {
        return (TElZipEntityUIDAndGIDExtension) extensionByType(30837, 0);
    }

    public final TElZipEntityUnix1Extension getUnix1()
    {
        return (TElZipEntityUnix1Extension) extensionByType(22613, 0);
    }

    public final TElZipEntityUnix2Extension getUnix2()
    {
        return (TElZipEntityUnix2Extension) extensionByType(30805, 0);
    }

    public final TElZipEntityWinZipAESExtension getWinZipAesInfo()
    {
        return (TElZipEntityWinZipAESExtension) extensionByType(39169, 0);
    }

    public final TElZipEntityZip64InfoExtension getZip64Info()
    {
        return (TElZipEntityZip64InfoExtension) extensionByType(1, 0);
    }

    public final void loadFromBuffer(byte[] Buffer, int p_smallIdx, int ASize)
    {
        int lLength;

        // Loading replaces the whole list, freeing the extensions held before.
        clearExtensions();
        if (!this.FSize32Bit) {
            lLength = ASize;
            while (true) {
                // Fewer than 4 bytes cannot hold a header, so leftover bytes are ignored; with
                // ASize 12 and a first body of 5 bytes, 9 bytes are consumed and the final 3 are
                // skipped.
                if (lLength < 4) break;
                int tempType = SBZipUtils.bufferToUINT16(Buffer, p_smallIdx);
                int tempLength = SBZipUtils.bufferToUINT16(Buffer, p_smallIdx + 2);
                // A length reaching past the remaining range ends parsing, keeping the extensions
                // already loaded.
                if (tempLength > lLength - 4)
                    return;
                // addExtension may return an existing entry for a repeated type, which is then
                // loaded again with the later body.
                getExtensions(this.addExtension(tempType)).loadFromBuffer(Buffer, p_smallIdx + 4, tempLength);
                lLength -= tempLength + 4;
                p_smallIdx += tempLength + 4;
            }
        }
        else
        {
            lLength = ASize;
            while (true)
            {
                // In 32-bit mode the header is 6 bytes: a 16-bit type followed by a 32-bit length.
                if (lLength < 6)
                    break;

                int tempType = SBZipUtils.bufferToUINT16(Buffer, p_smallIdx);
                int tempLength = SBZipUtils.bufferToUINT32(Buffer, p_smallIdx + 2);
                // the length field is an unsigned 32-bit value
                if (Integer.compareUnsigned(lLength - 6, tempLength) < 0)
                    break;

                getExtensions(this.addExtension(tempType)).loadFromBuffer(Buffer, p_smallIdx + 6, tempLength);
                lLength -= tempLength + 6;
                p_smallIdx += tempLength + 6;
            }
        }
    }

    public final void removeExtension(int Index)
    {
        {
            // The reference freed here is not read back, so the list still holds the slot until
            // removeAt drops it.
            Object[] setTempVar__ = {(TElZipEntityExtension)(FExtensions.getItem(Index))};
            SBUtils.freeAndNil(setTempVar__);
        }
        FExtensions.removeAt(Index);
    }

    /**
     * Index picks the Index-th match to remove, counting from 0, and -1 removes every extension of
     * the type.
     */
    public final void removeExtensionByType(int AExtensionType, int Index)
    {
        int i; int lIndex;

        lIndex = Index;

        i = 0;
        while (getExtensionCount() > i)
        {
            if (getExtensions(i).getExtensionType() == AExtensionType)
            {
                if (lIndex == 0 || lIndex == -1)
                    {
                        // After a removal the following items shift down, so i is not advanced and
                        // the item now at that slot is checked next.
                        this.removeExtension(i);
                        if (lIndex == 0)
                            break;
                        else
                            continue;
                    }
                    lIndex--;
            }

            i++;
        }

    }

    public final byte[] save()
    {
        byte[] result = new byte[0];
        int[] iSize = new int[1];

        boolean tempStatus;
        // The array is sized to exactly getBodySize, which is the figure saveToBuffer checks the
        // available space against.
        iSize[0] =  getBodySize();
        result = (byte[]) ArrayHelper.setLength(result, new byte[iSize[0]], false, true);
        byte[][] tempResult = new byte[][]{ result };
        tempStatus = this.saveToBuffer(tempResult, 0, iSize);
        result = tempResult[0];
        if (!tempStatus)
            throw new EElZipFatalError("Internal error");

        return result;
    }

    public final boolean saveToBuffer(byte[][] ABuffer, int p_smallIdx, int[] ASize)
    {
        boolean result = false;
        int[] iSize = new int[1];

        int lPos; int i;
        lPos = p_smallIdx+0;

        iSize[0] = ASize[0];
        // ASize[0] is the space available from p_smallIdx; if it is less than getBodySize nothing
        // is written and false is returned, and ASize[0] is set to the required size either way,
        // so a caller can pass 0 to learn it.
        if (iSize[0] >= getBodySize())
        {
            i = 0;
            if (getExtensionCount() - 1 >= 0) {
                int j = -1;
                do {
                    j++;
                    // Each extension receives its own body size as capacity and reports the bytes
                    // it wrote back through tmpSize.
                    int[] tmpSize = new int[1];
                    tmpSize[0] = getExtensions(j).getBodySize();
                    {
                        // Writes go through a one-element array so the helper can hand back a
                        // replacement array, which is stored back into ABuffer.
                        byte[][] tempResult = new byte[][]{ABuffer[0]};
                        SBZipUtils.uint16ToBuffer(tempResult, lPos, getExtensions(j).getExtensionType());
                        ABuffer[0] = tempResult[0];
                    }
                    {
                        byte[][] tempResult = new byte[][]{ABuffer[0]};
                        // The header's length field gets the precomputed body size before the body
                        // itself is written at lPos + 4.
                        SBZipUtils.uint16ToBuffer(tempResult, lPos + 2, tmpSize[0]);
                        ABuffer[0] = tempResult[0];
                    }
                    boolean tempStatus;
                    {
                        byte[][] tempResult = new byte[][]{ABuffer[0]};
                        tempStatus = getExtensions(j).saveToBuffer(tempResult, lPos + 4, tmpSize);
                        ABuffer[0] = tempResult[0];
                    }
                    i = tmpSize[0];
                    if (!tempStatus)
                        throw new EElZipError("Internal error");

                    i += 4;
                    // Advances past the body just written plus its 4-byte header.
                    lPos += i;
                } while (!(getExtensionCount() - 1 <= j));
            }

            ASize[0] = getBodySize();
            result = true;
        }
        else
        {
            ASize[0] = getBodySize();
            result = false;
        }

        return result;
    }


    public void setOwner(TElZipEntity Value) {
        FOwner = Value;
    }

    public void setSize32Bit(boolean Value) {
        FSize32Bit = Value;
    }

}
