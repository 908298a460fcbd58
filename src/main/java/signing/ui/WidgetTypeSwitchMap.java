/*
 * Maps SignplySDKWidgetType ordinals to switch case numbers: Manual gets 1 and every other slot
 * stays 0, which matches no case.
 */
package signing.ui;

import com.symedor.signplysdk.data.SignplySDKWidgetType;

/** Switch map over {@link SignplySDKWidgetType} ordinals. */
public abstract class WidgetTypeSwitchMap {
    public static final int[] $SwitchMap$com$symedor$signplysdk$data$SignplySDKWidgetType;

    static {
        int[] map = new int[SignplySDKWidgetType.values().length];
        // Catching NoSuchFieldError keeps class initialization from failing if Manual is absent at
        // runtime.
        try {
            map[SignplySDKWidgetType.Manual.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$com$symedor$signplysdk$data$SignplySDKWidgetType = map;
    }
}
