package yo.skyeraser.model;

import yo.skyeraser.core.PhotoData;
import yo.skyeraser.core.PhotoIO;

/**
 * The host of the editing steps: it holds the photo data they share and its loader.
 */
public interface SkyEraserDataHolder {
    PhotoIO getPhotoIo();

    PhotoData getPhotoData();

    /**
     * Takes in freshly loaded data.
     */
    void fillPhotoData(PhotoData photoData);
}
