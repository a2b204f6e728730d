/*
 * Serves location search suggestions by taking the last path segment of a query URI as the term
 * and asking a remote autocomplete service over HTTP. It returns the matches as a MatrixCursor in
 * search-suggestion columns. setServerUrl must be called before queries can reach the network, and
 * setLanguage can add a language parameter. Each result row holds the match's id, its name, the
 * part of its value after the first comma, and the whole JSON object as intent data. On an empty
 * response or a failure, one "error" row is added unless the authority contains ".tv"; the other
 * provider operations return zero or null.
 */
package yo.host.ui.location.organizer;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.json.JsonUtil;
import rs.lib.locale.RsLocale;
import rs.lib.util.StringUtil;

import yo.app.R;

public class LocationSuggestionProvider extends ContentProvider {

    /**
     * Base URL of the suggestion server; query returns null while it is unset.
     */
    private String myServerUrl;

    /**
     * Language code sent as the lang parameter; left out of the URL when null.
     */
    private String myLanguage;

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        D.p("LocationSuggestionProvider.query()");

        String[] columns = {
                "_id",
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2, //line 2 layout
                SearchManager.SUGGEST_COLUMN_INTENT_DATA,
                SearchManager.SUGGEST_COLUMN_ICON_1, //line 1 icon
                SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
                SearchManager.SUGGEST_COLUMN_CONTENT_TYPE
        };

        MatrixCursor cursor = new MatrixCursor(columns);

        // Query is the search string
        String query = uri.getLastPathSegment().toLowerCase(Locale.getDefault());

        if (SearchManager.SUGGEST_URI_PATH_QUERY.equals(query)) {
            // This is the standard "search for something" query.
            query = "";
        }

        String authority = uri.getAuthority();
        // An authority containing ".tv" suppresses the not-found and network-error rows, so only
        // real matches are listed there.
        boolean isTv = (authority.indexOf(".tv") != -1);

        String encodedTerm;
        try {
            encodedTerm = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            D.severe(e);
            return null;
        }

        if (myServerUrl == null) {
            D.severeStackTrace("serverUrl is null");
            return null;
        }

        boolean isCjk = StringUtil.hasCjkCharacter(query);
        // Non-CJK terms of two characters or fewer return an empty cursor without any request;
        // e.g. "pa" gives no rows, while a single CJK character still goes to the server.
        if (!isCjk && query.length() <= 2)
            return cursor;

        // Example: query "new york" with language "en" builds
        // ".../autocomplete?term=new+york&max_response_count=20&lang=en", since URLEncoder turns
        // the space into "+".
        String urlString = myServerUrl + "/cgi-bin/location_suggestion_search/index.pl" +
                "/autocomplete?term=" + encodedTerm;

        // The value -1 leaves min_term_length out of the URL. CJK terms ask for a minimum
        // of 1.
        int minTermLength = -1;
        if (isCjk)
            // 1 for hieroglyph terms
            minTermLength = 1;

        String maxResponseCount = "20";
        urlString += "&max_response_count=" + maxResponseCount;
        if (minTermLength != -1)
            urlString += "&min_term_length=" + minTermLength;
        if (myLanguage != null)
            urlString += "&lang=" + myLanguage;

        InputStream in = null;
        OutputStream out = null;
        Exception exception = null;
        boolean isConnected = false;
        JSONArray respArray = null;
        try {
            // Without a connection no request is made and isConnected stays false, which later
            // selects the "Network not available" message.
            isConnected = RsSystemContext.geti().isConnected();
            if (!isConnected) {
                exception = new RuntimeException("No connection");
            } else {
                URL url = new URL(urlString);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Timeouts are in milliseconds: 2 s to connect and 5 s per read. A timeout
                // surfaces as an IOException and is recorded below.
                connection.setReadTimeout(5000);
                connection.setConnectTimeout(2000);
                connection.connect();
                in = new BufferedInputStream(connection.getInputStream());
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                out = outStream;
                copy(in, out);
                byte[] bytes = outStream.toByteArray();
                try {
                    // A body that is not a JSON array is recorded as the exception, so the user
                    // sees the generic network error row.
                    respArray = new JSONArray(new String(bytes, "UTF-8"));
                } catch (Exception e) {
                    exception = e;
                }
            }
        } catch (IOException e) {
            exception = e;
        } finally {
            // Both streams are closed whether or not the read succeeded; failures while closing
            // are only printed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // respArray is non-null here, because every path that leaves it unset also records an
        // exception.
        if (exception == null) {
            // main loop
             if (respArray.length() != 0) {
                int len = respArray.length();
                for (int i=0; i<len; i++) {
                    try {
                        // An entry missing geoname_id, name or value throws JSONException. This
                        // stops the loop but keeps the rows already added.
                        JSONObject obj = (JSONObject) respArray.get(i);
                        String id = obj.getString("geoname_id");
                        String label = obj.getString("name");
                        String line2 = "";
                        String value = obj.getString("value");
                        // Example: value "Paris, Ile-de-France, France" gives line2
                        // "Ile-de-France, France"; a value without ", " leaves line2 empty.
                        int pos = value.indexOf(", ");
                        if (pos != -1) {
                            line2 = value.substring(pos + 2);
                        }

                        // The whole entry, formatted as JSON, becomes the intent data of the
                        // suggestion.
                        String jsonString = JsonUtil.format(obj);
                        Object[] columnValues = {id, label, line2, jsonString, R.drawable.ic_empty, R.drawable.ic_yowindow_card, "application/mime"};
                        cursor.addRow(columnValues);
                    }
                     catch (JSONException e) {
                         D.severe(e);
                         break;
                     }
                }
            }
            else
            {
                if (!isTv) {
                    int icon = R.drawable.ic_action_about;
                    // The not-found row uses id "0" and intent data "error" in place of a
                    // location's JSON.
                    cursor.addRow(new Object[]{"0", RsLocale.format("Nothing was found for \"{0}\"", query), "", "error", icon, R.drawable.ic_yowindow_card, "application/mime"});
                }
            }
        }
        else
        {
            if (!isTv) {
                String error = RsLocale.get("Network error");
                // Only a missing connection gets its own message; HTTP, timeout and parse failures
                // all show "Network error".
                if (!isConnected)
                    error = RsLocale.get("Network not available");
                int icon = R.drawable.ic_action_about;
                cursor.addRow(new Object[]{"0", error, "", "error", icon, R.drawable.ic_yowindow_card, "application/mime"});
            }
        }

        return cursor;
    }

    /**
     * Copies in 4096-byte chunks until read returns -1; closing the streams is left to the caller.
     */
    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1;) {
            out.write(b, 0, n);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public void setServerUrl(String serverUrl) {
        myServerUrl = serverUrl;
    }

    public void setLanguage(String language) {
        myLanguage = language;
    }


}
