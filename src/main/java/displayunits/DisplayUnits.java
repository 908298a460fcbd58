package displayunits;

import android.content.Context;

public abstract class DisplayUnits {

    /**
     * Converts density-independent pixels to pixels:
     * {@code px = densityDpi / 160 * dp}.
     *
     * @param context Used to read {@code DisplayMetrics.densityDpi}.
     * @param dp Value in density-independent pixels
     * @return Value in pixels
     */
    public static float dpToPx(Context context, float dp){

        // 160f forces float division. With densityDpi 480 and dp 10 the result is 30 px.
        return (dp*((context.getResources().getDisplayMetrics().densityDpi)/ 160f));
    }
}
