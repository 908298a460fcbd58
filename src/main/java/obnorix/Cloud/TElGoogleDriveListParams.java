/*
 * Carries the parameters of one Drive list request: query, requested fields, page token, result
 * limit and team-drive scope, plus an FNextPageToken that starts empty. The constructors set the
 * values, and this class exposes them only through getters.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;

class TElGoogleDriveListParams extends TSBBaseObject {
	static {
		fpc_init_typed_consts_helper();
	}
	protected String FFields;
	protected boolean FIncludeTeamDriveItems;
	protected int FMaxResults;
	protected String FNextPageToken;
	protected String FPageToken;
	protected String FQuery;
	protected String FTeamDriveId;
	/* constructor */ public TElGoogleDriveListParams(String query, String fields, String pageToken, int limit, boolean includeTeamDriveItems, String teamDriveId) {
		super();
		FFields = fields;
		FMaxResults = limit;
		FNextPageToken = SBStrUtils.EmptyString;
		FPageToken = pageToken;
		FQuery = query;
		FIncludeTeamDriveItems = includeTeamDriveItems;
		FTeamDriveId = teamDriveId;
	}
	/* constructor */ public TElGoogleDriveListParams(String query, String fields, String pageToken, int limit) {
		super();
		FFields = fields;
		FMaxResults = limit;
		FNextPageToken = SBStrUtils.EmptyString;
		FPageToken = pageToken;
		FQuery = query;
		FIncludeTeamDriveItems = false;
		FTeamDriveId = SBStrUtils.EmptyString;
	}
	/* constructor */ public TElGoogleDriveListParams() {
		super();
	}  
	public static void fpc_init_typed_consts_helper() {
	}
	public String getFields() {
		return FFields;
	}
	public boolean getIncludeTeamDriveItems() {
		return FIncludeTeamDriveItems;
	}
	public int getMaxResults() {
		return FMaxResults;
	}
	public String getNextPageToken() {
		return FNextPageToken;
	}
	public String getPageToken() {
		return FPageToken;
	}
	public String getQuery() {
		return FQuery;
	}
	public String getTeamDriveId() {
		return FTeamDriveId;
	}
}
