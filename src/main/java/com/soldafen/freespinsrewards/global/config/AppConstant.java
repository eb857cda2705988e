package com.soldafen.freespinsrewards.global.config;

public class AppConstant {

    // Admin builds open the admin screen through a long press on the hidden text of the home screen.
    public static final boolean ADMIN_APP = true;

    public static final String LINK_YOUTUBE_CHANNEL = "https://www.youtube.example/channel/CHANNEL_PLACEHOLDER";
    public static final String LINK_FB_GROUP = "https://www.facebook.example/groups/GROUP_PLACEHOLDER";

    // Tile colours and images of the link rows.
    public static final String[] LIST_COLOR = {"#E53935", "#8E24AA", "#1E88E5", "#43A047", "#FB8C00", "#00897B"};

    public static final String[] LIST_IMAGE = {
            "android.resource://com.soldafen.freespinsrewards.global/drawable/ic_logo",
            "android.resource://com.soldafen.freespinsrewards.global/drawable/ic_logo",
            "android.resource://com.soldafen.freespinsrewards.global/drawable/ic_logo",
            "android.resource://com.soldafen.freespinsrewards.global/drawable/ic_logo",
            "android.resource://com.soldafen.freespinsrewards.global/drawable/ic_logo",
            "android.resource://com.soldafen.freespinsrewards.global/drawable/ic_logo"};
}
