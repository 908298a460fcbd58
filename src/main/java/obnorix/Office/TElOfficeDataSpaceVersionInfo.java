/*
 * Reads and writes a version header: a feature identifier string followed by three versions.
 * Loading requires the identifier to equal the fixed "Microsoft.Container.DataSpaces" text and the
 * first version to be 1.0. The other two versions are read only to move past them. Saving writes
 * the stored identifier and then 1.0 three times. If setFeatureIdentifier stored any other
 * identifier, the saved output is one that loadFromStream rejects.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

class TElOfficeDataSpaceVersionInfo extends TElOfficeBinaryObject {

	/**
	 * Defaults to the only identifier loadFromStream accepts.
	 */
	String FFeatureIdentifier = "Microsoft.Container.DataSpaces";

	static {
		fpc_init_typed_consts_helper();
	}

	public void loadFromStream(TElStream _stream) {
		TSBOfficeVersion expectedVersion = new TSBOfficeVersion();

		if (_stream == null)
			throw new EElOfficeReadError(733956, "No Stream Available");

		FFeatureIdentifier = readUnicodeString(_stream);
		int state = ArrayHelper.state;
		if (!FFeatureIdentifier.equals("Microsoft.Container.DataSpaces"))
			throw new EElOfficeReadError(733958, "Invalid DataSpaces feature identifier");

		// The version read from the stream is copied into expectedVersion, which is then checked.
		// Only the low 16 bits of Major and Minor are compared, and 1.0 is the only value
		// accepted.
		readVersion(_stream).fpcDeepCopy(expectedVersion);
		if ((expectedVersion.Major & 0xFFFF) != 1 || (expectedVersion.Minor & 0xFFFF) != 0)
			throw new EElOfficeReadError(733959, "Invalid DataSpaces reader version");

		// The next two versions overwrite the same object and are never checked. They are read
		// only to advance the stream.
		readVersion(_stream).fpcDeepCopy(expectedVersion);
		readVersion(_stream).fpcDeepCopy(expectedVersion);
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public void Destroy() {
		String[] states6 = new String[1];
		ArrayHelper.initStrings(states6, 0);
		states6[0] = FFeatureIdentifier;
		SBUtils.releaseString(states6);
		FFeatureIdentifier = states6[0];
		super.Destroy();
	}

	public String getFeatureIdentifier() {
		return FFeatureIdentifier;
	}

	public void saveToStream(TElStream _stream)  {
		TSBOfficeVersion version = new TSBOfficeVersion();

		if (_stream == null)
			throw new EElOfficeWriteError(733956, "No Stream Available");

		writeUnicodeString(_stream, FFeatureIdentifier);

		// 1.0 is used for all three versions because loadFromStream accepts nothing else for the
		// first one.
		version.Major = 1;
		version.Minor = 0;
		writeVersion(_stream, version);
		writeVersion(_stream, version);
		writeVersion(_stream, version);
	}

	public void setFeatureIdentifier(String value) {
		FFeatureIdentifier = value;
	}

	public TElOfficeDataSpaceVersionInfo() { super(); }
}
