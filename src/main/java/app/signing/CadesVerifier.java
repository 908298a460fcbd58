/*
 * Loads a CAdES document, validates some of its signature entries, then makes the last entry the
 * current signature and loads it. The constructor takes the owner as event listener when it
 * implements SignEventsExt, and it marks the component loaded. reset5 marks it loaded again after
 * the base reset. Failures other than OperationException are rewrapped with a message, and close2
 * runs on every exit from the inner block.
 */
package app.signing;

import obnorix.Base.SBBaseClasses;

public final class CadesVerifier extends AbstractCadesDocument {
    public CadesVerifier(Object owner, Object documentHandler) {
        super(owner, documentHandler);
        if (owner instanceof SignEventsExt)
            this.eventListener = (SignEventsExt) owner;
        this.componentName = "CAdESVerifier";
        this.markLoaded();
    }

    @Override
    public final void setProperty(String propertyName, String propertyValue) {
        super.setProperty(propertyName, propertyValue);
    }

    @Override
    public final String getProperty(String propertyName) {
        return super.getProperty(propertyName);
    }

    @Override
    public final void reset5() throws ClassNotFoundException {
        super.reset5();
        this.loaded = true;
    }

    public final void markLoaded() {
        this.loaded = true;
    }

    public final void loadDocument() {
        try {
            this.buffer = ValueUtils.resizeBytes(0, (byte[]) null);
            this.clearLoadState();
            this.load(true);

            try {
                this.loading = true;

                int i = 0;
                // Every entry is reset before any is validated, so the state test in the next loop
                // reads states produced after resetState.
                for (int cnt = this.entries.items.size(); i < cnt; ++i) {
                    ((ChildEntryList) this.entries).get2(i).resetState();
                }

                i = 0;

                // The count is read once, so any entries appended during validation would not be
                // visited.
                for (int cnt = this.entries.items.size(); i < cnt; ++i) {
                    final ChildEntry entry = ((ChildEntryList) this.entries).get2(i);
                    boolean validate = false;
                    // An entry is validated in three cases: its reference is empty, it is of kind
                    // 3 and deep timestamp validation is off, or it is of kind 2 with state 1. All
                    // other entries are skipped.
                    if (ValueUtils.isNullOrEmpty(
                            entry.reference) || (!this.deepTimestampValidation
                                    && entry.kind == 3)) {
                        validate = true;
                    } else if (entry.kind == 2 && entry.state == 1) {
                        validate = true;
                    }
                    if (validate) {
                        this.validateEntry(i);
                    }
                }

                if (this.entries.items.size() > 0) {
                    // The last entry becomes the current signature; when there are no entries,
                    // nothing is loaded.
                    this.currentSignature = this.entries
                            .getEntry(this.entries.items.size() - 1);
                    this.clearLoadState();
                    this.loadSignature(CodecUtils.joinWithColon(
                            this.currentSignature.policyTag,
                            this.currentSignature.policyName), 65536);
                }
            } catch (CancelledException e) {
                // A cancellation is rethrown only when the default handler returns true. Otherwise
                // the load ends without an error, though close2 still runs.
                if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                    throw e;
                }
            } catch (OperationException e2) {
                throw e2;
            } catch (Exception e) {
                CodeUtils.throwWithMessage(e, "Failed to load the file");
                throw null;
            } finally {
                this.close2(false);
            }
        } catch (OperationException e) {
            throw e;
        } catch (Exception e) {
            CodeUtils.throwWithMessage(e, "Operation failed");
            throw null;
        }
    }
}
