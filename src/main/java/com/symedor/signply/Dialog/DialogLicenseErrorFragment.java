/*
 * Shows a license error whose text and visible button row depend on an origin code, and forwards
 * button presses to the attached context. newInstance stores the origin and a message in the
 * arguments. onAttach copies them into fields before onCreateDialog, which picks the text and
 * which row to show. Whatever the origin, the listener is the attached context, never a parent
 * fragment. Both OK buttons lead to the same positive callback, and the third button has its own
 * callback.
 */
package com.symedor.signply.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.symedor.signply.R;

public class DialogLicenseErrorFragment extends DialogFragment {
    private DialogLicenseErrorFragmentListener listener;
    /**
     * Here origin does not choose the listener; it only selects the text and the button row in
     * onCreateDialog.
     */
    private int origin;
    /**
     * Holds the argument stored under the key content.
     */
    private String error;

    public interface DialogLicenseErrorFragmentListener {
        void onPlayStoreClickDialogLicenseError(DialogLicenseErrorFragment dialog);
        void onPositiveClickDialogLicenseError(DialogLicenseErrorFragment dialog);
    }

    public static DialogLicenseErrorFragment newInstance(int origin, String content) {
        DialogLicenseErrorFragment fragment = new DialogLicenseErrorFragment();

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

        View view = inflater.inflate(R.layout.dialog_license_error, null);
        TextView tvContent = view.findViewById(R.id.tv_content);
        LinearLayout llAutonomous = view.findViewById(R.id.ll_autonomous);
        LinearLayout llNotAutonomous = view.findViewById(R.id.ll_not_autonomous);
        // With origin 0, only the built-in text is shown and the autonomous row is made visible.
        // With origin 1, the passed message comes first, then a line break and the second text,
        // and the other row is shown; for example, message X gives X on the first line. Any other
        // origin changes neither the text nor the visibility, leaving the layout's defaults.
        if (origin == 0) {
            tvContent.setText(getString(R.string.dialog_license_error_content_autonomous));
            llAutonomous.setVisibility(View.VISIBLE);
        } else if (origin == 1) {
            tvContent.setText(error + "\n" + getString(R.string.dialog_license_error_content_not_autonomous));
            llNotAutonomous.setVisibility(View.VISIBLE);
        }
        // Listeners are attached to all three buttons, whichever row is visible.
        Button btPlayStore = view.findViewById(R.id.bt_play_store);
        btPlayStore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogLicenseErrorFragment.this.getDialog().cancel();
                listener.onPlayStoreClickDialogLicenseError(DialogLicenseErrorFragment.this);
            }
        });
        Button btAOK = view.findViewById(R.id.bt_ok_autonomous);
        btAOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogLicenseErrorFragment.this.getDialog().cancel();
                listener.onPositiveClickDialogLicenseError(DialogLicenseErrorFragment.this);
            }
        });
        Button btNAOK = view.findViewById(R.id.bt_ok_not_autonomous);
        btNAOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogLicenseErrorFragment.this.getDialog().cancel();
                listener.onPositiveClickDialogLicenseError(DialogLicenseErrorFragment.this);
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
                error = getArguments().getString("content");
            }

            // Only a failed cast reaches the catch; no origin value is rejected here.
            listener = (DialogLicenseErrorFragmentListener) context;

        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException("Callback must implement DialogLicenseErrorFragmentListener");
        }
    }
}
