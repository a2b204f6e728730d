/*
 * Builds two parallel lists in onCreate, ids and display names, and binds the names to a
 * single-choice list. A tap maps the row position back to the id and finishes with it as the
 * result. The order is fixed: native ids first, then extra ids not yet present, then saved zip
 * files sorted by path.
 */
package yo.host.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import rs.lib.locale.RsLocale;

import yo.lib.YoLibrary;
import yo.lib.landscape.NativeLandscapes;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.stage.landscape.LandscapeInfoCollection;

/**
 * Lists by name the native landscapes, the ids given in extra "ids" and the landscapes saved in
 * the gallery folder. The chosen one goes back as result extra "selectedId": a saved one as its
 * file path, as the sky eraser returns it.
 */
public class LandscapeOrganizerActivity extends ListActivity {
    /**
     * Index i here and in myNames is the same landscape, which is how a tapped position becomes an
     * id.
     */
    private ArrayList<String> myIds = new ArrayList<>();
    private ArrayList<String> myNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(RsLocale.get("Landscapes"));
        myIds.addAll(Arrays.asList(NativeLandscapes.IDS));
        // Ids already listed, native or earlier extras, are skipped, so each extra id appears
        // once.
        ArrayList<String> ids = getIntent().getStringArrayListExtra("ids");
        if (ids != null) {
            for (String id : ids) {
                if (!myIds.contains(id)) myIds.add(id);
            }
        }
        // listFiles gives null when the folder is missing or unreadable, and the list then holds
        // only ids. Files ending in the zip extension are added by full path with no duplicate
        // check.
        File[] files = new File(Environment.getExternalStorageDirectory(), YoLibrary.landscapeGalleryExternalStoragePath).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.getName().endsWith("." + LandscapeInfo.ZIP_FILE_EXTENSION)) {
                    myIds.add(file.getPath());
                }
            }
        }
        for (String id : myIds) {
            myNames.add(LandscapeInfoCollection.geti().findName(id));
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, myNames));
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // indexOf gives -1 when "selectedId" is absent or not listed, and then no row is checked.
        int selected = myIds.indexOf(getIntent().getStringExtra("selectedId"));
        if (selected != -1) getListView().setItemChecked(selected, true);
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra("selectedId", myIds.get(position)));
        finish();
    }
}
