/*
 * Shows a message with retry and cancel buttons and reports the choice to a listener chosen by the
 * origin code. newInstance stores the origin and the message in the argument bundle. onAttach
 * reads them back and resolves the listener before onCreateDialog sets the message text. Each
 * button cancels the dialog first and then calls its listener method with this fragment.
 */
package com.symedor.signply.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.symedor.signply.R;

public class DialogRetryFragment extends DialogFragment {

    /**
     * 0 makes the host activity the listener and 1 the parent fragment; with no arguments it stays
     * 0.
     */
    private int origin;
    private String content;
    private DialogRetryFragmentListener listener;

    public static DialogRetryFragment newInstance(int origin, String content) {
        DialogRetryFragment dialog = new DialogRetryFragment();
        Bundle args = new Bundle();

        args.putInt("origin", origin);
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
        View view = inflater.inflate(R.layout.dialog_retry, null);

        TextView tv_content = view.findViewById(R.id.tv_content);
        tv_content.setText(content);

        Button button_retry = view.findViewById(R.id.bt_retry);
        // Both buttons close the dialog before notifying, so the dialog is already closed when the
        // listener method runs.
        button_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().cancel();
                listener.onRetryClickDialogRetry(DialogRetryFragment.this);
            }
        });

        Button button_cancel = view.findViewById(R.id.bt_cancel);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().cancel();
                listener.onCancelClickDialogRetry(DialogRetryFragment.this);
            }
        });

        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            if (getArguments() != null) {
                origin = getArguments().getInt("origin");
                content = getArguments().getString("content");
            }

            // 0: the host activity is the listener, 1: the parent fragment is
            if (origin == 0) {
                listener = (DialogRetryFragmentListener) context;
            } else if (origin == 1) {
                listener = (DialogRetryFragmentListener) getParentFragment();
            } else {
                // Unknown origin codes throw here so the catch below reports them with the same
                // message as a host that does not implement the interface.
                throw new ClassCastException();
            }
        } catch (ClassCastException e) {
            throw new ClassCastException("Callback must implement DialogRetryFragmentListener");
        }
    }

    /**
     * Implemented by whichever host the origin selects; both callbacks receive this fragment typed
     * as DialogFragment.
     */
    public interface DialogRetryFragmentListener {
        void onRetryClickDialogRetry(DialogFragment dialog);

        void onCancelClickDialogRetry(DialogFragment dialog);
    }
}
