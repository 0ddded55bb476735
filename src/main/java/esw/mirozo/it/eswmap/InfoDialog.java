/*
 * Shows one message in a dialog fragment. setMessage stores the text, and onCreateDialog later
 * builds an alert dialog showing it with a single OK button that only dismisses it.
 */
package esw.mirozo.it.eswmap;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Shows the message given to setMessage.
 */
public class InfoDialog extends DialogFragment {

    String message;

    /**
     * Must be called before the fragment is shown, because onCreateDialog reads the field while it
     * builds the dialog.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
