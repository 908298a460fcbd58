package obnorix;

import java.util.EventListener;

/**
 * HashFunction keeps at most one listener; adding another replaces it. Every method must be
 * implemented. An exception from notification or supercoreIntercept is reported through error.
 */
public interface HashFunctionEventListener extends EventListener {
  
  /**
   *  Reports an error that occurred during the hashing operation.
   *  @param event The {@link HashFunctionErrorEvent HashFunctionErrorEvent} object
   *  which holds information about this event. 
   */
  
public void error(HashFunctionErrorEvent event);
  
  
  /**
   *  Reports a progress on an ongoing operation.
   *  @param event The {@link HashFunctionNotificationEvent HashFunctionNotificationEvent} object
   *  which holds information about this event. 
   */
  
public void notification(HashFunctionNotificationEvent event);
  
  
  /**
   *  Fired every time a SBSP message is sent to or received from the SBSC1000 server. If you are not sending SBSP commands yourself, most of this event
   *  's parameters can be ignored.
   *  @param event The {@link HashFunctionSupercoreInterceptEvent HashFunctionSupercoreInterceptEvent} object
   *  which holds information about this event. 
   */
  
public void supercoreIntercept(HashFunctionSupercoreInterceptEvent event);
  
  
  
}
