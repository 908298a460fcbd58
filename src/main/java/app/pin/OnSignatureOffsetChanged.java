/*
 * View event holding a packed Compose Offset in dragAmount; two events are equal when
 * Offset.equals_impl0 reports the offsets equal, and the hash follows the same value.
 */
package app.pin;

import androidx.compose.ui.geometry.Offset;

public final class OnSignatureOffsetChanged extends ViewEvent {
    
    public final long dragAmount;
    
    /**
     * Stores the long unchanged; no unpacking or validation happens here.
     */
    public OnSignatureOffsetChanged(long dragAmount) {
        super(0);
        this.dragAmount = dragAmount;
    }
    
    @Override
    public final boolean equals(Object other) {
        return this == other || (other instanceof OnSignatureOffsetChanged && Offset.equals_impl0(dragAmount, ((OnSignatureOffsetChanged)other).dragAmount));
    }

    @Override
    public final int hashCode() {
        return Offset.hashCode_impl(dragAmount);
    }

    @Override
    public final String toString() {
        return "OnSignatureOffsetChanged(dragAmount=" + Offset.toString_impl(dragAmount) + ")";
    }
}
