/*
 * Shows one reward entry passed in through the intent and lets the user claim it after a
 * countdown. The claim button stays disabled for 10 seconds while a CountDownTimer updates its
 * label. Once the button is enabled, a type 0 entry opens as a web URL, or as a deep link built
 * from the value when it has no http scheme; any other type opens a dialog that copies the value.
 * On the first view of an entry, its id is posted to the server, and success is recorded in shared
 * preferences so later visits skip the post.
 */
package com.soldafen.freespinsrewards.global.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.soldafen.freespinsrewards.global.R;
import com.soldafen.freespinsrewards.global.utils.AdsManager;
import com.soldafen.freespinsrewards.global.utils.MySingleton;
import com.google.android.material.card.MaterialCardView;
import com.safedk.android.utils.Logger;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class LinkActivity extends AppCompatActivity {

    private final String TAG = LinkActivity.class.getSimpleName();

    /**
     * Countdown length in seconds; createTimer multiplies it by 1000.
     */
    private static final long COUNTER_TIME = 10;
    private long timeRemaining;
    private CountDownTimer countDownTimer;

    String stringLink, stringTitle, stringDate, stringCoinID, stringDeviceID;
    int intType;

    SharedPreferences myPref;

    MaterialCardView linkGroup, linkRateApp;
    RelativeLayout linkBanner, linkBannerMain;
    Button linkButton;
    TextView linkDate, linkTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link);

        myPref = getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);

        AdsManager.showBanner(this);

        stringLink = getIntent().getStringExtra("link");
        stringDate = getIntent().getStringExtra("date");
        stringTitle = getIntent().getStringExtra("title");
        stringCoinID = getIntent().getStringExtra("coinID");
        // Type 0 marks an openable link and any other value a code to copy; a missing extra also
        // gives 0.
        intType = getIntent().getIntExtra("type", 0);

        stringDeviceID = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        linkDate = findViewById(R.id.linkDate);
        linkTitle = findViewById(R.id.linkTitle);

        linkButton = findViewById(R.id.linkButton);
        // Stays disabled until the countdown finishes, so the claim cannot be pressed early.
        linkButton.setEnabled(false);

        linkRateApp = findViewById(R.id.linkRateApp);

        linkDate.setText(stringDate);
        linkTitle.setText(stringTitle);

        linkButton.setOnClickListener(view -> {

            if(intType == 0){

                // Values with an http or https scheme open in whatever app handles web links;
                // anything else is used as the campaign value in the game's deep link.
                if (stringLink.startsWith("http://") || stringLink.startsWith("https://")) {

                    safedk_LinkActivity_startActivity(this, new Intent(Intent.ACTION_VIEW, Uri.parse(stringLink)));

                } else {
                    try {
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("coinmaster://promotions?af_deeplink=true@campaign=" + stringLink));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        safedk_LinkActivity_startActivity(this, i);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(LinkActivity.this, "Note: The link will open your Coin Master Game. You must have the game installed in your phone to claim rewards.", Toast.LENGTH_LONG).show();

                    }
                }

            }else{
                onCopyPressed(stringLink);
            }

        });

        linkRateApp.setOnClickListener(view -> rateTheApp());

        // The flag is keyed by entry id and set only after the server accepts the post. A failed
        // post is therefore tried again on the next visit, and a successful one is not repeated.
        if (!myPref.getBoolean("View_"+stringCoinID,false))
            updateViewCount();

        createTimer(COUNTER_TIME);

    }

    public void onCopyPressed(String code){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(LinkActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_copy_code, null);
        dialogBuilder.setView(dialogView);

        ImageView gameIv = dialogView.findViewById(R.id.gameIv);
        TextView gameName = dialogView.findViewById(R.id.gameName);
        TextView gameDesc = dialogView.findViewById(R.id.gameDesc);

        // The dialog shows the app logo and name with the code as its description; only the copy
        // button puts the code on the clipboard.
        Picasso.get().load(R.drawable.ic_logo).resize(512, 512).into(gameIv);
        gameName.setText(R.string.app_name);
        gameDesc.setText(code);

        final AlertDialog alertDialog = dialogBuilder.create();
        dialogView.findViewById(R.id.dialogDownload).setOnClickListener(view -> {

            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Code", code);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "Copied Code ", Toast.LENGTH_SHORT).show();
            alertDialog.dismiss();

        });

        dialogView.findViewById(R.id.dialogCancel).setOnClickListener(view -> alertDialog.dismiss());

        alertDialog.show();

    }

    private void createTimer(long seconds) {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        // Ticks every 50 ms so the label changes soon after each second boundary.
        this.countDownTimer = new CountDownTimer(seconds * 1000, 50) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up so the label never reads 0 while waiting: 9,950 ms
                // gives 9 + 1 = 10, and 50 ms gives 0 + 1 = 1.
                timeRemaining = (millisUntilFinished / 1000) + 1;
                linkButton.setText("Wait "+timeRemaining+" Seconds...");
                linkButton.setEnabled(false);
            }
            @Override
            public void onFinish() {
                // Enabling the button here is what lets the click handler run at all.
                linkButton.setText("CLAIM REWARD");
                linkButton.setVisibility(View.VISIBLE);
                linkButton.setEnabled(true);
            }
        }.start();
    }

    public void rateTheApp() {
        final String appPackageName = getPackageName();
        // Tries the store app's market scheme first, then falls back to the web store page when no
        // app handles it.
        try {
            safedk_LinkActivity_startActivity(this, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            safedk_LinkActivity_startActivity(this, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so its callbacks do not update views after the screen is destroyed.
        countDownTimer.cancel();
    }

    private void updateViewCount() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example/crazycoinrewards/apis/update_views/?",
                response -> {
                    Log.d("success", "View uploaded !");
                    myPref.edit().putBoolean("View_" + stringCoinID, true).apply();
                },
                error -> Log.d("failed", "View uploaded failed !"))
        {
            @NonNull
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("id", stringCoinID);

                return params;
            }
        };

        // Handed to the request queue obtained from MySingleton rather than a queue owned by this
        // activity.
        MySingleton.getInstance(this).addToRequestque(stringRequest);

    }

    /**
     * Logs, ignores a null intent and otherwise starts it on the given activity. Exceptions from
     * startActivity, such as ActivityNotFoundException, reach the caller.
     */
    public static void safedk_LinkActivity_startActivity(LinkActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/soldafen/freespinsrewards/global/activity/LinkActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
