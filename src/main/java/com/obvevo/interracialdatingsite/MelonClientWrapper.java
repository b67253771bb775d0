/*
 * Bridges one WebSocket chat connection and the app's local broadcasts. onStart connects as the
 * stored username, adding the room if there is one, and registers this object for outgoing-message
 * broadcasts. Incoming frames are stored in SQLite in direct mode only, then rebroadcast locally.
 * A null mRoom selects direct messages and the MELON_* actions; a room selects the CAYIR_*
 * actions.
 */
package com.obvevo.interracialdatingsite;

import android.content.*;
import android.net.*;
import android.preference.*;
import android.support.v4.content.*;
import android.util.*;

import org.java_websocket.client.*;
import org.java_websocket.handshake.*;
import org.json.*;

import java.net.*;

public class MelonClientWrapper extends BroadcastReceiver {
    private final Context mContext;
    private final String mRoom;
    private final SimpleSqliteHelper mSqliteHelper;
    private WebSocketClient mClient;

    /**
     * A null room selects direct-message mode.
     */
    public MelonClientWrapper(Context context) {
        this(context, null);
    }

    // In a room, messages go to the room and are not stored.
    protected MelonClientWrapper(Context context, String room) {
        mContext = context;
        mRoom = room;
        mSqliteHelper = new SimpleSqliteHelper(context);
    }

    public void onStart() {
        // Once mClient is set, later calls do nothing, even after the socket has closed, because
        // nothing clears it.
        if (mClient != null) {
            return;
        }
        String username = PreferenceManager.getDefaultSharedPreferences(mContext).getString("username", "");
        // Only the username is URL-encoded; the room is appended as is. For example, user "bea" in
        // room r connects to MELON_WS_URL?username=bea&room=r.
        mClient = new WebSocketClient(URI.create(SimpleConstants.MELON_WS_URL + "?username=" + Uri.encode(username)
                + (mRoom == null ? "" : "&room=" + mRoom))) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String text) {
                // This runs on the socket's thread. LocalBroadcastManager hands the broadcast over
                // to the main thread.
                try {
                    JSONObject message = new JSONObject(text);
                    // A frame without "from" or "text" throws. It is then only logged and dropped.
                    String from = message.getString("from");
                    if (mRoom == null) {
                        // The row is filed under the sender, so it shows in the conversation with
                        // them. A missing uuid is stored as "".
                        mSqliteHelper.insertMessage(from, message.getString("text"), from, message.optString("uuid"));
                    }
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(mRoom == null
                            ? SimpleConstants.MELON_MESSAGE_TO_CLIENT : SimpleConstants.CAYIR_MESSAGE_TO_CLIENT)
                            .putExtra("from", from).putExtra("text", message.getString("text")));
                } catch (Exception e) {
                    Log.w("MelonClientWrapper", text, e);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception e) {
            }
        };
        // connect() returns before the handshake ends. A send that comes too early throws and is
        // logged in onReceive.
        mClient.connect();
        // Registering after mClient is set ensures onReceive never sees a null client.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(this, new IntentFilter(mRoom == null
                ? SimpleConstants.MELON_MESSAGE_TO_SERVER : SimpleConstants.CAYIR_MESSAGE_TO_SERVER));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // In a room, "to" is always the room, whatever the intent says. For example, a
            // broadcast with only text "hello room" sends {"to": room, "text": "hello room"},
            // because org.json drops keys put with a null value.
            mClient.send(new JSONObject().put("to", mRoom == null ? intent.getStringExtra("to") : mRoom)
                    .put("text", intent.getStringExtra("text"))
                    .put("uuid", intent.getStringExtra("uuid")).toString());
        } catch (Exception e) {
            Log.w("MelonClientWrapper", "not sent", e);
        }
    }
}
