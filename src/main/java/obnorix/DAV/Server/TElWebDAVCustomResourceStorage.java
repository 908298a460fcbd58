/*
 * Declares a per-resource key/value store: values are written, read into a TSBString holder with a
 * found/not-found result, deleted one key at a time, dropped for a whole resource, and written out
 * by flush.
 */
package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBString;

public abstract class TElWebDAVCustomResourceStorage extends DestructibleObject {
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {}

	public abstract void write(String resource, String key, String value);
	public abstract boolean read(String resource, String key, TSBString value);
	public abstract void delete(String resource, String key);
	public abstract void drop(String resource);
	public abstract void flush();
}
