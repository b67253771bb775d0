/*
 * Feedback form, optionally prefilled from the "text" extra. Trimmed, non-empty text is posted
 * with the stored token, and the screen closes once the server accepts it.
 */
package com.obvevo.interracialdatingsite;

import android.os.*;
import android.preference.*;
import android.support.v7.app.*;
import android.text.*;
import android.view.*;
import android.widget.*;

public class SendFeedbackActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_feedback);

        final EditText feedbackEditText = (EditText) findViewById(R.id.editTextFeedback);
        Button sendButton = (Button) findViewById(R.id.buttonSend);
        // When there is no extra, setText(null) leaves the field empty.
        feedbackEditText.setText(getIntent().getStringExtra("text"));

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming means text made only of whitespace is refused, and the trimmed text is
                // what gets sent.
                String text = feedbackEditText.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(SendFeedbackActivity.this, "Write your feedback first", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each click starts its own request, and failures are reported by APIHelper's
                // toast.
                new APIHelper.Call(SendFeedbackActivity.this) {
                    @Override
                    protected void onSuccess(Object result) {
                        finish();
                    }
                }.execute(SimpleConstants.SIMPLE_API_FEEDBACK_ADD, "token", PreferenceManager
                        .getDefaultSharedPreferences(SendFeedbackActivity.this).getString("simple_token", ""),
                        "text", text);
            }
        });
    }
}
