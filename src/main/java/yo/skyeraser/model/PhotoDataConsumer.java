package yo.skyeraser.model;

import yo.skyeraser.core.PhotoData;

/**
 * Receives the photo data once it is loaded.
 */
public interface PhotoDataConsumer {
    void onPhotoDataLoaded(PhotoData photoData);
}
