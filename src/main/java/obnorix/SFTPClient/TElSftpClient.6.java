package obnorix.SFTPClient;
import runtime.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SFTPCommon.SBSftpCommon;
import obnorix.SFTPCommon.TElSftpExtendedProperties;
import obnorix.SFTPCommon.TElSftpFilenameCharsetExtension;
import obnorix.SFTPCommon.TElSftpFilenameTranslationExtension;
import obnorix.SFTPCommon.TElSftpNewlineExtension;
import obnorix.SFTPCommon.TElSftpSupportedExtension;
import obnorix.SFTPCommon.TElSftpVendorIDExtension;
import obnorix.SFTPCommon.TElSftpVersionsExtension;
import obnorix.SFTPCommon.TSBSftpVersionSelectEvent;
import obnorix.SSHClient.TElSSHClient;
import obnorix.SSHCommon.SBSSHUtils;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public class TElSftpClient extends TSBBaseObject {
	protected int FSFTPVersion;
	protected TElSSHTunnelConnection FTunnelConnection;
	protected short FVersion;
	protected TSBSftpVersionSelectEvent FOnVersionSelect = new TSBSftpVersionSelectEvent();
	protected ArrayList FSFTPExt;
	protected short FVersions;
	protected boolean FUseUTF8;
	protected boolean FUseUTF8OnV3;
	protected String FRemoteCharset;
	protected TElSftpExtendedProperties FExtendedProperties;
	protected short FSelectedVersion;
	protected boolean FOpenSSHServer;
	protected boolean FFSecureServer;
	protected boolean FWSFTPServer5OrHigher;
	protected boolean FSSHDServer;
	protected boolean FWinSSHDServer;
	protected boolean FSshlibGlobalscapeServer;
	protected boolean FPlainSshlibServer;
	protected boolean FTitanMFTServer;
	protected boolean FModSftpServer;
	protected boolean FChaseHPServer;
	protected boolean FMaverickServer;
	protected boolean FCrushFTPSSHDServer;
	protected boolean FGoAnywhere6Server;
	protected byte[] FNewLineConvention;

	public final void parseVersion(byte[] buffer, int maxLength) {
		ParseVersionState __st = new ParseVersionState();
		byte[] extType = new byte[0];
		byte[] extData = new byte[0];
		__st.self = this;
		try {
			if (SBDumper.Dumper != null) {
				if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "ParseVersion", "");
			}

			int index = 0;
			// The buffer starts with the 4-byte version field. index then points at the first
			// extension.
			FSFTPVersion = SBSSHUtils.readLength(buffer, 0, maxLength);
			index += 4;

			// Each accepted server version needs its bit set in FVersions, the set of versions
			// this client allows. For 3 to 6 the bit is 1 shl version, e.g. version 5 -> 0x20. A
			// clear bit ends parsing at once, before any extension is read.
			switch (FSFTPVersion) {
			case 0: case 1 : {
				if ((FVersions & 2) == 2)
					FVersion = 4;
				else {
					sshVerError(__st);
					return;
				}
			}
			break;
			case 2 : {
				if ((FVersions & 4) == 4)
					FVersion = 4;
				else {
					sshVerError(__st);
					return;
				}
			}
			break;
			case 3 : {
				if ((FVersions & 8) == 8)
					FVersion = 8;
				else {
					sshVerError(__st);
					return;
				}
			}
			break;
			case 4 : {
				if ((FVersions & 0x10) == 0x10)
					FVersion = 0x10;
				else {
					sshVerError(__st);
					return;
				}
			}
			break;
			case 5 : {
				if ((FVersions & 0x20) == 0x20)
					FVersion = 0x20;
				else {
					sshVerError(__st);
					return;
				}
			}
			break;
			case 6 : {
				if ((FVersions & 0x40) == 0x40)
					FVersion = 0x40;
				else {
					sshVerError(__st);
					return;
				}
			}
			break;
			// An unknown version closes the tunnel as well as the connection.
			default:
			{
				doError(100, "Unsupported Protocol Version");
				doCloseConnection();
				FTunnelConnection.close(false);
				return;
			}
			}

			// XOR with the sign bit turns these signed comparisons into unsigned ones
			if ((FSFTPVersion ^ 0x80000000) <= 0x80000003 && !FUseUTF8OnV3) {
				// UTF-8 is kept on version 3 and below only when FUseUTF8OnV3 allows it.
				FUseUTF8 = false;
			}

			if ((FSFTPVersion ^ 0x80000000) > 0x80000003)
				FExtendedProperties.setFilenameCharset("utf8");

			// Each extension is a pair of length-prefixed strings, and each advances index by 4
			// plus its length. A tail of 4 bytes or fewer ends the loop. Unknown types are read
			// and skipped.
			while ((maxLength - index) > 4) {
				extType = SBSSHUtils.readBuffer(buffer, index, maxLength);
				index += 4 + (extType != null ? extType.length : 0);
				extData = SBSSHUtils.readBuffer(buffer, index, maxLength);
				index += 4 + (extData != null ? extData.length : 0);

				if (SBUtils.compareContent(extType, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_NEWLINE)) || SBUtils.compareContent(extType, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_NEWLINE_VANDYKE))) {
					TElSftpNewlineExtension ext = new TElSftpNewlineExtension();
					ext.setExtType(extType);
					ext.setExtData(extData);
					try {
						// A payload that does not load is dropped silently and parsing goes on.
						if (!ext.loadFromBuffer())
							SBUtils.freeAndNil(new Object[]{ext});
						else {
							FExtendedProperties.setNewlineExtension(ext);
							FExtendedProperties.setNewlineAvailable(true);
							FNewLineConvention = ext.getNewline();
							FSFTPExt.add_2(ext);
						}

					} catch (Exception e) {
						if (SBBaseClasses.defaultExceptionHandler(e))
							throw e;
						else
							SBUtils.freeAndNil(new Object[]{ext});
					}
				}
				else if (SBUtils.compareContent(extType, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_SUPPORTED2)) || SBUtils.compareContent(extType, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_SUPPORTED))) {
					TElSftpSupportedExtension ext = new TElSftpSupportedExtension();
					ext.setExtType(extType);
					ext.setExtData(extData);
					try {
						if (!ext.loadFromBuffer())
							SBUtils.freeAndNil(new Object[]{ext});
						else {
							FExtendedProperties.setSupportedExtension(ext);
							FExtendedProperties.setSupportedAvailable(true);
							FSFTPExt.add_2(ext);
						}

					} catch (Exception e) {
						if (SBBaseClasses.defaultExceptionHandler(e))
							throw e;
						else
							SBUtils.freeAndNil(new Object[]{ext});
					}
				}
				else if (SBUtils.compareContent(extType, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_VERSIONS))) {
					TElSftpVersionsExtension ext = new TElSftpVersionsExtension();
					ext.setExtType(extType);
					ext.setExtData(extData);
					try {
						if (!ext.loadFromBuffer()) {
							Object[] ref = {ext};
							SBUtils.freeAndNil(ref);
							ext = (TElSftpVersionsExtension) ref[0];
						}
						else {
							FExtendedProperties.setVersionsExtension(ext);
							FExtendedProperties.setVersionsAvailable(true);
							FSFTPExt.add_2(ext);
						}

					} catch (Exception e) {
						if (SBBaseClasses.defaultExceptionHandler(e))
							throw e;
						else {
							Object[] ref = {ext};
							SBUtils.freeAndNil(ref);
							ext = (TElSftpVersionsExtension) ref[0];
						}
					}

					// The handler runs only when one is assigned. It is offered 1 as the default
					// choice.
					if (FExtendedProperties.getVersionsAvailable() && (FOnVersionSelect.method.target != null)) {
						FSelectedVersion = 1;
						FSelectedVersion = FOnVersionSelect.invoke(this, ext.getVersions(), FSelectedVersion);
						// A choice that shares no bit with FVersions falls back to 1.
						if ((FSelectedVersion & FVersions) == 0)
							FSelectedVersion = 1;
					}
				}
				else if (SBUtils.compareContent(extType, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_FILENAME_CHARSET))) {
					TElSftpFilenameCharsetExtension ext = new TElSftpFilenameCharsetExtension();
					try {
						ext.setExtType(extType);
						ext.setExtData(extData);
						if (ext.loadFromBuffer()) {
							// Only version 6 gets here, since the switch already rejected 7 and
							// above. The client answers with a filename-translation request
							// telling the server whether to translate names.
							if ((FSFTPVersion ^ 0x80000000) > 0x80000005) {
								if (!FUseUTF8)
									FExtendedProperties.setFilenameCharset(ext.getCharset());
								TElSftpFilenameTranslationExtension ext2 = new TElSftpFilenameTranslationExtension();
								ext2.setDoTranslate(FUseUTF8);
								ext2.saveToBuffer();
								try {
									extensionCmd(SBUtils.stringOfBytes(ext2.getExtType()), ext2.getExtData());
								}
								finally {
									SBUtils.freeAndNil(new Object[]{ext2});
								}
							}
						}

					}
					finally {
						// This extension is always freed here. It is never stored in FSFTPExt or
						// FExtendedProperties.
						SBUtils.freeAndNil(new Object[]{ext});
					}
				}
				else if (SBUtils.compareContent(extType, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_VENDOR_ID))) {
					TElSftpVendorIDExtension ext = new TElSftpVendorIDExtension();
					// These are set before loading because loadFromBuffer decodes the vendor
					// strings with them.
					ext.setUseUTF8(FUseUTF8);
					ext.setRemoteCharset(FRemoteCharset);
					ext.setExtType(extType);
					ext.setExtData(extData);
					try {
						if (!ext.loadFromBuffer())
							SBUtils.freeAndNil(new Object[]{ext});
						else {
							FExtendedProperties.setVendorIDExtension(ext);
							FExtendedProperties.setVendorIDAvailable(true);
							FSFTPExt.add_2(ext);
						}

					} catch (Exception e) {
						if (SBBaseClasses.defaultExceptionHandler(e))
							throw e;
						else
							SBUtils.freeAndNil(new Object[]{ext});
					}
				}

				String filenameCharset = FExtendedProperties.getFilenameCharset();
				// This sits inside the loop, so a packet with no extensions never gets the utf8
				// default from here.
				if ((filenameCharset == null ? 0 : filenameCharset.length()) == 0 && FUseUTF8)
					FExtendedProperties.setFilenameCharset("utf8");
			}

			// This runs after the loop so that a newline extension has already been read.
			adjustServerNewLineConvention();
			// The server flags are set only for a TElSSHClient; otherwise they keep their earlier
			// values.
			if (FTunnelConnection.getTunnel().getTunnelList().getSSHClass() instanceof TElSSHClient) {
				String serverName = ((TElSSHClient) FTunnelConnection.getTunnel().getTunnelList().getSSHClass()).getServerSoftwareName();
				// A result below 1 is treated as not found.
				if (SBStrUtils.stringIndexOf(serverName, "OpenSSH") < 1)
					FOpenSSHServer = false;
				else
					FOpenSSHServer = true;
				if (SBStrUtils.stringIndexOf(serverName, "F-Secure") < 1)
					FFSecureServer = false;
				else
					FFSecureServer = true;
				if ((((SBStrUtils.stringIndexOf(serverName, "WS_FTP-SSH_1.0") < 1) && (SBStrUtils.stringIndexOf(serverName, "WS_FTP-SSH_6") < 1)) && (SBStrUtils.stringIndexOf(serverName, "WS_FTP-SSH_7") < 1)))
					FWSFTPServer5OrHigher = false;
				else
					FWSFTPServer5OrHigher = true;
				// These two need the whole name to equal the string, not just contain it.
				if (SBUtils.compareStr("SSHD", serverName) != 0)
					FSSHDServer = false;
				else
					FSSHDServer = true;
				if (SBUtils.compareStr("WinSSHD", serverName) != 0)
					FWinSSHDServer = false;
				else
					FWinSSHDServer = true;
				if ((SBStrUtils.stringIndexOf(serverName, "sshlib Globalscape") < 1) && (SBStrUtils.stringIndexOf(serverName, "sshlib GlobalSCAPE") < 1))
					FSshlibGlobalscapeServer = false;
				else
					FSshlibGlobalscapeServer = true;
				// The leading space means a name that starts with "sshlib" does not match.
				if (SBStrUtils.stringIndexOf(serverName, " sshlib") < 1)
					FPlainSshlibServer = false;
				else
					FPlainSshlibServer = true;
				if (SBStrUtils.stringIndexOf(serverName, "sshlibSrSshServer") < 1)
					FTitanMFTServer = false;
				else
					FTitanMFTServer = true;
				if (SBStrUtils.stringIndexOf(serverName, "mod_sftp/0.9") < 1)
					FModSftpServer = false;
				else
					FModSftpServer = true;
				if (SBStrUtils.stringIndexOf(serverName, "OpenSSH_6.2p2+sftpfilecontrol-v1.3") < 1)
					FChaseHPServer = false;
				else
					FChaseHPServer = true;
				if (SBStrUtils.stringIndexOf(serverName, "Maverick_SSHD") < 1)
					FMaverickServer = false;
				else
					FMaverickServer = true;
				if (SBStrUtils.stringIndexOf(serverName, "CrushFTPSSHD") < 1)
					FCrushFTPSSHDServer = false;
				else
					FCrushFTPSSHDServer = true;
				if (SBStrUtils.stringIndexOf(serverName, "GoAnywhere6.") < 1)
					FGoAnywhere6Server = false;
				else
					FGoAnywhere6Server = true;
			}

			// Version 0 can get through the switch above, so it is rejected here: the XORed value
			// is at most 0x80000000 only for 0, and at least 0x80000007 for 7 and above. Unlike
			// the default branch, this path does not close the tunnel.
			if (((FSFTPVersion ^ 0x80000000) <= 0x80000000) || ((FSFTPVersion ^ 0x80000000) >= 0x80000007)) {
				doError(100, "Unsupported Protocol Version");
				doCloseConnection();
			}
			else
				doOpenConnection();
		} catch (Exception e) {
			// Any exception the handler does not rethrow is reported as a malformed packet, and
			// the tunnel is closed.
			if (SBBaseClasses.defaultExceptionHandler(e))
				throw e;
			else {
				doError(101, "Invalid Packet");
				doCloseConnection();
				FTunnelConnection.close(false);
			}
		} finally {
			// Both arrays are released on every exit path, including the early returns.
			byte[][] tempRef0 = new byte[1][];
			ArrayHelper.initialize(tempRef0, 0);
			tempRef0[0] = extType;
			SBUtils.releaseArray(tempRef0);
			byte[][] tempRef1 = new byte[1][];
			ArrayHelper.initialize(tempRef1, 0);
			tempRef1[0] = extData;
			SBUtils.releaseArray(tempRef1);
		}
	}
}
