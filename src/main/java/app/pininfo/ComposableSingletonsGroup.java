/*
 * Builds seven shared Compose lambdas once, when the class is initialized, each wrapping the
 * singleton `instance` of a content object from this package through
 * `ComposableLambdaKt.composableLambdaInstance`. Composition code reads these static fields, so
 * the same lambda object is reused on every pass instead of a new one being created.
 */
package app.pininfo;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ComposableSingletonsGroup {

    /**
     * The integer is the key the runtime uses to identify this lambda, and `false` builds it
     * untracked; each sibling field needs its own distinct key.
     */
    public static final ComposableLambda lambdaA = ComposableLambdaKt.composableLambdaInstance(-672468577, false, PinInfoHeader.instance);

    public static final ComposableLambda lambdaB = ComposableLambdaKt.composableLambdaInstance(-1410482688, false, PinInfoSubtitle.instance);

    public static final ComposableLambda lambdaC = ComposableLambdaKt.composableLambdaInstance(677851675, false, PinInfoLabel.instance);

    public static final ComposableLambda lambdaD = ComposableLambdaKt.composableLambdaInstance(-1964012871, false, PinInfoNfcWarning.instance);

    public static final ComposableLambda lambdaE = ComposableLambdaKt.composableLambdaInstance(-1234825877, false, PinInfoCard.instance);

    public static final ComposableLambda lambdaF = ComposableLambdaKt.composableLambdaInstance(883794214, false, PinInfoNoteItem.instance);

    public static final ComposableLambda lambdaG = ComposableLambdaKt.composableLambdaInstance(945881103, false, PinInfoVibrateItem.instance);
}
