/*
 * Holds two public TElCustomFileSystemAdapter references, hiddenFSAdapter and FSAdapter, in a
 * Copyable object with a default constructor.
 */
package obnorix.SFTP.Client;

import app.crypto.support.Copyable;

import obnorix.Base.TElCustomFileSystemAdapter;

final class SBSimpleSftpUploadFilesNestedVars extends Copyable {public TElCustomFileSystemAdapter hiddenFSAdapter;
public TElCustomFileSystemAdapter FSAdapter;

public SBSimpleSftpUploadFilesNestedVars() {
}

}
