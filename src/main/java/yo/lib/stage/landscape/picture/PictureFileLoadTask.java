/*
 * Resolves a picture path into a LandscapeInfo and starts loading a PictureLandscape for it. On a
 * cache miss, doInit builds the info from the path, maps it to a file under external storage and
 * registers it in the shared LandscapeInfoCollection. It then initializes the landscape and adds
 * the landscape's preload task as a subtask.
 */
package yo.lib.stage.landscape.picture;

import android.os.Environment;

import java.io.File;

import yo.lib.YoLibrary;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.stage.landscape.LandscapeInfoCollection;
import yo.lib.stage.landscape.LandscapeLoadTask;

public class PictureFileLoadTask extends LandscapeLoadTask {
    private String myPath;

    public PictureFileLoadTask(YoStage yoStage, String path) {
        super(yoStage, path);
        myPath = path;
        myName = "PictureFileLoadTask, picture path:" + myPath;
    }

    @Override
    protected void doInit() {
        super.doInit();

        // The path is the collection key, so a picture already registered reuses its info and
        // skips the file mapping below.
        LandscapeInfo landscapeInfo = LandscapeInfoCollection.geti().get(myPath);
        if (landscapeInfo == null) {
            landscapeInfo = new LandscapeInfo();
            landscapeInfo.setId(myPath);
            landscapeInfo.setUrl(myPath);
            landscapeInfo.setType("picture");

            // id, url and type are set before this check, but a rejected path throws before put,
            // so nothing is registered.
            if (!myPath.startsWith("picture.")) throw new RuntimeException("Unexpected picture path");

            // Example: "picture.a/b.jpg" drops the "picture." prefix, giving ".../a/b.jpg". The
            // split below then yields a dirUrl ending in "/a" and photoPath "b.jpg".
            String photoFilePath = Environment.getExternalStorageDirectory() + "/" + YoLibrary.landscapePictureCacheExternalStoragePath + "/" + myPath.substring("picture.".length());
            int i = photoFilePath.lastIndexOf(File.separator);
            if (i == -1) throw new RuntimeException("File separator missing");

            String dirUrl = photoFilePath.substring(0, i);
            String photoPath = photoFilePath.substring(i + 1);

            landscapeInfo.setDirUrl(dirUrl);
            landscapeInfo.setPhotoPath(photoPath);
            landscapeInfo.setWantSky(false);

            LandscapeInfoCollection.geti().put(landscapeInfo);
        }
        landscape = new PictureLandscape();
        landscape.init(myYoStage, landscapeInfo);
        add(landscape.createPreloadTask(myYoStage), true);
    }

}
