/*
 * Groups a message processor with a data source, a hash function list, a PKCS7Data object and two
 * boolean flags in public fields. The class has no logic of its own, so callers set and read every
 * field directly.
 */
package obnorix.Base;

import app.crypto.support.Copyable;
import app.crypto.support.DestructibleObject;

final class MessageProcessorDataFrame extends Copyable {
	public TElMessageProcessor processor;
	public TElASN1DataSource DataSource;
	public boolean FireOnProgress;
	public ArrayList HashFunctions;
	public DestructibleObject PKCS7Data;
	public boolean UseMsCtlMode;

	public MessageProcessorDataFrame() {}
}
