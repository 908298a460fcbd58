package obnorix;

/**
The class represents a single entry of a directory listing.
*/
@SuppressWarnings("all")
public class FTPListEntry implements Cloneable {
	/**
	 * Entry format values 0 to 2; cfefMLSD below completes the set at 3.
	 */
	public static final int cfefUnknown = 0;
	public static final int cfefUnix = 1;
	public static final int cfefWindows = 2;
	/**
	MLSD format.
	*/
	public static final int cfefMLSD = 3;
	/**
	Unknown.
	*/
	public static final int fetUnknown = 0;
	/**
	Directory.
	*/
	public static final int fetDirectory = 1;
	/**
	File.
	*/
	public static final int fetFile = 2;
	/**
	Symbolic link.
	*/
	public static final int fetSymlink = 3;
	/**
	Special type: device, socket, FIFO, etc.
	*/
	public static final int fetSpecial = 4;
	/**
	Current directory (".").
	*/
	public static final int fetCurrentDirectory = 5;
	/**
	Parent directory ("..").
	*/
	public static final int fetParentDirectory = 6;
	/**
	Socket special.
	*/
	public static final int fetSocket = 7;
	/**
	Character device special.
	*/
	public static final int fetCharDevice = 8;
	/**
	Block device special.
	*/
	public static final int fetBlockDevice = 9;
	/**
	FIFO special.
	*/
	public static final int fetFIFO = 10;
	/**
	 * Each property reads or writes a field of this wrapped entry. Several property names differ
	 * from the field names they use.
	 */
	private app.signing.SftpFileEntry entry = null;

	public FTPListEntry() {
		entry = new app.signing.SftpFileEntry();
	}


	/**
	 * Wraps the given entry without copying it, so changes are shared with its other holders.
	 */
	public FTPListEntry(app.signing.SftpFileEntry entry) {
		this.entry = entry;
	}


	public app.signing.SftpFileEntry getEntry() {
		return entry;
	}

	/**
	 * The clone gets a fresh entry of the same kind filled through copyFrom, not a shared
	 * reference.
	 */
	public Object clone() {
		app.signing.SftpFileEntry cloned = (app.signing.SftpFileEntry)(entry.newInstance());
		cloned.copyFrom(entry);
		return new FTPListEntry(cloned);
	}

	/**
	The time of last access of the file.
	*/
	public String getAccessTime() {
		// Times are held in the entry's own form and turned into text by ValueUtils on each read.
		return app.signing.ValueUtils.formatDateTime(entry.accessedTime);
	}

	/**
	The time of last access of the file.
	*/
	public void setAccessTime(String value)
		throws ObnoRixException
	{
		// An OperationException from parsing the text is rethrown as ObnoRixException, and
		// the field is not assigned.
		try {
			entry.accessedTime = app.signing.ValueUtils.parseDateTime(value);
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	The time of creation of the file.
	*/
	public String getCreationTime() {
		return app.signing.ValueUtils.formatDateTime(entry.createdTime);
	}

	/**
	The time of creation of the file.
	*/
	public void setCreationTime(String value)
		throws ObnoRixException
	{
		try {
			entry.createdTime = app.signing.ValueUtils.parseDateTime(value);
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	The entry format of this file entry.
	*/
	public int getEntryFormat() {
		// The entry format lives in the entry's permissions field, not in flags.
		return entry.permissions;
	}

	/**
	The entry format of this file entry.
	*/
	public void setEntryFormat(int value)
		throws ObnoRixException
	{
		try {
			entry.permissions = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	Specifies the file type.
	*/
	public int getFileType() {
		return entry.fileType;
	}

	/**
	Specifies the file type.
	*/
	public void setFileType(int value)
		throws ObnoRixException
	{
		try {
			entry.fileType = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	The time of last modification of the file.
	*/
	public String getModificationTime() {
		return app.signing.ValueUtils.formatDateTime(entry.modifiedTime);
	}

	/**
	The time of last modification of the file.
	*/
	public void setModificationTime(String value)
		throws ObnoRixException
	{
		try {
			entry.modifiedTime = app.signing.ValueUtils.parseDateTime(value);
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	A plain name of the file.
	*/
	public String getName() {
		return entry.name;
	}

	/**
	A plain name of the file.
	*/
	public void setName(String value)
		throws ObnoRixException
	{
		try {
			entry.name = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	Path to the file.
	*/
	public String getPath() {
		// The path is held in the entry's directory field.
		return entry.directory;
	}

	/**
	Path to the file.
	*/
	public void setPath(String value)
		throws ObnoRixException
	{
		try {
			entry.directory = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	The user or group principals.
	*/
	public String getPrincipal() {
		// The principal is stored in the entry's handle field.
		return entry.handle;
	}

	/**
	The user or group principals.
	*/
	public void setPrincipal(String value)
		throws ObnoRixException
	{
		try {
			entry.handle = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	Size of the file in bytes.
	*/
	public long getSize() {
		// A long, so sizes beyond Integer.MAX_VALUE can be represented.
		return entry.size;
	}

	/**
	Size of the file in bytes.
	*/
	public void setSize(long value)
		throws ObnoRixException
	{
		try {
			entry.size = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	Unix-like permissions of the file.
	*/
	public int getUnixPerms() {
		// Unix permissions are kept in the entry's flags field, not in permissions.
		return entry.flags;
	}

	/**
	Unix-like permissions of the file.
	*/
	public void setUnixPerms(int value)
		throws ObnoRixException
	{
		try {
			entry.flags = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	The unparsed name of the file.
	*/
	public String getUnparsedName() {
		// The unparsed name is stored in the entry's owner field.
		return entry.owner;
	}

	/**
	The unparsed name of the file.
	*/
	public void setUnparsedName(String value)
		throws ObnoRixException
	{
		try {
			entry.owner = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}

}
