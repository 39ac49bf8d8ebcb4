/*
 * Builds the server endpoint URLs the app calls. Each URL joins a base address, a script name and
 * a fixed database query parameter. Most end in an open parameter such as userid=, catid=,
 * deviceid= or ycode=, so callers append that value and any further parameters themselves.
 */
package com.quavevia.videosong.api;

public class ApiConfig {

    private final static String DATABASE = "ohm_quavevia_videos";
    /** The server, from the system property videoapi.url when set. */
    private final static String BASE_URL = System.getProperty("videoapi.url", "https://api.example/videoapi/");

    /**
     * All these constants are computed once when the class is initialised, so changing the
     * videoapi.url property afterwards does not affect them.
     */
    public static final String GET_KEYS = BASE_URL+ "get_keys.php?db="+DATABASE;
    public static final String GET_RECENT_VIDEOS = BASE_URL+ "get_recent.php?db="+DATABASE+"&userid=";
    public static final String GET_POPULAR_VIDEOS = BASE_URL+ "get_popular.php?db="+DATABASE+"&userid=";
    public static final String GET_MOST_LIKED_VIDEOS = BASE_URL+ "get_most_liked.php?db="+DATABASE+"&userid=";
    public static final String GET_SUGGESTED_VIDEOS = BASE_URL+ "get_suggested.php?db="+DATABASE+"&userid=";
    public static final String GET_BOOKMARKS_VIDEOS = BASE_URL+ "get_bookmarks.php?db="+DATABASE+"&userid=";
    public static final String GET_SEARCH_VIDEOS = BASE_URL+ "get_search.php?db="+DATABASE+"&userid=";
    public static final String GET_FAVOURITES_VIDEOS = BASE_URL+ "get_favourites.php?db="+DATABASE+"&userid=";
    public static final String GET_RECENTLY_PLAYED = BASE_URL+ "get_recently_played.php?db="+DATABASE+"&userid=";
    /**
     * Like GET_KEYS, this ends right after the db parameter, so anything appended must begin with
     * an ampersand.
     */
    public static final String GET_CATEGORY_VIDEOS = BASE_URL+ "get_categories.php?db="+DATABASE;
    /**
     * CategoryMoreActivity appends the category id here, then its own userid, limit and offset
     * parameters.
     */
    public static final String GET_VIDEOS_OF_CATEGORY = BASE_URL+ "get_video_of_category.php?db="+DATABASE+"&catid=";

    public static final String SAVE_USER = BASE_URL+ "save_user.php?db="+DATABASE+"&deviceid=";
    public static final String SAVE_FEEDBACK = BASE_URL+ "save_feedback.php?db="+DATABASE+"&userid=";
    public static final String SAVE_USER_VIDEO = BASE_URL+ "save_user_video.php?db="+DATABASE+"&userid=";
    public static final String SET_FAVOURITE = BASE_URL+ "set_favourite_video.php?db="+DATABASE+"&ycode=";
    public static final String SET_BOOKMARK = BASE_URL+ "set_bookmark_video.php?db="+DATABASE+"&ycode=";

}
