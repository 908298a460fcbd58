/*
 * Declares a Copyable subclass with no fields and no behavior of its own.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class MessagesFrameB extends Copyable {

	public MessagesFrameB() {}
}
