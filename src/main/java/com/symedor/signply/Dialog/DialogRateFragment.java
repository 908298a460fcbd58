/*
 * Shows a three-button dialog and reports which button was pressed to the context it is attached
 * to. onAttach casts that context to the listener interface before onCreateDialog runs.
 * onCreateDialog wires each button to cancel the dialog and then call its own listener method with
 * this fragment. The dialog takes no arguments and has no origin code, so the listener never comes
 * from a parent fragment.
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

public class DialogRateFragment extends DialogFragment {
    /**
     * Set only in onAttach from the attached context, and shared by the three click handlers.
     */
    private DialogRateFragmentListener listener;

    public interface DialogRateFragmentListener {
        void onRateClickDialogRate(DialogFragment dialog);
        void onNotClickDialogRate(DialogFragment dialog);
        void onLaterClickDialogRate(DialogFragment dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogFragment);
        // Get the layout inflater
        LayoutInflater inflater = requireActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_rate, null);
        Button btRate = view.findViewById(R.id.bt_rate);
        btRate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each handler cancels before calling back, so the dialog is already closing when
                // the listener acts.
                DialogRateFragment.this.getDialog().cancel();
                listener.onRateClickDialogRate(DialogRateFragment.this);
            }
        });
        Button btNot = view.findViewById(R.id.bt_not);
        btNot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogRateFragment.this.getDialog().cancel();
                listener.onNotClickDialogRate(DialogRateFragment.this);
            }
        });
        Button btLater = view.findViewById(R.id.bt_later);
        btLater.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogRateFragment.this.getDialog().cancel();
                listener.onLaterClickDialogRate(DialogRateFragment.this);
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
            // If the context does not implement the interface, the cast fails and the catch
            // rethrows it naming the activity.
            listener = (DialogRateFragmentListener) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(getActivity().toString() + " must implement DialogRateFragmentListener");
        }
    }
}
