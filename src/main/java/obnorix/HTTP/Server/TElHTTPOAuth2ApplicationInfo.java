/*
 * Describes a registered OAuth 2 client application: its name, redirect URI, scope list, and a
 * client ID and secret that generate fills with random strings. Both constructors start with an
 * empty ID and secret and create a fresh scope list, which Destroy frees along with releasing the
 * string fields.
 */
package obnorix.HTTP.Server;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public class TElHTTPOAuth2ApplicationInfo extends TSBBaseObject {

	protected String FClientID;
	protected String FClientSecret;
	protected String FName;
	protected String FRedirectURI;
	protected TElStringList FScopes;

	/**
	 * Uses 32 characters for the client ID and 48 for the secret.
	 */
	public final void generate() {
		generate(32, 48);
	}

	/**
	 * Each call replaces any existing ID and secret with new strings from sbRndString.
	 */
	public final void generate(final int cliendIDlen, final int clientSecretlen) {
		FClientID = SBRandom.sbRndString(cliendIDlen);
		FClientSecret = SBRandom.sbRndString(clientSecretlen);
	}

	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		{String[] s0 = new String[1];ArrayHelper.fillEmpty(s0, 0);s0[0] = FClientID;SBUtils.releaseString(s0);FClientID = s0[0];}
		{String[] s0 = new String[1];ArrayHelper.fillEmpty(s0, 0);s0[0] = FClientSecret;SBUtils.releaseString(s0);FClientSecret = s0[0];}
		{String[] s0 = new String[1];ArrayHelper.fillEmpty(s0, 0);s0[0] = FName;SBUtils.releaseString(s0);FName = s0[0];}
		{String[] s0 = new String[1];ArrayHelper.fillEmpty(s0, 0);s0[0] = FRedirectURI;SBUtils.releaseString(s0);FRedirectURI = s0[0];}
		{Object[] o0 = new Object[]{FScopes};SBUtils.freeAndNil(o0);FScopes = (TElStringList)o0[0];}
		super.Destroy();
	}

	public String getClientID() {
		return FClientID;
	}

	public String getClientSecret() {
		return FClientSecret;
	}

	public String getName() {
		return FName;
	}

	public String getRedirectURI() {
		return FRedirectURI;
	}

	/**
	 * Returns the owned list itself, so callers change scopes in place; there is no setter, and
	 * Destroy frees the list.
	 */
	public TElStringList getScopes() {
		return FScopes;
	}

	public void setClientID(final String s) {
		FClientID = s;
	}

	public void setClientSecret(final String s) {
		FClientSecret = s;
	}

	public void setName(final String s) {
		FName = s;
	}

	public void setRedirectURI(final String s) {
		FRedirectURI = s;
	}

	public TElHTTPOAuth2ApplicationInfo() {
		FClientID = SBStrUtils.EmptyString;
		FClientSecret = SBStrUtils.EmptyString;
		FName = SBStrUtils.EmptyString;
		FRedirectURI = SBStrUtils.EmptyString;
		FScopes = new TElStringList();
	}

	/**
	 * name and redirectURI are stored as given; the ID and secret stay empty until generate or the
	 * setters fill them.
	 */
	public TElHTTPOAuth2ApplicationInfo(final String name, final String redirectURI) {
		super();
		FClientID = SBStrUtils.EmptyString;
		FClientSecret = SBStrUtils.EmptyString;
		FName = name;
		FRedirectURI = redirectURI;
		FScopes = new TElStringList();
	}

}
