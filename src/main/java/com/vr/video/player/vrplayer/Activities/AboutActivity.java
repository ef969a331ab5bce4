/*
 * Shows the app's name followed by its installed versionName beneath a toolbar whose back arrow
 * acts like the system back key. The toolbar backdrop takes the theme colour stored as an index in
 * the "COLOR" preferences, and it is repainted on every resume.
 */
package com.vr.video.player.vrplayer.Activities;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vr.video.player.vrplayer.R;

//shows the app's name and version
public class AboutActivity extends AppCompatActivity {

    /**
     * Preferences file "COLOR", whose int "color" is an index into colors (0 to 29); it is written
     * elsewhere and only read here.
     */
    SharedPreferences prefs;
    ImageView backView;

    //colors for the theme
    Integer[] colors = {R.color.royal_blue, R.color.light_blue, R.color.sky_blue, R.color.blue, R.color.royal_green,
            R.color.forest_green, R.color.light_green, R.color.green, R.color.lime, R.color.brown,
            R.color.dark_brown, R.color.indigo, R.color.purple, R.color.deep_purple, R.color.light_pink,
            R.color.pink, R.color.royal_pink, R.color.royal_orange, R.color.orange, R.color.red,
            R.color.dark_red, R.color.yellow, R.color.amber, R.color.white, R.color.black,
            R.color.gray, R.color.dark_gray, R.color.light_gray, R.color.dark_magenta, android.R.color.transparent};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_about);

        // Uses the same file and key as the settings and launcher screens, so all screens share
        // one theme index.
        prefs = getSharedPreferences("COLOR", MODE_PRIVATE);
        backView = (ImageView) findViewById(R.id.toolBack);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.about);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The navigation arrow calls onBackPressed, so it behaves exactly like the device back key
        // and closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // If the package lookup fails, the string stays empty and the label shows the app name
        // followed by a trailing space.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.version)).setText(getString(R.string.app_name) + " " + version);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return, so a colour picked while this screen is in the
        // back stack shows at once. The default 24 is R.color.black, and a stored value outside 0
        // to 29 would overflow the array.
        backView.setBackgroundColor(getResources().getColor(colors[prefs.getInt("color", 24)]));
    }
}
