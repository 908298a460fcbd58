/*
 * Shows a one-button notice and tells the host activity when the button is pressed. Unlike the
 * other dialogs it takes no arguments and has no origin code, so onAttach always casts the
 * attached context to the listener.
 */
package com.symedor.signply.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.symedor.signply.R;

public class DialogTimeExceededSignedFragment extends DialogFragment {

    private DialogTimeExceededSignedFragmentListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogFragment);

        // Get the layout inflater
        LayoutInflater inflater = requireActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        View view = inflater.inflate(R.layout.dialog_time_exceeded_signed, null);

        Button button_ok = view.findViewById(R.id.bt_ok_not_autonomous);
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog before notifying the activity, which receives this fragment as
                // the argument.
                getDialog().cancel();
                listener.onPositiveClickDialogTimeExceededSigned(DialogTimeExceededSignedFragment.this);
            }
        });

        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A context that does not implement the interface fails the cast here and is rethrown
            // with the activity's name in the message.
            listener = (DialogTimeExceededSignedFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement DialogTimeExceededSignedFragmentListener");
        }
    }

    public interface DialogTimeExceededSignedFragmentListener {
        void onPositiveClickDialogTimeExceededSigned(DialogFragment dialog);
    }
}
