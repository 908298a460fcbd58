/*
 * Shows a rename dialog prefilled with a document's current name, checks the edited name as the
 * user types, and reports the result to a listener. newInstance packs the caller's values into the
 * arguments. onAttach reads them back and picks the listener from the origin code, before
 * onCreateDialog builds the views that use them. The text watcher enables or disables the rename
 * button, while the click handler does a final duplicate check against the supplied list. The
 * keyboard is shown on resume and hidden on pause, on cancel and on a successful rename.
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.symedor.signply.Constants.Ctes;
import com.symedor.signply.R;
import com.symedor.signply.Util.Keyboard;

import java.util.ArrayList;

public class DialogRenameDocumentFragment extends DialogFragment {

    /**
     * Selects who receives callbacks: 0 for the host activity, 1 for the parent fragment; any
     * other value makes onAttach throw.
     */
    private int origin;
    private String name;
    private int position;
    /**
     * Existing names, compared case-insensitively on rename; a match blocks the rename and shows
     * an error.
     */
    private ArrayList<String> list;
    private DialogRenameFragmentListener listener;

    private Button button_rename;

    EditText et_name;
    TextView tv_error;

    /**
     * Values travel in the argument bundle so they survive the fragment being recreated; onAttach
     * reads them back under the same keys.
     */
    public static DialogRenameDocumentFragment newInstance(int origin, String Name, int position, ArrayList<String> list) {
        DialogRenameDocumentFragment dialog = new DialogRenameDocumentFragment();
        Bundle args = new Bundle();

        args.putInt("origin", origin);
        args.putString("name", Name);
        args.putInt("position", position);
        args.putStringArrayList("arrayList", list);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogFragment);

        // Get the layout inflater
        LayoutInflater inflater = requireActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        View view = inflater.inflate(R.layout.dialog_rename, null);

        et_name = view.findViewById(R.id.et_name);
        // The text is set before the watcher is attached below, so this starting name does not run
        // through the checks in afterTextChanged.
        et_name.setText(name);
        Keyboard.show(getContext(), et_name);

        tv_error = view.findViewById(R.id.tv_error);

        Button bt_cancel = view.findViewById(R.id.bt_cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Keyboard.hide(getContext(), et_name);
                getDialog().cancel();
                listener.onNegativeClickDialogRename(DialogRenameDocumentFragment.this);
            }
        });

        button_rename = view.findViewById(R.id.bt_rename);
        button_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nameNew = et_name.getText().toString().trim();

                boolean exists = false;
                // Case-insensitive scan. For example, with "Invoice" in the list, typing " INVOICE
                // " trims and lowercases to "invoice", matches, and shows the already-exists error
                // instead of renaming.
                for (String itemName : list) {
                    if (nameNew.toLowerCase().equals(itemName.toLowerCase())) {
                        exists = true;
                        break;
                    }
                }

                if (exists) {
                    showError(getString(R.string.dialog_rename_document_exits));
                } else {
                    // The dialog is closed before the listener runs, and the listener gets the
                    // trimmed name plus the untouched position so it can tell which item was
                    // renamed.
                    Keyboard.hide(getContext(), et_name);
                    getDialog().cancel();
                    listener.onPositiveClickDialogRename(DialogRenameDocumentFragment.this, nameNew, position);
                }
            }
        });

        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit clears a shown error first; afterTextChanged then decides whether to
                // show a new one.
                hideError();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String nameNew = editable.toString().trim();
                // Order of checks: empty text only disables the button, reserved characters show
                // an error, and a name equal to the current one ignoring case disables the button
                // without an error.
                if (nameNew.length() == 0) {
                    updateButtonRename(false);
                } else {
                    if (containsReservedChars(nameNew)) {
                        showError(getString(R.string.dialog_rename_document_chars) + " \\/:*?\"<>|");
                    } else {
                        if (nameNew.toLowerCase().equals(name.toLowerCase())) {
                            updateButtonRename(false);
                        } else {
                            updateButtonRename(true);
                        }
                    }
                }
            }
        });

        builder.setView(view);
        return builder.create();
    }

    /**
     * Returns true when the name contains any entry of Ctes.ReservedChars as a substring; null or
     * empty input counts as having none.
     */
    private boolean containsReservedChars(String name) {
        if (name == null || name.isEmpty()) return false;
        for (String s : Ctes.ReservedChars) {
            if (name.contains(s)) return true;
        }
        return false;
    }

    private void updateButtonRename(boolean valid) {
        if (valid) {
            button_rename.setTextColor(getResources().getColor(R.color.colorAzul3, null));
            button_rename.setEnabled(true);
        } else {
            button_rename.setTextColor(getResources().getColor(R.color.colorAzul4, null));
            button_rename.setEnabled(false);
        }
    }

    /**
     * Showing an error always disables the rename button, so the name cannot be submitted until
     * the text changes again.
     */
    private void showError(String error) {
        tv_error.setText(error);
        tv_error.setVisibility(View.VISIBLE);

        updateButtonRename(false);
    }

    private void hideError() {
        tv_error.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A non-matching origin throws a bare ClassCastException so it reaches the same catch as a
        // failed cast and is rethrown with one message.
        try {
            if (getArguments() != null) {
                origin = getArguments().getInt("origin");
                name = getArguments().getString("name");
                position = getArguments().getInt("position");
                list = getArguments().getStringArrayList("arrayList");
            }

            // 0: the host activity is the listener, 1: the parent fragment is
            if (origin == 0) {
                listener = (DialogRenameFragmentListener) context;
            } else if (origin == 1) {
                listener = (DialogRenameFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException();
            }
        } catch (ClassCastException e) {
            throw new ClassCastException("Callback must implement DialogRenameFragmentListener");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Keyboard.hide(getContext(), et_name);
    }

    @Override
    public void onResume() {
        super.onResume();
        Keyboard.show(getContext(), et_name);
    }

    public interface DialogRenameFragmentListener {
        void onPositiveClickDialogRename(DialogRenameDocumentFragment dialog, String name, int position);

        void onNegativeClickDialogRename(DialogRenameDocumentFragment dialog);
    }
}
