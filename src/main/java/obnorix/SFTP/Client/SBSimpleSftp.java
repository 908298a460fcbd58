/*
 * Collects package-visible message strings, some holding %d or %s placeholders for a number or a
 * string, and one integer setting.
 */
package obnorix.SFTP.Client;

public final class SBSimpleSftp
{
  static final String SResumeOffsetTooLarge = 
    "Resume offset %d is too large";

  static final String STextModeResumeUnsupported = 
    "Resume is not available with ASCII transfers";

  static final String SLocalSourceNotFile = 
    "Source entry %s exists and is not a file - can not read";

  static final String SLocalTargetNotFile = 
    "Destination entry %s exists and is not a file - can not override";

  static final String SMultiElementOperationCancelledIntl = 
    "Multi-element operation cancelled (internal)";

  static final String SSecondaryChannelError = "Command tunnel error %d";

  static final String SFailedToReadFileAttributes = 
    "Failed to read file attributes";

  static final String SFailedToWriteFileAttributes = 
    "Failed to write file attributes";

  /**
   * Declared static but not final, so any code in this package can reassign it while running.
   */
  static int SB_SFTP_BLOCK_REDUCER = 1124;

}
