package obnorix;

import java.util.EventListener;

/**
 * Every method has to be implemented, even for events the application ignores. Handlers receive
 * the event object itself, so changes to its public fields are seen by whoever fired it. Several
 * events carry fields a handler writes back: abort in IMAPClientTLSHandshakeEvent and
 * IMAPClientTLSEstablishedEvent, accept in IMAPClientTLSCertValidateEvent, cancel in
 * IMAPClientProgressEvent and tryAgain in IMAPClientAuthFailedEvent. All of them start false, so
 * an empty handler leaves the defaults in place, and accept has to be set true explicitly. The
 * other fields are informational and start at null or 0. The exception is
 * IMAPClientSupercoreInterceptEvent: its fields have no initializers and take the Java defaults.
 * IMAPClientTLSPSKEvent exposes only host and hint. IMAPClientTLSCertNeededEvent exposes only host
 * and CANames.
 */
public interface IMAPClientEventListener extends EventListener {
  
  /**
   *  Reports when the next authentication method is to be tried.
   *  @param event The {@link IMAPClientAuthFailedEvent IMAPClientAuthFailedEvent} object
   *  which holds information about this event. 
   */
  
public void authFailed(IMAPClientAuthFailedEvent event);
  
  
  /**
   *  Reports start of authentication.
   *  @param event The {@link IMAPClientAuthStartEvent IMAPClientAuthStartEvent} object
   *  which holds information about this event. 
   */
  
public void authStart(IMAPClientAuthStartEvent event);
  
  
  /**
   *  Reports successful authentication.
   *  @param event The {@link IMAPClientAuthSucceededEvent IMAPClientAuthSucceededEvent} object
   *  which holds information about this event. 
   */
  
public void authSucceeded(IMAPClientAuthSucceededEvent event);
  
  
  /**
   *  Reports sending of a new command to the server.
   *  @param event The {@link IMAPClientCommandEvent IMAPClientCommandEvent} object
   *  which holds information about this event. 
   */
  
public void command(IMAPClientCommandEvent event);
  
  
  /**
   *  Reports raw data for the sent command.
   *  @param event The {@link IMAPClientCommandDataEvent IMAPClientCommandDataEvent} object
   *  which holds information about this event. 
   */
  
public void commandData(IMAPClientCommandDataEvent event);
  
  
  /**
   *  Reports a reply to the command.
   *  @param event The {@link IMAPClientCommandReplyEvent IMAPClientCommandReplyEvent} object
   *  which holds information about this event. 
   */
  
public void commandReply(IMAPClientCommandReplyEvent event);
  
  
  /**
   *  Reports raw data for the sent command with a reply.
   *  @param event The {@link IMAPClientCommandReplyDataEvent IMAPClientCommandReplyDataEvent} object
   *  which holds information about this event. 
   */
  
public void commandReplyData(IMAPClientCommandReplyDataEvent event);
  
  
  /**
   *  Information about errors during data processing.
   *  @param event The {@link IMAPClientErrorEvent IMAPClientErrorEvent} object
   *  which holds information about this event. 
   */
  
public void error(IMAPClientErrorEvent event);
  
  
  /**
   *  Reports a discovered mailbox.
   *  @param event The {@link IMAPClientMailboxFoundEvent IMAPClientMailboxFoundEvent} object
   *  which holds information about this event. 
   */
  
public void mailboxFound(IMAPClientMailboxFoundEvent event);
  
  
  /**
   *  Reports a parsed mailbox info.
   *  @param event The {@link IMAPClientMailboxInfoEvent IMAPClientMailboxInfoEvent} object
   *  which holds information about this event. 
   */
  
public void mailboxInfo(IMAPClientMailboxInfoEvent event);
  
  
  /**
   *  Progress information messages.
   *  @param event The {@link IMAPClientNotificationEvent IMAPClientNotificationEvent} object
   *  which holds information about this event. 
   */
  
public void notification(IMAPClientNotificationEvent event);
  
  
  /**
   *  Reports the progress of IMAP operations.
   *  @param event The {@link IMAPClientProgressEvent IMAPClientProgressEvent} object
   *  which holds information about this event. 
   */
  
public void progress(IMAPClientProgressEvent event);
  
  
  /**
   *  Fired every time a SBSP message is sent to or received from the SBSC1000 server. If you are not sending SBSP commands yourself, most of this event
   *  's parameters can be ignored.
   *  @param event The {@link IMAPClientSupercoreInterceptEvent IMAPClientSupercoreInterceptEvent} object
   *  which holds information about this event. 
   */
  
public void supercoreIntercept(IMAPClientSupercoreInterceptEvent event);
  
  
  /**
   *  Requests a client certificate for the TLS connection.
   *  @param event The {@link IMAPClientTLSCertNeededEvent IMAPClientTLSCertNeededEvent} object
   *  which holds information about this event. 
   */
  
public void TLSCertNeeded(IMAPClientTLSCertNeededEvent event);
  
  
  /**
   *  Asks the application to validate the server certificate.
   *  @param event The {@link IMAPClientTLSCertValidateEvent IMAPClientTLSCertValidateEvent} object
   *  which holds information about this event. 
   */
  
public void TLSCertValidate(IMAPClientTLSCertValidateEvent event);
  
  
  /**
   *  Reports successful SSL/TLS handshake and session establishment.
   *  @param event The {@link IMAPClientTLSEstablishedEvent IMAPClientTLSEstablishedEvent} object
   *  which holds information about this event. 
   */
  
public void TLSEstablished(IMAPClientTLSEstablishedEvent event);
  
  
  /**
   *  This event fires when a TLS handshake between the client and server begins, but before it has completed.
   *  @param event The {@link IMAPClientTLSHandshakeEvent IMAPClientTLSHandshakeEvent} object
   *  which holds information about this event. 
   */
  
public void TLSHandshake(IMAPClientTLSHandshakeEvent event);
  
  
  /**
   *  Fired when the secure connection requires a pre-shared key.
   *  @param event The {@link IMAPClientTLSPSKEvent IMAPClientTLSPSKEvent} object
   *  which holds information about this event. 
   */
  
public void TLSPSK(IMAPClientTLSPSKEvent event);
  
  
  /**
   *  Reports SSL shutdown by the host. This event fires only when encapsulated SSL/TLS connection is successfully shut down. In events indicating end of data, it is recommended to call the Close method.
   *  @param event The {@link IMAPClientTLSShutdownEvent IMAPClientTLSShutdownEvent} object
   *  which holds information about this event. 
   */
  
public void TLSShutdown(IMAPClientTLSShutdownEvent event);
  
  
  
}
