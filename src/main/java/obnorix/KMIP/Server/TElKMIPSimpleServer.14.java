package obnorix.KMIP.Server;

import support.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.HTTP.Server.TSBSimpleHTTPSServerPreparedHeadersEvent;
import obnorix.KMIP.EElKMIPError;
import obnorix.SSL.Server.TElSessionPool;
import obnorix.SSL.Server.TSBAuthenticationLevel;
import obnorix.SSL.Server.TSBSimpleSSLServerRemoteDecryptEvent;
import obnorix.SSL.Server.TSBSimpleSSLServerRemoteSignEvent;
import obnorix.SSL.TSBRenegotiationAttackPreventionMode;
import obnorix.SSL.TSBRenegotiationStartEvent;

/**
 * A class that implements a simple KMIP server.
 */
public class TElKMIPSimpleServer extends TSBBaseObject {


    


    public void setOnPreparedHeaders(TSBSimpleHTTPSServerPreparedHeadersEvent value) {
        // The call is made on value, so passing null throws NullPointerException. The field itself
        // is created with the object and is never null here.
        value.fpcDeepCopy(FOnPreparedHeaders);
    }


    public void setOnRNGRetrieve(TSBKMIPSimpleServerRNGRetrieveEvent value) {
        value.fpcDeepCopy(FOnRNGRetrieve);
    }


    public void setOnRNGSeed(TSBKMIPSimpleServerRNGSeedEvent value) {
        value.fpcDeepCopy(FOnRNGSeed);
    }


    public void setOnReCertify(TSBKMIPBuiltInReCertifyEvent value) {
        value.fpcDeepCopy(FOnReCertify);
    }


    public void setOnRecoverObject(TSBKMIPSimpleServerRecoverObjectEvent value) {
        value.fpcDeepCopy(FOnRecoverObject);
    }


    public void setOnRekey(TSBKMIPBuiltInRekeyEvent value) {
        value.fpcDeepCopy(FOnRekey);
    }


    public void setOnRekeyKeyPair(TSBKMIPBuiltInRekeyKeyPairEvent value) {
        value.fpcDeepCopy(FOnRekeyKeyPair);
    }


    public void setOnRemoteDecrypt(TSBSimpleSSLServerRemoteDecryptEvent value) {
        value.fpcDeepCopy(FOnRemoteDecrypt);
    }


    public void setOnRemoteSign(TSBSimpleSSLServerRemoteSignEvent value) {
        value.fpcDeepCopy(FOnRemoteSign);
    }


    public void setOnRemoveObject(TSBKMIPBuiltInRemoveObjectEvent value) {
        value.fpcDeepCopy(FOnRemoveObject);
    }


    public void setOnRenegotiationStart(TSBRenegotiationStartEvent value) {
        value.fpcDeepCopy(FOnRenegotiationStart);
    }


    public void setOnRequest(TSBKMIPSimpleServerRequestEvent value) {
        value.fpcDeepCopy(FOnRequest);
    }


    public void setOnResponse(TSBKMIPSimpleServerResponseEvent value) {
        value.fpcDeepCopy(FOnResponse);
    }


    public void setOnRevokeObject(TSBKMIPSimpleServerRevokeObjectEvent value) {
        value.fpcDeepCopy(FOnRevokeObject);
    }


    public void setOnSSLError(TSBErrorEvent value) {
        value.fpcDeepCopy(FOnSSLError);
    }


    public void setOnSign(TSBKMIPBuiltInSignEvent value) {
        value.fpcDeepCopy(FOnSign);
    }


    public void setOnValidate(TSBKMIPSimpleServerValidateEvent value) {
        value.fpcDeepCopy(FOnValidate);
    }


    public void setOnVerify(TSBKMIPBuiltInVerifyEvent value) {
        value.fpcDeepCopy(FOnVerify);
    }


    public void setOnVerifyMAC(TSBKMIPBuiltInVerifyMACEvent value) {
        value.fpcDeepCopy(FOnVerifyMAC);
    }

    /**
     * This property allows to limit server's outgoing data transmission speed.
     */
    public final void setOutgoingSpeedLimit(int value) {
        // FKMIPTransport starts as null. This and the other forwarding setters throw
        // NullPointerException until a transport has been assigned.
        TElKMIPTLSServerTransport transport = FKMIPTransport;
        transport.setOutgoingSpeedLimit(value);
    }


    public void setReadOnly(boolean value) {
        FReadOnly = value;
    }


    public final void setRenegotiationAttackPreventionMode(TSBRenegotiationAttackPreventionMode value) {
        TElKMIPTLSServerTransport transport = FKMIPTransport;
        transport.setRenegotiationAttackPreventionMode(value);
    }


    public final boolean setResponseHeader(long connectedClient, String header, String value) {
        boolean result = false;
        // A null transport also fails this instanceof test, so this method returns false instead
        // of throwing.
        if (!(FKMIPTransport instanceof TElKMIPHTTPServerTransport))
            return false;


        result = ((TElKMIPHTTPServerTransport) FKMIPTransport).setResponseHeader(connectedClient, header, value);
        return result;
    }


	
    /**
     * Sets the level of SSL authentication required from the client.
     */
    public final void setSSLAuthenticationLevel(TSBAuthenticationLevel value) {
        // Forwarded straight to the current transport and not stored here. A transport rebuilt by
        // setUseHTTP does not get this value from this class.
        FKMIPTransport.setSSLAuthenticationLevel(value);
    }

    /**
     * Specifies whether a particular cipher suite can be used for the SSL authentication.
     */
    public final void setSSLCipherSuite(short cipherSuite, boolean value) {
        FKMIPTransport.setSSLCipherSuite(cipherSuite, value);
    }

    /**
     * Sets the priority of a particular cipher suite.
     */
    public final void setSSLCipherSuitePriority(short cipherSuite, int value) {
        FKMIPTransport.setSSLCipherSuitePriority(cipherSuite, value);
    }

    /**
     * Setting this property to True forces the server socket to request client certificate on TLS connect.
     */
    public final void setSSLClientAuthentication(boolean value) {
        FKMIPTransport.setSSLClientAuthentication(value);
    }

    /**
     * Specifies whether a particular compression algorithm can be used for the SSL authentication.
     */
    public final void setSSLCompressionAlgorithm(short algorithm, boolean value) {
        FKMIPTransport.setSSLCompressionAlgorithm(algorithm, value);
    }

    /**
     * Sets the ForceCertificateChain option of the server socket.
     */
    public final void setSSLForceCertificateChain(boolean value) {
        FKMIPTransport.setSSLForceCertificateChain(value);
    }

    /**
     * The options which control the SSL authentication process.
     */
    public final void setSSLOptions(short value) {
        FKMIPTransport.setSSLOptions(value);
    }

    /**
     * A session pool used for SSL sessions.
     */
    public final void setSSLSessionPool(TElSessionPool value) {
        FKMIPTransport.setSSLSessionPool(value);
    }

    /**
     * Specifies which SSL versions can be used for the SSL authentication.
     */
    public final void setSSLVersions(short value) {
        FKMIPTransport.setSSLVersions(value);
    }

    /**
     * A session pool used by the server.
     */
    public final void setSessionPool(TElSessionPool value) {
        FKMIPTransport.setSessionPool(value);
    }

    /**
     * Specifies the session timeout.
     */
    public final void setSessionTimeout(int value) {
        TElKMIPTLSServerTransport transport = FKMIPTransport;
        transport.setSessionTimeout(value);
    }

    /**
     * Specifies the timeout of the transport.
     */
    public final void setTimeout(int value) {
        TElKMIPTLSServerTransport transport = FKMIPTransport;
        transport.setTimeout(value);
    }

    /**
     * Specifies whether we should use the "chunked" transfer encoding.
     */
    public final void setUseChunkedTransfer(boolean value) {
        // This is only stored. It reaches an HTTP transport the next time start runs while the
        // transport is inactive.
        FUseChunkedTransfer = value;
    }

    /**
     * Specifies whether we should use a compressed transfer encoding.
     */
    public final void setUseCompression(boolean value) {
        // This is only stored. It reaches an HTTP transport, together with FCompressionLevel, the
        // next time start runs while the transport is inactive.
        FUseCompression = value;
    }

    /**
     * Specifies whether the component should use the HTTP transport. Cannot be changed while the server is active.
     */
    public final void setUseHTTP(boolean value)
            throws Exception {
        // The check runs before the value is compared, so it throws while active even when the
        // value would not change.
        if (FKMIPTransport.getActive())
            throw new Exception("Cannot be changed while the server is active");


        // The transport is rebuilt only when the mode actually changes. Setting the same value
        // twice keeps the current transport object.
        if (FUseHTTP != value) {
            FUseHTTP = value;
            createTransport();
        }
    }

    /**
     * Specifies whether the component may use IPv6 protocol for network transfers or not.
     */
    public final void setUseIPv6(boolean value) {
        FKMIPTransport.setUseIPv6(value);
    }

    /**
     * This property defines whether the server should use TLS for KMIP protocol or not.
     */
    public final void setUseTLS(boolean value) {
        FKMIPTransport.setUseTLS(value);
    }

    /**
     * Call this method to start the server on the given port.
     * The server must be initialized before calling this method.
     */
    public final void start(int port) {
        TElDumper dumper = SBDumper.Dumper;
        // Logging runs only when a dumper exists and its level ordinal is not zero. Otherwise the
        // message strings are never built.
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper startDumper = SBDumper.Dumper;
            TSBDumperDetailLevel detailLevel = TSBDumperDetailLevel.ddlDebug;
            startDumper.writeString(detailLevel, getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "Start", "Start server");
            TElDumper portDumper = SBDumper.Dumper;
            String objectID = getInternalObjectID();
            String[] message = new String[1];
            ArrayHelper.initStrings(message, 0);
            message[0] = "";
            String portText = SBStrUtils.intToStr(port);
            // The message slot is filled with the prefix plus the port, e.g. port 5696 gives
            // "ListenPort: 5696".
            ArrayHelper.concatTo("ListenPort: ", portText, message);
            portDumper.writeString(detailLevel, objectID, "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "Start", message[0]);
        }
        // Both versions at zero mean the server was never initialized; a nonzero value in either
        // one passes. The check runs after the log entries, so a refused start is still logged.
        if (FMajorProtocolVersion == 0 && FMinorProtocolVersion == 0)
            throw new EElKMIPError("Server must be initialized");


        // If the transport is already active, the call does nothing and the new port is ignored.
        // It does not restart the server.
        if (!FKMIPTransport.getActive()) {
            // HTTP settings are kept in fields and copied to the transport only here, just before
            // it starts. Changing them after start has no effect until the server is stopped and
            // started again. Keeping them in fields also lets them survive a transport swap in
            // setUseHTTP.
            if (FKMIPTransport instanceof TElKMIPHTTPServerTransport) {
                ((TElKMIPHTTPServerTransport) FKMIPTransport).setAuthRealm(FAuthRealm);
                ((TElKMIPHTTPServerTransport) FKMIPTransport).setAuthBasic(FAuthBasic);
                ((TElKMIPHTTPServerTransport) FKMIPTransport).setAllowKeepAlive(FAllowKeepAlive);
                ((TElKMIPHTTPServerTransport) FKMIPTransport).setAuthDigest(FAuthDigest);
                ((TElKMIPHTTPServerTransport) FKMIPTransport).setAuthDigestExpire(FAuthDigestExpire);
                ((TElKMIPHTTPServerTransport) FKMIPTransport).setAllowWebSockets(FAllowWebSockets);
                ((TElKMIPHTTPServerTransport) FKMIPTransport).setAllowCustomRequests(FAllowCustomRequests);
                ((TElKMIPHTTPServerTransport) FKMIPTransport).setAllowOptionsResponseWithoutAuth(FAllowOptionsResponseWithoutAuth);
                ((TElKMIPHTTPServerTransport) FKMIPTransport).setUseChunkedTransfer(FUseChunkedTransfer);
                ((TElKMIPHTTPServerTransport) FKMIPTransport).setUseCompression(FUseCompression);
                ((TElKMIPHTTPServerTransport) FKMIPTransport).setCompressionLevel(FCompressionLevel);
            }


            FKMIPTransport.start(port);
        }
    }

    /**
     * Stops the server.
     */
    public final void stop() {
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "Stop", "Stop server");
        // This forwards the call whether or not the transport is active. Whether a repeated stop
        // is harmless is up to the transport.
        FKMIPTransport.stop();
    }

    // Fields
    protected TSBSimpleHTTPSServerPreparedHeadersEvent FOnPreparedHeaders = new TSBSimpleHTTPSServerPreparedHeadersEvent();
    protected TSBRenegotiationStartEvent FOnRenegotiationStart = new TSBRenegotiationStartEvent();
    protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
    protected TSBSimpleSSLServerRemoteSignEvent FOnRemoteSign = new TSBSimpleSSLServerRemoteSignEvent();
    protected TSBSimpleSSLServerRemoteDecryptEvent FOnRemoteDecrypt = new TSBSimpleSSLServerRemoteDecryptEvent();
    protected TSBKMIPSimpleServerRequestEvent FOnRequest = new TSBKMIPSimpleServerRequestEvent();
    protected TSBKMIPSimpleServerResponseEvent FOnResponse = new TSBKMIPSimpleServerResponseEvent();
    protected TSBKMIPBuiltInRekeyEvent FOnRekey = new TSBKMIPBuiltInRekeyEvent();
    protected TSBKMIPBuiltInRekeyKeyPairEvent FOnRekeyKeyPair = new TSBKMIPBuiltInRekeyKeyPairEvent();
    protected TSBKMIPBuiltInReCertifyEvent FOnReCertify = new TSBKMIPBuiltInReCertifyEvent();
    protected TSBKMIPBuiltInRemoveObjectEvent FOnRemoveObject = new TSBKMIPBuiltInRemoveObjectEvent();
    protected TSBKMIPBuiltInSignEvent FOnSign = new TSBKMIPBuiltInSignEvent();
    protected TSBKMIPBuiltInVerifyEvent FOnVerify = new TSBKMIPBuiltInVerifyEvent();
    protected TSBKMIPBuiltInVerifyMACEvent FOnVerifyMAC = new TSBKMIPBuiltInVerifyMACEvent();
    protected TSBKMIPSimpleServerRevokeObjectEvent FOnRevokeObject = new TSBKMIPSimpleServerRevokeObjectEvent();
    protected TSBKMIPSimpleServerRecoverObjectEvent FOnRecoverObject = new TSBKMIPSimpleServerRecoverObjectEvent();
    protected TSBKMIPSimpleServerValidateEvent FOnValidate = new TSBKMIPSimpleServerValidateEvent();
    protected TSBKMIPSimpleServerRNGRetrieveEvent FOnRNGRetrieve = new TSBKMIPSimpleServerRNGRetrieveEvent();
    protected TSBKMIPSimpleServerRNGSeedEvent FOnRNGSeed = new TSBKMIPSimpleServerRNGSeedEvent();
    protected boolean FUseHTTP = false;
    protected boolean FReadOnly = false;
    /**
     * Zero in both version fields is the "not initialized" marker that start checks for.
     */
    protected int FMajorProtocolVersion = 0;
    protected int FMinorProtocolVersion = 0;
    /**
     * This stays null until a transport is created. setUseHTTP replaces it, so callers must not
     * keep a reference across a mode change.
     */
    protected TElKMIPTLSServerTransport FKMIPTransport = null;
    protected String FAuthRealm = "ObnoRix";
    /**
     * These HTTP options apply only when the transport is a TElKMIPHTTPServerTransport. start
     * copies them over and ignores them for other transports.
     */
    protected boolean FAllowKeepAlive = true;
    protected boolean FAuthBasic = false;
    protected boolean FAuthDigest = false;
    protected int FAuthDigestExpire = 20;
    protected boolean FAllowWebSockets = false;
    protected boolean FAllowCustomRequests = false;
    protected boolean FAllowOptionsResponseWithoutAuth = false;
    protected boolean FUseChunkedTransfer = false;
    protected boolean FUseCompression = false;
    protected int FCompressionLevel = 6;

}
