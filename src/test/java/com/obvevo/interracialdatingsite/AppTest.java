/*
 * Runs one Robolectric test that walks the app through sign-in, profile, photo, profile update,
 * feedback, favorites, direct chat, room chat and sign-out against local servers started by
 * StubServers. API calls and WebSocket traffic finish on other threads, and their results reach
 * views only through tasks posted to the main looper. For that reason the helpers poll while
 * idling the looper instead of asserting right away.
 */
package com.obvevo.interracialdatingsite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.*;
import java.net.URI;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Polls up to 100 times, 50 ms apart, which is about 5 seconds. Each round idles the main
     * looper so that posted onPostExecute calls and local broadcasts run. The final assert fails
     * the test on timeout.
     */
    static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Builds the activity from the intent that "from" last started, running it through setup to
     * the resumed state.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    static TextView view(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * The photo counts as shown once the ImageView holds any drawable.
     */
    static boolean showsPhoto(Activity activity) {
        return ((ImageView) activity.findViewById(R.id.imageView)).getDrawable() != null;
    }

    @Test
    public void newUserSignsInAndUsesEveryScreen() throws Exception {
        StubServers.start(); // here: TLS needs Robolectric's provider
        // The entries are password, bio and description, all empty. dan must exist so that his
        // profile and image requests succeed.
        StubServers.users.put("dan", new String[]{"", "", ""});
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // With an empty username, only the toast appears and no request is sent.
        click(main, R.id.buttonSignIn);
        assertEquals("Enter a username", ShadowToast.getTextOfLatestToast());
        // StubServers signs in an unknown user by creating them with the given password, which is
        // empty here.
        view(main, R.id.editTextUsername).setText("bea");
        click(main, R.id.buttonSignIn);
        // The activity finishing means onSuccess ran and saved the token.
        waitFor(main::isFinishing);
        // The controller is kept so that the signed-in screen can be paused and resumed later.
        var controller = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        MainActivity signedIn = controller.get();
        // The signed-in branch must have started WSService.
        assertNotNull(shadowOf(signedIn).getNextStartedService());
        waitFor(() -> view(signedIn, R.id.textViewUsername).getText().toString().equals("bea") && showsPhoto(signedIn));
        click(signedIn, R.id.buttonBigPicture);
        PhotoViewActivity photo = next(signedIn, PhotoViewActivity.class);
        waitFor(() -> showsPhoto(photo));

        click(signedIn, R.id.buttonUpdate);
        ProfileUpdateActivity update = next(signedIn, ProfileUpdateActivity.class);
        view(update, R.id.editTextDescription).setText("new description");
        click(update, R.id.buttonSave);
        waitFor(update::isFinishing);
        // Cycles the signed-in screen through pause and resume before waiting for the new
        // description to appear.
        controller.pause().resume();
        waitFor(() -> view(signedIn, R.id.textViewDescription).getText().toString().equals("new description"));

        click(signedIn, R.id.buttonOpenMelonChat);
        // Only the intent's action is checked; nothing is opened.
        assertEquals(Intent.ACTION_VIEW, shadowOf(signedIn).getNextStartedActivity().getAction());
        click(signedIn, R.id.buttonSendFeedback);
        SendFeedbackActivity feedback = next(signedIn, SendFeedbackActivity.class);
        click(feedback, R.id.buttonSend);
        assertEquals("Write your feedback first", ShadowToast.getTextOfLatestToast());
        view(feedback, R.id.editTextFeedback).setText("nice app");
        click(feedback, R.id.buttonSend);
        // StubServers records feedback as "user: text".
        waitFor(() -> StubServers.feedback.contains("bea: nice app"));

        var profile = Robolectric.buildActivity(ShowProfileActivity.class, new Intent().putExtra("username", "dan")).setup().get();
        TextView add = view(profile, R.id.buttonAddToFavorites), delete = view(profile, R.id.buttonDeleteFromFavorites);
        // dan is not yet a favorite, so the add button is the one that appears.
        waitFor(add::isShown);
        add.performClick();
        waitFor(() -> delete.isShown() && !add.isShown());
        delete.performClick();
        waitFor(() -> add.isShown() && !delete.isShown());
        click(profile, R.id.buttonReportUser);
        // Reporting a user prefills the feedback form with their username.
        assertEquals("dan", view(next(profile, SendFeedbackActivity.class), R.id.editTextFeedback).getText().toString());

        // dan's client, in the room too
        List<String> received = new Vector<>();
        // The same socket carries dan's username and the Cayir room, so the server routes both
        // direct messages to dan and room messages to him.
        WebSocketClient dan = new WebSocketClient(new URI(SimpleConstants.MELON_WS_URL + "?username=dan&room="
                + SimpleConstants.CAYIR_ROOM)) {
            public void onOpen(ServerHandshake handshake) {}
            public void onClose(int code, String reason, boolean remote) {}
            public void onError(Exception e) {}
            public void onMessage(String text) {
                received.add(text);
            }
        };
        dan.connectBlocking();
        Robolectric.buildService(WSService.class).create().startCommand(0, 1);
        // Sending waits until the server holds three connections, dan's included.
        waitFor(() -> StubServers.messenger.getConnections().size() == 3);
        click(profile, R.id.buttonSendMessage);
        ConversationActivity conversation = next(profile, ConversationActivity.class);
        view(conversation, R.id.editTextMessage).setText("hi dan");
        click(conversation, R.id.buttonSend);
        // dan receives the message with "to" and "text" intact.
        waitFor(() -> received.toString().contains("\"to\":\"dan\",\"text\":\"hi dan\","));
        dan.send("{\"to\": \"bea\", \"text\": \"hi bea\"}");
        // The sent row and dan's reply both belong to the conversation with dan.
        waitFor(() -> ((ListView) conversation.findViewById(R.id.listView)).getCount() == 2);

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(signedIn);
        // This receiver records what the room wrapper rebroadcasts, as "from: text".
        broadcasts.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra("from") + ": " + intent.getStringExtra("text"));
            }
        }, new IntentFilter(SimpleConstants.CAYIR_MESSAGE_TO_CLIENT));
        // Only "text" is given; the room wrapper fills "to" with the room.
        broadcasts.sendBroadcast(new Intent(SimpleConstants.CAYIR_MESSAGE_TO_SERVER).putExtra("text", "hello room"));
        // The server adds "from" before relaying the message to dan.
        waitFor(() -> received.toString().contains("interracial.g\",\"text\":\"hello room\",\"from\":\"bea\""));
        dan.send("{\"to\": \"" + SimpleConstants.CAYIR_ROOM + "\", \"text\": \"hi all\"}");
        waitFor(() -> received.contains("dan: hi all"));

        // The next MainActivity must show the sign-in form, which means the stored token is gone.
        click(signedIn, R.id.button);
        assertTrue(next(signedIn, MainActivity.class).findViewById(R.id.buttonSignIn).isShown());
        // Clearing the server's tokens makes the old token unknown. The add call then returns
        // "Sign in first", and onFailure shows the add button again.
        StubServers.tokens.clear();
        add.performClick();
        waitFor(() -> "Sign in first".equals(ShadowToast.getTextOfLatestToast()) && add.isShown());
    }
}
