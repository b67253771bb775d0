/*
 * Shows another member's profile, named by the "username" intent extra, and offers actions on it:
 * enlarge the photo, open a conversation, add or remove a favorite, and report the user.
 * APIHelper.showProfile fills the profile views. The favorite buttons are handed to APIHelper
 * together with the token from the "simple_token" preference. Every click listener shares the
 * username field and reads it when the click happens. The photo and message listeners are attached
 * only when a non-empty username arrived.
 */
package com.obvevo.interracialdatingsite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ShowProfileActivity extends ActionBarActivity {
    private SharedPreferences mSharedPreferences;
    Button addToFavoritesButton;
    Button deleteFromFavoritesButton;

    Button reportUserButton;
    /**
     * Stays null when the activity is launched without extras or without a "username" extra.
     */
    String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        TextView usernameTextView = (TextView) findViewById(R.id.textViewUsername);
        TextView bioTextView = (TextView) findViewById(R.id.textViewBio);
        TextView descriptionTextView = (TextView) findViewById(R.id.textViewDescription);
        Button bigPictureButton = (Button) findViewById(R.id.buttonBigPicture);
        Button sendMessageButton = (Button) findViewById(R.id.buttonSendMessage);
        addToFavoritesButton = (Button) findViewById(R.id.buttonAddToFavorites);
        deleteFromFavoritesButton = (Button) findViewById(R.id.buttonDeleteFromFavorites);
        reportUserButton = (Button) findViewById(R.id.buttonReportUser);
        //region init
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ShowProfileActivity.this);
        //endregion init

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            username = extras.getString("username");
            if (!TextUtils.isEmpty(username)) {
                APIHelper.showProfile(ShowProfileActivity.this, username, imageView, usernameTextView,
                        bioTextView, descriptionTextView);


                ((AnalyticsApplication) getApplication()).sendAnalytics("/profile_show/" +
                        username);

                bigPictureButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(ShowProfileActivity.this, PhotoViewActivity.class);
                        // The full-size photo URL is the profile image base, then the username,
                        // then ".jpg"; for username "ann" it ends in "/images/profile/ann.jpg".
                        intent.putExtra("image_url", SimpleConstants
                                .SIMPLE_IMAGE_PROFILE_URL + username + ".jpg");
                        startActivity(intent);
                    }
                });

                sendMessageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Send Message
                        Intent intent = new Intent(ShowProfileActivity.this, ConversationActivity.class);
                        // ConversationActivity receives the partner's name under the "talking_to"
                        // extra.
                        intent.putExtra("talking_to", username);

                        startActivity(intent);
                    }
                });

            }
        }

        // Falls back to an empty string when no token is stored, and both favorite listeners below
        // capture this same final value.
        final String token = mSharedPreferences.getString("simple_token", "");
        APIHelper.isFavorited(ShowProfileActivity.this, token, username, addToFavoritesButton,
                deleteFromFavoritesButton);

        addToFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hiding the tapped button before the request leaves nothing to tap again while
                // the call is in flight; APIHelper gets both buttons along with the token.
                addToFavoritesButton.setVisibility(View.GONE);
                APIHelper.addToFavorites(ShowProfileActivity.this, token, username,
                        addToFavoritesButton, deleteFromFavoritesButton);
            }
        });
        deleteFromFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFromFavoritesButton.setVisibility(View.GONE);
                APIHelper.deleteFromFavorites(ShowProfileActivity.this, token, username,
                        addToFavoritesButton, deleteFromFavoritesButton);
            }
        });
        reportUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShowProfileActivity.this, SendFeedbackActivity.class);
                // The reported username travels as the "text" extra of SendFeedbackActivity, the
                // same screen the settings feedback button opens with no extras.
                intent.putExtra("text", username);
                startActivity(intent);
            }
        });

    }
}
