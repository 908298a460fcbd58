/*
 * Holds one U2F user's challenge string and key list, and turns the user into a flat byte buffer
 * and back. getData adds up estimated sizes for the name, password, challenge, a 4-byte key count
 * and each key's fields, reports that total, and writes only when the caller's buffer is large
 * enough. setData reads the same fields in the same order. While an owning collection is set,
 * getData holds its shared lock for reading and setData holds it for writing, and each releases it
 * in a finally block.
 */
package obnorix.PKI;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomUser;
import obnorix.Base.TElUsers;

/**
*  TElU2FUser represents a user of TElU2FUsers.
**/
public class TElU2FUser extends TElCustomUser
{

  static
  {
    TElU2FUser.fpc_init_typed_consts_helper();
  }

  /**
   * Typed wrapper over the reflective invoker: invoke passes the user name as the single argument
   * and casts the result to TElU2FUser.
   */
  public static final class CreateInvoker extends VirtualClassMethodInvoker
  {
    public CreateInvoker(MethodRecord method)
    {
      super(method);
    }

    public CreateInvoker(Object receiver, String methodName, Class[] paramTypes)
    {
      super(receiver, methodName, paramTypes);
    }

    public CreateInvoker()
    {
    }

    public final TElU2FUser invoke(String user)
    {
      return (TElU2FUser) invokeObjectFunc(new Object[] { user });
    }

  }

  protected TElU2FUsers FOwner;
  protected String FChallenge;
  protected TElU2FUserKeys FUserKeys;

  /**
   * The users argument is cast to TElU2FUsers, so any other TElUsers subclass fails here with a
   * ClassCastException. The owner is set before the password and before the user joins the
   * collection.
   */
  public static void addUser(TElUsers users, String name, String password)
  {
    TElU2FUser user = new TElU2FUser(name);
    user.FOwner = (TElU2FUsers)users;
    user.setPassword(password);
    users.addUser(user);
  }

  /**
  *  Returns a new instance of a TElU2FUser object.
  * 
  *  @param user The user's name.
  * 
  *  @return A new instance of a TElU2FUser object.
  **/
  public static TElU2FUser create(Class cls, String user)
  {
    CreateInvoker invoker = new CreateInvoker();
    // Binds a temporary invoker to the create__fpcvirtualclassmethod__ method of cls with a
    // (Class, String) signature, then copies that binding into the invoker used on the next line.
    new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, String.class }).fpcDeepCopy(invoker);
    return invoker.invoke(user);
  }

  public static TElU2FUser create__fpcvirtualclassmethod__(Class cls, String user)
  {
    return new TElU2FUser(user);
  }



  /**
  *  Constructs an instance of the TElU2FUser object.
  * 
  *  @param user The user's name.
  **/
  public TElU2FUser(String user)
  {
    super(user);
    // The challenge starts out empty rather than null, so a fresh user serializes an empty
    // challenge.
    FChallenge = "";
    FUserKeys = new TElU2FUserKeys(FOwner);
  }

  public TElU2FUser()
  {
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public void Destroy()
  {
    // freeAndNil receives a one-element holder so it can clear the reference, and the result is
    // copied back into the field. The same pattern is used for the challenge string below.
    Object[] keysRef = new Object[] { FUserKeys };
    SBUtils.freeAndNil(keysRef);
    FUserKeys = (TElU2FUserKeys)keysRef[0];
    String[] challengeRef = new String[] { FChallenge };
    SBUtils.releaseString(challengeRef);
    FChallenge = challengeRef[0];
    FOwner = null;
    super.Destroy();
    return;
  }

  public String getChallenge()
  {
    return FChallenge;
  }

  /**
  *  Serializes the user into the given buffer and returns the required size.
  **/
  @Override
  public void getData(byte[][] data, int[] size)
  {
    if (FOwner != null)
      FOwner.FAccess.waitToRead();
    try
    {
      int buf_bytes = 0;
      int last = FUserKeys.getCount() - 1;
      int i = 0;
      if (last >= 0)
      {
        // i starts at -1 and is incremented before each use, so the body visits indices 0 to last.
        // The whole loop is skipped when there are no keys.
        i = -1;
        do
        {
          ++i;
          TElU2FUserKey key = FUserKeys.getKeysItem(i);
          int verb = estimateStringSize(key.getVersion());
          int pkey = estimateBufferSize(key.getPublicKey());
          int hkey = estimateBufferSize(key.getKeyHandle());
          // 8 bytes for the counter and transports integers
          buf_bytes += verb + pkey + hkey + 8;
        } while (!(last == i));
      }
      // Total is the name, password and challenge estimates, plus the per-key sum, plus 4 bytes
      // for the key count. With two keys, the per-key sum holds two version, public-key and handle
      // estimates and 2 × 8 bytes.
      buf_bytes = estimateStringSize(FName) + estimateStringSize(FPassword) + estimateStringSize(FChallenge) + buf_bytes + 4;
      // The required size is reported before the capacity check, so it is set whether or not any
      // bytes are written.
      size[0] = buf_bytes;
      // Bytes are written only when the buffer holds at least buf_bytes. Otherwise only size[0] is
      // reported, so a caller can pass null first to learn the size.
      if ((data[0] != null ? data[0].length : 0) >= buf_bytes)
      {
        int[] p = new int[1];
        int[] priv_bytes1 = new int[1];
        priv_bytes1[0] = 0;
        writeStr(data, priv_bytes1, FName);
        writeStr(data, priv_bytes1, FPassword);
        writeStr(data, priv_bytes1, FChallenge);
        writeInt(data, priv_bytes1, FUserKeys.getCount());
        // Key records start at the offset where the header ended, because each write call advances
        // the shared cursor.
        p[0] = priv_bytes1[0];
        last = FUserKeys.getCount() - 1;
        i = -1;
        if (last >= 0)
        {
          do
          {
            ++i;
            TElU2FUserKey key1 = FUserKeys.getKeysItem(i);
            writeBuf(data, p, key1.getKeyHandle());
            writeBuf(data, p, key1.getPublicKey());
            writeInt(data, p, key1.getCounter());
            writeStr(data, p, key1.getVersion());
            // Only the low 8 bits of the transports value are stored, so the written value is
            // always between 0 and 255.
            writeInt(data, p, key1.getTransports() & 0xFF);
          } while (!(last == i));
        }
      }
    }
    finally
    {
      // Runs even when an estimate or a write throws, so the read lock is always released.
      if (FOwner != null)
        FOwner.FAccess.done();
    }
  }

  public TElU2FUserKeys getKeys()
  {
    return FUserKeys;
  }

  public void setChallenge(String Value)
  {
    FChallenge = Value;
  }

  /**
  *  Restores the instance of TElU2FUser object from the stored data.
  **/
  @Override
  public void setData(byte[] data, int size)
  {
    // A write lock is taken because this call replaces the name, password and challenge, and it
    // appends keys.
    if (FOwner != null)
      FOwner.FAccess.waitToWrite();
    try
    {
      int[] p = new int[1];
      int[] cert_bytes1 = new int[1];
      cert_bytes1[0] = 0;
      String str1 = readStr(data, cert_bytes1);
      FName = str1;
      String str1_1 = readStr(data, cert_bytes1);
      FPassword = str1_1;
      String str1_2 = readStr(data, cert_bytes1);
      FChallenge = str1_2;
      int count = readInt(data, cert_bytes1);
      p[0] = cert_bytes1[0];
      // Reading stops when the cursor reaches size or when the key list holds count keys. Keys are
      // appended to whatever the list already holds, so a list with 1 key and a stored count of 3
      // reads only 2 more.
      while (size > p[0] && FUserKeys.getCount() < count)
      {
        TElU2FUserKey key1 = FUserKeys.add();
        cert_bytes1[0] = p[0];
        byte[] buf1 = readBuf(data, cert_bytes1);
        key1.setKeyHandle(buf1);
        byte[] buf2 = readBuf(data, cert_bytes1);
        key1.setPublicKey(buf2);
        int cntr = readInt(data, cert_bytes1);
        key1.setCounter(cntr);
        String str1_3 = readStr(data, cert_bytes1);
        key1.setVersion(str1_3);
        // The value is read as an int, narrowed to a short and masked to 0 to 255, matching the
        // mask used in getData.
        short trans = (short)readInt(data, cert_bytes1);
        key1.setTransports((short)(trans & 0xFF));
        p[0] = cert_bytes1[0];
      }
    }
    finally
    {
      if (FOwner != null)
        FOwner.FAccess.done();
    }
  }

}
