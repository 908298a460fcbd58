package obnorix.FTPS.Server;

import runtime.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.Cloud.StringConcatHelper;

/**
 * Command handlers for MODE, RMD, SITE, STAT and TYPE. Each one writes a debug dump entry and then
 * always ends by sending exactly one reply with an FTP code. All but MODE answer 530 before doing
 * anything else when the session is not authenticated.
 */
public class TElFTPSServer extends TSBBaseObject {
	protected TSBFTPSServerDirectoryRequestEvent FOnRemoveDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
	protected TSBFTPSServerDirectoryRequestEvent FOnFileListRequest = new TSBFTPSServerDirectoryRequestEvent();
	protected TSBFTPSServerFileListItemRequestEvent FOnFileListItemRequest = new TSBFTPSServerFileListItemRequestEvent();
	protected TSBFTPSServerInformationRequestEvent FOnStatusRequest = new TSBFTPSServerInformationRequestEvent();
	protected TSBFTPSServerSiteCommandEvent FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();
	protected boolean FASCIIMode;
	protected boolean FAuthenticated;
	protected int FMLSDFileAttributes;
	protected TElFTPSServerFileInfo FTemporaryFileInfo;
	protected TElFTPSServerMessageTable FMessageTable;

	/**
	 * A generic entry point for all MODE commands.
	 * @param Param Value passed via this command
	 */
	public void processCommandMode(String Param)
	{

		// Dumping runs only when a dumper exists and its level ordinal is non-zero. It never
		// changes the reply.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] text = new String[1];
			ArrayHelper.clear(text, 0);
			text[0] = "";
			ArrayHelper.concat("Param: ", Param, text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
				this.getInternalObjectID(),
				"FTPSServer",
				"SBFTPSServer",
				"TElFTPSServer",
				"ProcessCommandMode",
				text[0]);
		}

		int rcode;
		// MODE has no login check, so it is answered before authentication too. Only "S", in any
		// case, gives 200; empty or any other mode gives 501.
		if (Param == null || Param.length() == 0 || !SBStrUtils.upperCase(Param).equals("S"))
			// Syntax error
			rcode = 501;
		else
			rcode = 200;

		sendCommandReply("MODE", Param, rcode);
	}

	/**
	 * A generic entry point for all RMD commands.
	 * @param Param Value passed via this command
	 */
	public void processCommandRmd(String Param)
	{
		int rcode;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] text = new String[1];
			ArrayHelper.clear(text, 0);
			text[0] = "";
			ArrayHelper.concat("Param: ", Param, text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
				this.getInternalObjectID(),
				"FTPSServer",
				"SBFTPSServer",
				"TElFTPSServer",
				"ProcessCommandRmd",
				text[0]);
		}

		if (!FAuthenticated) {
			// Not logged in
			sendCommandReply("RMD", "", 530);
			return;
		}

		if (Param == null || Param.length() == 0) {
			// Syntax error
			sendCommandReply("RMD", "", 501);
			return;
		}

		TSBInteger errorCode = new TSBInteger();
		TSBString directoryName = new TSBString();

		// This seeds errorCode and directoryName before the event. With no handler assigned,
		// whatever it leaves in errorCode decides the reply below.
		ResultCopier.copyResults(104448,
			errorCode,
			Param,
			directoryName);

		TSBFTPSServerDirectoryRequestEvent event = FOnRemoveDirectoryRequest;
		if (event.method.handler != null) {
			event.invoke(this, directoryName, errorCode);
		}

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] text = new String[1];
			ArrayHelper.clear(text, 0);
			text[0] = "";
			ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
				this.getInternalObjectID(),
				"FTPSServer",
				"SBFTPSServer",
				"TElFTPSServer",
				"ProcessCommandRmd",
				text[0]);
		}

		// A zero code from the handler means success (250). Any other value is mapped to an FTP
		// code instead of being sent as is.
		if (!TSBInteger.not_equal(errorCode, 0)) {
			rcode = 250;
		}
		else {
			rcode = vfsCodeToFTPCode(TSBInteger.assign(errorCode));
		}

		sendCommandReply("RMD", Param, rcode);
	}

	/**
	 * A generic entry point for all SITE commands.
	 * @param Param Value passed via this command
	 */
	public void processCommandSite(String Param)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] text = new String[1];
			ArrayHelper.clear(text, 0);
			text[0] = "";
			ArrayHelper.concat("Param: ", Param, text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
				this.getInternalObjectID(),
				"FTPSServer",
				"SBFTPSServer",
				"TElFTPSServer",
				"ProcessCommandSite",
				text[0]);
		}

		TSBInteger errorCode = new TSBInteger();
		TSBString s = new TSBString();

		if (!FAuthenticated) {
			// Not logged in
			sendCommandReply("SITE", "", 530);
			return;
		}

		// The handler may overwrite both the code and the text. Param reaches it unchecked,
		// including empty.
		TSBInteger.assign(502).fpcDeepCopy(errorCode); /* Not implemented by default */
		TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(s); /* No reply text by default */

		TSBFTPSServerSiteCommandEvent event = FOnSiteCommand;
		if (event.method.handler != null) {
			event.invoke(this, Param, errorCode, s);
		}

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] text = new String[1];
			ArrayHelper.clear(text, 0);
			text[0] = "";
			ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
				this.getInternalObjectID(),
				"FTPSServer",
				"SBFTPSServer",
				"TElFTPSServer",
				"ProcessCommandSite",
				text[0]);

			TSBString buffer = new TSBString();
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
				this.getInternalObjectID(),
				"FTPSServer",
				"SBFTPSServer",
				"TElFTPSServer",
				"ProcessCommandSite",
				StringConcatHelper.concat("Response: ", s, buffer, buffer));
		}

		// Non-empty handler text is sent as the reply body with the handler's code. Otherwise the
		// standard reply for that code is used.
		if ((s.value != null) && (s.value.length() > 0)) {
			sendCustomReply(TSBInteger.assign(errorCode), TSBString.assign(s));
		}
		else {
			sendCommandReply("SITE", Param, TSBInteger.assign(errorCode));
		}
	}

	/**
	 * A generic entry point for all STAT commands.
	 * @param Param Value passed via this command
	 */
	public void processCommandStat(String Param)
	{
		TSBInteger errorCode = new TSBInteger();
		TSBString dir = new TSBString();
		TSBString msg = new TSBString();

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] text = new String[1];
			ArrayHelper.clear(text, 0);
			text[0] = "";
			ArrayHelper.concat("Param: ", Param, text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
				this.getInternalObjectID(),
				"FTPSServer",
				"SBFTPSServer",
				"TElFTPSServer",
				"ProcessCommandStat",
				text[0]);
		}

		if (!FAuthenticated) {
			// Not logged in
			sendCommandReply("STAT", "", 530);
			return;
		}

		// Without a pathname the status comes from FOnStatusRequest. If nothing is assigned, or
		// the handler leaves it empty, the reply is 450.
		if ((Param == null) || (Param.length() == 0)) {
			// No pathname specified - return generic server status
			TSBString.assign("").fpcDeepCopy(dir); /* Empty by default */

			TSBFTPSServerInformationRequestEvent event = FOnStatusRequest;
			if (event.method.handler != null) {
				event.invoke(this, dir);
			}

			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				TSBString buffer = new TSBString();
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
					this.getInternalObjectID(),
					"FTPSServer",
					"SBFTPSServer",
					"TElFTPSServer",
					"ProcessCommandStat",
					StringConcatHelper.concat("Status: ", dir, buffer, buffer));
			}

			if (SBStrUtils.sbLength(dir) > 0) {
				TSBString.assign(FMessageTable.getMessage(200, "STAT")).fpcDeepCopy(msg);
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
					TSBString buffer = new TSBString();
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						this.getInternalObjectID(),
						"FTPSServer",
						"SBFTPSServer",
						"TElFTPSServer",
						"ProcessCommandStat",
						StringConcatHelper.concat("Msg: ", msg, buffer, buffer));
				}
				// %param% is replaced before %status%, so a "%param%" inside the status text stays
				// literal. Here Param is empty, so %param% expands to nothing.
				TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(msg), "%param%", Param)).fpcDeepCopy(msg);
				TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(msg), "%status%", TSBString.assign(dir))).fpcDeepCopy(msg);
				sendReply(200, TSBString.assign(msg), "STAT", false);
			}
			else {
				sendCommandReply("STAT", Param, 450);
			}
		}
		else {
			// Pathname specified - return detailed file(s) listing
			FTemporaryFileInfo.setIncludedAttributes(FMLSDFileAttributes);

			// Included attributes are reset first, so the lookup is asked for the same set as
			// FMLSDFileAttributes.
			doFileInfoNeeded(
				Param,
				FTemporaryFileInfo,
				errorCode);

			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				String[] text = new String[1];
				ArrayHelper.clear(text, 0);
				text[0] = "";
				ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), text);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
					this.getInternalObjectID(),
					"FTPSServer",
					"SBFTPSServer",
					"TElFTPSServer",
					"ProcessCommandStat",
					text[0]);
				String[] attrText = new String[1];
				ArrayHelper.clear(attrText, 0);
				attrText[0] = "";
				ArrayHelper.concat("TemporaryFileInfo included FileType attribute: ",
					SBUtils.sbBoolToStr(FTemporaryFileInfo.attributeIncluded(4)), attrText);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
					this.getInternalObjectID(),
					"FTPSServer",
					"SBFTPSServer",
					"TElFTPSServer",
					"ProcessCommandStat",
					attrText[0]);
				String[] typeText = new String[1];
				ArrayHelper.clear(typeText, 0);
				typeText[0] = "";
				ArrayHelper.concat("TemporaryFileInfo FileType: ",
					SBStrUtils.intToStr(FTemporaryFileInfo.getFileType().fpcOrdinal()), typeText);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
					this.getInternalObjectID(),
					"FTPSServer",
					"SBFTPSServer",
					"TElFTPSServer",
					"ProcessCommandStat",
					typeText[0]);
			}

			if (TSBInteger.not_equal(errorCode, 0)) {
				sendCommandReply("STAT", Param, vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
				return;
			}

			// Attribute 4 is the one logged as FileType. Without it the directory and single-entry
			// branches below cannot be told apart.
			if (!FTemporaryFileInfo.attributeIncluded(4)) {
				// The file type attribute is mandatory here
				sendCommandReply("STAT", Param, 450);
				return;
			}

			// Ordinal 1 takes the listing path. Every other file type is answered as one entry
			// with 213.
			if (FTemporaryFileInfo.getFileType().fpcOrdinal() == 1) {
				// The listing needs both handlers: one opens the list and one yields its items.
				// With either missing the reply is 450.
				if ((FOnFileListRequest.method.handler != null)
					&& (FOnFileListItemRequest.method.handler != null)) {
					// Retrieve list info
					TSBString.assign(Param).fpcDeepCopy(msg);
					// The code is preset to a non-zero value, so a list handler that never sets it
					// is treated as a failure.
					TSBInteger.assign(104448).fpcDeepCopy(errorCode);

					FOnFileListRequest.invoke(this, msg, errorCode);

					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
						String[] text = new String[1];
						ArrayHelper.clear(text, 0);
						text[0] = "";
						ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), text);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
							this.getInternalObjectID(),
							"FTPSServer",
							"SBFTPSServer",
							"TElFTPSServer",
							"ProcessCommandStat",
							text[0]);
					}

					if (!TSBInteger.not_equal(errorCode, 0)) {
						TSBString.assign("").fpcDeepCopy(dir);
						// Each call yields one item; a zero code appends its line. The first
						// non-zero code ends the list and is not reported, so the reply is still
						// 212. The item handler must eventually return non-zero or this never
						// ends.
						do {
							// Reset for every item so each one starts from the same requested
							// attribute set.
							FTemporaryFileInfo.setIncludedAttributes(FMLSDFileAttributes);

							FOnFileListItemRequest.invoke(this, FTemporaryFileInfo, errorCode);

							if (TSBInteger.equal(errorCode, 0)) {
								TSBString.plus(dir, listLineForFile(FTemporaryFileInfo)).fpcDeepCopy(dir);
							}
						}
						while (!TSBInteger.not_equal(errorCode, 0));
						TSBString.assign(FMessageTable.getMessage(212, "STAT")).fpcDeepCopy(msg);
						if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
							TSBString buffer = new TSBString();
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
								this.getInternalObjectID(),
								"FTPSServer",
								"SBFTPSServer",
								"TElFTPSServer",
								"ProcessCommandStat",
								StringConcatHelper.concat("Msg: ", msg, buffer, buffer));
						}
						TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(msg), "%param%", Param)).fpcDeepCopy(msg);
						TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(msg), "%status%", TSBString.assign(dir))).fpcDeepCopy(msg);
						sendReply(212, TSBString.assign(msg), "STAT", false);
					} // if ErrorCode = 0 (file list returned)
					else {
						// Retrieving list info failed
						sendCommandReply("STAT", Param, vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
					}
				} // if (there are handlers assigned)
				else {
					// No list handlers assigned
					sendCommandReply("STAT", Param, 450);
				}
			} // if (this is a dir entry)
			else {
				// Single entity
				// Composition of the list line must be consistent with that used
				// on dir entries included to reply
				TSBString.assign(listLineForFile(FTemporaryFileInfo)).fpcDeepCopy(dir);
				// Single entries use the same list line format as directory items, wrapped in a
				// 213 reply.
				TSBString.assign(FMessageTable.getMessage(213, "STAT")).fpcDeepCopy(msg);
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
					TSBString buffer = new TSBString();
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						this.getInternalObjectID(),
						"FTPSServer",
						"SBFTPSServer",
						"TElFTPSServer",
						"ProcessCommandStat",
						StringConcatHelper.concat("Status: ", dir, buffer, buffer));
					TSBString msgBuffer = new TSBString();
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						this.getInternalObjectID(),
						"FTPSServer",
						"SBFTPSServer",
						"TElFTPSServer",
						"ProcessCommandStat",
						StringConcatHelper.concat("Msg: ", msg, msgBuffer, msgBuffer));
				}
				// Same substitution order as above: %param% first, then %status%.
				TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(msg), "%param%", Param)).fpcDeepCopy(msg);
				TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(msg), "%status%", TSBString.assign(dir))).fpcDeepCopy(msg);
				sendReply(213, TSBString.assign(msg), "STAT", false);
			} // if (this is a dir entry) ... else
		} // if Param is specified ... else
	}

	/**
	 * A generic entry point for all TYPE commands.
	 * @param Param Value passed via this command
	 */
	public void processCommandType(String Param)
	{
		char t;
		int rcode;
		String s;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] text = new String[1];
			ArrayHelper.clear(text, 0);
			text[0] = "";
			ArrayHelper.concat("Param: ", Param, text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
				this.getInternalObjectID(),
				"FTPSServer",
				"SBFTPSServer",
				"TElFTPSServer",
				"ProcessCommandType",
				text[0]);
		}

		if (!FAuthenticated) {
			// Not logged in
			sendCommandReply("TYPE", "", 530);
			return;
		}

		if (Param == null || Param.length() == 0) {
			// Syntax error
			sendCommandReply("TYPE", "", 501);
			return;
		}

		// Only the first character selects the type. Case is ignored for it but not for its
		// parameter.
		t = Character.toUpperCase(Param.charAt(0));
		if (Param.length() > 1) {
			// Type may contain also type-specific parameter that must be separated
			// from type by space character
			if ((Param.length() < 3) || (Param.charAt(1) != (char) 32)) {
				// Syntax error
				rcode = 501;
				sendCommandReply("TYPE", Param, rcode);
				return;
			}
			// The count Param.length() - 2 leaves out only the type letter and the space. For "L
			// 8" (length 3) this yields the one-character parameter "8".
			s = SBStrUtils.stringSubstring(Param, 3, Param.length() - 2);
		}
		else {
			s = "";
		}

		switch (t)
		{
			// 65, 73 and 76 are the character codes of 'A', 'I' and 'L'.
			case 65:
				// Type A (ASCII): only an empty or "N" format parameter is accepted
				if ((s == null) || (s.length() == 0) || (SBStrUtils.compareStr(s, "N") == 0)) {
					FASCIIMode = true;
					rcode = 200;
				}
				else {
					// Syntax error
					rcode = 501;
				}
				break;

			case 73:
				// Type I (BINARY)
				FASCIIMode = false;
				rcode = 200;
				break;

			// FASCIIMode is left unchanged here, so L 8 keeps whichever of ASCII or binary was set
			// last.
			case 76:
				// Type L (LOCAL) is accepted only with byte size 8
				if (SBStrUtils.compareStr(s, "8") == 0) {
					rcode = 200;
				}
				else {
					rcode = 504;
				}
				break;

			// Any other type letter gets 504 and leaves FASCIIMode unchanged.
			default:
				// Unknown type parameter
				rcode = 504;
				break;
		}

		sendCommandReply("TYPE", Param, rcode);
	}
}
