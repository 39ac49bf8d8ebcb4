package com.quavevia.videosong.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quavevia.videosong.AppTest;
import com.quavevia.videosong.utils.Const;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTest {

    @Test
    public void startRegistersTheDeviceAndLoadsTheKeys() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> MainActivity.userId != 0 && "standin-youtube-key".equals(Const.YoutubeApiKey));
        assertTrue(api.users.containsValue(MainActivity.userId));
        assertEquals(MainActivity.userId, activity.getSharedPreferences(Const.SHAREDPREFERENCE, Context.MODE_PRIVATE).getInt("userIdKey", 0));
    }
}
