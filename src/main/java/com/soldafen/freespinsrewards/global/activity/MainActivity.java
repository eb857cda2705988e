/*
 * Shows a paged list of reward links fetched from a web service, along with share, rate, settings
 * and social shortcuts, and sends the back key through rotating exit dialogs. onCreate wires up
 * the views and requests page 1. Each time the NestedScrollView reaches its bottom, page is
 * increased and the next page is requested, up to limit pages. Each JSON response is parsed into
 * LinkModel objects kept in linksList, and a new LinkAdapter is built over that shared list;
 * tapping an item opens LinkActivity with that item's fields. A TinyDB counter, kept across
 * launches, decides which dialog the back key shows.
 */
package com.soldafen.freespinsrewards.global.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.soldafen.freespinsrewards.global.R;
import com.soldafen.freespinsrewards.global.adapter.LinkAdapter;
import com.soldafen.freespinsrewards.global.config.AppConstant;
import com.soldafen.freespinsrewards.global.database.TinyDB;
import com.soldafen.freespinsrewards.global.model.LinkModel;
import com.soldafen.freespinsrewards.global.utils.AdsManager;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    ImageView btYouTubeSubscribe, btFbGroup;

    //Firebase
    public FirebaseAnalytics mFirebaseAnalytics;
    private String isSubscribe;

    TextView adminAccess;

    ImageView homeSettings, homeShare, homeRate;

    /**
     * Counts every item parsed from every page, including the first.
     */
    int adPos;

    ArrayList<Integer> adPositionList = new ArrayList<>();

    int adTotalCount = 0;
    int adTotalSetCount = 0;

    RecyclerView rvListCoin;
    NestedScrollView nestedCoin;
    ShimmerFrameLayout shimmerCoin;

    private ArrayList<Object> linksList = new ArrayList<>();

    private JsonArrayRequest jsonArrayRequest;
    private RequestQueue requestQueue;
    private LinkAdapter adapter;
    /**
     * Set to true in onResume and false in onPause, so it is true only while the activity is in
     * the foreground.
     */
    boolean canShowFullscreenAd = true;

    private final String TAG = MainActivity.class.getSimpleName();

    ShimmerFrameLayout homeShimmer;

    /**
     * page is the next page number to request and limit is the highest page allowed. With limit 3,
     * pages 1, 2 and 3 are fetched, and a fourth bottom-of-scroll event only shows the end toast.
     */
    int page = 1, limit = 3;

    /**
     * Persistent key-value store; it holds the appBackCase counter read by canShowDialog.
     */
    TinyDB tinyDB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // TinyDB is created first because the back-key dialogs depend on it.
        tinyDB = new TinyDB(MainActivity.this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);

        AdsManager.showBanner(this);
        AdsManager.load(this);

        //Subscription to topic for firebase
        try {
            // The preference defaults to "true", so a fresh install subscribes. Any stored value
            // other than exactly "true" skips the topic subscription.
            SharedPreferences shared = getSharedPreferences("Setting", MODE_PRIVATE);
            isSubscribe = (shared.getString("SUB_NEWS", "true"));
            // Subscribes to the GlobalC topic on launch unless news is switched off in settings.
            if (isSubscribe.equals("true")) FirebaseMessaging.getInstance().subscribeToTopic("GlobalC");


        } catch (IllegalStateException ex) {

            // An IllegalStateException from the preferences or messaging setup is only logged, and
            // onCreate goes on initialising the views.
            ex.printStackTrace();
        }


        //Initialization of views...

        adminAccess = findViewById(R.id.txAAcc);

        homeSettings = findViewById(R.id.homeSettings);
        homeShare = findViewById(R.id.homeShare);
        homeRate = findViewById(R.id.homeRate);

        nestedCoin = findViewById(R.id.nestedCoin);



        btYouTubeSubscribe = findViewById(R.id.btYouTubeSubscribe);


        // The long-press entry to AdminActivity is registered only in admin builds. Request code
        // 379 pairs with the check in onActivityResult.
        if (AppConstant.ADMIN_APP) {
            adminAccess.setOnLongClickListener(view -> {
                startActivityForResult(new Intent(MainActivity.this, AdminActivity.class), 379);

                // Returning false leaves the long press unconsumed, so the view's normal click
                // handling can still run.
                return false;
            });
        }
        btFbGroup = findViewById(R.id.btFbBroup);


        homeSettings.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, SettingsActivity.class)));

        homeShare.setOnClickListener(v -> shareTheApp());

        homeRate.setOnClickListener(v -> rateTheApp());

        btYouTubeSubscribe.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(AppConstant.LINK_YOUTUBE_CHANNEL))));

        btFbGroup.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(AppConstant.LINK_FB_GROUP))));


        //list
        nestedCoin = findViewById(R.id.nestedCoin);
        rvListCoin = findViewById(R.id.rvListCoin);
        shimmerCoin = findViewById(R.id.shimmerCoin);

        //Set layout manager to recyclerView.............................

        rvListCoin.setHasFixedSize(true);
        // Scrolling is left to the enclosing NestedScrollView, which is why the paging listener
        // below is attached to nestedCoin and not to the RecyclerView.
        rvListCoin.setNestedScrollingEnabled(false);
        rvListCoin.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The layout manager is set before loadFirstListData so the adapter created in the
        // response callback can lay out its rows.
        rvListCoin.setLayoutManager(layoutManager);


        //Webservice to load the data from the server
        loadFirstListData(page, limit);

        //Scroll listener over the Nested Scroll view
        nestedCoin.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                //code to fetch more data for endless scrolling
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {

                    // page is increased even when the request that follows is refused for
                    // exceeding limit, so later bottom hits keep showing the end toast.
                    page++;
                    //Webservice to load the data from the server
                    loadMoreListData(page, limit);
                }
            }
        });
    }

    //Load the data from the Server........................


    private void loadFirstListData(int pageNo, int limit) {

        // Guards against requesting beyond the last allowed page. The initial call passes page 1,
        // so it normally takes the else branch.
        if (pageNo > limit) {

            Toast.makeText(this, "That's all the link..", Toast.LENGTH_SHORT).show();
            shimmerCoin.setVisibility(View.GONE);
            rvListCoin.setVisibility(View.VISIBLE);
        } else {

            // The shimmer placeholder replaces the list until the response or an error arrives.
            rvListCoin.setVisibility(View.GONE);
            shimmerCoin.setVisibility(View.VISIBLE);

            Uri.Builder builder = Uri.parse("https://links.example/apis/get_rewards/?").buildUpon();

            builder.appendQueryParameter("access_key", "ACCESS_KEY_PLACEHOLDER");
            builder.appendQueryParameter("game_id", "1");
            builder.appendQueryParameter("is_code", "0");
            // The page number is the only parameter that changes between calls. The rest of the
            // query matches loadMoreListData exactly.
            builder.appendQueryParameter("page", String.valueOf(pageNo));

            jsonArrayRequest = new JsonArrayRequest(builder.toString(),
                    response -> {
                        rvListCoin.setVisibility(View.VISIBLE);
                        shimmerCoin.setVisibility(View.GONE);

                        JSON_PARSE_DATA_AFTER_WEBCALL_DRAW(response);
                    },
                    error -> {
                        error.printStackTrace();
                        rvListCoin.setVisibility(View.GONE);
                        // On failure the first load keeps the shimmer showing and the list hidden,
                        // because no rows exist yet.
                        shimmerCoin.setVisibility(View.VISIBLE);
                    });

            // The queue is created lazily once and then shared by both loaders, and onDestroy
            // stops it.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(MainActivity.this);
            // Allows 60000 ms per attempt with Volley's default retry count and backoff
            // multiplier.
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Caching is turned off and the existing cache is cleared, so each page is always
            // fetched from the network.
            jsonArrayRequest.setShouldCache(false);
            requestQueue.getCache().clear();
            requestQueue.add(jsonArrayRequest);


        }

    }

    /**
     * Replaces the list with the first page's items and builds a new adapter over it.
     */
    private void JSON_PARSE_DATA_AFTER_WEBCALL_DRAW(JSONArray array) {

        // Clearing first means that a repeated first load replaces the earlier rows and does not
        // duplicate them.
        linksList.clear();
        for (int i = 0; i < array.length(); i++) {

            LinkModel linkModel = new LinkModel();

            JSONObject json;
            try {
                json = array.getJSONObject(i);

                linkModel.setId(json.getString("id"));
                linkModel.setTitle(json.getString("title"));
                linkModel.setUrl(json.getString("url"));
                linkModel.setView(json.getInt("view"));
                linkModel.setCreated(json.getString("created"));
                linkModel.setStatus(json.getString("status"));
                linkModel.setTime(json.getString("time"));
                linkModel.setIs_code(json.getInt("is_code"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            linksList.add(linkModel);

            adPos++;
        }

        // With an empty response the shimmer stays visible and the list stays hidden, so the
        // screen looks as if it is still loading.
        if (!linksList.isEmpty()) {


            adapter = new LinkAdapter(MainActivity.this, linksList);

            //set a regular adapter ot the recyclerview
            rvListCoin.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            rvListCoin.setVisibility(View.VISIBLE);
            shimmerCoin.setVisibility(View.GONE);


            // The click listener must be set on each new adapter, because the previous adapter and
            // its listener are replaced.
            adapter.setOnItemClickListener((view, viewModel, pos, actionId) ->
                    showInterstitialAd(viewModel));
        } else {

            rvListCoin.setVisibility(View.GONE);
            shimmerCoin.setVisibility(View.VISIBLE);

        }


    }


    //Load more data from the server

    private void loadMoreListData(int pageNo, int limit) {

        // Same end-of-pages guard as the first load. Here it fires once the user scrolls to the
        // bottom after page 3 has loaded.
        if (pageNo > limit) {

            Toast.makeText(this, "That's all the link..", Toast.LENGTH_SHORT).show();
            shimmerCoin.setVisibility(View.GONE);
            rvListCoin.setVisibility(View.VISIBLE);
        } else {

            // The list stays visible during load-more so the existing rows remain on screen under
            // the shimmer.
            shimmerCoin.setVisibility(View.VISIBLE);

            Uri.Builder builder = Uri.parse("https://links.example/apis/get_rewards/?").buildUpon();

            builder.appendQueryParameter("access_key", "ACCESS_KEY_PLACEHOLDER");
            builder.appendQueryParameter("game_id", "1");
            builder.appendQueryParameter("is_code", "0");
            builder.appendQueryParameter("page", String.valueOf(pageNo));

            jsonArrayRequest = new JsonArrayRequest(builder.toString(), response -> {
                rvListCoin.setVisibility(View.VISIBLE);
                shimmerCoin.setVisibility(View.GONE);

                JSON_PARSE_DATA_AFTER_WEBCALL_DRAWS(response);
            }, error -> {
                // Unlike the first load, an error here hides the shimmer and keeps the already
                // loaded rows visible.
                error.printStackTrace();
                rvListCoin.setVisibility(View.VISIBLE);
                shimmerCoin.setVisibility(View.GONE);
            });

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(MainActivity.this);
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonArrayRequest.setShouldCache(false);
            requestQueue.getCache().clear();
            requestQueue.add(jsonArrayRequest);
        }

    }

    /**
     * Appends a later page to linksList without clearing it, then rebuilds the adapter over the
     * full accumulated list.
     */
    private void JSON_PARSE_DATA_AFTER_WEBCALL_DRAWS(JSONArray array) {

        for (int i = 0; i < array.length(); i++) {

            LinkModel linkModel = new LinkModel();

            JSONObject json;
            try {
                json = array.getJSONObject(i);

                linkModel.setId(json.getString("id"));
                linkModel.setTitle(json.getString("title"));
                linkModel.setUrl(json.getString("url"));
                linkModel.setView(json.getInt("view"));
                linkModel.setCreated(json.getString("created"));
                linkModel.setStatus(json.getString("status"));
                linkModel.setTime(json.getString("time"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Items pile up across pages. After pages 1 and 2 with 10 items each, linksList holds
            // 20 and the new adapter shows all 20.
            linksList.add(linkModel);

            adPos++;
        }

        if (!linksList.isEmpty()) {


            // A new adapter over the whole list resets the RecyclerView's binding; the
            // NestedScrollView keeps its own scroll offset.
            adapter = new LinkAdapter(MainActivity.this, linksList);

            //set a regular adapter ot the recyclerview
            rvListCoin.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            rvListCoin.setVisibility(View.VISIBLE);
            shimmerCoin.setVisibility(View.GONE);


            adapter.setOnItemClickListener((view, viewModel, pos, actionId) ->
                    showInterstitialAd(viewModel));
        } else {

            // An empty page here still shows the list, because earlier pages already hold rows.
            rvListCoin.setVisibility(View.VISIBLE);
            shimmerCoin.setVisibility(View.GONE);

        }


    }


    //Load the new activity....................




    public void showInterstitialAd(LinkModel modelObj) {

        // Starts LinkActivity with the item's fields as extras. The "date" extra joins created and
        // time with " - ", so created "A" and time "B" give "A - B". The "type" extra carries the
        // item's is_code value.
        startActivity(new Intent(MainActivity.this, LinkActivity.class)
                .putExtra("date", modelObj.getCreated() + " - " + modelObj.getTime())
                .putExtra("coinID", modelObj.getId())
                .putExtra("title", modelObj.getTitle())
                .putExtra("link", modelObj.getUrl())
                .putExtra("type", modelObj.getIs_code()));


    }


    private void shareTheApp() {
        String packageName = getPackageName();
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(android.content.Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Download Now!");
        // The shared text includes the app name and a Play Store web link built from this app's
        // package name.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Hey! get amazing coins and spins links from " + getString(R.string.app_name) + " Android App. It's absolutely free" + "\n\nInstall App Now: https://play.google.com/store/apps/details?id=" + packageName);
        sharingIntent.setType("text/plain");
        startActivity(Intent.createChooser(sharingIntent, "Share App Via"));
    }


    private void rateTheApp() {
        String packageName = getPackageName();
        // Tries the market: scheme first and falls back to the web store URL when no activity can
        // handle market links.
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            startActivity(rateIntent);
        }
    }


    /**
     * Chooses the back-key dialog from a persistent counter taken modulo 9. The value read is the
     * one before the increment: 3 gives the rating dialog, 7 gives the social dialog, and anything
     * else gives the exit dialog. For example, counts 0, 3, 7 and 12 give exit, rating, social and
     * rating (because 12 % 9 = 3).
     */
    private void canShowDialog() {


        int mod = tinyDB.getInt("appBackCase") % 9;

        // The counter is increased before any dialog appears, so the next back press always moves
        // on to the next case, whichever button the user taps.
        tinyDB.putInt("appBackCase", tinyDB.getInt("appBackCase") + 1);


        if (mod == 3) {
            showDialogRating();

        } else if (mod == 7) {

            showDialogInstaFb();

        } else {

            showDialogAppExit();
        }

    }

    private void showDialogRating() {
        AlertDialog.Builder dialogBox = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_app_rating, null);
        dialogBox.setView(dialogView);

        final AlertDialog dialog = dialogBox.create();
        dialogView.findViewById(R.id.dialogAppDismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // Declining the rating closes this activity and all activities below it in the
                // task.
                finishAffinity();
            }
        });

        dialogView.findViewById(R.id.dialogAppRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // Choosing to rate only dismisses the dialog and opens the store; the app stays
                // open.
                rateTheApp();
            }
        });

        dialog.create();
        dialog.show();
    }

    private void showDialogInstaFb() {
        AlertDialog.Builder dialogBox = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_insta_fb, null);
        dialogBox.setView(dialogView);

        final AlertDialog dialog = dialogBox.create();
        dialog.setCancelable(true);

        // Both buttons in this dialog open the same group link and then dismiss the dialog, which
        // leaves the app running.
        MaterialButton dialogSocialLike = dialogView.findViewById(R.id.dialogSocialLike);
        dialogSocialLike.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(AppConstant.LINK_FB_GROUP)));
                dialog.dismiss();
            }
        });

        MaterialButton dialogSocialFollow = dialogView.findViewById(R.id.dialogSocialFollow);
        dialogSocialFollow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(AppConstant.LINK_FB_GROUP)));
                dialog.dismiss();

            }
        });

        ImageView ivClose = dialogView.findViewById(R.id.dialogSocialExit);

        ivClose.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The close icon ends only this activity, not the whole task as the other exit
                // paths do.
                finish();
            }
        });
        dialog.create();
        dialog.show();

    }

    private void showDialogAppExit() {
        AlertDialog.Builder dialogBox = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_app_exit, null);
        dialogBox.setView(dialogView);

        final AlertDialog dialog = dialogBox.create();
        dialog.setCancelable(true);

        LinearLayout facebookTouch = dialogView.findViewById(R.id.dialog_facebook);
        facebookTouch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the group link leaves the exit dialog showing, so it is still there when
                // the user returns.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstant.LINK_FB_GROUP)));

            }
        });




        MaterialButton closeApp = dialogView.findViewById(R.id.dialogAppDismiss);
        closeApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // This button only closes the dialog and returns to the list.
                dialog.dismiss();

            }
        });


        MaterialButton exitApp = dialogView.findViewById(R.id.dialogAppExit);

        exitApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                dialog.dismiss();
                // The exit button closes every activity in the task.
                finishAffinity();


            }
        });


        dialog.create();
        dialog.show();


    }

    private void loadNativeAds() {
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result code of 379 with a true "refresh" extra restarts the screen. The restart
        // happens only when rows have already loaded, so an empty screen is left as it is.
        if (resultCode == 379) {
            if (data.getBooleanExtra("refresh", false)) {

                if (adapter != null && adapter.getItemCount() > 0) {

                    final Intent in1 = getIntent();
                    // Transitions are turned off around finish and startActivity so the restart
                    // happens without an animation, and the new instance fetches page 1 again.
                    overridePendingTransition(0, 0);
                    finish();
                    overridePendingTransition(0, 0);
                    startActivity(in1);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // super is not called, so the back key never closes the activity directly; only the
        // buttons in the dialogs can end it.
        canShowDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        canShowFullscreenAd = true;

    }

    @Override
    public void onPause() {
        super.onPause();
        canShowFullscreenAd = false;
    }


    @Override
    protected void onRestart() {
        super.onRestart();

        // The ad is reloaded each time the activity comes back from the stopped state.
        AdsManager.load(MainActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the shared queue ends its dispatchers when the activity is destroyed.
        if (requestQueue != null) requestQueue.stop();
    }

}
