package obnorix.SSHCommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

/**
 * Base for SSH key storages. FSharedResource is the reader/writer lock that subclasses take around
 * list access. The load and save methods return 0 on success or an error code otherwise.
 */
public abstract class TElSSHCustomKeyStorage extends TSBBaseObject
{
    protected TElCustomCryptoProviderManager FCryptoProviderManager;
    protected TElSharedResource FSharedResource = new TElSharedResource();
    public TElSSHCustomKeyStorage()
    {
        super();
    }
    /**
     * Frees the shared resource lock.
     */
    @Override
    public void Destroy()
    {
        // The lock is freed before super.Destroy, so no storage method may be called after
        // Destroy.
        Object[] os = {FSharedResource};
        SBUtils.freeAndNil(os);
        FSharedResource = (TElSharedResource) os[0];
        super.Destroy();
    }
    /**
     * Adds the key to the storage.
     */
    public abstract void add(TElSSHKey key);
    /**
     * Removes all the keys from the storage.
     */
    public abstract void clear();
    /**
     * The number of keys in the collection.
     */
    public abstract int getCount();
    /**
     * The Crypto Provider Manager assigned to the storage.
     */
    public TElCustomCryptoProviderManager getCryptoProviderManager()
    {
        TElCustomCryptoProviderManager result = null;
        result = FCryptoProviderManager;
        return result;
    }
    /**
     * Gets a key from the storage.
     */
    public abstract TElSSHKey getKey(int index);
    /**
     * Finds the index of a given key, if it is present in the collection.
     */
    public abstract int indexOf(TElSSHKey key);
    /**
     * Loads the public keys from the stream.
     */
    public abstract int loadPublic(InputStream stream, int size);
    /**
     * Loads the public keys from file.
     */
    public abstract int loadPublic(String fileName);
    /**
     * Loads the public keys from the stream.
     */
    public abstract int loadPublic(TElStream stream, int size);
    /**
     * Removes a key from the collection.
     */
    public abstract void remove(int index);
    /**
     * Writes the public keys into the specified stream.
     */
    public abstract int savePublic(OutputStream stream) throws IOException;
    /**
     * Saves the public keys into the file.
     */
    public abstract int savePublic(String fileName);
    /**
     * Writes the public keys into the specified stream.
     */
    public abstract int savePublic(TElStream stream);
    /**
     * Not locked. Implementations pass this manager to keys as they are created or added, so set
     * it before adding or loading keys.
     */
    public final void setCryptoProviderManager(TElCustomCryptoProviderManager value)
    {
        FCryptoProviderManager = value;
    }
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
        return;
    }
}
