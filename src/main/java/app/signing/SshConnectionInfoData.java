/*
 * Captures the negotiated parameters of one SSH server connection as plain strings and numbers.
 * loadFromConnection reads them from a TElSimpleSSHServerConnectionInfo, turning algorithm indexes
 * into names through the SBSSHConstants string tables and key objects into fingerprint, algorithm
 * name and bit count. reset sets every field except hooks to an empty string or zero, with version
 * at 2, and both constructors start from it. copyFrom copies all fields but hooks, and hooks is a
 * list filled only through addHook, so it can differ between two instances whose other fields are
 * equal.
 */
package app.signing;

import java.util.ArrayList;

import obnorix.SSH.SBSSHConstants;
import obnorix.SSH.Server.TElSimpleSSHServerConnectionInfo;

public final class SshConnectionInfoData extends CloneableState {
    public String cipherServerToClient;
    public String cipherClientToServer;
    public int keyBitsServerToClient;
    public int keyBitsClientToServer;
    public String macServerToClient;
    public String macClientToServer;
    public String serverKeyFingerprint;
    public String serverKeyAlgorithm;
    public int serverKeyBits;
    public String clientKeyFingerprint;
    public String clientKeyAlgorithm;
    public int clientKeyBits;
    public String kexAlgorithm;
    public int kexBits;
    public String publicKeyAlgorithm;
    public String compressionServerToClient;
    public String compressionClientToServer;
    public short version;
    public String clientSoftwareName;
    public String kexLines;
    public String address;
    public int port;
    /**
     * Stays null until the first addHook call; reset and copyFrom leave it alone.
     */
    public ArrayList hooks;

    @Override
    public final CloneableState newInstance() {
    	return new SshConnectionInfoData();
    }
    
    public SshConnectionInfoData(){
    	this.reset();
    }
    
    /**
     * All fields other than address and port keep their reset values, so this differs from a
     * default instance only in those two.
     */
    public SshConnectionInfoData(final long sessionInternalId, final int virtualPort , final String address){
        this.reset();
        this.address = address;
        this.port = virtualPort;
    }

    /**
     * Any source that is not an SshConnectionInfoData, null included, goes to
     * ValueUtils.throwInvalidObjectType and no field changes; otherwise each field is taken over
     * as is, strings by reference.
     */
    @Override
    public final void copyFrom(CloneableState source) {
        if(!( source instanceof SshConnectionInfoData))
            ValueUtils.throwInvalidObjectType();
        else {
            this.cipherServerToClient       = (source instanceof SshConnectionInfoData ? (SshConnectionInfoData) source : null).cipherServerToClient;
            this.cipherClientToServer       = (source instanceof SshConnectionInfoData ? (SshConnectionInfoData) source : null).cipherClientToServer;
            this.keyBitsServerToClient      = (source instanceof SshConnectionInfoData ? (SshConnectionInfoData) source : null).keyBitsServerToClient;
            this.keyBitsClientToServer      = (source instanceof SshConnectionInfoData ? (SshConnectionInfoData) source : null).keyBitsClientToServer;
            this.macServerToClient          = (source instanceof SshConnectionInfoData ? (SshConnectionInfoData) source : null).macServerToClient;
            this.macClientToServer          = (source instanceof SshConnectionInfoData ? (SshConnectionInfoData) source : null).macClientToServer;
            this.serverKeyFingerprint       = (source instanceof SshConnectionInfoData ? (SshConnectionInfoData) source : null).serverKeyFingerprint;
            this.serverKeyAlgorithm         = (source instanceof SshConnectionInfoData ? (SshConnectionInfoData) source : null).serverKeyAlgorithm;
            this.serverKeyBits              = (source instanceof SshConnectionInfoData ? (SshConnectionInfoData) source : null).serverKeyBits;
            this.clientKeyFingerprint       = (source instanceof SshConnectionInfoData ? (SshConnectionInfoData) source : null).clientKeyFingerprint;
            this.clientKeyAlgorithm         = (source instanceof SshConnectionInfoData ? (SshConnectionInfoData) source : null).clientKeyAlgorithm;
            this.clientKeyBits              = (source instanceof SshConnectionInfoData ? (SshConnectionInfoData) source : null).clientKeyBits;
            this.kexAlgorithm               = (source instanceof SshConnectionInfoData ? (SshConnectionInfoData) source : null).kexAlgorithm;
            this.kexBits                    = (source instanceof SshConnectionInfoData ? (SshConnectionInfoData) source : null).kexBits;
            this.publicKeyAlgorithm         = (source instanceof SshConnectionInfoData ? (SshConnectionInfoData) source : null).publicKeyAlgorithm;
            this.compressionServerToClient  = (source instanceof SshConnectionInfoData ? (SshConnectionInfoData) source : null).compressionServerToClient;
            this.compressionClientToServer  = (source instanceof SshConnectionInfoData ? (SshConnectionInfoData) source : null).compressionClientToServer;
            this.version                    = (short) (source instanceof SshConnectionInfoData ? (SshConnectionInfoData) source : null).version;
            this.clientSoftwareName         = (source instanceof SshConnectionInfoData ? (SshConnectionInfoData) source : null).clientSoftwareName;
            (source instanceof SshConnectionInfoData ? (SshConnectionInfoData) source : null).getClass();
            (source instanceof SshConnectionInfoData ? (SshConnectionInfoData) source : null).getClass();
            this.kexLines                   = (source instanceof SshConnectionInfoData ? (SshConnectionInfoData) source : null).kexLines;
            (source instanceof SshConnectionInfoData ? (SshConnectionInfoData) source : null).getClass();
            (source instanceof SshConnectionInfoData ? (SshConnectionInfoData) source : null).getClass();
            this.address                    = (source instanceof SshConnectionInfoData ? (SshConnectionInfoData) source : null).address;
            this.port                       = (source instanceof SshConnectionInfoData ? (SshConnectionInfoData) source : null).port;
        }
    }

    /**
     * Creates the hooks list on first use, so callers need no null check before adding; a null
     * hook is added like any other item.
     */
    public final void addHook(ConfigMarker hook) {
    	if(this.hooks == null) {
    		this.hooks = new ArrayList();
    	}

    	this.hooks.add(hook);
    }

    /**
     * Fills the fields from info; a null info fails on the first getter call.
     */
    public final void loadFromConnection(final TElSimpleSSHServerConnectionInfo info) {
        this.address                    = info.getAddress();
        this.port                       = info.getPort();

        // Each index is range checked before the table lookup: a cipher index outside 0 to 36,
        // such as -1, gives an empty name rather than an out of bounds array access. The two
        // directions are looked up separately, so they can name different ciphers.
        if(info.getEncryptionAlgorithmSC() < 0 || info.getEncryptionAlgorithmSC() > 36)
            this.cipherServerToClient   = "";
        else
            this.cipherServerToClient   = obnorix.SSH.SBSSHConstants.SSH2CipherStrings[info.getEncryptionAlgorithmSC()];

        if(info.getEncryptionAlgorithmCS() < 0 || info.getEncryptionAlgorithmCS() > 36)
            this.cipherClientToServer   = "";
        else
            this.cipherClientToServer   = obnorix.SSH.SBSSHConstants.SSH2CipherStrings[info.getEncryptionAlgorithmCS()];

        // Key bit counts are copied as reported, with no range check.
        this.keyBitsServerToClient      = info.getEncryptionKeyBitsSC();
        this.keyBitsClientToServer      = info.getEncryptionKeyBitsCS();

        // MAC indexes are accepted from 0 to 20; anything else gives an empty name.
        if(info.getMacAlgorithmSC() < 0 || info.getMacAlgorithmSC() > 20)
            this.macServerToClient      = "";
        else
            this.macServerToClient      = obnorix.SSH.SBSSHConstants.SSH2MacStrings[info.getMacAlgorithmSC()];

        if(info.getMacAlgorithmCS() < 0 || info.getMacAlgorithmCS() > 20)
            this.macClientToServer      = "";
        else
            this.macClientToServer      = obnorix.SSH.SBSSHConstants.SSH2MacStrings[info.getMacAlgorithmCS()];

        // With a server key present the fingerprint is its SHA-256 string form; with none, the
        // three server key fields are cleared to empty and zero.
        if(info.getServerKey() != null) {
            this.serverKeyFingerprint   = info.getServerKey().getFingerprintSHA256String();
            // Algorithm codes 0 to 3 map to RSA, DSS, ECDSA and EdDSA; any other code leaves
            // serverKeyAlgorithm holding whatever it had before.
            switch(info.getServerKey().getAlgorithm()) {
                case 0:
                    this.serverKeyAlgorithm = "RSA";
                    break;
                case 1:
                    this.serverKeyAlgorithm = "DSS";
                    break;
                case 2:
                    this.serverKeyAlgorithm = "ECDSA";
                    break;
                case 3:
                    this.serverKeyAlgorithm = "EdDSA";
            }

            this.serverKeyBits          = info.getServerKey().getBits();
        } else {
            this.serverKeyFingerprint   = "";
            this.serverKeyAlgorithm     = "";
            this.serverKeyBits          = 0;
        }

        // Handled like the server key: without a client key the fingerprint and algorithm are
        // empty strings and the bit count is zero.
        if(info.getClientKey() != null) {
            this.clientKeyFingerprint   = info.getClientKey().getFingerprintSHA256String();
            // Same mapping as for the server key; an unmapped code keeps the previous
            // clientKeyAlgorithm.
            switch(info.getClientKey().getAlgorithm()) {
                case 0:
                    this.clientKeyAlgorithm = "RSA";
                    break;
                case 1:
                    this.clientKeyAlgorithm = "DSS";
                    break;
                case 2:
                    this.clientKeyAlgorithm = "ECDSA";
                    break;
                case 3:
                    this.clientKeyAlgorithm = "EdDSA";
            }

            this.clientKeyBits          = info.getClientKey().getBits();
        } else {
            this.clientKeyFingerprint   = "";
            this.clientKeyAlgorithm     = "";
            this.clientKeyBits          = 0;
        }

        // Kex indexes are accepted from 0 to 28; outside that range the name is empty.
        if(info.getKexAlgorithm() < 0 || info.getKexAlgorithm() > 28)
            this.kexAlgorithm           = "";
        else
            this.kexAlgorithm           = obnorix.SSH.SBSSHConstants.SSH2KexStrings[info.getKexAlgorithm()];

        this.kexBits                    = info.getKexBits();
        // Public key algorithm indexes are accepted from 0 to 40; outside that range the name is
        // empty.
        if(info.getPublicKeyAlgorithm() < 0 || info.getPublicKeyAlgorithm() > 40)
            this.publicKeyAlgorithm     = "";
        else
            this.publicKeyAlgorithm     = obnorix.SSH.SBSSHConstants.SSH2PublicStrings[info.getPublicKeyAlgorithm()];

        // Compression indexes are accepted only from 0 to 2, for each direction separately.
        if(info.getCompressionAlgorithmSC() < 0 || info.getCompressionAlgorithmSC() > 2)
            this.compressionServerToClient = "";
        else
            this.compressionServerToClient = obnorix.SSH.SBSSHConstants.SSH2CompStrings[info.getCompressionAlgorithmSC()];

        if(info.getCompressionAlgorithmCS() < 0 || info.getCompressionAlgorithmCS() > 2)
            this.compressionClientToServer = "";
        else
            this.compressionClientToServer = obnorix.SSH.SBSSHConstants.SSH2CompStrings[info.getCompressionAlgorithmCS()];

        // The cast keeps the low 16 bits, so the stored version matches the reported one only
        // while it lies within short range.
        this.version                    = (short) info.getVersion();
        // clientSoftwareName and kexLines are stored exactly as the connection info reports them,
        // without checks.
        this.clientSoftwareName         = info.getClientSoftwareName();
        info.getTotalBytesSent();
        info.getTotalBytesReceived();
        this.kexLines                   = info.getKexLines();
        info.getCloseReason();
    }

    /**
     * Gives each field its starting value; hooks is not touched, so hooks added earlier survive a
     * reset.
     */
    public final void reset() {
        this.cipherServerToClient       = "";
        this.cipherClientToServer       = "";
        this.keyBitsServerToClient      = 0;
        this.keyBitsClientToServer      = 0;
        this.macServerToClient          = "";
        this.macClientToServer          = "";
        this.serverKeyFingerprint       = "";
        this.serverKeyAlgorithm         = "";
        this.serverKeyBits              = 0;
        this.clientKeyFingerprint       = "";
        this.clientKeyAlgorithm         = "";
        this.clientKeyBits              = 0;
        this.kexAlgorithm               = "";
        this.kexBits                    = 0;
        this.publicKeyAlgorithm         = "";
        this.compressionServerToClient  = "";
        this.compressionClientToServer  = "";
        this.version                    = (short) 2;
        this.clientSoftwareName         = "";
        this.kexLines                   = "";
        this.address                    = "";
        this.port                       = 0;
    }
}
