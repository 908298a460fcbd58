/*
 * Represents one Google Drive file on top of the shared Drive object base. It adds the file's
 * extension, two byte counts, MD5 checksum, original name and a resumable upload URL. Instances
 * are filled from Drive JSON by load, reset by clear, and copied by assign and clone_2; on Destroy
 * their strings pass through SBUtils.releaseString before the base destructor runs. Reading the ID
 * first asks the owning storage to finish uploading this file, and read and write hand
 * serialization to that same storage.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;

public class TElGoogleDriveFile extends TElGoogleDriveCustomFile {
	static {
		fpc_init_typed_consts_helper();
	}
	protected String FFileExtension;
	protected long FFileSize;
	protected String FMD5Checksum;
	protected String FOriginalFileName;
	protected long FQuotaBytesUsed;
	/**
	 * Reset to empty by the constructor, by clear and by every load.
	 */
	protected String FResumableUploadUrl;
	/* constructor */ public TElGoogleDriveFile(TElGoogleDriveDataStorage storage) {
		super(storage);
		FFileExtension = SBStrUtils.EmptyString;
		FFileSize = 0;
		FMD5Checksum  = SBStrUtils.EmptyString;
		FOriginalFileName = SBStrUtils.EmptyString;
		FQuotaBytesUsed = 0;
		FResumableUploadUrl = SBStrUtils.EmptyString;
	}
	public TElGoogleDriveFile() {	}  
	
	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker() { }		
			
		public CreateInvoker(MethodRecord method) { super(method); }
		public CreateInvoker(Object irec, String name, Class[] atypes) { super(irec, name, atypes); }
		
		public final TElGoogleDriveFile invoke(TElGoogleDriveDataStorage storage) {
			return (TElGoogleDriveFile)this.invokeObjectFunc(new Object[] { storage });		
		}
	}

	/**
	 * Binds an invoker to the static create__fpcvirtualclassmethod__ with parameters (Class,
	 * storage) looked up by name on class c, copies that binding into m, and calls it with the
	 * storage, so passing a subclass that declares the same static method lets it supply the
	 * instance.
	 */
	public static TElGoogleDriveFile create(Class c, TElGoogleDriveDataStorage storage) {
		TElGoogleDriveFile.CreateInvoker m = new TElGoogleDriveFile.CreateInvoker();
		new TElGoogleDriveFile.CreateInvoker(c,  "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElGoogleDriveDataStorage.class	}).fpcDeepCopy(m);
		return m.invoke(storage);		
	}
	
    public static TElGoogleDriveFile create__fpcvirtualclassmethod__(Class c, TElGoogleDriveDataStorage storage ) {    	
    	return new TElGoogleDriveFile(storage);    	
    } 

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Each string field is wrapped in a one-element array, passed to SBUtils.releaseString and
	 * then reassigned from that array, so the field ends up holding whatever the call left there;
	 * numeric fields are untouched and the base destructor runs last.
	 */
	@Override
	public /* destructor */ void Destroy() {
		{
			String[] s = new String[1];
			ArrayHelper.initStrings(s, 0);
			s[0] = FFileExtension;
			SBUtils.releaseString(s);
			FFileExtension = s[0];
		
		}
		{
			String[] s = new String[1];
			ArrayHelper.initStrings(s, 0);
			s[0] = FMD5Checksum;
			SBUtils.releaseString(s);
			FMD5Checksum = s[0];
		
		}
		{
			String[] s = new String[1];
			ArrayHelper.initStrings(s, 0);
			s[0] = FOriginalFileName;
			SBUtils.releaseString(s);
			FOriginalFileName = s[0];
		
		}
		{
			String[] s = new String[1];
			ArrayHelper.initStrings(s, 0);
			s[0] = FResumableUploadUrl;
			SBUtils.releaseString(s);
			FResumableUploadUrl = s[0];
		
		}
		super.Destroy();
	}
	/**
	 * Base fields are copied first; the file-specific fields are copied only when source is also a
	 * TElGoogleDriveFile, so assigning from another object kind leaves them unchanged.
	 */
	@Override
	public void assign(TElCustomDataStorageObject source) {
		super.assign(source);
		if (source instanceof TElGoogleDriveFile) {
			TElGoogleDriveFile sfile = (TElGoogleDriveFile)source;
			FFileExtension = sfile.FFileExtension;
			FFileSize = sfile.FFileSize;
			FMD5Checksum = sfile.FMD5Checksum;
			FOriginalFileName = sfile.FOriginalFileName;
			FQuotaBytesUsed = sfile.FQuotaBytesUsed;
			FResumableUploadUrl = sfile.FResumableUploadUrl;
		}
	}
	/**
	 * Own fields go back to the constructor's defaults before the base clear runs.
	 */
	@Override
	public void clear() {
		FFileExtension = SBStrUtils.EmptyString;
		FFileSize = 0;
		FMD5Checksum  = SBStrUtils.EmptyString;
		FOriginalFileName = SBStrUtils.EmptyString;
		FQuotaBytesUsed = 0;
		FResumableUploadUrl = SBStrUtils.EmptyString;
		super.clear();
	}
	/**
	 * The copy is bound to the same storage and filled through assign, so it carries every file
	 * field, the upload URL included.
	 */
	@Override
	public TElCustomDataStorageObject clone_2() {
		TElGoogleDriveFile result = new TElGoogleDriveFile(FStorage);
		result.assign(this);
		return result;
	}
	public String getFileExtension() {
		return FFileExtension;
	}
	public long getFileSize() {
		return FFileSize;
	}
	/**
	 * Every call first goes through the storage's finishUploading for this file, so reading the ID
	 * is not a plain field read.
	 */
	@Override
	public String getID() {
		getStorage().finishUploading(this);
		return super.getID();
	}
	public String getMD5Checksum() {
		return FMD5Checksum;
	}
	public String getOriginalFileName() {
		return FOriginalFileName;
	}
	public long getQuotaBytesUsed() {
		return FQuotaBytesUsed;
	}
	public String getResumableUploadUrl() {
		return FResumableUploadUrl;
	}
	/**
	 * Returns the figure loaded from quotaBytesUsed, not the one loaded from size into FFileSize.
	 */
	public long getSize() {
		return FQuotaBytesUsed;
	}
	/**
	 * Base fields load first; each file field passes its current value as the default, so a
	 * missing key keeps it. For example, JSON holding only "size": 42 sets FFileSize to 42 and
	 * leaves the checksum as it was, while the upload URL is always emptied.
	 */
	@Override
	public void load(TElJsonObject json, boolean update) {
		super.load(json, update);
		FFileExtension = json.getStringValue("fileExtension", FFileExtension);
		FFileSize = json.getIntegerValue("size", FFileSize);
		FMD5Checksum = json.getStringValue("md5Checksum", FMD5Checksum);
		FOriginalFileName = json.getStringValue("originalFilename", FOriginalFileName);
		FQuotaBytesUsed = json.getIntegerValue("quotaBytesUsed", FQuotaBytesUsed);
		FResumableUploadUrl = SBStrUtils.EmptyString;
	}
	/**
	 * Both read and write delegate to the storage, which gets this object, the stream and, for
	 * write, the security handler.
	 */
	public final void read(TElStream s) 
	throws java.lang.ClassNotFoundException {
		getStorage().readObject(this, s);
	}
	public final void write(TElStream s, TElCustomDataStorageSecurityHandler sh) 
	throws java.lang.ClassNotFoundException {
		getStorage().writeObject(this, s, sh);
	}
}
