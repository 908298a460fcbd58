/*
 * Represents an extension of type 10 whose body is a 4-byte prefix followed by tagged records,
 * each with a 16-bit tag type, a 16-bit length and a body handled by a TElZipNTFSTag object.
 * addTag keeps a single tag object per tag type and returns its index, so loading and assign both
 * merge repeated tag types. getBodySize counts the prefix and every tag header and body, and
 * saveToBuffer lays tags out after the prefix in list order. The extension owns its tags and frees
 * them on clear, removal and Destroy.
 */
package obnorix.ZIP;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElZipEntityNTFSExtension extends TElZipEntityExtension {
    /**
     * Owned tag objects in load or insertion order, at most one per tag type when added through
     * addTag.
     */
    protected ArrayList FTags;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElZipEntityNTFSExtension() {
        FExtensionType = 10;
        FTags = new ArrayList();
    }

    public static void fpc_init_typed_consts_helper() {}

    @Override
    public void Destroy() {
        // Tags are freed before their list, and the owner link is dropped before the base class
        // teardown runs.
        this.clearTags();
        {
            Object[] setTempVar__ = {FTags};
            SBUtils.freeAndNil(setTempVar__);
            FTags = (ArrayList) setTempVar__[0];
        }
        this.FOwner = null;
        super.Destroy();
    }

    /**
     * Returns the index of an existing tag of this type if present; only otherwise is a new tag
     * created, linked back to this extension and appended.
     */
    public final int addTag(int ATagType) {
        int result = 0;
        if (this.getTagCount() - 1 >= 0) {
            int i = -1;
            do {
                i++;
                if (this.getTags(i).getTagType() == ATagType) { {
                    result = i;
                    return result;
                }
                }
            } while (!(this.getTagCount() - 1 <= i));
        }

        TElZipNTFSTag tag;
        tag = TElZipNTFSTag.createByType(TElZipNTFSTag.class, ATagType);
        tag.setOwner(this);
        result = FTags.add_2(tag);
        return result;
    }

    @Override
    public void assign(TElZipEntityExtension Source) {
        // Only another NTFS extension can be copied from; any other kind raises EElZipError.
        if (!(Source instanceof TElZipEntityNTFSExtension))
            throw new EElZipError("Invalid type cast");

        this.clearTags();
        if (((TElZipEntityNTFSExtension) Source).getTagCount() - 1 >= 0) {
            int i = -1;
            do {
                i++;
                // Because addTag reuses existing entries, several source tags of one type land in
                // one tag here, each assigned into it in turn.
                int newId = this.addTag(((TElZipEntityNTFSExtension) Source).getTags(i).getTagType());
                this.getTags(newId).assign(((TElZipEntityNTFSExtension) Source).getTags(i));
            } while (!(((TElZipEntityNTFSExtension) Source).getTagCount() - 1 <= i));
        }
    }

    public final void clearTags()
    {
        // Frees each tag, then empties the list.
        if (this.getTagCount() - 1 >= 0) {
            int i = -1;
            do {
                i++;
                this.getTags(i).Free();
            } while (!(this.getTagCount() - 1 <= i));
        }

        FTags.clear();
    }

    @Override
    public int getBodySize()
    {
        int result = 0;
        // Starts at 4 for the prefix before the first tag, then adds each tag body and its 4-byte
        // header; one tag with a 24-byte body gives 4 + 24 + 4 = 32.
        result = 4;
        if (this.getTagCount() - 1 >= 0) {
            int i = -1;
            do {
                i++;
                result = result + this.getTags(i).getBodySize() + 4;
            } while (!(this.getTagCount() - 1 <= i));
        }

        return result;
    }

    public final TElZipNTFSTag1 getTag1()
    {
        return (TElZipNTFSTag1) this.tagByType(1, 0);
    }

    public final int getTagCount()
    {
        return FTags.getCount();
    }

    public final TElZipNTFSTag getTags(int Index)
    {
        // Out-of-range indexes give null instead of an exception.
        return Index < 0 || FTags.getCount() <= Index ? null : (TElZipNTFSTag) FTags.getItem(Index);
    }

    @Override
    public void loadFromBuffer(byte[] Buffer, int p_smallIdx, int ASize)
    {
        // Loading replaces all tags; the 4-byte prefix is skipped and not stored.
        clearTags();
        int tempLength;
        int tempType;
        // Parsing stops when fewer than 4 bytes remain for a header or a tag length exceeds what
        // is left; ASize 40 leaves 36 bytes, and a first tag of length 30 consumes 34, leaving 2,
        // which ends the loop.
        for (int lLength = ASize - 4,lPos = p_smallIdx+0+4; lLength >= 4;) { {
            tempType = SBZipUtils.bufferToUINT16(Buffer, lPos);
            tempLength = SBZipUtils.bufferToUINT16(Buffer, lPos + 2);
            if (tempLength > lLength - 4)
                break;
            // A repeated tag type is loaded again into the tag addTag already holds for it.
            this.getTags(this.addTag(tempType)).loadFromBuffer(Buffer, lPos + 4, tempLength);
            lLength -= tempLength + 4;
            lPos += tempLength + 4;
        }
        }

    }

    public final void removeTag(int Index)
    {
        {
            Object[] setTempVar__ = {(TElZipNTFSTag)(FTags.getItem(Index))};
            SBUtils.freeAndNil(setTempVar__);
        }
        FTags.removeAt(Index);
    }

    /**
     * Index selects the Index-th match to remove, counting from 0, and -1 removes every tag of the
     * type.
     */
    public final void removeTagByType(int ATagType, int Index)
    {
        int i; int lIndex;

        lIndex = Index;
        if (this.getTagCount() - 1 >= 0) {
            int j = -1;
            do {
                j++;
                if (this.getTags(j).getTagType() == ATagType) {
                    if (lIndex == 0 || lIndex == -1) {
                        i = j;
                        this.removeTag(i);
                        if (lIndex == 0)
                            break;
                        // the next tag has moved into the removed slot
                        j--;
                    }
                    else
                        lIndex--;
                }
            } while (!(this.getTagCount() - 1 <= j));
        }

    }

    @Override
    public boolean saveToBuffer(byte[][] ABuffer, int p_smallIdx, int[] ASize) {
        boolean result = false;
        int[] iSize = new int[1];

        int lPos; int i;

        iSize[0]=ASize[0];
        // The available size in ASize[0] must cover getBodySize; otherwise nothing is written and
        // false is returned, with ASize[0] set to the required size in both outcomes.
        if (iSize[0] >= this.getBodySize())
        {
            i = 4;
            // Tags are written after the 4-byte prefix, whose bytes this method leaves as they are
            // in the buffer.
            lPos = p_smallIdx+0+4;

            if (this.getTagCount() - 1 >= 0) {
                int j = -1;
                do {
                    j++;
                    int[] tmpSize = new int[1];

                    // Each tag is given its body size as capacity, and its header length is
                    // written from that same value.
                    tmpSize[0] = this.getTags(j).getBodySize();
                    {
                        byte[][] tempResult = new byte[][]{ABuffer[0]};
                        SBZipUtils.uint16ToBuffer( tempResult, lPos, this.getTags(j).getTagType());
                        ABuffer[0] = tempResult[0];
                    }
                    {
                        byte[][] tempResult = new byte[][]{ABuffer[0]};
                        SBZipUtils.uint16ToBuffer( tempResult, lPos + 2, tmpSize[0]);
                        ABuffer[0] = tempResult[0];
                    }
                    boolean tempStatus;
                    {
                        // The one-slot array lets the tag swap in a new buffer array, which is
                        // copied back to ABuffer.
                        byte[][] tempResult = new byte[][]{ABuffer[0]};
                        tempStatus = this.getTags(j).saveToBuffer(tempResult, lPos + 4, tmpSize);
                        ABuffer[0] = tempResult[0];
                    }

                    i = tmpSize[0];
                    if (!tempStatus)
                        throw new EElZipError("Internal error");

                    i += 4;
                    // Moves past the tag's reported size plus its 4-byte header.
                    lPos += i;
                } while (!(this.getTagCount() - 1 <= j));
            }

            ASize[0] = this.getBodySize();
            result = true;
        }
        else
        {
            ASize[0] = this.getBodySize();
            result = false;
        }

        return result;
    }

    /**
     * Returns the Index-th tag, counting from 0, with the given type, or null if there are not
     * that many; a negative Index never matches and also gives null.
     */
    public final TElZipNTFSTag tagByType(int ATagType, int Index)
    {
        TElZipNTFSTag result;
        int lIndex;

        result = null;
        lIndex = Index;
        if (this.getTagCount() - 1 >= 0) {
            int i1 = -1;
            do {
                i1++;
                if (this.getTags(i1).getTagType() == ATagType) {
                    if (lIndex == 0) { {
                        result = this.getTags(i1);
                        return result;
                    }
                    }
                    lIndex--;
                }
            } while (!(this.getTagCount() - 1 <= i1));
        }

        return result;
    }
}
