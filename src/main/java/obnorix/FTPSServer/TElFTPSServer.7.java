package obnorix.FTPSServer;

import helpers.ArrayHelper;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.SSLServer.TElSSLServer;

/**
 * Keeps command and data-transfer state. processCommand dispatches one command line, and
 * performTransfer advances the current transfer by one step per call.
 */
public class TElFTPSServer extends TSBBaseObject
{
	protected boolean FAuthenticated;
	protected boolean FCurrentASCIIMode;
	protected boolean FListCompleted;
	protected boolean FListInProgress;
	protected boolean FReplySent;
	protected boolean FTransferAborted;
	protected boolean FTransferDataFinished;
	protected boolean FTransferFinished;
	protected long FTransferProgress;
	protected long FTransferSize;
	protected boolean FTransferSizeKnown;
	protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();
	protected TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();
	protected TSBFTPSServerFileAllocateEvent FOnFileAllocate = new TSBFTPSServerFileAllocateEvent();
	/**
	 * A download completes only with FDataOutSpoolLen at 0, and the SSL input loops run while
	 * FDataInSSLSpoolLen is above 0. prepareTransfer zeroes all five lengths.
	 */
	protected int FDataInSpoolLen;
	protected int FDataOutSpoolLen;
	protected int FDataInSSLSpoolLen;
	protected int FDataOutSSLSpoolLen;
	protected int FTransferSpoolLen;
	protected String FLastCommand;
	protected String FRenameFrom;
	protected boolean FASCIIMode;
	protected boolean FDownloadInProgress;
	protected boolean FUploadInProgress;
	/**
	 * Cleared, together with FRenameFrom, by any command other than RNTO.
	 */
	protected boolean FWasRNFR;
	protected boolean FDataChannelEncrypted;
	protected TSBFTPSInternalConnectionStatus FDataChannelStatus;
	protected TElSSLServer FDataSSLServer;
	protected long FAllocateSize;
	public final void performTransfer()
	{
		TElDumper dumper;
		{
			// All dumper output here is debug-level and is skipped when the dumper is absent or
			// its level ordinal is 0.
			dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			{
				dumper = SBDumper.Dumper;
				String[] msg = new String[1];
				ArrayHelper.initStringArray(msg, 0);
				msg[0] = "";
				ArrayHelper.concatStrings(msg, "DataChannelStatus: ", SBStrUtils.intToStr(FDataChannelStatus.fpcOrdinal()));
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", msg[0]);
			}
			try
			{
				// While the status ordinal is 0, 1 or 2, checkDataConnection gets a chance to move
				// it on. No data is moved in this call unless the status ends at ordinal 3.
				if (FDataChannelStatus.fpcOrdinal() == 0 || FDataChannelStatus.fpcOrdinal() == 1 || FDataChannelStatus.fpcOrdinal() == 2)
				{
					checkDataConnection();
					if (FDataChannelStatus.fpcOrdinal() != 3)
					{
						return;
					}
				}
				dumper = SBDumper.Dumper;
				if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
				{
					dumper = SBDumper.Dumper;
					String[] msg = new String[1];
					ArrayHelper.initStringArray(msg, 0);
					msg[0] = "";
					ArrayHelper.concatStrings(msg, "TransferFinished: ", SBUtils.sbBoolToStr(FTransferFinished));
					dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", msg[0]);
					dumper = SBDumper.Dumper;
					String[] msg2 = new String[1];
					ArrayHelper.initStringArray(msg2, 0);
					msg2[0] = "";
					ArrayHelper.concatStrings(msg2, "DownloadInProgress: ", SBUtils.sbBoolToStr(FDownloadInProgress));
					dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", msg2[0]);
					dumper = SBDumper.Dumper;
					String[] msg3 = new String[1];
					ArrayHelper.initStringArray(msg3, 0);
					msg3[0] = "";
					ArrayHelper.concatStrings(msg3, "TransferDataFinished: ", SBUtils.sbBoolToStr(FTransferDataFinished));
					dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", msg3[0]);
					dumper = SBDumper.Dumper;
					String[] msg4 = new String[1];
					ArrayHelper.initStringArray(msg4, 0);
					msg4[0] = "";
					ArrayHelper.concatStrings(msg4, "UploadInProgress: ", SBUtils.sbBoolToStr(FUploadInProgress));
					dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", msg4[0]);
				}
				if (!FTransferFinished)
				{
					if (!FDownloadInProgress)
					{
						if (FUploadInProgress)
						{
							if (FDataChannelEncrypted)
							{
								receiveData();
								// This loop relies on dataAvailable lowering FDataInSSLSpoolLen.
								// Each pass must consume some of that spool, or the loop never
								// ends.
								while (FDataInSSLSpoolLen > 0)
								{
									FDataSSLServer.dataAvailable();
								}
								sendData();
							}
							else
							{
								receiveData();
							}
							// transferDataAvailable runs only while FTransferDataFinished is
							// false. Once that flag is set, here or in an earlier call, the
							// transfer is marked finished.
							if (!FTransferDataFinished)
							{
								transferDataAvailable();
							}
							if (FTransferDataFinished)
							{
								FTransferFinished = true;
							}
						}
					}
					else
					{
						// The out spool is refilled only until FTransferDataFinished is set. Bytes
						// already spooled are still sent below.
						if (!FTransferDataFinished)
						{
							transferDataNeeded();
						}
						if (FDataChannelEncrypted)
						{
							while (FDataInSSLSpoolLen > 0)
							{
								FDataSSLServer.dataAvailable();
							}
							sendData();
							// An encrypted download also reads the data channel after sending. A
							// plain one only sends.
							receiveData();
						}
						else
						{
							sendData();
						}
						// A download ends only when no more data is coming and the out spool is
						// drained. The plain channel is then marked disconnected at once. The
						// encrypted one starts an SSL close, and a later call finishes it under
						// the shutdown status.
						if (FTransferDataFinished && FDataOutSpoolLen == 0)
						{
							FTransferFinished = true;
							if (!FDataChannelEncrypted)
							{
								FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisDisconnected;
							}
							else
							{
								FDataSSLServer.close(false);
								FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisShuttingDownSSL;
							}
						}
					}
				}
				dumper = SBDumper.Dumper;
				if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
				{
					dumper = SBDumper.Dumper;
					String[] msg = new String[1];
					ArrayHelper.initStringArray(msg, 0);
					msg[0] = "";
					ArrayHelper.concatStrings(msg, "DataChannelStatus: ", SBStrUtils.intToStr(FDataChannelStatus.fpcOrdinal()));
					dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", msg[0]);
					dumper = SBDumper.Dumper;
					String[] msg2 = new String[1];
					ArrayHelper.initStringArray(msg2, 0);
					msg2[0] = "";
					ArrayHelper.concatStrings(msg2, "TransferAborted: ", SBUtils.sbBoolToStr(FTransferAborted));
					dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", msg2[0]);
					dumper = SBDumper.Dumper;
					String[] msg3 = new String[1];
					ArrayHelper.initStringArray(msg3, 0);
					msg3[0] = "";
					ArrayHelper.concatStrings(msg3, "TransferFinished: ", SBUtils.sbBoolToStr(FTransferFinished));
					dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", msg3[0]);
				}
				// Outside status ordinal 4, an abort is handled first, and completing needs both
				// FTransferFinished and status ordinal 5. Under ordinal 4 the abort flag is not
				// checked, and the SSL session is pumped until it closes.
				if (FDataChannelStatus.fpcOrdinal() != 4)
				{
					if (FTransferAborted)
					{
						abortTransfer();
						dataConnectionClosed(true);
						sendCommandReply(FLastCommand, "", 426);
						return;
					}
					// A finished transfer still waits here until the status ordinal is 5. An
					// upload sets FTransferFinished without changing the status.
					if (!FTransferFinished || FDataChannelStatus.fpcOrdinal() != 5)
					{
						return;
					}
				}
				else
				{
					receiveData();
					if (FDataSSLServer.getActive())
					{
						FDataSSLServer.dataAvailable();
					}
					sendData();
					// Completion waits until the SSL session is no longer active and its outgoing
					// spool is empty. The last SSL output therefore leaves before the data
					// connection is closed.
					if (FDataSSLServer.getActive() || FDataOutSSLSpoolLen != 0)
					{
						return;
					}
				}
				transferCompleted();
				dataConnectionClosed(true);
			}
			catch (Exception eAbort)
			{
				// Exceptions that the default handler claims are rethrown. Any other failure ends
				// the transfer the same way as an abort, with a 426 reply to FLastCommand.
				if (SBBaseClasses.defaultExceptionHandler(eAbort))
					throw eAbort;
				abortTransfer();
				dataConnectionClosed(true);
				sendCommandReply(FLastCommand, "", 426);
			}
		}
	}
	/**
	 * Resets the spools, progress and transfer flags before a new transfer. FRenameFrom,
	 * FAllocateSize and the data channel status are left unchanged.
	 */
	public void prepareTransfer()
	{
		FTransferSpoolLen = 0;
		FDataInSpoolLen = 0;
		FDataInSSLSpoolLen = 0;
		FDataOutSpoolLen = 0;
		FDataOutSSLSpoolLen = 0;
		FDownloadInProgress = false;
		FUploadInProgress = false;
		FListInProgress = false;
		FListCompleted = false;
		FTransferAborted = false;
		FTransferFinished = false;
		FTransferDataFinished = false;
		FTransferSizeKnown = false;
		FTransferSize = 0;
		FTransferProgress = 0;
		// The transfer works from a snapshot of FASCIIMode. A later change takes effect only at
		// the next prepareTransfer.
		FCurrentASCIIMode = FASCIIMode;
	}
	public void processCommand(final byte[] command, int command_start, int command_len)
	{
		TSBString str;
		String PAR;
		TSBBoolean Success = new TSBBoolean();
		byte[] tmp = new byte[0];
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			// The logged text is taken from the raw bytes, before telnet control bytes are
			// stripped.
			tmp = (byte[])ArrayHelper.resizeArray(tmp, new byte[command_len], false, true);
			SBUtils.sbMove(command, command_start, tmp, 0, command_len);
			String logged = SBUtils.stringOfBytes(tmp);
			// the password of a PASS command is kept out of the log
			if (logged != null && SBStrUtils.upperCase(logged).startsWith("PASS"))
			{
				logged = "PASS ****";
			}
			dumper = SBDumper.Dumper;
			String[] msg = new String[1];
			ArrayHelper.initStringArray(msg, 0);
			msg[0] = "";
			ArrayHelper.concatStrings(msg, "Command: ", logged);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommand", msg[0]);
		}
		// skip leading telnet control bytes
		while (command_len > 0 && (command[command_start] & 0xFF) >= 240)
		{
			command_start++;command_len--;
		}
		int cmd_len = 0;
		// The name ends at the first whitespace byte and is upper-cased, so matching is
		// case-insensitive while the parameter keeps its case. With no whitespace, the whole line
		// is the name and PAR stays empty.
		while ((command_len > cmd_len) && !SBFTPSCommon.isWhitespace((byte)(command[command_start + cmd_len] & 0xFF&0xFF)))
		{
			cmd_len++;
		}
		tmp = (byte[])ArrayHelper.resizeArray(tmp, new byte[cmd_len], false, true);
		SBUtils.sbMove(command, command_start, tmp, 0, cmd_len);
		String CMD = SBStrUtils.upperCase(SBUtils.stringOfBytes(tmp));
		// Exactly one byte after the name is skipped as the separator, and any further leading
		// whitespace stays in the parameter. For example, "cwd  Docs" gives CMD "CWD" and PAR "
		// Docs".
		if (cmd_len < command_len)
		{
			tmp = (byte[])ArrayHelper.resizeArray(tmp, new byte[command_len - cmd_len - 1], false, true);
			SBUtils.sbMove(command, command_start + cmd_len + 1, tmp, 0, command_len - cmd_len - 1);
			int par_len = (tmp != null) ? tmp.length : 0;
			// drop trailing whitespace of the parameter
			while (par_len > 0 && SBFTPSCommon.isWhitespace((byte)(tmp[par_len - 1] & 0xFF&0xFF)))
			{
				par_len--;
			}
			PAR = convertStringToLocal((byte[])ArrayHelper.resizeArray(tmp, new byte[par_len], false, true));
		}
		else
		{
			PAR = "";
		}
		// FLastCommand is set before any hook runs. Abort replies sent from performTransfer and
		// the unhandled hook both report this command.
		FReplySent = false;
		FLastCommand = CMD;
		// A handler that sets Success to true replaces the built-in handling entirely. That
		// includes the pending-rename reset below.
		if (FOnCommandReceived.method.handler != null)
		{
			TSBBoolean.assign(false).fpcDeepCopy(Success);
			FOnCommandReceived.invoke(this, CMD, PAR, Success);
			if (TSBBoolean.assign(Success))
			{
				return;
			}
		}
		// Any command other than RNTO drops a pending rename, so RNTO must come directly after
		// RNFR. A repeated RNFR also clears the earlier one here before it is handled.
		if (FWasRNFR && (SBUtils.compareStr(CMD, "RNTO")) != 0)
		{
			FWasRNFR = false;
			FRenameFrom = "";
		}
		if ((SBUtils.compareStr(CMD, "APPE")) == 0)
		{
			str = new TSBString();
			TSBString.assign(PAR).fpcDeepCopy(str);
			processCommandAppe(str);
			return;
		}
		else
		{
			if ((SBUtils.compareStr(CMD, "AUTH")) == 0)
			{
				processCommandAuth(PAR);
				return;
			}
			else
			{
				if ((SBUtils.compareStr(CMD, "USER")) == 0)
				{
					processCommandUser(PAR);
					return;
				}
				else
				{
					if ((SBUtils.compareStr(CMD, "PASS")) == 0)
					{
						processCommandPass(PAR);
						return;
					}
					else
					{
						if ((SBUtils.compareStr(CMD, "HELP")) == 0)
						{
							processCommandHelp(PAR);
							return;
						}
						else
						{
							if ((SBUtils.compareStr(CMD, "NOOP")) == 0)
							{
								processCommandNoop(PAR);
								return;
							}
							else
							{
								if ((SBUtils.compareStr(CMD, "OPTS")) == 0)
								{
									processCommandOpts(PAR);
									return;
								}
								else
								{
									if ((SBUtils.compareStr(CMD, "REIN")) == 0)
									{
										processCommandRein(PAR);
										return;
									}
									else
									{
										if ((SBUtils.compareStr(CMD, "PASV")) == 0)
										{
											processCommandPasv(PAR);
											return;
										}
										else
										{
											if ((SBUtils.compareStr(CMD, "EPSV")) == 0)
											{
												str = new TSBString();
												TSBString.assign(PAR).fpcDeepCopy(str);
												processCommandEPsv(str);
												return;
											}
											else
											{
												if ((SBUtils.compareStr(CMD, "PORT")) == 0)
												{
													processCommandPort(PAR);
													return;
												}
												else
												{
													if ((SBUtils.compareStr(CMD, "EPRT")) == 0)
													{
														processCommandEPrt(PAR);
														return;
													}
													else
													{
														if ((SBUtils.compareStr(CMD, "CDUP")) == 0)
														{
															processCommandCdup(PAR);
															return;
														}
														else
														{
															if ((SBUtils.compareStr(CMD, "CWD")) == 0)
															{
																processCommandCwd(PAR);
																return;
															}
															else
															{
																if ((SBUtils.compareStr(CMD, "DELE")) == 0)
																{
																	processCommandDele(PAR);
																	return;
																}
																else
																{
																	if ((SBUtils.compareStr(CMD, "MKD")) == 0)
																	{
																		processCommandMkd(PAR);
																		return;
																	}
																	else
																	{
																		if ((SBUtils.compareStr(CMD, "MDTM")) == 0)
																		{
																			processCommandMdtm(PAR);
																			return;
																		}
																		else
																		{
																			if ((SBUtils.compareStr(CMD, "MLST")) == 0)
																			{
																				processCommandMlst(PAR);
																				return;
																			}
																			else
																			{
																				if ((SBUtils.compareStr(CMD, "MLSD")) == 0)
																				{
																					processCommandMlsd(PAR);
																					return;
																				}
																				else
																				{
																					if ((SBUtils.compareStr(CMD, "PBSZ")) == 0)
																					{
																						processCommandPbsz(PAR);
																						return;
																					}
																					else
																					{
																						if ((SBUtils.compareStr(CMD, "PROT")) == 0)
																						{
																							processCommandProt(PAR);
																							return;
																						}
																						else
																						{
																							if ((SBUtils.compareStr(CMD, "RMD")) == 0)
																							{
																								processCommandRmd(PAR);
																								return;
																							}
																							else
																							{
																								if ((SBUtils.compareStr(CMD, "RNFR")) == 0)
																								{
																									processCommandRnfr(PAR);
																									return;
																								}
																								else
																								{
																									if ((SBUtils.compareStr(CMD, "RNTO")) == 0)
																									{
																										processCommandRnto(PAR);
																										return;
																									}
																									else
																									{
																										if ((SBUtils.compareStr(CMD, "RETR")) == 0)
																										{
																											processCommandRetr(PAR);
																											return;
																										}
																										else
																										{
																											if ((SBUtils.compareStr(CMD, "SIZE")) == 0)
																											{
																												processCommandSize(PAR);
																												return;
																											}
																											else
																											{
																												if ((SBUtils.compareStr(CMD, "NLST")) == 0)
																												{
																													processCommandNlst(PAR);
																													return;
																												}
																												else
																												{
																													if ((SBUtils.compareStr(CMD, "LIST")) == 0)
																													{
																														processCommandList(PAR);
																														return;
																													}
																													else
																													{
																														if ((SBUtils.compareStr(CMD, "MODE")) == 0)
																														{
																															processCommandMode(PAR);
																															return;
																														}
																														else
																														{
																															if ((SBUtils.compareStr(CMD, "ABOR")) == 0)
																															{
																																processCommandAbor(PAR);
																																return;
																															}
																															else
																															{
																																if ((SBUtils.compareStr(CMD, "CCC")) == 0)
																																{
																																	processCommandCcc(PAR);
																																	return;
																																}
																																else
																																{
																																	if ((SBUtils.compareStr(CMD, "PWD")) == 0)
																																	{
																																		processCommandPwd(PAR);
																																		return;
																																	}
																																	else
																																	{
																																		if ((SBUtils.compareStr(CMD, "QUIT")) == 0)
																																		{
																																			processCommandQuit(PAR);
																																			return;
																																		}
																																		else
																																		{
																																			if ((SBUtils.compareStr(CMD, "TYPE")) == 0)
																																			{
																																				processCommandType(PAR);
																																				return;
																																			}
																																			else
																																			{
																																				if ((SBUtils.compareStr(CMD, "REST")) == 0)
																																				{
																																					processCommandRest(PAR);
																																					return;
																																				}
																																				else
																																				{
																																					if ((SBUtils.compareStr(CMD, "STOR")) == 0)
																																					{
																																						processCommandStor(PAR);
																																						return;
																																					}
																																					else
																																					{
																																						if ((SBUtils.compareStr(CMD, "SYST")) == 0)
																																						{
																																							processCommandSyst(PAR);
																																							return;
																																						}
																																						else
																																						{
																																							if ((SBUtils.compareStr(CMD, "FEAT")) == 0)
																																							{
																																								processCommandFeat(PAR);
																																								return;
																																							}
																																							else
																																							{
																																								if ((SBUtils.compareStr(CMD, "STAT")) == 0)
																																								{
																																									processCommandStat(PAR);
																																									return;
																																								}
																																								else
																																								{
																																									if ((SBUtils.compareStr(CMD, "ALLO")) == 0)
																																									{
																																										processCommandAllo(PAR);
																																										return;
																																									}
																																									else
																																									{
																																										if ((SBUtils.compareStr(CMD, "HOST")) == 0)
																																										{
																																											processCommandHost(PAR);
																																											return;
																																										}
																																										else
																																										{
																																											if ((SBUtils.compareStr(CMD, "SITE")) == 0)
																																											{
																																												processCommandSite(PAR);
																																												return;
																																											}
																																											else
																																											{
																																												// Unknown commands go to the unhandled hook. Unless
																																												// the hook sets Success, the reply is 502 (command
																																												// not implemented).
																																												TSBBoolean.assign(false).fpcDeepCopy(Success);
																																												if (FOnCommandUnhandled.method.handler != null)
																																												{
																																													FOnCommandUnhandled.invoke(this, FLastCommand, PAR, Success);
																																												}
																																												if (TSBBoolean.not(Success))
																																												{
																																													sendCommandReply(CMD, PAR, 502);
																																												}
																																											}
																																											return;
																																										}
																																									}
																																								}
																																							}
																																						}
																																					}
																																				}
																																			}
																																		}
																																	}
																																}
																															}
																														}
																													}
																												}
																											}
																										}
																									}
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	 * ABOR takes no parameter. Without login the reply is 530, and with a parameter it is 500.
	 * Otherwise the reply is 226, preceded by 426 when a transfer was running.
	 */
	public void processCommandAbor(String param)
	{
		TElDumper dumper;
		int code;
		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			dumper = SBDumper.Dumper;
			String[] msg = new String[1];
			ArrayHelper.initStringArray(msg, 0);
			msg[0] = "";
			ArrayHelper.concatStrings(msg, "Param: ", param);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAbor", msg[0]);
		}
		if (!FAuthenticated)
		{
			code = 530;
			sendCommandReply("ABOR", "", code);
			return;
		}
		// A null parameter counts as empty.
		if ((param != null?param.length():0) <= 0)
		{
			if (getTransferInProgress())
			{
				abortTransfer();
				dataConnectionClosed(true);
				sendCommandReply("ABOR", param, 426);
				// ABOR during a transfer answers twice: 426 for the transfer, then 226 for ABOR.
				// FReplySent is reset between the two.
				FReplySent = false;
			}
			code = 226;
		}
		else
		{
			code = 500;
		}
		sendCommandReply("ABOR", param, code);
	}
	/**
	 * ALLO replies 530 without login and 550 while a transfer runs. A size that doesn't parse as a
	 * 64-bit integer gets 501, a refusal by the allocate hook gets 452, and anything else gets
	 * 200.
	 */
	public void processCommandAllo(String param)
	{
		int code = 0;
		long tmp = 0;
		TSBBoolean Success = new TSBBoolean();
		TElDumper dumper;
		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			dumper = SBDumper.Dumper;
			String[] msg = new String[1];
			ArrayHelper.initStringArray(msg, 0);
			msg[0] = "";
			ArrayHelper.concatStrings(msg, "Param: ", param);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAllo", msg[0]);
		}
		if (!FAuthenticated)
		{
			code = 530;
			sendCommandReply("ALLO", "", code);
			return;
		}
		else 
		{
			if (getTransferInProgress())
			{
				code = 550;
			}
			else
			{
				// -1 is the parse-failure default, so a literal "-1" is also answered with 501.
				// Other negative values pass this check.
				tmp = SBStrUtils.strToInt64Def(param, -1);
				if (tmp == -1)
				{
					code = 501;
				}
				else 
				{
					// Success starts true, so without an OnFileAllocate handler every parsed size
					// is accepted.
					TSBBoolean.assign(true).fpcDeepCopy(Success);
					if (FOnFileAllocate.method.handler != null)
					{
						FOnFileAllocate.invoke(this, tmp, Success);
					}
					dumper = SBDumper.Dumper;
					if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
					{
						dumper = SBDumper.Dumper;
						String[] msg = new String[1];
						ArrayHelper.initStringArray(msg, 0);
						msg[0] = "";
						ArrayHelper.concatStrings(msg, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)));
						dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAllo", msg[0]);
					}
					if (!TSBBoolean.not(Success))
					{
						code = 200;
						// FAllocateSize changes only on acceptance, and prepareTransfer does not
						// reset it.
						FAllocateSize = tmp;
					}
					else 
					{
						code = 452;
					}
				}
			}
		}
		sendCommandReply("ALLO", param, code);
	}
}
