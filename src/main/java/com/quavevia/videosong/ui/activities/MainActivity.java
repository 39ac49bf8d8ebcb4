/*
 * Hosts the drawer navigation screen and runs the first-run and rating flows around it. On create
 * it reads the stored user id and, when none is stored, registers a new random device id with the
 * server. It then fetches runtime keys into Const and counts app opens in shared preferences. From
 * the third open, while no rating status is recorded, it asks whether to rate. Saying yes leads to
 * a star dialog, which collects written feedback for one to three stars or hands off to a store
 * prompt for four or five, with the OPEN_APP counter and NEVER flag carrying this state between
 * launches.
 */
package com.quavevia.videosong.ui.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationView;
import com.quavevia.videosong.R;
import com.quavevia.videosong.api.ApiConfig;
import com.quavevia.videosong.api.ApiConnection;
import com.quavevia.videosong.api.OnApiResponseListener;
import com.quavevia.videosong.utils.Const;

import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity{

    private AppBarConfiguration mAppBarConfiguration;
    String deviceID;
    SharedPreferences sharedPrefs;
    /**
     * Static so other screens, such as the search request, can read the server-assigned id. It
     * stays 0 until an id is loaded from preferences or returned by the server.
     */
    public static int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        sharedPrefs = getSharedPreferences(Const.SHAREDPREFERENCE, MODE_PRIVATE);
        // 0 is the default when nothing has been stored and means the device is not yet
        // registered.
        userId = sharedPrefs.getInt("userIdKey", 0);
        if (userId == 0) {
            // A fresh random id is made on every launch that still has no stored user id, so a
            // launch whose registration failed tries again with a new id.
            deviceID = UUID.randomUUID().toString();
            saveUser(deviceID);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_home, R.id.nav_liked, R.id.nav_recently,
                R.id.nav_about, R.id.nav_feedback)
                .setDrawerLayout(drawer)
                .build();
        // The nav host lives in the layout, so this lookup only works after setContentView has run
        // above.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);

        getKeys();

        // Created once here and reused by ratingPopUp, which sets its content each time it is
        // built.
        dialog = new Dialog(this);

        // App_Open holds the count from before this launch, and the stored value becomes one
        // higher. Example: a stored 2 reads as 2 and stores 3, so no prompt yet; the next launch
        // reads 3 and prompts.
        App_Open = sharedPrefs.getInt("OPEN_APP", 0);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("OPEN_APP", App_Open + 1); // Increment
        editor.apply();

        if (App_Open >= 3 ) {
            // The status becomes 1 when the user agrees to rate, and any value other than 0 stops
            // this prompt on later launches.
            if (Const.getRatingGiven(getApplicationContext()) == 0) {
                confirmRateDialog();
            }
        }

        acceptPrivacyPolicy();
    }

    private void acceptPrivacyPolicy() {
        // The agreement flag is saved before the dialog is shown, so the dialog appears at most
        // once whichever way it is closed.
        if(!Const.getUserAgreement(getApplicationContext())) {
            AlertDialog mAlertDialog1 = new AlertDialog.Builder(MainActivity.this)
                    .setPositiveButton("Ok. Agreed", null)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle("Privacy Policy Agreement")
                    .setMessage(Html.fromHtml(getResources().getString(R.string.privacy_policy)))
                    .create();
            Const.saveUserAgreement(getApplicationContext(), true);
            mAlertDialog1.show();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // Opens the drawer on top-level destinations and pops back elsewhere, falling back to
        // default up handling when the nav controller does nothing.
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }


    /**
     * Registers the device id on a background thread and stores the returned userid in both the
     * static field and preferences, so later launches skip registration.
     */
    private void saveUser(final String deviceId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ApiConfig.SAVE_USER + deviceId;

                    Log.e("Url", url);
                    new ApiConnection().connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject response) {

                            try {
                                Log.e("RESPONSE", response.toString());
                                // Code that reads userId before this callback runs still sees 0.
                                userId = response.getInt("userid");

                                SharedPreferences.Editor editor = sharedPrefs.edit();
                                editor.putInt("userIdKey", userId);
                                editor.apply();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String Msg) {
                            Toast.makeText(MainActivity.this, R.string.something_went_wrong_error, Toast.LENGTH_SHORT).show();
                        }
                    }, null, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Only the search item is handled here; every item still goes to the superclass, whose
        // result decides whether the event counts as consumed.
        if (id == R.id.action_search) {
            Intent searchIntent = new Intent(MainActivity.this, SearchActivity.class);
            startActivity(searchIntent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads runtime settings into Const's static fields on a background thread. Readers see the
     * earlier values until the callback runs. A missing key throws JSONException, which stops the
     * assignments after the last one that succeeded. Failures are ignored.
     */
    void getKeys() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    String getKeysUrl = ApiConfig.GET_KEYS;

                    Log.e("Url", getKeysUrl);
                    new ApiConnection().connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                Const.YoutubeApiKey = response.getString("youtube_api_key");
                                Const.AboutUsUrl = response.getString("about_us_url");
                                Const.AdsAppId = response.getString("admob_app_id");
                                Const.AdsInterstitialId = response.getString("admob_interstitial_id");
                                Const.AdsInterstitialExitId = response.getString("admob_interstitial_exit_id");
                                Const.AdsVisibility = response.getInt("ads_visibility");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                        }
                    }, null, getKeysUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back never pops the nav graph here: it always asks first, and only the positive button
        // finishes the activity.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        MainActivity.this.finish();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.exit_confirmation))
                .setPositiveButton("Yes, Close", dialogClickListener).setNegativeButton("No, Wait", dialogClickListener)
                .show();
    }

    Dialog dialog;
    /**
     * Open count read in onCreate before it is incremented, and reloaded when the user declines to
     * rate.
     */
    int App_Open = 0;

    /**
     * Builds the star dialog and shows it unless the NEVER flag is set. One to three stars reveal
     * the feedback field and need text before submitting; four or five hand off to showPopUp.
     * Later and a sent low-star rating both reset OPEN_APP to 0.
     */
    private void ratingPopUp() {
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(R.layout.dialog_rating);
        dialog.setCancelable(true);
        TextView tvLater = dialog.findViewById(R.id.tvLater);
        TextView tvSubmit = dialog.findViewById(R.id.tvSubmit);
        final RatingBar ratingBar = dialog.findViewById(R.id.ratingBar);
        final EditText etFeedback = dialog.findViewById(R.id.etFeedback);
        // Hidden at first; the rating listener shows it only for one to three stars.
        etFeedback.setVisibility(View.GONE);
        ratingBar.setRating(0);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Values are compared exactly, so any other value, including 0, matches no branch
                // and leaves the field as it was.
                if (v == 1) {
                    etFeedback.setVisibility(View.VISIBLE);
                } else if (v == 2) {
                    etFeedback.setVisibility(View.VISIBLE);
                } else if (v == 3) {
                    etFeedback.setVisibility(View.VISIBLE);
                } else if (v == 4) {
                    etFeedback.setVisibility(View.GONE);
                } else if (v == 5) {
                    etFeedback.setVisibility(View.GONE);
                }
            }
        });

        tvLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt("OPEN_APP", 0);
                editor.apply();
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: 2 stars with empty feedback shows a toast and keeps the dialog open; 2
                // stars with text sends it and shows a thank-you dialog; 4 stars closes this
                // dialog and opens the store prompt.
                float Star = ratingBar.getRating();

                if (Star == 0) {
                    Toast.makeText(getApplicationContext(), "Please select Stars", Toast.LENGTH_LONG).show();
                } else if (Star > 0 && Star < 4) {
                    if (TextUtils.isEmpty(etFeedback.getText().toString())) {
                        Toast.makeText(getApplicationContext(), "Please enter feedback", Toast.LENGTH_LONG).show();
                    } else {
                        saveFeedback(etFeedback.getText().toString());
                        dialog.cancel();

                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("OPEN_APP", 0);
                        editor.apply();
                        // This local dialog shadows the field, so the OK handler below closes the
                        // thank-you dialog, not the star dialog that was cancelled above.
                        final Dialog dialog = new Dialog(MainActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(true);
                        dialog.setContentView(R.layout.dialog_rating_message);

                        TextView tvOK = dialog.findViewById(R.id.tvOK);
                        tvOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.cancel();
                            }
                        });

                        dialog.show();
                        // The size is set after show so the dialog spans the screen width, and the
                        // null check guards against a dialog with no window.
                        Window window = dialog.getWindow();
                        if (window != null) {
                            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            dialog.getWindow().setGravity(Gravity.CENTER);
                        }

                    }

                } else if (Star > 3) {
                    // Reached only for 4 stars or more, since every rating above 0 and below 4 is
                    // handled by the branch above.
                    dialog.cancel();
                    showPopUp();
                }
            }
        });

        // NEVER is set only by the already-did button in showPopUp; once it is set, this dialog is
        // built but not shown.
        if (!sharedPrefs.getBoolean("NEVER", false)) {
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);
            }
        } else
            dialog.cancel();

    }

    /**
     * Kept in a field so the button handlers created in showPopUp can cancel it.
     */
    Dialog dialogMessage;

    /**
     * Store prompt shown after a rating of 4 or more. Already-did sets NEVER so neither rating
     * dialog shows again; later resets the open count; rate-now clears NEVER and opens the store
     * listing for this package.
     */
    private void showPopUp() {
        dialogMessage = new Dialog(MainActivity.this);
        dialogMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMessage.setCancelable(true);
        dialogMessage.setContentView(R.layout.dialog_rating_playstore);

        TextView tvAlreadyDid = dialogMessage.findViewById(R.id.tvAlreadyDid);
        TextView tvLater = dialogMessage.findViewById(R.id.tvLater);
        TextView tvRateNow = dialogMessage.findViewById(R.id.tvRateNow);

        tvRateNow.setTextColor(getResources().getColor(R.color.colorRateNowText));
        tvLater.setTextColor(getResources().getColor(R.color.colorRateDialogText));
        tvAlreadyDid.setTextColor(getResources().getColor(R.color.colorRateDialogText));

        tvAlreadyDid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMessage.cancel();

                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("NEVER", true);
                editor.apply();
            }
        });

        tvLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMessage.cancel();

                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt("OPEN_APP", 0);
                editor.apply();
            }
        });

        tvRateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMessage.cancel();

                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("NEVER", false);
                editor.apply();

                Context context = getApplicationContext();
                String packageName = context.getPackageName();
                try {
                    // Tries the store app's scheme first; if no activity handles it, the same
                    // listing opens as a web page.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });

        // Checked after the handlers are attached, so with NEVER set the dialog is built but never
        // shown.
        if (!sharedPrefs.getBoolean("NEVER", false)) {
            dialogMessage.show();
            dialogMessage.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogMessage.getWindow().setGravity(Gravity.CENTER);
        } else
            dialogMessage.cancel();
    }

    /**
     * Sends feedback for the current userId on a background thread, URL-encoding the text so
     * spaces and symbols survive the query string. If userId is still 0, the request goes out
     * under id 0. A successful response is ignored.
     */
    private void saveFeedback(final String Feedback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ApiConfig.SAVE_FEEDBACK + userId
                            + "&feedback=" + URLEncoder.encode(Feedback, "UTF-8");

                    new ApiConnection().connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                        }

                        @Override
                        public void onFailed(String Msg) {
                            Toast.makeText(MainActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }, null, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Yes opens the star dialog and records the rating status as 1, which stops onCreate from
     * asking again. No resets OPEN_APP, so the prompt returns on the fourth launch after that:
     * those launches read 0, 1, 2 and then 3.
     */
    public void confirmRateDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ratingPopUp();
                        Const.saveRatingGivenStatus(getApplicationContext(), 1);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        App_Open = sharedPrefs.getInt("OPEN_APP", 0);

                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("OPEN_APP", 0);
                        editor.apply();
                        break;
                }
            }
        };

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(R.string.rate_app)
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

}
