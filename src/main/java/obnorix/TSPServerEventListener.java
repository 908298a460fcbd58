/*
 * Callback contract whose implementers supply all fourteen methods, each receiving one event
 * object whose public fields describe the occurrence.
 */
package obnorix;

import java.util.EventListener;

public interface TSPServerEventListener extends EventListener {
  public void TLSCertValidate( obnorix.TSPServerTLSCertValidateEvent e );
      
  public void TLSEstablished( obnorix.TSPServerTLSEstablishedEvent e );
      
  public void TLSHandshake( obnorix.TSPServerTLSHandshakeEvent e );
      
  public void TLSPSK( obnorix.TSPServerTLSPSKEvent e );
      
  public void TLSShutdown( obnorix.TSPServerTLSShutdownEvent e );
      
  public void accept( obnorix.TSPServerAcceptEvent e );
      
  /**
   * The event's allow flag starts false; it also carries the username, password and request URI.
   */
  public void authAttempt( obnorix.TSPServerAuthAttemptEvent e );
      
  public void connect( obnorix.TSPServerConnectEvent e );
      
  public void disconnect( obnorix.TSPServerDisconnectEvent e );
      
  public void error( obnorix.TSPServerErrorEvent e );
      
  public void externalSign( obnorix.TSPServerExternalSignEvent e );
      
  public void notification( obnorix.TSPServerNotificationEvent e );
      
  public void supercoreIntercept( obnorix.TSPServerSupercoreInterceptEvent e );
      
  /**
   * The event's accept flag starts false and its time field starts null, beside the message
   * imprint.
   */
  public void timestampRequest( obnorix.TSPServerTimestampRequestEvent e );
      
}
