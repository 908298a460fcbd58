/*
 * Wraps a TElSSHTunnelConnection. Its data, close and error events go to connData, connClose and
 * connError; incoming bytes are appended to an input spool, and readers take them from the front
 * with receiveData. A TElSharedResource guards the spool: appending and taking use waitToWrite,
 * length queries use waitToRead, and each is released with done in a finally block. A close, an
 * error or an explicit disconnect clears the connected flag and fires OnDisconnect, and sends are
 * dropped once the flag is false. Only the one-argument constructor sets up the shared resource,
 * the event hooks and the spool.
 */
package obnorix.SSHServer;

import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TNotifyEvent;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TSSHChannelCloseEvent;
import obnorix.SSHCommon.TSSHCloseType;
import obnorix.SSHCommon.TSSHDataEvent;
import obnorix.SSHCommon.TSSHErrorEvent;

public class TElSSHConnectionHandler extends EventSender
{
   boolean FConnected;
   TElSSHTunnelConnection FConnection;
   TElSharedResource FSharedResource;
   /**
    * Unread bytes in arrival order; connData grows it and receiveData shrinks it from the front.
    */
   byte[] FInputSpool;
   TNotifyEvent FOnDisconnect = new TNotifyEvent();

   public TElSSHConnectionHandler()
   {
      super();
   }

   /**
    * Handlers are bound by method name and parameter types, so renaming connData, connClose or
    * connError or changing their signatures stops the binding.
    */
   public TElSSHConnectionHandler(TElSSHTunnelConnection connection) throws ClassNotFoundException
   {
      super();
      FSharedResource = new TElSharedResource();
      FConnection = connection;
      FConnection.setOnData(new TSSHDataEvent(this,
       "connData", new Class[]{EventSender.class, byte[].class}));
      FConnection.setOnClose(new TSSHChannelCloseEvent(this,
       "connClose", new Class[]{EventSender.class, TSSHCloseType.class}));
      FConnection.setOnError(new TSSHErrorEvent(this,
       "connError", new Class[]{EventSender.class, int.class}));
      FConnected = true;
      FInputSpool = new byte[0];
   }

   public static void fpc_init_typed_consts_helper()
   {
   }

   @Override
   public void Destroy()
   {
      // freeAndNil and releaseArray take references through arrays so that what they leave can be
      // written back into the fields.
      Object[] sharedResourceRef = {FSharedResource};
      obnorix.Base.SBUtils.freeAndNil(sharedResourceRef);
      FSharedResource = (TElSharedResource)sharedResourceRef[0];
      byte[][] inputSpoolRef = new byte[1][];
      ArrayHelper.b(inputSpoolRef, 0);
      inputSpoolRef[0] = FInputSpool;
      obnorix.Base.SBUtils.releaseArray(inputSpoolRef);
      FInputSpool = inputSpoolRef[0];
      super.Destroy();
   }

   public final void connClose(EventSender Sender, TSSHCloseType CloseType)
   {
      FConnected = false;
      doDisconnect();
   }

   public final void connData(EventSender Sender, byte[] Data)
   {
      FSharedResource.waitToWrite();
      try
      {
         // Example: a 5-byte spool receiving 3 bytes is resized to 8 with the first 5 kept, and
         // the new bytes are copied in at index 5; null Data appends nothing.
         int initialLen = ((FInputSpool != null) ? (FInputSpool.length) : 0);
         FInputSpool = (byte[])ArrayHelper.a(FInputSpool, (new byte[initialLen + ((Data != null) ? (Data.length) : 0)]), false, true);
         obnorix.Base.SBUtils.sbMove(Data, 0, FInputSpool, initialLen, ((Data != null) ? (Data.length) : 0));
      }
      finally
      {
         FSharedResource.done();
      }
   }

   public final void connError(EventSender Sender, int ErrorCode)
   {
      FConnected = false;
      doDisconnect();
   }

   public final void disconnect()
   {
      // Only acts while connected, so a second call neither closes the connection again nor fires
      // OnDisconnect twice.
      if (getConnected())
      {
         FConnection.close(false);
         FConnected = false;
         doDisconnect();
      }
   }

   public final void doDisconnect()
   {
      // Fires only when a handler method has been assigned.
      if (FOnDisconnect.method.method != null)
         FOnDisconnect.invoke(this);
   }

   public boolean getConnected()
   {
      return FConnected;
   }

   public TElSSHTunnelConnection getConnection()
   {
      return FConnection;
   }

   public TNotifyEvent getOnDisconnect()
   {
      // Returns a deep copy, so editing the returned event leaves the stored handler unchanged;
      // setOnDisconnect copies the other way.
      TNotifyEvent toReturn = new TNotifyEvent();
      FOnDisconnect.fpcDeepCopy(toReturn);
      return toReturn;
   }

   public final int receiveData(byte[] Data, int MaxSize)
   {
      int Result;
      FSharedResource.waitToWrite();
      try
      {
         // Example: a 10-byte spool with MaxSize 4 copies 4 bytes into Data, shifts the other 6 to
         // the front and resizes the spool to 6. Data must hold at least the returned count.
         Result = (int)obnorix.Base.SBUtils.min((long)((FInputSpool != null) ? (FInputSpool.length) : 0), (long)MaxSize);
         int initialLen = ((FInputSpool != null) ? (FInputSpool.length) : 0);
         obnorix.Base.SBUtils.sbMove(FInputSpool, 0, Data, 0, Result);
         obnorix.Base.SBUtils.sbMove(FInputSpool, Result, FInputSpool, 0, initialLen - Result);
         FInputSpool = (byte[])ArrayHelper.a(FInputSpool, (new byte[initialLen - Result]), false, true);
      }
      finally
      {
         FSharedResource.done();
      }
      return Result;
   }

   public final int receiveLength()
   {
      FSharedResource.waitToRead();
      try
      {
         return (FInputSpool != null) ? (FInputSpool.length) : 0;
      }
      finally
      {
         FSharedResource.done();
      }
   }

   public final void sendData(byte[] Data)
   {
      sendData(Data, 0, (Data != null) ? (Data.length) : 0);
   }

   public final void sendData(byte[] Data, int Offset, int Size)
   {
      // Data is silently dropped when not connected.
      if (getConnected())
         FConnection.sendData(Data, Offset, Size);
   }

   public final void sendExtendedData(byte[] Data)
   {
      sendExtendedData(Data, 0, (Data != null) ? (Data.length) : 0);
   }

   public final void sendExtendedData(byte[] Data, int Offset, int Size)
   {
      if (getConnected())
         FConnection.sendExtendedData(Data, Offset, Size);
   }

   public void setOnDisconnect(TNotifyEvent value)
   {
      value.fpcDeepCopy(FOnDisconnect);
   }

   static
   {
      fpc_init_typed_consts_helper();
   }


}
