package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import app.signing.DocumentInfo;
import app.signing.KeyDeriver;
import app.signing.KeyEvents;
import app.signing.LicenseChecker;
import app.signing.OperationException;
import app.signing.PasswordVaultEngine;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;

/**
 * Password Vault.
 * 
 **/
public class PasswordVault implements Serializable, KeyEvents, SupercoreListener
{
  /**
   * Not read or written anywhere in this class; transient, so it is not serialized.
   */
  private transient String tempKey = null;

  private PasswordVaultEngine engine = null;
  /**
   * The same object is handed to the engine at construction, so the wrapper and the engine share
   * one lock.
   */
  private Object lock = null;
  private transient PasswordVaultEventListener eventListener = null;
  /**
   * Set only after checkLicense returns without throwing. Every licensed operation tests it first,
   * so the check runs on the first such call and then not again.
   */
  private boolean licenseChecked = false;
  private String runtimeLicense = null;
  private Context context = null;
  
  /**
   * Runs the runtime key check once. A failure is logged and rethrown when there is no Context to
   * show a dialog, or when the message carries one of the listed codes. Any other failure shows
   * the evaluation dialog and the call goes on.
   */
  private void checkLicense()
  {
    try
    {
      LicenseChecker.checkRuntimeKey( 411, PasswordVault.class, runtimeLicense );
    }
    catch(RuntimeException e)
    {
        Log.e("ObnoRix 2024", e.getMessage());
        if(context == null || e.getMessage().contains("code: N") || e.getMessage().contains("code: O")) 
            throw(e);
        showEvaluationDialog("ObnoRix 2024 (PasswordVault component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
    }
    
    finally
    {
      // Dropped whether the check passed or threw, so the Context is not kept and the dialog can
      // appear at most once per instance.
      context = null;
    }
    licenseChecked = true;
  }
  
  /**
   * Creates a new instance of PasswordVault.
   *
   */
  public PasswordVault()
  {
    // No Context means a failed license check is always rethrown instead of shown as a dialog.
    this(null, null);
  }
  
  /**
   * Creates a new instance of PasswordVault.
   *
   * <p> Creates new instance of PasswordVault and stores the current Application's context, which will be used to show the evaluation dialog.
   */
  public PasswordVault(Context ctx){
    this(ctx, null);
  }
  
  /**
   * Creates a new instance of PasswordVault.
   *
   */
  public PasswordVault(Context ctx, String runtimeKey)
  {
    // The Context is only used by the evaluation dialog during the first license check.
    context = ctx;
    runtimeLicense = runtimeKey;
    // The runtime key is registered before the engine is built, so the engine is created with it
    // already set.
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    // Load failures are swallowed, and construction goes on regardless.
    try {
        JNIExtractor.loadLib();
    } catch (Exception ignored) {
    }
    // The defaults are applied in this order. An OperationException from any step is swallowed, so
    // the constructor never throws it.
    try
    {
      java.lang.Object localLock = new java.lang.Object();
      lock = localLock;
      engine = new PasswordVaultEngine(this, localLock);
      engine.clearHint("");
      engine.setEntryPassword("");
      engine.initDefaults();
      engine.setPassword("");
      engine.setPlatformProtection(false);
      engine.clearLabel("");
      
    }
    catch( OperationException ex )
    {
          
    }
  }

  /**
   * Creates a new instance of PasswordVault.
   *
   */
  public PasswordVault(String runtimeKey)
  {
    this(null, runtimeKey);
  }
  

  
  /**
   * Adds a new entry.
   *
   * @param entryName The name of the entry.
   */
  public void addEntry( String entryName ) {
   // Wrapped in sneakyThrow so the checked ObnoRixException escapes without a throws
   // clause. Names are unique: a duplicate is rejected before anything is added.
   try
   {
     try
     {
       if(!licenseChecked)
       {
          checkLicense();
          // The runtime key is sent again after the check, before the first engine call.
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
       }
       if (engine.findEntry( entryName ) != null) {
         ValueUtils.raiseError(51380228, "The entry with this name already exists");
       }
       DocumentInfo entry = new DocumentInfo();
       entry.name = entryName;
       // The new entry has only a name; fields are added later through setEntryValue.
       engine.entries.add_2( entry );
        
     } catch( OperationException ex ) {
       throw (new ObnoRixException(ex));
     }
   } catch( Throwable t ) {
     throw sneakyThrow(t);
   }
  }
  /**
   * Changes the password of an existing entry.
   *
   * @param entryName The name of the entry.
   * @param newPassword The new password for the entry.
   */
  public void changeEntryPassword( String entryName, String newPassword ) throws ObnoRixException {
   try
   {
     if(!licenseChecked)
     {
        checkLicense();
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
     }
     // The key is derived from the new password with the engine's current derivation parameters.
     // The entry key is changed first, so if that throws, entryPassword keeps its old value.
     engine.changeEntryKey( entryName, KeyDeriver.deriveKey( newPassword, engine.keyDerivationParams ) );
     engine.entryPassword = newPassword;
        
   } catch( OperationException ex ) {
     throw (new ObnoRixException(ex));
   } 
  }
  /**
   * Closes the vault, erasing all current vault data.
   *
   */
  public void close() throws ObnoRixException {
   // Clears title, description, every entry, and both keys and passwords, so nothing from the
   // previous vault stays in memory.
   try
   {
     if(!licenseChecked)
     {
        checkLicense();
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
     }
     engine.title = "";
     engine.description = "";
     int count = engine.entries.getCount();
     for (int i = 0; i < count; i++) {
       Object item = engine.entries.getItem(i);
       if (item instanceof DocumentInfo) {
         DocumentInfo entry = (DocumentInfo) item;
       }
     }
     engine.entries.clear();
     engine.entryKey = SBUtils.emptyArray();
     engine.entryPassword = "";
     engine.key = SBUtils.emptyArray();
     engine.password = "";
        
   } catch( OperationException ex ) {
     throw (new ObnoRixException(ex));
   } 
  }
  /**
   * Creates a new vault.
   *
   */
  public void createNew() throws ObnoRixException {
   try
   {
     if(!licenseChecked)
     {
        checkLicense();
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
     }
     // Unlike close, this leaves the vault key and password as they are and resets only the entry
     // credentials.
     engine.title = "";
     engine.description = "";
     int count = engine.entries.getCount();
     for (int i = 0; i < count; i++) {
       Object item = engine.entries.getItem(i);
       if (item instanceof DocumentInfo) {
         DocumentInfo entry = (DocumentInfo) item;
       }
     }
     engine.entries.clear();
     engine.entryKey = SBUtils.emptyArray();
     engine.entryPassword = "";
        
   } catch( OperationException ex ) {
     throw (new ObnoRixException(ex));
   } 
  }


  @Override
  public void fireEntryKeyNeeded(String entryName, boolean[] cancel){
     if (eventListener != null) {
 	 PasswordVaultEntryKeyNeededEvent event = new PasswordVaultEntryKeyNeededEvent(this);
 	 event.entryName = entryName;
 	 event.cancel = cancel[0];
 	 try {
 	  eventListener.entryKeyNeeded(event);
 	} catch (Throwable throwable) {
 		OperationException ex = new OperationException(throwable, "An unhandled error occurred in the " + "EntryKeyNeeded" + " event handler: " + throwable.getMessage());
 		PasswordVaultErrorEvent errorEvent = new PasswordVaultErrorEvent(this);
 		errorEvent.errorCode = ex.code;
 		errorEvent.description = ex.getMessage();
 		eventListener.error(errorEvent);
 		engine.handleError(ex);
 	}
 	// The flag is written back even when the handler threw, so a change made before the throw
 	// still counts.
 	cancel[0] = event.cancel;
     }
  }

  /**
   * A throwing error handler is not fed back into error, which keeps one failure from recursing.
   * It goes only to handleError.
   */
  public void fireError(int errorCode, String description){
     if (eventListener != null) {
 	 PasswordVaultErrorEvent event = new PasswordVaultErrorEvent(this);
 	 event.errorCode = errorCode;
 	 event.description = description;
 	 try {
 	  eventListener.error(event);
 	} catch (Throwable throwable) {
 		OperationException ex = new OperationException(throwable, "An unhandled error occurred in the " + "Error" + " event handler: " + throwable.getMessage());
 		engine.handleError(ex);
 	}
 
     }
  }

  @Override
  public void fireKeyNeeded(boolean[] cancel){
     if (eventListener != null) {
 	 PasswordVaultKeyNeededEvent event = new PasswordVaultKeyNeededEvent(this);
 	 event.cancel = cancel[0];
 	 try {
 	  eventListener.keyNeeded(event);
 	} catch (Throwable throwable) {
 		OperationException ex = new OperationException(throwable, "An unhandled error occurred in the " + "KeyNeeded" + " event handler: " + throwable.getMessage());
 		PasswordVaultErrorEvent errorEvent = new PasswordVaultErrorEvent(this);
 		errorEvent.errorCode = ex.code;
 		errorEvent.description = ex.getMessage();
 		eventListener.error(errorEvent);
 		engine.handleError(ex);
 	}
 	cancel[0] = event.cancel;
     }
  }

  public void fireNotification(String eventID, String eventParam){
     if (eventListener != null) {
 	 PasswordVaultNotificationEvent event = new PasswordVaultNotificationEvent(this);
 	 event.eventID = eventID;
 	 event.eventParam = eventParam;
 	 try {
 	  eventListener.notification(event);
 	} catch (Throwable throwable) {
 		OperationException ex = new OperationException(throwable, "An unhandled error occurred in the " + "Notification" + " event handler: " + throwable.getMessage());
 		PasswordVaultErrorEvent errorEvent = new PasswordVaultErrorEvent(this);
 		errorEvent.errorCode = ex.code;
 		errorEvent.description = ex.getMessage();
 		eventListener.error(errorEvent);
 		engine.handleError(ex);
 	}
 
     }
  }

  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj){
     if (eventListener != null) {
 	 PasswordVaultSupercoreInterceptEvent event = new PasswordVaultSupercoreInterceptEvent(this);
 	 event.opId = opId;
 	 event.id = id;
 	 event.obj = obj;
 	 try {
 	  eventListener.supercoreIntercept(event);
 	} catch (Throwable throwable) {
 		OperationException ex = new OperationException(throwable, "An unhandled error occurred in the " + "SupercoreIntercept" + " event handler: " + throwable.getMessage());
 		PasswordVaultErrorEvent errorEvent = new PasswordVaultErrorEvent(this);
 		errorEvent.errorCode = ex.code;
 		errorEvent.description = ex.getMessage();
 		eventListener.error(errorEvent);
 		engine.handleError(ex);
 	}
 
     }
  }
  /**
   * The vault's description.
   *
   */
  public String getDescription(){
   return engine.description;
  }
  /**
   * The key for the vault's entries.
   *
   */
  public byte[] getEntryKey(){
   return engine.entryKey;
  }
  /**
   * The password for the vault's entries.
   *
   */
  public String getEntryPassword(){
   return engine.entryPassword;
  }
  /**
   * The entry's field value retrieved as string.
   *
   * @param entryName The entry name.
   * @param fieldName The field name.
   */
  public String getEntryValueStr( String entryName, String fieldName ) throws ObnoRixException {
   try
   {
     if(!licenseChecked)
     {
        checkLicense();
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
     }
     // The bytes are decoded as UTF-8. This mirrors setEntryValueStr, which encodes with UTF-8.
     return SBStrUtils.utf8ToStr( engine.getEntryValue( entryName, fieldName ) );
       
   } catch( OperationException ex ) {
     throw (new ObnoRixException(ex));
   } 
   
  }
  /**
   * The vault's key.
   *
   */
  public byte[] getKey(){
   return engine.key;
  }
  /**
   * The vault's password.
   *
   */
  public String getPassword(){
   return engine.password;
  }
  /**
   * The vault's title.
   *
   */
  public String getTitle(){
   return engine.title;
  }
  /**
   * Whether FIPS mode is enabled.
   *
   */
  public boolean isFIPSMode() {
   return engine.fipsMode;
  }  /**
   * Whether platform protection is enabled.
   *
   */
  public boolean isPlatformProtection() {
   return engine.platformProtection;
  }  /**
   * Opens the vault from a local file.
   *
   * @param inputFile The name of the file to open.
   */
  public void openFile( String inputFile ) {
   try
   {
     try
     {
       if(!licenseChecked)
       {
          checkLicense();
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
       }
       // The existence check runs only for a non-empty name. An empty name goes straight to
       // TElFileStream.
       if (!ValueUtils.isEmpty( inputFile ) && !SBUtils.fileExists( inputFile )) {
         ValueUtils.raiseError(51380225, "The input file does not exist");
       }
       TElStream stream = new TElFileStream( inputFile, 66 );
       try {
         // The stream is closed even when loading fails.
         engine.loadFromStream( stream );
       } finally {
         stream.close();
       }
        
     } catch( OperationException ex ) {
       throw (new ObnoRixException(ex));
     }
   } catch( Throwable t ) {
     throw sneakyThrow(t);
   }
  }
  /**
   * Opens the vault from a stream.
   *
   * @param inputStream The input stream.
   */
  public void openStream( InputStream inputStream ) {
   try
   {
     try
     {
       if(!licenseChecked)
       {
          checkLicense();
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
       }
       TElStream stream;
       if (ValueUtils.isEmpty( engine.tempPath )) {
         stream = new TElMemoryStream( inputStream );
       } else {
         stream = new TElTempFileStream( engine.tempPath, inputStream );
       }
       try {
         engine.loadFromStream( stream );
       } finally {
         stream.close();
       }
        
     } catch( OperationException ex ) {
       throw (new ObnoRixException(ex));
     }
   } catch( Throwable t ) {
     throw sneakyThrow(t);
   }
  }
  /**
   * Removes all entries from the vault.
   *
   */
  public void removeAllEntries() throws ObnoRixException {
   try
   {
     if(!licenseChecked)
     {
        checkLicense();
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
     }
     // Only the entries are cleared. Title, description, keys and passwords stay as they are.
     int count = engine.entries.getCount();
     for (int i = 0; i < count; i++) {
       Object item = engine.entries.getItem(i);
       if (item instanceof DocumentInfo) {
         DocumentInfo entry = (DocumentInfo) item;
       }
     }
     engine.entries.clear();
        
   } catch( OperationException ex ) {
     throw (new ObnoRixException(ex));
   } 
  }
  /**
   * Deletes an entry.
   *
   * @param entryName The name of the entry to delete.
   */
  public void removeEntry( String entryName ) {
   try
   {
     try
     {
       if(!licenseChecked)
       {
          checkLicense();
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
       }
       // A missing name raises an error rather than being ignored.
       DocumentInfo entry = engine.findEntry( entryName );
       if (entry == null) {
         ValueUtils.raiseError(51380227, "The entry with the specified name was not found");
       }
       engine.entries.remove( entry );
        
     } catch( OperationException ex ) {
       throw (new ObnoRixException(ex));
     }
   } catch( Throwable t ) {
     throw sneakyThrow(t);
   }
  }
  /**
   * Resets the vault properties.
   *
   */
  public void reset() throws ClassNotFoundException, ObnoRixException {
   try
   {
     if(!licenseChecked)
     {
        checkLicense();
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
     }
     engine.reset();
        
   } catch( OperationException ex ) {
     throw (new ObnoRixException(ex));
   } 
  }
  /**
   * Saves all entries to a local file.
   *
   * @param outputFile The name of the file to create.
   */
  public void saveFile( String outputFile ) {
   try
   {
     try
     {
       if(!licenseChecked)
       {
          checkLicense();
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
       }
       // The file stream is closed even when saving fails.
       TElStream stream = new TElFileStream( outputFile, 65 );
       try {
         engine.saveToStream( stream );
       } finally {
         stream.close();
       }
        
     } catch( OperationException ex ) {
       throw (new ObnoRixException(ex));
     }
   } catch( Throwable t ) {
     throw sneakyThrow(t);
   }
  }
  /**
   * Saves all entries to a stream.
   *
   * @param outputStream The output stream (open for writing).
   */
  public void saveStream( OutputStream outputStream ) {
   try
   {
     try
     {
       if(!licenseChecked)
       {
          checkLicense();
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
       }
       TElStream stream;
       // Same choice as openStream: memory when tempPath is empty, a temporary file under tempPath
       // otherwise.
       if (ValueUtils.isEmpty( engine.tempPath )) {
         stream = new TElMemoryStream( null, outputStream );
       } else {
         stream = new TElTempFileStream( engine.tempPath, outputStream );
       }
       try {
         engine.saveToStream( stream );
       } finally {
         stream.close();
       }
        
     } catch( OperationException ex ) {
       throw (new ObnoRixException(ex));
     }
   } catch( Throwable t ) {
     throw sneakyThrow(t);
   }
  }
  /**
   * The vault's description.
   *
   */
  public void setDescription(String propValue) throws ObnoRixException
  {
    // Property setters like this one skip the license check and write to the engine directly.
    try
    {
      engine.description = propValue;
    }
    catch (OperationException ex)
    {
      throw (new ObnoRixException(ex));
    }
  }
  /**
   * The key for the vault's entries. Setting it clears the entry password.
   *
   */
  public void setEntryKey(byte[] propValue) throws ObnoRixException
  {
    try
    {
      // The caller's array is copied, so later changes to it do not alter the stored key. A null
      // stays null.
      byte[] copy = propValue != null ? propValue.clone() : null;
      engine.entryKey = SBBufferUtils.cloneArray(copy);
      // A key and a password are alternatives: setting the key clears the entry password.
      engine.entryPassword = "";
    }
    catch (OperationException ex)
    {
      throw (new ObnoRixException(ex));
    }
  }
  /**
   * Sets the entry's field value as a string.
   *
   * @param entryName The entry name.
   * @param fieldName The field name.
   * @param content The content to be set.
   * @param encrypted True to encrypt field; false otherwise.
   */
  public void setEntryValueStr( String entryName, String fieldName, String content, boolean encrypted ) throws ObnoRixException {
   try
   {
     if(!licenseChecked)
     {
        checkLicense();
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
     }
     // The string is stored as its UTF-8 bytes, so getEntryValueStr returns it unchanged.
     engine.setEntryValue( entryName, fieldName, SBStrUtils.strToUTF8( content ), encrypted ); 
   } catch( OperationException ex ) {
     throw (new ObnoRixException(ex));
   } 
  }
  /**
   * Whether FIPS mode is enabled.
   *
   */
  public void setFIPSMode(boolean propValue) throws ObnoRixException
  {
    try
    {
      engine.fipsMode = propValue;
    }
    catch (OperationException ex)
    {
      throw (new ObnoRixException(ex));
    }
  }
  /**
   * The vault's key. Setting it clears the vault password.
   *
   */
  public void setKey(byte[] propValue) throws ObnoRixException
  {
    try
    {
      // Copied for the same reason as in setEntryKey. Setting the vault key clears the vault
      // password.
      byte[] copy = propValue != null ? propValue.clone() : null;
      engine.key = SBBufferUtils.cloneArray(copy);
      engine.password = "";
    }
    catch (OperationException ex)
    {
      throw (new ObnoRixException(ex));
    }
  }
  /**
   * The vault's title.
   *
   */
  public void setTitle(String propValue) throws ObnoRixException
  {
    try
    {
      engine.title = propValue;
    }
    catch (OperationException ex)
    {
      throw (new ObnoRixException(ex));
    }
  }
  
  /**
   * Registers an event listener, replacing any previously registered one.
   * @param listener PasswordVaultEventListener
   */
    public synchronized void addPasswordVaultEventListener(PasswordVaultEventListener listener){
    // Only one listener is held; registering another replaces it.
    eventListener = listener;
  }
  /**
   * Modifies the key of an existing entry.
   *
   * @param entryName The name of the entry.
   * @param entryKey The new key.
   */
  public void changeEntryKey( String entryName, byte[] entryKey ) throws ObnoRixException {
   try
   {
     if(!licenseChecked)
     {
        checkLicense();
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
     }
     // Unlike changeEntryPassword, this leaves entryPassword untouched.
     engine.changeEntryKey( entryName, entryKey );
        
   } catch( OperationException ex ) {
     throw (new ObnoRixException(ex));
   } 
  }
  /**
   * Config property system.
   *
   * @param configurationString The configuration to set.
   */
  public String config( String configurationString ) throws ObnoRixException {
   try
   {
     if(!licenseChecked)
     {
        checkLicense();
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
     }
     return engine.config( configurationString );

        
   } catch( OperationException ex ) {
     throw (new ObnoRixException(ex));
   } 
  }
  /**
   * Disposes of the component.
   *
   */
  public void dispose()throws ObnoRixException
  {
    // Nothing to release.
  }
  /**
   * Performs an action on the vault.
   *
   * @param actionID The action ID.
   * @param parameters The input parameter string.
   */
  public String doAction( String actionID, String parameters ) throws ObnoRixException {
   try
   {
     if(!licenseChecked)
     {
        checkLicense();
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
     }
     return engine.doAction( actionID, parameters );

        
   } catch( OperationException ex ) {
     throw (new ObnoRixException(ex));
   } 
  }

  
  @Override
  public void finalize()throws java.lang.Throwable
  {
    try
    {
      // dispose does nothing here, but super.finalize still runs because it sits in finally.
      this.dispose();
    }
    finally
    {
      super.finalize();
    }
  }
  
  
  public String getAbout() {
   return AboutPropertyEditor.getAboutText();
  }
  /**
   * Gets the value of an entry's field.
   *
   * @param entryName The entry name.
   * @param fieldName The field name.
   */
  public byte[] getEntryValue( String entryName, String fieldName ) throws ObnoRixException {
   try
   {
     if(!licenseChecked)
     {
        checkLicense();
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
     }
     return engine.getEntryValue( entryName, fieldName );

        
   } catch( OperationException ex ) {
     throw (new ObnoRixException(ex));
   } 
  }
  /**
   * The license key that is used at runtime.
   *
   */
  public String getRuntimeLicense(){
    // An explicitly set key always wins.
    if (runtimeLicense != null && runtimeLicense.length() > 0)
    	return runtimeLicense;

    try {
      // A failed machine-key lookup is ignored; it just leaves the key unset.
      runtimeLicense = LicenseChecker.checkMachineKey(411, PasswordVault.class, new int[1]);
    } catch(Exception e) {
    }

    // The lookup result is cached in runtimeLicense, so later calls return it without a new
    // lookup.
    if (runtimeLicense != null)
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    // Never returns null: an absent key comes back as "".
    return (runtimeLicense != null) ? runtimeLicense : "";
  }
  /**
   * Returns a list of entry names.
   *
   */
  public String listEntries() throws ObnoRixException {
   try
   {
     if(!licenseChecked)
     {
        checkLicense();
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
     }
     return engine.getEntryNames(  );

        
   } catch( OperationException ex ) {
     throw (new ObnoRixException(ex));
   } 
  }
  /**
   * Returns the list of all fields stored in an entry.
   *
   * @param entryName The entry name.
   * @param includePublic Whether to include public fields.
   */
  public String listFields( String entryName, boolean includePublic ) throws ObnoRixException {
   try
   {
     if(!licenseChecked)
     {
        checkLicense();
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
     }
     return engine.getFieldNames( entryName, includePublic );

        
   } catch( OperationException ex ) {
     throw (new ObnoRixException(ex));
   } 
  }
  /**
   * Opens the vault from a memory block.
   *
   * @param inputBytes The bytes to be opened.
   */
  public void openBytes( byte[] inputBytes ) throws ObnoRixException {
   try
   {
     if(!licenseChecked)
     {
        checkLicense();
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
     }
     engine.openBytes( inputBytes );
        
   } catch( OperationException ex ) {
     throw (new ObnoRixException(ex));
   } 
  }
  /**
   * Removes a field from an existing entry.
   *
   * @param entryName The name of the entry.
   * @param fieldName The name of the field to remove.
   */
  public void removeField( String entryName, String fieldName ) throws ObnoRixException {
   try
   {
     if(!licenseChecked)
     {
        checkLicense();
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
     }
     engine.removeField( entryName, fieldName );
        
   } catch( OperationException ex ) {
     throw (new ObnoRixException(ex));
   } 
  }
  /**
   * Removes the registered event listener.
   * @param listener PasswordVaultEventListener
   */
    public synchronized void removePasswordVaultEventListener(PasswordVaultEventListener listener){
    // Clears whatever listener is registered, whichever listener is passed in.
    eventListener = null;
  }
  /**
   * Saves all entries to memory and returns a block of bytes containing the result.
   *
   */
  public byte[] saveBytes() throws ObnoRixException {
   try
   {
     if(!licenseChecked)
     {
        checkLicense();
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
     }
     return engine.saveBytes(  );

        
   } catch( OperationException ex ) {
     throw (new ObnoRixException(ex));
   } 
  }
  public void setAbout(String propValue){
  }
  /**
   * The password for the vault's entries.
   *
   */
  public void setEntryPassword(String propValue) throws ObnoRixException
  {
    try
    {
      engine.setEntryPassword(propValue);
    }
    catch (OperationException ex)
    {
      throw (new ObnoRixException(ex));
    }
  }
  /**
   * Sets the value of an entry's field.
   *
   * @param entryName The entry name.
   * @param fieldName The field name.
   * @param value The field value.
   * @param encrypted True to encrypt the field; false otherwise.
   */
  public void setEntryValue( String entryName, String fieldName, byte[] value, boolean encrypted ) throws ObnoRixException {
   try
   {
     if(!licenseChecked)
     {
        checkLicense();
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
     }
     engine.setEntryValue( entryName, fieldName, value, encrypted );
        
   } catch( OperationException ex ) {
     throw (new ObnoRixException(ex));
   } 
  }
  /**
   * The vault's password.
   *
   */
  public void setPassword(String propValue) throws ObnoRixException
  {
    try
    {
      engine.setPassword(propValue);
    }
    catch (OperationException ex)
    {
      throw (new ObnoRixException(ex));
    }
  }
  /**
   * Whether platform protection is enabled.
   *
   */
  public void setPlatformProtection(boolean propValue) throws ObnoRixException
  {
    try
    {
      engine.setPlatformProtection(propValue);
    }
    catch (OperationException ex)
    {
      throw (new ObnoRixException(ex));
    }
  }
  /**
   * The license key that is used at runtime.
   *
   */
  public void setRuntimeLicense(String value){
      // A null or empty value is ignored and the current key is kept.
      if (value != null && value.length() > 0) {
      	runtimeLicense = value;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // "-" is non-empty, so the branch above first stores it. This branch then clears it, leaving
      // no key and an empty key on the endpoint.
      if("-".equals(value))
      {
        runtimeLicense = null;
        NeoOuterLayerEndpoint.setRtk("");
      }
  }
  
  /**
   * On a thread without a Looper, one is prepared here and this call blocks in Looper.loop() until
   * OK is pressed. On a thread that already has one, the dialog is shown and the call returns at
   * once.
   */
  private void showEvaluationDialog(String message)
  { 
    boolean createdLooper = false; 
    if (Looper.myLooper() == null)
    	createdLooper = true;
    if(createdLooper) Looper.prepare();
    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
    // Must be created after Looper.prepare, since a Handler binds to the current thread's Looper.
    Handler mHandler = new Handler();  
    final boolean quitLooper = createdLooper;
    alertDialogBuilder.setMessage(message)
            .setCancelable(false)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    // Leaves the looper started for the dialog
                    if (quitLooper) {
                        // Quits only a Looper prepared in showEvaluationDialog, never one that
                        // belonged to the thread already.
                        Looper.myLooper().quit();
                    }
                }
            });
    // The show is posted, so it runs once Looper.loop() below starts processing messages.
    if(createdLooper)
    mHandler.post(new Runnable()
    {
      public void run()
      {
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
      }
    });
    else
    {
      AlertDialog alertDialog = alertDialogBuilder.create();
      alertDialog.show();
    }
    if(createdLooper){
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    }
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so checked throwables pass through undeclared. The
    // RuntimeException return type lets callers write throw sneakyThrow(t).
    throw (T) thrown;
  }

}
