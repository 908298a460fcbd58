/*
 * Holds four byte-count figures for a Drive account's storage quota, all read from a JSON object
 * by load. clear, assign and load share the rule that zero is the empty value. A full load zeroes
 * the figures first, while an update keeps the figures for any key the JSON omits. clone builds a
 * new object and copies the figures through assign.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElGoogleDriveStorageQuota extends TSBBaseObject {
	protected long FLimit;
	protected long FUsage;
	protected long FUsageInDrive;
	protected long FUsageInDriveTrash;
	static {
		fpc_init_typed_consts_helper();
	}

	public TElGoogleDriveStorageQuota() {
		super();

		this.FLimit = 0;
		this.FUsage = 0;
		this.FUsageInDrive = 0;
		this.FUsageInDriveTrash = 0;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		super.Destroy();
	}

	/**
	 * Unlike a reply's assign, a null source is not ignored here: it resets all four figures to
	 * zero.
	 */
	public final void assign(TElGoogleDriveStorageQuota ASrc) {
		if (ASrc != null) {
			this.FLimit = ASrc.getLimit();
			this.FUsage = ASrc.getUsage();
			this.FUsageInDrive = ASrc.getUsageInDrive();
			this.FUsageInDriveTrash = ASrc.getUsageInDriveTrash();
		} else {
			this.clear();
		}
	}

	public final void clear() {
		this.FLimit = 0;
		this.FUsage = 0;
		this.FUsageInDrive = 0;
		this.FUsageInDriveTrash = 0;
	}

	public final TElGoogleDriveStorageQuota clone() {
		TElGoogleDriveStorageQuota result = new TElGoogleDriveStorageQuota();
		result.assign(this);
		return result;
	}

	public long getLimit() {
		return this.FLimit;
	}

	public long getUsage() {
		return this.FUsage;
	}

	public long getUsageInDrive() {
		return this.FUsageInDrive;
	}

	public long getUsageInDriveTrash() {
		return this.FUsageInDriveTrash;
	}

	public final void load(TElJsonObject AJsonData, boolean AIsUpdate) {
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			TElDumper dumper = SBDumper.Dumper;
			String[] strRef1 = new String[1];
			ArrayHelper.initStrings(strRef1, 0);
			strRef1[0] = "";
			ArrayHelper.concatInto("Data: ", AJsonData.getText(), strRef1);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage"
				, "TElGoogleDriveStorageQuota", "Load", strRef1[0]);
			TElDumper dumper1 = SBDumper.Dumper;
			TSBDumperDetailLevel levelObj = TSBDumperDetailLevel.ddlDebug;
			String[] strRef2 = new String[1];
			ArrayHelper.initStrings(strRef2, 0);
			strRef2[0] = "";
			ArrayHelper.concatInto("Update: ", SBUtils.sbBoolToStr(AIsUpdate), strRef2);
			dumper1.writeString(levelObj, this.getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveStorageQuota"
				, "Load", strRef2[0]);
		}
		// Example: an update with only {"usage":5} changes usage to 5 and keeps the previous
		// limit, whereas a full load of the same JSON leaves limit at 0.
		if (!AIsUpdate) {
			this.clear();
		}
		this.FLimit = AJsonData.getIntegerValue("limit", this.FLimit);
		this.FUsage = AJsonData.getIntegerValue("usage", this.FUsage);
		this.FUsageInDrive = AJsonData.getIntegerValue("usageInDrive", this.FUsageInDrive);
		this.FUsageInDriveTrash = AJsonData.getIntegerValue("usageInDriveTrash", this.FUsageInDriveTrash);
	}

}
