/*
 * Runs one listening socket for local port forwarding on its own thread. execute binds to FAddress
 * and FPort and records the port and IP version actually used. It then fires FOnListeningStarted
 * and loops on accept with a bounded wait until terminated. Each accepted socket carries a flag
 * that the owning forwarding's intercept and its FOnAccept handler may set; if the flag ends true
 * the thread closes the socket, otherwise the socket goes to this thread's FOnAccept. Every way
 * out of execute, normal or by exception, reports once to the owning
 * TElSSHLocalPortForwardingSession through onServerThreadTerminate.
 */
package obnorix.SSH.Client;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSocket;
import obnorix.Base.TElThread;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBObject;

public class TElSSHLPFListeningThread extends TElThread {
	TSBSSHLPFAcceptEvent FOnAccept = new TSBSSHLPFAcceptEvent();
	TNotifyEvent FOnListeningStarted = new TNotifyEvent();
	TElSSHForwardingSession FOwner;
	String FAddress;
	int FPort;
	boolean FUseIPv6;
	TElSocket FSocket;
	TElSSHTunnelState FState;
	boolean FUsingIPv6;
	int FBoundPort;
	boolean FListeningStarted;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElSSHLPFListeningThread() {
	}

	/**
	 * Passes true to the base constructor, the createSuspended flag, so the thread waits to be
	 * started; the socket type is set before execute configures its binding.
	 */
	public TElSSHLPFListeningThread(TElSSHForwardingSession session, String address, int port, boolean useIPv6) {
		super(true);
		FOwner = session;
		FAddress = address;
		FPort = port;
		FUseIPv6 = useIPv6;
		FSocket = new TElSocket();
		FSocket.setSocketType(0);
	}

	// Dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElSSHLPFListeningThread create(Class cls, boolean createSuspended) {
		CreateInvoker createinvoker;
		createinvoker = new CreateInvoker();
		// Looks up the static create__fpcvirtualclassmethod__ on cls by reflection, so a subclass
		// can supply its own. The base version ignores cls and uses only the boolean constructor,
		// which leaves owner, address, port and socket unset.
		new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { java.lang.Class.class, java.lang.Boolean.TYPE }).fpcDeepCopy(createinvoker);
		return createinvoker.invoke(createSuspended);
	}

	public static TElSSHLPFListeningThread create__fpcvirtualclassmethod__(Class cls, boolean createSuspended) {
		TElSSHLPFListeningThread elsshlpflisteningthread = new TElSSHLPFListeningThread(createSuspended);
		return elsshlpflisteningthread;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		// Clears FSocket through an array slot, the same way the tunnel class frees its lock.
		Object[] objects;
		objects = new Object[] { FSocket };
		SBUtils.freeAndNil(objects);
		FSocket = (TElSocket) (objects[0]);
		super.Destroy();
	}

	@Override
	public void execute() {
		try {
			Throwable tempExc;
			Exception e;
			TElSocket nn;
			TSBBoolean callerAccepted;
			TSBObject tempnn;
			tempnn = new TSBObject();
			callerAccepted = new TSBBoolean();
			jmp2:
			{
				try {
					// Binding settings must be in place before bind; the bind and listen failures
					// thrown below are caught by the handler just after, like any other exception
					// from them.
					FSocket.getListenBinding().setLocalIntfAddress(FAddress);
					FSocket.getListenBinding().setPort(FPort);
					FSocket.setUseIPv6(FUseIPv6);
					try {
						if (FSocket.bind() != 0) {
							throw new EElSSHForwardingError("Failed to bind server socket");
						} else
							if (FSocket.listen() != 0) {
								throw new EElSSHForwardingError("Failed to bind server socket");
							} else {
								// A requested port of 0 lets the socket choose, so the real port
								// is read back. Example: FPort 0 with a socket bound to 50123
								// gives FBoundPort 50123, while FPort 8080 is kept as is.
								FBoundPort = FPort == 0 ? FSocket.getBoundPort() : FPort;
								FUsingIPv6 = FSocket.getUsingIPv6();
							}
					} catch (Exception bindException) {
						e = bindException;
						{
							// If the default handler does not ask to rethrow, the session records
							// a non-fatal error code and the thread is flagged to terminate.
							// Control then jumps past listening and the final close, straight to
							// the termination report.
							if (SBBaseClasses.defaultExceptionHandler(e, "")) {
								throw e;
							} else {
								if (FOwner != null) {
									FOwner.FLastNonFatalError = 24578;
									FOwner.FNonFatalError = true;
								};
								terminate();
								break jmp2;
							}
						}
					}
					// The handler runs before FListeningStarted turns true, so it still sees the
					// flag false.
					if (FOnListeningStarted.method.method != null) {
						FOnListeningStarted.invoke(this);
					};
					FListeningStarted = true;
					try {
						while (!getTerminated()) {
							nn = null;
							try {
								// The bounded wait lets the loop re-check getTerminated instead of
								// blocking indefinitely. A failed accept leaves nn null and the
								// loop goes on unless the default handler asks to rethrow.
								FSocket.accept(2000, tempnn);
								nn = (TElSocket) (tempnn.value);
							} catch (Exception acceptException) {
								e = acceptException;
								{
									if (SBBaseClasses.defaultExceptionHandler(e, "")) {
										throw e;
									}
								}
							}
							if (nn != null) {
								if (FOnAccept.method.method != null) {
									// The flag starts false. The forwarding's intercept, if set,
									// writes its result, and only while the flag is still false
									// does the TElSSHLocalPortForwarding FOnAccept handler get to
									// set it.
									TSBBoolean.assign(false).fpcDeepCopy(callerAccepted);
									if (FOwner != null && FOwner.FOwner != null) {
										if (FOwner.FOwner.FIntercept != null) {
											FOwner.FOwner.FIntercept.accept(nn).fpcDeepCopy(callerAccepted);
										};
										if (TSBBoolean.not(callerAccepted)) {
											if (FOwner.FOwner instanceof TElSSHLocalPortForwarding) {
												if (((TElSSHLocalPortForwarding) (FOwner.FOwner)).FOnAccept.method.method != null) {
													((TElSSHLocalPortForwarding) (FOwner.FOwner)).FOnAccept.invoke(FOwner.FOwner, nn, callerAccepted);
												}
											}
										}
									};
									long timeLen = SBUtils.getTimeLen() & 0xffffffffL;
									if (1L - timeLen != 0L && !SBSSHForwarding.tickCounter()) {
										TSBBoolean.assign(true).fpcDeepCopy(callerAccepted);
									};
									// A false flag passes the socket on to this thread's
									// FOnAccept; a true flag means this thread closes the socket
									// itself.
									if (TSBBoolean.not(callerAccepted)) {
										FOnAccept.invoke(this, nn);
									} else {
										try {
											nn.close(true);
										} catch (Exception closeException) {
											e = closeException;
											{
												if (SBBaseClasses.defaultExceptionHandler(e, "")) {
													throw e;
												}
											}
										};
									}
								}
							}
						}
					} catch (Throwable t) {
						tempExc = t;
						// Closing and rethrowing inside the same try lets the catch below see the
						// original exception. It either rethrows it or, if the default handler
						// declines, jumps to the termination report and skips the second close;
						// throwables that are not Exceptions go on to the outer handler.
						try {
							FSocket.close(true);
							throw tempExc;
						} catch (Exception closeException) {
							e = closeException;
							{
								if (!SBBaseClasses.defaultExceptionHandler(e, "")) {
									break jmp2;
								} else {
									throw e;
								}
							}
						}
					}
					// Reached after the loop ends on termination; the listening socket is closed
					// here.
					try {
						FSocket.close(true);
					} catch (Exception closeException) {
						e = closeException;
						{
							if (!SBBaseClasses.defaultExceptionHandler(e, "")) {} else {
								throw e;
							}
						}
					}
				} catch (Throwable t1) {
					tempExc = t1;
					// On the exception path, termination is reported before rethrowing, so the
					// session hears about it once whichever way execute ends; the cast requires
					// the owner to be a TElSSHLocalPortForwardingSession.
					if (FOwner != null) {
						((TElSSHLocalPortForwardingSession) (FOwner)).onServerThreadTerminate(this);
					};
					throw tempExc;
				}
			};
			if (FOwner != null) {
				((TElSSHLocalPortForwardingSession) (FOwner)).onServerThreadTerminate(this);
			};
		} catch (Throwable undeclared) {
			// Every throwable leaves execute as it is, without being wrapped.
			throw sneakyThrow(undeclared);
		}
	}

	public TSBSSHLPFAcceptEvent getOnAccept() {
		// Returns a new event filled by fpcDeepCopy, so callers never get the field itself;
		// setOnAccept likewise copies into the field rather than storing its argument.
		TSBSSHLPFAcceptEvent fOnAccept;
		fOnAccept = new TSBSSHLPFAcceptEvent();
		FOnAccept.fpcDeepCopy(fOnAccept);
		return fOnAccept;
	}

	public TNotifyEvent getOnListeningStarted() {
		TNotifyEvent fOnListeningStarted;
		fOnListeningStarted = new TNotifyEvent();
		FOnListeningStarted.fpcDeepCopy(fOnListeningStarted);
		return fOnListeningStarted;
	}

	public void setOnAccept(TSBSSHLPFAcceptEvent fOnAccept) {
		fOnAccept.fpcDeepCopy(FOnAccept);
	}

	public void setOnListeningStarted(TNotifyEvent fOnListeningStarted) {
		fOnListeningStarted.fpcDeepCopy(FOnListeningStarted);
	}

	public TElSSHLPFListeningThread(boolean createSuspended) {
		super(createSuspended);
	}

	// Rethrows any throwable without declaring checked exceptions
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(MethodRecord mr) {
			super(mr);
		}

		public CreateInvoker(Object c, String methodName, Class[] paramTypes) {
			super(c, methodName, paramTypes);
		}

		public CreateInvoker() {
		}

		public final obnorix.SSH.Client.TElSSHLPFListeningThread invoke(boolean createSuspended) {
			// Boxes the flag into the argument array for the reflective call and casts the result
			// back.
			return (obnorix.SSH.Client.TElSSHLPFListeningThread) (invokeObjectFunc(new Object[] { createSuspended }));
		}
	}
}
