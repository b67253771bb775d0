/*
 * Shows either the signed-in screen or the sign-in form, depending on whether a "simple_token" is
 * stored. A successful sign-in saves the username and token and then starts a fresh MainActivity.
 * That new instance takes the signed-in branch, which also starts WSService.
 */
package com.obvevo.interracialdatingsite;

import android.content.*;
import android.os.*;
import android.preference.*;
import android.support.v7.app.*;
import android.text.*;
import android.view.*;
import android.widget.*;

import org.json.*;

public class MainActivity extends ActionBarActivity {
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        // A missing token reads as "" and counts as signed out.
        if (!TextUtils.isEmpty(mSharedPreferences.getString("simple_token", ""))) {
            setContentView(R.layout.activity_main_signed_in);
            // This runs on every signed-in onCreate. Starting a service that is already running
            // only delivers another start command to it.
            startService(new Intent(MainActivity.this, WSService.class));
            // Returning here skips wiring the sign-in views, which the signed-in layout doesn't
            // have.
            return;
        }

        setContentView(R.layout.activity_main);

        final EditText usernameEditText = (EditText) findViewById(R.id.editTextUsername);
        final EditText passwordEditText = (EditText) findViewById(R.id.editTextPassword);
        Button signInButton = (Button) findViewById(R.id.buttonSignIn);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String username = usernameEditText.getText().toString();
                // Only the username is required; the password may be empty.
                if (TextUtils.isEmpty(username)) {
                    Toast.makeText(MainActivity.this, "Enter a username", Toast.LENGTH_SHORT).show();
                    return;
                }
                new APIHelper.Call(MainActivity.this) {
                    @Override
                    protected void onSuccess(Object result) {
                        // commit() writes synchronously, so the new instance already sees the
                        // token when it checks.
                        mSharedPreferences.edit().putString("username", username)
                                .putString("simple_token", ((JSONObject) result).optString("token"))
                                .commit();
                        // The replacement is started before this instance finishes, so the user
                        // lands on the signed-in screen.
                        startActivity(new Intent(MainActivity.this, MainActivity.class));
                        finish();
                    }
                }.execute(SimpleConstants.SIMPLE_API_MELON_SIGNIN, "username", username,
                        "password", passwordEditText.getText().toString());
            }
        });
    }
}
