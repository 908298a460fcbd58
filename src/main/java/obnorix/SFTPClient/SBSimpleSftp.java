/*
 * Collects message texts and one numeric setting used by the simple SFTP client.
 */
package obnorix.SFTPClient;

public final class SBSimpleSftp
{

	static int SB_SFTP_BLOCK_REDUCER = 1124;
	static final String SFailedToReadFileAttributes = "Failed to read file attributes";
	static final String SFailedToWriteFileAttributes = "Failed to write file attributes";
	/**
	 * Texts containing %s or %d are format patterns, so callers must supply a matching argument
	 * such as the entry name or the offset.
	 */
	static final String SLocalSourceNotFile = "Source entry %s exists and is not a file - can not read";
	static final String SLocalTargetNotFile = "Destination entry %s exists and is not a file - can not override";
	static final String SMultiElementOperationCancelledIntl = "Multi-element operation cancelled (internal)";
	static final String SResumeOffsetTooLarge = "Resume offset %d is too large";
	static final String SSecondaryChannelError = "Command tunnel error %d";

	static final String STextModeResumeUnsupported = "Resume is not available with ASCII transfers";

}
