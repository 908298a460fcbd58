package obnorix.FTPSServer;

import runtime.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;

public class TElFTPSServer extends TSBBaseObject
{

	/*
	*	Properties
	*/	

	protected boolean FAuthenticated;
	protected boolean FCurrentASCIIMode;
	protected boolean FReplySent;
	protected boolean FTransferDataFinished;
	protected long FTransferProgress;
	/**
	 * Each *Len field counts the valid bytes at the start of its buffer; the array itself may be
	 * longer.
	 */
	protected int FDataInSpoolLen;
	protected int FDataOutSpoolLen;
	protected int FTransferSpoolLen;
	protected byte[] FDataInSpool;
	protected byte[] FDataOutSpool;
	protected byte[] FTransferSpool;
	protected byte[] FDataBlock;
	protected long FTransferSize;
	protected TSBFTPSServerFileRequestEvent FOnFileStoreRequest = new TSBFTPSServerFileRequestEvent();
	protected TSBFTPSServerFileInfoNeededEvent FOnFileInfoNeeded = new TSBFTPSServerFileInfoNeededEvent();
	protected TSBFTPSServerFileRenameRequestEvent FOnFileRenameRequest = new TSBFTPSServerFileRenameRequestEvent();
	protected String FSystemType;
	protected String FRenameFrom;
	protected boolean FASCIIMode;
	protected boolean FDownloadInProgress;
	protected boolean FUploadInProgress;
	protected boolean FWasRNFR;
	protected TElFTPSServerFileInfo FTemporaryFileInfo;
	protected long FAllocateSize;

	/*
	*	Methods
	*/	
	
	public void processCommandRnfr(String Param)
	{
		int ResponseCode;

		// Debug output is written only when a dumper exists and its level ordinal is nonzero.
		Object Dumper = SBDumper.Dumper;
		if ( Dumper != null && ((TElDumper)(Dumper)).getLevel().fpcOrdinal() != 0 )
		{
			String[] Msg = new String[1];
			ArrayHelper.initStrings(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concat(Msg, "Param: ", Param);
			((TElDumper)Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRnfr", Msg[0]);
		}

		if (!FAuthenticated)
		{
			ResponseCode = 530;
		}
		else
		if ((((Param)) == null ? 0 : ((Param)).length()) == 0)
		{
			ResponseCode = 501;
		}
		else
		{
			// Starts nonzero, so without a handler that sets it to 0 the command fails with the
			// code mapped by vfsCodeToFTPCode.
			TSBInteger ErrorCode = new TSBInteger();
			TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
			if (FOnFileInfoNeeded.method.target != null)
			{
				FTemporaryFileInfo.setIncludedAttributes(4);
				FOnFileInfoNeeded.invoke(this, Param, FTemporaryFileInfo, ErrorCode);
			}
			Object Dumper1 = SBDumper.Dumper;
			if ( Dumper1 != null && ((TElDumper)(Dumper1)).getLevel().fpcOrdinal() != 0 )
			{
				String[] Msg = new String[1];
				ArrayHelper.initStrings(Msg, 0);
				Msg[0] = "";
				ArrayHelper.concat(Msg, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
				((TElDumper)Dumper1).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRnfr", Msg[0]);
			}
			
			// Only ErrorCode 0 counts as success.
			if (!TSBInteger.not_equal(ErrorCode,0))
			{
				// RNTO is accepted only after this flag is set by a successful RNFR.
				FWasRNFR = true;
				FRenameFrom = Param;
				ResponseCode = 350;
			}
			else
				ResponseCode = vfsCodeToFTPCode(TSBInteger.assign(ErrorCode));
			sendCommandReply("RNFR", Param, ResponseCode);
			return;
		}
		// Early rejections reply without echoing the parameter.
		sendCommandReply("RNFR", "", ResponseCode);
	}
	
	public void processCommandRnto(String Param)
	{
		int ResponseCode;

		Object Dumper = SBDumper.Dumper;
		if ( Dumper != null && ((TElDumper)(Dumper)).getLevel().fpcOrdinal() != 0 )
		{
			String[] Msg = new String[1];
			ArrayHelper.initStrings(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concat(Msg, "Param: ", Param);
			((TElDumper)Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRnto", Msg[0]);
		}

		if (!FAuthenticated)
		{
			ResponseCode = 530;
		}
		else
		if ((((Param)) == null ? 0 : ((Param)).length()) == 0)
		{
			ResponseCode = 501;
		}
		else
		if (!FWasRNFR)
		{
			// RNTO without a successful RNFR before it is a bad command sequence.
			ResponseCode = 503;
		}
		else
		{
			TSBInteger ErrorCode = new TSBInteger();
			TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
			if (FOnFileRenameRequest.method.target != null)
				FOnFileRenameRequest.invoke(this, FRenameFrom, Param, ErrorCode);
			Object Dumper1 = SBDumper.Dumper;
			if ( Dumper1 != null && ((TElDumper)(Dumper1)).getLevel().fpcOrdinal() != 0 )
			{
				String[] Msg = new String[1];
				ArrayHelper.initStrings(Msg, 0);
				Msg[0] = "";
				ArrayHelper.concat(Msg, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
				((TElDumper)Dumper1).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRnto", Msg[0]);
			}
			if (!TSBInteger.not_equal(ErrorCode,0))
				ResponseCode = 250;
			else
				ResponseCode = vfsCodeToFTPCode(TSBInteger.assign(ErrorCode));
			sendCommandReply("RNTO", Param, ResponseCode);
			// The pending rename is cleared after any RNTO that reaches the handler, whether it
			// succeeded or not. The early 530, 501 and 503 replies leave it in place.
			FWasRNFR = false;
			FRenameFrom = "";
			return;
		}
		sendCommandReply("RNTO", "", ResponseCode);
	}
	
	public void processCommandSize(String Param)
	{
		int ResponseCode;

		Object Dumper = SBDumper.Dumper;
		if ( Dumper != null && ((TElDumper)(Dumper)).getLevel().fpcOrdinal() != 0 )
		{
			String[] Msg = new String[1];
			ArrayHelper.initStrings(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concat(Msg, "Param: ", Param);
			((TElDumper)Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandSize", Msg[0]);
		}

		if (!FAuthenticated)
		{
			ResponseCode = 530;
		}
		else
		if ((((Param)) == null ? 0 : ((Param)).length()) == 0)
		{
			ResponseCode = 501;
		}
		else
		{
			TSBInteger ErrorCode = new TSBInteger();
			TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
			// In ASCII mode no file info is requested and ErrorCode keeps its nonzero start value.
			// SIZE therefore always fails in ASCII mode.
			if (!FASCIIMode)
			{
				FTemporaryFileInfo.setIncludedAttributes(1);
				doFileInfoNeeded(Param, FTemporaryFileInfo, ErrorCode);
			}
			else
			{
				FTemporaryFileInfo.setIncludedAttributes(0);
			}
			Object Dumper1 = SBDumper.Dumper;
			if ( Dumper1 != null && ((TElDumper)(Dumper1)).getLevel().fpcOrdinal() != 0 )
			{
				String[] Msg = new String[1];
				ArrayHelper.initStrings(Msg, 0);
				Msg[0] = "";
				ArrayHelper.concat(Msg, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
				((TElDumper)Dumper1).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandSize", Msg[0]);
				String[] Msg1 = new String[1];
				ArrayHelper.initStrings(Msg1, 0);
				Msg1[0] = "";
				ArrayHelper.concat(Msg1, "TemporaryFileInfo included Size attribute: ", SBUtils.sbBoolToStr(FTemporaryFileInfo.attributeIncluded(1)));
				((TElDumper)SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandSize", Msg1[0]);
			}
			if (!TSBInteger.not_equal(ErrorCode,0))
			{
				// A handler that reports success without supplying the size still gets 550.
				if (FTemporaryFileInfo.attributeIncluded(1))
				{
					sendReply(213, SBStrUtils.intToStr(FTemporaryFileInfo.getSize()), "SIZE", false);
					return;
				}
				else
				{
					ResponseCode = 550;
				}
			}
			else
			{
				ResponseCode = vfsCodeToFTPCode(TSBInteger.assign(ErrorCode));
			}
			sendCommandReply("SIZE", Param, ResponseCode);
			return;
		}
		sendCommandReply("SIZE", "", ResponseCode);
	}
	
	public void processCommandStor(String Param)
	{
		int ResponseCode;

		Object Dumper = SBDumper.Dumper;
		if ( Dumper != null && ((TElDumper)(Dumper)).getLevel().fpcOrdinal() != 0 )
		{
			String[] Msg = new String[1];
			ArrayHelper.initStrings(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concat(Msg, "Param: ", Param);
			((TElDumper)Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStor", Msg[0]);
		}

		if (!FAuthenticated)
		{
			sendCommandReply("STOR", "", 530);
			return;
		}
		if (!getTransferInProgress())
		{
			TSBBoolean Accept = new TSBBoolean();
			TSBBoolean.assign(false).fpcDeepCopy(Accept);
			TSBInteger ErrorCode = new TSBInteger();
			TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
			if (FOnFileStoreRequest.method.target != null)
				FOnFileStoreRequest.invoke(this, Param, ErrorCode);
			Object Dumper1 = SBDumper.Dumper;
			if ( Dumper1 != null && ((TElDumper)(Dumper1)).getLevel().fpcOrdinal() != 0 )
			{
				String[] Msg = new String[1];
				ArrayHelper.initStrings(Msg, 0);
				Msg[0] = "";
				ArrayHelper.concat(Msg, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
				((TElDumper)Dumper1).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStor", Msg[0]);
			}
			if (!TSBInteger.not_equal(ErrorCode,0))
			{
				doDataConnectionNeeded(Accept);
				Object Dumper2 = SBDumper.Dumper;
				if ( Dumper2 != null && ((TElDumper)(Dumper2)).getLevel().fpcOrdinal() != 0 )
				{
					String[] Msg = new String[1];
					ArrayHelper.initStrings(Msg, 0);
					Msg[0] = "";
					ArrayHelper.concat(Msg, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Accept)));
					((TElDumper)Dumper2).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStor", Msg[0]);
				}
				// When no data connection is made, the transfer is aborted and no STOR reply is
				// sent from here.
				if (!TSBBoolean.assign(Accept))
				{
					abortTransfer();
					return;
				}
				else
				{
					// On acceptance no reply is sent yet; FReplySent stays false until one is sent
					// later.
					FReplySent = false;
                    prepareTransfer();
					// Assigned after prepareTransfer, so a positive FAllocateSize is the value
					// FTransferSize holds on return.
					if (FAllocateSize > 0)
						FTransferSize = FAllocateSize;
					FUploadInProgress = true;
					return;
				}
			}
			else
			{
				ResponseCode = vfsCodeToFTPCode(TSBInteger.assign(ErrorCode));
			}
		}
		else
		{
			// A STOR that arrives while another transfer is running is refused.
			ResponseCode = 550;
		}
		sendCommandReply("STOR", Param, ResponseCode);
	}
	
	public void processCommandSyst(String Param)
	{
		Object Dumper = SBDumper.Dumper;
		if ( Dumper != null && ((TElDumper)(Dumper)).getLevel().fpcOrdinal() != 0 )
		{
			String[] Msg = new String[1];
			ArrayHelper.initStrings(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concat(Msg, "Param: ", Param);
			((TElDumper)Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandSyst", Msg[0]);
		}

		int ResponseCode;
		if (!FAuthenticated)
		{
			ResponseCode = 530;
		}
		else
			if ((((Param)) == null ? 0 : ((Param)).length()) <= 0)
			{
				String[] Reply = new String[1];
				ArrayHelper.initStrings(Reply, 0);
				Reply[0] = "";
				String[] Parts = new String[3];
				ArrayHelper.initStrings(Parts, 0);
				Parts[0] = FSystemType;
				Parts[1] = " ";
				Parts[2] = "Type: L8";
				ArrayHelper.concatArray(Reply, Parts);
				sendReply(215, Reply[0], "SYST", false);
				return;
			}
			else
			{
				ResponseCode = 501;
			}
		sendCommandReply("SYST", "", ResponseCode);
	}
	
	public final void processTransferData(boolean Last)
	{
		Object Dumper = SBDumper.Dumper;
		if ( Dumper != null && ((TElDumper)(Dumper)).getLevel().fpcOrdinal() != 0 )
		{
			String[] Msg = new String[1];
			ArrayHelper.initStrings(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concat(Msg, "Last: ", SBUtils.sbBoolToStr(Last));
			((TElDumper)Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", Msg[0]);
			String[] Msg1 = new String[1];
			ArrayHelper.initStrings(Msg1, 0);
			Msg1[0] = "";
			ArrayHelper.concat(Msg1, "DownloadInProgress: ", SBUtils.sbBoolToStr(FDownloadInProgress));
			((TElDumper)Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", Msg1[0]);
			String[] Msg2 = new String[1];
			ArrayHelper.initStrings(Msg2, 0);
			Msg2[0] = "";
			ArrayHelper.concat(Msg2, "UploadInProgress: ", SBUtils.sbBoolToStr(FUploadInProgress));
			((TElDumper)Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", Msg2[0]);
			((TElDumper)Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", "TransferSpool:");
			((TElDumper)Dumper).writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", FTransferSpool, 0, FTransferSpoolLen);
			((TElDumper)Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", "FDataInSpool:");
			((TElDumper)Dumper).writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", FDataInSpool, 0, FDataInSpoolLen);
		}

		// The download branch returns, so one call never handles both directions. A download with
		// an empty spool falls through to the upload check.
		if (FDownloadInProgress && FTransferSpoolLen > 0)
		{
			byte CR = 13;
			byte LF = 10;
			int RecordEnd;
			int I;
			int Pos;
			int ResultSize;
			int ToCopy;
			long ToCopy64;
			boolean LoopStop;
			if (!FCurrentASCIIMode)
			{
				// Binary mode consumes the whole spool. The block grows to the exact spool length
				// and keeps its size after that.
				if ((((FDataBlock)) != null ? ((FDataBlock)).length : 0) < FTransferSpoolLen)
				{
					FDataBlock = (byte[])ArrayHelper.resize(FDataBlock, new byte[FTransferSpoolLen], false, true);
				}
				ResultSize = FTransferSpoolLen;
				SBUtils.sbMove(FTransferSpool, 0, FDataBlock, 0, ResultSize);
				FTransferProgress += FTransferSpoolLen;
				FTransferSpoolLen = 0;
			}
			else
			{
				// ASCII mode: every line ending (LF with any preceding CRs) becomes CRLF
				RecordEnd = 0;
				I = 0;
				ResultSize = 0;
				LoopStop = false;
				while (!LoopStop)
				{
					if (FTransferSpool[I] == LF)
					{
						Pos = I - 1;
						while ((Pos >= RecordEnd) && (FTransferSpool[Pos] == CR))
							Pos--;
						ToCopy = (Pos - RecordEnd) + 1;
						// The +2 reserves room for the CR and LF written after the record. Growth
						// is at least 16384 bytes so that short lines do not resize the block
						// every time.
						if ((((FDataBlock)) != null ? ((FDataBlock)).length : 0) < ResultSize + ToCopy + 2)
						{
							FDataBlock = (byte[])ArrayHelper.resize(FDataBlock, new byte[(int)SBUtils.max(ResultSize + ToCopy + 2, (((FDataBlock)) != null ? ((FDataBlock)).length : 0) + 16384)], false, true);
						}
						// A record made only of CRs, or an empty one, gives ToCopy 0. Only CRLF is
						// written for it.
						if (RecordEnd <= Pos)
							SBUtils.sbMove(FTransferSpool, RecordEnd, FDataBlock, ResultSize, (Pos - RecordEnd) + 1);
						ResultSize += ToCopy;
						FDataBlock[ResultSize] = CR;
						ResultSize++;
						FDataBlock[ResultSize] = LF;
						ResultSize++;
						RecordEnd = I + 1;
					}
					
					LoopStop = I >= FTransferSpoolLen - 1;
					I = I + 1;
				}
				// keep the unterminated tail in the spool for the next call
				if (RecordEnd > 0 )
				{
					ToCopy = FTransferSpoolLen - RecordEnd;
					if (ToCopy > 0)
					{
						SBUtils.sbMove(FTransferSpool, RecordEnd, FTransferSpool, 0, ToCopy);
					}
					FTransferSpoolLen = ToCopy;
					FTransferProgress += RecordEnd;
				}

				// On the final chunk, the unterminated tail is passed on as is, with no line
				// ending added.
				if (Last || FTransferDataFinished)
				{
					ToCopy = ResultSize + FTransferSpoolLen;
					if ((((FDataBlock)) != null ? ((FDataBlock)).length : 0) < ToCopy)
					{
						FDataBlock = (byte[])ArrayHelper.resize(FDataBlock, new byte[(int)SBUtils.max(ToCopy, (((FDataBlock)) != null ? ((FDataBlock)).length : 0) + 16384)], false, true);
					}
					ToCopy64 = FTransferSpoolLen;
					SBUtils.sbMove(FTransferSpool, 0, FDataBlock, ResultSize, (int)ToCopy64);
					FTransferProgress += FTransferSpoolLen;
					FTransferSpoolLen = 0;
					ResultSize = ResultSize + (int)ToCopy64;
				}
			}

			if (ResultSize > 0)
			{
				// The old out-spool length is saved before the length is raised, so new bytes land
				// after any data still waiting to be sent.
				I = FDataOutSpoolLen;
				if ((((FDataOutSpool)) != null ? ((FDataOutSpool)).length : 0) < I + ResultSize)
				{
					FDataOutSpool = (byte[])ArrayHelper.resize(FDataOutSpool, new byte[(int)SBUtils.max(I + ResultSize, (((FDataOutSpool)) != null ? ((FDataOutSpool)).length : 0) + 16384)], false, true);
				}
				FDataOutSpoolLen = FDataOutSpoolLen + ResultSize;
				SBUtils.sbMove(FDataBlock, 0, FDataOutSpool, I, ResultSize);
			}
			return;
		}
		// Upload data is appended to the transfer spool unchanged. No ASCII conversion happens in
		// this direction.
		if (FUploadInProgress && FDataInSpoolLen > 0)
		{
			if ((((FTransferSpool)) != null ? ((FTransferSpool)).length : 0) < FTransferSpoolLen + FDataInSpoolLen)
			{
				FTransferSpool = (byte[])ArrayHelper.resize(FTransferSpool, new byte[FTransferSpoolLen + FDataInSpoolLen], false, true);
			}
			SBUtils.sbMove(FDataInSpool, 0, FTransferSpool, FTransferSpoolLen, FDataInSpoolLen);
			FTransferSpoolLen = FTransferSpoolLen + FDataInSpoolLen;
			FTransferProgress += FDataInSpoolLen;
			FDataInSpoolLen = 0;

		}
	}
	
}
