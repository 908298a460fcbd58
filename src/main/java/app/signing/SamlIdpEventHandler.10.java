package app.signing;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTCPServerClientThread;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBTCPServerAcceptEvent;
import obnorix.Base.TSBTCPServerConnectEvent;
import obnorix.Base.TSBTCPServerDisconnectEvent;
import obnorix.Base.TSBTCPServerInternalExceptionEvent;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.SAML.IDP.SBSAMLIdentityProvider;
import obnorix.SAML.IDP.TElSAMLIDPSession;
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
import obnorix.SAML.TElSAMLNameIDElement;
import obnorix.SAML.TElSAMLSession;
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

// SAML Identity Provider (IdP): wraps TElSimpleSAMLIdPServer, reports session details,
// sets custom response headers and applies configuration settings.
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
    // Used together with idpServer.getActive() in setClientResponseHeader to decide whether
    // headers may be set.
    public boolean started;

    public String lastMessage;

    public boolean dualStack;

    public String organizationName;

    public String organizationDisplayName;

    public String organizationUrl;

    public String organizationLang;

    public String contactPerson;

    // Every method of this class dereferences idpServer, so it must be assigned before any call.
    public TElSimpleSAMLIdPServer idpServer;

    // Returns one attribute of an IdP session as a string, selected by info. A key that matches
    // none of the branches returns "". Boolean attributes come back as "True" or "False".
    public final String getSessionInfo(String sessionID, String info) {
        TElSAMLSession session = idpServer.findSession(sessionID);
        // The instanceof check is false for null, so an unknown session ID and a session of
        // another type both take the error path below.
        boolean isSessionIDPSession = (session instanceof TElSAMLIDPSession);
        if (!isSessionIDPSession) {
            // A null session ID is shown as an empty string in the message rather than the text
            // "null".
            ValueUtils.throwHexError(30408719, "Session not found (" + (sessionID != null ? sessionID : "") + ")");
            throw null;
        }
        TElSAMLIDPSession idpSession;
        if (!isSessionIDPSession)
            idpSession = null;
        else
            idpSession = session instanceof TElSAMLIDPSession ? (TElSAMLIDPSession) session : null;
        // Past the guard above, idpSession is never null, so the branches below dereference it
        // directly.
        if (SBStrUtils.stringEquals(info, "LoggedIn", true)) {
            if (!idpSession.getLoggedIn()) {
                return "False";
            } else {
                return "True";
            }
        } else if (SBStrUtils.stringEquals(info, "Stage", true)) {
            return SBSAMLIdentityProvider.idPSessionStageEnumToStr(idpSession.getStage());
        } else if (SBStrUtils.stringEquals(info, "Login", true)) {
            return idpSession.getLogin();
        } else if (SBStrUtils.stringEquals(info, "Certificate", true)) {
            if (idpSession.getCertificate() != null) {
                // The certificate is saved into a one-row buffer and returned as hex. A null row
                // gives a length of 0.
                byte[][] cert = ValueUtils.resizeByteRows((byte[][]) null);
                idpSession.getCertificate().saveToBuffer(cert);
                byte[] certBytes = cert[0];
                return ValueUtils.toHex(certBytes, certBytes != null ? certBytes.length : 0);
            } else {
                return "";
            }
        } else if (SBStrUtils.stringEquals(info, "NameID", true)) {
            // A NameID that is absent or is not a TElSAMLNameIDElement yields "". The NameIDFormat
            // and FormattedNameID branches apply the same rule.
            if ((idpSession.getNameID() == null) || !(idpSession.getNameID() instanceof TElSAMLNameIDElement)) {
                return "";
            } else {
                return (idpSession.getNameID() instanceof TElSAMLNameIDElement ? (TElSAMLNameIDElement) idpSession.getNameID() : null).getValue();
            }
        } else if (SBStrUtils.stringEquals(info, "NameIDFormat", true)) {
            if ((idpSession.getNameID() == null) || !(idpSession.getNameID() instanceof TElSAMLNameIDElement)) {
                return "";
            } else {
                return (idpSession.getNameID() instanceof TElSAMLNameIDElement ? (TElSAMLNameIDElement) idpSession.getNameID() : null).getFormat();
            }
        } else if (SBStrUtils.stringEquals(info, "FormattedNameID", true)) {
            if ((idpSession.getNameID() == null) || !(idpSession.getNameID() instanceof TElSAMLNameIDElement)) {
                return "";
            } else {
                String nameValue = (idpSession.getNameID() instanceof TElSAMLNameIDElement ? (TElSAMLNameIDElement) idpSession.getNameID() : null).getValue();
                String format = (idpSession.getNameID() instanceof TElSAMLNameIDElement ? (TElSAMLNameIDElement) idpSession.getNameID() : null).getFormat();
                String nameQualifier = (idpSession.getNameID() instanceof TElSAMLNameIDElement ? (TElSAMLNameIDElement) idpSession.getNameID() : null).getNameQualifier();
                String spNameQualifier = (idpSession.getNameID() instanceof TElSAMLNameIDElement ? (TElSAMLNameIDElement) idpSession.getNameID() : null).getSPNameQualifier();
                // Passes the value, format, both qualifiers and the SP-provided ID of the same
                // NameID element to a single formatter.
                return NameIdFormat.formatNameId(nameValue, "", format, nameQualifier, spNameQualifier,
                        (idpSession.getNameID() instanceof TElSAMLNameIDElement ? (TElSAMLNameIDElement) idpSession.getNameID() : null).getSPProvidedID());
            }
        } else if (SBStrUtils.stringEquals(info, "LoginAttempts", true)) {
            return Long.toString(idpSession.getLoginAttempts());
        } else if (SBStrUtils.stringEquals(info, "Binding", true)) {
            // '+' or '-' before each binding name, depending on the session's binding flags
            short binding = (short) idpSession.getBinding();
            String value = "";
            value += Character.toString((binding & (short) 2) > 0 ? (char) 43 : (char) 45);
            value += "SOAP,";
            value += Character.toString((binding & (short) 4) > 0 ? (char) 43 : (char) 45);
            value += "PAOS,";
            value += Character.toString((binding & (short) 8) > 0 ? (char) 43 : (char) 45);
            value += "Redirect,";
            value += Character.toString((binding & (short) 16) > 0 ? (char) 43 : (char) 45);
            value += "POST,";
            value += Character.toString((binding & (short) 32) > 0 ? (char) 43 : (char) 45);
            value += "Artifact,";
            if (value != null && value.length() > 0) {
                // Cuts the string to length minus one, dropping the comma after "Artifact". The
                // string is never empty here, since all five entries are always appended.
                value = ValueUtils.substringRange(0, value.length() - 1, value);
            }
            return value;
        } else if (SBStrUtils.stringEquals(info, "ResponseLocation", true)) {
            return idpSession.getResponseLocation();
        } else if (SBStrUtils.stringEquals(info, "AuthnContextClassRef", true)) {
            return idpSession.getAuthnContextClassRef();
        } else if (SBStrUtils.stringEquals(info, "NameIDPolicyFormat", true)) {
            return idpSession.getNameIDPolicyFormat();
        } else if (SBStrUtils.stringEquals(info, "NameIDPolicyIdentifier", true)) {
            return idpSession.getNameIDPolicyIdentifier();
        } else if (SBStrUtils.stringEquals(info, "SessionIndex", true)) {
            return idpSession.getSessionIndex();
        } else if (SBStrUtils.stringEquals(info, "IdPSSO", true)) {
            if (idpSession.getIdPSSO()) {
                return "True";
            } else {
                return "False";
            }
        } else if (SBStrUtils.stringEquals(info, "AuthnRequestID", true)) {
            return idpSession.getAuthnRequestID();
        } else if (SBStrUtils.stringEquals(info, "LogoutRequestID", true)) {
            return idpSession.getLogoutRequestID();
        } else if (SBStrUtils.stringEquals(info, "CustomAuthFlow", true)) {
            if (idpSession.getCustomAuthFlow()) {
                return "True";
            } else {
                return "False";
            }
        } else if (SBStrUtils.stringEquals(info, "URL", true)) {
            return idpSession.getURL();
        } else if (SBStrUtils.stringEquals(info, "Session", true)) {
            return idpSession.getSession();
        } else if (SBStrUtils.stringEquals(info, "RelayState", true)) {
            return idpSession.getRelayState();
        } else if (SBStrUtils.stringEquals(info, "Expires", true)) {
            // Expires is returned as formatted text rather than as a raw date value.
            return ValueUtils.formatDateTime(idpSession.getExpires());
        } else if (SBStrUtils.stringEquals(info, "UserData", true)) {
            return idpSession.getUserData();
        } else if (SBStrUtils.stringEquals(info, "SP", true)) {
            // Returns the entity ID of the last service provider recorded on the session, or ""
            // when there is none.
            if (idpSession.getLastSP() != null) {
                return idpSession.getLastSP().getEntityID();
            } else {
                return "";
            }
        }
        return "";
    }

    public final void setClientResponseHeader(long clientThreadID, String name, String value) {
        // Rejects the call only when the server is inactive and started is also false. Either flag
        // alone is enough to proceed.
        if (!idpServer.getActive() && !started) {
            ValueUtils.throwHexError(1048579, "The server is not active");
            throw null;
        }
        try {
            // The thread ID is narrowed to int before lookup, so IDs beyond the int range wrap to
            // a different ID.
            TElTCPServerClientThread clientThread = idpServer.getClientThreadByID((int) clientThreadID);
            boolean isIdpClientThread = (clientThread instanceof TElSimpleSAMLIdPServerSessionThread);
            TElSimpleSAMLIdPServerSessionThread idpClientThread;
            // Threads that are not IdP session threads are ignored without error, as are threads
            // with no current response. In both cases no header is written.
            if (isIdpClientThread) {
                if (!isIdpClientThread)
                    idpClientThread = null;
                else
                    idpClientThread = clientThread instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) clientThread : null;
                if (idpClientThread.getIdentityProvider().getCurrentResponse() != null) {
                    TElStringList _customHeaders = idpClientThread.getIdentityProvider().getCurrentResponse().getCustomHeaders();
                    boolean found = false;
                    // Headers are stored as whole "Name: value" lines. A line matches only when it
                    // begins with the name followed by ": ", so "X-A" does not match "X-AB: 1".
                    for (int i = 0; i < _customHeaders.getCount(); i++) {
                        if (ValueUtils.indexOfString(_customHeaders.getString(i),
                                (name != null ? name : "") + ": ") == 0) {
                            // A null name or value is written as an empty string, so a null name
                            // yields a line starting with ": ".
                            value = (name != null ? name : "") + ": " + (value != null ? value : "");
                            _customHeaders.setString(i, value);
                            found = true;
                            // Only the first matching line is replaced; any later lines with the
                            // same name stay as they are.
                            break;
                        }
                    }
                    if (!found) {
                        value = (name != null ? name : "") + ": " + (value != null ? value : "");
                        _customHeaders.add(value);
                    }
                }
            }
        } catch (Exception e) {
            // Every failure, including lookup errors, is rethrown with this single message,
            // chained to the original exception.
            Errors.throwWithMessage(e, "Failed to write the response data");
            throw null;
        }
    }

    // Property names are matched with equalsIgnoreCaseNullable. Names not handled here are passed
    // to the base class, so this chain only adds to or overrides the inherited properties.
    @Override
    public final void setProperty(String property, String value) {
        if (ValueUtils.equalsIgnoreCaseNullable(property, "AssertionsOneTimeUse")) {
            // The boolean properties go through TypeConverter.parseBoolean, with no Int32-style
            // error wrapping.
            idpServer.setAssertionsOneTimeUse(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "ServerName")) {
            idpServer.setServerName(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "MaxIssueInstantTimeDiff")) {
            long parsed;
            try {
                parsed = ValueUtils.parseLong(value);
            } catch (Throwable e) {
                // Any parse failure, including a null value, is rethrown as the formatted Int32
                // error. The throw null only tells the compiler the branch ends; if the helper
                // ever returned, it would raise a NullPointerException instead.
                ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            // The long is narrowed to int with no range check, so values outside the Int32 range
            // wrap silently; for example 4294967296 becomes 0 and 2147483648 becomes -2147483648.
            // The same narrowing applies to every numeric property below.
            idpServer.setMaxIssueInstantTimeDiff((int) parsed);
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "AssertionsTTL")) {
            long parsed;
            try {
                parsed = ValueUtils.parseLong(value);
            } catch (Throwable e) {
                ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            idpServer.setAssertionsTTL((int) parsed);
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "DefaultPassiveAuthnContextClassRef")) {
            idpServer.setDefaultPassiveAuthnContextClassRef(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "SubjectConfirmationMethod")) {
            idpServer.setSubjectConfirmationMethod(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "DefaultNameIDPolicyFormat")) {
            idpServer.setDefaultNameIDPolicyFormat(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "NotBeforeTimeout")) {
            long parsed;
            try {
                parsed = ValueUtils.parseLong(value);
            } catch (Throwable e) {
                ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            idpServer.setNotBeforeTimeout((int) parsed);
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "PortRangeFrom")) {
            long parsed;
            try {
                parsed = ValueUtils.parseLong(value);
            } catch (Throwable e) {
                ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            // PortRangeFrom and PortRangeTo are set independently, and neither value is checked
            // against the other.
            idpServer.setPortRangeFrom((int) parsed);
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "PortRangeTo")) {
            long parsed;
            try {
                parsed = ValueUtils.parseLong(value);
            } catch (Throwable e) {
                ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            idpServer.setPortRangeTo((int) parsed);
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "SessionTTL")) {
            long parsed;
            try {
                parsed = ValueUtils.parseLong(value);
            } catch (Throwable e) {
                ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            idpServer.setSessionTTL((int) parsed);
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "SessionTimeout")) {
            long parsed;
            try {
                parsed = ValueUtils.parseLong(value);
            } catch (Throwable e) {
                ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            idpServer.setSessionTimeout((int) parsed);
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "HandshakeTimeout")) {
            long parsed;
            try {
                parsed = ValueUtils.parseLong(value);
            } catch (Throwable e) {
                ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            idpServer.setHandshakeTimeout((int) parsed);
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "TempPath")) {
            // The TempPath value is kept in lastMessage.
            lastMessage = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "DualStack")) {
            // These settings are only held in fields here and are not passed to idpServer.
            dualStack = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "OrganizationName")) {
            organizationName = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "OrganizationDisplayName")) {
            organizationDisplayName = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "OrganizationURL")) {
            organizationUrl = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "OrganizationLang")) {
            organizationLang = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "ContactPerson")) {
            contactPerson = value;
        } else {
            super.setProperty(property, value);
        }
    }

    public final void resetUrl(String url) {
        idpServer.setURL("");
    }

}
