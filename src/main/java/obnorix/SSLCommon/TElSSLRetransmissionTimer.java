/*
 * Wraps a TElTimer so that callers deal only with an interval, start, stop and one OnTimer
 * handler. The constructor creates the inner timer disabled and points its tick at handleTimer,
 * which forwards to FOnTimer with this wrapper as the sender. setInterval only records the value;
 * start pushes it into the inner timer and enables it, so a new interval takes effect at the next
 * start.
 */
package obnorix.SSLCommon;

import app.crypto.support.EventSender;

import obnorix.Base.SBUtils;
import obnorix.Base.TElTimer;
import obnorix.Base.TNotifyEvent;

public class TElSSLRetransmissionTimer extends EventSender {
	static {
		fpc_init_typed_consts_helper();
	}

	TElTimer FTimer;
	int FInterval;
	boolean FEnabled = false;
	TNotifyEvent FOnTimer;

	public TElSSLRetransmissionTimer() {
		super();

		FOnTimer = new TNotifyEvent();

		FTimer = new TElTimer();
		FTimer.setEnabled(false);
		// The handler is named by the string "handleTimer" with an EventSender parameter type, so
		// renaming handleTimer or changing its signature must be mirrored here.
		FTimer.setOnTimer(new TNotifyEvent(this, "handleTimer", new Class[] { EventSender.class }));
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		Object[] Ref = { FTimer };
		SBUtils.freeAndNil(Ref);
		FTimer = (TElTimer) Ref[0];
		super.Destroy();
	}

	public final boolean getEnabled() {
		boolean result = FTimer.getEnabled();
		return result;
	}

	public int getInterval() {
		return FInterval;
	}

	public TNotifyEvent getOnTimer() {
		TNotifyEvent result = new TNotifyEvent();
		FOnTimer.fpcDeepCopy(result);
		return result;
	}

	public final void handleTimer(EventSender Sender) {
		if (FOnTimer.method.method != null) {
			FOnTimer.invoke(this);
		}
	}

	public void setInterval(int Value) {
		FInterval = Value;
	}

	public void setOnTimer(TNotifyEvent Value) {
		Value.fpcDeepCopy(FOnTimer);
	}

	public final void start() {
		FTimer.setInterval(FInterval);
		FTimer.setEnabled(true);
	}

	public final void stop() {
		FTimer.setEnabled(false);
	}
}
