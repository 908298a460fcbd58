/*
 * Holds one diagnostic event and renders it as a single text line. The record holds a detail
 * level, four source-location strings, a byte payload with its content type, thread and object
 * identifiers, a timestamp and a flag word. saveToString reads the bits of FFlags and appends the
 * selected parts in a fixed order: time, thread, object, level, source path, content-type marker,
 * content. It uses getLevelStr and normalizeCodeElement as helpers; the frame argument they
 * receive is not read by either. Destroy blanks the payload and strings before the base teardown
 * runs.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.util.Date;

public class TElDumperEvent extends TSBBaseObject {
	protected TSBDumperDetailLevel FLevel;
	
	protected String FSourcePackage;
	
	protected String FSourceModule;
	
	protected String FSourceClass;
	
	protected String FSourceMethod;
	
	protected byte[] FContent;

	protected TSBDumperContentType FContentType;
	
	protected String FThreadID;
	
	protected String FObjectID;
	
	protected Date FTime;
	
	/**
	 * Bit set that picks which parts saveToString emits. When it is zero, as the no-argument
	 * constructor leaves it, saveToString returns an empty string.
	 */
	protected int FFlags;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public TElDumperEvent() {
		super();
	}
	
	public TElDumperEvent(TSBDumperDetailLevel ALevel, String ASourcePackage, String ASourceModule, String ASourceClass, 
		String ASourceMethod, byte[] AContent, TSBDumperContentType AContentType, String AThreadID, String AObjectID, int AFlags) 
	{
		super();
		
		FLevel = ALevel;
		FSourcePackage = ASourcePackage;
		FSourceModule = ASourceModule;
		FSourceClass = ASourceClass;
		FSourceMethod = ASourceMethod;
		FContent = AContent;
		FContentType = AContentType;
		FThreadID = AThreadID;
		FObjectID = AObjectID;
		// The time is taken once, here, so saveToString formats when the event was created, not
		// when it is rendered.
		FTime = SBDateUtils.utcNow();
		FFlags = AFlags;
	}

	/**
	 * Maps the level's ordinal 0 to 6 to a lowercase name; any other ordinal gives "unknown".
	 */
	public static final String getLevelStr(DumperSaveToStringNestedVars frame, TSBDumperDetailLevel ALevel) {
		switch (ALevel.fpcOrdinal()) {
		case 0:
		return "none";
		case 1:
      		return "fatal";
		case 2:
      		return "error";
		case 3:
      		return "warning";
		case 4:
      		return "info";
		case 5:
      		return "debug";
		case 6:
      		return "trace";
		default:
      		return "unknown";
		}
	}
	
	/**
	 * Puts "<null>" in place of a null or empty element so the colon-joined path never has an
	 * empty slot. For example, package "" with class "C" gives "<null>:C:" before the trailing
	 * colon is cut.
	 */
	public static final String normalizeCodeElement(DumperSaveToStringNestedVars frame, String s) {
		if (s == null || s.length() == 0)
			return "<null>";
		else
			return s;
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	/**
	 * Only the payload and the string fields are reset; FObjectID, FTime, FLevel and FFlags keep
	 * their values.
	 */
	@Override
	public void Destroy() {
		FContent = SBUtils.emptyArray();
		FSourcePackage = "";
		FSourceModule = "";
		FSourceClass = "";
		FSourceMethod = "";
		FThreadID = "";

		super.Destroy();
	}
	
	public byte[] getContent() {
		return FContent;
	}
	
	public TSBDumperDetailLevel getLevel() {
		TSBDumperDetailLevel result = TSBDumperDetailLevel.ddlNone;
		result = FLevel;
		return result;
	}
	
	public String getObjectID() {
		return FObjectID;
	}
	
	public String getSourceClass() {
		return FSourceClass;
	}
	
	public String getSourceMethod() {
		return FSourceMethod;
	}
	
	public String getSourceModule() {
		return FSourceModule;
	}
	
	public String getSourcePackage() {
		return FSourcePackage;
	}
	
	public String getThreadID() {
		return FThreadID;
	}
	
	public Date getTime() {
		return FTime;
	}
	
	/**
	 * Each part is appended to PrefixStr and, except the content, ends in a space. The concat
	 * helpers return their result through $dest[0]. For example, flags 1|2 with a level of ordinal
	 * 2 yield "[<time>] (error) ".
	 */
	public final String saveToString() {
		String result = "";
		DumperSaveToStringNestedVars frame = null;
		String Str = "";
		String PrefixStr = "";
		String[] $dest = null;
		frame = new DumperSaveToStringNestedVars();
		PrefixStr = "";
		// each bit of FFlags adds one part to the line
		if ((FFlags & 1) != 0) {
			Str = SBDumper.dumperDateTimeToStr(FTime);
			$dest = new String[] { PrefixStr };
			ArrayHelper.concat($dest, new String[] { PrefixStr, "[", Str, "] " });
			PrefixStr = $dest[0];
		}
		if ((FFlags & 0x40) != 0) {
			$dest = new String[] { PrefixStr };
			ArrayHelper.concat($dest, new String[] { PrefixStr, "(", FThreadID, ") " });
			PrefixStr = $dest[0];
		}
		if ((FFlags & 0x200) != 0) {
			// An empty object ID still takes a slot, as "(------) ", so this part is present
			// whenever bit 0x200 is set.
			if (SBStrUtils.stringIsEmpty(FObjectID)) {
				$dest = new String[] { PrefixStr };
				ArrayHelper.concatPair(PrefixStr, "(------) ", $dest);
				PrefixStr = $dest[0];
			}
			else {
				$dest = new String[] { PrefixStr };
				ArrayHelper.concat($dest, new String[] { PrefixStr, "(", FObjectID, ") " });
				PrefixStr = $dest[0];
			}
		}
		if ((FFlags & 2) != 0) {
			$dest = new String[] { PrefixStr };
			ArrayHelper.concat($dest, new String[] { PrefixStr, "(", getLevelStr(frame, FLevel), ") " });
			PrefixStr = $dest[0];
		}
		// Any of the four source bits starts a colon-joined path in Str. For example, bits 4 and
		// 0x20 with package "p" and method "m" give "p:m".
		if ((FFlags & 4) != 0 || (FFlags & 8) != 0 || (FFlags & 0x10) != 0 || (FFlags & 0x20) != 0) {
			Str = "";
			if ((FFlags & 4) != 0) {
				$dest = new String[] { Str };
				ArrayHelper.concat($dest, new String[] { Str, normalizeCodeElement(frame, FSourcePackage), ":" });
				Str = $dest[0];
			}
			if ((FFlags & 8) != 0) {
				$dest = new String[] { Str };
				ArrayHelper.concat($dest, new String[] { Str, normalizeCodeElement(frame, FSourceModule), ":" });
				Str = $dest[0];
			}
			if ((FFlags & 0x10) != 0) {
				$dest = new String[] { Str };
				ArrayHelper.concat($dest, new String[] { Str, normalizeCodeElement(frame, FSourceClass), ":" });
				Str = $dest[0];
			}
			if ((FFlags & 0x20) != 0) {
				$dest = new String[] { Str };
				ArrayHelper.concatPair(Str, normalizeCodeElement(frame, FSourceMethod), $dest);
				Str = $dest[0];
			}
			// Str ends in ":" only when bit 0x20 is clear, because every earlier element appends a
			// colon and normalizeCodeElement never returns an empty method. The call keeps length
			// minus one characters to drop that colon.
			if (SBStrUtils.stringEndsWith(Str, ":")) Str = SBStrUtils.stringSubstring(Str, 1, (Str == null ? 0 : Str.length()) - 1);
			$dest = new String[] { PrefixStr };
			ArrayHelper.concat($dest, new String[] { PrefixStr, Str, " " });
			PrefixStr = $dest[0];
		}
		if ((FFlags & 0x80) != 0) {
			// The marker checks only ordinal 1 for "(b) "; every other ordinal, 0 included, gets
			// "(s) ".
			switch (FContentType.fpcOrdinal()) {
				case 1: 
				$dest = new String[] { PrefixStr };
				ArrayHelper.concatPair(PrefixStr, "(b) ", $dest);
				PrefixStr = $dest[0];
				break;
				default: 
				$dest = new String[] { PrefixStr };
				ArrayHelper.concatPair(PrefixStr, "(s) ", $dest);
				PrefixStr = $dest[0];
				break;
			}
		}
		if ((FFlags & 0x100) != 0) {
			// Ordinal 0 content is decoded as UTF-8 text; any other ordinal goes through
			// binaryToString. The content is always the last part of the line.
			switch (FContentType.fpcOrdinal()) {
				case 0: 
				$dest = new String[] { PrefixStr };
				ArrayHelper.concatPair(PrefixStr, SBStrUtils.utf8ToStr(FContent), $dest);
				PrefixStr = $dest[0];
				break;
				default: 
				$dest = new String[] { PrefixStr };
				ArrayHelper.concatPair(PrefixStr, SBBufferUtils.binaryToString(FContent), $dest);
				PrefixStr = $dest[0];
				break;
			}
		}
		result = PrefixStr;
		return result;
	}
}
