package obnorix.SFTP.Client;

import runtime.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SFTP.SBSftpCommon;
import obnorix.SFTP.TElSftpExtendedProperties;
import obnorix.SFTP.TElSftpFilenameCharsetExtension;
import obnorix.SFTP.TElSftpFilenameTranslationExtension;
import obnorix.SFTP.TElSftpNewlineExtension;
import obnorix.SFTP.TElSftpSupportedExtension;
import obnorix.SFTP.TElSftpVendorIDExtension;
import obnorix.SFTP.TElSftpVersionsExtension;
import obnorix.SFTP.TSBSftpVersionSelectEvent;
import obnorix.SSH.Client.TElSSHClient;
import obnorix.SSH.SBSSHUtils;
import obnorix.SSH.TElSSHTunnelConnection;

public class TElSftpClient extends TSBBaseObject {
       protected TSBSftpVersionSelectEvent FOnVersionSelect = new TSBSftpVersionSelectEvent();
       protected TElSSHTunnelConnection FTunnelConnection;
       protected int FSFTPVersion;
       protected ArrayList FSFTPExt;
       protected short FVersion;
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
       protected boolean FOracleFileServerV1;
       protected byte[] FNewLineConvention;

/*
 ! This procedure parses the incoming SSH_FXP_VERSION packet.
 ! Parameters:
 !   packet      Data from the packet.
 !   len         Number of meaningful bytes in the packet.
 ! */
public final void parseVersion(byte[] packet, int len){
try
{
int sftpVersion = 0;
ParseVersionState state = new ParseVersionState();
byte[] extType = new byte[0];
byte[] extData = new byte[0];
state.self = this;

try
{
   if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
   {
       SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, state.self.getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "ParseVersion", "");
       String versions = "";
       // Bit n of FVersions stands for protocol version n, so 1 is v0 and 64 is v6. This block
       // only builds a debug line and runs only when a dumper is active.
       if ((short)(state.self.FVersions & 1) == 1)
       {
           final String[] _s1 = new String[1]; ArrayHelper.initStringArray(_s1, 0); _s1[0] = versions; ArrayHelper.concat(versions, "v0 ", _s1); versions = _s1[0];
       }
       if ((short)(state.self.FVersions & 2) == 2)
       {
           final String[] _s1 = new String[1]; ArrayHelper.initStringArray(_s1, 0); _s1[0] = versions; ArrayHelper.concat(versions, "v1 ", _s1); versions = _s1[0];
       }
       if ((short)(state.self.FVersions & 4) == 4)
       {
           final String[] _s1 = new String[1]; ArrayHelper.initStringArray(_s1, 0); _s1[0] = versions; ArrayHelper.concat(versions, "v2 ", _s1); versions = _s1[0];
       }
       if ((short)(state.self.FVersions & 8) == 8)
       {
           final String[] _s1 = new String[1]; ArrayHelper.initStringArray(_s1, 0); _s1[0] = versions; ArrayHelper.concat(versions, "v3 ", _s1); versions = _s1[0];
       }
       if ((short)(state.self.FVersions & 16) == 16)
       {
           final String[] _s1 = new String[1]; ArrayHelper.initStringArray(_s1, 0); _s1[0] = versions; ArrayHelper.concat(versions, "v4 ", _s1); versions = _s1[0];
       }
       if ((short)(state.self.FVersions & 32) == 32)
       {
           final String[] _s1 = new String[1]; ArrayHelper.initStringArray(_s1, 0); _s1[0] = versions; ArrayHelper.concat(versions, "v5 ", _s1); versions = _s1[0];
       }
       if ((short)(state.self.FVersions & 64) == 64)
       {
           final String[] _s1 = new String[1]; ArrayHelper.initStringArray(_s1, 0); _s1[0] = versions; ArrayHelper.concat(versions, "v6 ", _s1); versions = _s1[0];
       }
       final String[] _s1 = new String[1]; ArrayHelper.initStringArray(_s1, 0); _s1[0] = ""; ArrayHelper.concat("We are configured to support the following versions: ", versions, _s1);
       SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, state.self.getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "ParseVersion", _s1[0]);
    }

try
{
    
    this.FSFTPVersion = SBSSHUtils.readLength(packet,0,len);
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
        // Masking with 4294967295L prints the version as an unsigned 32-bit value, so a large
        // value is not shown as negative.
        final String[] _s1 = new String[1]; ArrayHelper.initStringArray(_s1, 0); _s1[0] = ""; ArrayHelper.concat("Version ID provided by the server: ", SBStrUtils.intToStr((long)(state.self.FSFTPVersion) & (long)(4294967295L)), _s1);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, state.self.getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "ParseVersion", _s1[0]);
    }
    
    switch ((sftpVersion = (this.FSFTPVersion)))
    {
        case 6:
            if (!(((byte)(this.FVersions) & (byte)(64)) ==  64))
            {
                sshVerError(state);
                return;
            }

            this.FVersion =  (short)(64);
            break;
        case 5:
            if (!(((byte)(this.FVersions) & (byte)(32)) ==  32))
            {
                sshVerError(state);
                return;
            }

            this.FVersion =  (short)(32);
            break;
        case 4:
            if (!(((byte)(this.FVersions) & (byte)(16)) ==  16))
            {
                sshVerError(state);
                return;
            }

            this.FVersion =  (short)(16);
            break;
        case 3:
            if (!(((byte)(this.FVersions) & (byte)(8)) ==  8))
            {
                sshVerError(state);
                return;
            }

            this.FVersion =  (short)(8);
            break;
        case 2:
            if (!(((byte)(this.FVersions) & (byte)(4)) ==  4))
            {
                sshVerError(state);
                return;
            }

            this.FVersion =  (short)(4);
            break;
        case 1:
            if (!(((byte)(this.FVersions) & (byte)(2)) ==  2))
            {
                sshVerError(state);
                return;
            }

            this.FVersion =  (short)(4);
            break;
        case 0:
            if (!(((byte)(this.FVersions) & (byte)(2)) ==  2))
            {
                sshVerError(state);
                return;
            }

            this.FVersion =  (short)(4);
            break;
        default:
            // Versions above 6 end here, including values that are negative as int. The error is
            // reported before the tunnel is closed.
            this.doError(120841, "Unsupported Protocol Version");
            state.self.doCloseConnection();
            this.FTunnelConnection.close(false);
            return;
    }

    // unsigned comparison: protocol version 3 or lower
    if (((sftpVersion) ^ (-2147483648)) <= -2147483645)
    {
        // For version 3 and below, UTF-8 stays on only if FUseUTF8OnV3 allows it.
        if (!state.self.FUseUTF8OnV3)
        
            this.FUseUTF8 = false;
            
    }

    if (((sftpVersion) ^ (-2147483648)) > -2147483645)
    {
        // Versions above 3 start with "utf8" as the filename charset. A later charset extension or
        // the fallback at the end of the loop can change it.
        this.FExtendedProperties.setFilenameCharset("utf8");
    }

    // Offset 4 skips the 4-byte version field. Each extension is two length-prefixed strings, type
    // then data. For example, with len = 20, the loop body runs only while more than 4 bytes
    // remain after ptr.
    int ptr = 4;
    while ((len - ptr > 4))
    {
            extType = SBSSHUtils.readBuffer(packet, ptr, len);
            // A null buffer advances only past its 4-byte length. Without the length term, ptr
            // would stall and the loop would never end.
            ptr += 4 + (extType  != null ?  (extType.length) : 0);
            extData = SBSSHUtils.readBuffer(packet, ptr, len);
            ptr += 4 + (extData  != null ?  (extData.length) : 0);
            if (SBBufferUtils.compareContent(extType, SBSftpCommon.SSH_EXT_NEWLINE) || SBBufferUtils.compareContent(extType, SBSftpCommon.SSH_EXT_NEWLINE_VANDYKE))
            {
                TElSftpNewlineExtension ext = new TElSftpNewlineExtension();
                ext.setExtType(extType);
                ext.setExtData(extData);
                try
                {
                    if (ext.loadFromBuffer())
                    {
                        this.FExtendedProperties.setNewlineExtension(ext);
                        this.FExtendedProperties.setNewlineAvailable(true);
                        FNewLineConvention = ext.getNewline();
                        // Only an extension that loaded successfully is kept. From here FSFTPExt
                        // and FExtendedProperties hold it, and a failed one is freed at once.
                        this.FSFTPExt.add_2(ext);
                    }
                    else
                    {
                        { Object[] tempObjectArray = new Object[]{ext};SBUtils.freeAndNil(tempObjectArray); ext = (TElSftpNewlineExtension)tempObjectArray[0]; }
                    }

                }
                catch (Exception e)
                {
                    // When defaultExceptionHandler returns true, the exception propagates.
                    // Otherwise it is swallowed: the extension is freed and parsing continues with
                    // the next entry.
                    if (SBBaseClasses.defaultExceptionHandler(e, state.self.getInternalObjectID()))
                    {
                        throw e;
                    }

                    { Object[] tempObjectArray = new Object[]{ext};SBUtils.freeAndNil(tempObjectArray); ext = (TElSftpNewlineExtension)tempObjectArray[0]; }
                }
            }
            else if (SBBufferUtils.compareContent(extType, SBSftpCommon.SSH_EXT_SUPPORTED2) || SBBufferUtils.compareContent(extType, SBSftpCommon.SSH_EXT_SUPPORTED))
            {
                TElSftpSupportedExtension ext = new TElSftpSupportedExtension();
                ext.setExtType(extType);
                ext.setExtData(extData);
                try
                {
                    if (ext.loadFromBuffer())
                    {
                        this.FExtendedProperties.setSupportedExtension(ext);
                        this.FExtendedProperties.setSupportedAvailable(true);
                        this.FSFTPExt.add_2(ext);
                    }
                    else
                    {
                        { Object[] tempObjectArray = new Object[]{ext};SBUtils.freeAndNil(tempObjectArray); ext = (TElSftpSupportedExtension)tempObjectArray[0]; }
                    }

                }
                catch (Exception e)
                {
                    if (SBBaseClasses.defaultExceptionHandler(e, state.self.getInternalObjectID()))
                    {
                        throw e;
                    }

                    { Object[] tempObjectArray = new Object[]{ext};SBUtils.freeAndNil(tempObjectArray); ext = (TElSftpSupportedExtension)tempObjectArray[0]; }
                }
            }
            else if (SBBufferUtils.compareContent(extType, SBSftpCommon.SSH_EXT_VERSIONS))
            {
                TElSftpVersionsExtension ext = new TElSftpVersionsExtension();
                ext.setExtType(extType);
                ext.setExtData(extData);
                try
                {
                    if (ext.loadFromBuffer())
                    {
                        this.FExtendedProperties.setVersionsExtension(ext);
                        this.FExtendedProperties.setVersionsAvailable(true);
                        this.FSFTPExt.add_2(ext);
                    }
                    else
                    {
                        { Object[] tempObjectArray = new Object[]{ext};SBUtils.freeAndNil(tempObjectArray); ext = (TElSftpVersionsExtension)tempObjectArray[0]; }
                    }

                }
                catch (Exception e)
                {
                    if (SBBaseClasses.defaultExceptionHandler(e, state.self.getInternalObjectID()))
                    {
                        throw e;
                    }

                    { Object[] tempObjectArray = new Object[]{ext};SBUtils.freeAndNil(tempObjectArray); ext = (TElSftpVersionsExtension)tempObjectArray[0]; }
                }

                
                // VersionsAvailable stays true once any versions extension has loaded. The
                // selection callback runs only when a handler is attached, and it receives 1 as
                // the default.
                if (this.FExtendedProperties.getVersionsAvailable())
                {
                    if (state.self.FOnVersionSelect.method.handler != null)
                    {
                        this.FSelectedVersion = 1;
                        this.FSelectedVersion =  this.FOnVersionSelect.invoke(this, ext.getVersions(), this.FSelectedVersion);
                        // A selection that shares no bit with FVersions falls back to 1, so the
                        // handler cannot pick a version that is not configured.
                        if ((short)(this.FSelectedVersion & this.FVersions) ==  0)
                        
                            this.FSelectedVersion = 1;
                            
                    }

                }
            }
            else if (SBBufferUtils.compareContent(extType, SBSftpCommon.SSH_EXT_FILENAME_CHARSET))
            {
                // The charset extension is never stored. The finally block always frees it,
                // whether or not it loaded.
                TElSftpFilenameCharsetExtension charsetExt = new TElSftpFilenameCharsetExtension();
                try
                {
                    charsetExt.setExtType(extType);
                    charsetExt.setExtData(extData);
                    // the charset is only honoured for protocol versions above 5
                    if (charsetExt.loadFromBuffer() && ((this.FSFTPVersion) ^ (-2147483648)) > -2147483643)
                    {
                        // With UTF-8 enabled, the local filename charset is left unchanged. The
                        // translation request still tells the server whether to translate.
                        if (!this.FUseUTF8)
                        {
                            this.FExtendedProperties.setFilenameCharset(charsetExt.getCharset());
                        }

                        // The request is built with saveToBuffer and sent through extensionCmd
                        // while the VERSION packet is still being parsed. The translation object
                        // is freed even if the send throws.
                        TElSftpFilenameTranslationExtension translationExt = new TElSftpFilenameTranslationExtension();
                        translationExt.setDoTranslate(this.FUseUTF8);
                        translationExt.saveToBuffer();
                        try
                        {
                            this.extensionCmd(SBUtils.stringOfBytes(translationExt.getExtType()), translationExt.getExtData());
                        }
                        finally
                        {
                            { Object[] tempObjectArray = new Object[]{translationExt};SBUtils.freeAndNil(tempObjectArray); translationExt = (TElSftpFilenameTranslationExtension)tempObjectArray[0]; }
                        }
                    }
                }
                finally
                {
                    { Object[] tempObjectArray = new Object[]{charsetExt};SBUtils.freeAndNil(tempObjectArray); charsetExt = (TElSftpFilenameCharsetExtension)tempObjectArray[0]; }
                }
            }
            else if (SBBufferUtils.compareContent(extType, SBSftpCommon.SSH_EXT_VENDOR_ID))
            {
                TElSftpVendorIDExtension ext = new TElSftpVendorIDExtension();
                // UseUTF8 and RemoteCharset must be set before loadFromBuffer, so the vendor data
                // is read under these settings.
                ext.setUseUTF8(this.FUseUTF8);
                ext.setRemoteCharset(this.FRemoteCharset);
                ext.setExtType(extType);
                ext.setExtData(extData);
                try
                {
                    if (ext.loadFromBuffer())
                    {
                        this.FExtendedProperties.setVendorIDExtension(ext);
                        this.FExtendedProperties.setVendorIDAvailable(true);
                        this.FSFTPExt.add_2(ext);
                    }
                    else
                    {
                        { Object[] tempObjectArray = new Object[]{ext};SBUtils.freeAndNil(tempObjectArray); ext = (TElSftpVendorIDExtension)tempObjectArray[0]; }
                    }

                }
                catch (Exception e)
                {
                    if (SBBaseClasses.defaultExceptionHandler(e, state.self.getInternalObjectID()))
                    {
                        throw e;
                    }

                    { Object[] tempObjectArray = new Object[]{ext};SBUtils.freeAndNil(tempObjectArray); ext = (TElSftpVendorIDExtension)tempObjectArray[0]; }
                }
            }

            // This check runs after every extension, not once at the end. An empty charset falls
            // back to "utf8" only while UTF-8 is in use.
            String filenameCharset = this.FExtendedProperties.getFilenameCharset();
            if ((filenameCharset == null || filenameCharset.length() == 0) && this.FUseUTF8)
            {
                this.FExtendedProperties.setFilenameCharset("utf8");
            }
    }
        
}
catch (Exception e)
{
    // Any failure that is not rethrown is reported as "Invalid Packet". Both the SFTP connection
    // and the tunnel are closed, and the method returns without opening the session.
    if (SBBaseClasses.defaultExceptionHandler(e, state.self.getInternalObjectID()))
    {
        throw e;
    }

    this.doError(120842, "Invalid Packet");
    state.self.doCloseConnection();
    this.FTunnelConnection.close(false);
    return;
}

    // The newline convention is adjusted after all extensions are read, so a newline extension in
    // the packet is taken into account.
    adjustServerNewLineConvention(state);
	
	// Server flags are refreshed only when the SSH class is a TElSSHClient. Otherwise they keep
	// their earlier values.
	if (this.FTunnelConnection.getTunnel().getTunnelList().getSSHClass() instanceof TElSSHClient)
{
        String ServerName =  ((TElSSHClient)(this.FTunnelConnection.getTunnel().getTunnelList().getSSHClass())).getServerSoftwareName();
        // Any stringIndexOf result below 1 is treated as no match, so each flag is set only when
        // its marker is found.
        if (SBStrUtils.stringIndexOf(ServerName, "OpenSSH") < 1)
            this.FOpenSSHServer = false;
        else
            this.FOpenSSHServer = true;
        if (SBStrUtils.stringIndexOf(ServerName, "F-Secure") < 1)
            this.FFSecureServer = false;
        else
            this.FFSecureServer = true;
        // Any one of the three markers sets this flag.
        if  (
            (SBStrUtils.stringIndexOf(ServerName, "WS_FTP-SSH_1.0") < 1) && 
            (SBStrUtils.stringIndexOf(ServerName, "WS_FTP-SSH_6") < 1) && 
            (SBStrUtils.stringIndexOf(ServerName, "WS_FTP-SSH_7") < 1) 
            )
            this.FWSFTPServer5OrHigher = false;
        else
            this.FWSFTPServer5OrHigher = true;
        // SSHD and WinSSHD require an exact match of the whole name, unlike the substring checks
        // around them.
        if (SBStrUtils.compareStr("SSHD", ServerName) != 0)
            this.FSSHDServer = false;
        else
            this.FSSHDServer = true;
        if (SBStrUtils.compareStr("WinSSHD", ServerName) != 0)
            this.FWinSSHDServer = false;
        else
            this.FWinSSHDServer = true;
            
        if (
            (SBStrUtils.stringIndexOf(ServerName, "sshlib Globalscape") < 1) &&
            (SBStrUtils.stringIndexOf(ServerName, "sshlib GlobalSCAPE") < 1)
           )
            this.FSshlibGlobalscapeServer = false;
        else
            this.FSshlibGlobalscapeServer = true;
            
        // The leading space is part of the marker. A name where "sshlib" is not preceded by a
        // space does not set this flag.
        if (SBStrUtils.stringIndexOf(ServerName, " sshlib") < 1)
            this.FPlainSshlibServer = false;
        else
            this.FPlainSshlibServer = true;
        
        if (SBStrUtils.stringIndexOf(ServerName, "sshlibSrSshServer") < 1)
            this.FTitanMFTServer = false;
        else
            this.FTitanMFTServer = true;
            
        if (SBStrUtils.stringIndexOf(ServerName, "mod_sftp/0.9") < 1)
            this.FModSftpServer = false;
        else
            this.FModSftpServer = true;
            
        // This matches one exact version string, so a server reporting any other suffix does not
        // set the flag.
        if (SBStrUtils.stringIndexOf(ServerName, "OpenSSH_6.2p2+sftpfilecontrol-v1.3") < 1)
            this.FChaseHPServer = false;
        else
            this.FChaseHPServer = true;
            
        if (SBStrUtils.stringIndexOf(ServerName, "Maverick_SSHD") < 1)
            this.FMaverickServer = false;
        else
            this.FMaverickServer = true;
            
        if (SBStrUtils.stringIndexOf(ServerName, "CrushFTPSSHD") < 1)
            this.FCrushFTPSSHDServer = false;
        else
            this.FCrushFTPSSHDServer = true;
            
	if (SBStrUtils.stringIndexOf(ServerName, "GoAnywhere6.") < 1)
            this.FGoAnywhere6Server = false;
        else
            this.FGoAnywhere6Server = true;
            
	if (SBStrUtils.stringIndexOf(ServerName, "FileServer-V1") < 1)
            this.FOracleFileServerV1 = false;
        else
            this.FOracleFileServerV1 = true;
}


    // XOR with the sign bit turns a signed comparison into an unsigned one. This lets through only
    // versions 1 to 6. Version 0 passes the switch above but is still reported as unsupported
    // here, so doOpenConnection never runs for it.
    if  (
        (this.FSFTPVersion ^ (-2147483648)) <= (-2147483648) || 
        (this.FSFTPVersion ^ (-2147483648)) >= (-2147483641)
        )
    {
        this.doError(120841, "Unsupported Protocol Version");
        state.self.doCloseConnection();
    }
    else
    {
        // Every server flag is set before the connection is opened, so code run from
        // doOpenConnection sees them.
        this.doOpenConnection();
    }
}
finally
{
    
    {
// Only the last extType and extData buffers are released here. They are released on every exit
// path, including the early returns.
byte[][] tempObjectArray = new byte[1][];    ArrayHelper.initByteArray(tempObjectArray, 0); tempObjectArray[0] = extType; SBUtils.releaseArray(tempObjectArray); }
    
    {
byte[][] tempObjectArray = new byte[1][];    ArrayHelper.initByteArray(tempObjectArray, 0); tempObjectArray[0] = extData; SBUtils.releaseArray(tempObjectArray); }
}
}
catch (Throwable thrown)
{
    // Any Throwable, checked exceptions included, leaves the method through rethrow.
    throw rethrow(thrown);
}
}

}
