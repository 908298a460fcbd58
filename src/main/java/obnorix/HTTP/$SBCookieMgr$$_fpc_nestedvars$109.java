package obnorix.HTTP;
import app.crypto.support.Copyable;

/**
 * Frame of TElCookieManager.getCookiesForURL shared with its nested cookieOrder; it holds no locals.
 */
final class $SBCookieMgr$$_fpc_nestedvars$109 extends Copyable {

	public $SBCookieMgr$$_fpc_nestedvars$109() { }
}
