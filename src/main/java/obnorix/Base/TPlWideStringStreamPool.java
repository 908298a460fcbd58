/*
 * Pools TPlWideStringStream objects. createUnderlyingStream makes every stream the pool creates a
 * TPlWideStringStream, which is what lets acquireStream cast the result of internalAcquireStream.
 * releaseStream hands a stream back through internalReleaseStream.
 */
package obnorix.Base;

public class TPlWideStringStreamPool extends TPlCustomStringStreamPool {

  static {
    fpc_init_typed_consts_helper();
  }

  public TPlWideStringStreamPool() {
    super();
  }

  public final TPlWideStringStream acquireStream() {
    return (TPlWideStringStream) internalAcquireStream();
  }

  public final void releaseStream(final TPlWideStringStream s) {
    internalReleaseStream(s)
    ;
  }

  @Override
  public TPlCustomStringStream createUnderlyingStream() {
    return new TPlWideStringStream();
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
