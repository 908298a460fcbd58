package app.signing;
import java.util.Date;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.Base.TSBTCPServerAcceptEvent;
import obnorix.Base.TSBTCPServerConnectEvent;
import obnorix.Base.TSBTCPServerDisconnectEvent;
import obnorix.Base.TSBTCPServerInternalExceptionEvent;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.SAML.IDP.TElSAMLIDPPasswordMemoryAuthSource;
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
import obnorix.SAML.TElSAMLAssertionElement;
import obnorix.SAML.TElSAMLAttributeElement;
import obnorix.SAML.TElSAMLAttributeStatementElement;
import obnorix.SAML.TElSAMLAttributeType;
import obnorix.SAML.TElSAMLAuthnRequestElement;
import obnorix.SAML.TElSAMLAuthnStatementElement;
import obnorix.SAML.TElSAMLID;
import obnorix.SAML.TElSAMLNameIDElement;
import obnorix.SAML.TElSAMLStatementAbstractType;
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
import obnorix.SAML.TSBSAMLXMLSignerPreparedEvent;

/**
 * Forwards ObnoRix server and SAML IdP events to eventListener. It flattens library objects
 * into strings and single-element arrays, then copies any by-reference values the listener changed
 * back into the library's holders.
 */
public final class SamlIdpEventHandler extends SamlEventBase implements TSBErrorEvent.Callback,
        TSBTCPServerAcceptEvent.Callback, TSBTCPServerConnectEvent.Callback, TSBTCPServerDisconnectEvent.Callback,
        TSBTCPServerInternalExceptionEvent.Callback, TSBTCPServerListeningStartedEvent.Callback,
        TSBTCPServerListeningStoppedEvent.Callback, TSBSAMLAuthSourceValidateCredentialEvent.Callback,
        TSBSAMLAuthnContextAttemptFailedEvent.Callback, TSBSAMLAuthnContextAttemptSucceededEvent.Callback,
        TSBSAMLChooseAuthnContextEvent.Callback, TSBSAMLIdPAssertionPreparedEvent.Callback,
        TSBSAMLIdPAuthnRequestReceivedEvent.Callback, TSBSAMLIdPLoginFormPreparedEvent.Callback,
        TSBSAMLIdPLoginFormReceivedEvent.Callback, TSBSAMLIdPLogoutCompletedEvent.Callback,
        TSBSAMLIdPLogoutRequestReceivedEvent.Callback, TSBSAMLIdPLogoutResponsePreparedEvent.Callback,
        TSBSAMLIdPServiceProviderInfoUpdateEvent.Callback, TSBSAMLBindingXMLPreparedEvent.Callback,
        TSBSAMLBindingXMLReceivedEvent.Callback, TSBSAMLErrorEvent.Callback, TSBSAMLMessagePreparedEvent.Callback,
        TSBSAMLMessageReceivedEvent.Callback, TSBSAMLMetadataPreparedEvent.Callback,
        TSBSAMLRedirectSignatureFoundEvent.Callback, TSBSAMLRedirectSignatureValidatedEvent.Callback,
        TSBSAMLResourceCloseEvent.Callback, TSBSAMLResourceOpenEvent.Callback, TSBSAMLResourceReadEvent.Callback,
        TSBSAMLResourceRequestedEvent.Callback, TSBSAMLResourceWriteEvent.Callback,
        TSBSAMLRetrieveSessionStateEvent.Callback, TSBSAMLSaveSessionStateEvent.Callback,
        TSBSAMLSecurityHandlerWorkCompletedEvent.Callback, TSBSAMLSessionEvent.Callback,
        TSBSAMLSessionInfoNeededEvent.Callback, TSBSAMLSignatureHandlerPreparedEvent.Callback,
        TSBSAMLVerifyCredentialsEvent.Callback, TSBSAMLXMLSignatureFoundEvent.Callback,
        TSBSAMLXMLSignatureValidatedEvent.Callback, TSBSAMLXMLSignerPreparedEvent.Callback {
    public final TElMemoryCertStorage certStorage2;

    public final TElSAMLIDPPasswordMemoryAuthSource passwordAuthSource;
    // May be null. Every callback shown here does nothing at all while it is unset.
    public SamlEventListener eventListener;

    @Override
    public final void tsbsamlIdPAssertionPreparedEventCallback(RtlTypes.DestructibleObject destructibleObject, TElSAMLAssertionElement assertionElement) {
        if (eventListener != null) {
            // Senders that are not server session threads report a connection id of -1.
            long connectionId = destructibleObject instanceof TElSimpleSAMLServerSessionThread
                    ? ((TElSimpleSAMLServerSessionThread) destructibleObject).getConnectionId() : -1;
            String sessionID = "";
            String authRequestID = "";
            // Starts as null, unlike the other IdP callbacks. It stays null when there is no
            // current session and becomes "" when a session exists without a last SP.
            String lastSP = null;
            if (destructibleObject instanceof TElSimpleSAMLIdPServerSessionThread) {
                final TElSimpleSAMLIdPServerSessionThread thread = (TElSimpleSAMLIdPServerSessionThread) destructibleObject;
                if (thread.getIdentityProvider() != null &&
                        thread.getIdentityProvider().getCurrentSession() != null) {
                    authRequestID = thread.getIdentityProvider().getCurrentSession().getAuthnRequestID();
                    sessionID = thread.getIdentityProvider().getCurrentSession().getSession();
                    if (thread.getIdentityProvider().getCurrentSession().getLastSP() != null)
                        lastSP = thread.getIdentityProvider().getCurrentSession().getLastSP().getEntityID();
                    else
                        lastSP = "";
                }
            }
            String authnContextRefs = "";
            String attributes = "";
            String authnStatements = "";
            String sessionIndexes = "";
            String authnInstants = "";
            // Builds four parallel CRLF-separated lists, adding one entry per authn statement.
            // Attribute statements feed only the attributes text. Other statement kinds are
            // ignored.
            for (int idx = 0; idx < assertionElement.getStatementCount(); idx++) {
                if (assertionElement.getStatement(idx) instanceof TElSAMLAuthnStatementElement) {
                    // A separator is added only once the list already has text, so the first entry
                    // never starts with a line break.
                    if (sessionIndexes != null && sessionIndexes.length() > 0)
                        sessionIndexes = (sessionIndexes == null) ? ("\r\n") : (sessionIndexes.concat("\r\n"));
                    final TElSAMLStatementAbstractType statement4 = assertionElement.getStatement(idx);
                    final String stringValue4 = ((statement4 instanceof TElSAMLAuthnStatementElement) ? ((TElSAMLAuthnStatementElement) statement4) : (null)).getSessionIndex();
                    sessionIndexes = ((sessionIndexes != null) ? ((stringValue4 != null) ? (sessionIndexes.concat(stringValue4)) : (sessionIndexes)) : (stringValue4));
                    if (authnInstants != null && authnInstants.length() > 0)
                        authnInstants = (authnInstants == null) ? ("\r\n") : (authnInstants.concat("\r\n"));
                    final TElSAMLStatementAbstractType statement5 = assertionElement.getStatement(idx);
                    final Date dateTimeValue = ((statement5 instanceof TElSAMLAuthnStatementElement) ? ((TElSAMLAuthnStatementElement) statement5) : (null)).getAuthnInstant();
                    final String stringValue5 = ValueUtils.formatDateTime(dateTimeValue);
                    authnInstants = ((authnInstants != null) ? ((stringValue5 != null) ? (authnInstants.concat(stringValue5)) : (authnInstants)) : (stringValue5));
                    // Despite its name, this list collects each statement's SessionNotOnOrAfter,
                    // not the statement itself.
                    if (authnStatements != null && authnStatements.length() > 0)
                        authnStatements = (authnStatements == null) ? ("\r\n") : (authnStatements.concat("\r\n"));
                    final TElSAMLStatementAbstractType statement7 = assertionElement.getStatement(idx);
                    final Date dateTimeValue2 = ((statement7 instanceof TElSAMLAuthnStatementElement) ? ((TElSAMLAuthnStatementElement) statement7) : (null)).getSessionNotOnOrAfter();
                    final String stringValue7 = ValueUtils.formatDateTime(dateTimeValue2);
                    authnStatements = ((authnStatements != null) ? ((stringValue7 != null) ? (authnStatements.concat(stringValue7)) : (authnStatements)) : (stringValue7));
                    if (authnContextRefs != null && authnContextRefs.length() > 0)
                        authnContextRefs = (authnContextRefs == null) ? ("\r\n") : (authnContextRefs.concat("\r\n"));
                    TElSAMLStatementAbstractType statement8 = assertionElement.getStatement(idx);
                    // A statement without an AuthnContext contributes a single space rather than
                    // nothing. The list therefore becomes non-empty, and the next statement still
                    // gets its CRLF separator.
                    final String stringValue8 = (((statement8 instanceof TElSAMLAuthnStatementElement) ?
                            ((TElSAMLAuthnStatementElement) statement8) : (null)).getAuthnContext() != null)
                            ? (((((statement8 = assertionElement.getStatement(idx)) instanceof TElSAMLAuthnStatementElement) ? ((TElSAMLAuthnStatementElement) statement8) : (null)).getAuthnContext().getAuthnContextClassRef())) : (" ");
                    authnContextRefs = ((authnContextRefs != null) ? ((stringValue8 != null) ? (authnContextRefs.concat(stringValue8)) : (authnContextRefs)) : (stringValue8));
                } else if (assertionElement.getStatement(idx) instanceof TElSAMLAttributeStatementElement) {
                    for (int idx2 = 0; idx2 < ((TElSAMLAttributeStatementElement) assertionElement.getStatement(idx)).getAttributeCount(); idx2++) {
                        if (((TElSAMLAttributeStatementElement) assertionElement.getStatement(idx)).getAttribute(idx2) instanceof TElSAMLAttributeElement) {
                            TElSAMLAttributeType attribute = ((TElSAMLAttributeStatementElement) assertionElement.getStatement(idx)).getAttribute(idx2);
                            final TElSAMLAttributeElement stype = (!(attribute instanceof TElSAMLAttributeElement) ? null : ((TElSAMLAttributeElement) attribute));
                            String stringValue9 = "";
                            // With zero values the loop is skipped, and the attribute is emitted
                            // as "name=" with nothing after it.
                            for (int idx3 = 0; idx3 <= (stype.getValueCount() - 1); idx3++) {
                                final String stringValue10 = stype.getValue(idx3).getValue();
                                // Null values are skipped. Values are joined with ";" and there is
                                // no trailing separator after the last one.
                                stringValue9 = ((stringValue9 != null) ? ((stringValue10 != null) ? (stringValue9.concat(stringValue10)) : (stringValue9)) : (stringValue10));
                                if (idx3 < (stype.getValueCount() - 1))
                                    stringValue9 = (stringValue9 == null) ? (";") : (stringValue9.concat(";"));
                            }
                            // Each attribute is appended as name=value1;value2 followed by a line break.
                            final String stringValue3 = stype.getName();
                            // Worked example: attributes "role" with values a and b, then "mail"
                            // with value x, give "role=a;b\r\nmail=x\r\n". Every entry, including
                            // the last, ends with CRLF.
                            attributes = ((attributes != null) ? ((stringValue3 != null) ? (attributes.concat(stringValue3)) : (attributes)) : (stringValue3));
                            // The running text plus the name and "=" is prefixed to the joined
                            // values. The result then replaces attributes, so the earlier entries
                            // are carried forward.
                            final String stringValue11 = ((attributes != null) ? (attributes.concat("=")) : ("="));
                            if (stringValue11 != null)
                                stringValue9 = (stringValue9 == null) ? (stringValue11) : (stringValue11.concat(stringValue9));
                            attributes = (stringValue9 == null) ? ("\r\n") : (stringValue9.concat("\r\n"));
                        }
                    }
                }
            }
            // The subject ID is read as a NameID element twice, once for its value and once for
            // its format.
            final TElSAMLID subjectID = assertionElement.getSubject().getID();
            final String nameIDValue = (!(subjectID instanceof TElSAMLNameIDElement) ? null : (TElSAMLNameIDElement) subjectID).getValue();
            final TElSAMLID subjectID2 = assertionElement.getSubject().getID();
            // The fifth argument is always passed as an empty string.
            eventListener.fireAssertionPrepared(connectionId, sessionID, authRequestID, lastSP,
                    "", authnContextRefs, nameIDValue,
                    (!(subjectID2 instanceof TElSAMLNameIDElement) ? null : (TElSAMLNameIDElement) subjectID2).getFormat(),
                    sessionIndexes, attributes, authnInstants, authnStatements);
        }
    }

    // The listener may change forceAuthn, isPassive, protBinding and the consumer service index
    // through single-element arrays. After the call they are written back to the library's
    // holders.
    @Override
    public final void tsbsamlIdPAuthnRequestReceivedEventCallback(RtlTypes.DestructibleObject destructibleObject, TElSAMLAuthnRequestElement authnRequestElement, TSBBoolean forceAuthn, TSBBoolean isPassive, TSBBoolean protBinding, TSBInteger assertionConsumerServiceIndex) {
        if (eventListener != null) {
            long connectionId = destructibleObject instanceof TElSimpleSAMLServerSessionThread
                    ? ((TElSimpleSAMLServerSessionThread) destructibleObject).getConnectionId() : -1;
            String sessionID = "";
            String lastSP = "";
            if (destructibleObject instanceof TElSimpleSAMLIdPServerSessionThread) {
                final TElSimpleSAMLIdPServerSessionThread thread = (TElSimpleSAMLIdPServerSessionThread) destructibleObject;
                if (thread.getIdentityProvider() != null) {
                    if (thread.getIdentityProvider().getCurrentSession() != null) {
                        // The request id is read but not kept. The request's own ID is what goes
                        // to the listener below.
                        thread.getIdentityProvider().getCurrentSession().getAuthnRequestID();
                        sessionID = thread.getIdentityProvider().getCurrentSession().getSession();
                    }
                    // The SP here comes from the provider's current SP, not from the session's
                    // last SP as in the assertion callback.
                    if (thread.getIdentityProvider().getCurrentSP() != null)
                        lastSP = thread.getIdentityProvider().getCurrentSP().getEntityID();
                }
            }
            // Defaults to "" when the request carries no NameIDPolicy. Unlike the flags, this
            // array is not copied back after the listener call.
            String[] nameIDFormats = {""};
            if (authnRequestElement.getNameIDPolicy() != null)
                nameIDFormats[0] = authnRequestElement.getNameIDPolicy().getFormat();
            boolean[] forceAuthnEx = {forceAuthn.value};
            boolean[] isPassiveEx = {isPassive.value};
            boolean[] protBindingEx = {protBinding.value};
            int[] assertionConsumerServiceIndexEx = {assertionConsumerServiceIndex.value};
            // The two boolean arguments after lastSP are always false.
            eventListener.fireAuthnRequestReceived(connectionId, sessionID, authnRequestElement.getID(), lastSP,
                    false, false, nameIDFormats, forceAuthnEx, isPassiveEx, protBindingEx, assertionConsumerServiceIndexEx);
            // Copies the listener's possibly changed values back, so the library continues with
            // them rather than with the originals.
            forceAuthn.value = ValueUtils.unpackBoolRef(forceAuthnEx);
            isPassive.value = ValueUtils.unpackBoolRef(isPassiveEx);
            protBinding.value = ValueUtils.unpackBoolRef(protBindingEx);
            assertionConsumerServiceIndex.value = ValueUtils.unpackIntRef(assertionConsumerServiceIndexEx);
        }
    }

    // Lets the listener replace the sign-on page content and set overrideNeeded. Both are written
    // back to the library's holders after the call.
    @Override
    public final void tsbsamlIdPLoginFormPreparedEventCallback(RtlTypes.DestructibleObject destructibleObject, TSBString pageContent, TSBBoolean overrideNeeded) {
        if (eventListener != null) {
            long connectionId = destructibleObject instanceof TElSimpleSAMLServerSessionThread
                    ? ((TElSimpleSAMLServerSessionThread) destructibleObject).getConnectionId() : -1;
            String sessionID = "";
            String authRequestID = "";
            // Stays "" when there is no identity provider or no current SP.
            String lastSP = "";
            if (destructibleObject instanceof TElSimpleSAMLIdPServerSessionThread) {
                final TElSimpleSAMLIdPServerSessionThread thread = (TElSimpleSAMLIdPServerSessionThread) destructibleObject;
                if (thread.getIdentityProvider() != null) {
                    if (thread.getIdentityProvider().getCurrentSession() != null) {
                        authRequestID = thread.getIdentityProvider().getCurrentSession().getAuthnRequestID();
                        sessionID = thread.getIdentityProvider().getCurrentSession().getSession();
                    }
                    if (thread.getIdentityProvider().getCurrentSP() != null)
                        lastSP = thread.getIdentityProvider().getCurrentSP().getEntityID();
                }
            }
            // Seeded with the library's current page, so a listener that leaves it alone writes
            // the same content back.
            String[] pageContentEx = {pageContent.value};
            boolean[] overrideNeeded2 = {overrideNeeded.value};
            // The fifth argument is always passed as an empty string.
            eventListener.fireSignOnPagePrepared(connectionId, sessionID, authRequestID, lastSP, "",
                    pageContentEx, overrideNeeded2);
            pageContent.value = ValueUtils.unpackStringRef(pageContentEx);
            overrideNeeded.value = ValueUtils.unpackBoolRef(overrideNeeded2);
        }
    }

    // Passes the posted form data and the login form state to the listener. Its edits to either
    // are copied back for the library to use.
    @Override
    public final void tsbsamlIdPLoginFormReceivedEventCallback(RtlTypes.DestructibleObject destructibleObject, TSBString formData, TSBInteger loginFormState) {
        if (eventListener != null) {
            long connectionId = destructibleObject instanceof TElSimpleSAMLServerSessionThread
                    ? ((TElSimpleSAMLServerSessionThread) destructibleObject).getConnectionId() : -1;
            String sessionID = "";
            String authRequestID = "";
            // Session and request ids stay "" unless the sender is an IdP session thread with a
            // current session.
            if (destructibleObject instanceof TElSimpleSAMLIdPServerSessionThread) {
                final TElSimpleSAMLIdPServerSessionThread thread = (TElSimpleSAMLIdPServerSessionThread) destructibleObject;
                if (thread.getIdentityProvider() != null &&
                        thread.getIdentityProvider().getCurrentSession() != null) {
                    authRequestID = thread.getIdentityProvider().getCurrentSession().getAuthnRequestID();
                    sessionID = thread.getIdentityProvider().getCurrentSession().getSession();
                }
            }
            String[] formDataEx = {formData.value};
            int[] loginFormStateEx = {loginFormState.value};
            eventListener.fireSignOnResponseReceived(connectionId, sessionID, authRequestID, formDataEx,
                    loginFormStateEx);
            // Written back even when the listener made no change, in which case the original
            // values are restored.
            formData.value = ValueUtils.unpackStringRef(formDataEx);
            loginFormState.value = ValueUtils.unpackIntRef(loginFormStateEx);
        }
    }
}
