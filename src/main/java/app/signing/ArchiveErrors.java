package app.signing;

/**
 * Class describing archive errors
 */
public abstract class ArchiveErrors {

	/**
	 * Array of archive error messages
	 */
	public static final String messages[] = { "The archive file does not exist",
			"",
			"Unsupported archive type",
			"Unsupported source",
			"Unsupported action",
			"Cannot delete file in archive",
			"The archive already contains file with this name",
			"Not set files for archive",
			"This type of archive is not modifying",
			"This type of archive can contain only one file",
			"The specified file was not found in archive",
			"Cannot update new file in archive",
			"Invalid archive", "The output file with this name already exists", "Unsupported encryption type",
			"This type of archive cannot contain folders" };

}
