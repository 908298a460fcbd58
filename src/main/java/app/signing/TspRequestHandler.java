/*
 * Prepares a TimestampClient from the owning FileSigner's settings; senders of any other type are
 * ignored. It notifies the listener, copies the attempt count, URL and request policy, and runs
 * two signing hooks. For network URLs it also resets the signer's validation state and routes the
 * HTTPS client's certificate events to the signer. Proxy and client settings and a final hook
 * follow.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.SSL.Client.TSBSSLCertValidatorFinishedEvent;
import obnorix.SSL.Client.TSBSSLCertValidatorPreparedEvent;
import app.crypto.support.EventSender;

public final class TspRequestHandler implements MessageHandler {
    public final FileSigner owner;

    public TspRequestHandler(FileSigner owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(EventSender sender) {
        FileSigner signer = this.owner;

        boolean isTimestamp = sender instanceof TimestampClient;

        if (isTimestamp) {
            TimestampClient timestamp = !isTimestamp ? null : (TimestampClient) sender;
            ValidationEvents events = signer.eventListener;
            if ((events != null)) {
                events.fireNotification("BeforeTimestamp", "");
            }

            timestamp.maxAttempts = signer.tspAttemptCount;
            // An empty signer URL leaves the client's own URL in place.
            if (!ValueUtils.isNullOrEmpty(signer.timestampUrl)) {
                timestamp.url = signer.timestampUrl;
            }

            // The policy is held as OID text and converted; with none, an empty array is set.
            if (!ValueUtils.isNullOrEmpty(signer.tspRequestPolicy)) {
                timestamp.setReqPolicy(SBStrUtils.strToOID(signer.tspRequestPolicy));
            } else {
                timestamp.setReqPolicy(SBUtils.emptyArray());
            }

            signer.runHook(0, "MessageSigner.BeforeSign.TSPClient", timestamp);
            signer.runHook(0, "MessageSigner.BeforeSign.VirtualTSPClient", timestamp);

            if (timestamp.isNetworkUrl()) {
                // The reset comes before the three validation events are wired to the signer.
                signer.validationState.reset();
                TElHTTPSClient httpsClient = timestamp.getHttpsClient();
                httpsClient.setOnCertificateValidate(new TSBCertificateValidateEvent(signer));
                httpsClient.setOnCertValidatorPrepared(new TSBSSLCertValidatorPreparedEvent(signer));
                httpsClient.setOnCertValidatorFinished(new TSBSSLCertValidatorFinishedEvent(signer));
                HttpProxyConfigurer.configureProxy(httpsClient,
                        signer.responseState, signer.cacheState, signer.validationSettings);
                signer.applyClientSettings(httpsClient);
                signer.runHook(0, "MessageSigner.BeforeSign.HTTPSClient", httpsClient);
            }
        }
    }
}
