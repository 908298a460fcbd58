package obnorix.SFTP.Client;

import app.crypto.support.Copyable;

import obnorix.Base.TElCustomFileSystemAdapter;

/**
 * Holds two file system adapter references, and both start null.
 */
final class SBSimpleSftpNestedVars198 extends Copyable {public TElCustomFileSystemAdapter hiddenFSAdapter;
public TElCustomFileSystemAdapter FSAdapter;

public SBSimpleSftpNestedVars198() {
}

}
