/*
 * Shows link rows on the user side and holds back each row's Open button behind a 5-second wait
 * and, when one is ready, an interstitial ad. onBindViewHolder fills a row from a LinkModel,
 * disables the button, and schedules a shared Handler to enable it again. A click either shows the
 * ad and forwards itself once the ad is gone, or goes straight to the OnItemClickListener the
 * caller set. Every position is reported as CONTENT, so each list element must be a LinkModel.
 */
package com.soldafen.freespinsrewards.global.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.bumptech.glide.Glide;
import com.soldafen.freespinsrewards.global.R;
import com.soldafen.freespinsrewards.global.config.AppConstant;
import com.soldafen.freespinsrewards.global.model.LinkModel;
import com.soldafen.freespinsrewards.global.utils.AdsManager;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

public class LinkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Caller's list, read both when a row is bound and again when a click is forwarded.
     */
    ArrayList<Object> linksList;

    private static final int CONTENT = 0;
    private static final int AD = 1;

    private Context context;
    /**
     * One Handler serves all rows. Each delayed task is tagged with its holder as token, so it can
     * be cancelled for one row without touching the others.
     */
    private final Handler handler = new Handler();

    public LinkAdapter(Context context, ArrayList<Object> modelList) {
        this.linksList = modelList;
        this.context  = context;
    }

    OnItemClickListener mOnItemClickListener;

    //interface
    public interface OnItemClickListener {
        /**
         * whichBtn is "itemView" at both call sites in this adapter.
         */
        void onItemClick(View view, LinkModel obj, int pos, String whichBtn);
    }

    //setter
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_coin, viewGroup, false);
        return new TargetViewHolder(v);
    }

    int imgPos = 0;
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int type= getItemViewType(position);
        if (type==CONTENT) {
            final TargetViewHolder targethold = (TargetViewHolder) holder;
            LinkModel linkModel = (LinkModel) linksList.get(position);

            targethold.title.setText(linkModel.getTitle());
            targethold.views.setText(linkModel.getView() + " Views");
            targethold.timeDate.setText(linkModel.created + " - " + linkModel.time);

            // The image's background must be a GradientDrawable, or this cast throws. Its fill
            // colour comes from the constant colour table.
            GradientDrawable drawable = (GradientDrawable) targethold.itemImage.getBackground();
            drawable.setColor(Color.parseColor(AppConstant.LIST_COLOR[5]));
            targethold.itemImage.setBackground(drawable);

            Glide.with(context).load(AppConstant.LIST_IMAGE[5]).into(targethold.itemImage);

            // The Open button stays disabled for 5000 ms after each bind. Binding the row again
            // drops the holder's earlier delay and starts a new one.
            targethold.moreIb.setText("Wait...");
            targethold.moreIb.setEnabled(false);

            handler.removeCallbacksAndMessages(targethold);
            // postAtTime is used because it takes the holder as token, which is what
            // removeCallbacksAndMessages above matches.
            handler.postAtTime(() -> {
               targethold.moreIb.setText("Open");
               targethold.moreIb.setVisibility(View.VISIBLE);
               targethold.moreIb.setEnabled(true);
            }, targethold, SystemClock.uptimeMillis() + 5000);

            targethold.moreIb.setOnClickListener(view -> {
                // If the interstitial is ready, the click reaches the listener only after the ad
                // is hidden or fails to show. If not, the click is forwarded right away.
                if (AdsManager.interstitialAdAPL.isReady()) {
                    AdsManager.interstitialAdAPL.showAd();

                    // Each click replaces the interstitial's listener, so only the most recent
                    // click is forwarded when the ad closes.
                    AdsManager.interstitialAdAPL.setListener(new MaxAdViewAdListener() {
                        @Override
                        public void onAdLoaded(MaxAd ad) {

                        }

                        @Override
                        public void onAdDisplayed(MaxAd ad) {

                        }

                        @Override
                        public void onAdHidden(MaxAd ad) {
                            if (mOnItemClickListener != null) {
                                // The position forwarded is the one captured when the row was
                                // bound.
                                mOnItemClickListener.onItemClick(view, (LinkModel) linksList.get(position), position, "itemView");
                            }

                        }

                        @Override
                        public void onAdClicked(MaxAd ad) {

                        }

                        @Override
                        public void onAdLoadFailed(String adUnitId, MaxError error) {

                        }

                        @Override
                        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                            // An ad that fails to show passes the click on as a closed one does.
                            onAdHidden(ad);
                        }

                        @Override
                        public void onAdExpanded(MaxAd ad) {

                        }

                        @Override
                        public void onAdCollapsed(MaxAd ad) {

                        }
                    });


                } else {
                    if (mOnItemClickListener != null) {
                        // A null listener means the click is ignored.
                        mOnItemClickListener.onItemClick(view, (LinkModel) linksList.get(position), position, "itemView");
                    }
                }
            });
        }

    }



    @Override
    public int getItemViewType(int position) {
        // Only CONTENT is returned, so onBindViewHolder always takes its content branch and the
        // cast to TargetViewHolder holds.
        return CONTENT;
    }



    @Override
    public int getItemCount() {
        return linksList.size();
    }

    /**
     * Static, so it holds no reference to the adapter. moreIb is the Open button that the bind
     * step re-enables after the wait.
     */
    public static class TargetViewHolder extends RecyclerView.ViewHolder {

        private ImageView open;
        private TextView title;
        private TextView views;
        private TextView timeDate;
        private ImageView itemImage;

        MaterialButton moreIb;

        TargetViewHolder(View itemView) {
            super(itemView);

            open = itemView.findViewById(R.id.open);
            title = itemView.findViewById(R.id.title);
            views = itemView.findViewById(R.id.views);
            timeDate = itemView.findViewById(R.id.timeDate);
            itemImage = itemView.findViewById(R.id.itemImage);

            moreIb = itemView.findViewById(R.id.moreIb);
        }
    }
}
