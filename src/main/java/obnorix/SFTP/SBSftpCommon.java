package obnorix.SFTP;

import java.util.Date;

import obnorix.Base.ByteArrayConstFactory;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSH.SBSSHUtils;

/**
 * Common SFTP unit: extension names and the conversions between the library's attribute, open-mode,
 * access and text-hint sets and their wire values (draft-ietf-secsh-filexfer).
 */
public final class SBSftpCommon {
    public static final TByteArrayConst SSH_EXT_NEWLINE = ByteArrayConstFactory.createConst("newline");
    public static final TByteArrayConst SSH_EXT_NEWLINE_VANDYKE = ByteArrayConstFactory.createConst("newline@vandyke.com");
    public static final TByteArrayConst SSH_EXT_SUPPORTED = ByteArrayConstFactory.createConst("supported");
    public static final TByteArrayConst SSH_EXT_SUPPORTED2 = ByteArrayConstFactory.createConst("supported2");
    public static final TByteArrayConst SSH_EXT_VERSIONS = ByteArrayConstFactory.createConst("versions");
    public static final TByteArrayConst SSH_EXT_VERSION_SELECT = ByteArrayConstFactory.createConst("version-select");
    public static final TByteArrayConst SSH_EXT_FILENAME_CHARSET = ByteArrayConstFactory.createConst("filename-charset");
    public static final TByteArrayConst SSH_EXT_FILENAME_TRANSLATION_CONTROL = ByteArrayConstFactory.createConst("filename-translation-control");
    public static final TByteArrayConst SSH_EXT_VENDOR_ID = ByteArrayConstFactory.createConst("vendor-id");
    public static final TByteArrayConst SSH_EXT_CHECK_FILE = ByteArrayConstFactory.createConst("check-file");
    public static final TByteArrayConst SSH_EXT_CHECK_FILE_NAME = ByteArrayConstFactory.createConst("check-file-name");
    public static final TByteArrayConst SSH_EXT_CHECK_FILE_HANDLE = ByteArrayConstFactory.createConst("check-file-handle");
    public static final TByteArrayConst SSH_EXT_COPY_FILE = ByteArrayConstFactory.createConst("copy-file");
    public static final TByteArrayConst SSH_EXT_COPY_DATA = ByteArrayConstFactory.createConst("copy-data");
    public static final TByteArrayConst SSH_EXT_SPACE_AVAILABLE = ByteArrayConstFactory.createConst("space-available");
    public static final TByteArrayConst SSH_EXT_HOME_DIRECTORY = ByteArrayConstFactory.createConst("home-directory");
    public static final TByteArrayConst SSH_EXT_STATVFS = ByteArrayConstFactory.createConst("statvfs@openssh.com");
    public static final TByteArrayConst SSH_EXT_TEXTSEEK = ByteArrayConstFactory.createConst("text-seek");
    public static final TByteArrayConst SSH_EXT_GET_TEMP_FOLDER = ByteArrayConstFactory.createConst("get-temp-folder");
    public static final TByteArrayConst SSH_EXT_MAKE_TEMP_FOLDER = ByteArrayConstFactory.createConst("make-temp-folder");

    // Attribute set bits (TElSftpFileAttributes.isAttributeIncluded) and their version 4+ wire flags,
    // as loadFromBuffer and saveToBuffer map them.
    private static final int[][] ATTRIBUTE_WIRE_FLAGS = {
        {1, 0x1}, {2 | 4, 0x80}, {32, 0x4}, {512, 0x100}, {64, 0x8}, {256, 0x10}, {128, 0x20},
        {2048, 0x40}, {1024, 0x200}, {8192, 0x8000}, {32768, 0x800}, {65536, 0x1000},
        {131072, 0x2000}, {262144, 0x4000}, {16384, 0x400}, {4096, 0x80000000}
    };

    // Access set bits and the block/lock flags of the open and block requests (sendOpenFile).
    private static final int[][] ACCESS_WIRE_FLAGS = {{1, 0x40}, {2, 0x80}, {4, 0x100}, {8, 0x200}};

    // Open-mode bits carried as flags beside the access disposition (sendOpenFile).
    private static final int[][] MODE_WIRE_FLAGS = {{0x04, 0x08}, {0x100, 0x10}, {0x40, 0x20}, {0x200, 0x400}, {0x400, 0x800}};

    private SBSftpCommon() {
    }

    private static int mapFlags(int value, int[][] table, int from, int to) {
        int result = 0;
        for (int[] pair : table) {
            if ((value & pair[from]) != 0)
                result |= pair[to];
        }
        return result;
    }

    public static final int attributesToUInt32(int attributes) {
        return mapFlags(attributes, ATTRIBUTE_WIRE_FLAGS, 0, 1);
    }

    public static final int uInt32ToAttributes(int value) {
        return mapFlags(value, ATTRIBUTE_WIRE_FLAGS, 1, 0);
    }

    public static final int fileOpenAccessToUInt32(int access) {
        return mapFlags(access, ACCESS_WIRE_FLAGS, 0, 1);
    }

    public static final int uInt32ToFileOpenAccess(int value) {
        return mapFlags(value, ACCESS_WIRE_FLAGS, 1, 0);
    }

    /**
     * The access disposition in the low three bits is chosen as sendOpenFile chooses it; the other
     * mode bits become flags.
     */
    public static final int fileOpenModesToUInt32(int modes) {
        int result;
        if ((modes & 0x80) == 0x80)
            result = ((modes & 0x10) == 0x10) ? 1 : 3;
        else if ((modes & 0x08) == 0x08)
            result = ((modes & 0x10) == 0x10) ? 1 : 0;
        else if ((modes & 0x10) == 0x10)
            result = 4;
        else
            result = 2;
        return result | mapFlags(modes, MODE_WIRE_FLAGS, 0, 1);
    }

    public static final int uInt32ToFileOpenModes(int value) {
        int result;
        switch (value & 7) {
            case 0:
                result = 0x08;
                break;
            case 1:
                result = 0x08 | 0x10;
                break;
            case 3:
                result = 0x80;
                break;
            case 4:
                result = 0x10;
                break;
            default:
                result = 0;
                break;
        }
        return result | mapFlags(value, MODE_WIRE_FLAGS, 1, 0);
    }

    /**
     * Rename flags (overwrite 1, atomic 2, native 4) have the same values on the wire.
     */
    public static final int renameFlagsToUInt32(int flags) {
        return flags;
    }

    /**
     * The control byte of a version 6 realpath request: no-check 1, stat-if 2, stat-always 3.
     */
    public static final byte realPathControlToByte(TSBSftpRealpathControl control) {
        return (byte) (control.fpcOrdinal() + 1);
    }

    public static final byte textHintToByte(TSBSftpTextHint hint) {
        return (byte) hint.fpcOrdinal();
    }

    public static final TSBSftpTextHint byteToTextHint(byte value) {
        return TSBSftpTextHint.fpcValueOf(value & 0xff);
    }

    /**
     * Seconds since 1970 and nanoseconds to a date.
     */
    public static final Date encodeSFTPTime(long seconds, int nanoseconds) {
        return new Date(seconds * 1000L + Integer.toUnsignedLong(nanoseconds) / 1000000L);
    }

    public static final void decodeSFTPTime(Date value, long[] seconds, int[] nanoseconds) {
        long millis = value.getTime();
        seconds[0] = Math.floorDiv(millis, 1000L);
        nanoseconds[0] = (int) Math.floorMod(millis, 1000L) * 1000000;
    }

    /**
     * The attributes a request carries when the caller gives none: an empty set.
     */
    public static final void writeDefaultAttributes(TElSftpFileAttributes[] attributes) {
        attributes[0] = new TElSftpFileAttributes();
    }

    /**
     * ACL field: ace-count, then type, flags, mask and who of each ACE.
     */
    public static final byte[] writeACL(TElSftpFileAttributes attributes) {
        byte[] result = SBUtils.getBytes32(attributes.getACECount());
        for (int i = 0; i < attributes.getACECount(); i++) {
            TSBSftpACE ace = attributes.getACE(i);
            result = SBUtils.sbConcatArrays(result, SBUtils.getBytes32(ace.getACEType()));
            result = SBUtils.sbConcatArrays(result, SBUtils.getBytes32(ace.getACEFlags()));
            result = SBUtils.sbConcatArrays(result, SBUtils.getBytes32(ace.getACEMask()));
            result = SBUtils.sbConcatArrays(result, SBSSHUtils.writeString(ace.getWho(), false));
        }
        return result;
    }

    public static final void readACL(TElSftpFileAttributes attributes, byte[] buffer) {
        int size = buffer.length;
        int count = SBSSHUtils.readLength(buffer, 0, size);
        int pos = 4;
        attributes.clearACEs();
        for (int i = 0; i < count; i++) {
            TSBSftpACE ace = attributes.getACE(attributes.addACE());
            ace.setACEType(SBSSHUtils.readLength(buffer, pos, size));
            ace.setACEFlags(SBSSHUtils.readLength(buffer, pos + 4, size));
            ace.setACEMask(SBSSHUtils.readLength(buffer, pos + 8, size));
            byte[] who = SBSSHUtils.readBuffer(buffer, pos + 12, size);
            ace.setWho(who);
            pos += 16 + who.length;
        }
    }

    /**
     * Takes the text before the first dot of lex[0] as the next number and leaves the rest in
     * lex[0]. With no dot, the whole remainder is used and lex[0] is emptied. Empty or non-numeric
     * text yields 0.
     */
    public static final int readNextIntLex(String[] lex) {
        String num;
        if ((lex[0] == null ? 0 : lex[0].length()) <= 0)
            return 0;
        int index = SBStrUtils.stringIndexOf(lex[0], '.');
        if (index < 1) {
            num = lex[0];
            lex[0] = "";
        } else {
            num = SBStrUtils.stringSubstring(lex[0], 1, index - 1);
            lex[0] = SBStrUtils.stringSubstring(lex[0], index + 1, lex[0].length());
        }
        return SBStrUtils.strToIntDef(num, 0);
    }
}
