/*
 * Holds TLS settings as plain fields, with defaults set by resetDefaults, which the constructor
 * runs. setOptionFlags and setVersionFlags rebuild the options and versions masks from an int.
 * copyFrom takes every field from another SslConfigBase. Small helpers turn protocolMode and
 * renegotiationMode into a flag and a numeric code for callers.
 */
package app.signing;

import obnorix.SSL.TSBRenegotiationAttackPreventionMode;
import obnorix.SSL.TSBSSLPredefinedConfiguration;

public class SslConfigBase extends CloneableState
{
    public short versions;
    public String cipherSuites;
    public boolean useCompression;
    public boolean useExtendedMaster;
    public String certificateName;
    public byte[] sessionId;
    public boolean useSni;
    public String sessionTicket;
    public short options;
    public TSBSSLPredefinedConfiguration predefinedConfig;
    public int clientAuthMode;
    public int authLevel;
    public int timeout;
    public boolean verifyPeer;
    public int protocolMode;
    public boolean useHeartbeat;
    public String serverName;
    public String alpnProtocols;
    public TSBRenegotiationAttackPreventionMode renegotiationMode;
    public String ecCurves;


    /**
     * Returns a new SslConfigBase set to defaults by its constructor.
     */
    @Override
    public final CloneableState newInstance()
    {
        return new SslConfigBase();
    }

    /**
     * Starts from 0 and keeps only bits 0x01 to 0x400 of flags; 0x805 gives options 5, since 0x800
     * is dropped.
     */
    public final void setOptionFlags(int flags)
    {
        options = 0;
        if ((flags & 0x01) != 0)
            options = (short)(options | 1);

        if ((flags & 0x02) != 0)
            options |= 2;

        if ((flags & 0x04) != 0)
            options |= 4;

        if ((flags & 0x08) != 0)
            options |= 8;

        if ((flags & 0x10) != 0)
            options |= 16;

        if ((flags & 0x20) != 0)
            options |= 32;

        if ((flags & 0x40) != 0)
            options |= 64;

        if ((flags & 0x80) != 0)
            options |= 128;

        if ((flags & 0x100) != 0)
            options |= 256;

        if ((flags & 0x200) != 0)
            options |= 512;

        if ((flags & 0x400) != 0)
            options |= 1024;
    }

    /**
     * versions and options both start at 16, verifyPeer starts true and timeout starts at 300;
     * SslServerConfigurer replaces options with 512 after this runs.
     */
    public final void resetDefaults()
    {
        predefinedConfig = TSBSSLPredefinedConfiguration.spcDefault;
        versions = 16;
        options = 16;
        cipherSuites = "";
        useCompression = false;
        useExtendedMaster = false;
        certificateName = "";
        sessionId = ValueUtils.resizeBytes(0, (byte[])null);
        sessionTicket = "";
        useSni = false;
        ecCurves = "";
        renegotiationMode = TSBRenegotiationAttackPreventionMode.rapmAuto;
        protocolMode = 0;
        verifyPeer = true;
        authLevel = 1;
        alpnProtocols = "";
        useHeartbeat = false;
        serverName = "";
        timeout = 300;
        clientAuthMode = 0;
    }

    @Override
    public final void copyFrom(CloneableState source)
    {
        SslConfigBase typedSource;

        // Any other type, including null, is rejected before a field is touched.
        if (!(source instanceof SslConfigBase))
        {
            ValueUtils.throwInvalidObjectType();
            throw null;
        }

        typedSource = ((SslConfigBase)source);
        predefinedConfig = typedSource.predefinedConfig;
        versions = typedSource.versions;
        cipherSuites = typedSource.cipherSuites;
        useCompression = typedSource.useCompression;
        useExtendedMaster = typedSource.useExtendedMaster;
        certificateName = typedSource.certificateName;
        // sessionId goes through ValueUtils.cloneBytes, while every other field, strings and enum
        // values included, is assigned directly.
        sessionId = ValueUtils.cloneBytes(typedSource.sessionId);
        sessionTicket = typedSource.sessionTicket;
        useSni = typedSource.useSni;
        ecCurves = typedSource.ecCurves;
        options = typedSource.options;
        renegotiationMode = typedSource.renegotiationMode;
        protocolMode = typedSource.protocolMode;
        verifyPeer = typedSource.verifyPeer;
        authLevel = typedSource.authLevel;
        alpnProtocols = typedSource.alpnProtocols;
        useHeartbeat = typedSource.useHeartbeat;
        serverName = typedSource.serverName;
        timeout = typedSource.timeout;
        clientAuthMode = typedSource.clientAuthMode;
    }

    public final boolean isTlsEnabled()
    {
        int mode = protocolMode;
        // Only modes 2, 3 and 4 count; any other value, such as the default 0, gives false.
        return mode == 2 || mode == 3 || mode == 4;
    }

    public final int getRenegotiationModeCode()
    {
        // rapmCompatible maps to 0 and rapmStrict to 1; rapmAuto, the default, and any other value
        // fall through to 2.
        if (renegotiationMode == TSBRenegotiationAttackPreventionMode.rapmCompatible)
            return 0;
        if (renegotiationMode == TSBRenegotiationAttackPreventionMode.rapmStrict)
            return 1;

        return 2;
    }

    public final int getProtocolMode()
    {
        return protocolMode;
    }

    /**
     * Same scheme as setOptionFlags but over bits 0x01 to 0x20 only; 0x41 gives versions 1.
     */
    public final void setVersionFlags(int flags)
    {
        versions = 0;
        if ((flags & 0x01) != 0)
            versions = (short)(versions | 1);

        if ((flags & 0x02) != 0)
            versions |= 2;

        if ((flags & 0x04) != 0)
            versions |= 4;

        if ((flags & 0x08) != 0)
            versions |= 8;

        if ((flags & 0x10) != 0)
            versions |= 16;

        if ((flags & 0x20) != 0)
            versions |= 32;
    }

    public SslConfigBase()
    {
        super();
        // Every field gets its default here.
        resetDefaults();
    }
}
