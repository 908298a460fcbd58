/*
 * Connects an SSH channel to an SFTP server object. The server's receive and send events are
 * routed back to this handler's channel read and write calls, and execute() runs a blocking loop
 * that waits for channel input and lets the server consume it. initialize() must run before
 * execute(): it creates and owns a server if none was supplied, wires both events and opens the
 * server. nFinalize() closes the server and frees it only when this handler owns it. The static
 * create overloads look up create__fpcvirtualclassmethod__ on the given class, so a subclass that
 * declares its own version of that method is the one called.
 */
package obnorix.SFTP.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBInteger;
import obnorix.SFTP.EElSFTPError;
import obnorix.SFTP.TElSFTPServerReceiveEvent;
import obnorix.SFTP.TElSFTPServerSendEvent;
import obnorix.SSH.Server.TElCustomSSHSubsystemHandler;
import obnorix.SSH.Server.TSBSSHSubsystemHandlerType;
import obnorix.SSH.TElSSHTunnelConnection;

public class TElSFTPSSHSubsystemHandler extends TElCustomSSHSubsystemHandler {
  String FNewLineConvention;
  
  short FVersion;
  
  /**
   * True only when initialize created FServer itself; nFinalize frees the server only in that case
   * and leaves a supplied server to its owner.
   */
  protected boolean FServerOwned;
  
  /**
   * Every constructor sets this to 120; in this class it is only read and written through its
   * getter and setter.
   */
  short FVersions;
  
  /**
   * Stays null until initialize or setServer assigns it, and execute relies on it being set.
   */
  protected TElSFTPServer FServer;
  
  /**
   * Builds a handler with no parent session and the started flag set to true; initialize creates
   * the server later.
   */
  public TElSFTPSSHSubsystemHandler() {
    super(null, true);
    FServerOwned = false;
    FVersions = (short)120;
  }
  
  // Dispatches to the create__fpcvirtualclassmethod__ of the given class via reflection
  public static TElSFTPSSHSubsystemHandler create(Class selfClass) {
    // The empty invoker receives a deep copy of the invoker resolved on selfClass, and invoke()
    // then runs that method and casts its result.
    final NoArgsInvoker self = new NoArgsInvoker();
    new TElSFTPSSHSubsystemHandler.NoArgsInvoker(selfClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(self);
    return self.invoke();
  }
  
  public static TElSFTPSSHSubsystemHandler create__fpcvirtualclassmethod__(Class selfClass) {
    return new TElSFTPSSHSubsystemHandler();
  }
  
  /**
   * Receive-event callback for the server: it asks receiveData for count bytes at offset 0 of the
   * server's buffer and copies the value it returns into result.
   */
  public final void sftpServerReceive(DestructibleObject sender, byte[] buffer, int count, TSBInteger result) {
    byte[][] dynamic_buffer_ = new byte[1][];
    ArrayHelper.initArray(dynamic_buffer_, 0);
    // Slot 0 refers to the server's own buffer, not a copy of it.
    dynamic_buffer_[0] = buffer;
    TSBInteger.assign(receiveData(dynamic_buffer_, 0, count)).fpcDeepCopy(result);
  }
  
  /**
   * Sends the server's packet (bufferLength bytes of buffer) over the channel; the send event
   * passes a timeout as its last argument.
   */
  public final void sftpServerSend(DestructibleObject sender, byte[] buffer, int bufferLength, int timeout) {
    // The timeout argument is not used; the data is always sent from offset 0.
    sendData(buffer, 0, bufferLength);
  }
  
  /**
   * Same as the no-argument constructor, except that the session and the started flag come from
   * the caller.
   */
  public TElSFTPSSHSubsystemHandler(TElSSHTunnelConnection parentSession, boolean subsystemStarted) {
    super(parentSession, subsystemStarted);
    FServerOwned = false;
    FVersions = (short)120;
  }
  
  public static TElSFTPSSHSubsystemHandler create(Class selfClass, TElSSHTunnelConnection parentSession, boolean subsystemStarted) {
    final ConnectionInvoker self = new ConnectionInvoker();
    new TElSFTPSSHSubsystemHandler.ConnectionInvoker(selfClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElSSHTunnelConnection.class, boolean.class}).fpcDeepCopy(self);
    // Follows the same reflective route as the no-argument create, but forwards the session and
    // the started flag.
    return self.invoke(parentSession, subsystemStarted);
  }
  
  public static TElSFTPSSHSubsystemHandler create__fpcvirtualclassmethod__(Class selfClass, TElSSHTunnelConnection parentSession, boolean subsystemStarted) {
    return new TElSFTPSSHSubsystemHandler(parentSession, subsystemStarted);
  }
  
  /**
   * If server is null the field stays unset, so initialize will create and own a server; a server
   * that is supplied is marked as not owned.
   */
  public TElSFTPSSHSubsystemHandler(TElSSHTunnelConnection parentSession, boolean subsystemStarted, TElSFTPServer server) {
    super(parentSession, subsystemStarted);
    if (server != null) {
      FServer = server;
      FServerOwned = false;
    }
    FVersions = (short)120;
  }
  
  public static TElSFTPSSHSubsystemHandler create(Class selfClass, TElSSHTunnelConnection parentSession, boolean subsystemStarted, TElSFTPServer server) {
    final ServerInvoker self = new ServerInvoker();
    // Resolves the four-parameter class method so that the caller's server reaches the
    // constructor.
    new TElSFTPSSHSubsystemHandler.ServerInvoker(selfClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElSSHTunnelConnection.class, boolean.class, TElSFTPServer.class}).fpcDeepCopy(self);
    return self.invoke(parentSession, subsystemStarted, server);
  }
  
  public static TElSFTPSSHSubsystemHandler create__fpcvirtualclassmethod__(Class selfClass, TElSSHTunnelConnection parentSession, boolean subsystemStarted, TElSFTPServer server) {
    return new TElSFTPSSHSubsystemHandler(parentSession, subsystemStarted, server);
  }
  
  /**
   * Typed invoker that packs the session, flag and server into an object array and casts the
   * returned object to a handler.
   */
  public static final class ServerInvoker extends VirtualClassMethodInvoker {
    public final TElSFTPSSHSubsystemHandler invoke(TElSSHTunnelConnection parentSession, boolean subsystemStarted, TElSFTPServer server) {
      return (TElSFTPSSHSubsystemHandler) invokeObjectFunc(new Object[] {parentSession, subsystemStarted, server});
    }
    
    public ServerInvoker(MethodRecord method) {
      super(method);
    }
    
    public ServerInvoker(Object aSelfClass, String methodName, Class[] callTypes) {
      super(aSelfClass, methodName, callTypes);
    }
    
    public ServerInvoker() {
      super();
    }
  }
  
  /**
   * Typed invoker for the two-argument create path.
   */
  public static final class ConnectionInvoker extends VirtualClassMethodInvoker {
    public final TElSFTPSSHSubsystemHandler invoke(TElSSHTunnelConnection parentSession, boolean subsystemStarted) {
      return (TElSFTPSSHSubsystemHandler) invokeObjectFunc(new Object[] {parentSession, subsystemStarted});
    }
    
    public ConnectionInvoker(MethodRecord method) {
      super(method);
    }
    
    public ConnectionInvoker(Object aSelfClass, String methodName, Class[] callTypes) {
      super(aSelfClass, methodName, callTypes);
    }
    
    public ConnectionInvoker() {
      super();
    }
  }
  
  /**
   * Typed invoker for the create path that takes no extra arguments.
   */
  public static final class NoArgsInvoker extends VirtualClassMethodInvoker {
    public final TElSFTPSSHSubsystemHandler invoke() {
      return (TElSFTPSSHSubsystemHandler) invokeObjectFunc(new Object[] {});
    }
    
    public NoArgsInvoker(MethodRecord method) {
      super(method);
    }
    
    public NoArgsInvoker(Object aSelfClass, String methodName, Class[] callTypes) {
      super(aSelfClass, methodName, callTypes);
    }
    
    public NoArgsInvoker() {
      super();
    }
  }
  
  /**
   * Loops until the handler is terminated or disconnected, waiting 100 units for input on each
   * pass. It checks both flags again after each wait before touching the server, then calls
   * FServer.dataAvailable repeatedly while input remains buffered. initialize must have set
   * FServer before this runs.
   */
  public void execute() {
    while (((!this.terminated()) && this.getConnected())) {
      this.waitForInputData(100);
      if ((this.terminated() || (!this.getConnected()))) {
        break;
      }
      while ((((this.receiveLength() > 0) && (!this.terminated())) && this.getConnected())) {
        FServer.dataAvailable();
      }
    }
  }
  
  public String getNewLineConvention() { return FNewLineConvention; }
   public TElSFTPServer getServer() { return FServer; }
   public boolean getServerOwned() { return FServerOwned; }
   public short getVersion() { return FVersion; }
   public short getVersions() { return FVersions; }
   /**
    * Reports the synchronous type, which matches the blocking loop in execute.
    */
   public TSBSSHSubsystemHandlerType handlerType() {
    return TSBSSHSubsystemHandlerType.shtSynchronous;
  }
  
  public void initialize() {
    // A server is created and owned only when none came from the constructor or setServer.
    if (FServer == null) {
      this.setServer(new TElSFTPServer());
      FServerOwned = true;
    }

    final TElSFTPServer srv = FServer;
    if (srv == null) {
    	throw new EElSFTPError(SBSftpHandler.sServerNotAssigned);
    }
    // Both events bind by method name and parameter types, so renaming sftpServerReceive or
    // sftpServerSend, or changing their signatures, breaks this wiring at runtime.
    srv.setOnReceive(new TElSFTPServerReceiveEvent(this, "sftpServerReceive", new Class[] {DestructibleObject.class, byte[].class, int.class, TSBInteger.class}));
    srv.setOnSend(new TElSFTPServerSendEvent(this, "sftpServerSend", new Class[] {DestructibleObject.class, byte[].class, int.class, int.class}));
    // The server is opened only after both events are attached.
    srv.open();
  }
  
  /**
   * Closes any assigned server, but frees it and sets the field to null only when this handler
   * owns it.
   */
  public void nFinalize() {
    if (FServer != null) {
      FServer.close();
      if (FServerOwned) {
        // freeAndNil takes a one-element array so it can clear the reference, and reading slot 0
        // back stores the result in FServer.
        final Object[] t1 = new Object[] {FServer};
        SBUtils.freeAndNil(t1);
        FServer = (TElSFTPServer) t1[0];
      }
    }
  }
  
  public void setNewLineConvention(String value) { FNewLineConvention = value; }
   /**
    * Only replaces the reference; it neither releases the previous server nor changes
    * FServerOwned, so callers that swap servers must set ownership with setServerOwned.
    */
   public final void setServer(TElSFTPServer value) {
    if (FServer != value) {
      FServer = value;
    }
  }
  
  public void setServerOwned(boolean value) { FServerOwned = value; }
   public void setVersions(short value) { FVersions = value; }
   public static void fpc_init_typed_consts_helper() {
    
  }
  static {
    fpc_init_typed_consts_helper();
  }
}
