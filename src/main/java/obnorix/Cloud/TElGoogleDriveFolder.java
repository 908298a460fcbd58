/*
 * Represents a Google Drive folder and routes every operation on it to the owning storage, passing
 * itself as the parent. Each listing call sends a team-drive flag that is true exactly when the
 * inherited FTeamDriveId is non-empty, together with that ID, so a folder tied to a team drive
 * lists within it. Folder creation uses no team drive unless one is given. create builds instances
 * through a factory method resolved by name on a given class.
 */
package obnorix.Cloud;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;

public class TElGoogleDriveFolder extends TElGoogleDriveDataStorageObject {
	static {
		fpc_init_typed_consts_helper();
	}
	/* constructor */ public TElGoogleDriveFolder(TElGoogleDriveDataStorage storage) {
		super(storage);
	}
	public TElGoogleDriveFolder() {
	}
	public static void fpc_init_typed_consts_helper() {
	}
	@Override
	public /* destructor */ void Destroy() {
		super.Destroy();
	}
	/**
	 * Same as the two-argument form with an empty team drive ID.
	 */
	public final TElGoogleDriveFolder createFolder(String name) {
		TElGoogleDriveFolder result = getStorage().createFolder(this, name, SBStrUtils.EmptyString);
		return result;
	}
	public final TElGoogleDriveFolder createFolder(String name, String teamDrive) {
		TElGoogleDriveFolder result = getStorage().createFolder(this, name, teamDrive);
		return result;
	}
	/**
	 * assign and clear only defer to the base because the folder declares no fields of its own.
	 */
	@Override
	public void assign(TElCustomDataStorageObject source) {
		super.assign(source);
	}
	@Override
	public void clear() {
		super.clear();
	}
	/**
	 * The copy shares this folder's storage and takes the base fields through assign.
	 */
	@Override
	public TElCustomDataStorageObject clone_2() {
		TElGoogleDriveFolder result = new TElGoogleDriveFolder(FStorage);
		result.assign(this);
		return result;
	}
	/**
	 * The storage creates the object under this folder; the name, description, media type,
	 * addToParent flag and security handler are passed through unchanged.
	 */
	public final TElGoogleDriveDataStorageObject createObject(String name, String description, String mediaType, boolean addToParent, TElCustomDataStorageSecurityHandler securityHandler) 
	throws java.lang.ClassNotFoundException {
		TElGoogleDriveDataStorageObject result = getStorage().createObject(this, name, description, mediaType, addToParent, securityHandler);
		return result;
	}
	/**
	 * The query narrows the listing; the one-argument overload sends none.
	 */
	public final void list(String query, TElDataStorageObjectList objects) {
		getStorage().list(this, query, !SBStrUtils.stringIsEmpty(FTeamDriveId), FTeamDriveId, objects);
	}
	public final void list(TElDataStorageObjectList objects) {
		getStorage().list(this, !SBStrUtils.stringIsEmpty(FTeamDriveId), FTeamDriveId, objects);
	}
	public final void listFolders(TElDataStorageObjectList objects) {
		getStorage().listFolders(this, !SBStrUtils.stringIsEmpty(FTeamDriveId), FTeamDriveId, objects);
	}
	public final void listTrashed(TElDataStorageObjectList objects) {
		getStorage().listTrashed(this, !SBStrUtils.stringIsEmpty(FTeamDriveId), FTeamDriveId, objects);
	}
	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker() { }		
			
		public CreateInvoker(MethodRecord method) { super(method); }
		public CreateInvoker(Object irec, String name, Class[] atypes) { super(irec, name, atypes); }
		
		public final TElGoogleDriveFolder invoke(TElGoogleDriveDataStorage storage) {
			return (TElGoogleDriveFolder)this.invokeObjectFunc(new Object[] { storage });		
		}
	}

	/**
	 * Resolves the static create__fpcvirtualclassmethod__ on c by name and with parameters (Class,
	 * storage), then invokes it with the storage.
	 */
	public static TElGoogleDriveFolder create(Class c, TElGoogleDriveDataStorage storage) {
		TElGoogleDriveFolder.CreateInvoker m = new TElGoogleDriveFolder.CreateInvoker();
		new TElGoogleDriveFolder.CreateInvoker(c,  "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElGoogleDriveDataStorage.class	}).fpcDeepCopy(m);
		return m.invoke(storage);		
	}
	
    public static TElGoogleDriveFolder create__fpcvirtualclassmethod__(Class c, TElGoogleDriveDataStorage storage ) {    	
    	return new TElGoogleDriveFolder(storage);    	
    } 

}
