/*
 * Shows a message with a title and a single OK button, and notifies a listener when it is pressed.
 * newInstance puts the origin, title and content into the arguments. onAttach, called before
 * onCreateDialog, reads them into fields and picks the listener from the context or the parent
 * fragment according to origin. onCreateDialog then fills the dialog_ok layout from those fields,
 * and the button cancels the dialog before calling the listener.
 */
package com.symedor.signply.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.symedor.signply.R;

public class DialogOKFragment extends DialogFragment {
    private DialogOKFragmentListener listener;
    /**
     * 0 takes the listener from the attached context and 1 from the parent fragment; other values
     * are rejected in onAttach.
     */
    private int origin;
    private String title;
    private String content;

    public interface DialogOKFragmentListener {
        void onPositiveClickDialogOK(DialogFragment dialog);
    }

    public static DialogOKFragment newInstance(int origin, String title, String content) {
        DialogOKFragment fragment = new DialogOKFragment();

        Bundle args = new Bundle();
        args.putInt("origin", origin);
        args.putString("title", title);
        args.putString("content", content);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogFragment);
        // Get the layout inflater
        LayoutInflater inflater = requireActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_ok, null);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        // Null when no arguments were set, since onAttach only assigns these fields from a
        // non-null bundle.
        tvTitle.setText(title);
        TextView tvContent = view.findViewById(R.id.tv_content);
        tvContent.setText(content);
        Button btOK = view.findViewById(R.id.bt_ok_not_autonomous);
        btOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancelling comes before the callback, so the dialog is already closing when the
                // listener runs.
                DialogOKFragment.this.getDialog().cancel();
                listener.onPositiveClickDialogOK(DialogOKFragment.this);
            }
        });

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            if (getArguments() != null) {
                origin = getArguments().getInt("origin");
                title = getArguments().getString("title");
                content = getArguments().getString("content");
            }

            // Origins other than 0 or 1 throw a bare ClassCastException here, so they share the
            // catch's message with real cast failures.
            if (origin == 0) {
                listener = (DialogOKFragmentListener) context;
            } else if (origin == 1) {
                listener = (DialogOKFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException();
            }

        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException("Callback must implement DialogOKFragmentListener");
        }
    }

}
