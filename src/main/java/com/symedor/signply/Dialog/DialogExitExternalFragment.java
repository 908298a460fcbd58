/*
 * Shows a two-button dialog that takes no arguments, and reports which button was pressed to the
 * context it is attached to. onAttach casts that context to the listener interface before
 * onCreateDialog runs. Each button cancels the dialog and then calls the matching listener method
 * with this fragment. It has no origin code, so a parent fragment is never used as listener.
 */
package com.symedor.signply.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.symedor.signply.R;

public class DialogExitExternalFragment extends DialogFragment {
    /**
     * Always the attached context; it is set in onAttach and used by both button handlers.
     */
    private DialogExitExternalFragmentListener listener;

    public interface DialogExitExternalFragmentListener {
        void onPositiveClickDialogExitExternal(DialogFragment dialog);
        void onNegativeClickDialogExitExternal(DialogFragment dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogFragment);
        // Get the layout inflater
        LayoutInflater inflater = requireActivity().getLayoutInflater();

        // dialog_exit_external supplies bt_ok_not_autonomous and bt_ko, and the message text is
        // whatever the layout itself defines.
        View view = inflater.inflate(R.layout.dialog_exit_external, null);
        Button btOK = view.findViewById(R.id.bt_ok_not_autonomous);
        btOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogExitExternalFragment.this.getDialog().cancel();
                listener.onPositiveClickDialogExitExternal(DialogExitExternalFragment.this);
            }
        });
        Button btKO = view.findViewById(R.id.bt_ko);
        btKO.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogExitExternalFragment.this.getDialog().cancel();
                listener.onNegativeClickDialogExitExternal(DialogExitExternalFragment.this);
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
            // A context that does not implement the interface makes the cast fail, and the catch
            // rethrows it with the activity's string form in the message.
            listener = (DialogExitExternalFragmentListener) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(getActivity().toString() + " must implement DialogExitExternalFragmentListener");
        }
    }
}
