/*
 * Validation listener with one more callback, which receives an index, certificate bytes and a
 * path.
 */
package app.signing;

public interface ChainElementStoreListener extends ValidationListener {

	public abstract void fireChainElementStore(int index, byte[] cert, String[] path);

}
