/*
 * Prepares a timestamp client from the owning engine's settings before it sends a request, and
 * ignores any other event source. It sends a BeforeTimestamp notification and copies the attempt
 * count, server URL and policy OID. For network URLs it also resets the owner's validation state
 * and routes the HTTPS client's certificate-validation events to the owner. Finally it applies the
 * proxy settings and hands the client to owner.applyHttpsClient.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.SSL.Client.TSBSSLCertValidatorFinishedEvent;
import obnorix.SSL.Client.TSBSSLCertValidatorPreparedEvent;

public final class TimestampHandler implements MessageHandler
{
    public final MessageTimestamperEngine owner;

    @Override
    public final void handleMessage(Components.EventSource source)
    {
        TElHTTPSClient resolver;

        final boolean isTimestampClient = source instanceof TimestampClient;
        TimestampClient tsp = null;

        if (isTimestampClient)
            tsp = (TimestampClient) source;

        if (!isTimestampClient)
            return;

        if (owner.listener != null)
            owner.listener.fireNotification("BeforeTimestamp", "");

        tsp.maxAttempts = owner.attemptCount;

        // An empty server setting keeps the client's own URL; an empty policy clears the policy to
        // an empty array instead.
        if (!ValueUtils.isNullOrEmpty(owner.tspServer))
            tsp.url = owner.tspServer;

        if (!ValueUtils.isNullOrEmpty(owner.tspPolicy))
            tsp.setReqPolicy(SBStrUtils.strToOID(owner.tspPolicy));
        else
            tsp.setReqPolicy(SBUtils.emptyArray());

        if (tsp.isNetworkUrl())
        {
            owner.validationState.reset5();
            resolver = tsp.getHttpsClient();
            resolver.setOnCertificateValidate(new TSBCertificateValidateEvent(owner));
            resolver.setOnCertValidatorPrepared(new TSBSSLCertValidatorPreparedEvent(owner));
            resolver.setOnCertValidatorFinished(new TSBSSLCertValidatorFinishedEvent(owner));

            HttpProxyConfigurer.configureProxy(resolver, owner.componentState, owner.resourceTracker,
                    owner.validatorConfig);

            owner.applyHttpsClient(resolver);
        }
    }

    public TimestampHandler(MessageTimestamperEngine _owner)
    {
        super();
        owner = _owner;
    }
}
