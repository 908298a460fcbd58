/*
 * Shows an error message with a single acknowledgement button and tells a listener when it is
 * pressed. newInstance stores the origin code and the message in the arguments. onAttach reads
 * them back before onCreateDialog runs and chooses the listener by origin. onCreateDialog then
 * puts the message into the dialog_error layout. Pressing the button cancels the dialog and then
 * calls the listener with this fragment.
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

public class DialogErrorFragment extends DialogFragment {
    private DialogErrorFragmentListener listener;
    /**
     * 0 uses the attached context as listener and 1 the parent fragment; any other value fails in
     * onAttach.
     */
    private int origin;
    private String content;

    public interface DialogErrorFragmentListener {
        /**
         * Typed as DialogFragment, so the receiver gets this dialog without its concrete class.
         */
        void onPositiveClickDialogError(DialogFragment dialog);
    }

    public static DialogErrorFragment newInstance(int origin, String content) {
        DialogErrorFragment fragment = new DialogErrorFragment();

        Bundle args = new Bundle();
        args.putInt("origin", origin);
        args.putString("content", content);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogFragment);
        // Get the layout inflater
        LayoutInflater inflater = requireActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_error, null);
        TextView tvContent = view.findViewById(R.id.tv_content);
        // content is null if the fragment was attached without arguments.
        tvContent.setText(content);

        Button btOK = view.findViewById(R.id.bt_ok_not_autonomous);
        btOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogErrorFragment.this.getDialog().cancel();
                listener.onPositiveClickDialogError(DialogErrorFragment.this);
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
                content = getArguments().getString("content");
            }

            // Origin values other than 0 or 1 throw inside the try and leave through the catch
            // with the same message as a failed cast.
            if (origin == 0) {
                listener = (DialogErrorFragmentListener) context;
            } else if (origin == 1) {
                listener = (DialogErrorFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException();
            }

        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException("Callback must implement DialogErrorFragmentListener");
        }
    }
}
