/*
 * Shows a title and a message with no buttons or listener, and lets the caller replace the message
 * while it is visible. newInstance records the created instance in a static field. onAttach reads
 * the title and content from the arguments, and onCreateDialog keeps the content view for later
 * updates by setContent.
 */
package com.symedor.signply.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.symedor.signply.R;

public class ProgressDialogFragment extends DialogFragment {

    /**
     * Holds the most recently created instance; setContent only checks that it is non-null, not
     * that it is this dialog.
     */
    private static ProgressDialogFragment dialog;
    private String title;
    private String content;
    private TextView tvContent;

    public static ProgressDialogFragment newInstance(String title, String content) {
        dialog = new ProgressDialogFragment();
        Bundle args = new Bundle();

        args.putString("title", title);
        args.putString("content", content);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogFragment);

        // Get the layout inflater
        LayoutInflater inflater = requireActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        View view = inflater.inflate(R.layout.dialog_progress, null);

        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(title);

        tvContent = view.findViewById(R.id.tv_content);
        tvContent.setText(content);

        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getArguments() != null) {
            title = getArguments().getString("title");
            content = getArguments().getString("content");
        }
    }

    /**
     * Only changes the visible text. Calls with null content, or made before onCreateDialog has
     * set tvContent, are ignored, and the content field is never updated.
     */
    public void setContent(String content) {
        if (content != null && dialog != null && tvContent != null) {
            tvContent.setText(content);
        }
    }
}
