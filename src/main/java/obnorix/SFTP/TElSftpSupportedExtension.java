/*
 * Holds the capabilities an SFTP peer advertises in a "supported" or "supported2" extended
 * attribute, and converts them to and from the raw extension type and data bytes kept by the base
 * class. loadFromBuffer picks the layout by comparing FExtType, fills the fields and sets FVersion
 * to 1 or 2; saveToBuffer works the other way, choosing the layout from FVersion. clear and
 * fillDefault reset the state, the setters and query methods edit the two name lists and the two
 * 16-bit block vectors, and assign copies everything from another instance.
 */
package obnorix.SFTP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;
import obnorix.SSH.SBSSHUtils;

public class TElSftpSupportedExtension extends TSBSftpExtendedAttribute {
    /**
     * Dword at offset 16 of the extension data; zero after clear and after fillDefault.
     */
    int FMaxReadSize;
    /**
     * Dword at offset 12 of the extension data.
     */
    int FSupportedAccessMask;
    /**
     * Filled from the same dword as FSupportedOpenModes (offset 8); saveToBuffer ORs the two back
     * into one dword.
     */
    int FSupportedAccessModes;
    int FSupportedAttribBits;
    int FSupportedAttributes;
    /**
     * One bit per block-mode combination (bits 0 to 15). It is kept in a signed short, so every
     * read masks it with 0xffff to get the unsigned 16 bits.
     */
    short FSupportedBlockVector;
    short FSupportedOpenBlockVector;
    int FSupportedOpenModes;
    /**
     * 0 means no format, 1 the "supported" layout, 2 the "supported2" layout; saveToBuffer emits
     * empty type and data for any other value.
     */
    int FVersion;
    /**
     * Extension names in the order they are written to the buffer.
     */
    TElStringList FSupportedExtensions;
    /**
     * Attribute extension names; only the version 2 layout carries them.
     */
    TElStringList FSupportedAttrExtensions;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * The lists must exist before clear() runs, because clear() calls clear() on both and would
     * fail on a null list.
     */
    public TElSftpSupportedExtension() {
        FSupportedAttrExtensions = new TElStringList();
        FSupportedExtensions = new TElStringList();
        clear();
    }

    /**
     * Has no body, so the static initializer above does nothing.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    @Override // obnorix.SFTP.TSBSftpExtendedAttribute
    public void Destroy() {
        Object[] attrExtensions = {this.FSupportedAttrExtensions};
        SBUtils.freeAndNil(attrExtensions);
        this.FSupportedAttrExtensions = (TElStringList) attrExtensions[0];
        Object[] extensions = {this.FSupportedExtensions};
        SBUtils.freeAndNil(extensions);
        this.FSupportedExtensions = (TElStringList) extensions[0];
        super.Destroy();
    }

    @Override // obnorix.SFTP.TSBSftpExtendedAttribute
    public void assign(TSBSftpExtendedAttribute attribute) {
        // The base part is copied before the type check, so on a wrong argument type it has
        // already been overwritten when the error is thrown.
        super.assign(attribute);
        if (!(attribute instanceof TElSftpSupportedExtension)) {
            throw new EElSFTPError("Invalid parameter");
        }
        // Empties both lists so the copies below replace the old names instead of being appended
        // to them.
        clear();
        this.FSupportedAttributes = ((TElSftpSupportedExtension) attribute).FSupportedAttributes;
        this.FSupportedAttribBits = ((TElSftpSupportedExtension) attribute).FSupportedAttribBits;
        this.FSupportedAccessModes = ((TElSftpSupportedExtension) attribute).FSupportedAccessModes;
        this.FSupportedOpenModes = ((TElSftpSupportedExtension) attribute).FSupportedOpenModes;
        this.FSupportedAccessMask = ((TElSftpSupportedExtension) attribute).FSupportedAccessMask;
        this.FMaxReadSize = ((TElSftpSupportedExtension) attribute).FMaxReadSize;
        // Mask and cast round-trip the value, so all 16 bits are copied unchanged.
        this.FSupportedOpenBlockVector = (short) (((TElSftpSupportedExtension) attribute).FSupportedOpenBlockVector & 0xffff);
        this.FSupportedBlockVector = (short) (((TElSftpSupportedExtension) attribute).FSupportedBlockVector & 0xffff);
        this.FVersion = ((TElSftpSupportedExtension) attribute).FVersion;
        // count is the last index, so the loop runs count + 1 times; e.g. three names give count 2
        // and copy indices 0, 1, 2, while an empty list gives -1 and skips the loop.
        int count = ((TElSftpSupportedExtension) attribute).FSupportedAttrExtensions.getCount() - 1;
        // i also drives the second copy loop below.
        int i = -1;
        if (count >= 0) {
            int attrIndex = -1;
            do {
                attrIndex++;
                this.FSupportedAttrExtensions.add(((TElSftpSupportedExtension) attribute).FSupportedAttrExtensions.getString(attrIndex));
            } while (count > attrIndex);
        }
        int extCount = ((TElSftpSupportedExtension) attribute).FSupportedExtensions.getCount() - 1;
        if (extCount >= 0) {
            do {
                i++;
                this.FSupportedExtensions.add(((TElSftpSupportedExtension) attribute).FSupportedExtensions.getString(i));
            } while (extCount > i);
        }
    }

    /**
     * With FVersion back at 0, saveToBuffer will produce empty type and data until a version is
     * set.
     */
    public final void clear() {
        this.FVersion = 0;
        this.FSupportedAttribBits = 0;
        this.FSupportedAccessMask = 0;
        this.FMaxReadSize = 0;
        this.FSupportedBlockVector = 0;
        this.FSupportedOpenBlockVector = 0;
        this.FSupportedAccessModes = 0;
        this.FSupportedAttributes = 0;
        this.FSupportedOpenModes = 0;
        this.FSupportedAttrExtensions.clear();
        this.FSupportedExtensions.clear();
    }

    /**
     * Starts from clear() so no earlier names remain. FVersion and FMaxReadSize stay 0, so
     * setVersion must be called before saveToBuffer gives non-empty output.
     */
    public final void fillDefault() {
        clear();
        // -1 sets all 32 bits; 15 sets the low four bits of the access modes and 2047 the low
        // eleven bits of the open modes.
        this.FSupportedAttributes = -1;
        this.FSupportedAccessModes = 15;
        this.FSupportedOpenModes = 2047;
        // Names are added in this order, and saveToBuffer writes them in the same order.
        this.FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_NEWLINE));
        this.FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_NEWLINE_VANDYKE));
        this.FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_VERSION_SELECT));
        this.FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_FILENAME_TRANSLATION_CONTROL));
        this.FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_TEXTSEEK));
        this.FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_VENDOR_ID));
        this.FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_CHECK_FILE));
        this.FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_SPACE_AVAILABLE));
        this.FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_HOME_DIRECTORY));
        this.FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_COPY_FILE));
        this.FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_COPY_DATA));
        this.FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_GET_TEMP_FOLDER));
        this.FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_MAKE_TEMP_FOLDER));
        this.FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_STATVFS));
        // 4095 sets the low twelve bits; 2032127 is 0x1F01FF, bits 0 to 8 and 16 to 20.
        this.FSupportedAttribBits = 4095;
        this.FSupportedAccessMask = 2032127;
        // -1 as a short sets all 16 bits, so every block-mode combination reads as supported.
        this.FSupportedOpenBlockVector = -1;
        this.FSupportedBlockVector = -1;
    }

    public int getMaxReadSize() {
        return this.FMaxReadSize;
    }

    public int getSupportedAccessMask() {
        return this.FSupportedAccessMask;
    }

    public int getSupportedAccessModes() {
        return this.FSupportedAccessModes;
    }

    public TElStringList getSupportedAttrExtensions() {
        return this.FSupportedAttrExtensions;
    }

    public int getSupportedAttribBits() {
        return this.FSupportedAttribBits;
    }

    public int getSupportedAttributes() {
        return this.FSupportedAttributes;
    }

    public TElStringList getSupportedExtensions() {
        return this.FSupportedExtensions;
    }

    public int getSupportedOpenModes() {
        return this.FSupportedOpenModes;
    }

    public int getVersion() {
        return this.FVersion;
    }

    public final boolean isSupportedAttrExtension(String str) {
        // Membership is a lookup of the whole string in the list.
        return this.FSupportedAttrExtensions.indexOf(str) != -1;
    }

    /**
     * Builds the bit index from the low four bits of mode, so the result equals mode & 15 and
     * higher bits are ignored; the & 0xffff steps cannot change a value of at most 15. Example:
     * mode 5 gives index 1 | 4 = 5, so bit 0x20 of the vector is tested; mode 0 tests bit 0.
     */
    public final boolean isSupportedBlockMode(int mode) {
        // the block mode flags select a bit in the 16-bit vector
        int index = (mode & 1) != 0 ? 1 : 0;
        if ((mode & 2) != 0) {
            index = (index | 2) & 0xffff;
        }
        if ((mode & 4) != 0) {
            index = (index | 4) & 0xffff;
        }
        if ((mode & 8) != 0) {
            index = (index | 8) & 0xffff;
        }
        // The vector is widened to its unsigned 16 bits before the single bit is tested.
        return (this.FSupportedBlockVector & 0xffff & (1 << index)) != 0;
    }

    public final boolean isSupportedExtension(String str) {
        return this.FSupportedExtensions.indexOf(str) != -1;
    }

    /**
     * Same index rule as isSupportedBlockMode, tested against the open block vector.
     */
    public final boolean isSupportedOpenBlockMode(int mode) {
        // the block mode flags select a bit in the 16-bit vector
        int index = (mode & 1) != 0 ? 1 : 0;
        if ((mode & 2) != 0) {
            index = (index | 2) & 0xffff;
        }
        if ((mode & 4) != 0) {
            index = (index | 4) & 0xffff;
        }
        if ((mode & 8) != 0) {
            index = (index | 8) & 0xffff;
        }
        return (this.FSupportedOpenBlockVector & 0xffff & (1 << index)) != 0;
    }

    @Override // obnorix.SFTP.TSBSftpExtendedAttribute
    public boolean loadFromBuffer() {
        int length = 0;
        clear();
        if (this.FExtData != null) {
            length = this.FExtData.length;
        }
        if (SBBufferUtils.compareContent(this.FExtType, SBSftpCommon.SSH_EXT_SUPPORTED)) {
            // The minimum is the 20 bytes of fixed dwords; the name list may be empty.
            if (length < 20) {
                return false;
            }
            try {
                // The first dword holds the attribute flags, converted by uInt32ToAttributes.
                this.FSupportedAttributes = SBSftpCommon.uInt32ToAttributes(SBSSHUtils.readLength(this.FExtData, 0, length));
                this.FSupportedAttribBits = SBSSHUtils.readLength(this.FExtData, 4, length);
                // A single dword carries both open modes and access modes, split by two
                // converters; saveToBuffer rebuilds it with an OR.
                int readLength = SBSSHUtils.readLength(this.FExtData, 8, length);
                this.FSupportedOpenModes = SBSftpCommon.uInt32ToFileOpenModes(readLength);
                this.FSupportedAccessModes = SBSftpCommon.uInt32ToFileOpenAccess(readLength);
                this.FSupportedAccessMask = SBSSHUtils.readLength(this.FExtData, 12, length);
                this.FMaxReadSize = SBSSHUtils.readLength(this.FExtData, 16, length);
                // Everything after the 20 fixed bytes is a run of length-prefixed names read until
                // the data ends.
                int offset = 20;
                while (length > offset) {
                    this.FSupportedExtensions.add(SBSSHUtils.readString(this.FExtData, offset, length));
                    // Steps over the 4-byte length prefix plus the name; e.g. a 3-byte name at
                    // offset 20 moves the offset to 27.
                    offset += SBSSHUtils.readLength(this.FExtData, offset, length) + 4;
                }
                // The version is set only after every field parsed.
                this.FVersion = 1;
                return true;
            } catch (Exception e) {
                // The shared handler decides whether the exception propagates; otherwise the
                // partly filled state is cleared and false is returned.
                if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                    throw e;
                }
                clear();
                return false;
            }
        } else if (!SBBufferUtils.compareContent(this.FExtType, SBSftpCommon.SSH_EXT_SUPPORTED2)) {
            return false;
        } else {
            // 32 bytes is 20 fixed bytes, two 16-bit vectors, and two dword counts with both lists
            // empty.
            if (length < 32) {
                return false;
            }
            try {
                this.FSupportedAttributes = SBSftpCommon.uInt32ToAttributes(SBSSHUtils.readLength(this.FExtData, 0, length));
                this.FSupportedAttribBits = SBSSHUtils.readLength(this.FExtData, 4, length);
                int openFlags = SBSSHUtils.readLength(this.FExtData, 8, length);
                this.FSupportedOpenModes = SBSftpCommon.uInt32ToFileOpenModes(openFlags);
                this.FSupportedAccessModes = SBSftpCommon.uInt32ToFileOpenAccess(openFlags);
                this.FSupportedAccessMask = SBSSHUtils.readLength(this.FExtData, 12, length);
                this.FMaxReadSize = SBSSHUtils.readLength(this.FExtData, 16, length);
                // The open block vector is the 16-bit word at offset 20 and the block vector the
                // word at offset 22.
                this.FSupportedOpenBlockVector = (short) (SBSSHUtils.readUINT16(this.FExtData, 20, length) & 0xffff);
                this.FSupportedBlockVector = (short) (SBSSHUtils.readUINT16(this.FExtData, 22, length) & 0xffff);
                // counts are unsigned; flipping the sign bit allows signed comparison
                int attrCount = SBSSHUtils.readLength(this.FExtData, 24, length) ^ Integer.MIN_VALUE;
                // Attribute names start right after the attribute count at offset 24.
                int offset = 28;
                // After the sign flip, a value of at least -2147483647 means an unsigned count of
                // at least 1; a count of 0 maps to Integer.MIN_VALUE and skips the loop. Example:
                // count 2 becomes -2147483646; after one name (1 ^ MIN_VALUE) is -2147483647,
                // which is smaller, so the loop goes on, and after two names it stops.
                if (attrCount >= -2147483647) {
                    int attrIndex = 0;
                    do {
                        attrIndex++;
                        this.FSupportedAttrExtensions.add(SBSSHUtils.readString(this.FExtData, offset, length));
                        // Moves past the 4-byte prefix and the name bytes.
                        offset += SBSSHUtils.readLength(this.FExtData, offset, length) + 4;
                    } while (attrCount > (attrIndex ^ Integer.MIN_VALUE));
                }
                // The extension count sits right after the last attribute name, so its offset
                // depends on the names parsed; with no attribute names it is at 28.
                int extCount = SBSSHUtils.readLength(this.FExtData, offset, length) ^ Integer.MIN_VALUE;
                // The extension names begin after the 4-byte count.
                int extOffset = offset + 4;
                // Same unsigned count test as for the attribute names; a count of 0 reads no
                // names.
                if (extCount >= -2147483647) {
                    int extIndex = 0;
                    do {
                        extIndex++;
                        this.FSupportedExtensions.add(SBSSHUtils.readString(this.FExtData, extOffset, length));
                        extOffset += SBSSHUtils.readLength(this.FExtData, extOffset, length) + 4;
                    } while (extCount > (extIndex ^ Integer.MIN_VALUE));
                }
                // Marks the object as loaded from the version 2 layout.
                this.FVersion = 2;
                return true;
            } catch (Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                    throw e;
                }
                // Discards whatever was read before the failure.
                clear();
                return false;
            }
        }
    }

    @Override // obnorix.SFTP.TSBSftpExtendedAttribute
    public void saveToBuffer() {
        // Scratch slots for each piece; each temporary is handed to releaseArray once it has been
        // concatenated.
        byte[][] parts = new byte[8][];
        ArrayHelper.initArrays(parts, 0);
        int version = this.FVersion;
        int partIndex = 0;
        if (version == 1) {
            // ORs access and open-mode bits into the one dword that loadFromBuffer splits apart.
            int openFlags = SBSftpCommon.fileOpenAccessToUInt32(this.FSupportedAccessModes) | SBSftpCommon.fileOpenModesToUInt32(this.FSupportedOpenModes);
            this.FExtType = TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_SUPPORTED);
            parts[0] = SBBufferUtils.getByteArrayFromDWordBE(SBSftpCommon.attributesToUInt32(this.FSupportedAttributes));
            parts[1] = SBBufferUtils.getByteArrayFromDWordBE(this.FSupportedAttribBits);
            parts[2] = SBBufferUtils.getByteArrayFromDWordBE(openFlags);
            parts[3] = SBBufferUtils.getByteArrayFromDWordBE(this.FSupportedAccessMask);
            parts[4] = SBBufferUtils.getByteArrayFromDWordBE(this.FMaxReadSize);
            // The five dwords give the 20-byte fixed part.
            this.FExtData = SBBufferUtils.sbConcatArrays(parts[0], parts[1], parts[2], parts[3], parts[4]);
            // Releases parts 0 to 4 through a one-element wrapper so releaseArray can replace each
            // reference; the loop ends after index 4.
            while (true) {
                int next = partIndex + 1;
                byte[][] slot = new byte[1][];
                ArrayHelper.initArrays(slot, 0);
                slot[0] = parts[partIndex];
                SBUtils.releaseArray(slot);
                parts[partIndex] = slot[0];
                if (partIndex >= 4) {
                    break;
                }
                partIndex = next;
            }
            // Each name is appended by concatenating the current data with its encoded form, then
            // the old data and both temporaries are released.
            int lastIndex = this.FSupportedExtensions.getCount() - 1;
            if (lastIndex >= 0) {
                int index = -1;
                do {
                    index++;
                    // Keeps the previous buffer so it can be released after the new one is built.
                    parts[0] = this.FExtData;
                    String extension = this.FSupportedExtensions.getString(index);
                    parts[1] = SBUtils.bytesOfString(extension);
                    // writeString encodes the name so that loadFromBuffer can read it back with
                    // readString and skip it by length plus 4.
                    parts[2] = SBSSHUtils.writeString(parts[1], false);
                    this.FExtData = SBBufferUtils.sbConcatArrays(parts[0], parts[2]);
                    byte[][] oldData = new byte[1][];
                    ArrayHelper.initArrays(oldData, 0);
                    oldData[0] = parts[0];
                    SBUtils.releaseArray(oldData);
                    parts[0] = oldData[0];
                    byte[][] stringBytes = new byte[1][];
                    ArrayHelper.initArrays(stringBytes, 0);
                    stringBytes[0] = parts[1];
                    SBUtils.releaseArray(stringBytes);
                    parts[1] = stringBytes[0];
                    byte[][] encoded = new byte[1][];
                    ArrayHelper.initArrays(encoded, 0);
                    encoded[0] = parts[2];
                    SBUtils.releaseArray(encoded);
                    parts[2] = encoded[0];
                } while (lastIndex > index);
                // Version 1 is finished here; the version 2 code below is not reached.
                return;
            }
            return;
        }
        // Any version other than 1 or 2, including 0 after clear or fillDefault, yields empty type
        // and data.
        if (version != 2) {
            this.FExtType = new byte[0];
            this.FExtData = new byte[0];
        } else {
            // The same combined open/access dword as in version 1.
            int openFlags = SBSftpCommon.fileOpenAccessToUInt32(this.FSupportedAccessModes) | SBSftpCommon.fileOpenModesToUInt32(this.FSupportedOpenModes);
            this.FExtType = TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_SUPPORTED2);
            parts[0] = SBBufferUtils.getByteArrayFromDWordBE(SBSftpCommon.attributesToUInt32(this.FSupportedAttributes));
            parts[1] = SBBufferUtils.getByteArrayFromDWordBE(this.FSupportedAttribBits);
            parts[2] = SBBufferUtils.getByteArrayFromDWordBE(openFlags);
            parts[3] = SBBufferUtils.getByteArrayFromDWordBE(this.FSupportedAccessMask);
            parts[4] = SBBufferUtils.getByteArrayFromDWordBE(this.FMaxReadSize);
            // The vectors are written as 16-bit words, matching the readUINT16 calls at offsets 20
            // and 22.
            parts[5] = SBBufferUtils.getByteArrayFromWordBE((short) (this.FSupportedOpenBlockVector & 0xffff));
            parts[6] = SBBufferUtils.getByteArrayFromWordBE((short) (this.FSupportedBlockVector & 0xffff));
            // The attribute count precedes the attribute names and completes the 32-byte header.
            parts[7] = SBBufferUtils.getByteArrayFromDWordBE(this.FSupportedAttrExtensions.getCount());
            // Collects the eight pieces so sbConcatMultipleArrays can join them in one call.
            byte[][] header = new byte[8][];
            ArrayHelper.initArrays(header, 0);
            header[0] = parts[0];
            header[1] = parts[1];
            header[2] = parts[2];
            header[3] = parts[3];
            header[4] = parts[4];
            header[5] = parts[5];
            header[6] = parts[6];
            header[7] = parts[7];
            this.FExtData = SBBufferUtils.sbConcatMultipleArrays(header);
            // Releases parts 0 to 7 the same way as in version 1.
            while (true) {
                int next = partIndex + 1;
                byte[][] slot = new byte[1][];
                ArrayHelper.initArrays(slot, 0);
                slot[0] = parts[partIndex];
                SBUtils.releaseArray(slot);
                parts[partIndex] = slot[0];
                if (partIndex >= 7) {
                    break;
                }
                partIndex = next;
            }
            // Appends each attribute name in list order; an empty list writes nothing after the
            // count.
            int lastAttrIndex = this.FSupportedAttrExtensions.getCount() - 1;
            if (lastAttrIndex >= 0) {
                int attrIndex = -1;
                do {
                    attrIndex++;
                    parts[0] = this.FExtData;
                    parts[1] = SBUtils.bytesOfString(this.FSupportedAttrExtensions.getString(attrIndex));
                    parts[2] = SBSSHUtils.writeString(parts[1], false);
                    this.FExtData = SBBufferUtils.sbConcatArrays(parts[0], parts[2]);
                    byte[][] oldData = new byte[1][];
                    ArrayHelper.initArrays(oldData, 0);
                    oldData[0] = parts[0];
                    SBUtils.releaseArray(oldData);
                    parts[0] = oldData[0];
                    byte[][] stringBytes = new byte[1][];
                    ArrayHelper.initArrays(stringBytes, 0);
                    stringBytes[0] = parts[1];
                    SBUtils.releaseArray(stringBytes);
                    parts[1] = stringBytes[0];
                    byte[][] encoded = new byte[1][];
                    ArrayHelper.initArrays(encoded, 0);
                    encoded[0] = parts[2];
                    SBUtils.releaseArray(encoded);
                    parts[2] = encoded[0];
                } while (lastAttrIndex > attrIndex);
            }
            // The extension count goes after the attribute names, at the offset loadFromBuffer
            // computes from them.
            parts[0] = this.FExtData;
            parts[1] = SBBufferUtils.getByteArrayFromDWordBE(this.FSupportedExtensions.getCount());
            this.FExtData = SBBufferUtils.sbConcatArrays(parts[0], parts[1]);
            // The old buffer and the count bytes are released once concatenated.
            byte[][] oldData = new byte[1][];
            ArrayHelper.initArrays(oldData, 0);
            oldData[0] = parts[0];
            SBUtils.releaseArray(oldData);
            parts[0] = oldData[0];
            byte[][] countBytes = new byte[1][];
            ArrayHelper.initArrays(countBytes, 0);
            countBytes[0] = parts[1];
            SBUtils.releaseArray(countBytes);
            parts[1] = countBytes[0];
            // Appends the extension names after their count, one encoded name at a time.
            int lastExtIndex = this.FSupportedExtensions.getCount() - 1;
            if (lastExtIndex >= 0) {
                int extIndex = -1;
                do {
                    extIndex++;
                    parts[0] = this.FExtData;
                    parts[1] = SBUtils.bytesOfString(this.FSupportedExtensions.getString(extIndex));
                    parts[2] = SBSSHUtils.writeString(parts[1], false);
                    this.FExtData = SBBufferUtils.sbConcatArrays(parts[0], parts[2]);
                    byte[][] previousData = new byte[1][];
                    ArrayHelper.initArrays(previousData, 0);
                    previousData[0] = parts[0];
                    SBUtils.releaseArray(previousData);
                    parts[0] = previousData[0];
                    byte[][] stringBytes = new byte[1][];
                    ArrayHelper.initArrays(stringBytes, 0);
                    stringBytes[0] = parts[1];
                    SBUtils.releaseArray(stringBytes);
                    parts[1] = stringBytes[0];
                    byte[][] encoded = new byte[1][];
                    ArrayHelper.initArrays(encoded, 0);
                    encoded[0] = parts[2];
                    SBUtils.releaseArray(encoded);
                    parts[2] = encoded[0];
                } while (lastExtIndex > extIndex);
            }
        }
    }

    public void setMaxReadSize(int value) {
        this.FMaxReadSize = value;
    }

    public void setSupportedAccessMask(int value) {
        this.FSupportedAccessMask = value;
    }

    public void setSupportedAccessModes(int value) {
        this.FSupportedAccessModes = value;
    }

    /**
     * Adds the name only if absent and removes only the first match, so calling it twice has no
     * further effect unless the list already held duplicates, as loadFromBuffer can produce.
     */
    public final void setSupportedAttrExtension(String str, boolean supported) {
        int indexOf = this.FSupportedAttrExtensions.indexOf(str);
        if (!supported && indexOf > -1) {
            this.FSupportedAttrExtensions.removeAt(indexOf);
        }
        if (supported && indexOf == -1) {
            this.FSupportedAttrExtensions.add(str);
        }
    }

    public void setSupportedAttribBits(int value) {
        this.FSupportedAttribBits = value;
    }

    public void setSupportedAttributes(int value) {
        this.FSupportedAttributes = value;
    }

    /**
     * Uses the same index rule as isSupportedBlockMode and sets or clears that one bit. Example:
     * mode 3 gives index 3, bit 8; clearing it on 0xFFFF leaves 0xFFF7.
     */
    public final void setSupportedBlockMode(int mode, boolean supported) {
        // the block mode flags select a bit in the 16-bit vector
        int index = (mode & 1) != 0 ? 1 : 0;
        if ((mode & 2) != 0) {
            index = (index | 2) & 0xffff;
        }
        if ((mode & 4) != 0) {
            index = (index | 4) & 0xffff;
        }
        if ((mode & 8) != 0) {
            index = (index | 8) & 0xffff;
        }
        int bit = 1 << index;
        short s = this.FSupportedBlockVector;
        // The result is cut back to a short; bit 15 makes it negative, which is harmless because
        // every read masks with 0xffff.
        this.FSupportedBlockVector = (short) ((supported ? bit | (s & 0xffff) : ~bit & (s & 0xffff)) & 0xffff);
    }

    public final void setSupportedExtension(String str, boolean supported) {
        int indexOf = this.FSupportedExtensions.indexOf(str);
        if (!supported && indexOf > -1) {
            this.FSupportedExtensions.removeAt(indexOf);
        }
        if (supported && indexOf == -1) {
            this.FSupportedExtensions.add(str);
        }
    }

    /**
     * Same bit update as setSupportedBlockMode, applied to the open block vector.
     */
    public final void setSupportedOpenBlockMode(int mode, boolean supported) {
        // the block mode flags select a bit in the 16-bit vector
        int index = (mode & 1) != 0 ? 1 : 0;
        if ((mode & 2) != 0) {
            index = (index | 2) & 0xffff;
        }
        if ((mode & 4) != 0) {
            index = (index | 4) & 0xffff;
        }
        if ((mode & 8) != 0) {
            index = (index | 8) & 0xffff;
        }
        int bit = 1 << index;
        short s = this.FSupportedOpenBlockVector;
        this.FSupportedOpenBlockVector = (short) ((supported ? bit | (s & 0xffff) : ~bit & (s & 0xffff)) & 0xffff);
    }

    public void setSupportedOpenModes(int value) {
        this.FSupportedOpenModes = value;
    }

    /**
     * Chooses the layout saveToBuffer writes; loadFromBuffer overwrites it with 1 or 2 on success
     * and 0 on failure.
     */
    public void setVersion(int value) {
        this.FVersion = value;
    }
}
