/*
 * Handles a message only if it is a TimestampClient and ignores every other type. It fills the
 * request from the SigningService's timestamp settings. For network URLs, it also readies the
 * request's HTTPS client and attaches it to the service.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.HTTP.Client.TElHTTPSClient;
import app.crypto.support.DestructibleObject;

public final class TimestampRequestHandler implements app.signing.MessageHandler
{
    public final app.signing.SigningService client;

    @Override
    public void handleMessage(DestructibleObject message)
    {
        if (message instanceof TimestampClient)
        {
            TimestampClient request = message instanceof TimestampClient ? (TimestampClient)message : null;

            app.signing.SigningService owner = this.client;
            if (owner.listener != null)
            {
                // The listener hears "BeforeTimestamp" before any settings are applied to the
                // request.
                owner.listener.fireNotification("BeforeTimestamp", "");
            }

            // The attempt count is always copied, even when zero.
            request.maxAttempts = owner.tspAttemptCount;

            // An empty service URL keeps whatever url the request already holds.
            if (!app.signing.ValueUtils.isNullOrEmpty(owner.tspServiceUrl))
            {
                request.url = owner.tspServiceUrl;
            }

            if (!app.signing.ValueUtils.isNullOrEmpty(owner.tspReqPolicy))
            {
                request.setReqPolicy(SBStrUtils.strToOID(owner.tspReqPolicy));
            }
            else
            {
                // With no policy configured, an empty array replaces any policy set earlier.
                request.setReqPolicy(SBUtils.emptyArray());
            }

            if (request.isNetworkUrl())
            {
                // The service's TLS state is reset before the new client is attached. The client
                // then validates certificates automatically and gets the service's proxy and
                // validation settings.
                owner.tlsState.reset();
                TElHTTPSClient httpClient = request.getHttpsClient();
                httpClient.setAutoValidateCertificates(true);
                HttpProxyConfigurer.configureProxy(httpClient,
                    owner.validationState,
                    owner.signatureState,
                    owner.tlsValidationState);
                owner.attachClient(httpClient);
            }
        }
    }

    public TimestampRequestHandler(app.signing.SigningService client)
    {
        this.client = client;
    }
}
