/*
 * Shows a two-button confirmation whose wording depends on how many integers the caller passes,
 * and hands that same list back to the listener when the positive button is pressed. newInstance
 * stores an origin code and the list in the fragment arguments. onAttach, which the framework
 * calls before onCreateDialog, copies them into fields and picks the listener. onCreateDialog then
 * builds the view from those fields. Either button cancels the dialog first and then calls the
 * listener.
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

import java.util.ArrayList;

public class DialogConfirmationDeleteDocumentFragment extends DialogFragment {
    private DialogConfirmationDeleteDocumentFragmentListener listener;
    /**
     * Selects where the listener comes from: 0 means the attached context, 1 the parent fragment.
     * It stays 0 when no arguments were set.
     */
    private int origin;
    /**
     * Returned unchanged to the positive callback; its size only chooses between the singular and
     * plural text.
     */
    private ArrayList<Integer> list;

    public interface DialogConfirmationDeleteDocumentFragmentListener {
        void onPositiveClickDialogConfirmationDeleteDocument(DialogConfirmationDeleteDocumentFragment dialog, ArrayList<Integer> list);
        void onNegativeClickDialogConfirmationDeleteDocument(DialogConfirmationDeleteDocumentFragment dialog);
    }

    /**
     * Keeping the values in the arguments bundle rather than in fields lets them be read again if
     * the framework recreates the fragment.
     */
    public static DialogConfirmationDeleteDocumentFragment newInstance(int origin, ArrayList<Integer> list) {
        DialogConfirmationDeleteDocumentFragment fragment = new DialogConfirmationDeleteDocumentFragment();

        Bundle args = new Bundle();
        args.putInt("origin", origin);
        args.putIntegerArrayList("arrayList", list);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogFragment);
        // Get the layout inflater
        LayoutInflater inflater = requireActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_exit_external, null);
        TextView tvContent = view.findViewById(R.id.tv_content);
        // A list of exactly one entry gets the singular text, and any other size, such as 0 or 2,
        // gets the plural text. The list must be non-null here, because size is called on it.
        if (list.size() == 1) tvContent.setText(R.string.dialog_confirmation_delete_content_one);
        else tvContent.setText(R.string.dialog_confirmation_delete_content_multi);
        Button btOK = view.findViewById(R.id.bt_ok_not_autonomous);
        btOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogConfirmationDeleteDocumentFragment.this.getDialog().cancel();
                listener.onPositiveClickDialogConfirmationDeleteDocument(DialogConfirmationDeleteDocumentFragment.this, list);
            }
        });
        Button btKO = view.findViewById(R.id.bt_ko);
        btKO.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogConfirmationDeleteDocumentFragment.this.getDialog().cancel();
                listener.onNegativeClickDialogConfirmationDeleteDocument(DialogConfirmationDeleteDocumentFragment.this);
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
                list = getArguments().getIntegerArrayList("arrayList");
            }

            // Any origin other than 0 or 1 throws here, and the catch below rethrows it with the
            // same message as a failed cast.
            if (origin == 0) {
                listener = (DialogConfirmationDeleteDocumentFragmentListener) context;
            } else if (origin == 1) {
                listener = (DialogConfirmationDeleteDocumentFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException();
            }

        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException("Callback must implement DialogConfirmationDeleteDocumentFragmentListener");
        }
    }
}
