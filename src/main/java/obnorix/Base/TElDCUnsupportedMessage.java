package obnorix.Base;

/** Stands for a message whose type ID no registered class knows; it carries nothing. */
public class TElDCUnsupportedMessage extends TElDCBaseMessage {
	@Override
	public TElDCBaseMessage createInstance() {
		return new TElDCUnsupportedMessage();
	}

	@Override
	public String getMessageTypeID() {
		return "unsupported";
	}
}
