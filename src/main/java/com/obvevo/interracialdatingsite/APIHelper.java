/*
 * Runs HTTP calls to the app's API and image server off the main thread and hands the result back
 * on the main thread. Call takes a URL and then name/value pairs. It posts the pairs as a
 * URL-encoded form, decodes the reply as a Bitmap or a JSONObject, and turns exceptions and JSON
 * "error" fields into a toast. Callers subclass Call inline, overriding onSuccess or onFailure.
 * The static helpers build on Call to fill profile views and to switch the favorite buttons.
 */
package com.obvevo.interracialdatingsite;

import android.content.*;
import android.graphics.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import org.json.*;

import java.net.*;
import java.util.*;

public class APIHelper {

    /**
     * The Object result is a Bitmap, a JSONObject or the Exception that ended the call. Exceptions
     * are returned instead of thrown so that onPostExecute, on the main thread, can report them.
     */
    public static class Call extends AsyncTask<String, Void, Object> {
        final Context context;

        public Call(Context context) {
            this.context = context;
        }

        @Override
        protected Object doInBackground(String... args) {
            try {
                URLConnection connection = new URL(args[0]).openConnection();
                // Each pair adds a leading "&", which substring(1) drops. For example, args (url,
                // "token", "t", "username", "dan") give the form "token=t&username=dan".
                String form = "";
                for (int i = 1; i < args.length; i += 2) {
                    form += "&" + args[i] + "=" + URLEncoder.encode(args[i + 1], "UTF-8");
                }
                // With no pairs nothing is written, so the request stays a plain GET. Writing
                // output makes an HTTP connection send a POST.
                if (args.length > 1) {
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(form.substring(1).getBytes("UTF-8"));
                }
                // The choice between an image and JSON rests only on the URL suffix. BitmapFactory
                // gives null for bytes it can't decode, and that null still reaches onSuccess.
                if (args[0].endsWith(".jpg")) {
                    return BitmapFactory.decodeStream(connection.getInputStream());
                }
                // The "\A" delimiter makes next() return the whole body as one token. An empty
                // body throws, so it comes back as an Exception.
                return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // A JSONObject without an "error" key gives null here and counts as success. Any other
            // non-exception result, such as a Bitmap or null, also counts as success.
            String error = result instanceof Exception ? "Network error: " + result
                    : result instanceof JSONObject ? ((JSONObject) result).optString("error", null) : null;
            if (error == null) {
                onSuccess(result);
            } else {
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                onFailure();
            }
        }

        /**
         * Both hooks do nothing by default. They run on the main thread, so overrides may touch
         * views.
         */
        protected void onSuccess(Object result) {
        }

        protected void onFailure() {
        }
    }

    public static void showImage(Context context, String url, final ImageView imageView) {
        new Call(context) {
            @Override
            protected void onSuccess(Object result) {
                imageView.setImageBitmap((Bitmap) result);
            }
        }.execute(url);
    }

    /**
     * Text and image are fetched by two separate calls, so either may finish first, and each one
     * fails on its own.
     */
    public static void showProfile(Context context, String username, ImageView imageView,
            final TextView usernameTextView, final TextView bioTextView, final TextView descriptionTextView) {
        new Call(context) {
            @Override
            protected void onSuccess(Object result) {
                JSONObject profile = (JSONObject) result;
                usernameTextView.setText(profile.optString("username"));
                bioTextView.setText(profile.optString("bio"));
                descriptionTextView.setText(profile.optString("description"));
            }
        }.execute(SimpleConstants.SIMPLE_API_GET_PROFILE_INFO + username);
        showImage(context, SimpleConstants.SIMPLE_IMAGE_PROFILE_URL + username + ".jpg", imageView);
    }

    /**
     * Makes exactly one of the two buttons visible, depending on the server's "favorited" flag,
     * and never hides the other.
     */
    public static void isFavorited(Context context, String token, String username,
            final Button addToFavoritesButton, final Button deleteFromFavoritesButton) {
        new Call(context) {
            @Override
            protected void onSuccess(Object result) {
                (((JSONObject) result).optBoolean("favorited") ? deleteFromFavoritesButton : addToFavoritesButton)
                        .setVisibility(View.VISIBLE);
            }
        }.execute(SimpleConstants.SIMPLE_API_IS_FAVORITED, "token", token, "username", username);
    }

    /**
     * On success the delete button appears; on failure the add button, the one the user clicked,
     * is shown again.
     */
    public static void addToFavorites(Context context, String token, String username,
            Button addToFavoritesButton, Button deleteFromFavoritesButton) {
        favorite(context, SimpleConstants.SIMPLE_API_FAVORITE_ADD, token, username,
                deleteFromFavoritesButton, addToFavoritesButton);
    }

    public static void deleteFromFavorites(Context context, String token, String username,
            Button addToFavoritesButton, Button deleteFromFavoritesButton) {
        favorite(context, SimpleConstants.SIMPLE_API_FAVORITE_DELETE, token, username,
                addToFavoritesButton, deleteFromFavoritesButton);
    }

    /**
     * next is the button to show after success, and clicked is the one to show again after
     * failure. This method hides neither of them.
     */
    private static void favorite(Context context, String url, String token, String username,
            final Button next, final Button clicked) {
        new Call(context) {
            @Override
            protected void onSuccess(Object result) {
                next.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onFailure() {
                clicked.setVisibility(View.VISIBLE);
            }
        }.execute(url, "token", token, "username", username);
    }
}
