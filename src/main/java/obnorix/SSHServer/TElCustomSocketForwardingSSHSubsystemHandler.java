/*
 * Pumps bytes both ways between an SSH subsystem channel and a socket until the handler is
 * terminated, the channel disconnects or the socket drops. The socket methods here do nothing and
 * return false or zero, so execute moves data only when a subclass overrides them; with these
 * bodies the loop ends at once and only cleanup runs. execute calls socketConnect first, then
 * polls both sides through one shared 32768-byte buffer, and its finally block closes the channel
 * and then the socket. Idle passes back off through two static tables read by the same index.
 */
package obnorix.SSHServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public class TElCustomSocketForwardingSSHSubsystemHandler extends TElCustomSSHSubsystemHandler
{
   /**
    * Four idle-pass counts, paired by index with inactivitySleepPeriods; both tables are filled in
    * the static block.
    */
   static int[] inactivityThresholds;
   /**
    * Extra pause passed to SBThreading.sleep when the threshold at the same index is exceeded.
    */
   static int[] inactivitySleepPeriods;

   String FHost;
   int FPort;
   /**
    * Kept for subclasses; initialize resets it to 0 and nothing in this class reads it.
    */
   protected int FTimeout;

   public TElCustomSocketForwardingSSHSubsystemHandler()
   {
      super();
   }

   public TElCustomSocketForwardingSSHSubsystemHandler(TElSSHTunnelConnection connection, boolean ownsConnection)
   {
      super(connection, ownsConnection);
   }

   /**
    * Builds a method pointer to create__fpcvirtualclassmethod__(Class) on virtualClass,
    * deep-copies it into classMethod and invokes that copy. The instance therefore comes from
    * whatever method of that name and signature virtualClass resolves to.
    */
   public static TElCustomSocketForwardingSSHSubsystemHandler create(Class virtualClass)
   {
      final VirtualClassMethod classMethod = new VirtualClassMethod();
      new VirtualClassMethod(virtualClass, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class})
              .fpcDeepCopy(classMethod);
      return classMethod.invoke();
   }

   /**
    * Same route as the no-argument create; the Class array has to list exactly the parameter types
    * of the three-argument factory below, or the pointer targets nothing.
    */
   public static TElCustomSocketForwardingSSHSubsystemHandler create(Class virtualClass, TElSSHTunnelConnection connection, boolean ownsConnection)
   {
      final VirtualClassMethodWithConnection classMethod = new VirtualClassMethodWithConnection();
      new VirtualClassMethodWithConnection(virtualClass, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class, obnorix.SSHCommon.TElSSHTunnelConnection.class, boolean.class})
              .fpcDeepCopy(classMethod);
      return classMethod.invoke(connection, ownsConnection);
   }

   /**
    * Factory target reached through create; the self argument is not used here.
    */
   public static TElCustomSocketForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class self)
   {
      return new TElCustomSocketForwardingSSHSubsystemHandler();
   }

   public static TElCustomSocketForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class self, TElSSHTunnelConnection connection, boolean ownsConnection)
   {
      return new TElCustomSocketForwardingSSHSubsystemHandler(connection, ownsConnection);
   }

   public static void fpc_init_typed_consts_helper()
   {
   }

   @Override
   public void execute()
   {
      int TotalTransferred;
      int SockTransferred;
      int sz;
      byte[] data = {};
      int i;

      try
      {
         try
         {
            // Must run before the loop, because the loop condition needs socketConnected(); if no
            // connection is made, the body never runs and only the finally cleanup happens.
            socketConnect();

            // Sizes the working buffer to 32768 bytes, the same maximum passed to socketRead.
            data = (byte[])ArrayHelper.a(data, (new byte[32768]), false, true);
            for(;;)
            {
               TotalTransferred = 0;
               // All three conditions are checked on every pass, and any one failing ends
               // forwarding.
               while (!(terminated()) && (getConnected()) && socketConnected())
               {
                  SockTransferred = 0;

                  // sending data arrived via socket to connection
                  if ((connectionWritable()) && (socketReadable(0)))
                  {
                     // socketRead takes the buffer by reference through a one-element array, so a
                     // replacement array it stores there is copied back into data.
                     byte[][] dataRef = new byte[1][];
                     ArrayHelper.b(dataRef, 0);
                     dataRef[0] = data;
                     sz = socketRead(dataRef, 32768);
                     data = dataRef[0];
                     // Forwards only the count socketRead returned; the pass counts as activity
                     // only when that count is positive.
                     sendData(data, 0, sz);
                     if (sz > 0)
                        SockTransferred = 1;
                  }

                  // reading data received from peer
                  if (receiveLength() > 0)
                  {
                     // Checked again because the socket step above may have changed the state;
                     // returning here still runs the finally cleanup.
                     if (terminated() || (!(socketConnected())) || (!(getConnected())))
                        return ;

                     // Brought back to 32768 bytes before reading from the channel, since
                     // socketRead may have put an array of another length into data.
                     data = (byte[])ArrayHelper.a(data, (new byte[32768]), false, true);
                     byte[][] dataRef = new byte[1][];
                     ArrayHelper.b(dataRef, 0);
                     dataRef[0] = data;
                     sz = receiveData(dataRef, 0, 32768);
                     data = dataRef[0];
                     socketWrite(data, 0, sz);
                     // Unlike the socket direction, pending channel data counts as activity
                     // whatever count receiveData returns.
                     SockTransferred = 1;
                  }

                  if (SockTransferred != 0)
                  {
                     // Any transfer resets the idle count, so the back-off grows only over
                     // consecutive idle passes.
                     TotalTransferred = 0;
                  }
                  else
                  {
                     SBThreading.sleep(10);
                     TotalTransferred = TotalTransferred + 1;
                     // the longer the tunnel stays idle, the longer the extra pause
                     i = 4;
                     while (i > 0)
                     {
                        i--;
                        if (inactivityThresholds[i] < TotalTransferred)
                        {
                           SBThreading.sleep(inactivitySleepPeriods[i]);
                           break;
                        }
                     }
                  }
               }
               break;
            }
         }
         finally
         {
            // The channel is closed before the socket, and each only if still open, so a
            // disconnect already seen in the loop is not repeated.
            if(getConnected())
            {
               disconnect();
            }
            if(socketConnected())
            {
               socketDisconnect();
            }
            byte[][] dataRef = new byte[1][];
            ArrayHelper.b(dataRef, 0);
            dataRef[0] = data;
            SBUtils.releaseArray(dataRef);
         }
      }
      catch (Exception local_handled_ex)
      {
         // The exception is rethrown, unchanged and unwrapped, only when defaultExceptionHandler
         // returns true; otherwise execute returns normally.
         if (SBBaseClasses.defaultExceptionHandler(local_handled_ex))
            throw rethrow(local_handled_ex);
      }
   }

   public String getHost()
   {
      return FHost;
   }

   public int getPort()
   {
      return FPort;
   }

   public int getTimeout()
   {
      return FTimeout;
   }

   @Override
   public TSBSSHSubsystemHandlerType handlerType()
   {
      // Reports shtSynchronous, which matches execute blocking in its own polling loop until
      // forwarding ends.
      return TSBSSHSubsystemHandlerType.shtSynchronous;
   }

   @Override
   public void initialize()
   {
      FTimeout = 0;
   }

   public void setHost(String Value)
   {
      FHost = Value;
   }

   public void setPort(int Value)
   {
      FPort = Value;
   }

   public void setTimeout(int Value)
   {
      FTimeout = Value;
   }

   /**
    * Does nothing here; forwarding depends on subclasses overriding this and the other socket
    * methods.
    */
   public void socketConnect()
   {
   }

   public boolean socketConnected()
   {
      return false;
   }


   public void socketDisconnect()
   {
   }

   /**
    * As used by execute: reads up to maxBytes into buffer[0], may store a new array there, and
    * returns the number of bytes read.
    */
   public int socketRead(byte[][] buffer, int maxBytes)
   {
      return 0;
   }

   /**
    * execute always passes 0, so this check must not hold up the polling loop.
    */
   public boolean socketReadable(int msTimeout)
   {
      return false;
   }

   public void socketWrite(byte[] data, int startIndex, int numBytes)
   {
   }

   /**
    * The generic throws clause lets a checked exception pass without wrapping. The
    * RuntimeException return type lets callers write throw rethrow(...), but the method never
    * returns.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
   {
      throw (T) thrown;
   }



   static
   {
      inactivityThresholds = new int[4];
      inactivitySleepPeriods = new int[4];
      // Both tables are filled here, before any instance exists.
      ArrayHelper.b(4, "", inactivityThresholds);

      ArrayHelper.b(4, "", inactivitySleepPeriods);
      fpc_init_typed_consts_helper();
   }

   /**
    * Typed pointer for the no-argument create; invoke casts the reflective result to this handler
    * type.
    */
   public static final class VirtualClassMethod extends MethodPointer
   {
      public VirtualClassMethod()
      {
      }

      public VirtualClassMethod(Object aObj, String aMethodName, Class[] aParameterTypes)
      {
         super(aObj, aMethodName, aParameterTypes);
      }

      public VirtualClassMethod(ClassTypeDescriptor desc)
      {
         super(desc);
      }

      public final TElCustomSocketForwardingSSHSubsystemHandler invoke()
      {
         return (TElCustomSocketForwardingSSHSubsystemHandler)invokeObjectFunc(new Object[0]);
      }
   }

   public static final class VirtualClassMethodWithConnection extends MethodPointer
   {
      public VirtualClassMethodWithConnection()
      {
      }

      public VirtualClassMethodWithConnection(Object aObj, String aMethodName, Class[] aParameterTypes)
      {
         super(aObj, aMethodName, aParameterTypes);
      }

      public VirtualClassMethodWithConnection(ClassTypeDescriptor desc)
      {
         super(desc);
      }

      public final TElCustomSocketForwardingSSHSubsystemHandler invoke(TElSSHTunnelConnection aConnection, boolean aOwnsConnection)
      {
         // ownsConnection is boxed into a Boolean because invokeObjectFunc takes an Object array.
         return (TElCustomSocketForwardingSSHSubsystemHandler)invokeObjectFunc(new Object[]{aConnection, Boolean.valueOf(aOwnsConnection)});
      }
   }


}
