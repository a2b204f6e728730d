/*
 * Configures LocationSuggestionProvider in this process with a server URL and language. It then
 * queries the provider on a worker thread after each edit of the search text and shows the rows on
 * the UI thread. myTerm and myRows are written only on the UI thread, and myRows is replaced
 * together with the adapter contents, so a tapped position indexes the row it shows. A tap on a
 * real row starts a server info load, and the activity finishes with a result only when that load
 * succeeds.
 */
package yo.host.ui.location.organizer;

import java.util.ArrayList;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import rs.lib.D;
import rs.lib.locale.RsLocale;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;
import yo.app.R;
import yo.lib.model.location.ServerLocationInfoLoadTask;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.model.server.YoServer;

/**
 * Finds a location by name: as the user types, LocationSuggestionProvider suggests locations,
 * and a tap on one loads its info from the server, then returns its id ("extraLocationId") and
 * name ("extraName"), so that the caller finds the info of the id.
 */
public class LocationSearchActivity extends Activity {
    /** The authority of LocationSuggestionProvider. */
    static final String AUTHORITY = "yo.app.locationSuggestions";

    /**
     * The rows of the answer now shown (id, text 1, text 2, intent data), in the same order as the
     * adapter's items.
     */
    private ArrayList<String[]> myRows = new ArrayList<>();
    private ArrayAdapter<String> myAdapter;
    /**
     * The latest term sent to search; answers for older terms are dropped.
     */
    private String myTerm;

    private TextWatcher onTextChange = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // Runs on each edit, including the setText in onCreate, so each keystroke starts its
            // own query thread.
            search(s.toString());
        }
    };

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final String[] row = myRows.get(position);
            // The provider's rows for "nothing found" and network errors carry "error" as data.
            if ("error".equals(row[3])) return;
            // A failed load only logs, so the activity stays open and the user may tap again.
            ServerLocationInfoLoadTask task = new ServerLocationInfoLoadTask(new ServerLocationInfoRequest(row[0]));
            task.onFinishCallback = new Task.OnFinishListener() {
                public void onFinish(TaskEvent event) {
                    if (!event.getTask().isSuccess()) {
                        D.severe("LocationSearchActivity, info not loaded, id=" + row[0]);
                        return;
                    }
                    Intent result = new Intent();
                    result.putExtra("extraLocationId", row[0]);
                    result.putExtra("extraName", row[1]);
                    // Passed back unchanged from the starting intent, defaulting to false.
                    result.putExtra("initialHomeSearch", getIntent().getBooleanExtra("initialHomeSearch", false));
                    setResult(RESULT_OK, result);
                    finish();
                }
            };
            task.start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_search_activity);
        setTitle(RsLocale.get("Search location"));
        String serverUrl = getIntent().getStringExtra("extraServerUrl");
        // The provider is reached as a local object so its settings are in place before the first
        // query; the client is released once they are set.
        ContentProviderClient client = getContentResolver().acquireContentProviderClient(AUTHORITY);
        LocationSuggestionProvider provider = (LocationSuggestionProvider) client.getLocalContentProvider();
        // Without the extra, the app server's location URL is used.
        provider.setServerUrl(serverUrl != null ? serverUrl : YoServer.geti().locationServerUrl);
        provider.setLanguage(getIntent().getStringExtra("extraLanguage"));
        client.release();

        myAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.list);
        list.setAdapter(myAdapter);
        list.setOnItemClickListener(onItemClick);
        EditText text = findViewById(R.id.search_text);
        text.setHint(RsLocale.get("City name"));
        // The listener is attached before the query text is set below, so an incoming
        // SearchManager.QUERY starts a search at once.
        text.addTextChangedListener(onTextChange);
        String query = getIntent().getStringExtra(SearchManager.QUERY);
        if (query != null) text.setText(query);
    }

    /** Asks the provider off the main thread; only the answer to the latest term is shown. */
    private void search(final String term) {
        myTerm = term;
        // The term is URI-encoded as the last path segment; for example, "New York" becomes
        // "New%20York".
        final Uri uri = Uri.parse("content://" + AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/" + Uri.encode(term));
        new Thread(new Runnable() {
            public void run() {
                final ArrayList<String[]> rows = new ArrayList<>();
                // The blocking query runs on this worker thread, not on the UI thread.
                Cursor c = getContentResolver().query(uri, null, null, null, null);
                // The provider's columns: _id, text 1, text 2, intent data.
                while (c != null && c.moveToNext()) {
                    rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)});
                }
                if (c != null) c.close();
                runOnUiThread(new Runnable() {
                    public void run() {
                        // A newer term was typed meanwhile, and its own thread will show its
                        // answer.
                        if (!term.equals(myTerm)) return;
                        myRows = rows;
                        myAdapter.clear();
                        for (String[] row : rows) {
                            // The second text is appended after a comma only when it is not empty;
                            // for example, "Paris" and "France" give "Paris, France".
                            myAdapter.add(row[2].isEmpty() ? row[1] : row[1] + ", " + row[2]);
                        }
                    }
                });
            }
        }, "LocationSearch").start();
    }
}
