package obnorix.Base;
import java.net.InetAddress;
import java.net.UnknownHostException;
import runtime.ArrayHelper;

public class TElSocket extends TSBBaseObject {

	protected boolean FUseIPv6 = false;

	// Runs the server side of a SOCKS4/SOCKS5 handshake on an accepted connection
	public final void socksAccept(int timeout, TSBSocksAuthMethodChooseEvent chooseEvent, TSBSocksAuthPasswordEvent passwordEvent, TSBSocksConnectEvent connectEvent, boolean closeOnError, boolean resolveNames) throws UnknownHostException {
		try {
			TSBBoolean methodAccepted = new TSBBoolean();
			TSBBoolean passwordAccepted = new TSBBoolean();
			TSBBoolean connected = new TSBBoolean();
			new TSBInteger();
			$SBSocket$$_fpc_nestedvars$417 $ctx = new $SBSocket$$_fpc_nestedvars$417();
			TSBSocksAuthMethodChooseEvent chooseEvent_cp = new TSBSocksAuthMethodChooseEvent();
			chooseEvent.fpcDeepCopy(chooseEvent_cp);
			TSBSocksAuthPasswordEvent passwordEvent_cp = new TSBSocksAuthPasswordEvent();
			passwordEvent.fpcDeepCopy(passwordEvent_cp);
			TSBSocksConnectEvent connectEvent_cp = new TSBSocksConnectEvent();
			connectEvent.fpcDeepCopy(connectEvent_cp);
			byte[] clientHello = new byte[0];
			byte[] address = new byte[0];
			byte[] username = new byte[0];
			byte[] password = new byte[0];
			byte[] domainName = new byte[0];
			$ctx.$hiddenAuthMethods = new int[0];
			$ctx.$hiddenErr = 0;
			$ctx.$self = this;
			$ctx.Timeout = timeout;
			try {
				try {
					String host = "";
					int[] errRef;
					// getting Client Hello: version and number of authentication methods (v5) or command (v4)
					clientHello = (byte[]) ArrayHelper.resizeArray(clientHello, new byte[2], false, true);
					errRef = new int[]{$ctx.Err};
					clientHello = $socksAccept$1375$readNBytesFromSocket($ctx, 2, errRef, true, 96264);
					$ctx.Err = errRef[0];
					// Byte 0 selects the protocol version. Byte 1 is the count of offered methods
					// for v5 and the command for v4.
					switch (clientHello[0] & 0xFF)
					{
						// Socks v5
						case 5:
						{
							// reading list of methods
							errRef = new int[]{$ctx.Err};
							// Reads exactly as many method bytes as the client announced. A count
							// of zero leaves AuthMethods empty.
							clientHello = $socksAccept$1375$readNBytesFromSocket($ctx, clientHello[1] & 0xFF, errRef, true, 96264);
							$ctx.Err = errRef[0];
							for (int i = 0; i <= (clientHello != null ? clientHello.length : 0) - 1; i++)
							{
								int offered = clientHello[i] & 0xFF;
								// Wire codes are mapped to internal codes: 0 (no authentication)
								// stays 0, 2 (username/password) becomes 1. Every other offered
								// code is ignored.
								if (offered == 0)
									// No authentication required
									$socksAccept$1375$addAuthMethod($ctx, 0);
								else if (offered == 2)
									// user\pass
									$socksAccept$1375$addAuthMethod($ctx, 1);
							}

							TSBBoolean.assign(false).fpcDeepCopy(methodAccepted);
							int chosenMethod;
							// With no chooser handler, method 1 (username/password) is used. Its
							// password check then depends on passwordEvent.
							if (chooseEvent_cp.method.code == null)
								chosenMethod = 1;
							else
							{
								int[] chosenRef = new int[]{1};
								chooseEvent_cp.invoke($ctx.$self, $ctx.AuthMethods, chosenRef, methodAccepted);
								chosenMethod = chosenRef[0];
							}

							int replyMethod;
							// The chosen method reaches the wire only while methodAccepted stays
							// false: 0 gives 0, 1 gives 2, and anything else gives 255. If the
							// handler sets methodAccepted, the reply is 255.
							if (TSBBoolean.not(methodAccepted))
							{
								if (chosenMethod == 0)
									replyMethod = 0;
								else if (chosenMethod == 1)
									replyMethod = 2;
								else
									replyMethod = 255;
							}
							else
								replyMethod = 255;

							// Construct server hello: SOCKS version = 5 and the chosen method
							clientHello = (byte[]) ArrayHelper.resizeArray(clientHello, new byte[2], false, true);
							clientHello[0] = 5;
							clientHello[1] = (byte) (replyMethod & 0xFF);
							$ctx.Err = $socksAccept$1375$sendNBytesToSocket($ctx, clientHello, 2, true, 96264);

							if (replyMethod == 2)
							{
								// Username-password auth version and user name length
								errRef = new int[]{$ctx.Err};
								// The subnegotiation version must be 1. A read error or any other
								// version ends the handshake.
								clientHello = $socksAccept$1375$readNBytesFromSocket($ctx, 2, errRef, false, 0);
								if (($ctx.Err = errRef[0]) != 0 || (clientHello[0] & 0xFF) != 1)
									$socksAccept$1375$reportError($ctx, 96265);
								// user name followed by the password length byte
								int readLength = (clientHello[1] & 0xFF) + 1;
								errRef = new int[]{$ctx.Err};
								clientHello = $socksAccept$1375$readNBytesFromSocket($ctx, readLength, errRef, true, 96265);
								$ctx.Err = errRef[0];
								// The username is every byte but the last. The last byte is the
								// password length.
								username = (byte[]) ArrayHelper.resizeArray(username, new byte[(clientHello != null ? clientHello.length : 0) - 1], false, true);
								SBUtils.sbMove(clientHello, 0, username, 0, username != null ? username.length : 0);
								int passwordLength = clientHello[(clientHello != null ? clientHello.length : 0) - 1] & 0xFF;
								errRef = new int[]{$ctx.Err};
								password = $socksAccept$1375$readNBytesFromSocket($ctx, passwordLength, errRef, true, 96265);
								$ctx.Err = errRef[0];
								TSBBoolean.assign(false).fpcDeepCopy(passwordAccepted);
								if (passwordEvent_cp.method.code != null)
									passwordEvent_cp.invoke($ctx.$self, SBStrUtils.utf8ToStr(username), SBStrUtils.utf8ToStr(password), passwordAccepted);
								// auth reply: version 1 and status
								clientHello = (byte[]) ArrayHelper.resizeArray(clientHello, new byte[2], false, true);
								clientHello[0] = 1;
								// Status 0 means success and 1 means failure. The reply is sent
								// before a rejection is reported, so the client learns the
								// outcome.
								if (!TSBBoolean.assign(passwordAccepted))
									clientHello[1] = 1;
								else
									clientHello[1] = 0;
								$ctx.Err = $socksAccept$1375$sendNBytesToSocket($ctx, clientHello, 2, true, 96265);
								if (TSBBoolean.not(passwordAccepted))
									$socksAccept$1375$reportError($ctx, 96265);
							}
							else if (replyMethod != 0)
								$socksAccept$1375$reportError($ctx, 96265);

							// Client connection request: version, command, reserved, address type
							errRef = new int[]{$ctx.Err};
							clientHello = $socksAccept$1375$readNBytesFromSocket($ctx, 4, errRef, true, 96264);
							$ctx.Err = errRef[0];
							// Only version 5, command 1 (connect) and a zero reserved byte are
							// accepted.
							if ((clientHello[0] & 0xFF) != 5 || (clientHello[1] & 0xFF) != 1 || (clientHello[2] & 0xFF) != 0)
								$socksAccept$1375$reportError($ctx, 96264);
							int addressType = clientHello[3] & 0xFF;
							int addressLength;
							if (addressType == 1)
							{
								// IPv4
								errRef = new int[]{$ctx.Err};
								address = $socksAccept$1375$readNBytesFromSocket($ctx, 4, errRef, true, 96264);
								$ctx.Err = errRef[0];
								host = SBStrUtils.intToStr(address[0] & 0xFF) + "." + SBStrUtils.intToStr(address[1] & 0xFF) + "." + SBStrUtils.intToStr(address[2] & 0xFF) + "." + SBStrUtils.intToStr(address[3] & 0xFF);
								addressLength = 4;
							}
							else if (addressType == 3)
							{
								// domain name, preceded by its length
								errRef = new int[]{$ctx.Err};
								clientHello = $socksAccept$1375$readNBytesFromSocket($ctx, 1, errRef, true, 96264);
								$ctx.Err = errRef[0];
								domainName = $socksAccept$1375$readNBytesFromSocket($ctx, clientHello[0] & 0xFF, errRef, true, 96264);
								$ctx.Err = errRef[0];
								if (!resolveNames)
									host = SBStrUtils.utf8ToStr(domainName);
								else
								{
									try
									{
										host = $ctx.$self.ipFromHost(SBStrUtils.utf8ToStr(domainName), $ctx.$self.FUseIPv6);
										// An empty resolution counts as failure. Before the error
										// is reported, a v5 reply with status 4 (host unreachable)
										// is sent.
										if ((host == null ? 0 : host.length()) == 0)
											throw new EElSocketError("");
									}
									catch (Exception e)
									{
										if (SBBaseClasses.defaultExceptionHandler(e))
											throw e;
										$socksAccept$1375$sendV5Error($ctx, (byte) 4);
										$socksAccept$1375$reportError($ctx, 96266);
									}
								}
								// A domain request is answered with an IPv4-type reply, whatever
								// the name resolved to.
								addressLength = 4;
							}
							else if (addressType == 4)
							{
								// IPv6
								addressLength = 16;
								errRef = new int[]{$ctx.Err};
								address = $socksAccept$1375$readNBytesFromSocket($ctx, 16, errRef, true, 96264);
								$ctx.Err = errRef[0];
								for (int i = 0; i <= 7; i++)
									host = host + SBUtils.intToHex(address[i << 1] & 0xFF, 2) + SBUtils.intToHex(address[(i << 1) + 1] & 0xFF, 2) + ":";
								// Drops the trailing colon. The result is eight four-digit groups
								// with no zero compression.
								host = host.substring(0, (host == null ? 0 : host.length()) - 1);
							}
							else
							{
								// unsupported address type
								$socksAccept$1375$reportError($ctx, 96264);
								addressLength = 0;
							}

							// port
							errRef = new int[]{$ctx.Err};
							clientHello = $socksAccept$1375$readNBytesFromSocket($ctx, 2, errRef, true, 96264);
							$ctx.Err = errRef[0];
							// The port is big-endian: bytes 0x1F 0x90 give 8080.
							int port = ((clientHello[0] & 0xFF) << 8) | (clientHello[1] & 0xFF);

							// call connect event handler
							TSBBoolean.assign(true).fpcDeepCopy(connected);
							if (connectEvent_cp.method.code != null)
								connectEvent_cp.invoke($ctx.$self, host, port, connected);

							// Build connect server reply: version, status, reserved, address type; address and port stay zero
							clientHello = (byte[]) ArrayHelper.resizeArray(clientHello, new byte[addressLength + 6], false, true);
							SBUtils.fillChar(clientHello, clientHello != null ? clientHello.length : 0, (byte) 0, 0);
							clientHello[0] = 5;
							if (TSBBoolean.not(connected))
								clientHello[1] = 2;
							// Length 16 is marked as type 4 (IPv6), and every other length as type
							// 1 (IPv4).
							if (addressLength != 4)
								clientHello[3] = 4;
							else
								clientHello[3] = 1;
							// send connect reply
							$socksAccept$1375$sendNBytesToSocket($ctx, clientHello, clientHello.length, true, 96264);
							if (TSBBoolean.not(connected))
								$socksAccept$1375$reportError($ctx, 96264);
							break;
						}
						// Socks v4
						case 4:
						{
							// only the connect command is supported
							if ((clientHello[1] & 0xFF) != 1)
							{
								$socksAccept$1375$reportError($ctx, 96264);
								break;
							}
							// port and IPv4 address
							errRef = new int[]{$ctx.Err};
							clientHello = $socksAccept$1375$readNBytesFromSocket($ctx, 6, errRef, true, 96264);
							$ctx.Err = errRef[0];
							int port = ((clientHello[0] & 0xFF) << 8) | (clientHello[1] & 0xFF);
							address = (byte[]) ArrayHelper.resizeArray(address, new byte[4], false, true);
							SBUtils.sbMove(clientHello, 2, address, 0, 4);
							// user id
							errRef = new int[]{$ctx.Err};
							username = $socksAccept$1375$readUntilNullFromSocket($ctx, errRef, true, 96264);
							$ctx.Err = errRef[0];
							// First three address bytes of zero mean a host name follows the user
							// id, which is terminated by a null byte.
							if ((address[0] & 0xFF) == 0 && (address[1] & 0xFF) == 0 && (address[2] & 0xFF) == 0)
							{
								// host name follows the user id
								try
								{
									errRef = new int[]{$ctx.Err};
									domainName = $socksAccept$1375$readUntilNullFromSocket($ctx, errRef, true, 96264);
									$ctx.Err = errRef[0];
									if (!resolveNames)
										host = SBStrUtils.utf8ToStr(domainName);
									else
									{
										host = "";
										try
										{
											// v4 resolution always asks for IPv4. The resolved
											// bytes replace the placeholder address.
											host = $ctx.$self.ipFromHost(SBStrUtils.utf8ToStr(domainName), false);
											address = SBUtils.jByteArrayToByteArray(InetAddress.getByName(host).getAddress());
											if ((host == null ? 0 : host.length()) == 0)
												throw new EElSocketError("");
										}
										catch (Exception e)
										{
											if (SBBaseClasses.defaultExceptionHandler(e))
												throw e;
											// bad address received
											$socksAccept$1375$reportError($ctx, 96266);
										}
									}
								}
								catch (Exception e)
								{
									// Unless the default handler claims the exception, the client
									// gets a v4 failure status before the exception propagates.
									if (!SBBaseClasses.defaultExceptionHandler(e))
										$socksAccept$1375$sendV4Status($ctx, false);
									throw e;
								}
							}
							else
								host = SBStrUtils.intToStr(address[0] & 0xFF) + "." + SBStrUtils.intToStr(address[1] & 0xFF) + "." + SBStrUtils.intToStr(address[2] & 0xFF) + "." + SBStrUtils.intToStr(address[3] & 0xFF);

							TSBBoolean.assign(false).fpcDeepCopy(methodAccepted);
							// v4 only supports canceling all sign-in, or anonymous
							int chosenMethod;
							if (chooseEvent_cp.method.code == null)
								chosenMethod = 1;
							else
							{
								// v4 offers only methods 0 and 1 to the chooser.
								$ctx.AuthMethods = (int[]) ArrayHelper.resizeArray($ctx.AuthMethods, new int[2], false, true);
								$ctx.AuthMethods[0] = 0;
								$ctx.AuthMethods[1] = 1;
								int[] chosenRef = new int[]{1};
								chooseEvent_cp.invoke($ctx.$self, $ctx.AuthMethods, chosenRef, methodAccepted);
								chosenMethod = chosenRef[0];
							}
							TSBBoolean.assign(false).fpcDeepCopy(passwordAccepted);
							// Method 1 checks the user id through passwordEvent with an empty
							// password. Any other choice is accepted without a check. If
							// methodAccepted was set, passwordAccepted stays false and the request
							// is rejected.
							if (TSBBoolean.not(methodAccepted) && chosenMethod == 1)
							{
								if (passwordEvent_cp.method.code != null)
									passwordEvent_cp.invoke($ctx.$self, SBStrUtils.utf8ToStr(username), "", passwordAccepted);
							}
							else if (TSBBoolean.not(methodAccepted))
								TSBBoolean.assign(true).fpcDeepCopy(passwordAccepted);
							// User denied your rights
							if (TSBBoolean.not(passwordAccepted))
							{
								$socksAccept$1375$sendV4Status($ctx, false);
								$socksAccept$1375$reportError($ctx, 96265);
							}
							// connectEvent may clear this flag to refuse the target. The refusal
							// is still sent to the client before the error is reported.
							TSBBoolean.assign(true).fpcDeepCopy(connected);
							if (connectEvent_cp.method.code != null)
								connectEvent_cp.invoke($ctx.$self, host, port, connected);
							$socksAccept$1375$sendV4Status($ctx, TSBBoolean.assign(connected));
							if (TSBBoolean.not(connected))
								$socksAccept$1375$reportError($ctx, 96264);
							break;
						}
						default:
							// unsupported SOCKS version
							$socksAccept$1375$reportError($ctx, 96264);
							break;
					}
				}
				catch (Exception e)
				{
					// closing socket in case of error
					if (!SBBaseClasses.defaultExceptionHandler(e) && closeOnError)
					{
						try
						{
							$ctx.$self.close(true);
						}
						catch (Exception e2)
						{
							if (SBBaseClasses.defaultExceptionHandler(e2))
								throw e2;
						}
					}
					throw e;
				}
			}
			finally
			{
				// Reset Sign-in information
				byte[][] clientHelloRef = new byte[1][];
				// Runs on both success and error paths, so the buffers holding the username and
				// password are always handed to releaseArray.
				ArrayHelper.initArrays(clientHelloRef, 0);
				clientHelloRef[0] = clientHello;
				SBUtils.releaseArray(clientHelloRef);
				byte[][] addressRef = new byte[1][];
				ArrayHelper.initArrays(addressRef, 0);
				addressRef[0] = address;
				SBUtils.releaseArray(addressRef);
				byte[][] usernameRef = new byte[1][];
				ArrayHelper.initArrays(usernameRef, 0);
				usernameRef[0] = username;
				SBUtils.releaseArray(usernameRef);
				byte[][] passwordRef = new byte[1][];
				ArrayHelper.initArrays(passwordRef, 0);
				passwordRef[0] = password;
				SBUtils.releaseArray(passwordRef);
				byte[][] domainNameRef = new byte[1][];
				ArrayHelper.initArrays(domainNameRef, 0);
				domainNameRef[0] = domainName;
				SBUtils.releaseArray(domainNameRef);
				$ctx.AuthMethods = new int[0];
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrow$(undeclared);
		}
	}

}
