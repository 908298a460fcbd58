/*
 * Shows a confirmation dialog with a caller-supplied title and message, and reports which of its
 * two buttons was pressed. newInstance packs the origin code, title and content into the arguments
 * bundle. onAttach, run by the framework before onCreateDialog, unpacks them into fields and
 * selects the listener. onCreateDialog fills the views from those fields. Each button cancels the
 * dialog before notifying the listener, passing this fragment so the receiver can tell which
 * dialog answered.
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

public class DialogConfirmationFragment extends DialogFragment {
    private DialogConfirmationFragmentListener listener;
    /**
     * 0 takes the listener from the attached context and 1 from the parent fragment; with no
     * arguments it stays 0.
     */
    private int origin;
    private String title;
    private String content;

    public interface DialogConfirmationFragmentListener {
        void onPositiveClickDialogConfirmation(DialogConfirmationFragment dialog);
        void onNegativeClickDialogConfirmation(DialogConfirmationFragment dialog);
    }

    public static DialogConfirmationFragment newInstance(int origin, String title, String content) {
        DialogConfirmationFragment fragment = new DialogConfirmationFragment();

        Bundle args = new Bundle();
        // Storing the values as arguments lets them be read again if the framework recreates the
        // fragment.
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

        View view = inflater.inflate(R.layout.dialog_confirmation, null);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        // Set from the arguments in onAttach; both title and content are null when the fragment
        // was created without arguments.
        tvTitle.setText(title);
        TextView tvContent = view.findViewById(R.id.tv_content);
        tvContent.setText(content);
        Button btKO = view.findViewById(R.id.bt_ko);
        btKO.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is cancelled before the callback, so it is already closing when the
                // listener runs.
                DialogConfirmationFragment.this.getDialog().cancel();
                listener.onNegativeClickDialogConfirmation(DialogConfirmationFragment.this);
            }
        });
        Button btOK = view.findViewById(R.id.bt_ok_not_autonomous);
        btOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogConfirmationFragment.this.getDialog().cancel();
                listener.onPositiveClickDialogConfirmation(DialogConfirmationFragment.this);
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

            // If the chosen source does not implement DialogConfirmationFragmentListener, the cast
            // fails, and origin values other than 0 or 1 throw directly. Both cases are caught and
            // rethrown with one message.
            if (origin == 0) {
                listener = (DialogConfirmationFragmentListener) context;
            } else if (origin == 1) {
                listener = (DialogConfirmationFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException();
            }

        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException("Callback must implement DialogConfirmationFragmentListener");
        }
    }
}
