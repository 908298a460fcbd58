/*
 * Holds one public TElSftpClient reference, self, inside a Copyable subclass.
 */
package obnorix.SFTP.Client;

import app.crypto.support.Copyable;

final class SBSftpClientNestedVars extends Copyable {public TElSftpClient self;

public SBSftpClientNestedVars() {
}

}
