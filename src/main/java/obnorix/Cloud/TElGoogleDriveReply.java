/*
 * Holds one reply to a Drive comment, filled from a JSON object by load and kept in its owning
 * comment's reply list. Everything that calls the server (delete, setContent) reaches the storage
 * through getStorage, which needs the comment owner. That owner also supplies the two parent IDs
 * sent with the reply ID. After delete the owner is cleared, so any later server call on the same
 * object throws instead of reaching the storage.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElGoogleDriveReply extends TSBBaseObject {
	protected TElGoogleDriveComment FOwner;
	protected TSBGoogleDriveReplyAction FAction;
	protected TElGoogleDriveUser FAuthor;
	protected String FContent;
	protected Date FCreatedDate;
	protected boolean FDeleted;
	protected String FHtmlContent;
	protected String FID;
	protected Date FModifiedDate;
	static {
		fpc_init_typed_consts_helper();
	}

	public TElGoogleDriveReply() {
		super();
	}

	/**
	 * Starts every field at an empty string, empty date, false or null, so that a later load with
	 * AIsUpdate true has defined fallback values; the no-argument constructor leaves them at Java
	 * defaults instead.
	 */
	public TElGoogleDriveReply(TElGoogleDriveComment AOwner) {
		super();
		this.FOwner = AOwner;
		this.FAction = TSBGoogleDriveReplyAction.gdraNoAction;
		this.FAuthor = null;
		this.FContent = SBStrUtils.EmptyString;
		this.FCreatedDate = SBDateUtils.emptyDateTime();
		this.FDeleted = false;
		this.FID = SBStrUtils.EmptyString;
		this.FHtmlContent = SBStrUtils.EmptyString;
		this.FModifiedDate = SBDateUtils.emptyDateTime();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		String[] strRef1 = new String[1];
		ArrayHelper.initStrings(strRef1, 0);
		strRef1[0] = this.FContent;
		SBUtils.releaseString(strRef1);
		this.FContent = strRef1[0];
		String[] strRef2 = new String[1];
		ArrayHelper.initStrings(strRef2, 0);
		strRef2[0] = this.FHtmlContent;
		SBUtils.releaseString(strRef2);
		this.FHtmlContent = strRef2[0];
		String[] strRef3 = new String[1];
		ArrayHelper.initStrings(strRef3, 0);
		strRef3[0] = this.FID;
		SBUtils.releaseString(strRef3);
		this.FID = strRef3[0];
		Object[] authorRef = new Object[]{this.FAuthor};
		SBUtils.freeAndNil(authorRef);
		this.FAuthor = (TElGoogleDriveUser)authorRef[0];
		this.FOwner = null;
		super.Destroy();
	}

	/**
	 * A null source leaves this reply untouched. The owner is not copied, which is why clone
	 * passes it to the constructor.
	 */
	public final void assign(TElGoogleDriveReply ASrc) {
		if (ASrc != null) {
			// The author is copied into this reply's own instance, never shared. If the source has
			// no author, this reply's author is released.
			if (ASrc.FAuthor != null) {
				if (this.FAuthor == null) {
					this.FAuthor = new TElGoogleDriveUser();
				}
				this.FAuthor.assign(ASrc.FAuthor);
			} else {
				Object[] authorRef = new Object[]{this.FAuthor};
				SBUtils.freeAndNil(authorRef);
				this.FAuthor = (TElGoogleDriveUser)authorRef[0];
			}
			this.FAction = ASrc.FAction;
			this.FContent = ASrc.FContent;
			// Dates are cloned so that the two replies never share a mutable Date, while strings
			// can be shared as they are.
			this.FCreatedDate = SBDateUtils.dateTimeClone(ASrc.FCreatedDate);
			this.FDeleted = ASrc.FDeleted;
			this.FHtmlContent = ASrc.FHtmlContent;
			this.FID = ASrc.FID;
			this.FModifiedDate = SBDateUtils.dateTimeClone(ASrc.FModifiedDate);
		}
	}

	public final TElGoogleDriveReply clone() {
		TElGoogleDriveReply result = new TElGoogleDriveReply(this.FOwner);
		result.assign(this);
		return result;
	}

	/**
	 * The storage call runs first. If it throws, the reply stays in the comment's list with its
	 * owner set.
	 */
	public final void delete() {
		this.getStorage().replyDelete(this.FOwner.getOwner().getID(), this.FOwner.getID(), this.FID);
		this.FOwner.FReplies.FList.remove(this);
		this.FOwner = null;
	}

	public TElGoogleDriveUser getAuthor() {
		return this.FAuthor;
	}

	public String getContent() {
		return this.FContent;
	}

	public Date getCreatedDate() {
		return this.FCreatedDate;
	}

	public boolean getDeleted() {
		return this.FDeleted;
	}

	public String getHtmlContent() {
		return this.FHtmlContent;
	}

	public String getID() {
		return this.FID;
	}

	public Date getModifiedDate() {
		return this.FModifiedDate;
	}

	public TElGoogleDriveComment getOwner() {
		return this.FOwner;
	}

	/**
	 * Throws error 129043 when the reply has no owner, for example after delete.
	 */
	public final TElGoogleDriveDataStorage getStorage() {
		TElGoogleDriveDataStorage result = null;
		if (this.FOwner == null) {
			throw new EElGoogleDriveDataStorageError(129043, "Google Drive data storage not found");
		}
		result = this.FOwner.getStorage();
		return result;
	}

	public final void load(TElJsonObject AJsonData, boolean AIsUpdate) {
		String LReplyKind = SBStrUtils.EmptyString;
		String LTimeValue = SBStrUtils.EmptyString;
		String LAction = SBStrUtils.EmptyString;
		TElJsonObject LAuthorData = null;

		// Logs the input JSON and the update flag at debug detail, but only when a dumper exists
		// and its level ordinal is not zero.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			TElDumper dumper = SBDumper.Dumper;
			String[] strRef1 = new String[1];
			ArrayHelper.initStrings(strRef1, 0);
			strRef1[0] = "";
			ArrayHelper.concatInto("Data: ", AJsonData.getText(), strRef1);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage"
				, "TElGoogleDriveReply", "Load", strRef1[0]);
			TElDumper dumper1 = SBDumper.Dumper;
			TSBDumperDetailLevel levelObj = TSBDumperDetailLevel.ddlDebug;
			String[] strRef2 = new String[1];
			ArrayHelper.initStrings(strRef2, 0);
			strRef2[0] = "";
			ArrayHelper.concatInto("Update: ", SBUtils.sbBoolToStr(AIsUpdate), strRef2);
			dumper1.writeString(levelObj, this.getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveReply"
				, "Load", strRef2[0]);
		}
		// On a full load, fields are reset first so that keys missing from the JSON come out
		// empty. On an update, the current values serve as fallbacks, so only keys that are
		// present change. The action is not reset in either case.
		if (!AIsUpdate) {
			Object[] authorRef = new Object[]{this.FAuthor};
			SBUtils.freeAndNil(authorRef);
			this.FAuthor = (TElGoogleDriveUser)authorRef[0];
			String[] strRef3 = new String[1];
			ArrayHelper.initStrings(strRef3, 0);
			strRef3[0] = this.FContent;
			SBUtils.releaseString(strRef3);
			this.FContent = strRef3[0];
			String[] strRef4 = new String[1];
			ArrayHelper.initStrings(strRef4, 0);
			strRef4[0] = this.FHtmlContent;
			SBUtils.releaseString(strRef4);
			this.FHtmlContent = strRef4[0];
			String[] strRef5 = new String[1];
			ArrayHelper.initStrings(strRef5, 0);
			strRef5[0] = this.FID;
			SBUtils.releaseString(strRef5);
			this.FID = strRef5[0];
			this.FCreatedDate = SBDateUtils.emptyDateTime();
			this.FModifiedDate = SBDateUtils.emptyDateTime();
		}
		LReplyKind = AJsonData.getStringValue("kind", SBStrUtils.EmptyString);
		// A missing kind is accepted. For example, "drive#comment" throws error 129067.
		if (!(SBStrUtils.stringIsEmpty(LReplyKind) || SBStrUtils.stringEquals(LReplyKind, "drive#reply"))) {
			throw new EElGoogleDriveDataStorageError(129067, "Unexpected object kind: \"%s\"; expected: \"%s\"", LReplyKind, "drive#reply");
		}
		this.FID = AJsonData.getStringValue("id", this.FID);
		this.FContent = AJsonData.getStringValue("content", this.FContent);
		this.FHtmlContent = AJsonData.getStringValue("htmlContent", this.FHtmlContent);
		this.FDeleted = AJsonData.getBooleanValue("deleted", this.FDeleted);
		LTimeValue = AJsonData.getStringValue("createdTime", SBStrUtils.EmptyString);
		// Times are parsed only when present and non-empty, so an update without "modifiedTime"
		// keeps the stored date.
		if (!SBStrUtils.stringIsEmpty(LTimeValue)) {
			this.FCreatedDate = SBGoogleDriveDataStorage.parseGoogleDriveDateTime(LTimeValue);
		}
		LTimeValue = AJsonData.getStringValue("modifiedTime", SBStrUtils.EmptyString);
		if (!SBStrUtils.stringIsEmpty(LTimeValue)) {
			this.FModifiedDate = SBGoogleDriveDataStorage.parseGoogleDriveDateTime(LTimeValue);
		}
		// Unknown action values leave the current action unchanged
		LAction = AJsonData.getStringValue("action", SBStrUtils.EmptyString);
		if (SBStrUtils.stringEquals(LAction, "resolve", true)) {
			this.FAction = TSBGoogleDriveReplyAction.gdraResolve;
		} else if (SBStrUtils.stringEquals(LAction, "reopen", true)) {
			this.FAction = TSBGoogleDriveReplyAction.gdraReopen;
		}
		LAuthorData = AJsonData.getObjectIfExists("author");
		// On an update, the existing author object is reused and reloaded rather than replaced.
		if (LAuthorData != null) {
			if (this.FAuthor == null) {
				this.FAuthor = new TElGoogleDriveUser();
			}
			this.FAuthor.load(LAuthorData, false);
		}
	}

	public final void setContent(String AValue) {
		// No request is sent when the value equals the current content. This method does not
		// assign FContent itself; it passes this reply to replyUpdate along with an empty second
		// string.
		if (!SBStrUtils.stringEquals(this.FContent, AValue)) {
			this.getStorage().replyUpdate(this.FOwner.getOwner().getID(), this.FOwner.getID(), this.FID, AValue, SBStrUtils.EmptyString
				, this);
		}
	}

}
