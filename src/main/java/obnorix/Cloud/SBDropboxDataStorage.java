/*
 * Converts between the flag numbers and enumeration values used by the rest of the library and the
 * string names exchanged with the Dropbox API, builds the text of server error messages, and holds
 * the endpoint URLs, JSON keys and message templates as constants. All members are static, so the
 * class keeps no per-instance state. Most conversions come in pairs: a ToStr method tests equality
 * against each known value, and a strTo method compares the input against each name in turn. When
 * nothing matches, the result is usually an empty string or the type's Unknown member. The three
 * action-set methods turn a TElSet of flags into a JSON array of tag objects through an
 * addEntryIfExists overload, and that overload's Vars type picks the name table, because the file,
 * folder and user flag families reuse the same numbers.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElSet;
import obnorix.Base.TElSetCopier;

public final class SBDropboxDataStorage 
{


	/**
	 * Takes a single flag, not a combined mask. An int holding two bits, such as sfaEditContents |
	 * sfaInviteViewer = 0x02 | 0x04 = 6, equals no constant and yields an empty string. sfaUnknown
	 * (1) has no branch, so it also yields an empty string.
	 */
	public static final String sharedFileActionToStr(int action) 
	{
		String result;
		// Each byte constant widens to int for this comparison, and every sfa value is below 0x80,
		// so it stays positive and needs no 0xFF mask.
		if (action == SBDropboxDataStorage.sfaEditContents)
			result = SBDropboxDataStorage.CEditContents;
		else if (action == SBDropboxDataStorage.sfaInviteViewer)
			result = SBDropboxDataStorage.CInviteViewer;
		else if (action == SBDropboxDataStorage.sfaInviteViewerNoComment)
			result = SBDropboxDataStorage.CInviteViewerNoComment;
		else if (action == SBDropboxDataStorage.sfaUnshare)
			result = SBDropboxDataStorage.CUnshare;
		else if (action == SBDropboxDataStorage.sfaRelinquishMembership)
			result = SBDropboxDataStorage.CRelinquishMembership;
		else if (action == SBDropboxDataStorage.sfaCreateLink)
			result = SBDropboxDataStorage.CCreateLink;
		else
			result = "";
    
		return result;
	}

	/**
	 * Reverses sharedFileActionToStr for the six named actions; the branch order differs from the
	 * forward method, but each name is tested once, so order does not change the result. Any other
	 * string returns sfaUnknown (1), which sharedFileActionToStr maps to an empty string, so an
	 * unrecognized name does not survive a round trip.
	 */
	public static final int strToSharedFileAction(String value) 
	{
		int result;
		if (SBStrUtils.stringEquals(value, SBDropboxDataStorage.CInviteViewer))
			result = SBDropboxDataStorage.sfaInviteViewer;
		else if (SBStrUtils.stringEquals(value, SBDropboxDataStorage.CInviteViewerNoComment))
			result = SBDropboxDataStorage.sfaInviteViewerNoComment;
		else if (SBStrUtils.stringEquals(value, SBDropboxDataStorage.CUnshare))
			result = SBDropboxDataStorage.sfaUnshare;
		else if (SBStrUtils.stringEquals(value, SBDropboxDataStorage.CRelinquishMembership))
			result = SBDropboxDataStorage.sfaRelinquishMembership;
		else if (SBStrUtils.stringEquals(value, SBDropboxDataStorage.CCreateLink))
			result = SBDropboxDataStorage.sfaCreateLink;
		else if (SBStrUtils.stringEquals(value, SBDropboxDataStorage.CEditContents))
			result = SBDropboxDataStorage.sfaEditContents;
		else
			result = SBDropboxDataStorage.sfaUnknown;
    
		return result;
	}

	/**
	 * Covers the ten named folder flags from 0x02 to 0x400; sdaUnknown (1) and combined masks fall
	 * through to an empty string. The short constants sdaUnshare, sdaLeaveACopy and sdaCreateLink
	 * (256, 512, 1024) widen unchanged. For unmount the caller must pass 128: passing sdaUnmount
	 * without the mask widens to int -128, which matches no branch and returns an empty string.
	 */
	public static final String sharedFolderActionToStr(int action) 
	{
		String result;
		if (action == SBDropboxDataStorage.sdaInviteEditor)
			result = SBDropboxDataStorage.CInviteEditor;
		else if (action == SBDropboxDataStorage.sdaInviteViewer)
			result = SBDropboxDataStorage.CInviteViewer;
		else if (action == SBDropboxDataStorage.sdaInviteViewerNoComment)
			result = SBDropboxDataStorage.CInviteViewerNoComment;
		// sdaUnmount is stored as a signed byte; the action value itself is 128
		else if (action == (SBDropboxDataStorage.sdaUnmount & 0xFF))
			result = SBDropboxDataStorage.CUnmount;
		else if (action == SBDropboxDataStorage.sdaUnshare)
			result = SBDropboxDataStorage.CUnshare;
		else if (action == SBDropboxDataStorage.sdaRelinquishMembership)
			result = SBDropboxDataStorage.CRelinquishMembership;
		else if (action == SBDropboxDataStorage.sdaLeaveACopy)
			result = SBDropboxDataStorage.CLeaveACopy;
		else if (action == SBDropboxDataStorage.sdaCreateLink)
			result = SBDropboxDataStorage.CCreateLink;
		else if (action == SBDropboxDataStorage.sdaChangeOptions)
			result = SBDropboxDataStorage.CChangeOptions;
		else if (action == SBDropboxDataStorage.sdaEditContents)
			result = SBDropboxDataStorage.CEditContents;
		else
			result = "";
    
		return result;
	}

	/**
	 * Returns an int so that "unmount" comes back as 128 through the 0xFF mask, the same value
	 * sharedFolderActionToStr and sharedFolderActionsToJsonArray test for; the bare byte would
	 * widen to -128. An unmatched string returns sdaUnknown (1).
	 */
	public static final int strToSharedFolderAction(String value) 
	{
		int result;
		// Several names are shared with the file table but map to other numbers here:
		// "invite_viewer" gives sdaInviteViewer (0x10) here but sfaInviteViewer (0x04) from
		// strToSharedFileAction, and "edit_contents" gives 0x04 here but 0x02 there.
		if (SBStrUtils.stringEquals(value, SBDropboxDataStorage.CInviteEditor))
			result = SBDropboxDataStorage.sdaInviteEditor;
		else if (SBStrUtils.stringEquals(value, SBDropboxDataStorage.CInviteViewer))
			result = SBDropboxDataStorage.sdaInviteViewer;
		else if (SBStrUtils.stringEquals(value, SBDropboxDataStorage.CInviteViewerNoComment))
			result = SBDropboxDataStorage.sdaInviteViewerNoComment;
		else if (SBStrUtils.stringEquals(value, SBDropboxDataStorage.CChangeOptions))
			result = SBDropboxDataStorage.sdaChangeOptions;
		else if (SBStrUtils.stringEquals(value, SBDropboxDataStorage.CEditContents))
			result = SBDropboxDataStorage.sdaEditContents;
		else if (SBStrUtils.stringEquals(value, SBDropboxDataStorage.CUnmount))
			result = SBDropboxDataStorage.sdaUnmount & 0xFF;
		else if (SBStrUtils.stringEquals(value, SBDropboxDataStorage.CUnshare))
			result = SBDropboxDataStorage.sdaUnshare;
		else if (SBStrUtils.stringEquals(value, SBDropboxDataStorage.CRelinquishMembership))
			result = SBDropboxDataStorage.sdaRelinquishMembership;
		else if (SBStrUtils.stringEquals(value, SBDropboxDataStorage.CLeaveACopy))
			result = SBDropboxDataStorage.sdaLeaveACopy;
		else if (SBStrUtils.stringEquals(value, SBDropboxDataStorage.CCreateLink))
			result = SBDropboxDataStorage.sdaCreateLink;
		else
			result = SBDropboxDataStorage.sdaUnknown;
    
		return result;
	}

	/**
	 * Maps one of the six named user flags to its name; uaUnknown (1) and combined masks give an
	 * empty string. "leave_a_copy" is also the name of sdaLeaveACopy, but the numbers differ: 0x02
	 * here, 0x200 for the folder flag.
	 */
	public static final String userActionToStr(int action) 
	{
		String result;
		if (action == SBDropboxDataStorage.uaMakeEditor)
			result = SBDropboxDataStorage.CMakeEditor;
		else if (action == SBDropboxDataStorage.uaMakeOwner)
			result = SBDropboxDataStorage.CMakeOwner;
		else if (action == SBDropboxDataStorage.uaMakeViewer)
			result = SBDropboxDataStorage.CMakeViewer;
		else if (action == SBDropboxDataStorage.uaMakeViewerNoComment)
			result = SBDropboxDataStorage.CMakeViewerNoComment;
		else if (action == SBDropboxDataStorage.uaRemove)
			result = SBDropboxDataStorage.CRemove;
		else if (action == SBDropboxDataStorage.uaLeaveACopy)
			result = SBDropboxDataStorage.CLeaveACopy;
		else
			result = "";
    
		return result;
	}

	/**
	 * Reverses userActionToStr; any unmatched string returns uaUnknown (1). As with the other
	 * action tables, the result is a single flag and is meant for this user family only.
	 */
	public static final int strToUserAction(String value) 
	{
		int result;
		if (SBStrUtils.stringEquals(value, SBDropboxDataStorage.CMakeEditor))
			result = SBDropboxDataStorage.uaMakeEditor;
		else if (SBStrUtils.stringEquals(value, SBDropboxDataStorage.CMakeOwner))
			result = SBDropboxDataStorage.uaMakeOwner;
		else if (SBStrUtils.stringEquals(value, SBDropboxDataStorage.CMakeViewer))
			result = SBDropboxDataStorage.uaMakeViewer;
		else if (SBStrUtils.stringEquals(value, SBDropboxDataStorage.CMakeViewerNoComment))
			result = SBDropboxDataStorage.uaMakeViewerNoComment;
		else if (SBStrUtils.stringEquals(value, SBDropboxDataStorage.CRemove))
			result = SBDropboxDataStorage.uaRemove;
		else if (SBStrUtils.stringEquals(value, SBDropboxDataStorage.CLeaveACopy))
			result = SBDropboxDataStorage.uaLeaveACopy;
		else
			result = SBDropboxDataStorage.uaUnknown;
    
		return result;
	}

	/**
	 * Appends one object of the form {".tag": name} to entry when action is in vars.Actions, and
	 * leaves entry unchanged otherwise. sharedFileActionsToJsonArray calls it once per flag, so
	 * the array order follows those calls, not the set.
	 */
	public static final void addEntryIfExists(DropboxDataStorageSharedFileActionsToJsonArrayVars vars, int action, TElJsonArray entry) 
	{
		if (TElSet.in(action, vars.Actions)) 
		{
			TElJsonObject element = new TElJsonObject();
			// The name comes from sharedFileActionToStr, which gives an empty string for an
			// unnamed value; the builder below passes only the six named flags, so every appended
			// tag is non-empty.
			element.setStringValue(SBDropboxDataStorage.CTag, SBDropboxDataStorage.sharedFileActionToStr(action));
			entry.append(element);
		}
	}

	/**
	 * Works like the file overload but takes names from sharedFolderActionToStr. The type of vars,
	 * not the action number, decides which table applies, which matters because 0x04 is
	 * sfaInviteViewer in one family and sdaEditContents in this one.
	 */
	public static final void addEntryIfExists(DropboxDataStorageSharedFolderActionsToJsonArrayVars vars, int action, TElJsonArray entry) 
	{
		if (TElSet.in(action, vars.Actions)) 
		{
			TElJsonObject element = new TElJsonObject();
			// An unmount entry is named here only if action arrives as 128, as
			// sharedFolderActionsToJsonArray passes it.
			element.setStringValue(SBDropboxDataStorage.CTag, SBDropboxDataStorage.sharedFolderActionToStr(action));
			entry.append(element);
		}
	}

	/**
	 * User-family overload. It names the flag through userActionToStr, so 0x04 becomes
	 * "make_editor" here rather than a file or folder action name.
	 */
	public static final void addEntryIfExists(DropboxDataStorageUserActionsToJsonArrayVars vars, int action, TElJsonArray entry) 
	{
		if (TElSet.in(action, vars.Actions)) 
		{
			TElJsonObject element = new TElJsonObject();
			element.setStringValue(SBDropboxDataStorage.CTag, SBDropboxDataStorage.userActionToStr(action));
			entry.append(element);
		}
	}

	/**
	 * Builds a new array from a set of sfa flags. For example, a set holding sfaUnshare and
	 * sfaEditContents gives [{".tag":"edit_contents"},{".tag":"unshare"}]: edit_contents comes
	 * first because its call runs first. sfaUnknown is never tested, so it is left out, and a set
	 * holding none of the six tested flags gives an empty array.
	 */
	public static final TElJsonArray sharedFileActionsToJsonArray(TElSet actions) 
	{
		// The vars object carries the set into addEntryIfExists, and its declared type selects the
		// file-action overload at each call below.
		DropboxDataStorageSharedFileActionsToJsonArrayVars vars = new DropboxDataStorageSharedFileActionsToJsonArrayVars(); 
		// Every membership test below reads vars.Actions, so this line, which hands vars.Actions
		// to fpcDeepCopy on the copySet result, has to run before them.
		TElSetCopier.copySet(actions).fpcDeepCopy(vars.Actions);
		TElJsonArray result = new TElJsonArray();
    
		// The fixed output order is edit_contents, invite_viewer, invite_viewer_no_comment,
		// unshare, relinquish_membership, create_link; reordering these calls reorders the JSON.
		SBDropboxDataStorage.addEntryIfExists(vars, SBDropboxDataStorage.sfaEditContents, result);
		SBDropboxDataStorage.addEntryIfExists(vars, SBDropboxDataStorage.sfaInviteViewer, result);
		SBDropboxDataStorage.addEntryIfExists(vars, SBDropboxDataStorage.sfaInviteViewerNoComment, result);
		SBDropboxDataStorage.addEntryIfExists(vars, SBDropboxDataStorage.sfaUnshare, result);
		SBDropboxDataStorage.addEntryIfExists(vars, SBDropboxDataStorage.sfaRelinquishMembership, result);
		SBDropboxDataStorage.addEntryIfExists(vars, SBDropboxDataStorage.sfaCreateLink, result);
    
		return result;
	}

	/**
	 * Folder version of the builder. For example, a set holding sdaChangeOptions and 128 (unmount)
	 * gives [{".tag":"change_options"},{".tag":"unmount"}]. sdaUnknown is never tested and is left
	 * out.
	 */
	public static final TElJsonArray sharedFolderActionsToJsonArray(TElSet actions) 
	{
		DropboxDataStorageSharedFolderActionsToJsonArrayVars vars = new DropboxDataStorageSharedFolderActionsToJsonArrayVars();
		TElSetCopier.copySet(actions).fpcDeepCopy(vars.Actions);
		TElJsonArray result = new TElJsonArray();
    
		// The calls follow the tag names in alphabetical order, from change_options to
		// relinquish_membership and then unmount, except that create_link comes last, after
		// leave_a_copy.
		SBDropboxDataStorage.addEntryIfExists(vars, SBDropboxDataStorage.sdaChangeOptions, result);
		SBDropboxDataStorage.addEntryIfExists(vars, SBDropboxDataStorage.sdaEditContents, result);
		SBDropboxDataStorage.addEntryIfExists(vars, SBDropboxDataStorage.sdaInviteEditor, result);
		SBDropboxDataStorage.addEntryIfExists(vars, SBDropboxDataStorage.sdaInviteViewer, result);
		SBDropboxDataStorage.addEntryIfExists(vars, SBDropboxDataStorage.sdaInviteViewerNoComment, result);
		SBDropboxDataStorage.addEntryIfExists(vars, SBDropboxDataStorage.sdaRelinquishMembership, result);
		// Tests 128 rather than the byte's -128, so unmount appears in the output only when the
		// set holds it as 128, the form strToSharedFolderAction returns.
		SBDropboxDataStorage.addEntryIfExists(vars, SBDropboxDataStorage.sdaUnmount & 0xFF, result);
		SBDropboxDataStorage.addEntryIfExists(vars, SBDropboxDataStorage.sdaUnshare, result);
		SBDropboxDataStorage.addEntryIfExists(vars, SBDropboxDataStorage.sdaLeaveACopy, result);
		SBDropboxDataStorage.addEntryIfExists(vars, SBDropboxDataStorage.sdaCreateLink, result);
    
		return result;
	}

	/**
	 * User version of the builder. For example, a set holding uaRemove and uaLeaveACopy gives
	 * [{".tag":"leave_a_copy"},{".tag":"remove"}]. uaUnknown is never tested.
	 */
	public static final TElJsonArray userActionsToJsonArray(TElSet actions) 
	{
		DropboxDataStorageUserActionsToJsonArrayVars vars = new DropboxDataStorageUserActionsToJsonArrayVars();
		TElSetCopier.copySet(actions).fpcDeepCopy(vars.Actions);
		TElJsonArray result = new TElJsonArray();
    
		// These calls follow the tag names in alphabetical order, not the bit order, which is why
		// leave_a_copy (0x02) comes first and remove (0x40) last.
		SBDropboxDataStorage.addEntryIfExists(vars, SBDropboxDataStorage.uaLeaveACopy, result);
		SBDropboxDataStorage.addEntryIfExists(vars, SBDropboxDataStorage.uaMakeEditor, result);
		SBDropboxDataStorage.addEntryIfExists(vars, SBDropboxDataStorage.uaMakeOwner, result);
		SBDropboxDataStorage.addEntryIfExists(vars, SBDropboxDataStorage.uaMakeViewer, result);
		SBDropboxDataStorage.addEntryIfExists(vars, SBDropboxDataStorage.uaMakeViewerNoComment, result);
		SBDropboxDataStorage.addEntryIfExists(vars, SBDropboxDataStorage.uaRemove, result);
    
		return result;
	}

	/**
	 * Fills the HTTP template with String.format. For example, code 409 with details "Conflict"
	 * gives: Dropbox server reports the following error: 409 "Conflict". The template's %d takes
	 * the boxed int code, so code must stay an integral type.
	 */
	public static final String formatWithHttp(int code, String details) 
	{
		return String.format(SBDropboxDataStorage.SServerHttpErrorTemplate, code, details);
	}

	public static final String formatWithText(int code, String details, String text) 
	{
		// An empty text falls back to formatWithHttp, so the result never ends with a blank extra
		// line. Otherwise the text template adds the text on its own line after CR LF, with code,
		// details and text filling its three placeholders in that order.
		return SBStrUtils.stringIsEmpty(text) ? formatWithHttp(code, details) : SBStrUtils.format(SBDropboxDataStorage.SServerTextErrorTemplate, new Object[]{code, details, text});
	}

	/**
	 * Has three outcomes. A null decoded body gives the plain HTTP form. A JSON object gives the
	 * JSON template, filled from its error_summary, user_message and error.tag members. Any other
	 * JSON entity also gives the JSON template, but with those three fields empty.
	 */
	public static final String formatWithJson(int code, String details, TElJsonEntity decoded) 
	{

		// When decoded is null, control goes to the else branch at the end; nothing inside this
		// branch can return the HTTP form.
		if (decoded != null) 
		{
			TElJsonObject jsonError;
			String summary;
			String userMessage;
			String tag;

			// A decoded body that is a JSON value but not an object, such as an array, still gets
			// the JSON template: its Error code, Summary and Details lines come out with nothing
			// after the colon.
			if (!(decoded instanceof TElJsonObject)) 
			{
				summary = SBStrUtils.EmptyString;
				userMessage = SBStrUtils.EmptyString;
				tag = SBStrUtils.EmptyString;
			}
			else 
			{
				jsonError = (TElJsonObject)(decoded);
				// The two-argument getStringValue gets an empty string as its default, so a
				// missing error_summary or user_message leaves that line of the message blank.
				summary = jsonError.getStringValue(SBDropboxDataStorage.CErrorSummary, SBStrUtils.EmptyString);
				userMessage = jsonError.getStringValue(SBDropboxDataStorage.CUserMessage, SBStrUtils.EmptyString);

				// The tag is read from the nested error object; when getObjectIfExists returns
				// null the tag is set to an empty string, which keeps the later format call
				// supplied with five values.
				TElJsonObject jsonTag = jsonError.getObjectIfExists(SBDropboxDataStorage.CError);
				if (jsonTag != null) 
				{
					// Unlike the summary and user message, this read passes no default value.
					tag = jsonTag.getStringValue(SBDropboxDataStorage.CTag);
				}
				else 
				{
					tag = SBStrUtils.EmptyString;
				}
			}

			// The arguments fill the template in order: code and details form the first line, tag
			// goes after "Error code:", summary after "Summary:", and userMessage after
			// "Details:". So the "Details:" line carries the server's user_message, not the
			// details argument. Example: code 409, details "Conflict", and a body whose
			// error_summary is "path/not_found" and whose error tag is "path" give lines ending
			// 409 "Conflict", Error code: path, Summary: path/not_found, and an empty Details
			// line.
			return SBStrUtils.format(SBDropboxDataStorage.SServerJsonErrorTemplate, new Object[]{code, details, tag, summary, userMessage});
		}
		else 
		{
			return formatWithHttp(code, details);
		}
	}

	/**
	 * slpUsers is written as "members", not "users". Because the tests use ==, a null policy
	 * matches no branch and returns an empty string, as do slpUnknown and any other value.
	 */
	public static final String sharedLinkPolicyToStr(TSBDropboxSharedLinkPolicy policy) {
		String result;
		if ((policy) == (TSBDropboxSharedLinkPolicy.slpAnyone))
			result = SBDropboxDataStorage.CAnyone;
		else if ((policy) == (TSBDropboxSharedLinkPolicy.slpUsers))
			result = SBDropboxDataStorage.CMembers;
		else
			result = "";
		return result;
	}

	/**
	 * Reverses sharedLinkPolicyToStr: "anyone" gives slpAnyone and "members" gives slpUsers; every
	 * other string, including "users", gives slpUnknown.
	 */
	public static final TSBDropboxSharedLinkPolicy strToSharedLinkPolicy(String policy) 
	{
		TSBDropboxSharedLinkPolicy result;

		if (SBStrUtils.stringEquals(policy, SBDropboxDataStorage.CAnyone))
			result = TSBDropboxSharedLinkPolicy.slpAnyone;
		else if (SBStrUtils.stringEquals(policy, SBDropboxDataStorage.CMembers))
			result = TSBDropboxSharedLinkPolicy.slpUsers;
		else
			result = TSBDropboxSharedLinkPolicy.slpUnknown;

		return result;
	}

	/**
	 * This method, strToSharedFolderJoinPolicy, strToSharedFolderMemberPolicy and strToAccountType
	 * are the four that call stringEquals with a third argument of true; the other strTo methods
	 * use the two-argument form.
	 */
	public static final TSBDropboxSharedLinkCreatePolicy strToSharedLinkCreatePolicy(String policy) 
	{
		TSBDropboxSharedLinkCreatePolicy result;

		// Three names are accepted; any other string gives dcpUnknown. The "team_only" name in the
		// third test is the same constant used for the team_only visibility and access-failure
		// reason.
		if (SBStrUtils.stringEquals(policy, SBDropboxDataStorage.CDefaultPublic, true))
		{
			result = TSBDropboxSharedLinkCreatePolicy.dcpDefaultPublic;
		}
		else if (SBStrUtils.stringEquals(policy, SBDropboxDataStorage.CDefaultTeamOnly, true))
		{
			result = TSBDropboxSharedLinkCreatePolicy.dcpDefaultTeampOnly;
		}
		else if (SBStrUtils.stringEquals(policy, SBDropboxDataStorage.CTeamOnly, true))
		{
			result = TSBDropboxSharedLinkCreatePolicy.dcpTeamOnly;
		}
		else
		{
			result = TSBDropboxSharedLinkCreatePolicy.dcpUnknown;
		}

		return result;
	}

	/**
	 * Accepts "from_anyone" and "from_team_only" and returns djpUnknown for anything else. The
	 * comparisons pass true, like the other three policy and account parsers noted above.
	 */
	public static final TSBDropboxSharedFolderJoinPolicy strToSharedFolderJoinPolicy(String policy)
	{
		TSBDropboxSharedFolderJoinPolicy result;

		if (SBStrUtils.stringEquals(policy, SBDropboxDataStorage.CFromAnyone, true))
		{
			result = TSBDropboxSharedFolderJoinPolicy.djpFromAnyone;
		}
		else if (SBStrUtils.stringEquals(policy, SBDropboxDataStorage.CFromTeamOnly, true))
		{
			result = TSBDropboxSharedFolderJoinPolicy.djpFromTeamOnly;
		}
		else
		{
			result = TSBDropboxSharedFolderJoinPolicy.djpUnknown;
		}

		return result;
	}

	/**
	 * Accepts the same two names, "team" and "anyone", as strToObjectUserPolicy, but compares them
	 * with true as the third argument, while that method uses the two-argument form.
	 */
	public static final TSBDropboxSharedFolderMemberPolicy strToSharedFolderMemberPolicy(String policy) 
	{
		TSBDropboxSharedFolderMemberPolicy result;

		if (SBStrUtils.stringEquals(policy, SBDropboxDataStorage.CTeam, true))
		{
			result = TSBDropboxSharedFolderMemberPolicy.dmpTeam;
		}
		else if (SBStrUtils.stringEquals(policy, SBDropboxDataStorage.CAnyone, true))
		{
			result = TSBDropboxSharedFolderMemberPolicy.dmpAnyone;
		}
		else
		{
			result = TSBDropboxSharedFolderMemberPolicy.dmpUnknown;
		}
    
		return result;
	}

	/**
	 * Writes aupOwner as "owner" and aupEditors as the plural "editors"; aupUnknown and a null
	 * policy, which the == tests cannot match, give an empty string.
	 */
	public static final String aclUpdatePolicyToStr(TSBDropboxACLUpdatePolicy policy)
	{
		String result;
		if ((policy) == (TSBDropboxACLUpdatePolicy.aupOwner))
		{
			result = SBDropboxDataStorage.COwner;
		}
		else if ((policy) == (TSBDropboxACLUpdatePolicy.aupEditors))
		{
			result = SBDropboxDataStorage.CEditors;
		}
		else
		{
			result = "";
		}
    
		return result;
	}

	/**
	 * Expects the plural "editors"; the singular "editor", which strToObjectAccessLevel accepts,
	 * gives aupUnknown here. "owner" gives aupOwner.
	 */
	public static final TSBDropboxACLUpdatePolicy strToACLUpdatePolicy(String policy) 
	{
		TSBDropboxACLUpdatePolicy result;
    
		if (SBStrUtils.stringEquals(policy, SBDropboxDataStorage.CEditors))
		{
			result = TSBDropboxACLUpdatePolicy.aupEditors;
		}
		else if (SBStrUtils.stringEquals(policy, SBDropboxDataStorage.COwner))
		{
			result = TSBDropboxACLUpdatePolicy.aupOwner;
		}
		else
		{
			result = TSBDropboxACLUpdatePolicy.aupUnknown;
		}
    
		return result;
	}

	// The following conversions select by the enumeration's declaration order (fpcOrdinal)
	public static final String searchModeToStr(TSBDropboxSearchMode searchMode)
	{
		String result;
		// fpcOrdinal is called directly on the argument, so a null searchMode throws
		// NullPointerException, unlike the ==-based converters. Ordinal 0, and any ordinal above
		// 3, gives an empty string; inserting or reordering the enumeration's constants silently
		// changes which name each one receives.
		int ordinal = searchMode.fpcOrdinal();
		// The tests run 3, 1, 2 rather than in numeric order; since one ordinal can match only one
		// branch, that order has no effect on the result.
		if (ordinal == 3)
		{
			result = SBDropboxDataStorage.CDeletedFilename;
		}
		else if (ordinal == 1)
		{
			result = SBDropboxDataStorage.CFilename;
		}
		else if (ordinal == 2)
		{
			result = SBDropboxDataStorage.CFilenameAndContent;
		}
		else
		{
			result = "";
		}
    
		return result;
	}

	public static final String documentFilterToStr(TSBDropboxDocumentFilter filter) 
	{
		String result;
		// Ordinal 1 gives "docs_accessed" and 2 gives "docs_created"; 0 or any other ordinal gives
		// an empty string. These names are string literals here rather than class constants, and a
		// null filter throws at this call.
		int ordinal = filter.fpcOrdinal();
		if (ordinal == 1)
		{
			result = "docs_accessed";
		}
		else if (ordinal == 2)
		{
			result = "docs_created";
		}
		else
		{
			result = "";
		}
    
		return result;
	}

	public static final String documentSortModeToStr(TSBDropboxDocumentSortMode sortMode)
	{
		String result;
		// Ordinals 1, 2 and 3 map to "accessed", "modified" and "created"; any other ordinal gives
		// an empty string. A null sortMode throws when fpcOrdinal is called.
		int ordinal = sortMode.fpcOrdinal();
		if (ordinal == 1)
		{
			result = "accessed";
		}
		else if (ordinal == 2)
		{
			result = "modified";
		}
		else if (ordinal == 3)
		{
			result = "created";
		}
		else
		{
			result = "";
		}
    
		return result;
	}

	public static final String documentSortOrderToStr(TSBDropboxDocumentSortOrder sortOrder)
	{
		String result;
		// Ordinal 1 gives "ascending" and 2 gives "descending"; any other ordinal, 0 included,
		// gives an empty string.
		int ordinal = sortOrder.fpcOrdinal();
		if (ordinal == 1)
		{
			result = "ascending";
		}
		else if (ordinal == 2)
		{
			result = "descending";
		}
		else
		{
			result = "";
		}
    
		return result;
	}

	/**
	 * Unlike the other ordinal converters, this one never returns an empty string. Ordinals 2 to 6
	 * map to the five size names in ascending order, and every other ordinal, including 0 and 1,
	 * falls back to w64h64. For example, ordinal 1 and ordinal 3 both give "w64h64".
	 */
	public static final String imageSizeToStr(TSBDropboxImageSize size)
	{
		String result;
		int ordinal = size.fpcOrdinal();
		if (ordinal == 2)
		{
			result = SBDropboxDataStorage.CW32H32;
		}
		else if (ordinal == 3)
		{
			result = SBDropboxDataStorage.CW64H64;
		}
		else if (ordinal == 4)
		{
			result = SBDropboxDataStorage.CW128H128;
		}
		else if (ordinal == 5)
		{
			result = SBDropboxDataStorage.CW640H480;
		}
		else if (ordinal == 6)
		{
			result = SBDropboxDataStorage.CW1024H768;
		}
		else
		{
			// This is the fallback: it returns the same name as ordinal 3 instead of an empty
			// string.
			result = SBDropboxDataStorage.CW64H64;
		}
    
		return result;
	}

	/**
	 * Accepts five visibility names and returns sovUnknown for anything else; only "team_only"
	 * comes from a shared constant, the other four are literals. The same five names appear in
	 * sharedObjectVisibilityToStr, so a rename must be made in both methods.
	 */
	public static final TSBDropboxSharedObjectVisibility strToSharedObjectVisibility(String visibility)
	{
		TSBDropboxSharedObjectVisibility result;

		if (SBStrUtils.stringEquals(visibility, "public"))
		{
			result = TSBDropboxSharedObjectVisibility.sovPublic;
		}
		else if (SBStrUtils.stringEquals(visibility, SBDropboxDataStorage.CTeamOnly))
		{
			result = TSBDropboxSharedObjectVisibility.sovTeamOnly;
		}
		else if (SBStrUtils.stringEquals(visibility, "password"))
		{
			result = TSBDropboxSharedObjectVisibility.sovPassword;
		}
		else if (SBStrUtils.stringEquals(visibility, "team_and_password"))
		{
			result = TSBDropboxSharedObjectVisibility.sovTeamAndPassword;
		}
		else if (SBStrUtils.stringEquals(visibility, "shared_folder_only"))
		{
			result = TSBDropboxSharedObjectVisibility.sovSharedFolderOnly;
		}
		else
		{
			result = TSBDropboxSharedObjectVisibility.sovUnknown;
		}

		return result;
	}

	/**
	 * Reverses strToSharedObjectVisibility for the five named values. sovUnknown and a null
	 * argument, which the == tests cannot match, give an empty string.
	 */
	public static final String sharedObjectVisibilityToStr(TSBDropboxSharedObjectVisibility visibility)
	{
		String result;

		if ((visibility) == (TSBDropboxSharedObjectVisibility.sovPublic))
		{
			result = "public";
		}
		else if ((visibility) == (TSBDropboxSharedObjectVisibility.sovTeamOnly))
		{
			result = SBDropboxDataStorage.CTeamOnly;
		}
		else if ((visibility) == (TSBDropboxSharedObjectVisibility.sovPassword))
		{
			result = "password";
		}
		else if ((visibility) == (TSBDropboxSharedObjectVisibility.sovTeamAndPassword))
		{
			result = "team_and_password";
		} 
		else if ((visibility) == (TSBDropboxSharedObjectVisibility.sovSharedFolderOnly))
		{
			result = "shared_folder_only";
		}
		else
		{
			result = "";
		}

		return result;
	}

	/**
	 * Each name is compared for an exact match, so "viewer" and "viewer_no_comment" reach
	 * different branches whichever is tested first. The singular "editor" gives alEditor here,
	 * while strToACLUpdatePolicy expects the plural form.
	 */
	public static final TSBDropboxObjectAccessLevel strToObjectAccessLevel(String level)
	{
		TSBDropboxObjectAccessLevel result;

		if (SBStrUtils.stringEquals(level, SBDropboxDataStorage.CViewer))
		{
			result = TSBDropboxObjectAccessLevel.alViewer;
		}
		else if (SBStrUtils.stringEquals(level, SBDropboxDataStorage.CViewerNoComment))
		{
			result = TSBDropboxObjectAccessLevel.alViewerNoComment;
		}
		else if (SBStrUtils.stringEquals(level, SBDropboxDataStorage.COwner))
		{
			result = TSBDropboxObjectAccessLevel.alOwner;
		}
		else if (SBStrUtils.stringEquals(level, SBDropboxDataStorage.CEditor))
		{
			result = TSBDropboxObjectAccessLevel.alEditor;
		}
		else
		{
			result = TSBDropboxObjectAccessLevel.alUnknown;
		}

		return result;
	}

	/**
	 * Reverses strToObjectAccessLevel for the four named levels; alUnknown and null give an empty
	 * string.
	 */
	public static final String objectAccessLevelToStr(TSBDropboxObjectAccessLevel level)
	{
		String result;

		if ((level) == (TSBDropboxObjectAccessLevel.alViewer))
		{
			result = SBDropboxDataStorage.CViewer;
		}
		else if ((level) == (TSBDropboxObjectAccessLevel.alViewerNoComment))
		{
			result = SBDropboxDataStorage.CViewerNoComment;
		} 
		else if ((level) == (TSBDropboxObjectAccessLevel.alOwner))
		{
			result = SBDropboxDataStorage.COwner;
		}
		else if ((level) == (TSBDropboxObjectAccessLevel.alEditor))
		{
			result = SBDropboxDataStorage.CEditor;
		}
		else
		{
			result = "";
		}

		return result;
	}

	/**
	 * "team" gives oupTeam and "anyone" gives oupAnyone, using the two-argument comparison; every
	 * other string gives oupUnknown.
	 */
	public static final TSBDropboxObjectUserPolicy strToObjectUserPolicy(String policy)
	{
		TSBDropboxObjectUserPolicy result;

		if (SBStrUtils.stringEquals(policy, SBDropboxDataStorage.CTeam))
		{
			result = TSBDropboxObjectUserPolicy.oupTeam;
		}
		else if (SBStrUtils.stringEquals(policy, SBDropboxDataStorage.CAnyone))
		{
			result = TSBDropboxObjectUserPolicy.oupAnyone;
		}
		else 
		{
			result = TSBDropboxObjectUserPolicy.oupUnknown;
		}

		return result;
	}

	/**
	 * Reverses strToObjectUserPolicy; oupUnknown and null give an empty string, so only the two
	 * named policies survive a round trip.
	 */
	public static final String objectUserPolicyToStr(TSBDropboxObjectUserPolicy policy)
	{
		String result;
		if ((policy) == (TSBDropboxObjectUserPolicy.oupAnyone))
		{
			result = SBDropboxDataStorage.CAnyone;
		}
		else if ((policy) == (TSBDropboxObjectUserPolicy.oupTeam))
		{
			result = SBDropboxDataStorage.CTeam;
		}
		else
		{
			result = "";
		}

		return result;
	}

	/**
	 * Accepts only "team" and "user_managed". "company_managed", which strToGroupManagementType
	 * accepts, gives gtUnknown here.
	 */
	public static final TSBDropboxGroupType strToGroupType(String type)
	{
		TSBDropboxGroupType result;
    
		if (SBStrUtils.stringEquals(type, SBDropboxDataStorage.CTeam))
		{
			result = TSBDropboxGroupType.gtTeam;
		}
		else if (SBStrUtils.stringEquals(type, SBDropboxDataStorage.CUserManaged))
		{
			result = TSBDropboxGroupType.gtUserManaged;
		}
		else
		{
			result = TSBDropboxGroupType.gtUnknown;
		}

		return result;
	}

	/**
	 * Maps the three account names, compared with true as the third argument, to their constants;
	 * anything else gives datUnknown.
	 */
	public static final TSBDropboxAccountType strToAccountType(String accountType) 
	{
		TSBDropboxAccountType result;
    
		if (SBStrUtils.stringEquals(accountType, SBDropboxDataStorage.CBasic, true))
		{
			result = TSBDropboxAccountType.datBasic;
		}
		else if (SBStrUtils.stringEquals(accountType, SBDropboxDataStorage.CPro, true))
		{
			result = TSBDropboxAccountType.datPro;
		}
		else if (SBStrUtils.stringEquals(accountType, SBDropboxDataStorage.CBusiness, true))
		{
			result = TSBDropboxAccountType.datBusiness;
		}
		else
		{
			result = TSBDropboxAccountType.datUnknown;
		}
    
		return result;
	}

	/**
	 * Five access-failure names are recognized, four of them as literals and "team_only" through
	 * the shared constant; anything else gives afrUnknown.
	 */
	public static final TSBDropboxSharedObjectAccessFailureReason strToObjectAccessFailureReason(String reason)
	{
		TSBDropboxSharedObjectAccessFailureReason result;

		if (SBStrUtils.stringEquals(reason, "login_required"))
		{
			result = TSBDropboxSharedObjectAccessFailureReason.afrLoginRequired;
		}
		else if (SBStrUtils.stringEquals(reason, "email_verify_required"))
		{
			result = TSBDropboxSharedObjectAccessFailureReason.afrEmailVerifyRequired;
		}
		else if (SBStrUtils.stringEquals(reason, "password_required"))
		{
			result = TSBDropboxSharedObjectAccessFailureReason.afrPasswordRequired;
		}
		else if (SBStrUtils.stringEquals(reason, SBDropboxDataStorage.CTeamOnly))
		{
			result = TSBDropboxSharedObjectAccessFailureReason.afrTeamOnly;
		}
		else if (SBStrUtils.stringEquals(reason, "owner_only"))
		{
			result = TSBDropboxSharedObjectAccessFailureReason.afrOwnerOnly;
		}
		else
		{
			result = TSBDropboxSharedObjectAccessFailureReason.afrUnknown;
		}

		return result;
	}

	/**
	 * Maps the three management names to their constants; anything else gives gmtUnknown.
	 * "user_managed" also feeds strToGroupType through the same constant.
	 */
	public static final TSBDropboxGroupManagementType strToGroupManagementType(String managementType)
	{
		TSBDropboxGroupManagementType result;

		if (SBStrUtils.stringEquals(managementType, SBDropboxDataStorage.CUserManaged))
		{
			result = TSBDropboxGroupManagementType.gmtUserManaged;
		}
		else if (SBStrUtils.stringEquals(managementType, SBDropboxDataStorage.CCompanyManaged))
		{
			result = TSBDropboxGroupManagementType.gmtCompanyManaged;
		}
		else if (SBStrUtils.stringEquals(managementType, SBDropboxDataStorage.CSystemManaged))
		{
			result = TSBDropboxGroupManagementType.gmtSystemManaged;
		}
		else
		{
			result = TSBDropboxGroupManagementType.gmtUnknown;
		}
    
		return result;
	}

	/**
	 * Recognizes the seven permission-denied labels, each by exact comparison with its constant;
	 * any other label, including an empty one, gives pdrUnknown.
	 */
	public static final TSBDropboxPermissionDeniedReason parsePermissionDeniedReasonLabel(String label) 
	{
		TSBDropboxPermissionDeniedReason result;
    
		if (SBStrUtils.stringEquals(label, SBDropboxDataStorage.CUserNotSameTeamAsOwner))
		{
			result = TSBDropboxPermissionDeniedReason.pdrUserNotSameTeamAsOwner;
		}
		else if (SBStrUtils.stringEquals(label, SBDropboxDataStorage.CUserNotAllowedByOwner))
		{
			result = TSBDropboxPermissionDeniedReason.pdrUserNotAllowedByOwner;
		}
		else if (SBStrUtils.stringEquals(label, SBDropboxDataStorage.CTargetIsIndirectMember))
		{
			result = TSBDropboxPermissionDeniedReason.pdrTargetIsIndirectMember;
		}
		else if (SBStrUtils.stringEquals(label, SBDropboxDataStorage.CTargetIsOwner))
		{
			result = TSBDropboxPermissionDeniedReason.pdrTargetIsOwner;
		}
		else if (SBStrUtils.stringEquals(label, SBDropboxDataStorage.CTargetIsSelf))
		{
			result = TSBDropboxPermissionDeniedReason.pdrTargetIsSelf;
		}
		else if (SBStrUtils.stringEquals(label, SBDropboxDataStorage.CTargetNotActive))
		{
			result = TSBDropboxPermissionDeniedReason.pdrTargetNotActive;
		}
		else if (SBStrUtils.stringEquals(label, SBDropboxDataStorage.CFolderIsLimitedTeamFolder))
		{
			result = TSBDropboxPermissionDeniedReason.pdrFolderIsLimitedTeamFolder;
		}
		else
		{
			result = TSBDropboxPermissionDeniedReason.pdrUnknown;
		}

		return result;
	}

	/* SharedFileActions */
	public static final byte sfaUnknown                     = (byte) 0x01;
	/**
	 * Each shared-file flag is a distinct power of two from 0x01 to 0x40, and all of them are
	 * below 0x80, so each fits in a signed byte as a positive value.
	 */
	public static final byte sfaEditContents                = (byte) 0x02;

	public static final byte sfaInviteViewer              = (byte) 0x04;
	public static final byte sfaInviteViewerNoComment     = (byte) 0x08;
	public static final byte sfaUnshare                   = (byte) 0x10;
	public static final byte sfaRelinquishMembership      = (byte) 0x20;

	public static final byte sfaCreateLink                  = (byte) 0x40;
	/* SharedFolderActions */

	public static final byte sdaUnknown                     = (byte) 0x01;
	/**
	 * The eleven shared-folder flags run from 0x01 to 0x400. 0x80 exceeds the signed byte range,
	 * so it is stored as (byte)0x80 = -128, and 0x100 and above need a short.
	 */
	public static final byte sdaChangeOptions               = (byte) 0x02;
	public static final byte sdaEditContents                = (byte) 0x04;

	public static final byte sdaInviteEditor              = (byte) 0x08;
	public static final byte sdaInviteViewer              = (byte) 0x10;
	public static final byte sdaInviteViewerNoComment     = (byte) 0x20;
	public static final byte sdaRelinquishMembership      = (byte) 0x40;
	/**
	 * Each shown use of this constant as an int masks it with 0xFF to get 128; used without the
	 * mask, it widens to -128 and matches none of the folder-action tests.
	 */
	public static final byte sdaUnmount                   = (byte) 0x80;

	/**
	 * Short constants widen to int without a change in sign, so 0x100, 0x200 and 0x400 need no
	 * mask.
	 */
	public static final short sdaUnshare                  = (short) 0x100;

	public static final short sdaLeaveACopy               = (short) 0x200;
	public static final short sdaCreateLink                 = (short) 0x400;

	/* UserActions */
	public static final byte uaUnknown                      = (byte) 0x01;
	/**
	 * The user flags reuse the numbers 0x01 to 0x40 from the shared-file family, so 0x04 is both
	 * uaMakeEditor and sfaInviteViewer; a set must reach the converter for its own family.
	 */
	public static final byte uaLeaveACopy                  = (byte) 0x02;
	public static final byte uaMakeEditor                   = (byte) 0x04;
	public static final byte uaMakeOwner                    = (byte) 0x08;
	public static final byte uaMakeViewer                   = (byte) 0x10;
	public static final byte uaMakeViewerNoComment          = (byte) 0x20;
	public static final byte uaRemove                       = (byte) 0x40;

	/**
	 * These two are public, static and not final, so any code can reassign them at run time, and
	 * the new value is seen by every later reader of the field.
	 */
	public static int SB_ASYNC_WAITING_SLEEP_PERIOD = 5000;
	public static int SB_DEF_ASYNC_OPERATION_TIMEOUT = 60000;

	/**
	 * Because these fields are static final Strings built from literals and other such constants,
	 * Java treats them as compile-time constants and inlines their values into the classes that
	 * use them; changing one requires recompiling those classes.
	 */
	static final String DropboxRoot       = "https://api.dropboxapi.com/2";
	static final String DropboxContentRoot = "https://content.dropboxapi.com/2";

	/* Dropbox Paths */    
	static final String DropboxHost            = "api.dropboxapi.com";
	static final String DropboxContentHost     = "content.dropboxapi.com";
	static final String DropboxPath            = "/2";
	/**
	 * The same "/files" and "/sharing" segments are placed under both roots; each endpoint below
	 * picks its root explicitly.
	 */
	static final String DropboxFiles           = DropboxRoot + "/files";
	static final String DropboxContentFiles    = DropboxContentRoot + "/files";
	static final String DropboxSharing         = DropboxRoot + "/sharing";
	static final String DropboxContentSharing  = DropboxContentRoot + "/sharing";
	static final String DropboxAuthUrl         = "https://www.dropbox.com/oauth2/authorize";
	static final String DropboxPaper           = DropboxRoot + "/paper";
	static final String DropboxUsers           = DropboxRoot + "/users";

	/* Dropbox API Actions */
	static final String DropboxTokenUrl                    = "https://api.dropboxapi.com/oauth2/token";
	/**
	 * The token URL sits directly under the API host's /oauth2 path, outside /2, while token
	 * revocation goes through /2/auth.
	 */
	static final String DropboxRevokeUrl                   = DropboxRoot + "/auth/token/revoke";
	static final String DropboxCopyUrl                     = DropboxFiles + "/copy";
	static final String DropboxCopyReferenceGetUrl         = DropboxFiles + "/copy_reference/get";
	static final String DropboxCopyReferenceSaveUrl        = DropboxFiles + "/copy_reference/save";
	static final String DropboxCopyBatchUrl                = DropboxFiles + "/copy_batch";
  static final String DropboxCopyBatchCheckUrl           = DropboxFiles + "/copy_batch/check";
	static final String DropboxCreateFolderUrl             = DropboxFiles + "/create_folder";
	static final String DropboxDeleteUrl                   = DropboxFiles + "/delete";
	static final String DropboxDeleteBatchUrl              = DropboxFiles + "/delete_batch";
  static final String DropboxDeleteBatchCheckUrl         = DropboxFiles + "/delete_batch/check";
	/**
	 * Download, get_preview, get_thumbnail, upload and the three upload_session endpoints are
	 * built on the content root; the other file endpoints use the API root.
	 */
	static final String DropboxDownloadUrl                 = DropboxContentFiles + "/download";
	static final String DropboxGetMetadataUrl              = DropboxFiles + "/get_metadata";
	static final String DropboxGetPreviewUrl               = DropboxContentFiles + "/get_preview";
	static final String DropboxGetTempLinkUrl              = DropboxFiles + "/get_temporary_link";
	static final String DropboxGetThumbnailUrl             = DropboxContentFiles + "/get_thumbnail";
	static final String DropboxListFolderUrl               = DropboxFiles + "/list_folder";
	/**
	 * Each "/continue" endpoint is its base path plus "/continue", so changing a base path also
	 * moves its continue partner, as with list_folder here.
	 */
	static final String DropboxListFolderContinueUrl       = DropboxFiles + "/list_folder/continue";
	static final String DropboxListRevisionsUrl            = DropboxFiles + "/list_revisions";
	static final String DropboxMoveUrl                     = DropboxFiles + "/move";
	static final String DropboxMoveBatchUrl                = DropboxFiles + "/move_batch";
	static final String DropboxMoveBatchCheckUrl           = DropboxFiles + "/move_batch/check";
	static final String DropboxPermanentlyDeleteUrl        = DropboxFiles + "/permanently_delete";
	static final String DropboxRestoreUrl                  = DropboxFiles + "/restore";
	static final String DropboxSaveURLUrl                  = DropboxFiles + "/save_url";
	static final String DropboxSaveURLCheckJobStatusURL    = DropboxFiles + "/save_url/check_job_status";
	static final String DropboxSearchUrl                   = DropboxFiles + "/search";
	static final String DropboxUploadUrl                   = DropboxContentFiles + "/upload";
	/**
	 * The upload session uses three endpoints, start, append_v2 and finish, each under the content
	 * root.
	 */
	static final String DropboxUploadSessionAppendV2Url    = DropboxContentFiles + "/upload_session/append_v2";
	static final String DropboxUploadSessionFinishUrl      = DropboxContentFiles + "/upload_session/finish";
	static final String DropboxUploadSessionStartUrl       = DropboxContentFiles + "/upload_session/start";
	
  static final String DropboxAddFileMemberUrl            = DropboxSharing + "/add_file_member";
	static final String DropboxAddFolderMemberUrl          = DropboxSharing + "/add_folder_member";
	static final String DropboxCheckRemoveMemberJobStatusUrl= DropboxSharing + "/check_remove_member_job_status";
	static final String DropboxCheckShareJobStatusUrl      = DropboxSharing + "/check_share_job_status";
	static final String DropboxCreateSharedLinkWithSettingsUrl= DropboxSharing + "/create_shared_link_with_settings";
	static final String DropboxGetFileMetadataUrl          = DropboxSharing + "/get_file_metadata";
	static final String DropboxGetFolderMetadataUrl        = DropboxSharing + "/get_folder_metadata";
	/**
	 * get_shared_link_file is the only sharing endpoint built on the content root; the other
	 * sharing endpoints use the API root.
	 */
	static final String DropboxGetSharedLinkFileUrl        = DropboxContentSharing + "/get_shared_link_file";
	static final String DropboxGetSharedLinkMetadataUrl    = DropboxSharing + "/get_shared_link_metadata";
	static final String DropboxListFileMembersUrl          = DropboxSharing + "/list_file_members";
	static final String DropboxListFileMembersContinueUrl  = DropboxSharing + "/list_file_members/continue";
	static final String DropboxListFolderMembersUrl        = DropboxSharing + "/list_folder_members";
	static final String DropboxListFolderMembersContinueUrl= DropboxSharing + "/list_folder_members/continue";
	static final String DropboxListFoldersUrl              = DropboxSharing + "/list_folders";
	static final String DropboxListFoldersContinueUrl      = DropboxSharing + "/list_folders/continue";
	static final String DropboxListMountableFoldersUrl     = DropboxSharing + "/list_mountable_folders";
	static final String DropboxListMountableFoldersContinueUrl= DropboxSharing + "/list_mountable_folders/continue";
	static final String DropboxListReceivedFilesUrl        = DropboxSharing + "/list_received_files";
	static final String DropboxListReceivedFilesContinueUrl= DropboxSharing + "/list_received_files/continue";
	static final String DropboxListSharedLinksUrl          = DropboxSharing + "/list_shared_links";
	static final String DropboxModifySharedLinkSettingsUrl = DropboxSharing + "/modify_shared_link_settings";
	static final String DropboxMountFolderUrl              = DropboxSharing + "/mount_folder";
	static final String DropboxRelinquishFileMembershipUrl = DropboxSharing + "/relinquish_file_membership";
	static final String DropboxRelinquishFolderMembershipUrl= DropboxSharing + "/relinquish_folder_membership";
	static final String DropboxRemoveFileMember2Url        = DropboxSharing + "/remove_file_member_2";
	static final String DropboxRemoveFolderMemberUrl       = DropboxSharing + "/remove_folder_member";
	static final String DropboxRevokeSharedLinkUrl         = DropboxSharing + "/revoke_shared_link";
	static final String DropboxShareFolderUrl              = DropboxSharing + "/share_folder";
	static final String DropboxTransferFolderUrl           = DropboxSharing + "/transfer_folder";
	static final String DropboxUnmountFolderUrl            = DropboxSharing + "/unmount_folder";
	static final String DropboxUnshareFileUrl              = DropboxSharing + "/unshare_file";
	static final String DropboxUnshareFolderUrl            = DropboxSharing + "/unshare_folder";
	static final String DropboxUpdateFileMemberUrl         = DropboxSharing + "/update_file_member";
	static final String DropboxUpdateFolderMemberUrl       = DropboxSharing + "/update_folder_member";
	static final String DropboxUpdateFolderPolicyUrl       = DropboxSharing + "/update_folder_policy";
	
  /**
   * The Paper document listing and its continue endpoint sit under /2/paper on the API host.
   */
  static final String DropboxDocsListUrl                 = DropboxPaper + "/docs/list";
	static final String DropboxDocsListContinueUrl         = DropboxPaper + "/docs/list/continue";
	
  /**
   * The account and space-usage endpoints sit under /2/users on the API host.
   */
  static final String DropboxGetAccountBatchUrl          = DropboxUsers + "/get_account_batch";
	static final String DropboxGetAccountUrl               = DropboxUsers + "/get_account";
	static final String DropboxGetCurrentAccountUrl        = DropboxUsers + "/get_current_account";
	static final String DropboxGetSpaceUsageUrl            = DropboxUsers + "/get_space_usage";

	/* OAuth2 Redirect Url */
	static final String DropboxRedirectUrl = "https://www.dropbox.com/1/oauth2/redirect_receiver";

	/* Content-Type values */
	static final String CApplicationJson               = "application/json";
	static final String CApplicationOctetStream        = "application/octet-stream";
	static final String CTextPlain                     = "text/plain";
	static final String SCannotPreserveMetadataOnCopyByRef = "Cannot preserve metadata on copy by reference";
	static final String SCannotConstructMetadataPathForDirectory = "Cannot construct metadata path for the directory";
	static final String SFailedToGetCopyRef                = "Failed to get copy reference";
	static final String SUnsupportedMetadataLocation       = "Unsupported metadata location";
	static final String SEmptyAuthorizationCode            = "Authorization code could not be empty";

	/* Errors */
	static final String SAuthorizationFailed     = "Authorization failed";
	static final String SHttpClientNotFound      = "TElDropboxDataStorage.HTTPClient property does not point to a transport component";
	/**
	 * Takes an integer for %d followed by a string for %s; passing them in the other order makes
	 * String.format throw an IllegalFormatConversionException.
	 */
	static final String SHttpRequestFailed       = "HTTP request failed with code %d, message is %s";
	/**
	 * formatWithHttp fills this template with String.format, passing the int code and then the
	 * details string.
	 */
	static final String SServerHttpErrorTemplate = "Dropbox server reports the following error: %d \"%s\"";
	/**
	 * Its three placeholders are filled by formatWithText with code, details and text, in that
	 * order; adding or reordering placeholders requires changing that argument array to match.
	 */
	static final String SServerTextErrorTemplate = "Dropbox server reports the following error: %d \"%s\"\r\n%s";
	/**
	 * Its five placeholders line up with the array built in formatWithJson: code, details, tag,
	 * summary and user message. The "Details:" label therefore shows the server's user message.
	 */
	static final String SServerJsonErrorTemplate = "Dropbox server reports the following error: %d \"%s\"\r\nError code: %s\r\nSummary: %s\r\nDetails: %s";
	static final String SAuthorizationNotStarted = "Authorization has not been started; call StartAuthorization method first";
	static final String SFileIDExpected          = "File ID expected";
	static final String SStorageNotFound         = "No owner storage assigned";
	static final String SUnsupportedVisibilityValue = "Unsupported object visibility value";
	static final String SUnexpectedEmptyResponse = "Unexpected empty response received";
	static final String SChunkedNotSupportedForProtected = "Chunked upload is not supported for protected objects";


	/* JSON tags */
	static final String CId = "id";
	static final String CName = "name";
	static final String CValue = "value";
	static final String CPath = "path";
	/**
	 * This key names every entry created by addEntryIfExists, and formatWithJson uses it to read
	 * the tag of the nested error object.
	 */
	static final String CTag = ".tag";
	static final String CPathLower = "path_lower";
	static final String CPathDisplay = "path_display";
	static final String CLink = "link";
	static final String CEntries = "entries";
	static final String CCursor = "cursor";
	static final String CHasMore = "has_more";
	static final String CRev = "rev";
	static final String CSize = "size";
	static final String CCountry = "country";
	static final String CLocale = "locale";
	static final String CLimit = "limit";
	static final String CEmail = "email";
	static final String CDisplayName = "display_name";
	static final String CIsPaired = "is_paired";
	static final String CAllocation = "allocation";
	static final String CAllocated = "allocated";
	static final String CDeleted = "deleted";
	static final String CFile = "file";
	static final String CFolder = "folder";
	static final String CMatches = "matches";
	static final String CClientModified = "client_modified";
	static final String CServerModified = "server_modified";
	static final String CSharingInfo = "sharing_info";
	static final String CMetadata = "metadata";
	static final String CModifiedBy = "modified_by";
	static final String CCopyReference = "copy_reference";
	static final String CFromPath = "from_path";
	static final String CToPath = "to_path";
	static final String CAutoRename = "autorename";
	static final String CCustomMessage = "custom_message";
	static final String CAccessType = "access_type";
	static final String CHasExplicitSharedMembers = "has_explicit_shared_members";
	static final String CParentSharedFolderID = "parent_shared_folder_id";
	static final String CSharedFolderID = "shared_folder_id";
	/**
	 * formatWithJson reads this key, along with CError and CUserMessage, from a decoded error
	 * body.
	 */
	static final String CErrorSummary = "error_summary";
	static final String CPreviewURL = "preview_url";
	static final String CMediaInfo = "media_info";
	static final String CURL = "url";
	static final String CError = "error";
	/**
	 * Both prefixes are derived from CId and CRev, so renaming either key also changes the prefix,
	 * for example "id" giving "id:".
	 */
	static final String CIdColon = CId + ":";
	static final String CRevColon = CRev + ":";
	static final String CDbIdColon = "dbid:";
	static final String CSharedFolderJoinPolicy = "shared_folder_join_policy";
	static final String CSharedFolderMemberPolicy = "shared_folder_member_policy";
	static final String CSharedLinkCreatePolicy = "shared_link_create_policy";
	static final String CAsyncJobID = "async_job_id";
	static final String CSharedLinkPolicy = "shared_link_policy";
	static final String CAccessLevel = "access_level";
	static final String CForceAsync = "force_async";
	static final String CIsTeamFolder = "is_team_folder";
	static final String CLinkPermissions = "link_permissions";
	static final String CCanRevoke = "can_revoke";
	static final String CRequestedVisibility = "requested_visibility";
	static final String CLinkPassword = "link_password";
	static final String CExpires = "expires";
	static final String CResolvedVisibility = "resolved_visibility";
	static final String CRevokeFailureReason = "revoke_failure_reason";
	static final String CMember = "member";
	static final String CInvitee = "invitee";
	static final String CUser = "user";
	static final String CGroup = "group";
	static final String CPermissions = "permissions";
	static final String CIsInherited = "is_inherited";
	static final String CQuery = "query";
	static final String CPolicy = "policy";
	static final String CAction = "action";
	/**
	 * These three names each serve two action tables: "leave_a_copy" for the folder and user
	 * families, and "relinquish_membership" and "create_link" for the file and folder families;
	 * changing one string changes both mappings.
	 */
	static final String CLeaveACopy = "leave_a_copy";
	static final String CRelinquishMembership = "relinquish_membership";
	static final String CCreateLink = "create_link";
	static final String CFormat = "format";
	static final String CFilterBy = "filter_by";
	static final String CSortBy = "sort_by";
	static final String CSortOrder = "sort_order";
	static final String COffset = "offset";
	static final String CAdd = "add";
	/**
	 * userActionToStr and strToUserAction use this value as the name of uaRemove.
	 */
	static final String CRemove = "remove";
	static final String CMode = "mode";
	/**
	 * '@' is a char constant (64) within byte range, so Java lets it be assigned to a byte without
	 * a cast.
	 */
	static final byte CEmailAt = '@';
	static final String CFamiliarName = "familiar_name";
	static final String CInitials = "initials";
	static final String CEditor = "editor";
	static final String CDuration = "duration";
	static final String CTimeTaken = "time_taken";
	static final String CWidth = "width";
	static final String CHeight = "height";
	static final String CLocation = "location";
	static final String CInvitees = "invitees";
	static final String CUsers = "users";
	static final String CGroups = "groups";
	static final String CActions = "actions";
	static final String CMore = "more";
	static final String CStart = "start";
	/**
	 * searchModeToStr returns these three names for ordinals 1, 2 and 3 respectively.
	 */
	static final String CFilename = "filename";
	static final String CFilenameAndContent = "filename_and_content";
	static final String CDeletedFilename = "deleted_filename";
	static final String CAccountId = "account_id";
	static final String CMemberID = "member_id";
	/**
	 * sharedLinkPolicyToStr writes slpUsers with this value, and strToSharedLinkPolicy reads it
	 * back as slpUsers.
	 */
	static final String CMembers = "members";
	/**
	 * The four make_ names, together with CRemove and CLeaveACopy, make up the six names of the
	 * user-action table.
	 */
	static final String CMakeEditor = "make_editor";
	static final String CMakeOwner = "make_owner";
	static final String CMakeViewer = "make_viewer";
	static final String CMakeViewerNoComment = "make_viewer_no_comment";
	static final String CSystemManaged = "system_managed";
	static final String CTeamMemberId = "team_member_id";
	static final String CDocIds = "doc_ids";
	static final String CReason = "reason";
	static final String CAbbreviatedName = "abbreviated_name";
	static final String CSurname = "surname";
	static final String CGivenName = "given_name";
	static final String CProfilePhotoUrl = "profile_photo_url";
	static final String CAccountType = "account_type";
	static final String CGroupName = "group_name";
	static final String CGroupExternalID = "group_external_id";
	static final String CGroupManagementType = "group_management_type";
	static final String CGroupID = "group_id";
	static final String CMemberCount = "member_count";
	static final String CGroupType = "group_type";
	static final String CTeamInfo = "team_info";
	static final String CMatchType = "match_type";
	static final String CTimeInvited = "time_invited";
	static final String CEmailVerified = "email_verified";
	static final String CIncludeInherited = "include_inherited";
	static final String CIncludeMediaInfo = "include_media_info";
	static final String CIncludeDeleted = "include_deleted";
	static final String CIncludeHasExplicitSharedMembers = "include_has_explicit_shared_members";
	static final String CQuiet = "quiet";
	static final String CIsInsideTeamFolder = "is_inside_team_folder";
	static final String CIsMember = "is_member";
	static final String CIsOwner = "is_owner";

  static final String CContentOwnerTeamInfo = "content_owner_team_info";
	static final String CRecursive = "recursive";
	static final String CACLUpdatePolicy = "acl_update_policy";
	static final String CAccountIds = "account_ids";
	static final String CAllow = "allow";
	static final String CDropboxID = "dropbox_id";
	static final String CInProgress = "in_progress";
	static final String CIsDeleted = "is_deleted";
	static final String CLatitude = "latitude";
	static final String CLinks = "links";
	static final String CLongitude = "longitude";
	static final String CMaxResults = "max_results";
	static final String CMemberPolicy = "member_policy";
	static final String CMute = "mute";
	static final String COverwrite = "overwrite";
	static final String COwnerTeam = "owner_team";
	static final String CPending = "pending";
	static final String CReadOnly = "read_only";
	static final String CReferralLink = "referral_link";
	static final String CResolvedMemberPolicy = "resolved_member_policy";
	static final String CSameTeam = "same_team";
	static final String CSessionID = "session_id";
	static final String CSettings = "settings";
	static final String CSharingPolicies = "sharing_policies";
	static final String CTeamMemberInfo = "team_member_info";
	static final String CToDropboxID = "to_dropbox_id";
	static final String CTraverseOnly = "traverse_only";
	static final String CUpdate = "update";
	static final String CUsed = "used";
	
	/* Parameter values */
	static final String CAddMessageAsComment = "add_message_as_comment";
	/**
	 * The first three values here are HTTP header names, among them the standard Content-Type
	 * header; the rest are JSON values.
	 */
	static final String CDropboxAPIArg = "Dropbox-API-Arg";
	static final String CDropboxAPIResult = "Dropbox-API-Result";
	static final String CContentType = "Content-Type";
	static final String CChangeOptions = "change_options";
	static final String CCommit = "commit";
	/**
	 * The plural "editors" belongs to the ACL update policy, while CEditor ("editor") belongs to
	 * the object access level; the two are not interchangeable.
	 */
	static final String CEditors = "editors";
	static final String CViewerNoComment = "viewer_no_comment";
	static final String CViewer = "viewer";
	static final String COwner = "owner";
	static final String CAllowSharedFolder = "allow_shared_folder";
	/**
	 * edit_contents, unshare and invite_viewer are shared by the file and folder action tables, so
	 * a change to one of these strings affects both families.
	 */
	static final String CEditContents = "edit_contents";
	static final String CUnshare = "unshare";
	static final String CInviteEditor = "invite_editor";
	static final String CInviteViewer = "invite_viewer";
	static final String CUnmount = "unmount";
	static final String CInviteViewerNoComment = "invite_viewer_no_comment";
	/**
	 * "user_managed" is accepted both as a group type and as a group management type, while
	 * "company_managed" is accepted only as a management type.
	 */
	static final String CUserManaged = "user_managed";
	static final String CCompanyManaged = "company_managed";
	static final String CRemoveExpiration = "remove_expiration";
	/**
	 * Four methods use this value: strToSharedLinkCreatePolicy, strToSharedObjectVisibility,
	 * sharedObjectVisibilityToStr and strToObjectAccessFailureReason.
	 */
	static final String CTeamOnly = "team_only";
	static final String CDirectOnly = "direct_only";
	/**
	 * imageSizeToStr returns these names for ordinals 6 down to 2, and "w64h64" also serves as its
	 * fallback.
	 */
	static final String CW1024H768 = "w1024h768";
	static final String CW640H480 = "w640h480";
	static final String CW128H128 = "w128h128";
	static final String CW64H64 = "w64h64";
	static final String CW32H32 = "w32h32";
	/**
	 * "anyone" is read or written by the shared-link policy, the shared-folder member policy and
	 * the object user policy conversions.
	 */
	static final String CAnyone = "anyone";
	static final String CNoAccess = "no_access";
	/**
	 * The three create-policy names, default_public, default_team_only and team_only, are compared
	 * with true as the third argument in strToSharedLinkCreatePolicy.
	 */
	static final String CDefaultPublic = "default_public";
	static final String CDefaultTeamOnly = "default_team_only";
	static final String CDisabled = "disabled";
	/**
	 * strToSharedFolderJoinPolicy is the only shown method that uses these two join-policy names.
	 */
	static final String CFromAnyone = "from_anyone";
	static final String CFromTeamOnly = "from_team_only";
	/**
	 * "team" is used by the shared-folder member policy, by both object user policy converters and
	 * by strToGroupType.
	 */
	static final String CTeam = "team";
	/**
	 * strToAccountType compares the three account names with true as the third argument.
	 */
	static final String CBasic = "basic";
	static final String CPro = "pro";
	static final String CBusiness = "business";

	/**
	 * parsePermissionDeniedReasonLabel tests these seven labels in the order they are declared
	 * here.
	 */
	static final String CUserNotSameTeamAsOwner = "user_not_same_team_as_owner";
	static final String CUserNotAllowedByOwner = "user_not_allowed_by_owner";
	static final String CTargetIsIndirectMember = "target_is_indirect_member";
	static final String CTargetIsOwner = "target_is_owner";
	static final String CTargetIsSelf = "target_is_self";
	static final String CTargetNotActive = "target_not_active";
	static final String CFolderIsLimitedTeamFolder = "folder_is_limited_team_folder";
	/**
	 * The value read under this key ends up on the "Details:" line of the JSON error message.
	 */
	static final String CUserMessage = "user_message";

	static final String CClose = "close";
	static final String CComplete = "complete";
	static final String CDimensions = "dimensions";

}
