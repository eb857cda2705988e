/*
 * Lists link rows on an admin screen and lets the admin open, delete or edit each one through a
 * remote API. onBindViewHolder fills a row from a LinkModel. A tap on the row or its open icon
 * goes to openLinkPageBasedOnInfo, and a long press opens a popup menu whose delete and edit
 * choices confirm in a dialog and then call deleteCoin or saveChange. Both of these go through
 * postToServer, which queues a form POST on the shared request queue and, on success, sets the
 * hosting Activity's result before running the caller's handler. The context given to the
 * constructor must be an Activity, because these calls cast it to one.
 */
package com.soldafen.freespinsrewards.global.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.soldafen.freespinsrewards.global.R;
import com.soldafen.freespinsrewards.global.activity.LinkActivity;
import com.soldafen.freespinsrewards.global.model.LinkModel;
import com.soldafen.freespinsrewards.global.utils.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdminAdapter extends RecyclerView.Adapter<AdminAdapter.ContentItemViewHolder> {

    /**
     * Backing list shared with the caller and changed in place by removeItem. Each element is cast
     * to LinkModel when bound, so it must hold only LinkModel items.
     */
    ArrayList<Object> modelBase;
    /**
     * Used for popups, dialogs, toasts and starting LinkActivity; deleteCoin and saveChange cast
     * it to Activity for postToServer.
     */
    Context context;

    public AdminAdapter(Context context, ArrayList<Object> posts) {
        this.modelBase = posts;
        this.context = context;
        // The ids come from getItemId below, which returns the position itself.
        setHasStableIds(true);
    }

    @Override
    public ContentItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_coin, viewGroup, false);

        // Return a new holder instance
        return new ContentItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ContentItemViewHolder holder, int position) {
        final LinkModel currentItem = (LinkModel) modelBase.get(position);


        holder.title.setText(currentItem.getTitle());
        // The count is shortened by formatNumber, so 1500 views reads as "1.5K Views" and 999 as
        // "999 Views".
        holder.views.setText(formatNumber(currentItem.getView()) + " Views");


        // A failure while building the date text is swallowed, so the click and long-press
        // listeners below are still attached.
        try {
            holder.timeDate.setText(currentItem.getCreated() + " " + currentItem.getTime());
        } catch (Exception e) {
        }

        // The open icon and the whole row lead to the same detail page.
        holder.open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLinkPageBasedOnInfo(holder, currentItem);
            }
        });

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLinkPageBasedOnInfo(holder, currentItem);
            }
        });

        // Returning true at the end consumes the long press, so it does not also fire the row's
        // click listener.
        holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(context, holder.timeDate);
                //Inflating the Popup using xml file
                popup.inflate(R.menu.menu_admin);

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.popup_delete:
                                new AlertDialog.Builder(context).setTitle("Delete This Coin?")
                                        .setMessage("Removing this coin will delete all the info about this item from admin and user app. Are you use?")
                                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The position is read when Delete is pressed, not
                                                // when the row was bound. If rows have moved since
                                                // binding, the row is removed at its current index.
                                                deleteCoin(holder.getAdapterPosition(), currentItem);
                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .create().show();
                                // The delete case breaks out to dismiss the popup and return
                                // false, while both edit cases return straight away.
                                break;

                            case R.id.popup_edit_link:
                                AlertDialog.Builder linkBuilder = new AlertDialog.Builder(context);
                                linkBuilder.setTitle("Edit Link");
                                final EditText input = new EditText(context);
                                // The field starts with the current URL, so the admin edits it
                                // rather than retyping it.
                                input.setText(currentItem.getUrl());
                                linkBuilder.setView(input);
                                linkBuilder.setPositiveButton("Save",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                final String inputLink = input.getText().toString();

                                                // The spinner is handed to saveChange, which
                                                // dismisses it on both the success path and the
                                                // error path.
                                                final ProgressDialog progress = new ProgressDialog(context);
                                                progress.setMax(100);
                                                progress.setMessage("Saving link, please wait");
                                                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                                progress.show();

                                                Map<String, String> targetData = new HashMap<>();
                                                targetData.put("link", inputLink);
                                                // Only the link key is sent from here. saveChange
                                                // adds the id and uses this key to choose which
                                                // model field to update.
                                                saveChange(holder, currentItem, targetData, progress);
                                            }
                                        });

                                linkBuilder.setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                linkBuilder.create();
                                linkBuilder.show();
                                return false;

                            case R.id.popup_edit_title:
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("Edit Title");
                                final EditText titleInput = new EditText(context);
                                // The field starts with the current title, as the link editor
                                // starts with the URL.
                                titleInput.setText(currentItem.getTitle());
                                builder.setView(titleInput);
                                builder.setPositiveButton("Save",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                final String inputTitle = titleInput.getText().toString();

                                                final ProgressDialog progress = new ProgressDialog(context);
                                                progress.setMax(100);
                                                progress.setMessage("Saving title, please wait");
                                                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                                progress.show();

                                                Map<String, String> targetData = new HashMap<>();
                                                targetData.put("title", inputTitle);
                                                // Same path as the link edit, but keyed "title", so
                                                // saveChange updates the title field instead.
                                                saveChange(holder, currentItem, targetData, progress);
                                            }
                                        });

                                builder.setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.create().show();
                                return false;
                        }
                        popup.dismiss();
                        return false;
                    }
                });
                //starting the popup
                popup.show();
                return true;
            }
        });

    }


    /**
     * Copies the row's fields into extras for LinkActivity. The date extra joins created and time
     * with " - ", while the row itself joins them with a space.
     */
    private void openLinkPageBasedOnInfo(ContentItemViewHolder holder, LinkModel currentItem) {

        context.startActivity(new Intent(context, LinkActivity.class)
                .putExtra("date", currentItem.getCreated() + " - " + currentItem.getTime())
                .putExtra("coinID", currentItem.getId())
                .putExtra("title", currentItem.getTitle())
                .putExtra("link", currentItem.getUrl())
                .putExtra("type", currentItem.getIs_code()));
    }

    /**
     * Shows a waiting toast and posts only the id. Only after a successful answer is the row
     * removed at the given position and a confirmation shown; on error the list is left unchanged.
     */
    private void deleteCoin(final int position, LinkModel currentItem) {
        Toast.makeText(context, "Please wait for a message.", Toast.LENGTH_SHORT).show();

        Map<String, String> params = new HashMap<>();
        params.put("id", currentItem.getId());

        postToServer((Activity) context, "http://api.example/crazycoinrewards/apis/delete_reward/?", params, response -> {
            removeItem(position);
            Toast.makeText(context, "Link deleted.", Toast.LENGTH_SHORT).show();
        }, error -> Toast.makeText(context, "Link not deleted, try again.", Toast.LENGTH_SHORT).show());
    }

    // Sends the edited link or title of a row; on the answer the row shows the new value.
    private void saveChange(ContentItemViewHolder holder, LinkModel currentItem, Map<String, String> targetData, ProgressDialog progress) {
        // The id is added to the caller's map, so the sent form holds the id plus the edited
        // field.
        targetData.put("id", currentItem.getId());

        postToServer((Activity) context, "http://api.example/crazycoinrewards/apis/update_reward/?", targetData, response -> {
            progress.dismiss();
            // The local model changes only after the server accepts the edit, so a failed save
            // leaves the row showing its old value.
            if (targetData.containsKey("link")) currentItem.setUrl(targetData.get("link"));
            if (targetData.containsKey("title")) currentItem.setTitle(targetData.get("title"));
            // The position is read when the answer arrives, so a row that moved since the long
            // press is refreshed at its current index.
            notifyItemChanged(holder.getAdapterPosition());
        }, error -> {
            progress.dismiss();
            Toast.makeText(context, "Not saved, try again.", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Posts params to an admin API. A successful answer also sets the admin screen's result, so
     * the home screen reloads its list.
     */
    public static void postToServer(Activity activity, String url, Map<String, String> params,
                                    Response.Listener<String> onAnswer, Response.ErrorListener onError) {

        // The wrapping listener sets result code 379 with a "refresh" extra and then hands the
        // body to onAnswer. Errors go straight to onError and leave the result as it was.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            activity.setResult(379, new Intent().putExtra("refresh", true));
            onAnswer.onResponse(response);
        }, onError) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads getParams to build the form-encoded POST body, so each map entry
                // becomes one request field.
                return params;
            }
        };

        // The request goes onto the app-wide queue held by MySingleton. Volley delivers responses
        // on the main thread, so the listeners can touch dialogs, toasts and the adapter directly.
        MySingleton.getInstance(activity).addToRequestque(stringRequest);
    }

    public void removeItem(int position) {
        // Removing shifts every later item down by one index.
        modelBase.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    /**
     * Shortens a count to one decimal place followed by a unit letter taken from "KMGTPE".
     */
    public static String formatNumber(long count) {
        if (count < 1000)
            return "" + count;
        // exp counts whole powers of 1000 in the count. For 1500 the log ratio is about 1.06, so
        // exp is 1 and the result is "1.5K". For 2,500,000 it is about 2.13, so exp is 2 and the
        // result is "2.5M". Counts below 1000, negative ones included, are returned as plain
        // digits above. The decimal separator follows the default locale.
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format("%.1f%c", count / Math.pow(1000, exp), "KMGTPE".charAt(exp - 1));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    @Override
    public int getItemCount() {
        return modelBase.size();
    }


    /**
     * Looks up the row's views once per inflated layout, so binding reuses them instead of
     * searching the view tree again.
     */
    public class ContentItemViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private ImageView open;
        private TextView title;
        private TextView views;
        private TextView timeDate;

        ContentItemViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            open = itemView.findViewById(R.id.open);
            title = itemView.findViewById(R.id.title);
            views = itemView.findViewById(R.id.views);
            timeDate = itemView.findViewById(R.id.timeDate);
        }
    }
}
