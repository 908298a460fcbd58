package obnorix.SFTP.Client;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SFTP.SBSftpCommon;
import obnorix.SFTP.TElSftpExtendedProperties;
import obnorix.SFTP.TElSftpFileAttributes;
import obnorix.SFTP.TSBSftpFileType;
import obnorix.SFTP.TSBSftpRealpathControl;
import obnorix.SSH.SBSSHUtils;

public class TElSftpClient extends TSBBaseObject {

    protected TElSftpExtendedProperties FExtendedProperties;
    protected byte[] FOutBuffer;
    protected int FCurrentID;
    protected int FSFTPVersion;
    protected short FVersion;

    /**
     * Builds an SFTP open request (packet type 3): request ID, path, a 32-bit access word, for
     * versions 5 and later a second flags word, then attributes. When Atts is null, a default set
     * is built and freed here.
     */
    public final void sendOpenFile(byte[] Path, int Flags, TElSftpFileAttributes Atts, int SFTPv6Flags) {
        int AccessField;
        int FlagsField;
        byte[] b1, b2, b3, b4;
        TElSftpFileAttributes atts2;

        boolean newAtts;

        if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
            SBSftp.tickCounter();
        }
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    getInternalObjectID(),
                    "SFTP",
                    "SBSftp",
                    "TElSFTPClient",
                    "SendOpenFile",
                    "File: " + SBStrUtils.utf8ToStr(Path));
        }
        // composing fields; protocol versions 5 and later carry separate desired-access and flags fields

        if (Integer.compareUnsigned(FSFTPVersion, 5) >= 0) {
            // With auto-adjust off, the configured desired-access value is sent as is, and the
            // read, write and append bits of Flags are ignored for it.
            if (!FExtendedProperties.getAutoAdjustDesiredAccess()) {
                AccessField = FExtendedProperties.getDesiredAccess();
            } else {
                if ((Flags & 0x01) == 0x01) {
                    AccessField = 0x01;
                } else {
                    AccessField = 0;
                }
                if ((Flags & 0x02) == 0x02) {
                    AccessField |= 0x02;
                }
                if ((Flags & 0x04) == 0x04) {
                    AccessField |= 0x04;
                }
            }

            // The low bits here hold one disposition code from 0 to 4, not a bit set, so each
            // branch assigns rather than ORs. For example, 0x08 alone gives 0, 0x08|0x10 gives 1,
            // 0x10 alone gives 4, and none of 0x80, 0x08 or 0x10 gives 2. Flags 0x20 is not read
            // on this path.
            if ((Flags & 0x80) == 0x80) {
                if ((Flags & 0x10) == 0x10) {
                    FlagsField = 1;
                } else {
                    FlagsField = 3;
                }
            } else if ((Flags & 0x08) == 0x08) {
                if ((Flags & 0x10) == 0x10) {
                    FlagsField = 1;
                } else {
                    FlagsField = 0;
                }
            } else if ((Flags & 0x10) == 0x10) {
                FlagsField = 4;
            } else {
                FlagsField = 2;
            }

            // The bits below are ORed above the disposition code, so they must come after it is
            // assigned.
            if ((SFTPv6Flags & 0x0000000001) == 0x0000000001) {
                FlagsField |= 0x40;
            }
            if ((SFTPv6Flags & 0x0000000002) == 0x0000000002) {
                FlagsField |= 0x80;
            }
            if ((SFTPv6Flags & 0x0000000004) == 0x0000000004) {
                FlagsField |= 0x100;
            }
            // On this path append in Flags sets both access bit 0x04 and flags bit 0x08.
            if ((Flags & 0x04) == 0x04) {
                FlagsField |= 0x08;
            }
            if ((Flags & 0x100) == 0x100) {
                FlagsField |= 0x10;
            }
            // This is an unsigned compare inside the version-5-and-up branch, so only versions 6
            // and up get these bits. For version 5, Flags 0x200 and 0x400 and SFTPv6Flags 0x08 are
            // dropped.
            if (Integer.compareUnsigned(FSFTPVersion, 5) > 0) {
                if ((SFTPv6Flags & 0x0000000008) == 0x0000000008) {
                    FlagsField |= 0x200;
                }
                if ((Flags & 0x200) == 0x200) {
                    FlagsField |= 0x400;
                }
                if ((Flags & 0x400) == 0x400) {
                    FlagsField |= 0x800;
                }
            }
            if ((Flags & 0x40) == 0x40) {
                FlagsField |= 0x20;
            }
        } else {
            // Versions below 5 carry a single bit-set word. Flags bits 0x01 to 0x08 map to the
            // same values.
            if ((Flags & 0x01) == 0x01) {
                AccessField = 0x01;
            } else {
                AccessField = 0;
            }
            if ((Flags & 0x02) == 0x02) {
                AccessField |= 0x02;
            }
            if ((Flags & 0x04) == 0x04) {
                AccessField |= 0x04;
            }
            // 0x10 and 0x20 pass through only together with 0x08; without it they are dropped.
            if ((Flags & 0x08) == 0x08) {
                AccessField |= 0x08;
                if ((Flags & 0x10) == 0x10) {
                    AccessField |= 0x10;
                }
                if ((Flags & 0x20) == 0x20) {
                    AccessField |= 0x20;
                }
            }
            // 0x80 also sets 0x08 here, so on older versions it acts as a plain create.
            if ((Flags & 0x80) == 0x80) {
                AccessField |= 0x08;
            }
            // 0x40 is passed on only when FVersion is 16.
            if ((FVersion == 16) && ((Flags & 0x40) == 0x40)) {
                AccessField |= 0x40;
            }
            // This is assigned only so the variable is definitely set. It is never written to the
            // packet for versions below 5.
            FlagsField = 0;
        }

        // packet

        if (Atts == null) {
            // writeDefaultAttributes fills the one-element holder. newAtts records that this
            // method owns the result and must free it.
            TElSftpFileAttributes[] attsRef = {Atts};
            SBSftpCommon.writeDefaultAttributes(attsRef);
            atts2 = attsRef[0];
            newAtts = true;
        } else {
            atts2 = Atts;
            newAtts = false;
        }
        // When Atts was passed in, this changes the caller's object.
        atts2.setFileType(TSBSftpFileType.ftFile);

        pushOpenRequest(Flags);

        // write ID

        b1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);

        // write filename

        b2 = SBSSHUtils.writeString(Path, false);

        // write desired access

        b3 = SBBufferUtils.getByteArrayFromDWordBE(AccessField);

        // compose packet

        b4 = SBBufferUtils.sbConcatArrays(b1, b2, b3);
        SBUtils.releaseArray(new byte[][] {b1});
        SBUtils.releaseArray(new byte[][] {b2});
        SBUtils.releaseArray(new byte[][] {b3});

        // write flags

        if (Integer.compareUnsigned(FSFTPVersion, 5) >= 0) {
            // The flags word follows the access word, so it is appended after b4 is composed.
            b1 = SBBufferUtils.getByteArrayFromDWordBE(FlagsField);
            b2 = SBBufferUtils.sbConcatArrays(b4, b1);
            SBUtils.releaseArray(new byte[][] {b4});
            SBUtils.releaseArray(new byte[][] {b1});
        } else {
            b2 = b4;
        }

        // write attributes

        b3 = atts2.saveToBuffer(FSFTPVersion);
        b1 = SBBufferUtils.sbConcatArrays(b2, b3);
        SBUtils.releaseArray(new byte[][] {b2});
        SBUtils.releaseArray(new byte[][] {b3});

        // The default set is freed only after saveToBuffer has serialized it. A caller's Atts is
        // left alive.
        if (newAtts) {
            Object[] attsRef = {atts2};
            SBUtils.freeAndNil(attsRef);
        }

        // store and send

        SBBufferUtils.sbMove(b1, 0, FOutBuffer, 5, b1 == null ? 0 : b1.length);
        // The length is read before the release so the send uses the composed payload size. The
        // payload sits at offset 5 of FOutBuffer, after room for the 4-byte length and 1-byte type
        // of the SFTP packet header.
        int VarTmpArrayLength0 = b1 == null ? 0 : b1.length;
        SBUtils.releaseArray(new byte[][] {b1});
        sendOnTransportLayer(VarTmpArrayLength0, (byte) 3);
    }

    /**
     * Sends a read request (type 5): ID, handle, 64-bit big-endian offset and 32-bit length.
     * OriginalOffset and LocalOffset are not written to the packet.
     */
    public final void sendRead(byte[] Handle, long Offset, long OriginalOffset, int DesiredLength, int LocalOffset) {
        byte[] bb1, bb2, bb3, bb4;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    getInternalObjectID(),
                    "SFTP",
                    "SBSftp",
                    "TElSFTPClient",
                    "SendRead",
                    "Offset: " + SBStrUtils.intToStr(Offset) + ", length: " + SBStrUtils.intToStr(DesiredLength));
        }

        // write handle
        bb1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
        bb2 = SBSSHUtils.writeString(Handle, false);

        // write offset
        bb3 = SBBufferUtils.getByteArrayFromInt64BE(Offset);

        // write length
        int desiredLength = DesiredLength;
        // The length goes out as an unsigned 32-bit value, so a negative int is sent as a length
        // of 2^31 or more.
        bb4 = SBBufferUtils.getByteArrayFromDWordBE(desiredLength);

        // compose packet
        byte[] x = SBBufferUtils.sbConcatArrays(bb1, bb2, bb3, bb4);
        SBUtils.releaseArray(new byte[][] {bb1});
        SBUtils.releaseArray(new byte[][] {bb2});
        SBUtils.releaseArray(new byte[][] {bb3});
        SBUtils.releaseArray(new byte[][] {bb4});

        // store and send
        SBBufferUtils.sbMove(x, 0, FOutBuffer, 5, x == null ? 0 : x.length);
        int VarTmpArrayLength8 = x == null ? 0 : x.length;
        SBUtils.releaseArray(new byte[][] {x});
        sendOnTransportLayer(VarTmpArrayLength8, (byte) 5);
    }

    /**
     * Packet type 12 carries only the ID and the directory handle.
     */
    public final void sendReadDir(byte[] Handle) {
        // sends a request read entries in the current dir
        byte[] b1, b2, b3;
        b1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
        b2 = SBSSHUtils.writeString(Handle, false);
        b3 = SBBufferUtils.sbConcatArrays(b1, b2);
        SBUtils.releaseArray(new byte[][] {b1});
        SBUtils.releaseArray(new byte[][] {b2});

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    getInternalObjectID(),
                    "SFTP",
                    "SBSftp",
                    "TElSFTPClient",
                    "SendReadDir",
                    "Handle: " + SBBufferUtils.binaryToString(Handle));
        }

        SBBufferUtils.sbMove(b3, 0, FOutBuffer, 5, b3 == null ? 0 : b3.length);
        int VarTmpArrayLength12 = b3 == null ? 0 : b3.length;
        SBUtils.releaseArray(new byte[][] {b3});
        sendOnTransportLayer(VarTmpArrayLength12, (byte) 12);
    }

    /**
     * Packet type 19 carries the ID and the link path.
     */
    public final void sendReadlink(byte[] Path) {
        byte[] b1, b2, b3;
        // sends a request to read the target of a symbolic link
        b1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
        b2 = SBSSHUtils.writeString(Path, false);
        b3 = SBBufferUtils.sbConcatArrays(b1, b2);
        SBUtils.releaseArray(new byte[][] {b1});
        SBUtils.releaseArray(new byte[][] {b2});

        SBBufferUtils.sbMove(b3, 0, FOutBuffer, 5, b3 == null ? 0 : b3.length);
        int VarTmpArrayLength13 = b3 == null ? 0 : b3.length;
        SBUtils.releaseArray(new byte[][] {b3});
        sendOnTransportLayer(VarTmpArrayLength13, (byte) 19);
    }

    /**
     * Packet type 16. Versions up to 5 send only the ID and path. For versions 6 and up, a control
     * byte is appended when ComposePath has entries or Control's ordinal is non-zero, and any
     * compose-path strings follow that byte.
     */
    public final void sendRealPath(byte[] Path, TSBSftpRealpathControl Control, TElStringList ComposePath) {
        byte[] b1, b2, b3, b4, b5;
        int i;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    getInternalObjectID(),
                    "SFTP",
                    "SBSftp",
                    "TElSFTPClient",
                    "SendRealPath",
                    "Path: " + SBStrUtils.utf8ToStr(Path));
        }
        b1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
        b2 = SBSSHUtils.writeString(Path, false);
        b3 = SBBufferUtils.sbConcatArrays(b1, b2);
        SBUtils.releaseArray(new byte[][] {b1});
        SBUtils.releaseArray(new byte[][] {b2});
        if (Integer.compareUnsigned(FSFTPVersion, 5) > 0) {
            if ((ComposePath != null) && (ComposePath.getCount() > 0)) {
                b2 = SBBufferUtils.sbConcatArrays(b3, (byte) (SBSftpCommon.realPathControlToByte(Control) & 0xff));
                SBUtils.releaseArray(new byte[][] {b3});
                // Each pass appends one length-prefixed string. b2 holds the packet so far, and
                // after the loop b3 holds the whole packet.
                for (i = 0; i <= ComposePath.getCount() - 1; i++) {

                    b4 = encodeString(ComposePath.getString(i));
                    b5 = SBSSHUtils.writeString(b4, false);
                    b3 = SBBufferUtils.sbConcatArrays(b2, b5);

                    SBUtils.releaseArray(new byte[][] {b2});
                    SBUtils.releaseArray(new byte[][] {b4});
                    SBUtils.releaseArray(new byte[][] {b5});

                    b2 = b3;
                }
            } else if (Control.fpcOrdinal() != 0) {
                b2 = SBBufferUtils.sbConcatArrays(b3, (byte) (SBSftpCommon.realPathControlToByte(Control) & 0xff));
                SBUtils.releaseArray(new byte[][] {b3});
                b3 = b2;
            }

        }

        SBBufferUtils.sbMove(b3, 0, FOutBuffer, 5, b3 == null ? 0 : b3.length);
        int VarTmpArrayLength14 = b3 == null ? 0 : b3.length;
        SBUtils.releaseArray(new byte[][] {b3});
        sendOnTransportLayer(VarTmpArrayLength14, (byte) 16);
    }

    /**
     * Packet type 13. ID[0] returns the request ID used, so the caller can match the reply.
     */
    public final void sendRemoveFile(byte[] Path, int[] ID) {
        byte[] b1, b2, b3;
        ID[0] = FCurrentID;
        b1 = SBBufferUtils.getByteArrayFromDWordBE(ID[0]);
        b2 = SBSSHUtils.writeString(Path, false);
        b3 = SBBufferUtils.sbConcatArrays(b1, b2);
        SBUtils.releaseArray(new byte[][] {b1});
        SBUtils.releaseArray(new byte[][] {b2});
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    getInternalObjectID(),
                    "SFTP",
                    "SBSftp",
                    "TElSFTPClient",
                    "SendRemoveFile",
                    "File: " + SBStrUtils.utf8ToStr(Path));
        }

        SBBufferUtils.sbMove(b3, 0, FOutBuffer, 5, b3 == null ? 0 : b3.length);
        int VarTmpArrayLength15 = b3 == null ? 0 : b3.length;
        SBUtils.releaseArray(new byte[][] {b3});
        sendOnTransportLayer(VarTmpArrayLength15, (byte) 13);
    }

    /**
     * Packet type 18 carries the ID, the old path and the new path.
     */
    public final void sendRenameFile(byte[] OldPath, byte[] NewPath) {

        byte[] b1, b2, b3, b4, b5;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    getInternalObjectID(),
                    "SFTP",
                    "SBSftp",
                    "TElSFTPClient",
                    "SendRenameFile",
                    "Old path: " + SBStrUtils.utf8ToStr(OldPath) + ", new path: " + SBStrUtils.utf8ToStr(NewPath));
        }
        b1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
        b2 = SBSSHUtils.writeString(OldPath, false);
        b3 = SBSSHUtils.writeString(NewPath, false);
        b4 = SBBufferUtils.sbConcatArrays(b1, b2, b3);
        SBUtils.releaseArray(new byte[][] {b1});
        SBUtils.releaseArray(new byte[][] {b2});
        SBUtils.releaseArray(new byte[][] {b3});
        // Versions 5 and up append the configured rename flags as a 32-bit word.
        if (Integer.compareUnsigned(FSFTPVersion, 4) > 0) {
            b5 = SBBufferUtils.getByteArrayFromDWordBE(FExtendedProperties.getRenameFlagsUInt32());
            b1 = SBBufferUtils.sbConcatArrays(b4, b5);
            SBUtils.releaseArray(new byte[][] {b4});
            SBUtils.releaseArray(new byte[][] {b5});

            b4 = b1;
        }

        SBBufferUtils.sbMove(b4, 0, FOutBuffer, 5, b4 == null ? 0 : b4.length);
        int VarTmpArrayLength16 = b4 == null ? 0 : b4.length;
        SBUtils.releaseArray(new byte[][] {b4});
        sendOnTransportLayer(VarTmpArrayLength16, (byte) 18);
    }

}
