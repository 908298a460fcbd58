package app.signing;
import obnorix.Base.EElTCPServerError;
import obnorix.Base.EObnoRixError;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElSocket;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBString;
import obnorix.Base.TSBTCPServerAcceptEvent;
import obnorix.Base.TSBTCPServerConnectEvent;
import obnorix.Base.TSBTCPServerDisconnectEvent;
import obnorix.Base.TSBTCPServerInternalExceptionEvent;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.SAML.IDP.TElSAMLIDPPasswordMemoryAuthSource;
import obnorix.SAML.IDP.TElSimpleSAMLIdPServer;
import obnorix.SAML.IDP.TElSimpleSAMLIdPServerSessionThread;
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
import obnorix.SAML.TElSAMLSignatureHandler;
import obnorix.SAML.TElSimpleSAMLServerSessionThread;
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
import obnorix.SAML.TSBSAMLVerifyCredentialsEvent;
import obnorix.SAML.TSBSAMLXMLSignatureFoundEvent;
import obnorix.SAML.TSBSAMLXMLSignatureValidatedEvent;
import obnorix.SAML.TSBSAMLXMLSignatureValidity;
import obnorix.SAML.TSBSAMLXMLSignerPreparedEvent;
import obnorix.XML.Security.SBXMLSec;
import obnorix.XML.Security.TElXMLKeyInfoX509Data;
import obnorix.XML.Security.TElXMLSigner;

/**
 * Forwards TCP server and SAML identity-provider events to eventListener. Most callbacks do
 * nothing when no listener is set. Values the listener may change are copied back into the
 * library's by-reference arguments.
 */
public final class SamlIdpEventHandler extends SamlIdpConfig implements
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

    // May be null. Each callback checks it before firing.
    public SamlEventListener eventListener;
    public final TElSAMLIDPPasswordMemoryAuthSource passwordAuthSource;
    public final TElMemoryCertStorage certStorage2;

    public TElSimpleSAMLIdPServer idpServer;

    @Override
    public final void tsbsamlVerifyCredentialsEventCallback(EventTypes.EventSource sender,
                                                            String aCredentialType,
                                                            String aCredentialLocation,
                                                            String aCredentialData,
                                                            TSBBoolean aValid,
                                                            TSBString aErrorMessage) {
        if (eventListener != null) {
            long lConnId = -1;
            String lSessId = "";
            String lSPEntityID = "";

            // Outside a session thread the connection id stays -1 and the session id stays empty.
            if (sender instanceof TElSimpleSAMLServerSessionThread) {
                lConnId = ((TElSimpleSAMLServerSessionThread) sender).getConnectionId();
                lSessId = getCurrentSessionId(((TElSimpleSAMLServerSessionThread) sender));
                
                // The service provider's entity ID is filled in only for an IdP session thread
                // that has an identity provider with a current SP. Otherwise it stays empty.
                if (sender instanceof TElSimpleSAMLIdPServerSessionThread &&
                    ((TElSimpleSAMLIdPServerSessionThread) sender).getIdentityProvider() != null && 
                    ((TElSimpleSAMLIdPServerSessionThread) sender).getIdentityProvider().getCurrentSP() != null) 
                {
                      lSPEntityID = ((TElSimpleSAMLIdPServerSessionThread) sender).getIdentityProvider().getCurrentSP().getEntityID();
                }
            }

            // One-element arrays let the listener overwrite the result. Its values are written
            // back into aValid and aErrorMessage after the call, so a listener can accept or
            // reject the credentials and set the error text.
            boolean[] lValid = new boolean[] {aValid.value};
            String[] lErrorMessage = new String[] {aErrorMessage.value};
            eventListener.fireUserAuthVerifyCredentials(lConnId, lSessId, lSPEntityID, aCredentialType, aCredentialLocation, aCredentialData, lValid, lErrorMessage);
            aValid.value = ValueUtils.unpackBoolRef(lValid);
            aErrorMessage.value = ValueUtils.unpackStringRef(lErrorMessage);
        }
    }

    @Override
    public final void tsbsamlxmlSignatureFoundEventCallback(EventTypes.EventSource sender, String aSignedInfo, byte[] aSignedReference, byte[] aSignatureValue, boolean aRedirect, TSBBoolean aSignatureValidated, TSBBoolean aSkipCertificateVerification) {
        if (!(sender instanceof TElSAMLSignatureHandler))
            return;

        // The handler's method constants are converted to algorithm URIs for the listener.
        String lSigAlg = SBXMLSec.signatureMethodToURI((short) ((TElSAMLSignatureHandler) sender).getSignatureMethod());
        String lDigAlg = SBXMLSec.digestMethodToURI((short) ((TElSAMLSignatureHandler) sender).getDigestMethod());

        String lMessageID = "";
        long lTimestamp = -1;
        // Timestamp and message ID come from a CertStorageHolder tag. Without one they stay -1 and
        // empty.
        if (((TElSAMLSignatureHandler) sender).getTag() instanceof CertStorageHolder) {
            lTimestamp = ((CertStorageHolder) ((TElSAMLSignatureHandler) sender).getTag()).timestamp;
            lMessageID = ((CertStorageHolder) ((TElSAMLSignatureHandler) sender).getTag()).label;
        }
      
        if (eventListener != null) {
            // certStorage is shared, so it is cleared and refilled under the write lock. The
            // listener then sees only this handler's certificate. The finally block releases the
            // lock even if the listener throws.
            certStorageLock.waitToWrite();
            try {
                certStorage.clearElements();
                if (((TElSAMLSignatureHandler) sender).getCertificate() != null) {
                    StorageCopyUtils.addCertificate(((TElSAMLSignatureHandler) sender).getCertificate(), certStorage, false, true);
                }

                final boolean[] lSignatureValidated = new boolean[] {aSignatureValidated.value};
                // A signature handler carries no connection or session, so -1 and empty strings
                // fill those fields.
                eventListener.fireSignatureFound(lTimestamp, lMessageID, -1, "", "", "", aSignedInfo,
                        aSignedReference, aSignatureValue,
                        lSigAlg, lDigAlg, aRedirect, lSignatureValidated);
                
                aSignatureValidated.value = ValueUtils.unpackBoolRef(lSignatureValidated);
                // Only for non-redirect signatures whose tag is a CertStorageHolder. Every
                // registry name missing from the holder's storage is added. The indexOf check
                // keeps a name from being added twice.
                if (!aRedirect && ((TElSAMLSignatureHandler) sender).getTag() instanceof CertStorageHolder) {
                    for (int i = 0; i < SignatureRegistry.entries.size(); i++) {
                        if (((CertStorageHolder) ((TElSAMLSignatureHandler) sender).getTag()).certStorage.indexOf(SignatureRegistry.get(i).name) < 0)
                            ((CertStorageHolder) ((TElSAMLSignatureHandler) sender).getTag()).certStorage.add(SignatureRegistry.get(i).name, false);
                    }
                }
            } finally {
                certStorageLock.done();
            }
        }
        // Certificate verification is never skipped, whatever the listener or sender type.
        aSkipCertificateVerification.value = false;
    }

    @Override
    public final TSBSAMLXMLSignatureValidity
    tsbsamlxmlSignatureValidatedEventCallback(EventTypes.EventSource sender, String aSignedInfo, byte[] aSignedReference, byte[] aSignatureValue, TSBSAMLXMLSignatureValidity aValidity) {
        // Null is returned when the sender is not a signature handler or when no listener is set.
        if (!(sender instanceof TElSAMLSignatureHandler))
            return null;
        
        String lSigAlg = SBXMLSec.signatureMethodToURI((short) ((TElSAMLSignatureHandler) sender).getSignatureMethod());
        String lDigAlg = SBXMLSec.digestMethodToURI((short) ((TElSAMLSignatureHandler) sender).getDigestMethod());

        String lMessageID = "";
        long lTimestamp = -1;
        if (((TElSAMLSignatureHandler) sender).getTag() instanceof CertStorageHolder) {
            lTimestamp = ((CertStorageHolder) ((TElSAMLSignatureHandler) sender).getTag()).timestamp;
            lMessageID = ((CertStorageHolder) ((TElSAMLSignatureHandler) sender).getTag()).label;
        }

        if (eventListener != null) {
            certStorageLock.waitToWrite();
            try {
                certStorage.clearElements();
                if (((TElSAMLSignatureHandler) sender).getCertificate() != null) {
                   StorageCopyUtils.addCertificate(((TElSAMLSignatureHandler) sender).getCertificate(), certStorage, false, true);
                }

                // The library validity is passed to the listener as an int code. The code the
                // listener leaves is converted back and returned.
                int[] lValidity = {SamlHelper.validityToCode(aValidity)};
                eventListener.fireSignatureValidated(lTimestamp, lMessageID, -1, "", "", "", aSignedInfo, aSignedReference,
                        aSignatureValue, lSigAlg, lDigAlg, lValidity);
                return SamlHelper.codeToValidity(ValueUtils.unpackIntRef(lValidity));
            } finally {
                certStorageLock.done();
            }
        }
        return null;
    }

    @Override
    public final TElXMLSigner tsbsamlxmlSignerPreparedEventCallback(EventTypes.EventSource sender, TElXMLSigner aSigner) {
        // Include flags start from 0, so only the options below take effect. Each option bit maps
        // to the include bit two positions lower: 4→1, 8→2, 0x10→4, 0x20→8, 0x40→0x10. For
        // example, keyInfoOptions 0x14 gives 1|4 = 5. Option bits 1 and 2 are ignored here.
        if (aSigner.getKeyData() instanceof TElXMLKeyInfoX509Data) {
            ((TElXMLKeyInfoX509Data) aSigner.getKeyData()).setIncludeDataParams((short) 0);
            if ((SignatureFlags.keyInfoOptions & 4) == 4)
                ((TElXMLKeyInfoX509Data) aSigner.getKeyData()).setIncludeDataParams((short) (((TElXMLKeyInfoX509Data) aSigner.getKeyData()).getIncludeDataParams() |
                        1));
            if ((SignatureFlags.keyInfoOptions & 8) == 8)
                ((TElXMLKeyInfoX509Data) aSigner.getKeyData()).setIncludeDataParams((short) (((TElXMLKeyInfoX509Data) aSigner.getKeyData()).getIncludeDataParams() |
                        2));
            if ((SignatureFlags.keyInfoOptions & 0x10) == 16)
                ((TElXMLKeyInfoX509Data) aSigner.getKeyData()).setIncludeDataParams((short) (4 |
                        ((TElXMLKeyInfoX509Data) aSigner.getKeyData()).getIncludeDataParams()));
            if ((SignatureFlags.keyInfoOptions & 0x20) == 32)
                ((TElXMLKeyInfoX509Data) aSigner.getKeyData()).setIncludeDataParams((short) (((TElXMLKeyInfoX509Data) aSigner.getKeyData()).getIncludeDataParams() |
                        8));
            if ((SignatureFlags.keyInfoOptions & 0x40) == 64)
                ((TElXMLKeyInfoX509Data) aSigner.getKeyData()).setIncludeDataParams((short) (((TElXMLKeyInfoX509Data) aSigner.getKeyData()).getIncludeDataParams() |
                        0x10));
        }
        // The same signer is returned, changed in place.
        return aSigner;
    }

    @Override
    public final void tsbtcpServerAcceptEventCallback(EventTypes.EventSource sender, TElSocket aSocket, TSBBoolean aAllow) {
        if (eventListener != null) {
            // The listener can overwrite aAllow to accept or refuse the incoming socket.
            boolean[] lAllow = new boolean[] {aAllow.value};
            eventListener.fireAccept(aSocket.getRemoteIPAddress(), aSocket.getPort(), lAllow);
            aAllow.value = ValueUtils.unpackBoolRef(lAllow);
        }
    }

    @Override
    public final void tsbtcpServerConnectEventCallback(EventTypes.EventSource sender, long aConnectionId, TElSocket aSocket) {
        if (eventListener != null) {
            eventListener.fireConnect(aConnectionId, aSocket.getRemoteIPAddress(), aSocket.getPort());
        }
    }

    @Override
    public final void tsbtcpServerDisconnectEventCallback(EventTypes.EventSource sender) {
        if (eventListener != null) {
            long lConnId = -1;

            // Only an IdP session thread supplies a connection id. Any other sender reports -1.
            if (sender instanceof TElSimpleSAMLIdPServerSessionThread)
                lConnId = ((TElSimpleSAMLIdPServerSessionThread) sender).getConnectionId();

            eventListener.fireDisconnect(lConnId);
        }
    }

    @Override
    public final void tsbtcpServerInternalExceptionEventCallback(EventTypes.EventSource sender, Exception aException) {
        if (eventListener != null) {
            long lConnId = -1;
            String lSessId = "";
            if (sender instanceof TElSimpleSAMLServerSessionThread) {
                lConnId = ((TElSimpleSAMLServerSessionThread) sender).getConnectionId();
                lSessId = getCurrentSessionId(((TElSimpleSAMLServerSessionThread) sender));
            }
            // The code is taken from the server error, then from a general library error. For any
            // other exception it falls back to the same fixed code used when raising below.
            int lErrorCode = aException instanceof EElTCPServerError ?
                    ((EElTCPServerError) aException).getErrorCode() :
                    (aException instanceof EObnoRixError ?
                            ((EObnoRixError) aException).getErrorCode() :
                            425721857);
            eventListener.fireError(lConnId, lSessId, lErrorCode, false, true, aException.getMessage());
        }
        // Raised whether or not a listener was notified, so the exception always propagates from
        // this callback.
        ErrorHelper.raise(425721857, "Server listener error", aException);
        throw null;
    }

    @Override
    public final void tsbtcpServerListeningStartedEventCallback(EventTypes.EventSource sender, String aAddress, int aPort) {
        if (eventListener != null) {
            String ep = aAddress == null ? ":" : aAddress + ":";
            String port = Integer.toString(aPort);
            eventListener.fireNotification("ListeningStarted", ep == null ? port : (port == null ? ep : ep + port));
        }
    }

    @Override
    public final void tsbtcpServerListeningStoppedEventCallback(EventTypes.EventSource sender, String aAddress, int aPort) {
        if (eventListener != null) {
            // Same endpoint text as ListeningStarted, so start and stop notifications can be
            // matched.
            String ep = aAddress == null ? ":" : aAddress + ":";
            String port = Integer.toString(aPort);
            eventListener.fireNotification("ListeningStopped", ep == null ? port : (port == null ? ep : ep + port));
        }
    }

    public final void limitLoginAttempts(int loginAttemptsLimit)
    {
        loginAttemptsLimit = 3;
        idpServer.setLoginAttemptsLimit(loginAttemptsLimit);
    }

}
