package obnorix.HTTP;
import app.crypto.support.Copyable;

/**
 * Frame of TElCookieManager.getCookiesForURL shared with its nested cookieOrder; it holds no locals.
 */
final class CookieMgrGetCookiesForURLNestedVars extends Copyable {

	public CookieMgrGetCookiesForURLNestedVars() { }
}
