/*
 * Shows the About screen: a toolbar with an Up arrow, four web links and the app version label.
 * Each link is an HTML anchor rendered into a TextView, and LinkMovementMethod lets the anchor
 * respond to taps. Pressing Up is handled like Back.
 */
package com.quarivex.cancionero_prejuvenil.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quarivex.cancionero_prejuvenil.BuildConfig;
import com.quarivex.cancionero_prejuvenil.R;

public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() relies on setSupportActionBar having run on the line before.
        // Reordering these calls would leave no action bar to configure.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) this.findViewById(R.id.website_link)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) this.findViewById(R.id.website_link)).setText(Html.fromHtml("<a href=\"https://www.musicaparalatransformacion.com/\">Sitio Oficial</a>"));

        ((TextView) this.findViewById(R.id.facebook_link)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) this.findViewById(R.id.facebook_link)).setText(Html.fromHtml("<a href=\"https://www.facebook.com/ProyectoDeMediosParaLaTransformacion\">Facebook</a>"));

        ((TextView) this.findViewById(R.id.youtube_link)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) this.findViewById(R.id.youtube_link)).setText(Html.fromHtml("<a href=\"https://www.youtube.com/channel/UCnldhlFzPYJTmon_USlrBSg\">Youtube</a>"));

        ((TextView) this.findViewById(R.id.soundcloud_link)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) this.findViewById(R.id.soundcloud_link)).setText(Html.fromHtml("<a href=\"https://soundcloud.com/proyecto-medios-ecuador\">Soundcloud</a>"));

        ((TextView) this.findViewById(R.id.text_version)).setText("Cancionero Prejuvenil v " + BuildConfig.VERSION_NAME);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's Up arrow. It is routed to onBackPressed, so Up
        // returns to whatever screen opened this one. Other items fall through to the default
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
