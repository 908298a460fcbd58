package obnorix;

/**
 * Declares eighteen callbacks, one per HTTP client event class, none of which carries a connection
 * ID; with no default methods, an implementer must define every one.
 */
public interface HTTPClientEventListener extends java.util.EventListener {
    void progress(HTTPClientProgressEvent event);
    void redirection(HTTPClientRedirectionEvent event);
    void externalSign(HTTPClientExternalSignEvent event);
    void supercoreIntercept(HTTPClientSupercoreInterceptEvent event);
    /**
     * Names such as TLSShutdown must keep these exact capitals to implement the interface.
     */
    void TLSShutdown(HTTPClientTLSShutdownEvent event);
    void headersPrepared(HTTPClientHeadersPreparedEvent event);
    void dynamicDataNeeded(HTTPClientDynamicDataNeededEvent event);
    void headersReceived(HTTPClientHeadersReceivedEvent event);
    void documentBegin(HTTPClientDocumentBeginEvent event);
    void documentEnd(HTTPClientDocumentEndEvent event);
    void cookie(HTTPClientCookieEvent event);
    void notification(HTTPClientNotificationEvent event);
    void TLSCertNeeded(HTTPClientTLSCertNeededEvent event);
    void TLSHandshake(HTTPClientTLSHandshakeEvent event);
    void TLSEstablished(HTTPClientTLSEstablishedEvent event);
    void TLSCertValidate(HTTPClientTLSCertValidateEvent event);
    void TLSPSK(HTTPClientTLSPSKEvent event);
    void error(HTTPClientErrorEvent event);
}
