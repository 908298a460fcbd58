package obnorix.KMIP.Server;

import obnorix.KMIP.EElKMIPError;
import obnorix.KMIP.TElKMIPResponseMessage;

/**
 * The error a server method raises when the response batch item it has just appended lacks a
 * required field. The item stays in the response message.
 */
public abstract class BatchItemErrorFactory {

	public static EElKMIPError create(TElKMIPResponseMessage message, int index, String text) {
		return new EElKMIPError(text);
	}
}
