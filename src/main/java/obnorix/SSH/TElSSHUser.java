/*
 * Represents an SSH server user that adds a public key and a base path to the common user record.
 * The static addUser overloads build a user, fill it in and hand it to a TElUsers list. assign
 * copies from another SSH user, or converts from a universal user whose key arrives as a raw blob.
 * getData and setData serialise name, password, salt, base path, key length and key blob in one
 * fixed order, so the two must change together. Setters call checkLocked before writing, while
 * assign and setData write fields directly.
 */
package obnorix.SSH;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomUser;
import obnorix.Base.TElUniversalUser;
import obnorix.Base.TElUsers;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public class TElSSHUser extends TElCustomUser
{
  public static final class CreateInvoker extends VirtualClassMethodInvoker
  {
    public CreateInvoker(Object target, String methodName,
                         Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
    }

    public CreateInvoker(MethodRecord record) {
      super(record);
    }

    public CreateInvoker() {
    }

    public final TElSSHUser invoke(String name) {
      return (TElSSHUser)this.invokeObjectFunc(new Object[] { name });
    }
  }

  /**
   * Freed by Destroy and replaced through SBUtils.freeAndNil in assign, so a key handed to addUser
   * or setSSHKey goes with this user.
   */
  protected TElSSHKey FSSHKey;
  protected String FBasePath;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public TElSSHUser(String name)
  {
    super(name);
    FBasePath = SBStrUtils.EmptyString;
  }

  public static void addUser(Class element,
                             TElUsers users, String name,
                             String password, TElSSHKey key)
  {
    TElSSHUser user = new TElSSHUser(name);
    user.setPassword(password);
    user.FSSHKey = key;
    users.addUser(user);
  }
  
  public static void addUser(Class element,
                             TElUsers users, String name, 
                             String password,
                             TElSSHKey key, 
                             String basePath)
  {
    TElSSHUser user = new TElSSHUser(name);
    user.setPassword(password);
    user.FSSHKey = key;
    user.FBasePath = basePath;
    users.addUser(user);
  }

  public TElSSHUser()
  {
  }

  /**
   * Builds an invoker naming the static create__fpcvirtualclassmethod__ on the class passed as
   * element, deep-copies it into a fresh invoker and calls it with name, so the factory is looked
   * up on element rather than fixed to this class.
   */
  public static TElSSHUser create(Class element,
                                  String name)
  {
    CreateInvoker invoker = new CreateInvoker();
    new CreateInvoker(element, "create__fpcvirtualclassmethod__",
                      new Class[] { Class.class, String.class }).fpcDeepCopy(invoker);

    return invoker.invoke(name);
  }

  public static TElSSHUser
    create__fpcvirtualclassmethod__(Class element,
                                    String name)
  {
    return new TElSSHUser(name);
  }

  public static void fpc_init_typed_consts_helper()
  {
    ;
  }

  /**
   * Frees the key and releases the base path through one-element arrays so the helpers can clear
   * the reference, then reads the cleared value back into each field before the parent's teardown
   * runs.
   */
  @Override
  public void Destroy()
  {
    Object[] tempObjects;
    String[] tempStrings;

    tempObjects = new Object[] { FSSHKey };
    SBUtils.freeAndNil(tempObjects);
    FSSHKey = (TElSSHKey)tempObjects[0];
    tempStrings = new String[] { FBasePath };
    SBUtils.releaseString(tempStrings);
    FBasePath = tempStrings[0];
    super.Destroy();
  }

  @Override
  public void assign(TElCustomUser user)
  {
    TElSSHUser sshUser = null;
    TElUniversalUser universalUser = null;
    TElSSHKey newHey = null;

    // Base fields are copied first; a source that is neither an SSH user nor a universal user
    // leaves key and base path unchanged.
    super.assign(user);

    if (user instanceof TElSSHUser)
    {
      sshUser = ((TElSSHUser)(user));
      FBasePath = sshUser.getBasePath();

      // The source key is cloned rather than shared; a source without a key frees ours, and when
      // we have none either, the method returns with nothing more to do.
      if (((TElSSHUser)(user)).getSSHKey() != null)
        newHey = ((TElSSHUser)(user)).getSSHKey().clone();
      else
        if (FSSHKey == null)
          return;
        else
        {
          Object[] tempObjects = new Object[] { FSSHKey };
          SBUtils.freeAndNil(tempObjects);
          newHey = (TElSSHKey)tempObjects[0];
        }

      FSSHKey = newHey;
    }
    else
      if (user instanceof TElUniversalUser)
      {
        universalUser = (TElUniversalUser)user;
        FBasePath = universalUser.getBasePath();

        // A universal user carries its key as bytes; a non-empty blob is parsed with
        // loadPublicKey, and any non-zero result is raised as EElSSHError so the catch below runs.
        if (universalUser.getSSHKey() != null && universalUser.getSSHKey().length > 0)
        {
          newHey = new TElSSHKey();

          try
          {
            byte[] keyBlob = universalUser.getSSHKey();
            if (newHey.loadPublicKey(keyBlob,
                 (keyBlob != null) ? keyBlob.length : 0) != 0)
              throw new EElSSHError("Invalid key format");

            FSSHKey = newHey;
          }
          catch (Throwable e)
          {
            // a key that fails to load leaves the user without a key
            Object[] tempObjects = new Object[] { newHey };
            SBUtils.freeAndNil(tempObjects);
            newHey = (TElSSHKey)tempObjects[0];
            Object[] tempObjects0 = new Object[] { FSSHKey };
            SBUtils.freeAndNil(tempObjects0);
            FSSHKey = (TElSSHKey)tempObjects0[0];
          }
        }
        else
          if (FSSHKey == null)
            return;
          else
          {
            Object[] tempObjects1 = new Object[] { FSSHKey };
            SBUtils.freeAndNil(tempObjects1);
            FSSHKey = (TElSSHKey)tempObjects1[0];
          }
      }
  }

  @Override
  public TElCustomUser clone()
  {
    // Constructs with the same name, then assign copies the remaining fields, including a cloned
    // key.
    TElCustomUser copy = new TElSSHUser(getName());
    copy.assign(this);
    return copy;
  }

  public String getBasePath()
  {
    return FBasePath;
  }

  @Override
  public void getData(byte[][] data, int[] len)
  {
    int[] poslen;
    TSBString tempStr;
    int StrLen;
    TSBInteger tempInt;
    int exportLen = 0;

    // If data[0] is null or shorter than the computed length, only len[0] is set and nothing is
    // written, so a caller can size a buffer and call again.
    tempStr = new TSBString();
    tempInt = new TSBInteger();
    byte[] publicKey = new byte[0];
    // tempInt starts at zero and the sizing call reports the blob length into it; without a key it
    // stays zero and no key bytes are counted.
    TSBInteger.assign(0).fpcDeepCopy(tempInt);

    // first call only determines the size of the public key blob
    if (FSSHKey != null)
      FSSHKey.savePublicKeyToBlob(tempStr, publicKey,
                                  0, tempInt);

    // Strings count two bytes per character. Example with name "bob", password "pw", empty salt
    // and base path and no key: 12 + 6 + 4 + 0 = 22, then 22 + 8 = 30.
    exportLen = 12 + ((FName == null) ? 0 : FName.length()) * 2 +
      ((FPassword == null) ? 0 : FPassword.length()) * 2 +
      ((FSalt == null) ? 0 : FSalt.length()) * 2;

    // The extra 8 and the base path size are added to the first sum, and the key blob length from
    // tempInt is added last.
    StrLen = exportLen + 8;
    exportLen =
      TSBInteger.assign(
        TSBInteger.plus(
          StrLen +
            ((FBasePath == null) ? 0 : FBasePath.length()) * 2,
          tempInt));    

    len[0] = exportLen;
    if (((data[0] != null) ? data[0].length : 0) >= len[0])
    {
      poslen = new int[] { 0 };
      writeStr(data, poslen, FName);
      writeStr(data, poslen, FPassword);
      writeStr(data, poslen, FSalt);
      writeStr(data, poslen, FBasePath);
      // The key length is written ahead of the blob so setData can tell whether a key follows.
      writeInt(data, poslen, TSBInteger.assign(tempInt));
      if (FSSHKey != null)
      {
        byte[] tempArray1 = (byte[])ArrayHelper.setLength(publicKey,
                                                  new byte[TSBInteger.assign(tempInt)],
                                                  false, true);
        // The second call fills a buffer of exactly the reported size, which is then copied into
        // data[0] right after the fields already written.
        FSSHKey.savePublicKeyToBlob(tempStr, tempArray1, 0,
                                    tempInt);
        SBBufferUtils.sbMove(tempArray1, 0, data[0], poslen[0],
                             TSBInteger.assign(tempInt));
      }
    }
  }

  public TElSSHKey getSSHKey()
  {
    return FSSHKey;
  }

  public final boolean isValidSSHKey(TElSSHKey key)
  {
    boolean result;

    // Keys match by their SHA-1 fingerprint strings, not by object identity; a user with no key
    // never matches.
    result = ((getSSHKey() != null) && 
              (SBStrUtils.stringEquals(
                 getSSHKey().getFingerprintSHA1String(),
                 key.getFingerprintSHA1String())));

    return result;
  }

  public final void setBasePath(String value)
  {
    checkLocked();
    FBasePath = value;
  }

  @Override
  public void setData(byte[] data, int len)
  {
    // Fields are read back in the same order getData writes them; len is not consulted.
    int[] poslen = new int[] { 0 };
    FName = readStr(data, poslen);
    FPassword = readStr(data, poslen);
    FSalt = readStr(data, poslen);

    FBasePath = readStr(data, poslen);

    int RawKeyLen = readInt(data, poslen);

    // A length of zero, as written for a user without a key, leaves FSSHKey as it was.
    if (RawKeyLen > 0)
    {
      FSSHKey = new TElSSHKey();
      FSSHKey.loadPublicKeyFromBlob("", data,
                                    poslen[0], RawKeyLen);
    }
  }

  /**
   * Stores the given key without cloning it; Destroy will free it along with this user.
   */
  public final void setSSHKey(TElSSHKey key)
  {
    checkLocked();
    FSSHKey = key;
  }
}
