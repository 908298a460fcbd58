/*
 * Accepts only subdirectories and drops the "." and ".." entries, so a walk built on it never
 * revisits the current or parent directory.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

import java.io.File;
import java.io.FileFilter;

class TElFileFilter extends DestructibleObject implements FileFilter {
    @Override
    public final boolean accept(File fileObject) {
        return fileObject.isDirectory() && !(fileObject.getName().equals(".") || fileObject.getName().equals(".."));
    }

    public TElFileFilter() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
