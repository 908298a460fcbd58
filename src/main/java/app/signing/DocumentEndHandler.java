/*
 * On notify, calls fireDocumentEnd on the owning session's listener if one is set, and ignores the
 * source.
 */
package app.signing;

public final class DocumentEndHandler implements Callback {

	public final HttpsClientSession owner;

	@Override
	public final void notify(Object source) {
		if (owner.eventListener != null)
			owner.eventListener.fireDocumentEnd();
	}

	public DocumentEndHandler(HttpsClientSession that) {
		owner = that;
	}

}
