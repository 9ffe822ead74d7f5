/*
 * Base activity that holds the download flow shared by both song lists. tryToDownloadSong stores
 * the song and then checks connectivity: on Wi-Fi it starts at once, on mobile data it first asks
 * for confirmation through ConfirmDownloadDialog, and with no connection it shows a toast. If
 * startDownload lacks write permission, it requests WRITE_EXTERNAL_STORAGE and retries from
 * onRequestPermissionsResult. The pending song is kept in songToDownload across these callbacks,
 * so only one pending download is tracked at a time.
 */
package com.quarivex.cancionero_prejuvenil.activities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.quarivex.cancionero_prejuvenil.database.entities.Song;
import com.quarivex.cancionero_prejuvenil.dialogs.ConfirmDownloadDialog;
import com.quarivex.cancionero_prejuvenil.media.MediaFetcherService;
import com.quarivex.cancionero_prejuvenil.media.NoWritePermissionException;
import com.quarivex.cancionero_prejuvenil.media.types.MediaStatus;

public class DownloadHandleActivity extends AppCompatActivity implements ConfirmDownloadDialog.ConfirmDownloadDialogListener {
    /**
     * This request code is matched in onRequestPermissionsResult. Results carrying any other code
     * are ignored.
     */
    private final static int REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Set by tryToDownloadSong and read later by startDownload, possibly after a dialog or a
     * permission prompt. A second call before then replaces it.
     */
    private Song songToDownload;


    /**
     * The dialog calls back into the hosting activity through the listener interface, which
     * resumes the flow with the stored song.
     */
    @Override
    public void onConfirmDownload(DialogFragment dialog) {
        startDownload();
    }

    @Override
    public void onCancelDownload(DialogFragment dialog) {
        // User touched the dialog's negative button
    }

    public void tryToDownloadSong(Song song) {
        this.songToDownload = song;

        // Switches over plain int codes. getConnectionType returns only these three values.
        switch (getConnectionType()) {
            case MOBILE_NETWORK:
                confirmDownload();
                break;
            case WIFI_NETWORK:
                startDownload();
                break;
            case UNKNOWN_NETWORK:
                Toast.makeText(getApplicationContext(), "No se puede descargar sin conexión a Internet", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * The status is checked again because this can run later, after the dialog or a permission
     * grant. A song in any other status is not started a second time.
     */
    protected void startDownload() {
        MediaStatus status = MediaFetcherService.getInstance().getSongMediaStatus(songToDownload);
        if (MediaStatus.NOT_DOWNLOADED == status
                || MediaStatus.ERROR == status) {
            try {
                MediaFetcherService.getInstance().startDownload(this.songToDownload, getApplicationContext());
            } catch (NoWritePermissionException nwpe) {
                // The permission result arrives later in onRequestPermissionsResult, which calls
                // startDownload again for the same stored song.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    private void confirmDownload() {
        DialogFragment dialog = new ConfirmDownloadDialog();
        dialog.show(getSupportFragmentManager(), "ConfirmDownloadDialog");
    }

    /**
     * Wi-Fi takes priority: when both networks are connected the result is WIFI_NETWORK, so no
     * confirmation dialog appears.
     */
    private int getConnectionType() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Devices without a given radio report no info for that network type
        if (wifiInfo != null && wifiInfo.isConnected()) {
            return WIFI_NETWORK;
        } else if (mobileInfo != null && mobileInfo.isConnected()) {
            return MOBILE_NETWORK;
        }
        return UNKNOWN_NETWORK;
    }

    /**
     * Plain int codes returned by getConnectionType. Any value outside these three matches no
     * case in tryToDownloadSong and does nothing.
     */
    private final int MOBILE_NETWORK = 0;
    private final int WIFI_NETWORK = 1;
    private final int UNKNOWN_NETWORK = -1;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE: {
                // An empty result array counts as a denial. Only a grant of the first requested
                // permission retries the download.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownload();
                } else {
                    Toast.makeText(getApplicationContext(), "Sin permisos para escribir en la memoria de su celular no se podrán descargar las canciones.", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            default: {
                // Not supposed to happen...
            }
        }
    }
}
