/*
 * Callback contract whose implementers supply all thirteen methods, each receiving one event
 * object whose public fields describe the occurrence.
 */
package obnorix;

import java.util.EventListener;

public interface TLSServerEventListener extends EventListener {
  public void TLSCertValidate( obnorix.TLSServerTLSCertValidateEvent e );
      
  public void TLSEstablished( obnorix.TLSServerTLSEstablishedEvent e );
      
  /**
   * Its event holds a writable abort flag, false by default, beside the optional server name.
   */
  public void TLSHandshake( obnorix.TLSServerTLSHandshakeEvent e );
      
  public void TLSPSK( obnorix.TLSServerTLSPSKEvent e );
      
  public void TLSShutdown( obnorix.TLSServerTLSShutdownEvent e );
      
  public void accept( obnorix.TLSServerAcceptEvent e );
      
  public void connect( obnorix.TLSServerConnectEvent e );
      
  public void data( obnorix.TLSServerDataEvent e );
      
  public void disconnect( obnorix.TLSServerDisconnectEvent e );
      
  public void error( obnorix.TLSServerErrorEvent e );
      
  /**
   * Its event exposes a writable signedData field next to the data to be signed.
   */
  public void externalSign( obnorix.TLSServerExternalSignEvent e );
      
  public void notification( obnorix.TLSServerNotificationEvent e );
      
  public void supercoreIntercept( obnorix.TLSServerSupercoreInterceptEvent e );
      
}
