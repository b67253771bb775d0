/*
 * Form that posts a new bio and description, with the stored token, to the profile update
 * endpoint. On success the screen closes. On a network or server error APIHelper shows a toast and
 * the form stays open so the user can try again.
 */
package com.obvevo.interracialdatingsite;

import android.os.*;
import android.preference.*;
import android.support.v7.app.*;
import android.view.*;
import android.widget.*;

public class ProfileUpdateActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_update);

        final EditText bioEditText = (EditText) findViewById(R.id.editTextBio);
        final EditText descriptionEditText = (EditText) findViewById(R.id.editTextDescription);
        Button saveButton = (Button) findViewById(R.id.buttonSave);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are sent as typed, empty ones included; nothing is checked before
                // sending.
                new APIHelper.Call(ProfileUpdateActivity.this) {
                    @Override
                    protected void onSuccess(Object result) {
                        finish();
                    }
                }.execute(SimpleConstants.SIMPLE_API_PROFILE_UPDATE, "token", PreferenceManager
                        .getDefaultSharedPreferences(ProfileUpdateActivity.this).getString("simple_token", ""),
                        "bio", bioEditText.getText().toString(),
                        "description", descriptionEditText.getText().toString());
            }
        });
    }
}
