/*
 * View event carrying a Compose IntSize as its packed long, with equality, hashing and text all
 * delegated to IntSize's static helpers.
 */
package app.pin;

import androidx.compose.ui.unit.IntSize;

public final class OnSignatureParentPositioned extends ViewEvent {
    
    /**
     * IntSize packs the width and height ints into this one long.
     */
    public final long size;
    
    public OnSignatureParentPositioned(long size) {
        super(0);
        this.size = size;
    }
    
    @Override
    public final boolean equals(Object other) {
        return this == other || (other instanceof OnSignatureParentPositioned && IntSize.equals_impl0(size, ((OnSignatureParentPositioned)other).size));
    }

    @Override
    public final int hashCode() {
        return IntSize.hashCode_impl(size);
    }

    @Override
    public final String toString() {
        // Prints through IntSize, e.g. a 100 by 50 size shows as size=100 x 50.
        return "OnSignatureParentPositioned(size=" + IntSize.toString_impl(size) + ")";
    }
}
