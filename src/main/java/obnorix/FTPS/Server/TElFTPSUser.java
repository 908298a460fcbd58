package obnorix.FTPS.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElCustomUser;
import obnorix.Base.TElUniversalUser;
import obnorix.Base.TElUsers;

/**
 * Represents the FTPS user.
 *	
 */
public class TElFTPSUser extends TElCustomUser 
{

  /**
   * FTP home directory used by user.
   * 
   *	
   */
  protected String FBasePath;

  /**
   * The outgoing speed limit for this user.
   * 
   *	
   */
  protected int FOutgoingSpeedLimit;

  /**
   * The incoming speed limit for this user.
   * 
   *	
   */
  protected int FIncomingSpeedLimit;

  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Creates a new user with a given name and password and inserts it into
   * <i>Users</i>.
   * 
   *	
   * @param users <i>TElUsers</i> object that specifies the
   * storage where the newly created user will be inserted.
   * @param name FTPS user's name.
   * @param password FTPS user's password.
   */
  public static void addUser(Class cls,
      TElUsers users, String name, String password)
  {
    TElCustomUser u;
    u = new TElFTPSUser(name);
    u.setPassword(password);
    users.addUser(u);
  }

  /**
   * Creates a new user with a given name and password and inserts it into
   * <i>Users</i>.
   * 
   *	
   * @param users <i>TElUsers</i> object that specifies the
   * storage where the newly created user will be inserted.
   * @param name FTPS user's name.
   * @param password FTPS user's password.
   * @param basePath FTPS user's base home directory.
   */
  public static void addUser(Class cls,
      TElUsers users, String name, String password,
      String basePath)
  {
    TElFTPSUser u;
    u = new TElFTPSUser(name);
    u.setPassword(password);
    // The field is written directly, before the user is added to the storage, so no lock check
    // runs.
    u.FBasePath = basePath;
    users.addUser(u);
  }

  public TElFTPSUser() 
  {
  	super();
  }
  
  /**
   * Creates a user with the given name.
   */
  public TElFTPSUser(String name) 
  {
  	super(name);
  }  

  /**
   * Creates a new user with a given name and password and inserts it into
   * <i>Users</i>.
   * 
   *	
   * @param users <i>TElUsers</i> object that specifies the
   * storage where the newly created user will be inserted.
   * @param name FTPS user's name.
   * @param password FTPS user's password.
   * @param basePath FTPS user's base home directory.
   * @param outgoingLimit The outgoing speed limit in bytes per second that applies to this user.
   * @param incomingLimit The incoming speed limit in bytes per second that applies to this user.
   */
  public static void addUser(Class cls,
      TElUsers users, String name, String password,
      String basePath, int outgoingLimit, int incomingLimit)
  {
    TElFTPSUser u;
    u = new TElFTPSUser(name);
    u.setPassword(password);
    u.FBasePath = basePath;
    u.FOutgoingSpeedLimit = outgoingLimit;
    u.FIncomingSpeedLimit = incomingLimit;
    users.addUser(u);
  }



  public static TElFTPSUser create(Class cls, 
      String name) 
  {
    __fpc_virtualclassmethod_pv_t28 meth; 
    meth = new __fpc_virtualclassmethod_pv_t28();
    // The invoker is bound to cls and the method name create__fpcvirtualclassmethod__ with a
    // (Class, String) signature, then copied into meth. Only name is passed on invoke.
    new __fpc_virtualclassmethod_pv_t28(cls, 
      "create__fpcvirtualclassmethod__", 
      new Class[] {Class.class, String.class}).fpcDeepCopy(meth);
    return meth.invoke(name);
  }

  public static TElFTPSUser create__fpcvirtualclassmethod__(
      Class cls,
      String name) 
  {
    return new TElFTPSUser(name);
  }


  /**
   * Assigns another user's instance into self.
   * 
   *	
   * @param src User to assign into self.
   */
  @Override
  public void assign(TElCustomUser src)
  {
    // Base-class state is copied first. Base path and speed limits come from either an FTPS user
    // or a universal user. Any other source leaves them unchanged.
    super.assign(src);

    if (src instanceof TElFTPSUser )
    {
      FBasePath = ((TElFTPSUser)src).getBasePath();

      FOutgoingSpeedLimit = ((TElFTPSUser)src).getOutgoingSpeedLimit();
      FIncomingSpeedLimit = ((TElFTPSUser)src).getIncomingSpeedLimit();

    } 
    else 
    {
      if (src instanceof TElUniversalUser )
      {
        FBasePath = ((TElUniversalUser)src).getBasePath();


        FOutgoingSpeedLimit = ((TElUniversalUser)src).getOutgoingSpeedLimit();
        FIncomingSpeedLimit = ((TElUniversalUser)src).getIncomingSpeedLimit();
      }
      else
        return;
    }
  }

  /**
   * Creates a new user instance with the same properties as self's.
   * 
   *	
   */
  @Override
  public TElCustomUser clone_2()
  {
    TElFTPSUser elFTPSUser1;

    // Only the name goes to the constructor; assign copies everything else, including the
    // base-class state.
    elFTPSUser1 = new TElFTPSUser(getName());
    elFTPSUser1.assign(this);
    return elFTPSUser1;
  }

  /**
   * FTP home directory used by user.
   * 
   * 
   *	
   */
  public String getBasePath() 
  {
  	return FBasePath;
  }

  /**
   * <p>Used to store the FTPS user in a single set of bytes.
   *
   * <p>An instance of the same FTPS user can be restored from this set of
   * bytes using <i>SetData</i> method.
   *
   * <p><i>Buf</i> must be pre-allocated according to the <i>Size</i> value
   * returned by <i>GetData(nil, Size)</i> call; if it is smaller, nothing is written.</p>
   * 
   * 	
   * @param buf Buffer into which FTPS user should be written.
   * @param size On output - expected number of bytes.
   */
  @Override
  public void getData(byte[][] buf, int[] size)
  {
    int[] written = {0};
    // Each string counts as two bytes per character, a null string as zero, plus a fixed 12 + 8
    // bytes. Example: name "bob", a 10-character password, an 8-character salt and base path
    // "/home" give 6 + 12 + 20 + 16 + 10 + 8 = 72.
    size[0] = ((FName == null ? 0 : FName.length()) << 1) + 12 +
      ((FPassword == null ? 0 : FPassword.length()) << 1) +
      ((FSalt == null ? 0 : FSalt.length()) << 1) +
      ((FBasePath == null ? 0 : FBasePath.length()) << 1) +
      8;

    // A null or short buffer leaves it untouched, while size is still set. A first call with a
    // null buffer yields the size to allocate.
    if ((buf[0] != null ? buf[0].length : 0) < size[0])
      return;

    byte[][] tempBuf;

    // writeStr and writeInt take a one-element array so they can hand back the array. It is copied
    // back into buf[0] after each call.
    tempBuf = new byte[1][];
    ArrayHelper.initArray(tempBuf, 0);
    tempBuf[0] = buf[0];
    // Write order is name, password, salt, base path, incoming limit, outgoing limit. setData
    // reads in this same order, so both must change together. The shared written counter carries
    // the offset from one call to the next.
    writeStr(tempBuf, written, FName);
    buf[0] = tempBuf[0];

    tempBuf = new byte[1][];
    ArrayHelper.initArray(tempBuf, 0);
    tempBuf[0] = buf[0];
    writeStr(tempBuf, written, FPassword);
    buf[0] = tempBuf[0];

    tempBuf = new byte[1][];
    ArrayHelper.initArray(tempBuf, 0);
    tempBuf[0] = buf[0];
    writeStr(tempBuf, written, FSalt);
    buf[0] = tempBuf[0];

    tempBuf = new byte[1][];
    ArrayHelper.initArray(tempBuf, 0);
    tempBuf[0] = buf[0];
    writeStr(tempBuf, written, FBasePath);
    buf[0] = tempBuf[0];

    tempBuf = new byte[1][];
    ArrayHelper.initArray(tempBuf, 0);
    tempBuf[0] = buf[0];
    writeInt(tempBuf, written, (int)getIncomingSpeedLimit());
    buf[0] = tempBuf[0];

    tempBuf = new byte[1][];
    ArrayHelper.initArray(tempBuf, 0);
    tempBuf[0] = buf[0];
    writeInt(tempBuf, written, (int)getOutgoingSpeedLimit());
    buf[0] = tempBuf[0];
  }

  /**
   * The incoming speed limit for this user.
   * 
   * 	
   */
  public int getIncomingSpeedLimit() 
  {
  	return FIncomingSpeedLimit;
  }

  /**
   * The outgoing speed limit for this user.
   * 
   * 
   *	
   */
  public int getOutgoingSpeedLimit() 
  {
  	return FOutgoingSpeedLimit;
  }

  /**
   * FTP home directory used by user.
   * 
   * 	
   */
  public final void setBasePath(String value) 
  {
  	// Every setter checks the lock before writing. Code that writes the fields directly skips this
  	// check.
  	checkLocked();
  	FBasePath = value;
  }

  /**
   * <p>Used to restore FTPS user instance from the given set of bytes.
   *
   * 
   * @param buf Bytes representing the user.
   * @param bufsize Size of {@code buf} array in bytes.
   */
  @Override
  public void setData(byte[] buf, int bufsize)
  {
    int[] written = {0};
    // Fields are read in the order getData writes them. They are assigned directly, so no lock
    // check applies.
    FName = readStr(buf, written);
    FPassword = readStr(buf, written);
    FSalt = readStr(buf, written);
    FBasePath = readStr(buf, written);

    FIncomingSpeedLimit = readInt(buf, written);
    FOutgoingSpeedLimit = readInt(buf, written);
  }

  /**
   * The incoming speed limit for this user.
   * 	
   */
  public final void setIncomingSpeedLimit(int value) 
  {
  	checkLocked();
  	FIncomingSpeedLimit = value;
  }

  /**
   * The outgoing speed limit for this user.
   * 	
   */
  public final void setOutgoingSpeedLimit(int value) 
  {
  	checkLocked();
  	FOutgoingSpeedLimit = value;
  }

  public static void fpc_init_typed_consts_helper() 
  {
  }



  public static final class __fpc_virtualclassmethod_pv_t28 extends
      VirtualClassMethodInvoker
  {
    public __fpc_virtualclassmethod_pv_t28(MethodRecord rec)
    {
      super(rec);
    }
    public __fpc_virtualclassmethod_pv_t28(Object o,
        String methodName, Class[] arglist)
    {
      super(o, methodName, arglist);
    }
    public __fpc_virtualclassmethod_pv_t28() 
    { 
      super(); 
    }

    public final TElFTPSUser invoke(String name) 
    {
      return (TElFTPSUser)invokeObjectFunc(new Object[] {name});
    }

  }



}
