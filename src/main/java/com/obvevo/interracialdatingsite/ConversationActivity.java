/*
 * Shows and sends direct chat messages with the user named by the "talking_to" extra. Messages
 * live in the SQLite messages table, and the list is requeried after each send and on each
 * MELON_MESSAGE_TO_CLIENT broadcast. MelonClientWrapper sends that broadcast after it stores an
 * incoming message. Sending stores the row locally first and then broadcasts
 * MELON_MESSAGE_TO_SERVER for the wrapper to forward.
 */
package com.obvevo.interracialdatingsite;

import android.content.*;
import android.database.*;
import android.os.*;
import android.preference.*;
import android.support.v4.content.*;
import android.support.v7.app.*;
import android.text.*;
import android.view.*;
import android.widget.*;

import java.util.*;

public class ConversationActivity extends ActionBarActivity {
    private SimpleSqliteHelper mSqliteHelper;
    private SimpleCursorAdapter mAdapter;
    private String talkingTo;

    /**
     * The receiver ignores the intent's content and just requeries. Messages from other users
     * trigger it too, but the query keeps only rows for talkingTo.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mAdapter.changeCursor(queryMessages());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        ListView listView = (ListView) findViewById(R.id.listView);
        final EditText messageEditText = (EditText) findViewById(R.id.editTextMessage);
        Button sendButton = (Button) findViewById(R.id.buttonSend);

        // talkingTo and mSqliteHelper must be set before the adapter is built, because the
        // adapter's first cursor comes from queryMessages.
        talkingTo = getIntent().getStringExtra("talking_to");
        mSqliteHelper = new SimpleSqliteHelper(ConversationActivity.this);
        mAdapter = new SimpleCursorAdapter(ConversationActivity.this, android.R.layout.simple_list_item_2,
                queryMessages(), new String[]{SimpleSqliteHelper.MESSAGE_FROM_USER, SimpleSqliteHelper.MESSAGE_TEXT},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        listView.setAdapter(mAdapter);
        LocalBroadcastManager.getInstance(ConversationActivity.this).registerReceiver(mMessageReceiver,
                new IntentFilter(SimpleConstants.MELON_MESSAGE_TO_CLIENT));

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = messageEditText.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                // The same uuid goes into the local row and into the outgoing message.
                String uuid = UUID.randomUUID().toString();
                // The sender is the stored username, or "" if none was saved. The row is filed
                // under talkingTo so that it shows in this conversation.
                mSqliteHelper.insertMessage(PreferenceManager.getDefaultSharedPreferences(ConversationActivity.this)
                        .getString("username", ""), text, talkingTo, uuid);
                messageEditText.setText("");
                // changeCursor also closes the previous cursor.
                mAdapter.changeCursor(queryMessages());

                // Only a registered MelonClientWrapper in direct mode picks this broadcast up.
                // Without one, the message stays local.
                LocalBroadcastManager.getInstance(ConversationActivity.this).sendBroadcast(new Intent(
                        SimpleConstants.MELON_MESSAGE_TO_SERVER).putExtra("to", talkingTo).putExtra("text", text)
                        .putExtra("uuid", uuid));
            }
        });
    }

    /**
     * The "?" argument binds talkingTo, and rows come back ordered by the message id column.
     */
    private Cursor queryMessages() {
        return mSqliteHelper.getReadableDatabase().query(SimpleSqliteHelper.TABLE_MESSAGES, null,
                SimpleSqliteHelper.MESSAGE_CONVERSATION_WITH + " = ?", new String[]{talkingTo},
                null, null, SimpleSqliteHelper.MESSAGE_ID);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops later broadcasts from reaching the adapter of a destroyed activity.
        LocalBroadcastManager.getInstance(ConversationActivity.this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
}
