package com.quarivex.cancionero_prejuvenil.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Asks before downloading a song over a cellular connection. The host activity must implement
 * ConfirmDownloadDialogListener.
 */
public class ConfirmDownloadDialog extends DialogFragment {

    public interface ConfirmDownloadDialogListener {
        void onConfirmDownload(DialogFragment dialog);
        void onCancelDownload(DialogFragment dialog);
    }

    /**
     * This is set in onAttach. The button handlers assume the dialog is attached before either
     * button is pressed.
     */
    ConfirmDownloadDialogListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Both buttons pass this fragment to the host, so the host decides whether to start the
        // download.
        builder
            .setTitle("Descargar sin WIFI")
            .setMessage("Realizar la descarga por conexión celular podría costarte dinero. ¿Estás seguro de querer descargar la canción?")
            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mListener.onCancelDownload(ConfirmDownloadDialog.this);
                }
            })
            .setPositiveButton("Si, descargar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mListener.onConfirmDownload(ConfirmDownloadDialog.this);
                }
            });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    // Override the Fragment.onAttach() method to instantiate the ConfirmDownloadDialogListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the ConfirmDownloadDialogListener so we can send events to the host
            mListener = (ConfirmDownloadDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement ConfirmDownloadDialogListener");
        }
    }

}
