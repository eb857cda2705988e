/*
 * Shows one notifications switch and keeps it in step with the private "Setting" preferences and a
 * messaging topic. The switch's starting state is read from the stored SUB_NEWS value. Each toggle
 * writes the new state back as the string "true" or "false" and then subscribes to or unsubscribes
 * from GlobalC. The action bar's up arrow closes the screen.
 */
package com.soldafen.freespinsrewards.global.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.soldafen.freespinsrewards.global.R;

public class SettingsActivity extends AppCompatActivity {

    SwitchCompat settingsNotification;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences shared = getSharedPreferences("Setting", MODE_PRIVATE);

        settingsNotification = findViewById(R.id.settingsNotification);
        // SUB_NEWS holds a string, not a boolean, and a missing key reads as "true", so the switch
        // starts checked when nothing has been stored yet.
        settingsNotification.setChecked(shared.getString("SUB_NEWS", "true").equals("true"));

        // The notifications switch keeps SUB_NEWS and follows it with the GlobalC topic.
        settingsNotification.setOnCheckedChangeListener((button, isChecked) -> {
            // The choice is saved before the topic call, so the stored value changes even when the
            // messaging call below throws.
            shared.edit().putString("SUB_NEWS", String.valueOf(isChecked)).apply();
            try {
                if (isChecked) {
                    FirebaseMessaging.getInstance().subscribeToTopic("GlobalC");
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("GlobalC");
                }
            } catch (IllegalStateException ex) {

                // The exception is only logged, and the switch and the saved value keep the new
                // state either way.
                ex.printStackTrace();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow turned on in onCreate arrives as android.R.id.home; the super call still
        // runs, so the returned value is the default one.
        if (item.getItemId() == android.R.id.home) finish();

        return super.onOptionsItemSelected(item);
    }
}
