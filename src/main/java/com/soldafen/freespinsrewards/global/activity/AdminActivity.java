/*
 * Screen for adding reward links and listing existing ones. A link and title that pass validation
 * are posted to the server with fixed game and code parameters. On success the list is fetched
 * again with the same parameters, parsed into LinkModel objects and shown through a fresh
 * AdminAdapter. Progress bars and the add button's enabled state follow each request, and the
 * Volley queue created on the first fetch is stopped when the screen is destroyed.
 */
package com.soldafen.freespinsrewards.global.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.soldafen.freespinsrewards.global.R;
import com.soldafen.freespinsrewards.global.adapter.AdminAdapter;
import com.soldafen.freespinsrewards.global.model.LinkModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminActivity extends AppCompatActivity {

    RecyclerView coinList;
    NestedScrollView coinNested;
    ProgressBar coinProgress, coinProgressMore;

    /**
     * Gates the scroll-triggered load in the listener below; Java initializes it to false.
     */
    boolean canLoadAgain;
    Button btAddLink;
    ProgressBar pbLoading;
    EditText etLink, etTitle;
    String stringLink,stringTitle;
    private RequestQueue requestQueue;

    private JsonArrayRequest jsonArrayRequest;

    private AdminAdapter adapter;
    /**
     * Backing list shared with the adapter; each fetch clears and refills it.
     */
    private ArrayList<Object> linksList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btAddLink = findViewById(R.id.adminAdd);
        pbLoading = findViewById(R.id.adminProgress);

        etLink = findViewById(R.id.adminLink);
        etTitle = findViewById(R.id.adminTitle);

        btAddLink.setOnClickListener(view -> {

            stringLink = etLink.getText().toString();
            stringTitle = etTitle.getText().toString();

            // Rejects empty or short input: the link needs at least 8 characters and the title at
            // least 2. For example, a 7-character link sets an error on the link field and nothing
            // is sent.
            if(!(stringLink.equals("")) && stringLink.length()>=8){
                if(!(stringTitle.equals("")) && stringTitle.length()>=2){

                    // Disabling the button stops a second tap from posting the same link while the
                    // request is running; both callbacks in addLinkToList re-enable it and hide
                    // the progress bar.
                    pbLoading.setVisibility(View.VISIBLE);
                    btAddLink.setEnabled(false);

                    addLinkToList();

                }else{
                    etTitle.setError("Enter proper title");
                }
            }else{
                etLink.setError("Enter proper link");
            }

        });

        coinList = findViewById(R.id.adminList);
        coinNested = findViewById(R.id.adminNested);
        coinProgress = findViewById(R.id.adminListProgress);
        coinProgressMore = findViewById(R.id.adminListProgressMore);

        linksList = new ArrayList<>();
        adapter = new AdminAdapter(this, linksList);

        coinList.setLayoutManager(new LinearLayoutManager(this));
        coinList.setHasFixedSize(true);
        coinList.setAdapter(adapter);
        coinList.setNestedScrollingEnabled(false);

        loadAllFirstItems();

        // Load more items once the scroll view reaches its bottom
        coinNested.getViewTreeObserver().addOnScrollChangedListener(() -> {

            // The last child of the scroll view holds the content. When its bottom equals the
            // visible height plus the scroll offset (e.g. 1200 = 800 + 400), diff is 0 and the
            // view is scrolled to the end.
            View view = coinNested.getChildAt(coinNested.getChildCount() - 1);

            int diff = view.getBottom() - (coinNested.getHeight() + coinNested.getScrollY());

            if (diff == 0 && canLoadAgain) {
                coinProgressMore.setVisibility(View.VISIBLE);
                loadMoreListItems();
            }

        });

    }

    private void addLinkToList() {

        // Uses game_id 3 and is_code 0, the same pair used when fetching, so the new entry appears
        // in the reloaded list.
        Map<String, String> params = new HashMap<>();
        params.put("title", stringTitle);
        params.put("link", stringLink);
        params.put("game_id", "3");
        params.put("is_code", "0");

        AdminAdapter.postToServer(this, "http://api.example/crazycoinrewards/apis/add_reward/?", params, response -> {
            pbLoading.setVisibility(View.GONE);
            btAddLink.setEnabled(true);
            // Refetches the whole list rather than inserting locally, so the screen shows what the
            // server stored.
            loadAllFirstItems();
        }, error -> {
            pbLoading.setVisibility(View.GONE);
            btAddLink.setEnabled(true);
            Toast.makeText(this, "Link not added, try again.", Toast.LENGTH_SHORT).show();
        });
    }


    private void loadAllFirstItems() {

        coinProgress.setVisibility(View.VISIBLE);
        Uri.Builder builder = Uri.parse("http://api.example/crazycoinrewards/api/get_rewards/?").buildUpon();
        builder.appendQueryParameter("game_id", "3");
        builder.appendQueryParameter("is_code", "0");

        jsonArrayRequest = new JsonArrayRequest(builder.toString(),
                response -> {
                    coinProgress.setVisibility(View.GONE);
                    JSON_PARSE_DATA_AFTER_WEBCALL_DRAW(response);
                },
                error -> {
                    error.printStackTrace();
                    coinProgress.setVisibility(View.GONE);
                });

        // The queue is created on first use and reused for later fetches; onDestroy stops it only
        // if it exists.
        if (this.requestQueue == null) this.requestQueue = Volley.newRequestQueue(this);
        // Allows 60 seconds per attempt, with Volley's default retry count and backoff multiplier.
        this.jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Turning off caching and clearing the cache makes every fetch reach the server, so a link
        // that was just added is not hidden by an old response.
        this.jsonArrayRequest.setShouldCache(false);
        this.requestQueue.getCache().clear();
        this.requestQueue.add(this.jsonArrayRequest);
    }

    private void JSON_PARSE_DATA_AFTER_WEBCALL_DRAW(JSONArray array) {

        // Clearing first makes each response replace the list instead of appending to it.
        this.linksList.clear();

        for (int i = 0; i < array.length(); i++) {
            LinkModel links = new LinkModel();
            try {
                final JSONObject json = array.getJSONObject(i);
                links.setId(json.getString("id"));
                links.setTitle(json.getString("title"));
                links.setUrl(json.getString("url"));
                links.setView(json.getInt("view"));
                links.setCreated(json.getString("created"));
                links.setStatus(json.getString("status"));
                links.setTime(json.getString("time"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.linksList.add(links);
        }
        if (!this.linksList.isEmpty()) {

            // A new adapter over the same list is attached. With an empty response the old adapter
            // stays in place and already sees the cleared list.
            this.adapter = new AdminAdapter(this, this.linksList);
            coinList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            coinProgress.setVisibility(View.GONE);
        } else {
            coinProgress.setVisibility(View.GONE);
        }

    }

    private void loadMoreListItems() {

        coinProgressMore.setVisibility(View.GONE);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers once the screen goes away.
        if (requestQueue != null) requestQueue.stop();
    }
}
