package app.signing;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBTCPServerAcceptEvent;
import obnorix.Base.TSBTCPServerConnectEvent;
import obnorix.Base.TSBTCPServerDisconnectEvent;
import obnorix.Base.TSBTCPServerInternalExceptionEvent;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.SAML.IDP.TElSAMLIDPPasswordMemoryAuthSource;
import obnorix.SAML.IDP.TElSAMLServiceProviderInfo;
import obnorix.SAML.IDP.TElSimpleSAMLIdPServer;
import obnorix.SAML.IDP.TSBSAMLAuthSourceValidateCredentialEvent;
import obnorix.SAML.IDP.TSBSAMLAuthnContextAttemptFailedEvent;
import obnorix.SAML.IDP.TSBSAMLAuthnContextAttemptSucceededEvent;
import obnorix.SAML.IDP.TSBSAMLChooseAuthnContextEvent;
import obnorix.SAML.IDP.TSBSAMLIdPAssertionPreparedEvent;
import obnorix.SAML.IDP.TSBSAMLIdPAuthnRequestReceivedEvent;
import obnorix.SAML.IDP.TSBSAMLIdPLoginFormPreparedEvent;
import obnorix.SAML.IDP.TSBSAMLIdPLoginFormReceivedEvent;
import obnorix.SAML.IDP.TSBSAMLIdPLogoutCompletedEvent;
import obnorix.SAML.IDP.TSBSAMLIdPLogoutRequestReceivedEvent;
import obnorix.SAML.IDP.TSBSAMLIdPLogoutResponsePreparedEvent;
import obnorix.SAML.IDP.TSBSAMLIdPServiceProviderInfoUpdateEvent;
import obnorix.SAML.TElSAMLEndpoint;
import obnorix.SAML.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAML.TSBSAMLBindingXMLReceivedEvent;
import obnorix.SAML.TSBSAMLErrorEvent;
import obnorix.SAML.TSBSAMLMessagePreparedEvent;
import obnorix.SAML.TSBSAMLMessageReceivedEvent;
import obnorix.SAML.TSBSAMLMetadataPreparedEvent;
import obnorix.SAML.TSBSAMLRedirectSignatureFoundEvent;
import obnorix.SAML.TSBSAMLRedirectSignatureValidatedEvent;
import obnorix.SAML.TSBSAMLResourceCloseEvent;
import obnorix.SAML.TSBSAMLResourceOpenEvent;
import obnorix.SAML.TSBSAMLResourceReadEvent;
import obnorix.SAML.TSBSAMLResourceRequestedEvent;
import obnorix.SAML.TSBSAMLResourceWriteEvent;
import obnorix.SAML.TSBSAMLRetrieveSessionStateEvent;
import obnorix.SAML.TSBSAMLSaveSessionStateEvent;
import obnorix.SAML.TSBSAMLSecurityHandlerWorkCompletedEvent;
import obnorix.SAML.TSBSAMLSessionEvent;
import obnorix.SAML.TSBSAMLSessionInfoNeededEvent;
import obnorix.SAML.TSBSAMLSignatureHandlerPreparedEvent;
import obnorix.SAML.TSBSAMLSignatureValidationPolicy;
import obnorix.SAML.TSBSAMLVerifyCredentialsEvent;
import obnorix.SAML.TSBSAMLXMLSignatureFoundEvent;
import obnorix.SAML.TSBSAMLXMLSignatureValidatedEvent;
import obnorix.SAML.TSBSAMLXMLSignerPreparedEvent;

/**
 * Receives the SAML identity provider server's TCP and SAML events and, through configure, copies
 * service provider entries, identity provider endpoints, security options and user accounts into
 * idpServer.
 */
public final class SamlIdpEventHandler extends SamlEventBase implements
    TSBErrorEvent.Callback,
    TSBTCPServerAcceptEvent.Callback,
    TSBTCPServerConnectEvent.Callback,
    TSBTCPServerDisconnectEvent.Callback,
    TSBTCPServerInternalExceptionEvent.Callback,
    TSBTCPServerListeningStartedEvent.Callback,
    TSBTCPServerListeningStoppedEvent.Callback,
    TSBSAMLAuthSourceValidateCredentialEvent.Callback,
    TSBSAMLAuthnContextAttemptFailedEvent.Callback,
    TSBSAMLAuthnContextAttemptSucceededEvent.Callback,
    TSBSAMLChooseAuthnContextEvent.Callback,
    TSBSAMLIdPAssertionPreparedEvent.Callback,
    TSBSAMLIdPAuthnRequestReceivedEvent.Callback,
    TSBSAMLIdPLoginFormPreparedEvent.Callback,
    TSBSAMLIdPLoginFormReceivedEvent.Callback,
    TSBSAMLIdPLogoutCompletedEvent.Callback,
    TSBSAMLIdPLogoutRequestReceivedEvent.Callback,
    TSBSAMLIdPLogoutResponsePreparedEvent.Callback,
    TSBSAMLIdPServiceProviderInfoUpdateEvent.Callback,
    TSBSAMLBindingXMLPreparedEvent.Callback,
    TSBSAMLBindingXMLReceivedEvent.Callback,
    TSBSAMLErrorEvent.Callback,
    TSBSAMLMessagePreparedEvent.Callback,
    TSBSAMLMessageReceivedEvent.Callback,
    TSBSAMLMetadataPreparedEvent.Callback,
    TSBSAMLRedirectSignatureFoundEvent.Callback,
    TSBSAMLRedirectSignatureValidatedEvent.Callback,
    TSBSAMLResourceCloseEvent.Callback,
    TSBSAMLResourceOpenEvent.Callback,
    TSBSAMLResourceReadEvent.Callback,
    TSBSAMLResourceRequestedEvent.Callback,
    TSBSAMLResourceWriteEvent.Callback,
    TSBSAMLRetrieveSessionStateEvent.Callback,
    TSBSAMLSaveSessionStateEvent.Callback,
    TSBSAMLSecurityHandlerWorkCompletedEvent.Callback,
    TSBSAMLSessionEvent.Callback,
    TSBSAMLSessionInfoNeededEvent.Callback,
    TSBSAMLSignatureHandlerPreparedEvent.Callback,
    TSBSAMLVerifyCredentialsEvent.Callback,
    TSBSAMLXMLSignatureFoundEvent.Callback,
    TSBSAMLXMLSignatureValidatedEvent.Callback,
    TSBSAMLXMLSignerPreparedEvent.Callback {

    public final TElSAMLIDPPasswordMemoryAuthSource passwordAuthSource;

    public final UserCollection accounts;
    // Must be assigned before configure runs, since configure reads and writes it throughout.
    public TElSimpleSAMLIdPServer idpServer;

    public final void configure() {
        try {
            ArrayList arraylist = new ArrayList();
            // First pass: group service provider entries by entity ID and attach each entry as an
            // endpoint of its kind.
            for (int i = 0, l = sessions.items.size(); i < l; i++) {
                SamlEndpointSettings session = sessions.getEndpoint(i);
                TElSAMLServiceProviderInfo serviceProviderInfo = null;
                // Entries sharing an entity ID, compared with Checks.textEquals, are merged into
                // one provider record, so three entries for one provider give one
                // TElSAMLServiceProviderInfo holding three endpoints.
                for (int j = 0, ll = arraylist.getCount(); j < ll; j++) {
                    if (Checks.textEquals(((TElSAMLServiceProviderInfo) arraylist.get(j)).getEntityID(), session.entityId)) {
                        serviceProviderInfo = (TElSAMLServiceProviderInfo) arraylist.get(j);
                        break;
                    }
                }
                if (serviceProviderInfo == null) {
                    serviceProviderInfo = new TElSAMLServiceProviderInfo();
                    serviceProviderInfo.setEntityID(session.entityId);
                    arraylist.add_2(serviceProviderInfo);
                }

                TElSAMLEndpoint endpoint = new TElSAMLEndpoint();
                endpoint.setLocation(session.getLocation());
                endpoint.setBinding((short) SamlBindings.bindingToFlag(session.getBinding()));

                // The index comes from the attached endpoint when one exists, otherwise from the
                // binding field.
                if (session.endpoint != null) {
                    endpoint.set_Index(session.endpoint.get_Index());
                } else {
                    endpoint.set_Index(session.binding);
                }

                // Every endpoint starts as non-default, and the second pass marks at most one per
                // kind.
                endpoint.setIsDefault(false);
                endpoint.setPriority(session.getPriority());
                // Service provider endpoint kinds: 1 assertion consumer, 2 single logout, 3 artifact resolution
                switch (session.order) {
                    case 1:
                        serviceProviderInfo.addAssertionConsumerService(endpoint);
                        break;
                    case 2:
                        serviceProviderInfo.addSingleLogoutService(endpoint);
                        break;
                    case 3:
                        serviceProviderInfo.addArtifactResolutionService(endpoint);
                        break;
                    default:
                        // raiseError is expected to throw. The throw null after it ends the branch
                        // and would raise a NullPointerException if raiseError ever returned.
                        Checks.raiseError(30408716, "SP endpoint of unsupported type encountered".concat(" (" + Integer.toString(session.order) + ")"));
                        throw null;
                }
            }

            // These starting values stay in effect only when no provider supplies a default single
            // sign-on or single logout endpoint.
            short preferredSingleSignOnBinding = 16;
            short preferredSingleLogoutBinding = 8;

            // Second pass: for each provider, mark the highest-priority endpoint of each kind as
            // default, then register the provider.
            for (int i = 0, l = arraylist.getCount(); i < l; i++) {
                TElSAMLServiceProviderInfo serviceProviderInfo = (TElSAMLServiceProviderInfo) arraylist.get(i);

                // The endpoint with the highest priority becomes the default one
                int defaultIndex = -1;
                // Starting at -1 means only endpoints with priority 0 or higher can win. The
                // strict comparison keeps the earliest endpoint on a tie, e.g. priorities 3, 5, 5
                // mark index 1.
                int maxPriority = -1;
                for (int j = 0, ll = serviceProviderInfo.getSingleLogoutServiceCount(); j < ll; j++) {
                    if (serviceProviderInfo.getSingleLogoutServices(j).getPriority() > maxPriority) {
                        maxPriority = serviceProviderInfo.getSingleLogoutServices(j).getPriority();
                        defaultIndex = j;
                    }
                }
                if (defaultIndex >= 0) {
                    serviceProviderInfo.getSingleLogoutServices(defaultIndex).setIsDefault(true);
                    preferredSingleLogoutBinding = serviceProviderInfo.getSingleLogoutServices(defaultIndex).getBinding();
                }

                defaultIndex = -1;
                maxPriority = -1;
                for (int j = 0, ll = serviceProviderInfo.getArtifactResolutionServiceCount(); j < ll; j++) {
                    if (serviceProviderInfo.getArtifactResolutionServices(j).getPriority() > maxPriority) {
                        maxPriority = serviceProviderInfo.getArtifactResolutionServices(j).getPriority();
                        defaultIndex = j;
                    }
                }
                if (defaultIndex >= 0) {
                    serviceProviderInfo.getArtifactResolutionServices(defaultIndex).setIsDefault(true);
                }

                defaultIndex = -1;
                maxPriority = -1;
                for (int j = 0, ll = serviceProviderInfo.getAssertionConsumerServiceCount(); j < ll; j++) {
                    if (serviceProviderInfo.getAssertionConsumerServices(j).getPriority() > maxPriority) {
                        maxPriority = serviceProviderInfo.getAssertionConsumerServices(j).getPriority();
                        defaultIndex = j;
                    }
                }
                if (defaultIndex >= 0) {
                    serviceProviderInfo.getAssertionConsumerServices(defaultIndex).setIsDefault(true);
                    preferredSingleSignOnBinding = serviceProviderInfo.getAssertionConsumerServices(defaultIndex).getBinding();
                }

                // arraylist.get(i) is the same object as serviceProviderInfo, so the default flags
                // set above are registered with it.
                idpServer.addServiceProvider((TElSAMLServiceProviderInfo) arraylist.get(i));
                // These are set inside the per-provider loop, so each provider overwrites the
                // server-wide preferred bindings. After the loop the values come from the last
                // provider that had a default endpoint of that kind. A provider without one keeps
                // the value left by the previous provider, or the starting value.
                idpServer.setPreferredSingleSignOnResponseBinding(preferredSingleSignOnBinding);
                idpServer.setPreferredSingleLogoutResponseBinding(preferredSingleLogoutBinding);
            }

            // These are cleared first so the duplicate checks below compare only against entries
            // from this call, and the binding sums start from zero.
            idpServer.setSingleSignOnService("");
            idpServer.setSingleLogoutService("");
            idpServer.setArtifactResolutionService("");
            idpServer.setAttributeQueryService("");
            idpServer.setSingleSignOnServiceBindings((short) 0);
            idpServer.setSingleLogoutServiceBindings((short) 0);
            for (int i = 0, l = endpoints.items.size(); i < l; i++) {
                SamlEndpointSettings endpoint0 = endpoints.getEndpoint(i);
                String serviceUrl;

                // Absolute http or https locations are used unchanged. Any other location is
                // joined to the server URL with one slash between them, e.g. a base ending in "/"
                // plus "sso" or "/sso" both give the base without its slash followed by "/sso".
                if (SBStrUtils.stringStartsWith(endpoint0.getLocation(), "http://")
                        || SBStrUtils.stringStartsWith(endpoint0.getLocation(), "https://")) {
                    serviceUrl = endpoint0.getLocation();
                } else {
                    // Relative locations are resolved against the server URL
                    String baseUrl = idpServer.getURL();
                    if (SBStrUtils.stringEndsWith(baseUrl, "/")) {
                        baseUrl = Checks.substring(0, (baseUrl != null ? baseUrl.length() : 0) - 1, baseUrl);
                    }
                    if (!SBStrUtils.stringStartsWith(endpoint0.getLocation(), "/")) {
                        baseUrl = baseUrl != null ? baseUrl.concat("/") : "/";
                    }
                    String location = endpoint0.getLocation();
                    // With no server URL, a location starting with "/" is used as is, and any
                    // other location gets the leading "/" set just above.
                    if (baseUrl == null) {
                        serviceUrl = location;
                    } else if (location != null) {
                        serviceUrl = baseUrl.concat(location);
                    } else {
                        serviceUrl = baseUrl;
                    }
                }
                // Identity provider endpoint kinds: 2 single logout, 3 artifact resolution, 4 attribute query, 5 single sign-on
                switch (endpoint0.order) {
                    case 5:
                        // A kind may appear more than once only if every entry resolves to the
                        // same URL. Each such entry adds its binding flag to that kind's binding
                        // value.
                        if (idpServer.getSingleSignOnService() != null
                                && idpServer.getSingleSignOnService().length() > 0
                                && !Checks.textEquals(idpServer.getSingleSignOnService(), serviceUrl)) {
                            Checks.raiseError(30408717, "Multiple endpoints of the same kind are not supported");
                            throw null;
                        }
                        idpServer.setSingleSignOnService(serviceUrl);
                        idpServer.setSingleSignOnServiceBindings((short) (idpServer.getSingleSignOnServiceBindings()
                                + SamlBindings.bindingToFlag(endpoint0.getBinding())));
                        break;
                    case 2:
                        if (idpServer.getSingleLogoutService() != null
                                && idpServer.getSingleLogoutService().length() > 0
                                && !Checks.textEquals(idpServer.getSingleLogoutService(), serviceUrl)) {
                            Checks.raiseError(30408717, "Multiple endpoints of the same kind are not supported");
                            throw null;
                        }
                        idpServer.setSingleLogoutService(serviceUrl);
                        idpServer.setSingleLogoutServiceBindings((short) (idpServer.getSingleLogoutServiceBindings()
                                + SamlBindings.bindingToFlag(endpoint0.getBinding())));
                        break;
                    case 3:
                        if (idpServer.getArtifactResolutionService() != null
                                && idpServer.getArtifactResolutionService().length() > 0
                                && !Checks.textEquals(idpServer.getArtifactResolutionService(), serviceUrl)) {
                            Checks.raiseError(30408717, "Multiple endpoints of the same kind are not supported");
                            throw null;
                        }
                        // Artifact resolution accepts only binding value 1, the SOAP binding named
                        // in the error, and no binding flag is stored for this kind.
                        if (endpoint0.getBinding() != 1) {
                            Checks.raiseError(30408706, "Only SOAP bindings are supported for ArtifactResolutionService endpoints");
                            throw null;
                        }
                        idpServer.setArtifactResolutionService(serviceUrl);
                        break;
                    case 4:
                        if (idpServer.getAttributeQueryService() != null
                                && idpServer.getAttributeQueryService().length() > 0
                                && !Checks.textEquals(idpServer.getAttributeQueryService(), serviceUrl)) {
                            Checks.raiseError(30408717, "Multiple endpoints of the same kind are not supported");
                            throw null;
                        }
                        // No binding is recorded for the attribute query service.
                        idpServer.setAttributeQueryService(serviceUrl);
                        break;
                    default:
                        Checks.raiseError(30408716, "SP endpoint of unsupported type encountered".concat(" (" + Integer.toString(endpoint0.order) + ")"));
                        throw null;
                }
            }

            // Option bits 1<<19, 1<<20 and 1<<21 switch assertion signing, response signing and
            // assertion encryption, each tested on its own.
            idpServer.setSignAssertions((securityFlags.options & 524288) == 524288);
            idpServer.setSignResponse((securityFlags.options & 1048576) == 1048576);
            idpServer.setEncryptAssertions((securityFlags.options & 2097152) == 2097152);
            idpServer.setMetadataURL(idpServer.getMetadataURL());

            TSBSAMLSignatureValidationPolicy validationPolicy;
            // Values 1 to 3 pick an explicit policy, while 0, negatives and anything above 3 fall
            // back to svpAuto.
            switch (securityFlags.validationPolicy) {
                case 1:
                    validationPolicy = TSBSAMLSignatureValidationPolicy.svpValidate;
                    break;
                case 2:
                    validationPolicy = TSBSAMLSignatureValidationPolicy.svpRequire;
                    break;
                case 3:
                    validationPolicy = TSBSAMLSignatureValidationPolicy.svpIgnore;
                    break;
                default:
                    validationPolicy = TSBSAMLSignatureValidationPolicy.svpAuto;
                    break;
            }
            idpServer.setSignatureValidationPolicy(validationPolicy);

            // Every account is registered by name with its password. An email-format name
            // identifier is added only when the email is non-empty.
            for (int i = 0, l = accounts.items.size(); i < l; i++) {
                this.passwordAuthSource.add(accounts.getUser(i).account.getName(), accounts.getUser(i).getPassword());
                String email = accounts.getUser(i).account.getEmail();
                if (email != null && email.length() > 0) {
                    this.passwordAuthSource.setIdentifier(accounts.getUser(i).account.getName(), "urn:oasis:names:tc:SAML:2.0:nameid-format:email", accounts.getUser(i).account.getEmail(), true);
                }
            }
        } catch (Throwable undeclared) {
            // Any failure, including the errors raised above, is passed to rethrow$, and whatever
            // that returns is thrown.
            throw rethrow$(undeclared);
        }
    }

}
