/*
 * Runs an IMAP client session on top of a lower-level client object and relays its events to an
 * optional listener. connect builds and configures a new client, opens it, may start TLS, picks an
 * authentication method and logs in. selectBox then sets the current mailbox state, and
 * searchMessages fills the local message list. The append, flag, expunge, rename and idle paths
 * keep that list and the mailbox counters in step with the server. A non-null imapClient means
 * connected and a non-null mailbox means selected; mailboxLock guards the mailbox state and
 * messageLock guards the message list.
 */
package app.signing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBSASL;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCriticalSection;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBProgressEvent;
import obnorix.Mail.TElIMAPAppendResult;
import obnorix.Mail.TElIMAPClient;
import obnorix.Mail.TElIMAPFetchResponse;
import obnorix.Mail.TElIMAPFetchResponseItem;
import obnorix.Mail.TElIMAPIdleUpdate;
import obnorix.Mail.TElIMAPMailBoxInfo;
import obnorix.Mail.TElIMAPMailBoxState;
import obnorix.Mail.TElIMAPMailBoxesList;
import obnorix.Mail.TSBIMAPAutoCAPAMode;
import obnorix.Mail.TSBIMAPIdleEvent;
import obnorix.Mail.TSBIMAPLogDirection;
import obnorix.Mail.TSBIMAPLogEvent;
import obnorix.Mail.TSBIMAPStoreFlagsOperation;
import obnorix.SSL.TSBSSLMode;
import app.crypto.support.EventSender;

/**
 * The class implements support for the IMAP protocol.
 */
public final class ImapMailSession extends SecureClientBase implements TSBErrorEvent.Callback, TSBProgressEvent.Callback,
        TSBIMAPIdleEvent.Callback, TSBIMAPLogEvent.Callback
{
    /**
     * Copied into each new client in connect, and pushed to a live client when it changes through
     * the IdleAuto property.
     */
    public boolean idleAuto;
    /**
     * Given to the client as its sending buffer size in connect; resetSession sets 65536.
     */
    public int sendBufferSize;
    /**
     * Set through the SelectInbox property and reported back by getProperty; resetSession makes it
     * true.
     */
    public boolean selectInbox;
    /**
     * Guards the message list and messagesStale, including changes made from idle callbacks on the
     * client's side.
     */
    public final TElCriticalSection messageLock = new TElCriticalSection();
    public String username;
    /**
     * Given to the client in connect; resetSession sets 10000, and setProperty stores the parsed
     * long truncated to int.
     */
    public int maxLineLength;
    /**
     * The selected mailbox with its counters; null means none is selected, which
     * checkMailboxSelected rejects. It is replaced or cleared under mailboxLock.
     */
    public MailboxState mailbox;
    /**
     * Collects sent lines prefixed "C: " and received lines prefixed "S: " during a connection; it
     * stays null when logLevel is 0.
     */
    public TElStringList logLines;
    /**
     * Refreshed from the client after open, after TLS starts and after login; its
     * serverAuthMethods list drives method selection in connect.
     */
    public final ImapCapabilities traceLog = new ImapCapabilities();
    /**
     * True only while the login loop in connect runs; the log callback masks credentials while it
     * is set, unless logLevel is 2.
     */
    public boolean authenticating;
    /**
     * Text of logLines copied at disconnect, so the finished session's log remains readable after
     * the buffer is dropped.
     */
    public String savedLog;
    /**
     * Records from the last searchMessages call plus messages added by the append paths; idle
     * updates, expunge and updateFlags change it under messageLock.
     */
    public final IMAPMessageInfoStore messages = new IMAPMessageInfoStore();
    /**
     * The current message: loadMessage fills it and appendMailMessage sends it; setMailMessage
     * copies into it rather than keeping the caller's object.
     */
    public MailMessage mailMessage;
    /**
     * Session log detail: 0 for "none", 1 for "default" and 2 for "full", as mapped by setProperty
     * and getProperty.
     */
    public int logLevel;
    /**
     * The live client; connect assigns it and disconnect sets it back to null, and most operations
     * call checkConnected against it.
     */
    public TElIMAPClient imapClient;
    /**
     * Guards mailbox and its counters.
     */
    public final TElCriticalSection mailboxLock = new TElCriticalSection();
    public String password;
    /**
     * Tracks the log callback's position: true when the next sent line starts a new command, false
     * while a command waits for its tagged reply.
     */
    public boolean commandDone;
    /**
     * The fetch item string built by setOtherHeaders; searchMessages and addMessage pass it to the
     * client's fetch.
     */
    public String fetchItems;
    /**
     * Header names requested beyond the standard set, or the single entry "*" for whole headers;
     * handed to parseFetchLine for each record.
     */
    public String[] fetchHeaders;
    /**
     * When non-empty and the server offers XOAUTH2, connect puts XOAUTH2 into authMethods and
     * sends this token in place of the password.
     */
    public String accessToken;
    /**
     * Receives every event this session relays; each relay checks it for null and then does
     * nothing.
     */
    public ImapClientEvents listener;
    /**
     * Given to the client in connect and on change; resetSession sets 1740.
     */
    public int idleTimeout;
    /**
     * The command line, masked where needed, whose replies are being relayed; cleared when the
     * matching tagged reply arrives.
     */
    public String lastCommand;
    /**
     * When non-empty, message data passes through files in this directory instead of memory
     * buffers.
     */
    public String tempPath;
    /**
     * Comma-separated method names in order of preference; connect uses the first that also
     * appears in the list supported by both client and server.
     */
    public String authMethods;
    /**
     * Search terms added after the flag keywords in searchMessages; empty with no flags means
     * "ALL".
     */
    public String listCriteria;
    /**
     * Set true only by an unfiltered searchMessages call that found messages, so the list holds
     * the whole mailbox; the append paths then add new messages and expunge adjusts counters.
     */
    public boolean messagesStale;

    /**
     * Uses the owner as listener when it implements ImapClientEvents, installs TLS handlers bound
     * to this session, then applies defaults through resetSession, whose disconnect returns at
     * once because no client exists yet.
     */
    public ImapMailSession(Object owner, Object parent)
    {
        super(owner, parent);
        if (owner instanceof ImapClientEvents)
        {
            listener = (ImapClientEvents) owner;
        }

        imapClient = null;
        logLines = null;
        mailbox = null;
        mailMessage = null;
        // Both handlers get this session, so their TLS callbacks arrive at the overrides below and
        // from there reach the listener.
        tlsContext.setTlsHandler(new ImapTlsHandler(this));
        tlsContext.setNotifyHandler(new ImapNotifyHandler(this));
        resetSession();
    }

    /**
     * The body is empty, so remote sign results are dropped by this session.
     */
    @Override
    public final void handleRemoteSignResult(String command, String Id, String name, String[] values)
    {
    }

    /**
     * This and the following TLS overrides copy listener into a local first, so a change of the
     * field between the null check and the call cannot reach a null; with no listener each does
     * nothing.
     */
    @Override
    public final void saveSessionData(String hostname, String id)
    {
        ImapClientEvents l = this.listener;
        if (l != null)
        {
            l.fireTLSCertNeeded(hostname, id);
        }
    }

    @Override
    public final void endSession(String id)
    {
        ImapClientEvents l = this.listener;
        if (l != null)
        {
            l.fireTLSShutdown(id);
        }
    }

    /**
     * ref$valid is a one-element array the listener writes its verdict into, which the caller then
     * reads back.
     */
    @Override
    public final void handleSessionEstablished(String sessionInfo, String poolId, String ciphersuite, byte[] pubKeyBytes, boolean[] ref$valid)
    {
        ImapClientEvents l = this.listener;
        if (l != null)
        {
            l.fireTLSEstablished(sessionInfo, poolId, ciphersuite, pubKeyBytes, ref$valid);
        }
    }

    @Override
    public final void validateChain(String hostname, String id, boolean[] ref$valid)
    {
        ImapClientEvents l = this.listener;
        if (l != null)
        {
            l.fireTLSCertValidate(hostname, id, ref$valid);
        }
    }

    @Override
    public final void logEvent(String id, String message)
    {
        ImapClientEvents l = this.listener;
        if (l != null)
        {
            l.fireNotification(id, message);
        }
    }

    /**
     * The listener decides session reuse by writing into the one-element ref$reuseStatus array.
     */
    @Override
    public final void prepareSession(String id, boolean[] ref$reuseStatus)
    {
        ImapClientEvents l = this.listener;
        if (l != null)
        {
            l.fireTLSHandshake(id, ref$reuseStatus);
        }
    }

    @Override
    public final void applyClientKeyHint(String hintName, String hint)
    {
        ImapClientEvents l = this.listener;
        if (l != null)
        {
            l.fireTLSPSK(hintName, hint);
        }
    }

    /**
     * Reports the status as "responderID;hashAlgorithm" with nulls turned to empty text, so
     * responderID "R1" with a null algorithm gives "R1;".
     */
    @Override
    public final void setOcspStatus(String responderID, String hashAlgorithm)
    {
        ImapClientEvents l = this.listener;
        if (l != null)
        {
            String output = responderID != null ? responderID.concat(";") : ";";
            if (hashAlgorithm != null)
            {
                output = output.concat(hashAlgorithm);
            }
            l.fireNotification("TLSExtensions.CertificateStatus", output);
        }
    }

    /**
     * Resets base state first, then restores session defaults, which also force-disconnects a live
     * client.
     */
    @Override
    public final void reset() throws ClassNotFoundException
    {
        super.reset();
        resetSession();
    }

    /**
     * Matches the IMAP-specific names case-insensitively and passes any other name to the base
     * class. Numeric values are parsed as long and cast to int, and a parse failure raises an
     * "Invalid Int32 value" error.
     */
    @Override
    public final void setProperty(String propertyName, String propertyValue)
    {
        if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "MaxLineLength"))
        {
            long val;
            try
            {
                val = ValueUtils.parseLongValue(propertyValue);
            }
            catch (Throwable ex)
            {
                throw ValueUtils.raiseValueError("Invalid Int32 value (%s)", new Object[] { propertyValue });
            }
            // The cast keeps only the low 32 bits, so "4294967297" is stored as 1.
            this.maxLineLength = (int) val;
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "OtherHeaders"))
        {
            setOtherHeaders(propertyValue);
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "Authentications"))
        {
            // The value is trimmed, split on commas, and each non-empty entry is checked and
            // upper-cased; " plain, ,cram-md5" becomes "PLAIN,CRAM-MD5" when a SASL client can be
            // created for CRAM-MD5.
            String sClean = SBStrUtils.stringTrim(propertyValue);
            if (ValueUtils.isNullOrEmpty(sClean))
            {
                throw ValueUtils.raiseError(1048577, "No authentication method(s) specified");
            }

            String[] sArray = SBStrUtils.stringSplit(sClean, ',', true);
            String resultAuthMethods = "";
            for (int i = 0, l = sArray != null ? sArray.length : 0; i < l; i++)
            {
                String sEntry = SBStrUtils.stringTrim(sArray[i]);
                if (ValueUtils.isNullOrEmpty(sEntry))
                {
                    continue;
                }
                // PLAIN is taken without a check; any other name must yield a SASL client, or the
                // whole value is refused and authMethods stays unchanged.
                if (!SBStrUtils.stringEqualsIgnoreCase(sEntry, "PLAIN") && SBSASL.createSASLClient(sEntry) == null)
                {
                    throw ValueUtils.raiseFormattedError(1048577, "The following authentication method is not supported: %s", new Object[] { sEntry });
                }

                resultAuthMethods = ValueUtils.isNullOrEmpty(resultAuthMethods) ? SBStrUtils.stringToUpper(sEntry) : resultAuthMethods + "," + SBStrUtils.stringToUpper(sEntry);
            }

            // A value made only of commas and spaces gets past the first check but is refused
            // here.
            if (ValueUtils.isNullOrEmpty(resultAuthMethods))
            {
                throw ValueUtils.raiseError(1048577, "No authentication method(s) specified");
            }

            authMethods = resultAuthMethods;
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TempPath"))
        {
            tempPath = propertyValue;
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "SendingBufferSize"))
        {
            long val;
            try
            {
                val = ValueUtils.parseLongValue(propertyValue);
            }
            catch (Throwable ex)
            {
                throw ValueUtils.raiseValueError("Invalid Int32 value (%s)", new Object[] { propertyValue });
            }
            sendBufferSize = (int) val;
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "SelectInbox"))
        {
            selectInbox = TypeConverter.parseBoolean(propertyValue);
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "IdleTimeout"))
        {
            long parsed;
            try
            {
                parsed = ValueUtils.parseLongValue(propertyValue);
            }
            catch (Throwable ex)
            {
                throw ValueUtils.raiseValueError("Invalid Int32 value (%s)", new Object[] { propertyValue });
            }
            int val = (int) parsed;
            // The live client is updated only when the value really changes; a new client gets the
            // stored value in connect anyway.
            if (idleTimeout != val)
            {
                idleTimeout = val;
                if (imapClient != null)
                {
                    imapClient.setIdleTimeout(val);
                }
            }
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "IdleAuto"))
        {
            boolean val = TypeConverter.parseBoolean(propertyValue);
            if (idleAuto != val)
            {
                idleAuto = val;
                if (imapClient != null)
                {
                    imapClient.setIdleAuto(val);
                }
            }
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "ListCriteria"))
        {
            listCriteria = propertyValue;
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "SessionLogDetails"))
        {
            // A null or empty value selects the default level 1; anything other than none, default
            // or full is refused.
            if (ValueUtils.equalsIgnoreCaseNullable(propertyValue, "none"))
            {
                logLevel = 0;
            }
            else if (ValueUtils.isNullOrEmpty(propertyValue) || ValueUtils.equalsIgnoreCaseNullable(propertyValue, "default"))
            {
                logLevel = 1;
            }
            else if (ValueUtils.equalsIgnoreCaseNullable(propertyValue, "full"))
            {
                logLevel = 2;
            }
            else
            {
                throw ValueUtils.raiseError(1048580, "Invalid value");
            }
        }
        else
        {
            super.setProperty(propertyName, propertyValue);
        }
    }

    /**
     * Refuses an empty address or a second connection, clears state from any earlier session,
     * builds and opens a new client, optionally starts TLS, and then runs the login loop unless
     * the server disables login.
     */
    public final void connect(String address, int port)
    {
        if (ValueUtils.isNullOrEmpty(address))
        {
            throw ValueUtils.raiseError(1048577, "No address specified");
        }

        if (imapClient != null)
        {
            throw ValueUtils.raiseError(1048579, "The component is already connected");
        }

        // Clears the current message, mailbox, message list and log state before the new client
        // exists, so nothing from an earlier session carries over.
        mailMessage = null;
        closeMailbox();
        traceLog.reset();
        lastCommand = "";
        commandDone = true;
        messages.clearElements();
        messagesStale = false;
        savedLog = "";
        // With logLevel 0 the buffer is dropped, so the log callback only relays to the listener;
        // otherwise an existing buffer is reused and emptied.
        if (logLevel == 0)
        {
            logLines = null;
        }
        else
        {
            if (logLines == null)
            {
                logLines = new TElStringList();
            }
            else
            {
                logLines.clear();
            }
        }

        // The field is set before open because the log callback reads imapClient.getLastTag while
        // the greeting and capability exchange are logged.
        imapClient = new TElIMAPClient();
        imapClient.setIdleAuto(idleAuto);
        imapClient.setIdleTimeout(idleTimeout);
        applySocketSettings(imapClient);
        imapClient.setOnError(new TSBErrorEvent(this));
        imapClient.setOnIdle(new TSBIMAPIdleEvent(this));
        imapClient.setOnLog(new TSBIMAPLogEvent(this));
        imapClient.setOnProgress(new TSBProgressEvent(this));
        imapClient.setAddress(address);
        // The capability list is requested automatically, which fills the capabilities and auth
        // methods read after open.
        imapClient.setAutoCAPA(TSBIMAPAutoCAPAMode.capaBoth);
        imapClient.setMaxLineLength(maxLineLength);
        imapClient.setPort(port);
        imapClient.setSendingBufferSize(sendBufferSize);
        applyTlsSettings(imapClient);

        // Chooses TLS from tlsMode: 0 uses implicit TLS only on the well-known IMAPS port 993
        // (falling through to case 3) and plain otherwise, 1 is plain, 2 is explicit, 3 is
        // implicit. For example, mode 0 with port 143 connects in plain text. Other values leave
        // the client's own TLS setting.
        switch (tlsSettings.tlsMode)
        {
            case 0:
                if (port != 993)
                {
                    imapClient.setUseSSL(false);
                    break;
                }
                // fall through
            case 3:
                imapClient.setUseSSL(true);
                imapClient.setSSLMode(TSBSSLMode.smImplicit);
                break;

            case 1:
                imapClient.setUseSSL(false);
                break;

            case 2:
                imapClient.setUseSSL(true);
                imapClient.setSSLMode(TSBSSLMode.smExplicit);
                break;
        }

        prepareConnection();
        invokeHook(0, "IMAPClient.BeforeConnect.Client", imapClient);
        try
        {
            imapClient.open();
        }
        catch (Exception ex)
        {
            // Any failure from open is rethrown wrapped, so connect ends without logging in.
            throw CodeUtils.throwWrapped(ex);
        }

        // When proxySettings.flags is 3, the tunnel's response headers and body from the
        // connection are kept in proxySettings.
        if (proxySettings.flags == 3)
        {
            proxySettings.algorithm = imapClient.getWebTunnelResponseHeaders().getText();
            proxySettings.value = imapClient.getWebTunnelResponseBody();
        }

        // Connection details and capabilities are read again after open, since implicit TLS and
        // the greeting happen inside open.
        tlsContext.updateConnectionInfo(imapClient.getConnectionInfo());
        traceLog.readFrom(imapClient);
        invokeHook(0, "IMAPClient.AfterConnect.Client", imapClient);
        // STARTTLS is tried only when the server disables login, the capabilities contain STARTTLS
        // and tlsMode is 2; without STARTTLS the method returns here and no login takes place.
        if (imapClient.getLoginDisabled())
        {
            if (imapClient == null || imapClient.getCapabilities().indexOf("STARTTLS") < 0)
            {
                return;
            }

            if (tlsSettings.tlsMode == 2)
            {
                // After the TLS session starts, connection info and capabilities are re-read,
                // because servers may announce different capabilities over TLS.
                imapClient.establishSSLSession();
                tlsContext.updateConnectionInfo(imapClient.getConnectionInfo());
                traceLog.readFrom(imapClient);
                invokeHook(0, "IMAPClient.SSLEstablished.Client", imapClient);
            }

        }

        // The flag is read again after TLS; if login is still disabled, the login block is skipped
        // and only the after-login hook runs.
        if (!imapClient.getLoginDisabled())
        {
            String sclientSupportedAuthMethods = "";
            // Keeps the server's methods for which a SASL client can be created; if only
            // SCRAM-SHA-1 and PLAIN of "SCRAM-SHA-1,PLAIN,GSSAPI" qualify, the list becomes
            // "SCRAM-SHA-1,PLAIN,LOGIN" after the next step.
            String[] ss = SBStrUtils.stringSplit(traceLog.serverAuthMethods, ',', true);
            for (int i = 0, l = ss != null ? ss.length : 0; i < l; i++)
            {
                if (SBSASL.createSASLClient(ss[i]) != null)
                {
                    sclientSupportedAuthMethods = ValueUtils.isNullOrEmpty(sclientSupportedAuthMethods) ? ss[i] : sclientSupportedAuthMethods + "," + ss[i];
                }
            }

            // LOGIN is appended whenever the search for "LOGIN" fails, so plain login is always
            // among the candidates.
            sclientSupportedAuthMethods = ValueUtils.isNullOrEmpty(sclientSupportedAuthMethods)
                ? "LOGIN" : (ValueUtils.indexOfString(sclientSupportedAuthMethods,
                "LOGIN") < 0 ? sclientSupportedAuthMethods + "," + "LOGIN" : sclientSupportedAuthMethods);

            if (ValueUtils.isNullOrEmpty(sclientSupportedAuthMethods))
            {
                throw ValueUtils.raiseError(92174, "No authentication methods supported by both the client and the server");
            }

            String[] scommonSupportedAuthMethodsArray = SBStrUtils.stringSplit(sclientSupportedAuthMethods, ',', true);
            int commonCount = scommonSupportedAuthMethodsArray != null ? scommonSupportedAuthMethodsArray.length : 0;

            // With an access token, if XOAUTH2 is among the common methods but not in authMethods,
            // it is put in front so the selection below picks it first; for example
            // "CRAM-MD5,LOGIN" becomes "XOAUTH2,CRAM-MD5,LOGIN". The changed field persists after
            // this connection.
            if (!ValueUtils.isNullOrEmpty(accessToken))
            {
                boolean modernAuthMethodSupported = false;
                for (int i = 0; i < commonCount; i++)
                {
                    if (!ValueUtils.equalsIgnoreCaseNullable("XOAUTH2", scommonSupportedAuthMethodsArray[i]))
                    {
                        continue;
                    }

                    modernAuthMethodSupported = false;
                    String[] sArray = SBStrUtils.stringSplit(authMethods, ',', true);
                    for (int i2 = 0, l2 = sArray != null ? sArray.length : 0; i2 < l2; i2++)
                    {
                        if (ValueUtils.equalsIgnoreCaseNullable("XOAUTH2", sArray[i2]))
                        {
                            modernAuthMethodSupported = true;
                            break;
                        }
                    }

                    if (!modernAuthMethodSupported)
                    {
                        // The auth method is not present in the user's list, let's add at the beginning
                        authMethods = authMethods != null ? "XOAUTH2," + authMethods : "XOAUTH2,";
                    }

                    break;
                }
            }

            // The listener learns which methods both sides support before the first attempt.
            if (listener != null)
            {
                listener.fireAuthStart(sclientSupportedAuthMethods);
            }

            // The flag spans every attempt so the log callback masks credentials, and the finally
            // block clears it even when login fails.
            authenticating = true;
            try
            {
                outerLoop:
                while (true)
                {
                    // Each pass picks the first entry of authMethods, in its own order, that
                    // matches a common method case-insensitively; with authMethods
                    // "SCRAM-SHA-256,CRAM-MD5,LOGIN" and common "CRAM-MD5,LOGIN" it picks
                    // CRAM-MD5. If nothing matches, selectedMethod stays empty and the SASL branch
                    // runs with it.
                    String selectedMethod = "";
                    String userMethod, clientMethod;
                    // authMethods, username and password are read again on each pass, so a
                    // listener that asks for a retry can change them first.
                    String[] userAuthMethodsArray = SBStrUtils.stringSplit(authMethods, ',', true);

                    authLoop:
                    for (int i = 0, l = userAuthMethodsArray != null ? userAuthMethodsArray.length : 0; i < l; i++)
                    {
                        userMethod = userAuthMethodsArray[i];

                        for (int j = 0; j < commonCount; j++)
                        {
                            clientMethod = scommonSupportedAuthMethodsArray[j];
                            if (ValueUtils.equalsIgnoreCaseNullable(userMethod, clientMethod))
                            {
                                selectedMethod = userAuthMethodsArray[i];
                                break authLoop;
                            }
                        }
                    }

                    imapClient.setUsername(username);
                    // The password is cleared and both priorities zeroed, then only the chosen
                    // path gets priority 10 and its credential, so the client cannot fall back to
                    // another method.
                    imapClient.setPassword("");

                    imapClient.setPlainLoginPriority(0);
                    imapClient.setSASLLoginPriority(0);
                    imapClient.clearSASLMechanisms();
                    // LOGIN uses the client's plain login command with the password; every other
                    // choice goes through SASL with that single mechanism.
                    if (SBStrUtils.stringEqualsIgnoreCase(selectedMethod, "LOGIN"))
                    {
                        imapClient.setPlainLoginPriority(10);
                        imapClient.setPassword(password);
                    }
                    else
                    {
                        imapClient.setSASLLoginPriority(10);
                        imapClient.setSASLMechanism(selectedMethod, true);
                        imapClient.setSASLMechanismPriorities(selectedMethod, 10);

                        // XOAUTH2 authenticates with the access token instead of the password
                        if (SBStrUtils.stringEqualsIgnoreCase(selectedMethod, "XOAUTH2"))
                        {
                            imapClient.setPassword(accessToken);
                        }
                        else
                        {
                            imapClient.setPassword(password);
                        }
                    }

                    // On success the capabilities are refreshed, the listener hears the method
                    // used, and the retry loop ends.
                    try
                    {
                        invokeHook(0, "IMAPClient.BeforeLogin.Client", imapClient);
                        imapClient.login();
                        traceLog.readFrom(imapClient);
                        if (listener != null)
                        {
                            listener.fireAuthSucceeded(selectedMethod);
                        }
                        break outerLoop;
                    }
                    catch (EObnoRixError ex)
                    {
                        // Without a listener no retry is possible, so a failed login ends connect
                        // at once.
                        if (listener == null)
                        {
                            throw CodeUtils.throwWrapped(ex);
                        }

                        boolean[] ref$retry = new boolean[] { false };
                        // The supplementary error code is reported when it is non-zero, otherwise
                        // the main code; the listener also gets the server's last reply and may
                        // set retry to run the loop again.
                        int err = ex.getSupplErrorCode() != 0 ? ex.getSupplErrorCode() : ex.getErrorCode();
                        listener.fireAuthFailed(selectedMethod, err, ex.getMessage(), imapClient.getLastReply(), ref$retry);
                        if (!ValueUtils.refValue(ref$retry))
                        {
                            throw CodeUtils.throwWrapped(ex);
                        }
                    }
                    catch (Exception ex)
                    {
                        // Failures other than protocol errors are never retried.
                        throw CodeUtils.throwWrapped(ex);
                    }
                }
            }
            finally
            {
                authenticating = false;
            }

        }

        // Runs whether or not the login block ran, so capabilities reflect the final state of the
        // connection.
        traceLog.readFrom(imapClient);
        invokeHook(0, "IMAPClient.AfterLogin.Client", imapClient);
    }

    /**
     * Returns at once when not connected. The finally block always drops the client and saves the
     * log, even if close throws, so the session counts as disconnected afterwards.
     */
    public final void disconnect(boolean force)
    {
        if (imapClient == null)
        {
            return;
        }

        traceLog.reset();
        // The local mailbox and message list are cleared before the server connection closes.
        closeMailbox();
        try
        {
            try
            {
                sessionItems.clearElements();
                imapClient.close(force);
            }
            catch (Exception ex)
            {
                throw CodeUtils.throwWrapped(ex);
            }
        }
        finally
        {
            lastCommand = "";
            commandDone = false;
            cleanupConnection();
            if (logLines != null)
            {
                // The log text survives in savedLog after the buffer is released.
                savedLog = logLines.getText();
                logLines = null;
            }

            imapClient = null;
        }
    }

    /**
     * Force-disconnects any live client and restores every setting to its default; the finally
     * block clears the mailbox even if disconnect throws.
     */
    public final void resetSession()
    {
        try
        {
            disconnect(true);
        }
        finally
        {
            closeMailbox();
        }

        messages.clearElements();
        traceLog.reset();
        mailMessage = null;
        accessToken = "";
        messagesStale = false;
        lastCommand = "";
        commandDone = true;
        password = "";
        savedLog = "";
        username = "";
        authMethods = "SCRAM-SHA-256,SCRAM-SHA-1,DIGEST-MD5,CRAM-MD5,LOGIN";
        idleAuto = false;
        idleTimeout = 1740;
        maxLineLength = 10000;
        selectInbox = true;
        sendBufferSize = 65536;
        logLevel = 1;
        tempPath = "";
        // Rebuilds fetchItems for the standard header set, so fetches work with no OtherHeaders
        // value given.
        setOtherHeaders("");
    }

    /**
     * Sends EXAMINE for a read-only open and SELECT otherwise; only after the server accepts is
     * the old mailbox dropped and a new state built. A failure leaves the previous mailbox in
     * place and is rethrown wrapped.
     */
    public final void selectBox(String boxName, boolean readOnly)
    {
        checkConnected();
        try
        {
            if (readOnly)
            {
                imapClient.examineBox(boxName);
            }
            else
            {
                imapClient.selectBox(boxName);
            }

            mailboxLock.acquire();
            try
            {
                // Clearing also empties the message list, since records from the previous mailbox
                // do not apply to the new one.
                closeMailbox();
                MailboxState mbox = new MailboxState();
                mbox.name = boxName;
                mailbox = mbox;
                mailbox.loadFromState(imapClient.getMailBoxState());
                // A separate status request supplies the unseen count, which is kept in
                // mailbox.extra.
                TElIMAPMailBoxState st = imapClient.statusBox(boxName, (short) 2);
                mailbox.extra = st.getUnseenMessages();
            }
            finally
            {
                mailboxLock.release();
            }

        }
        catch (Exception ex)
        {
            throw CodeUtils.throwWrapped(ex);
        }
    }

    /**
     * Builds a search from flag bits: include bits 1, 2, 4, 8, 16, 32 add ANSWERED, DELETED,
     * DRAFT, FLAGGED, RECENT, SEEN, and exclude bits add the UN-form for all except 16. With
     * include 33, exclude 2 and listCriteria "SMALLER 5000" it searches "ANSWERED SEEN UNDELETED
     * SMALLER 5000".
     */
    public final void searchMessages(int includeFlags, int excludeFlags)
    {
        checkConnected();
        checkMailboxSelected();
        String searchCriteria = this.listCriteria;
        String filterStr = "";
        // s holds the separator, empty before the first keyword and a single space after it.
        String s = "";
        if ((includeFlags & 1) != 0)
        {
            filterStr = filterStr + s + "ANSWERED";
            s = " ";
        }

        if ((includeFlags & 2) != 0)
        {
            filterStr = filterStr + s + "DELETED";
            s = " ";
        }

        if ((includeFlags & 4) != 0)
        {
            filterStr = filterStr + s + "DRAFT";
            s = " ";
        }

        if ((includeFlags & 8) != 0)
        {
            filterStr = filterStr + s + "FLAGGED";
            s = " ";
        }

        if ((includeFlags & 16) != 0)
        {
            filterStr = filterStr + s + "RECENT";
            s = " ";
        }

        if ((includeFlags & 32) != 0)
        {
            filterStr = filterStr + s + "SEEN";
            s = " ";
        }

        if ((excludeFlags & 1) != 0)
        {
            filterStr = filterStr + s + "UNANSWERED";
            s = " ";
        }

        if ((excludeFlags & 2) != 0)
        {
            filterStr = filterStr + s + "UNDELETED";
            s = " ";
        }

        if ((excludeFlags & 4) != 0)
        {
            filterStr = filterStr + s + "UNDRAFT";
            s = " ";
        }

        if ((excludeFlags & 8) != 0)
        {
            filterStr = filterStr + s + "UNFLAGGED";
            s = " ";
        }

        if ((excludeFlags & 32) != 0)
        {
            // s is not updated because no keyword follows this one.
            filterStr = filterStr + s + "UNSEEN";
        }

        if (!ValueUtils.isNullOrEmpty(filterStr))
        {
            if (ValueUtils.isNullOrEmpty(searchCriteria))
            {
                searchCriteria = filterStr;
            }
            else
            {
                searchCriteria = filterStr + " " + searchCriteria;
            }
        }
        else
        {
            // No flags and no criteria means every message in the mailbox.
            if (ValueUtils.isNullOrEmpty(searchCriteria))
            {
                searchCriteria = "ALL";
            }
        }

        messageLock.acquire();
        try
        {
            // The list is emptied before the search, so a failed search leaves it empty with
            // messagesStale false.
            messages.clearElements();
            messagesStale = false;
            try
            {
                // A UID search, then one fetch of fetchItems for all returned UIDs; each response
                // line becomes a record parsed with fetchHeaders.
                TElIMAPFetchResponse uids = imapClient.search(true, searchCriteria);

                if (!(uids == null || uids.getCount() == 0))
                {
                    TElIMAPFetchResponse items = imapClient.fetch(uids, fetchItems);
                    for (int i = 0, l = items.getCount(); i < l; i++)
                    {
                        MailMessageRecord rec = new MailMessageRecord();
                        rec.parseFetchLine(items.get(i), fetchHeaders);
                        messages.add(rec);
                    }

                    // Only an unfiltered search can stand for the whole mailbox, so any flag or
                    // list criteria leaves this false.
                    messagesStale = includeFlags == 0 && excludeFlags == 0 && ValueUtils.isNullOrEmpty(listCriteria);
                }
            }
            catch (OperationException e)
            {
                throw e;
            }
            catch (Exception ex)
            {
                throw CodeUtils.throwWrapped(ex);
            }
        }
        finally
        {
            messageLock.release();
        }

    }

    /**
     * Handles the "search" command by running a UID search with the given parameters, or ALL when
     * empty, and returning the IDs joined by spaces, such as "4 7 12", or "" when none match. The
     * local message list is not touched; other commands go to the base class.
     */
    @Override
    public final String executeCommand(String command, String parameters)
    {
        if (ValueUtils.equalsIgnoreCaseNullable(command, "search"))
        {
            checkConnected();
            checkMailboxSelected();
            String searchCriteria = ValueUtils.isNullOrEmpty(parameters) ? "ALL" : parameters;
            try
            {
                TElIMAPFetchResponse uids;
                uids = imapClient.search(true, searchCriteria);
                if (uids == null || uids.getCount() == 0)
                {
                    return "";
                }

                StringBuilder sb = new StringBuilder();
                for (int i = 0, l = uids.getCount(); i < l; i++)
                {
                    if (sb.length() != 0)
                    {
                        sb.append(' ');
                    }

                    sb.append(uids.getLines(i).getID());
                }

                return sb.toString();
            }
            catch (OperationException e)
            {
                throw e;
            }
            catch (Exception ex)
            {
                throw CodeUtils.throwWrapped(ex);
            }
        }
        else
        {
            return super.executeCommand(command, parameters);
        }
    }

    /**
     * The current message is cleared first, so any failure leaves it null. With tempPath the
     * message is saved to a GUID-named file, parsed and the file deleted in finally; otherwise it
     * is fetched into memory and parsed from a byte stream.
     */
    public final void loadMessage(int uid)
    {
        mailMessage = null;
        checkConnected();
        checkMailboxSelected();
        if (!ValueUtils.isNullOrEmpty(tempPath))
        {
            String fName = SBStrUtils.pathConcatenate(tempPath, SBUtils.generateGUID());
            try
            {
                saveMessage(uid, fName);
                MailReader reader = new MailReader(null, null);
                reader.parseFile(fName);
                // setMailMessage copies the parsed message, so the reader's instance is not kept.
                setMailMessage(reader.message);
            }
            finally
            {
                new File(fName).delete();
            }
        }
        else
        {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            fetchMessageTo(uid, os);
            byte[] stream = os.toByteArray();
            InputStream is = new ByteArrayInputStream(stream);
            MailReader reader = new MailReader(null, null);
            reader.parseStream(is);
            setMailMessage(reader.message);
        }
    }

    /**
     * Only the error code reaches the listener, with an empty message; the fatal and remote flags
     * are not passed on.
     */
    @Override
    public final void tsbErrorEventCallback(EventSender sender, int errorCode, boolean fatal, boolean remote)
    {
        ImapClientEvents l = listener;
        if (l != null)
        {
            l.fireError(errorCode, "");
        }
    }

    /**
     * The client's cancel flag is copied into a one-element array the listener may set, then
     * written back so the client can stop the transfer.
     */
    @Override
    public final void tsbProgressEventCallback(EventSender sender, long current, long total, TSBBoolean cancel)
    {
        ImapClientEvents l = listener;
        if (l == null)
        {
            return;
        }

        boolean[] ref$abort = new boolean[] { cancel.value };
        l.fireProgress(current, total, ref$abort);
        cancel.value = ValueUtils.refValue(ref$abort);
    }

    /**
     * Handles one kind of idle update per call, in this order: expunged messages, then changed
     * messages, then a new mailbox total. Only the first line of the expunged or changed list is
     * used.
     */
    @Override
    public final void tsbimapIdleEventCallback(EventSender sender, TElIMAPIdleUpdate e)
    {
        if (e.getExpungedMessages().getCount() != 0)
        {
            int uid = -1;
            messageLock.acquire();
            try
            {
                // Removes the record with the expunged sequence number and decrements every higher
                // one to match the server's renumbering; records with 3, 5 and 7 become 3 and 6
                // when 5 is expunged. The index advances only when nothing was removed.
                long sequenceNumber = e.getExpungedMessages().getLines(0).getID();
                for (int i = 0; i < messages.items.size(); )
                {
                    MailMessageRecord mmr = messages.getRecord(i);
                    if (mmr.sequenceNumber == sequenceNumber)
                    {
                        uid = mmr.uid;
                        messages.deleteAt(i);
                    }
                    else
                    {
                        if (mmr.sequenceNumber > 0 && mmr.sequenceNumber > sequenceNumber)
                        {
                            --mmr.sequenceNumber;
                        }

                        i++;
                    }
                }

            }
            finally
            {
                messageLock.release();
            }

            // The listener hears "MessageDeleted" with the UID only when a local record matched.
            if (uid >= 0)
            {
                logEvent("MessageDeleted", Integer.toString(uid));
            }

        }
        else
        {
            if (e.getChangedMessages().getCount() != 0)
            {
                int uid = -1;
                messageLock.acquire();
                try
                {
                    // The first record with the changed sequence number is re-parsed from the
                    // update line with no extra headers requested.
                    long sequenceNumber = e.getChangedMessages().getLines(0).getID();
                    for (int i = 0; i < messages.items.size(); i++)
                    {
                        MailMessageRecord mmr = messages.getRecord(i);
                        if (mmr.sequenceNumber == sequenceNumber)
                        {
                            uid = mmr.uid;
                            mmr.parseFetchLine(e.getChangedMessages().getLines(0), new String[0] );
                            break;
                        }
                    }

                }
                finally
                {
                    messageLock.release();
                }

                if (uid >= 0)
                {
                    logEvent("MessageUpdated", Integer.toString(uid));
                }

            }
            else
            {
                // Only a larger total counts as new mail, so a stored total of 10 and an update of
                // 12 sets 12 and reports "MessageAdded" with "12", the total rather than a UID.
                long nmsgs = e.getMailBoxState().getTotalMessages();
                boolean hadNewMails = false;
                mailboxLock.acquire();
                try
                {
                    if (mailbox.totalMessages < nmsgs)
                    {
                        mailbox.totalMessages = (int) nmsgs;
                        hadNewMails = true;
                    }

                }
                finally
                {
                    mailboxLock.release();
                }

                if (hadNewMails)
                {
                    logEvent("MessageAdded", Long.toString(nmsgs));
                }

            }

        }

    }

    /**
     * Does nothing when there is neither a listener nor a log buffer. Sent lines start a command
     * when commandDone is true and are otherwise continuation data; received lines are untagged or
     * continuation replies, the tagged reply that ends the command, or other reply data.
     */
    @Override
    public final void tsbimapLogEventCallback(EventSender sender, TSBIMAPLogDirection logDirection, String logText)
    {
        ImapClientEvents l = listener;
        if (l != null || logLines != null)
        {
            if (logDirection == TSBIMAPLogDirection.imapSent)
            {
                if (commandDone)
                {
                    // credentials are masked unless full session logging was requested
                    if (authenticating && logLevel != 2)
                    {
                        // Masks credentials while logging in: "a1 LOGIN user pass" becomes "a1
                        // LOGIN [hidden]", and "a2 AUTHENTICATE PLAIN abc" becomes "a2
                        // AUTHENTICATE PLAIN [hidden]". A three-token AUTHENTICATE line is left as
                        // it is.
                        String[] sArray = SBStrUtils.stringSplit(logText, ' ', true);

                        if (sArray != null && sArray.length >= 2)
                        {
                            if (ValueUtils.equalsIgnoreCaseNullable(sArray[1], "LOGIN"))
                            {
                                logText = sArray[0] + " LOGIN " + "[hidden]";
                            }
                            else
                            {
                                if (ValueUtils.equalsIgnoreCaseNullable(sArray[1], "AUTHENTICATE") && sArray.length != 3)
                                {
                                    logText = sArray[0] + " " + sArray[1] + " " + sArray[2] + " " + "[hidden]";

                                }

                            }

                        }

                    }

                    // The masked text is what gets stored, written to the log and relayed, so
                    // credentials do not leave this method unmasked.
                    lastCommand = logText;
                    commandDone = false;
                    if (logLines != null)
                    {
                        logLines.add(logText != null ? "C: ".concat(logText) : "C: ");
                    }

                    ImapClientEvents l2 = listener;
                    if (l2 != null)
                    {
                        l2.fireCommand(logText);
                    }

                }
                else
                {
                    // Continuation lines, such as SASL responses, go to the listener as "[hidden]"
                    // during login unless logging is full or the line is empty; they are not added
                    // to the log buffer.
                    if (l != null)
                    {
                        if (!authenticating || logLevel == 2 || ValueUtils.isNullOrEmpty(logText))
                        {
                            listener.fireCommandData(lastCommand, logText);
                        }
                        else
                        {
                            listener.fireCommandData(lastCommand, "[hidden]");
                        }

                    }

                }

            }
            else
            {
                if (logLines != null)
                {
                    logLines.add(logText != null ? "S: ".concat(logText) : "S: ");
                }

                // Untagged "*" and continuation "+" lines are replies to the current command and
                // leave it open.
                if (SBStrUtils.stringStartsWith(logText, "*") || SBStrUtils.stringStartsWith(logText, "+"))
                {
                    ImapClientEvents l2 = listener;
                    if (l2 != null)
                    {
                        l2.fireCommandReply(lastCommand, logText);
                    }

                }
                else
                {
                    // A line starting with the client's last tag ends the command, so the next
                    // sent line is treated as a new command.
                    if (SBStrUtils.stringStartsWith(logText, imapClient.getLastTag()))
                    {
                        commandDone = true;
                        lastCommand = "";
                        ImapClientEvents l2 = listener;
                        if (l2 != null)
                        {
                            l2.fireCommandReply("", logText);
                        }

                    }
                    else
                    {
                        ImapClientEvents l2 = listener;
                        if (l2 != null)
                        {
                            l2.fireCommandReplyData(lastCommand, logText);
                        }

                    }

                }

            }

        }

    }

    /**
     * Reloads the status of the selected mailbox.
     */
    public final void refreshMailboxStatus()
    {
        // Overwrites all five counters from a status reply, which discards any local adjustments
        // made by appends, flag updates or expunge.
        checkConnected();
        checkMailboxSelected();
        try
        {
            mailboxLock.acquire();
            try
            {
                TElIMAPMailBoxState st = imapClient.statusBox(mailbox.name, (short) 31);
                mailbox.totalMessages = st.getTotalMessages();
                mailbox.recentMessages = st.getRecentMessages();
                mailbox.extra = st.getUnseenMessages();
                mailbox.nextUID = st.getNextUID();
                mailbox.uidValidity = st.getUIDValidity();
            }
            finally
            {
                mailboxLock.release();
            }

        }
        catch (Exception ex)
        {
            throw CodeUtils.throwWrapped(ex);
        }

    }

    /**
     * Obtains and returns the message data.
     */
    public final void fetchMessageTo(int uid, OutputStream dataStream)
    {
        // Wraps the caller's stream in a memory or temp-file stream depending on tempPath, fetches
        // the message by UID into it, and closes the wrapper whether the fetch succeeds or not.
        checkConnected();
        checkMailboxSelected();

        TElStream stream;
        if (ValueUtils.isNullOrEmpty(tempPath))
        {
            stream = new TElMemoryStream(null, dataStream);
        }
        else
        {
            stream = new TElTempFileStream(tempPath, dataStream);
        }

        try
        {
            imapClient.fetchMessage(uid, true, stream);
        }
        catch (Exception ex)
        {
            throw CodeUtils.throwWrapped(ex);
        }
        finally
        {
            stream.close();
        }
    }

    /**
     * Appends the specified binary value to a mailbox.
     */
    public final void appendBytes(int flags, String date, byte[] bytes)
    {
        // Appends to the current mailbox under mailboxLock, with the date parsed when given. On
        // success total and recent grow by one, and extra grows only for non-zero flags without
        // bit 32: flags 1 adds one, while flags 33 and flags 0 leave it unchanged.
        checkConnected();
        checkMailboxSelected();
        mailboxLock.acquire();
        try
        {
            TElIMAPAppendResult result = new TElIMAPAppendResult();
            try
            {
                TElMemoryStream stream = CodeUtils.toMemoryStream(bytes);
                if (ValueUtils.isNullOrEmpty(date))
                {
                    imapClient.append(mailbox.name, (short) ObnoRixHelper.toShortFlags(flags), stream, result);
                }
                else
                {
                    imapClient.append(mailbox.name, (short) ObnoRixHelper.toShortFlags(flags), ValueUtils.parseDateTime(date), stream, result);
                }
            }
            catch (OperationException e)
            {
                throw e;
            }
            catch (Exception ex)
            {
                throw CodeUtils.throwWrapped(ex);
            }

            mailbox.totalMessages++;
            mailbox.recentMessages++;
            if (flags != 0 && (flags & 32) == 0)
            {
                mailbox.extra++;
            }

            // The server's UID validity is stored only when the append reply carried a non-zero
            // value.
            if (result.getUIDValidity() != 0)
            {
                mailbox.uidValidity = result.getUIDValidity();
            }

            // When the list holds the whole mailbox and the server returned exactly one UID, that
            // message is fetched and added so the list stays complete; addMessage takes
            // messageLock while mailboxLock is held.
            if (messagesStale && result.getUIDs().getUID() && result.getUIDs().getCount() == 1)
            {
                addMessage(result.getUIDs().get(0).getID());
            }
        }
        finally
        {
            mailboxLock.release();
        }

    }

    /**
     * Stores the password and pushes it to a live client; connect sets the client's password again
     * on every login attempt.
     */
    public final void setPassword(String password)
    {
        this.password = password;
        if (imapClient != null)
        {
            imapClient.setPassword(password);
        }

    }

    /**
     * Stores the user name and pushes it to a live client as well.
     */
    public final void setUsername(String username)
    {
        this.username = username;
        if (imapClient != null)
        {
            imapClient.setUsername(username);
        }

    }

    /**
     * Appends the specified contents of a file to a mailbox.
     */
    public final void appendFile(String messageFile, int flags, String date)
    {
        // Same flow and counter updates as appendBytes, reading from the named file, whose stream
        // is closed in finally before the counters change.
        if (ValueUtils.isNullOrEmpty(messageFile))
        {
            throw ValueUtils.raiseError(1048577, "The filename is not set");
        }

        checkConnected();
        checkMailboxSelected();
        mailboxLock.acquire();
        try
        {
            TElIMAPAppendResult result = new TElIMAPAppendResult();
            try
            {
                TElFileStream stream = new TElFileStream(messageFile, 66);
                try
                {
                    if (ValueUtils.isNullOrEmpty(date))
                    {
                        imapClient.append(mailbox.name, (short) ObnoRixHelper.toShortFlags(flags), stream, result);
                    }
                    else
                    {
                        imapClient.append(mailbox.name, (short) ObnoRixHelper.toShortFlags(flags), ValueUtils.parseDateTime(date), stream, result);
                    }
                }
                finally
                {
                    stream.close();
                }
            }
            catch (OperationException e)
            {
                throw e;
            }
            catch (Exception ex)
            {
                throw CodeUtils.throwWrapped(ex);
            }

            mailbox.totalMessages++;
            mailbox.recentMessages++;
            if (flags != 0 && (flags & 32) == 0)
            {
                mailbox.extra++;
            }

            if (result.getUIDValidity() != 0)
            {
                mailbox.uidValidity = result.getUIDValidity();
            }

            if (messagesStale && result.getUIDs().getUID() && result.getUIDs().getCount() == 1)
            {
                addMessage(result.getUIDs().get(0).getID());
            }
        }
        finally
        {
            mailboxLock.release();
        }

    }

    /**
     * Appends the data from the specified stream to a mailbox.
     */
    public final void appendStream(InputStream inputStream, int flags, String date)
    {
        // Copies the caller's stream into a memory or temp-file stream depending on tempPath,
        // appends it, and closes the copy in finally; the counters then change as in appendBytes.
        if (inputStream == null)
        {
            throw ValueUtils.raiseError(1048577, "No input stream provided");
        }

        checkConnected();
        checkMailboxSelected();
        mailboxLock.acquire();
        try
        {
            TElIMAPAppendResult result = new TElIMAPAppendResult();
            TElStream stream;
            try
            {
                stream = ValueUtils.isNullOrEmpty(tempPath)
                        ? new TElMemoryStream(inputStream, null) : new TElTempFileStream(tempPath, inputStream);
            }
            catch (Exception ex)
            {
                throw CodeUtils.throwWrapped(ex);
            }

            try
            {
                if (ValueUtils.isNullOrEmpty(date))
                {
                    imapClient.append(mailbox.name, (short) ObnoRixHelper.toShortFlags(flags), stream, result);
                }
                else
                {
                    imapClient.append(mailbox.name, (short) ObnoRixHelper.toShortFlags(flags), ValueUtils.parseDateTime(date), stream, result);
                }
            }
            catch (Exception ex)
            {
                throw CodeUtils.throwWrapped(ex);
            }
            finally
            {
                stream.close();
            }

            mailbox.totalMessages++;
            mailbox.recentMessages++;
            if (flags != 0 && (flags & 32) == 0)
            {
                mailbox.extra++;
            }

            if (result.getUIDValidity() != 0)
            {
                mailbox.uidValidity = result.getUIDValidity();
            }

            if (messagesStale && result.getUIDs().getUID() && result.getUIDs().getCount() == 1)
            {
                addMessage(result.getUIDs().get(0).getID());
            }
        }
        finally
        {
            mailboxLock.release();
        }

    }

    /**
     * Appends the data from the Message object to a mailbox.
     */
    public final void appendMailMessage(int flags, String date)
    {
        // Serializes the current message with a MailWriter, then appends it through appendFile via
        // a GUID-named temp file, or through appendStream from memory. Those methods do their own
        // checks, locking and counter updates, and the temp file is deleted in finally.
        if (mailMessage == null)
        {
            throw ValueUtils.raiseError(1048578, "No mail message has been provided");
        }

        checkConnected();
        checkMailboxSelected();
        try
        {
            if (!ValueUtils.isNullOrEmpty(tempPath))
            {
                String tmp = SBStrUtils.pathConcatenate(tempPath, SBUtils.generateGUID());
                try
                {
                    MailWriter writer = new MailWriter(null, null);
                    MailMessage source = mailMessage;
                    MailMessage target = writer.message;
                    // The writer's message receives a copy of the current one before writing.
                    if (source != target)
                    {
                        if (source == null)
                        {
                            target.clear();
                        }
                        else
                        {
                            target.copyFrom(source);
                        }
                    }
                    writer.writeFile(tmp);
                    appendFile(tmp, flags, date);
                }
                finally
                {
                    new File(tmp).delete();
                }

            }
            else
            {
                OutputStream tmp = new ByteArrayOutputStream();
                MailWriter writer = new MailWriter(null, null);
                MailMessage source = mailMessage;
                MailMessage target = writer.message;
                if (source != target)
                {
                    if (source == null)
                    {
                        target.clear();
                    }
                    else
                    {
                        target.copyFrom(source);
                    }
                }
                writer.writeTo(tmp);
                byte[] rawData = ((ByteArrayOutputStream) tmp).toByteArray();
                appendStream(new ByteArrayInputStream(rawData), flags, date);
            }

        }
        catch (OperationException e)
        {
            throw e;
        }
        catch (Exception ex)
        {
            throw CodeUtils.throwWrapped(ex);
        }

    }

    /**
     * INBOX is handled apart because renaming INBOX in IMAP moves its messages to the new mailbox
     * and leaves INBOX in place. A selected INBOX therefore keeps its name; its counters are
     * refreshed, and the local list is emptied when the status reports no messages.
     */
    public final void renameMailbox(String oldName, String newName)
    {
        if (SBStrUtils.stringEqualsIgnoreCase(oldName, "INBOX"))
        {
            checkConnected();
            try
            {
                imapClient.renameBox("INBOX", newName);
                mailboxLock.acquire();
                try
                {
                    if (mailbox != null && SBStrUtils.stringEqualsIgnoreCase(mailbox.name, "INBOX"))
                    {
                        // A CHECK is sent before STATUS, then each counter is taken from the reply
                        // when one arrives.
                        imapClient.check();
                        TElIMAPMailBoxState st = imapClient.statusBox(mailbox.name, (short) 31);
                        if (st != null)
                        {
                            mailbox.nextUID = st.getNextUID();
                            mailbox.recentMessages = st.getRecentMessages();
                            mailbox.totalMessages = st.getTotalMessages();
                            mailbox.uidValidity = st.getUIDValidity();
                            mailbox.extra = st.getUnseenMessages();
                        }
                        if (mailbox.totalMessages == 0)
                        {
                            messageLock.acquire();
                            try
                            {
                                messages.clearElements();
                                messagesStale = false;
                            }
                            finally
                            {
                                messageLock.release();
                            }

                        }

                    }

                }
                finally
                {
                    mailboxLock.release();
                }

            }
            catch (OperationException e)
            {
                throw e;
            }
            catch (Exception ex)
            {
                throw CodeUtils.throwWrapped(ex);
            }

        }
        else
        {
            checkConnected();
            try
            {
                imapClient.renameBox(oldName, newName);
                mailboxLock.acquire();
                try
                {
                    // Only a selected mailbox whose name matches exactly, case-sensitively, is
                    // renamed locally and has its status re-read under the new name.
                    if (mailbox != null && SBStrUtils.stringEquals(mailbox.name, oldName))
                    {
                        imapClient.check();
                        mailbox.name = newName;
                        TElIMAPMailBoxState st = imapClient.statusBox(newName, (short) 31);
                        if (st != null)
                        {
                            mailbox.nextUID = st.getNextUID();
                            mailbox.recentMessages = st.getRecentMessages();
                            mailbox.totalMessages = st.getTotalMessages();
                            mailbox.uidValidity = st.getUIDValidity();
                            mailbox.extra = st.getUnseenMessages();
                        }
                    }

                }
                finally
                {
                    mailboxLock.release();
                }

            }
            catch (OperationException e)
            {
                throw e;
            }
            catch (Exception ex)
            {
                throw CodeUtils.throwWrapped(ex);
            }

        }

    }

    /**
     * Deletes a mailbox, closing it first if it is the current one.
     */
    public final void deleteMailbox(String name)
    {
        // If the mailbox to delete is the selected one (exact name match), it is closed on the
        // server and locally first, then the delete is sent outside the lock.
        checkConnected();
        mailboxLock.acquire();
        try
        {
            if (mailbox != null && SBStrUtils.stringEquals(mailbox.name, name))
            {
                imapClient.closeBox();
                closeMailbox();
            }
        }
        finally
        {
            mailboxLock.release();
        }

        try
        {
            imapClient.deleteBox(name);
        }
        catch (Exception ex)
        {
            throw CodeUtils.throwWrapped(ex);
        }
    }

    /**
     * Takes the two locks one after the other, never nested, so clearing the mailbox and clearing
     * the list are separate steps.
     */
    public final void closeMailbox()
    {
        mailboxLock.acquire();
        try
        {
            mailbox = null;
        }
        finally
        {
            mailboxLock.release();
        }

        messageLock.acquire();
        try
        {
            messages.onClear();
            messages.clearElements();
            messagesStale = false;
        }
        finally
        {
            messageLock.release();
        }

    }

    /**
     * Lists available mailboxes.
     */
    public final String listMailboxes()
    {
        // Lists every mailbox with LIST "" "*", reports each to the listener with remapped
        // attributes, and returns the names joined by the string list's getText. If the selected
        // mailbox is missing from the result (case-insensitive compare), it is closed locally.
        checkConnected();
        TElIMAPMailBoxesList resBoxes = new TElIMAPMailBoxesList();
        TElStringList list = new TElStringList();
        boolean boxFound = false;
        try
        {
            imapClient.list("", "*", resBoxes);
        }
        catch (Exception ex)
        {
            throw CodeUtils.throwWrapped(ex);
        }

        for (int i = 0, l = resBoxes.getCount(); i < l; i++)
        {
            TElIMAPMailBoxInfo box = resBoxes.get(i);
            list.add(box.getName());
            // Server attribute bits 16, 32, 4, 2, 1, 8 become 1, 2, 4, 8, 16, 32 in that order, so
            // server value 18 (16 and 2) is reported as 9.
            short flags = (short) box.getAttributes();
            int attrs = 0;
            if ((flags & 16) != 0)
            {
                attrs |= 1;
            }

            if ((flags & 32) != 0)
            {
                attrs |= 2;
            }

            if ((flags & 4) != 0)
            {
                attrs |= 4;
            }

            if ((flags & 2) != 0)
            {
                attrs |= 8;
            }

            if ((flags & 1) != 0)
            {
                attrs |= 16;
            }

            if ((flags & 8) != 0)
            {
                attrs |= 32;
            }

            ImapClientEvents l2 = listener;
            if (l2 != null)
            {
                l2.fireMailboxFound(box.getName(), box.getDelimiter(), attrs);
            }

            if (!boxFound && mailbox != null && ValueUtils.equalsIgnoreCaseNullable(box.getName(), mailbox.name))
            {
                boxFound = true;
            }

        }

        if (mailbox != null && !boxFound)
        {
            closeMailbox();
        }

        return list.getText();
    }

    /**
     * Expunges previously deleted messages and removes them from the message list.
     */
    public final void expungeMessages()
    {
        checkConnected();
        checkMailboxSelected();
        messageLock.acquire();
        try
        {
            try
            {
                // After EXPUNGE, every local record with bit 2 set is removed, counting how many
                // also had bit 16 and how many lacked bit 32.
                imapClient.expunge(null);
                // remove messages marked as deleted from the list
                int expungedCount = 0, expungedRecentCount = 0, expungedUnseenCount = 0;
                if (messages.items.size() != 0)
                {
                    for (int i = 0; i < messages.items.size(); )
                    {
                        MailMessageRecord rec = messages.getRecord(i);
                        if ((rec.flags & 2) == 0)
                        {
                            i++;
                        }
                        else
                        {
                            expungedCount++;
                            if ((rec.flags & 16) != 0)
                            {
                                expungedRecentCount++;
                            }

                            if ((rec.flags & 32) == 0)
                            {
                                expungedUnseenCount++;
                            }

                            // this item was deleted with the expunge command
                            messages.deleteAt(i);
                        }

                    }

                    // With three removed records, one with bit 16 and two without bit 32, total
                    // drops by 3, recent by 1 and extra by 2; a filtered list leaves the counters
                    // alone, because it cannot account for the whole mailbox.
                    if (messagesStale)
                    {
                        mailboxLock.acquire();
                        try
                        {
                            // the list holds the whole mailbox, so its counters can be adjusted directly
                            mailbox.totalMessages -= expungedCount;
                            mailbox.recentMessages -= expungedRecentCount;
                            mailbox.extra -= expungedUnseenCount;
                        }
                        finally
                        {
                            mailboxLock.release();
                        }

                    }

                }

            }
            catch (OperationException e)
            {
                throw e;
            }
            catch (Exception ex)
            {
                throw CodeUtils.throwWrapped(ex);
            }

        }
        finally
        {
            messageLock.release();
        }

    }

    /**
     * Saves the message with the given UID to a file.
     */
    public final void saveMessage(int uid, String fileName)
    {
        // Fetches the message by UID straight into the named file, whose stream is closed in
        // finally.
        checkConnected();
        checkMailboxSelected();
        try
        {
            TElFileStream stream = new TElFileStream(fileName, 65);
            try
            {
                imapClient.fetchMessage(uid, true, stream);
            }
            finally
            {
                stream.close();
            }
        }
        catch (OperationException e)
        {
            throw e;
        }
        catch (Exception ex)
        {
            CodeUtils.throwWrapped(ex);
        }

    }

    /**
     * This property defines the list of additional headers that are retrieved from the server along with the message attributes.
     */
    public final void setOtherHeaders(String value)
    {
        // An empty value fetches the standard headers; "*" fetches the whole header with
        // fetchHeaders set to {"*"}. Any other value is a comma list, trimmed and upper-cased,
        // where standard names are dropped and the rest appended. For "x-mailer, Subject,List-Id",
        // fetchHeaders becomes {"X-MAILER","LIST-ID"} and the header list ends "X-PRIORITY
        // X-MAILER LIST-ID)".
        String sl;
        if (ValueUtils.isNullOrEmpty(value))
        {
            fetchHeaders = null;
            // BODY.PEEK fetches headers without setting the seen flag on the server, so listing
            // messages does not mark them read.
            sl = "UID RFC822.SIZE INTERNALDATE FLAGS BODY.PEEK[HEADER.FIELDS (FROM TO DATE SUBJECT X-PRIORITY)]";

        }
        else
        {
            if (value != null && value.equals(Character.toString('*')))
            {
                fetchHeaders = new String[] { "*" };
                sl = "UID RFC822.SIZE INTERNALDATE FLAGS BODY.PEEK[HEADER]";
            }
            else
            {
                fetchHeaders = null;
                String[] okHeaders = SBStrUtils.stringSplit("FROM TO DATE SUBJECT X-PRIORITY", ' ', true);
                String[] tempHeaders = SBStrUtils.stringSplit(value, ',', true);
                headerLoop:
                for (int i = 0, l = tempHeaders != null ? tempHeaders.length : 0; i < l; i++)
                {
                    String currentName = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(tempHeaders[i]));
                    // the standard headers are always fetched, only the extra ones are kept
                    if (okHeaders != null)
                    {
                        for (int j = 0; j < okHeaders.length; j++)
                        {
                            if (SBStrUtils.stringEqualsIgnoreCase(okHeaders[j], currentName))
                            {
                                continue headerLoop;
                            }
                        }
                    }

                    // The array grows by one per kept name and duplicates are not removed, so
                    // "X-A,x-a" keeps both entries.
                    int count = fetchHeaders != null ? fetchHeaders.length : 0;
                    fetchHeaders = ValueUtils.resizeStrings(fetchHeaders, count + 1);
                    fetchHeaders[count] = currentName;
                }

                String zs = ValueUtils.joinWithSeparator(' ', fetchHeaders);
                if (!ValueUtils.isNullOrEmpty(zs))
                {
                    zs = "FROM TO DATE SUBJECT X-PRIORITY " + zs;
                }
                else
                {
                    zs = "FROM TO DATE SUBJECT X-PRIORITY";
                }

                zs = "HEADER.FIELDS (" + zs + ")";
                sl = "UID RFC822.SIZE INTERNALDATE FLAGS BODY.PEEK[" + zs + "]";
            }

        }

        fetchItems = sl;
    }

    /**
     * Copies the given message into the current message of the session.
     */
    public final void setMailMessage(MailMessage mailMessage)
    {
        // Passing the current instance does nothing and null clears it; otherwise the content is
        // copied into this session's own message, reusing an existing instance.
        if (mailMessage == this.mailMessage)
        {
            return;
        }

        if (mailMessage == null)
        {
            this.mailMessage = null;
        }
        else
        {
            if (this.mailMessage == null)
            {
                this.mailMessage = new MailMessage();
            }

            this.mailMessage.copyFrom(mailMessage);
        }

    }

    /**
     * Fetches a single message by UID and adds it to the message list.
     */
    public final void addMessage(int uid)
    {
        // Fetches fetchItems for the single UID range uid..uid and appends the first response line
        // as a new record at the end of the list, whatever its order among the others. Wrapped
        // errors other than OperationException are handled by throwWrapped.
        try
        {
            TElIMAPFetchResponse response = imapClient.fetch(uid, uid, true, fetchItems);
            if (response.getCount() != 0)
            {
                MailMessageRecord rec = new MailMessageRecord();
                rec.parseFetchLine(response.get(0), fetchHeaders);
                messageLock.acquire();
                try
                {
                    messages.add(rec);
                }
                finally
                {
                    messageLock.release();
                }
            }
        }
        catch (OperationException e)
        {
            throw e;
        }
        catch (Exception ex)
        {
            CodeUtils.throwWrapped(ex);
        }
    }

    /**
     * Mirrors setProperty for the same names; OtherHeaders reports only the extra header names
     * joined by commas, or "*" for whole headers. Names starting with MessageHeader read a header
     * from a listed record, and any other name goes to the base class.
     */
    @Override
    public final String getProperty(String propertyName)
    {
        String resultVal = null;
        if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "MaxLineLength"))
        {
            resultVal = Long.toString(maxLineLength);
        }
        else
        {
            if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "OtherHeaders"))
            {
                if (fetchHeaders == null || fetchHeaders.length == 0)
                {
                    resultVal = "";
                }
                else
                {
                    resultVal = ValueUtils.joinWithSeparator(',', fetchHeaders);
                }

            }
            else
            {
                if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "Authentications"))
                {
                    resultVal = authMethods;
                }
                else
                {
                    if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TempPath"))
                    {
                        resultVal = tempPath;
                    }
                    else
                    {
                        if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "SendingBufferSize"))
                        {
                            resultVal = Long.toString(sendBufferSize);
                        }
                        else
                        {
                            if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "SelectInbox"))
                            {
                                resultVal = selectInbox ? "True" : "False";
                            }
                            else
                            {
                                if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "IdleTimeout"))
                                {
                                    resultVal = Long.toString(idleTimeout);
                                }
                                else
                                {
                                    if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "IdleAuto"))
                                    {
                                        resultVal = idleAuto ? "True" : "False";
                                    }
                                    else
                                    {
                                        if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "ListCriteria"))
                                        {
                                            resultVal = listCriteria;
                                        }
                                        else
                                        {
                                            if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "SessionLogDetails"))
                                            {
                                                switch (logLevel)
                                                {
                                                    case 0:
                                                        resultVal = "none";
                                                        break;

                                                    case 1:
                                                        resultVal = "default";
                                                        break;

                                                    case 2:
                                                        resultVal = "full";
                                                        break;

                                                    default:
                                                        resultVal = "";
                                                        break;
                                                }

                                            }
                                            else
                                            {
                                                if (SBStrUtils.stringStartsWith(propertyName, "MessageHeader", true))
                                                {
                                                    resultVal = "";
                                                    if (messages != null)
                                                    {
                                                        // the property name has the form MessageHeader<name>[<index>]
                                                        String[] sArray = ValueUtils.splitBracketPair(propertyName);
                                                        // The name must split into exactly two parts; the 13
                                                        // characters of "MessageHeader" are cut off to get
                                                        // the header name, so "MessageHeaderSubject[2]"
                                                        // reads Subject from record 2.
                                                        if (sArray.length == 2)
                                                        {
                                                            messageLock.acquire();
                                                            try
                                                            {
                                                                String headerName = SBStrUtils.stringSubstring(sArray[0], 13,
                                                                        1000);
                                                                // A non-numeric index becomes -1, and any index
                                                                // outside the list leaves the result "".
                                                                int index = SBStrUtils.strToIntDef(sArray[1], -1);
                                                                if (index >= 0 && index < messages.items.size())
                                                                {
                                                                    Object item = messages.items.get(index);
                                                                    MailMessageRecord rec = item instanceof MailMessageRecord ? (MailMessageRecord) item : null;
                                                                    // Priority is read from the record's parsed priority
                                                                    // as a number; other names come from the record's
                                                                    // header collection when it exists.
                                                                    if (SBStrUtils.stringEqualsIgnoreCase(headerName, "Priority"))
                                                                    {
                                                                        resultVal = SBStrUtils.intToStr(rec.priority);
                                                                    }
                                                                    else
                                                                    {
                                                                        if (rec.headers != null)
                                                                        {
                                                                            resultVal = rec.headers.getValue(headerName);
                                                                        }

                                                                    }

                                                                }

                                                            }
                                                            finally
                                                            {
                                                                messageLock.release();
                                                            }

                                                        }

                                                    }

                                                }
                                                else
                                                {
                                                    resultVal = super.getProperty(propertyName);
                                                }

                                            }

                                        }

                                    }

                                }

                            }

                        }

                    }

                }

            }

        }

        return resultVal;
    }

    public final void checkConnected()
    {
        if (imapClient == null)
        {
            throw ValueUtils.raiseError(1048579, "The client is not connected");
        }

    }

    public final void checkMailboxSelected()
    {
        if (mailbox == null)
        {
            throw ValueUtils.raiseError(1048579, "No current mailbox");
        }

    }

    /**
     * The token is cleared whatever the argument holds.
     */
    public final void clearAccessToken(String value)
    {
        accessToken = "";
    }

    /**
     * Sends a UID STORE that removes flags, then one that adds them, each only when its mask is
     * non-zero. The response is cleared before each call, so only the last reply is used to update
     * the local record.
     */
    public final void updateFlags(int uid, int addFlags, int removeFlags)
    {
        checkConnected();
        checkMailboxSelected();
        TElIMAPFetchResponse fetchResponse = new TElIMAPFetchResponse(true);
        if (removeFlags != 0)
        {
            fetchResponse.clear();
            imapClient.store(uid, uid, true, TSBIMAPStoreFlagsOperation.imapRemoveFlags, (short) ObnoRixHelper.toShortFlags(removeFlags), false, fetchResponse);
        }

        if (addFlags != 0)
        {
            fetchResponse.clear();
            imapClient.store(uid, uid, true, TSBIMAPStoreFlagsOperation.imapAddFlags, (short) ObnoRixHelper.toShortFlags(addFlags), false, fetchResponse);
        }

        messageLock.acquire();
        try
        {
            // The local record changes only when the list is non-empty and the last reply has
            // exactly one line; the early return still releases the lock in finally.
            if (messages.items.size() == 0 || fetchResponse.getCount() != 1)
            {
                // nothing to update in the local list
                return;
            }

            int ind = -1;
            for (int i = 0, l = messages.items.size(); i < l; i++)
            {
                if (messages.getRecord(i).uid == uid)
                {
                    ind = i;
                    break;
                }

            }

            if (ind >= 0)
            {
                MailMessageRecord rec = messages.getRecord(ind);
                boolean wasRecent = (rec.flags & 16) != 0;
                boolean wasSeen = (rec.flags & 32) != 0;
                // Counters follow the flag changes: gaining bit 32 lowers extra by one and losing
                // it raises extra, while gaining or losing bit 16 raises or lowers recent.
                TElIMAPFetchResponseItem item = fetchResponse.get(0).getByName("FLAGS");
                if (item != null)
                {
                    // updating flags
                    rec.flags = ObnoRixHelper.toIntFlags((short) item.getFlags());
                    boolean isRecent = (rec.flags & 16) != 0;
                    boolean isSeen = (rec.flags & 32) != 0;
                    // Updating counters, as flags have changed
                    mailboxLock.acquire();
                    try
                    {
                        if (wasRecent && !isRecent)
                        {
                            mailbox.recentMessages--;
                        }

                        if (!wasRecent && isRecent)
                        {
                            mailbox.recentMessages++;
                        }

                        if (wasSeen && !isSeen)
                        {
                            mailbox.extra++;
                        }

                        if (!wasSeen && isSeen)
                        {
                            mailbox.extra--;
                        }

                    }
                    finally
                    {
                        mailboxLock.release();
                    }

                }

            }

        }
        finally
        {
            messageLock.release();
        }
    }

}
