/*
 * Registers the HTTP and LDAP certificate, CRL and OCSP retriever factories while holding a global
 * lock. getInstance lazily creates one shared RetrieverRegistry, and ensureInitialized calls
 * registerRetrieverFactories on it until a call succeeds. registerRetrieverFactories lazily
 * creates a global ChangeFlag and registers the factories whenever that flag's dirty field is set.
 * Both lazy creations check, take the lock, check again, and then pass the new object to
 * SBUtils.registerGlobalObject.
 */
package app.signing;

import obnorix.Base.SBUtils;
import obnorix.HTTP.Client.SBHTTPCRL;
import obnorix.HTTP.Client.SBHTTPCertRetriever;
import obnorix.HTTP.Client.SBHTTPOCSPClient;
import obnorix.LDAP.SBLDAPCRL;
import obnorix.LDAP.SBLDAPCertRetriever;

public final class RetrieverRegistry {
    public boolean initialized;

    public static void registerRetrieverFactories() {
        try {
            // The null test runs once without the lock and again under it, so concurrent callers
            // create only one ChangeFlag.
            if (Registry.registry == null) {
                SBUtils.acquireGlobalLock();
                Throwable error;
                try {
                    if (Registry.registry == null) {
                        SBUtils.registerGlobalObject(Registry.registry = new ChangeFlag());
                    }
                    error = null;
                } catch (Throwable th) {
                    error = th;
                }
                // The lock is released before any captured error is rethrown, so a failure inside
                // the locked block does not leave the lock held.
                SBUtils.releaseGlobalLock();
                if (error != null) {
                    throw error;
                }
            }
            // dirty is only read here. Each factory registration is tried on its own, and a
            // failure in one is swallowed without stopping the rest.
            if (Registry.registry.dirty) {
                try {
                    SBHTTPCertRetriever.registerHTTPCertificateRetrieverFactory();
                } catch (Throwable th2) {
                }
                try {
                    SBHTTPCRL.registerHTTPCRLRetrieverFactory();
                } catch (Throwable th3) {
                }
                try {
                    SBHTTPOCSPClient.registerHTTPOCSPClientFactory();
                } catch (Throwable th4) {
                }
                try {
                    SBLDAPCertRetriever.registerLDAPCertificateRetrieverFactory();
                } catch (Throwable th5) {
                }
                try {
                    SBLDAPCRL.registerLDAPCRLRetrieverFactory();
                } catch (Throwable th6) {
                }
            }
        } catch (Throwable th) {
            // rethrow lets a checked Throwable leave a method that declares no throws clause.
            throw rethrow(th);
        }
    }

    public static RetrieverRegistry getInstance() {
        try {
            if (ServiceHolder.sharedHandler == null) {
                SBUtils.acquireGlobalLock();
                Throwable error;
                try {
                    if (ServiceHolder.sharedHandler == null) {
                        SBUtils.registerGlobalObject(ServiceHolder.sharedHandler = new RetrieverRegistry());
                    }
                    error = null;
                } catch (Throwable th) {
                    error = th;
                }
                SBUtils.releaseGlobalLock();
                if (error != null) {
                    throw error;
                }
            }
            return ServiceHolder.sharedHandler;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public final void ensureInitialized() {
        try {
            // initialized is read outside and again inside the global lock, so registration runs
            // in only one thread at a time.
            if (!this.initialized) {
                SBUtils.acquireGlobalLock();
                Throwable error = null;
                try {
                    if (!this.initialized) {
                        // Registration failures are ignored; the flag then stays unset
                        try {
                            registerRetrieverFactories();
                            this.initialized = true;
                        } catch (Throwable th) {
                        }
                    }
                } catch (Throwable th) {
                    error = th;
                }
                SBUtils.releaseGlobalLock();
                if (error != null) {
                    throw error;
                }
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * The unchecked cast to T makes the compiler treat any Throwable as unchecked. The method
     * never returns normally; the RuntimeException return type lets callers write throw
     * rethrow(th).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
