package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElMessageProcessor.calculateDigests: the hashes to feed, where the input comes from
 * (data source or PKCS#7 content), whether progress is reported, and the Microsoft CTL mode.
 */
final class CalculateDigestsState extends Copyable {

	public TElMessageProcessor owner;
	public ArrayList HashFunctions;
	public TElASN1DataSource DataSource;
	public app.crypto.support.DestructibleObject PKCS7Data;
	public boolean FireOnProgress, UseMsCtlMode;

	public CalculateDigestsState() { }
}
