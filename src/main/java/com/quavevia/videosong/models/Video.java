/*
 * Holds one video as read from the server's JSON. The favourite and bookmark flags are kept as the
 * server's ints rather than booleans. Id, name and both flags can be changed after construction,
 * but yCode and categoryId have only getters.
 */
package com.quavevia.videosong.models;

public class Video {

    private String id;
    private String name;
    private String yCode;
    private int isFav;
    private int isBookmark;
    private String categoryId;

    /**
     * The argument order differs from the field order: isBookmark comes last, after categoryId, so
     * callers must pass the two ints in their separate positions.
     */
    public Video(String _id, String name, String yCode, int isFav, String categoryId, int isBookmark) {
        id = _id;
        this.name = name;
        this.yCode = yCode;
        this.isFav = isFav;
        this.categoryId = categoryId;
        this.isBookmark = isBookmark;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getyCode() {
        return yCode;
    }

    public int getIsFav() {
        return isFav;
    }

    public void setIsFav(int isFav) {
        this.isFav = isFav;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getIsBookmark() {
        return isBookmark;
    }

    public void setIsBookmark(int isBookmark) {
        this.isBookmark = isBookmark;
    }
}
