/*
 * Carries one reward link: its id, title, URL, status, view count, a code flag and two time
 * strings. Every private field except status has a plain getter and setter, and status can only be
 * set. The created and time strings are public fields as well as having accessors, so other code
 * can read or assign them directly.
 */
package com.soldafen.freespinsrewards.global.model;

/**
 * One reward link as the get_rewards APIs give it.
 */
public class LinkModel {

    private String id, title, url, status;
    private int view, is_code;
    public String created, time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getView() {
        return view;
    }

    public void setView(int view) {
        this.view = view;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getIs_code() {
        return is_code;
    }

    public void setIs_code(int is_code) {
        this.is_code = is_code;
    }
}
