// A plain stand-in for the colour picker dialog (petrov.kristiyan.colorpicker, not on a reachable
// registry): a dialog with a title and one button per colour, in rows of `columns`; tapping a
// colour reports it and closes the dialog.
package petrov.kristiyan.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;

public class ColorPicker {

    public interface OnFastChooseColorListener {
        void setOnFastChooseColorListener(int position, int color);
        void onCancel();
    }

    private final Activity activity;
    private final LinearLayout layout;
    private final AppCompatTextView title;
    private OnFastChooseColorListener listener;
    /**
     * Empty until setColors is called, so show() adds no buttons; the library falls back to its
     * own palette.
     */
    private ArrayList<String> colors = new ArrayList<>();
    private int columns = 5;
    private int defaultColor;

    public ColorPicker(Activity activity) {
        this.activity = activity;
        layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        title = new AppCompatTextView(activity);
        title.setId(activity.getResources().getIdentifier("title", "id", activity.getPackageName()));
        layout.addView(title);
    }

    public View getDialogViewLayout() { return layout; }

    public ColorPicker setOnFastChooseColorListener(OnFastChooseColorListener listener) { this.listener = listener; return this; }
    public ColorPicker setTitle(String text) { title.setText(text); return this; }
    public ColorPicker setColumns(int columns) { this.columns = columns; return this; }
    public ColorPicker setColors(ArrayList<String> colors) { this.colors = colors; return this; }
    public ColorPicker setDefaultColorButton(int color) { this.defaultColor = color; return this; }
    /**
     * Ignored here, so buttons stay square; the library draws round colour buttons when this is
     * true.
     */
    public ColorPicker setRoundColorButton(boolean round) { return this; }
    /**
     * Ignored, since this stub has no OK or Cancel buttons, which the library shows unless they
     * are disabled.
     */
    public ColorPicker disableDefaultButtons(boolean disable) { return this; }

    public void show() {
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(layout)
                .setOnCancelListener(d -> { if (listener != null) listener.onCancel(); }).create();
        LinearLayout row = null;
        for (int i = 0; i < colors.size(); i++) {
            if (i % columns == 0) {
                row = new LinearLayout(activity);
                layout.addView(row);
            }
            final int position = i, color = Color.parseColor(colors.get(i));
            Button button = new Button(activity);
            button.setBackgroundColor(color);
            button.setText(color == defaultColor ? "\u2713" : "");
            button.setTextColor(Color.WHITE);
            button.setOnClickListener(v -> {
                if (listener != null) listener.setOnFastChooseColorListener(position, color);
                dialog.dismiss();
            });
            row.addView(button);
        }
        dialog.show();
    }
}
