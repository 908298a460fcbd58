/*
 * View event wrapping a packed Compose Offset; value equality and hashing go through Offset's
 * static helpers on the long.
 */
package app.pin;

import androidx.compose.ui.geometry.Offset;

public final class OnSignatureRescaled extends ViewEvent {

    /**
     * Float x and y packed together; read them through Offset, not as a plain number.
     */
    public final long offset;

    public OnSignatureRescaled(long offset) {
        super(0);
        this.offset = offset;
    }

    @Override
    public final boolean equals(Object other) {
        return this == other || (other instanceof OnSignatureRescaled && Offset.equals_impl0(offset, ((OnSignatureRescaled)other).offset));
    }

    @Override
    public final int hashCode() {
        return Offset.hashCode_impl(offset);
    }

    @Override
    public final String toString() {
        return "OnSignatureRescaled(offset=" + Offset.toString_impl(offset) + ")";
    }
}
