/*
 * Reads a WebSocket connection on its own thread. After telling the listener about the connection,
 * it passes incoming data to the client until the thread is terminated, the socket leaves state 4
 * or a receive fails, and then it closes the client and the socket. The listener, when set, gets a
 * disconnect notice on every exit, and a failure in the connect step or the state check is
 * rethrown after that notice.
 */
package app.signing;

import obnorix.Base.TElSocket;
import obnorix.Base.TElThread;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.HTTP.Client.TElWebSocketClient;

public final class WebSocketReader extends TElThread {
   public final TElWebSocketClient client;
   public final TElSocket socket;
   public final WebSocketEvents listener;

   public WebSocketReader(TElWebSocketClient client, TElSocket socket, WebSocketEvents listener) {
      super(true);
      this.client = client;
      this.socket = socket;
      this.listener = listener;
      this.setFreeOnTerminate(true);
   }

   @Override
   public final void execute() {
      Throwable failure = null;

      try {
         if (this.listener != null) {
            String key = "";
            // The Sec-WebSocket-Key comes from the parent HTTPS client's custom request headers;
            // with any other parent the listener gets an empty key.
            if (this.client.getParentObject() instanceof TElHTTPSClient) {
               Object parent = this.client.getParentObject();
               TElHTTPSClient httpsClient = !(parent instanceof TElHTTPSClient) ? null : (TElHTTPSClient)parent;
               Object parent1 = this.client.getParentObject();
               key = httpsClient.getHeaderByName(
                  (!(parent1 instanceof TElHTTPSClient) ? null : (TElHTTPSClient)parent1).getRequestParameters().getCustomHeaders(),
                  "Sec-WebSocket-Key"
               );
            }

            this.listener.fireConnect(key, this.client.getProtocolStr(), this.client.getExtensionsStr());
         }
      } catch (Throwable t) {
         failure = t;
      }

      if (failure == null) {
         while (true) {
            boolean running;
            try {
               // An error while checking this condition ends the loop at once, skips the close
               // steps, and is rethrown after the disconnect notice.
               running = !this.getTerminated() && this.socket.getState() == 4;
            } catch (Throwable t) {
               failure = t;
               break;
            }

            if (running) {
               try {
                  // With no data ready, the thread sleeps 50 ms instead of polling again at once.
                  if (this.socket.canReceive(0)) {
                     this.client.dataAvailable();
                  } else {
                     Thread.sleep(50L);
                  }
                  continue;
               } catch (Throwable ignored) {
                  // a receive error ends the loop and closes the connection
               }
            }

            try {
               this.client.close(false);

               // After the client close, incoming data is still passed to the client without
               // pausing, as long as the client stays active and the socket remains in state 4.
               while (this.client.getActive() && this.socket.getState() == 4) {
                  this.client.dataAvailable();
               }

               this.socket.close(false);
            } catch (Throwable ignored) {
               // errors while closing are ignored
            }
            break;
         }
      }

      if (this.listener != null) {
         this.listener.fireDisconnect();
      }

      if (failure != null) {
         throw sneakyThrow(failure);
      }
   }

   /**
    * Rethrows any Throwable, checked or not, through an erased generic cast without wrapping; it
    * never returns, and the RuntimeException return type only lets callers write throw.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
