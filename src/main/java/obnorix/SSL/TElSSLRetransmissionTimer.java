package obnorix.SSL;

import app.crypto.support.DestructibleObject;

import obnorix.Base.TElTimer;
import obnorix.Base.TNotifyEvent;

/**
 * Wraps a TElTimer and re-raises its ticks through FOnTimer with this object as sender. The
 * interval only reaches the inner timer when start() is called.
 */
public class TElSSLRetransmissionTimer extends DestructibleObject {
	
	
	// Current timeout interval
	int FInterval;
	
	// OnTimer event handler
	TNotifyEvent FOnTimer;
	
	// Inner state
	boolean FEnabled = false;
	
	static {
		
		fpc_init_typed_consts_helper();
	}

	
	public static void fpc_init_typed_consts_helper() {
		
	}
	// Timer to be used
	obnorix.Base.TElTimer FTimer;
	public TElSSLRetransmissionTimer() {
			super();		// Default constructor
		FOnTimer = new TNotifyEvent();
		FEnabled = false;
		FTimer = new TElTimer();			// Create correspondent timer
		FTimer.setEnabled(false);
		// The inner timer calls handleTimer by name, so renaming or changing that method's
		// signature breaks the wiring.
		FTimer.setOnTimer(new TNotifyEvent(this, "handleTimer",
				new Class[] {DestructibleObject.class}));		// We'll know when timer does the trick
	}

	public final void handleTimer(DestructibleObject sender) {
		// Ticks are dropped when no handler is assigned.
		if (FOnTimer.method.method != null) {
			FOnTimer.invoke(this);
		}
	}

	
	@Override
	public void Destroy() {
		Object[] holder = new Object[1];
		holder[0] = FTimer;
		obnorix.Base.SBUtils.freeAndNil(holder);
		FTimer = (obnorix.Base.TElTimer)holder[0];
		super.Destroy();
	}

	/**
	 * Reports the inner timer's state; FEnabled is not consulted.
	 */
	public final boolean getEnabled() {
		boolean result;
		result = FTimer.getEnabled();
		return result;
	}

	/**
	 * The interval at which the timer is to be fired.
	 * @return The interval at which the timer is to be fired.
	 */
	public int getInterval() {
		return FInterval;
	}

	/**
	 * Event fired when the timer elapses.
	 * @return Event fired when the timer elapses.
	 */
	public TNotifyEvent getOnTimer() {
		// Returns a copy, so changing the result does not rebind this timer's event.
		TNotifyEvent result = new TNotifyEvent(); 
		FOnTimer.fpcDeepCopy(result);
		return result;
	}

	public void setInterval(int value) {
		// A running timer keeps its old interval until start() is called again.
		this.FInterval = value;
	}

	public void setOnTimer(TNotifyEvent value) {
		// Copies the handler into the own field; a null value throws NullPointerException.
		value.fpcDeepCopy(FOnTimer);
	}

	public final void start() {
			FTimer.setInterval(FInterval);			// Set timer interval
		FTimer.setEnabled(true);			// Activate timer
	}

	/**
	 * Stops the timer.
	 */
	public final void stop() {
		FTimer.setEnabled(false);
	}
	
}
