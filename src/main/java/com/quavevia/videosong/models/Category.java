/*
 * Holds one category's id, display name and video list as the caller built them. The getters
 * return the same references, which CategoryAdapter uses for the row title, the nested list and
 * the More screen's extras.
 */
package com.quavevia.videosong.models;

import java.util.ArrayList;

public class Category {

    private String id;
    private String name;
    private ArrayList<Video> videoList;

    public Category(String id, String name, ArrayList<Video> videoList) {
        this.id = id;
        this.name = name;
        this.videoList = videoList;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Video> getVideoList() {
        return videoList;
    }
}
