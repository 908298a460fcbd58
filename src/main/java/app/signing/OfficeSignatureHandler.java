/*
 * Removes or verifies signatures in a document held by the base component, working on its shared
 * document, labels, buffer and autoRefresh state. Removal opens the document with true, resolves a
 * label to a signature index, deletes that signature and always calls refreshDocument with the
 * outcome. Verification opens the document with auto-refresh briefly off, validates every
 * signature and applies the options of the last label entry. It always ends with endEdit and
 * flushDocument. In both operations an OperationException passes through unchanged, and any other
 * exception goes to wrapAndThrow.
 */
package app.signing;

public final class OfficeSignatureHandler extends OfficeSignatureComponent {
  public final void removeSignature(String pos) {
    boolean success = false;
    try {
      buffer = ValueUtils.resizeBytes(0, (byte[])null);

      resetSelection();
      openDocument(true);
      try {
        // The label name is converted with toSequenceName before lookup, and a negative result
        // means no such label exists.
        int num = labels.indexOfName(CodecUtils.toSequenceName(pos));
        if (num < 0) {
          ValueUtils.throwHexError(0x10_0001, "Invalid entity label");
        }
        else {
          if (num < -1 || num >= document.getSignatureHandlerCount()) {
            ValueUtils.throwError("Failed to load signature data");
          }

          if (num >= 0) {
            document.removeSignature(num);
          }
          else {
            while (document.getSignatureHandlerCount() > 0) {
              document.removeSignature(document.getSignatureHandlerCount() - 1);
            }
          }
          success = true;
        }
      }
      finally {
        // Runs even when the lookup or removal throws, and success tells it whether a signature
        // was actually removed.
        refreshDocument(success);
      }
    }
    catch (OperationException ex) {
      throw ex;
    }
    catch (Exception ex) {
      CodeUtils.wrapAndThrow(ex, "Operation failed");
    }
  }

  public final void verifySignatures() {
    try {
      hasSignatures = false;
      resetSelection();

      // auto-refresh is off only while the document opens, and the finally block restores the
      // earlier value even if openDocument throws.
      boolean prevAuto = autoRefresh;
      autoRefresh = false;
      try {
        openDocument(false);
      }
      finally {
        autoRefresh = prevAuto;
      }

      try {
        hasSignatures = (document.getSignatureHandlerCount() > 0);

        int len = document.getSignatureHandlerCount();

        for (int i = 0; i < len; i++) {
          validateSignature(i);
        }

        if (labels.items.size() > 0) {
          // The last label entry becomes the current configuration, and its policy tag and name
          // are joined with a colon for applyOptions.
          currentConfig = labels.getEntry(labels.items.size() - 1);
          resetSelection();
          applyOptions(CodecUtils.joinWithColon(currentConfig.policyTag, currentConfig.policyName), 0x4_0000);
        }
      }
      finally {
        endEdit(false);
        flushDocument();
      }
    }
    catch (OperationException ex) {
      throw ex;
    }
    catch (Exception ex) {
      CodeUtils.wrapAndThrow(ex, "Operation failed");
    }
  }

  public OfficeSignatureHandler(Object value, Object par) {
    super(value, par);
    // The creating object becomes the listener only when it implements DocumentLoadedListener, and
    // otherwise listener is left as it was.
    if (value instanceof DocumentLoadedListener) {
      listener = (DocumentLoadedListener)value;
    }
    componentName = "OfficeVerifier";
    autoRefresh = true;
  }

  @Override
  public final void checkCancel(boolean[] cancel) {
    if (listener != null) {
      ((listener instanceof DocumentLoadedListener) ? (DocumentLoadedListener)listener : null).fireDocumentLoaded(cancel);
    }
  }
}
