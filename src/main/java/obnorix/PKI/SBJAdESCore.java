package obnorix.PKI;

import obnorix.Base.SBUtils;
import obnorix.Base.TElClientTSPInfo;

/**
 * JAdES helpers the JSON objects share: the hash-method names of their digAlg/hashM members, and
 * the info of an RFC 3161 timestamp token.
 */
public final class SBJAdESCore {

	static final String[] HASH_NAMES = {"S224", "S256", "S384", "S512", "S3-224", "S3-256", "S3-384", "S3-512"};
	static final int[] HASH_ALGORITHMS = {28935, 28932, 28933, 28934, 28943, 28946, 28944, 28945};

	private SBJAdESCore() {
	}

	/**
	 * The JAdES name of a hash algorithm; empty for one JAdES does not name.
	 */
	public static final String jAdESHashAlgorithmToString(int algorithm) {
		for (int i = 0; i < HASH_ALGORITHMS.length; i++) {
			if (HASH_ALGORITHMS[i] == algorithm) {
				return HASH_NAMES[i];
			}
		}
		return "";
	}

	/**
	 * The hash algorithm a JAdES name stands for; 32767 (unknown) for any other name.
	 */
	public static final int jAdESStringToHashAlgorithm(String name) {
		for (int i = 0; i < HASH_NAMES.length; i++) {
			if (HASH_NAMES[i].equals(name)) {
				return HASH_ALGORITHMS[i];
			}
		}
		return 32767;
	}

	/**
	 * Reads the data as a timestamp token, else as a whole TSP reply whose token is read; null when
	 * neither holds one.
	 */
	public static final TElClientTSPInfo parseTimestampInfo(byte[] data) {
		TElClientTSPInfo result = new TElClientTSPInfo();
		int error = result.parseCMS(data);
		if (error != 0) {
			TElFileTSPClientExt client = new TElFileTSPClientExt(null);
			try {
				int[] status = new int[1];
				int[] failureInfo = new int[1];
				byte[][] token = new byte[1][];
				String[] errorText = new String[1];
				error = client.processReplyExt(data, status, failureInfo, token, errorText);
				// Only a granted reply (with or without modifications) carries a token.
				if ((error == 0) && ((status[0] == 0) || (status[0] == 1))) {
					error = result.parseCMS(token[0]);
				} else if (error == 0) {
					error = status[0] + 1;
				}
			} finally {
				SBUtils.freeAndNil(new Object[] {client});
			}
		}
		if (error != 0) {
			SBUtils.freeAndNil(new Object[] {result});
			result = null;
		}
		return result;
	}
}
