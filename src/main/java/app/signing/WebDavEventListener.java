package app.signing;

/**
 * Provides an interface to handle WebDav protocol-specific events
 */
public interface WebDavEventListener extends ConnectionEventListener {
    /**
     * <p> Fires before a request is processed.</p>
     *
     * @param requestMethod       Specifies HTTP method used.
     * @param requestUri          Indicates request URI.
     * @param continueProcessing  Can be set to True to override the default behavior.
     */
    void fireBeforeRequest(
        long connectionId,
        String requestMethod, String requestUri,
        boolean[] continueProcessing
    );

    /**
     * <p> Fires when the authentication attempt happens.</p>
     *
     * @param host            Specifies the host for which authentication is performed.
     * @param reason          Indicates the reason message of the attempt.
     * @param authScheme      Indicates the authentication scheme used.
     * @param user            Indicates the user name that should be used.
     * @param password        Indicates a password to access the server.
     * @param continueProcess Set this to False if unsuccessful.
     */
    void fireAuthAttempt(
        long connectionId,
        String host,
        String authScheme, String reason,
        String user, String password,
        boolean[] continueProcess
    );

    /**
     * <p> Fires before copying the object.</p>
     *
     * @param sourceName   Name of the object.
     * @param destName     New name of the object.
     * @param userAbort    Set this to True to abort command execution.
     */
    void fireBeforeCopyObject(
        long connectionId,
        String sourceName, String destName,
        int[] userAbort
    );

    /**
     * <p> Fires after copying the object.</p>
     *
     * @param sourceName   Name of the object.
     * @param destName     New name of the object.
     * @param userAbort    Set this to True to abort command execution.
     */
    void fireAfterCopyObject(
        long connectionId,
        String sourceName, String destName,
        int[] userAbort
    );

    /**
     * <p> Fires when the object is copied.</p>
     *
     * @param sourceName   Name of the object.
     * @param destName     New name of the object.
     * @param overwrite    Specifies whether an existing object may be overwritten.
     * @param depth        Depth of the copy operation.
     * @param userAbort    Set this to True to abort command execution.
     */
    void fireCopyObject(
        long connectionId,
        String sourceName, String destName,
        boolean overwrite, int depth,
        int[] userAbort
    );

    /**
     * <p> Fires before renaming the object.</p>
     *
     * @param objectURI    URI of the object.
     * @param newObjectURI New URI of the object.
     * @param userAbort    Set this to True to abort command execution.
     */
    void fireBeforeRenameObject(
        long connectionId,
        String objectURI,
        String newObjectURI,
        int[] userAbort
    );

    /**
     * <p> Fires after renaming the object.</p>
     *
     * @param oldObjectURI URI of the object before rename.
     * @param userAbort    Set this to True to abort command execution.
     */
    void fireAfterRenameObject(
        long connectionId,
        String oldObjectURI,
        String newObjectURI,
        int[] userAbort
    );

    /**
     * <p> Fires when the object is renamed.</p>
     *
     * @param objectURI    URI of the object.
     * @param newObjectURI New URI of the object.
     * @param overwrite    Specifies whether an existing object may be overwritten.
     * @param userAbort    Set this to True to abort command execution.
     */
    void fireRenameObject(
        long connectionId,
        String objectURI,
        String newObjectURI,
        boolean overwrite,
        int[] userAbort
    );

    /**
     * <p> Fires before creating the collection.</p>
     *
     * @param collectionURI  URI of the collection.
     * @param userAbort      Set this to True to abort command execution.
     */
    void fireBeforeCreateCollection(long connectionId, String collectionURI, int[] userAbort);

    /**
     * <p> Fires after creating the collection.</p>
     *
     * @param collectionURI  URI of the collection.
     * @param userAbort      Set this to True to abort command execution.
     */
    void fireAfterCreateCollection(long connectionId, String collectionURI, int[] userAbort);

    /**
     * <p> Fires when the collection is created.</p>
     *
     * @param collectionURI  URI of the collection.
     * @param userAbort      Set this to True to abort command execution.
     */
    void fireCreateCollection(long connectionId, String collectionURI, int[] userAbort);

    /**
     * <p> Fires before creating the calendar collection.</p>
     *
     * @param collectionURI  Specifies the URI of the calendar collection.
     * @param userAbort      Set this to True to abort command execution.
     */
    void fireBeforeCreateCalendar(long connectionId, String collectionURI, int[] userAbort);

    /**
     * <p> Fires after creating the calendar collection.</p>
     *
     * @param collectionURI  Specifies the URI of the calendar collection.
     * @param userAbort      Set this to True to abort command execution.
     */
    void fireAfterCreateCalendar(long connectionId, String collectionURI, int[] userAbort);

    /**
     * <p> Fires when the calendar collection is created.</p>
     *
     * @param collectionURI  Specifies the URI of the calendar collection.
     * @param userAbort      Set this to True to abort command execution.
     */
    void fireCreateCalendar(long connectionId, String collectionURI, int[] userAbort);

    /**
     * <p> Fires before retrieving the object's attributes.</p>
     *
     * @param objectURI    Specifies the object URI.
     * @param userAbort    Set this to True to abort command execution.
     */
    void fireBeforeBrowse(long connectionId, String objectURI, int[] userAbort);

    /**
     * <p> Fires after retrieving the object's attributes.</p>
     *
     * @param objectURI    Specifies the object URI.
     * @param userAbort    Set this to True to abort command execution.
     */
    void fireAfterBrowse(long connectionId, String objectURI, int[] userAbort);

    /**
     * <p> Fires before deleting the object or collection.</p>
     *
     * @param objectURI Specifies the name of the object or collection.
     * @param UserAbort Set this to True to abort command execution.
     */
    void fireBeforeRemoveObject(
        long connectionId,
        String objectURI,
        int[] UserAbort
    );

    /**
     * <p> Fires after deleting the object or collection.</p>
     *
     * @param objectURI Specifies the name of the object or collection.
     * @param UserAbort Set this to True to abort command execution.
     */
    void fireAfterRemoveObject(
        long connectionId,
        String objectURI,
        int[] UserAbort
    );

    /**
     * <p> Fires when the object or collection is deleted.</p>
     *
     * @param objectURI Specifies the name of the object or collection.
     * @param userAbort Set this to True to abort command execution.
     */
    void fireRemoveObject(
        long connectionId,
        String objectURI,
        int[] userAbort
    );

    /**
     * <p> Fires before locking the file or collection.</p>
     *
     * @param objectURI    Specifies the object URI.
     * @param userAbort    Set this to True to abort command execution.
     */
    void fireBeforeLockObject(
        long connectionId,
        String objectURI,
        int[] userAbort
    );

    /**
     * <p> Fires after locking the file or collection.</p>
     *
     * @param objectURI    Specifies the object URI.
     * @param userAbort    Set this to True to abort command execution.
     */
    void fireAfterLockObject(
        long connectionId,
        String objectURI,
        int[] userAbort
    );

    /**
     * <p> Fires before refreshing the previously obtained lock.</p>
     *
     * @param objectURI      Specifies the object URI.
     * @param userAbort     Set this to True to abort command execution.
     */
    void fireBeforeRefreshLock(
        long connectionId,
        String objectURI,
        int[] userAbort
    );

    /**
     * <p> Fires after refreshing the previously obtained lock.</p>
     *
     * @param objectURI      Specifies the object URI.
     * @param userAbort     Set this to True to abort command execution.
     */
    void fireAfterRefreshLock(
        long connectionId,
        String objectURI,
        int[] userAbort
    );


    /**
     * <p> Fires before unlocking the file or collection.</p>
     *
     * @param objectURI    Specifies the object URI.
     * @param userAbort    Set this to True to abort command execution.
     */
    void fireBeforeUnlockObject(
        long connectionId,
        String objectURI,
        int[] userAbort
    );

    /**
     * <p> Fires after unlocking the file or collection.</p>
     *
     * @param objectURI    Specifies the object URI.
     * @param userAbort    Set this to True to abort command execution.
     */
    void fireAfterUnlockObject(
        long connectionId,
        String objectURI,
        int[] userAbort
    );

    /**
     * <p> Fires before uploading the object to the server.</p>
     *
     * @param objectURI    Specifies the object URI.
     * @param userAbort    Set this to True to abort command execution.
     */
    void fireBeforeUploadObject(
        long connectionId,
        String objectURI,
        int[] userAbort
    );

    /**
     * <p> Fires after uploading the object is complete.</p>
     *
     * @param objectURI    Specifies the object URI.
     * @param userAbort    Set this to True to abort command execution.
     */
    void fireUploadObjectCompleted(
        long connectionId,
        String objectURI,
        int[] userAbort
    );

    /**
     * <p> Fires before downloading the given object.</p>
     *
     * @param objectURI  Specifies the URI of the object to download.
     * @param userAbort  Set this to True to abort object data downloading.
     */
    void fireBeforeDownloadObject(
        long connectionId,
        String objectURI,
        int[] userAbort
    );

    /**
     * <p> Fires after downloading the object is complete.</p>
     *
     * @param objectURI    Specifies the object URI.
     * @param userAbort    Set this to True to abort command execution.
     */
    void fireDownloadObjectCompleted(
        long connectionId,
        String objectURI,
        int[] userAbort
    );

    /**
     * <p> Signals that the server has sent all the request headers and the body is about to be transferred.</p>
     */
    void fireHeadersPrepared(long connectionId
    );

    /**
     * <p> Fires before writing to the object.</p>
     *
     * @param userAbort    Set this to True to abort command execution.
     */
    void fireBeforeSetAttributes(
        long connectionId,
        String objectURI,
        int[] userAbort
    );

    /**
     * <p> Fires after writing to the object.</p>
     *
     * @param objectURI    Specifies the object URI.
     * @param userAbort    Set this to True to abort command execution.
     */
    void fireAfterSetAttributes(
        long connectionId,
        String objectURI,
        int[] userAbort
    );

    /**
     * <p> This event is fired before client makes a request to the server with non-standard HTTP method.</p>
     *
     * @param requestMethod   Specifies the request method.
     * @param requestUri      Specifies the request URI.
     * @param userAbort       Set this to True to abort command execution.
     */
    void fireBeforeCustomRequest(
        long connectionId,
        String requestMethod, String requestUri,
        int[] userAbort
    );

    /**
     * <p> This event is fired after client makes a request to the server with non-standard HTTP method.</p>
     *
     * @param requestMethod   Specifies the request method.
     * @param requestUri      Specifies the request URI.
     * @param userAbort       Set this to True to abort command execution.
     */
    void fireAfterCustomRequest(
        long connectionId,
        String requestMethod, String requestUri,
        int[] userAbort
    );

    /**
     * <p> This event is fired when a request with non-standard HTTP method is processed.</p>
     *
     * @param requestMethod   Specifies the request method.
     * @param requestUri      Specifies the request URI.
     * @param userAbort       Set this to True to abort command execution.
     */
    void fireCustomRequest(
        long connectionId,
        String requestMethod, String requestUri,
        int[] userAbort
    );

    /**
     * <p> This event is fired before setting attribute's value.</p>
     *
     * @param objectURI       Specifies the URI of the object.
     * @param attributeFullName Specifies the full name of the attribute being set.
     * @param attributeNS     Specifies the namespace of the attribute being set.
     * @param attributeValue  Specifies the new attribute value.
     * @param userAbort       Set this to True to abort command execution.
     */
    void fireSetAttribute(
        long connectionId,
        String objectURI,
        String attributeFullName, String attributeNS,
        String attributeValue,
        int[] userAbort
    );

    /**
     * <p> This event is fired when an attribute's value is read.</p>
     *
     * @param objectURI       Specifies the URI of the object.
     * @param attributeFullName Specifies the full name of the attribute to read.
     * @param attributeNS     Specifies the namespace of the attribute to read.
     * @param attributeValue  Returns the attribute value.
     * @param userAbort       Set this to True to abort command execution.
     */
    void fireReadAttribute(
        long connectionId,
        String objectURI,
        String attributeFullName, String attributeNS,
        String[] attributeValue,
        int[] userAbort
    );

    /**
     * <p> This event is fired when an attribute is cleared.</p>
     *
     * @param objectURI       Specifies the URI of the object.
     * @param attributeFullName Specifies the full name of the attribute to clear.
     * @param attributeNS     Specifies the namespace of the attribute to clear.
     * @param userAbort       Set this to True to abort command execution.
     */
    void fireClearAttribute(
        long connectionId,
        String objectURI,
        String attributeFullName, String attributeNS,
        int[] userAbort
    );

    /**
     * <p> This event is fired when the attributes of an object are listed.</p>
     *
     * @param objectURI       Specifies the URI of the object to list attributes.
     * @param attributeList   Specifies the list of the existing attributes in the format FullName1@NS1\FullName2@NS2\....
     */
    void fireListAttributes(
        long connectionId,
        String objectURI,
        String[] attributeList
    );

    /**
     * <p> The event occurs before listing sub-objects of the specified object.</p>
     *
     * @param objectURI     URI of the object to list children for.
     * @param returnFiles   Set to True if objects in a collection are to be returned as well.
     * @param list          List of the subobjects (collections and files) of the requested URI.
     * @param userAbort     Set this to True to abort command execution.
     */
    void fireListSubObjects(
        long connectionId,
        String objectURI,
        boolean returnFiles,
        String[] list,
        int[] userAbort
    );

    /**
     * <p> This event is fired when client side has not provided all the required data to execute PUT command successfully.</p>
     *
     * @param dataSize    Specifies total size of the data to be downloaded.
     * @param userAbort   Set this to True to abort command execution.
     */
    void fireReadObject(
        long connectionId,
        int dataSize,
        int[] userAbort
    );

    /**
     * <p> This event is fired when client side should supply some data to complete GET command execution successfully.</p>
     *
     * @param userAbort   Set this to True to abort command execution.
     */
    void fireWriteObject(
        long connectionId,
        int[] userAbort);

    /**
     * <p> Fires before trying to obtain the lock on the specified object.</p>
     *
     * @param objectURI    URI of the object to lock.
     * @param lockDepth    Depth of the lock on the object.
     * @param lockScope    Scope of the object's lock.
     * @param lockTimeout  Timeout of the lock in seconds.
     * @param lockedTokens Initially empty, but can be filled with lock tokens.
     */
    void fireLockObject(
        long connectionId,
        String objectURI, String lockScope,
        boolean createCollection,
        int lockDepth, long lockTimeout,
        String[] lockedTokens
    );

    /**
     * <p> Fires when the lock on the specified object is released.</p>
     *
     * @param objectURI    URI of the locked object.
     * @param lockToken    Token of the object's lock.
     */
    void fireUnlockObject(long connectionId, String objectURI, String lockToken, boolean[] userAbort);

    /**
     * <p> Fires when the lock on the specified object is refreshed.</p>
     *
     * @param objectURI    URI of the locked object.
     * @param lockTimeout  Timeout of the lock in seconds.
     */
    void fireRefreshLock(long connectionId, String objectURI, String lockToken, long lockTimeout, boolean[] userAbort);

    /**
     * <p> Fires server quota space capacity.</p>
     *
     * @param quotaUsed    Space usage in bytes.
     * @param quotaTotal   Total space capacity in bytes.
     */
    void fireQueryQuota(long connectionId, String objectURI, long[] quotaUsed, long[] quotaTotal);

    /**
     * <p> Fired before initiating downloading the object.</p>
     *
     * @param objectURI  Specifies the object URI.
     * @param offset     Specifies the offset in bytes to the beginning of the data being requested.
     * @param userAbort  Set this to True to abort command execution.
     */
    void fireDownloadObject(long connectionId, String objectURI, long offset, int[] userAbort);

    /**
     * <p> Fired before initiating uploading the object.</p>
     *
     * @param objectURI    Specifies the object URI.
     * @param overwrite    Specifies the fate of command execution if file with the specified name already exists on the server.
     * @param objectSize   Specifies the size of the object being uploaded.
     * @param userAbort    Set this to True to abort uploading.
     */
    void fireUploadObject(
        long connectionId,
        String objectURI,
        long objectSize,
        boolean overwrite,
        int[] userAbort
    );
}
