package yo.skyeraser.model;

import yo.skyeraser.core.PhotoData;

/**
 * Receives the photo data once it is loaded, or hears that it could not be loaded.
 */
public interface PhotoDataConsumer {
    void onPhotoDataLoaded(PhotoData photoData);

    void onPhotoDataLoadFailed();
}
