/*
 * Serves an SSH public-key subsystem by wiring a TElSSHPublicKeyServer to the channel. initialize
 * creates a server if none was given, hooks its receive and send events to pubKeyServerReceive and
 * pubKeyServerSend, and opens it. execute then waits on the channel in slices of 100 and calls the
 * server's dataAvailable while unread channel bytes remain. The server pulls those bytes through
 * pubKeyServerReceive and writes replies through pubKeyServerSend. initialize has to run before
 * execute, which dereferences FServer, and nFinalize closes the server before the base class
 * finalizes.
 */
package obnorix.SSHServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.SSHCommon.EElSSHPublicKeyError;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TSBSSHPublicKeyReceiveEvent;
import obnorix.SSHCommon.TSBSSHPublicKeySendEvent;

public class TElPublicKeySSHSubsystemHandler extends TElCustomSSHSubsystemHandler
{
   protected boolean FServerOwned;
   /**
    * Server driven by execute; it can be supplied at construction or created in initialize.
    */
   protected TElSSHPublicKeyServer FServer;

   public TElPublicKeySSHSubsystemHandler()
   {
      // Passes a null connection with ownsConnection true; FServer stays null until initialize.
      super(null, true);
   }

   public TElPublicKeySSHSubsystemHandler(TElSSHTunnelConnection connection, boolean ownsConnection)
   {
      super(connection, ownsConnection);
   }

   public TElPublicKeySSHSubsystemHandler(final TElSSHTunnelConnection connection, final boolean ownsConnection, final TElSSHPublicKeyServer server)
   {
      super(connection, ownsConnection);
      // A null server leaves FServer unset, so initialize creates a default one.
      if (server != null)
         FServer = server;
   }

   public static TElPublicKeySSHSubsystemHandler create(Class virtualClass)
   {
      final VirtualClassMethod classMethod = new VirtualClassMethod();
      new VirtualClassMethod(virtualClass, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class})
              .fpcDeepCopy(classMethod);
      return classMethod.invoke();
   }

   public static TElPublicKeySSHSubsystemHandler create(Class virtualClass, TElSSHTunnelConnection connection, boolean ownsConnection)
   {
      final VirtualClassMethodWithConnection classMethod = new VirtualClassMethodWithConnection();
      new VirtualClassMethodWithConnection(virtualClass, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class, obnorix.SSHCommon.TElSSHTunnelConnection.class, boolean.class})
              .fpcDeepCopy(classMethod);
      return classMethod.invoke(connection, ownsConnection);
   }

   public static TElPublicKeySSHSubsystemHandler create(Class virtualClass, TElSSHTunnelConnection connection, boolean ownsConnection, TElSSHPublicKeyServer server)
   {
      final VirtualClassMethodWithServer classMethod = new VirtualClassMethodWithServer();
      // The Class array must list exactly the four parameter types of the matching factory below,
      // or the pointer targets nothing.
      new VirtualClassMethodWithServer(virtualClass, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class, obnorix.SSHCommon.TElSSHTunnelConnection.class, boolean.class, obnorix.SSHServer.TElSSHPublicKeyServer.class})
              .fpcDeepCopy(classMethod);
      return classMethod.invoke(connection, ownsConnection, server);
   }

   public static TElPublicKeySSHSubsystemHandler create__fpcvirtualclassmethod__(Class self)
   {
      return new TElPublicKeySSHSubsystemHandler();
   }

   public static TElPublicKeySSHSubsystemHandler create__fpcvirtualclassmethod__(Class self, TElSSHTunnelConnection connection, boolean ownsConnection)
   {
      return new TElPublicKeySSHSubsystemHandler(connection, ownsConnection);
   }

   public static TElPublicKeySSHSubsystemHandler create__fpcvirtualclassmethod__(Class self, TElSSHTunnelConnection connection, boolean ownsConnection, TElSSHPublicKeyServer server)
   {
      return new TElPublicKeySSHSubsystemHandler(connection, ownsConnection, server);
   }

   public static void fpc_init_typed_consts_helper()
   {
   }

   @Override
   public void execute()
   {
      // Runs until the handler is terminated or the channel disconnects.
      while (!((terminated() || (!(getConnected())))))
      {
         waitForInputData(100);
         // Checked again after the wait, so a stop that happened during it returns before the
         // server is called.
         if ((terminated() || (!(getConnected()))))
            return;

         // Each dataAvailable call has to consume channel bytes through pubKeyServerReceive, or
         // this inner loop keeps calling it.
         while (receiveLength() > 0)
            FServer.dataAvailable();
      }
   }

   public TElSSHPublicKeyServer getServer()
   {
      return FServer;
   }

   @Override
   public TSBSSHSubsystemHandlerType handlerType()
   {
      return TSBSSHSubsystemHandlerType.shtSynchronous;
   }

   @Override
   public void initialize()
   {
      try
      {
         // A default server is created only when none was assigned, so one passed to the
         // constructor or setServer is kept.
         if (FServer == null)
            setServer(new TElSSHPublicKeyServer());
         if (FServer == null)
            throw new EElSSHPublicKeyError("Server was not assigned");

         // assign events

         FServer.setOnReceive(new TSBSSHPublicKeyReceiveEvent(this,
          "pubKeyServerReceive", new Class[]{EventSender.class, byte[].class, int.class}));
         // Event binding is by method name and parameter types, so this Class array must match
         // pubKeyServerSend's signature exactly.
         FServer.setOnSend(new TSBSSHPublicKeySendEvent(this,
          "pubKeyServerSend",  new Class[]{EventSender.class, byte[].class, int.class, int.class}));

         // Opened only after both events are assigned, so the server's reads and writes go through
         // this handler from the start.
         FServer.open();
      }
      catch (Throwable thrown)
      {
         // Any throwable, including a checked one, propagates unchanged.
         throw rethrow(thrown);
      }
   }

   @Override
   public void nFinalize()
   {
      // The server is closed before super.nFinalize runs.
      if (FServer != null)
         FServer.close();
      super.nFinalize();
   }

   /**
    * Wraps Buffer in a one-element array for receiveData and returns the count receiveData
    * reports, with Size as the limit.
    */
   public final int pubKeyServerReceive(EventSender Sender, byte[] Buffer, int Size)
   {
      byte[][] bufferRef = new byte[1][];
      ArrayHelper.b(bufferRef, 0);
      bufferRef[0] = Buffer;
      int Result = receiveData(bufferRef, 0, Size);
      return Result;
   }

   /**
    * Forwards the Index..Index+Size slice of the server's output to the channel.
    */
   public final void pubKeyServerSend(EventSender Sender, byte[] Buffer, int Index, int Size)
   {
      sendData(Buffer, Index, Size);
   }

   /**
    * Only swaps the reference; events are bound in initialize, so a server set after initialize
    * gets no event hooks from this class.
    */
   public final void setServer(TElSSHPublicKeyServer Value)
   {
      if (FServer != Value)
      {
         FServer = Value;
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
   {
      throw (T) thrown;
   }

   static
   {
      fpc_init_typed_consts_helper();
   }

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

      public final TElPublicKeySSHSubsystemHandler invoke()
      {
         return (TElPublicKeySSHSubsystemHandler)invokeObjectFunc(new Object[0]);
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

      public final TElPublicKeySSHSubsystemHandler invoke(TElSSHTunnelConnection aConnection, boolean aOwnsConnection)
      {
         return (TElPublicKeySSHSubsystemHandler)invokeObjectFunc(new Object[]{aConnection, Boolean.valueOf(aOwnsConnection)});
      }
   }

   public static final class VirtualClassMethodWithServer extends MethodPointer
   {
      public VirtualClassMethodWithServer()
      {
      }

      public VirtualClassMethodWithServer(Object aObj, String aMethodName, Class[] aParameterTypes)
      {
         super(aObj, aMethodName, aParameterTypes);
      }

      public VirtualClassMethodWithServer(ClassTypeDescriptor desc)
      {
         super(desc);
      }

      public final TElPublicKeySSHSubsystemHandler invoke(TElSSHTunnelConnection aConnection, boolean aOwnsConnection, TElSSHPublicKeyServer aServer)
      {
         // ownsConnection is boxed into a Boolean, and the server is passed as the third argument.
         return (TElPublicKeySSHSubsystemHandler)invokeObjectFunc(new Object[]{aConnection, Boolean.valueOf(aOwnsConnection), aServer});
      }
   }


}
