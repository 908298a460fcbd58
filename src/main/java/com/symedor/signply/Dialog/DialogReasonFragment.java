/*
 * Collects a free-text reason and returns it, with a caller-given position, to a listener chosen
 * by an origin code. newInstance stores the origin and position in the arguments. onAttach reads
 * them and picks the listener from the context or the parent fragment. onCreateDialog sets the
 * title by origin, adds a text watcher that enables OK only for long enough input, and wires both
 * buttons. The soft keyboard is shown when the dialog is built and on resume, and hidden on pause
 * and before either button's callback.
 */
package com.symedor.signply.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.symedor.signply.R;
import com.symedor.signply.Util.Keyboard;

public class DialogReasonFragment extends DialogFragment {
    private DialogReasonFragmentListener listener;
    private int origin;
    /**
     * Not used by the dialog itself; it is passed back unchanged to both callbacks so the caller
     * can match the answer to its request.
     */
    private int position;
    /**
     * Assigned in onCreateDialog and read again by onPause and onResume, which the framework calls
     * after the dialog has been created.
     */
    EditText et_reason;

    public interface DialogReasonFragmentListener {
        void onPositiveClickDialogReason(DialogFragment dialog, String reason, int position);
        void onNegativeClickDialogReason(DialogFragment dialog, int position);
    }

    public static DialogReasonFragment newInstance(int origin, int position) {
        DialogReasonFragment fragment = new DialogReasonFragment();

        Bundle args = new Bundle();
        args.putInt("origin", origin);
        args.putInt("position", position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogFragment);
        // Get the layout inflater
        LayoutInflater inflater = requireActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_reason, null);

        TextView tvTitle = view.findViewById(R.id.tv_title);
        // onAttach accepts only origins 0 and 1, so one of these two titles is always set.
        if (origin == 0) tvTitle.setText(R.string.dialog_reason_reject);
        else if (origin == 1) tvTitle.setText(R.string.dialog_reason_delete);
        et_reason = view.findViewById(R.id.et_reason);

        Keyboard.show(getContext(), et_reason);

        Button button_ok = view.findViewById(R.id.bt_ok_not_autonomous);
        Button buttonCancel = view.findViewById(R.id.bt_cancel);

        et_reason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Carriage returns and line feeds are removed before counting, and OK is enabled
                // only above 3 characters. For example, ab, a line break, then cd counts 4 and
                // enables OK, while abc counts 3 and disables it. Spaces still count.
                int l = s.toString().replaceAll("(\\r|\\n)", "").length();
                if (l > 3) {
                    button_ok.setTextColor(getResources().getColor(R.color.colorAzul3, null));
                    button_ok.setEnabled(true);
                } else {
                    button_ok.setTextColor(getResources().getColor(R.color.colorAzul4, null));
                    button_ok.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        button_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Keyboard.hide(getContext(), et_reason);
                DialogReasonFragment.this.getDialog().cancel();
                // Each carriage return and each line feed becomes one space, so a carriage return
                // followed by a line feed turns into two spaces; otherwise the text is sent as
                // typed.
                listener.onPositiveClickDialogReason(
                        DialogReasonFragment.this,
                        String.valueOf(et_reason.getText().toString().replaceAll("(\\r|\\n)", " ")),
                        position);
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Keyboard.hide(getContext(), et_reason);
                DialogReasonFragment.this.getDialog().cancel();
                listener.onNegativeClickDialogReason(DialogReasonFragment.this, position);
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
                position = getArguments().getInt("position");
            }

            // Origins other than 0 or 1 throw here and reach the catch, which rethrows them with
            // the same message as a failed cast.
            if (origin == 0) {
                listener = (DialogReasonFragmentListener) context;
            } else if (origin == 1) {
                listener = (DialogReasonFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException();
            }

        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException("Callback must implement DialogReasonFragmentListener");
        }
    }

    /**
     * Hiding here and showing again in onResume keeps the keyboard in step with the dialog leaving
     * and returning to the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        Keyboard.hide(getContext(), et_reason);
    }

    @Override
    public void onResume() {
        super.onResume();

        Keyboard.show(getContext(), et_reason);
    }
}
