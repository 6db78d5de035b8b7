/*
 * Keeps one AsyncHttpClient behind a lazily created singleton. post builds the URL from the
 * server_url string plus the method name and sends the parameters. Only a JSON object answer
 * reaches OnResponse.onSuccess. A JSON array or plain text answer, and every failure, become an
 * Error passed to onError. A JSONException thrown by either callback is caught and printed, so the
 * caller gets no further callback for that request.
 */
package uz.futuresoft.yaponamama.Utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import uz.futuresoft.yaponamama.R;

/**
 * Posts a method's parameters to the app's server (the server_url setting followed by the method
 * name) and hands the JSON answer, or a readable error, to the caller.
 */
public class NetworkManager {

    private static NetworkManager instance;

    /**
     * One client is reused for every request made through the singleton.
     */
    private final AsyncHttpClient client = new AsyncHttpClient();

    public interface OnResponse {
        void onSuccess(JSONObject response) throws JSONException;

        void onError(Error error) throws JSONException;
    }

    public static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    public void post(String method, final OnResponse onResponse, RequestParams params) {
        // The two strings are joined as they are, with no separator added, so server_url must
        // already end with whatever the method name needs in front of it.
        String url = Application.mContext.getString(R.string.server_url) + method;

        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    onResponse.onSuccess(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // A successful answer that is an array rather than an object counts as an error
                // for callers.
                error("Unexpected answer from the server");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                error("Unexpected answer from the server");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                error(message(statusCode, throwable));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                error(message(statusCode, throwable));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                error(message(statusCode, throwable));
            }

            // The single path to onError, used for wrong answer types and for failures alike.
            private void error(String message) {
                try {
                    onResponse.onError(new Error(message));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static String message(int statusCode, Throwable throwable) {
        // Prefers the throwable's message; with no throwable, or one without a message, a status
        // of 500 gives "HTTP 500".
        if (throwable != null && throwable.getLocalizedMessage() != null) {
            return throwable.getLocalizedMessage();
        }
        return "HTTP " + statusCode;
    }
}
