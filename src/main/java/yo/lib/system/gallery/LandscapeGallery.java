package yo.lib.system.gallery;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

import rs.lib.locale.RsLocale;

import yo.lib.YoLibrary;
import yo.lib.stage.landscape.LandscapeInfo;

/**
 * Lists the landscapes saved in the gallery folder (.yla files) and returns the chosen one as
 * the result's data: a uri of the app's scheme whose path is the file.
 */
public class LandscapeGallery extends ListActivity {
    private File[] myFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(RsLocale.get("Landscapes"));
        File dir = new File(Environment.getExternalStorageDirectory(), YoLibrary.landscapeGalleryExternalStoragePath);
        myFiles = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith("." + LandscapeInfo.ZIP_FILE_EXTENSION);
            }
        });
        if (myFiles == null) myFiles = new File[0];
        Arrays.sort(myFiles);
        String[] names = new String[myFiles.length];
        for (int i = 0; i < names.length; i++) {
            String name = myFiles[i].getName();
            names[i] = name.substring(0, name.length() - 4);
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // The app's scheme is the middle word of the native id prefix.
        String scheme = LandscapeInfo.NATIVE_ID_PREFIX.split("\\.")[1];
        setResult(RESULT_OK, new Intent().setData(new Uri.Builder().scheme(scheme).path(myFiles[position].getPath()).build()));
        finish();
    }
}
