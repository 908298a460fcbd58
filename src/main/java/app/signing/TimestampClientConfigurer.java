/*
 * Prepares a timestamp client for an AuthenticodeSigner. When the message is a TimestampClient, it
 * fires a BeforeTimestamp notification, copies the attempt count, server URL and request policy,
 * fixes the RFC 3161 request format and shows the client to the signer's notifyObject hook. For a
 * network URL it also resets the session's validation state, routes the HTTPS client's certificate
 * and TLS events to the signer's session, applies proxy and HTTP settings and notifies the hook a
 * second time. Messages of other types are ignored.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBTSPClient;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.SSL.Client.TSBCertificateNeededExEvent;
import obnorix.SSL.Client.TSBSSLCertValidatorFinishedEvent;
import obnorix.SSL.Client.TSBSSLCertValidatorPreparedEvent;
import obnorix.SSL.Client.TSBTLSEstablishedEvent;
import obnorix.SSL.Client.TSBTLSPrepareEvent;
import obnorix.SSL.Client.TSBTLSShutdownEvent;

public final class TimestampClientConfigurer implements MessageHandler {

    public TimestampClientConfigurer(AuthenticodeSigner outer) {
        this.signer = outer;
    }

    @Override
    public final void handleMessage(EventSource message) {
        AuthenticodeSigner outer = this.signer;
        if (message instanceof TimestampClient) {
            TimestampClient client = (TimestampClient) message;
            if (outer.eventListener != null) {
                outer.eventListener.fireNotification("BeforeTimestamp", "");
            }

            client.maxAttempts = outer.tspAttemptCount;
            // An empty server setting leaves the client's own URL in place.
            if (!ValueUtils.isNullOrEmpty(outer.timestampServer)) {
                client.url = outer.timestampServer;
            }

            // The policy string is turned into an OID; an empty setting sets an empty array as the
            // policy.
            if (!ValueUtils.isNullOrEmpty(outer.tspReqPolicy)) {
                client.setReqPolicy(SBStrUtils.strToOID(outer.tspReqPolicy));
            } else {
                client.setReqPolicy(SBUtils.emptyArray());
            }

            client.setRequestFormat(SBTSPClient.tsfRFC3161);
            // The hook is called after the settings above, so the client it receives already
            // carries them.
            outer.notifyObject(0, "AuthenticodeSigner.BeforeTrustedTimestamp.TspClient", client);
            if (client.isNetworkUrl()) {
                // Validation state and lastValidationResult (-1) are reset before the new TLS
                // events are attached, so results from an earlier connection are not read for this
                // one.
                outer.session.validationState.reset();
                TElHTTPSClient httpClient = client.getHttpClient();
                outer.session.lastValidationResult = -1;

                httpClient.setOnCertificateValidate(new TSBCertificateValidateEvent(outer.session));
                httpClient.setOnCertValidatorPrepared(new TSBSSLCertValidatorPreparedEvent(outer.session));
                httpClient.setOnCertValidatorFinished(new TSBSSLCertValidatorFinishedEvent(outer.session));
                httpClient.setOnTLSPrepare(new TSBTLSPrepareEvent(outer.session));
                httpClient.setOnTLSEstablished(new TSBTLSEstablishedEvent(outer.session));
                httpClient.setOnTLSShutdown(new TSBTLSShutdownEvent(outer.session));
                httpClient.setOnCertificateNeededEx(new TSBCertificateNeededExEvent(outer.session));
                ChainValidationConfig config = outer.session;
                // Proxy settings are applied with the session's revocation cache, validation
                // counters and log.
                HttpProxyConfigurer.configureProxy(httpClient, config.revocationCache, config.validationCounters, config.validationLog);
                outer.configureHttpClient(httpClient);
                // The second hook call comes last, so it sees the HTTPS client with events, proxy
                // and HTTP settings applied.
                outer.notifyObject(0, "AuthenticodeSigner.BeforeTrustedTimestamp.HttpClient", httpClient);
            }
        }

    }

    public final AuthenticodeSigner signer;
}
