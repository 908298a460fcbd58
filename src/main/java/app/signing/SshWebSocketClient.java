/*
 * Opens a WebSocket connection through the inherited HTTPS client and relays incoming traffic to a
 * WebSocketEvents handler. wireEventHandlers registers this object for redirects and for the point
 * where the HTTPS client hands over its WebSocket client. That callback adds the sub-protocols and
 * extensions held in the two string fields and installs the pong, text and binary callbacks.
 * connect stores the sub-protocol list and starts the upgrade; on a 101 reply it starts a
 * WebSocketReader with the connection's client, socket and handler. setup must supply the handler
 * before connect, because the reader receives it at that point.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElSocket;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.HTTP.Client.TElWebSocketClient;
import obnorix.HTTP.Client.TSBHTTPBeforeWebSocketClientUsedEvent;
import obnorix.HTTP.Client.TSBHTTPRedirectionEvent;
import obnorix.HTTP.Client.TSBWebSocketClientSession;
import obnorix.HTTP.TElWebSocketExtension;
import obnorix.HTTP.TElWebSocketSubProtocol;
import obnorix.HTTP.TSBWSBinaryDataEvent;
import obnorix.HTTP.TSBWSPongEvent;
import obnorix.HTTP.TSBWSTextDataEvent;
import app.crypto.support.DestructibleObject;

public final class SshWebSocketClient extends HttpRequest implements TSBHTTPBeforeWebSocketClientUsedEvent.Callback, TSBWSBinaryDataEvent.Callback,
        TSBWSPongEvent.Callback, TSBWSTextDataEvent.Callback {
    /**
     * Both fields hold comma-separated lists of name or name;params items, which are parsed when
     * the WebSocket client is about to be used.
     */
    public String subProtocols;
    public String extensions;
    public TElWebSocketClient webSocketClient;
    public TElSocket socket;
    public WebSocketReader worker;
    /**
     * May be null, in which case every relay method drops its event.
     */
    public WebSocketEvents handler;

    @Override
    public final void setProperty(String k, String v) {
        if (ValueUtils.equalsIgnoreCaseNullable(k, "Extensions")) {
            extensions = v;
        } else {
            super.setProperty(k, v);
        }
    }

    @Override
    public final void reset5() throws ClassNotFoundException {
        // Base state is reset first, and then both lists are emptied.
        super.reset5();
        subProtocols = "";
        extensions = "";
    }

    @Override
    public final void wireEventHandlers() {
        configureHttpsClient(httpsClient);
        httpsClient.setOnRedirection(new TSBHTTPRedirectionEvent(this));
        httpsClient.setOnBeforeWebSocketClientUsed(new TSBHTTPBeforeWebSocketClientUsedEvent(this));
    }

    public final void clearHeaders() {
        subProtocols = "";
        extensions = "";
    }

    @Override
    public final void tsbhttpRedirectionEventCallback(DestructibleObject Sender, String URL, TSBString NewLocation, TSBBoolean Accept) {
        // Lets the HTTPS client follow the redirect to NewLocation.
        Accept.value = true;
    }

    @Override
    public final void tsbwsBinaryDataEventCallback(DestructibleObject Sender, byte[] Data, boolean Repeated) {
        if (handler != null) {
            handler.fireBinaryData(Data, Repeated);
        }
    }

    @Override
    public final void tsbwsPongEventCallback(DestructibleObject Sender) {
        if (handler != null) {
            handler.fireKeepAliveResponse();
        }
    }

    @Override
    public final void tsbwsTextDataEventCallback(DestructibleObject Sender, String Data, boolean Repeated) {
        if (handler != null) {
            handler.fireTextData(Data, Repeated);
        }
    }

    @Override
    public final void handleRemoteSignResult(String KeyId, String Algorithm, String HashAlgorithm, String[] StatusList) {
        if (handler != null) {
            handler.fireExternalSign("", KeyId, Algorithm, HashAlgorithm, StatusList);
        }
    }

    @Override
    public final void tsbhttpBeforeWebSocketClientUsedEventCallback(DestructibleObject Sender, TElWebSocketClient WSClient, TElHTTPSClient HTTPSClient) throws ClassNotFoundException {
        int cnt;
        int i;
        String[] sub;
        if (!SBStrUtils.stringIsEmpty(subProtocols)) {
            sub = SBStrUtils.stringSplit(subProtocols, ',', true);
            if (sub != null) {
                cnt = sub.length;
            } else {
                cnt = 0;
            }
            for (i = 0; i < cnt - 1 + 1; i++) {
                String value = ValueUtils.trimNullable(sub[i]);
                // Splits at the first ';' only when it is not the first character. For example, '
                // chat; v=2 ' gives name 'chat' and params 'v=2', while ';x' stays whole as the
                // name with empty params.
                int idx = ValueUtils.indexOfString(value, ";");
                String name;
                String params;
                if (idx > 0) {
                    name = ValueUtils.substringRange(0, idx, value);
                    params = ValueUtils.trimNullable(ValueUtils.substringFrom(idx + 1, value));
                } else {
                    name = value;
                    params = "";
                }
                TElWebSocketSubProtocol sp = new TElWebSocketSubProtocol();
                sp.setName(name);
                sp.setActive(true);
                sp.setParamStr(params);
                WSClient.getSubProtocols().add(sp);
            }
        }
        // Extensions use the same item syntax as sub-protocols.
        if (!SBStrUtils.stringIsEmpty(extensions)) {
            sub = SBStrUtils.stringSplit(extensions, ',', true);
            if (sub != null) {
                cnt = sub.length;
            } else {
                cnt = 0;
            }
            for (i = 0; i < cnt - 1 + 1; i++) {
                String value = ValueUtils.trimNullable(sub[i]);
                int idx = ValueUtils.indexOfString(value, ";");
                String name;
                String params;
                if (idx > 0) {
                    name = ValueUtils.substringRange(0, idx, value);
                    params = ValueUtils.trimNullable(ValueUtils.substringFrom(idx + 1, value));
                } else {
                    name = value;
                    params = "";
                }
                TElWebSocketExtension ext = new TElWebSocketExtension();
                ext.setName(name);
                ext.setActive(true);
                ext.setParamStr(params);
                WSClient.getExtensions().add(ext);
            }
        }
        // These callbacks route the client's pong, text and binary frames back to the relay
        // methods above.
        WSClient.setOnPong(new TSBWSPongEvent(this));
        WSClient.setOnTextData(new TSBWSTextDataEvent(this));
        WSClient.setOnBinaryData(new TSBWSBinaryDataEvent(this));
    }

    @Override
    public final void validateChain(String BeginMarker, String EndMarker, boolean[] InnerChainValid) {
        if (handler != null) {
            handler.fireTLSCertValidate(BeginMarker, EndMarker, InnerChainValid);
        }
    }

    public final void connect(String url, String subProtos) {
        int ret;
        // A null or empty url fails at once with the shown error code, before any state changes.
        if (ValueUtils.isNullOrEmpty(url)) {
            ValueUtils.throwHexError(1048577, "No address specified");
        }
        // Pending entries are cleared before a new connection starts.
        clearPending();
        try {
            subProtocols = subProtos;
            // Passes the HTTPS client out under this event name before the upgrade begins.
            notifyComponentEvent(0, "CWebSocketClient.BeforeConnect.HTTPSClient", httpsClient);
            TSBWebSocketClientSession[] sess = new TSBWebSocketClientSession[1];
            sess[0] = new TSBWebSocketClientSession();
            ret = httpsClient.startWS(url, sess[0]);
            webSocketClient = sess[0].WSClient;
            socket = sess[0].Socket;
            // 101 = Switching Protocols
            if (ret != 101) {
                // Any other status becomes the error code of the thrown error; a 404 reply, for
                // example, fails with code 404 and no reader is started.
                ValueUtils.throwHexError(ret, "Connection failed");
            }
            // The reader takes the handler as it is at this moment, so a later setup call does not
            // reach it.
            worker = new WebSocketReader(webSocketClient, socket, handler);
            worker.resume();
        } catch (OperationException ex) {
            // Any reader still set, including one left from an earlier connect, is stopped and
            // cleared before the OperationException propagates unchanged.
            if (worker != null) {
                worker.terminate();
                worker = null;
            }
            throw ex;
        } catch (Exception ex2) {
            if (worker != null) {
                worker.terminate();
                worker = null;
            }
            // Other exceptions go to CodeUtils.throwWithMessage with a fixed connection-failure
            // message.
            CodeUtils.throwWithMessage(ex2, "Connection failed");
        }
    }

    @Override
    public final void setup(Object eventParams) {
        // Objects of any other type are ignored and leave the current handler in place.
        if (eventParams instanceof WebSocketEvents) {
            handler = (WebSocketEvents) eventParams;
        }
    }

    @Override
    public final String getProperty(String k) {
        if (ValueUtils.equalsIgnoreCaseNullable(k, "Extensions")) {
            return extensions;
        } else {
            return super.getProperty(k);
        }
    }

    public SshWebSocketClient(Object owner, Object transience) {
        super(owner, transience);
        // Starts with empty sub-protocol and extension lists.
        clearHeaders();
    }
} // End SshWebSocketClient
