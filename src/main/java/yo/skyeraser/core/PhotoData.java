/*
 * Carries one photo's processing state (sample size, real dimensions, orientation, crop, landscape
 * info and source Uri) along with in-memory bitmaps and an encoded blob. Only the first group
 * travels through a Parcel. The bitmaps and blob are never written, so an unparcelled instance has
 * them null. The copy constructor shares every reference it copies but skips photoBlob. fillFrom
 * merges in only values that are set. Unparcelling also registers the decoded landscape info in
 * the global LandscapeInfoCollection.
 */
package yo.skyeraser.core;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.stage.landscape.LandscapeInfoCollection;

public class PhotoData implements Parcelable {

    public int sampleSize;
    public int realWidth;
    public int realHeight;
    public int orientation;
    public Rect crop;

    public LandscapeInfo landscapeInfo;
    public transient Bitmap photo;
    public transient byte[] photoBlob;
    public transient Bitmap mask;
    public transient Bitmap preview;

    public Uri sourcePhotoUri;

    public PhotoData() {
    }

    public PhotoData(LandscapeInfo landscapeInfo, Uri uri) {
        this.landscapeInfo = landscapeInfo;
        this.sourcePhotoUri = uri;
    }

    /**
     * Object fields (bitmaps, crop, landscape info) are shared, not duplicated, and photoBlob is
     * left null.
     */
    public PhotoData(PhotoData cloneFrom) {
        if (cloneFrom == null) {
            throw new IllegalArgumentException("Can't call copy constructor on null reference!");
        }
        this.sampleSize = cloneFrom.sampleSize;
        this.realWidth = cloneFrom.realWidth;
        this.realHeight = cloneFrom.realHeight;
        this.mask = cloneFrom.mask;
        this.photo = cloneFrom.photo;
        this.landscapeInfo = cloneFrom.landscapeInfo;
        this.orientation = cloneFrom.orientation;
        this.preview = cloneFrom.preview;
        this.sourcePhotoUri = cloneFrom.sourcePhotoUri;
        this.crop = cloneFrom.crop;
    }

    /**
     * Zero ints and null references in the source leave this object's values as they are. For
     * example, a source realWidth of 0 keeps an existing 4000. A null argument throws
     * NullPointerException.
     */
    public void fillFrom(PhotoData from) {
        if (from.sampleSize != 0) {
            this.sampleSize = from.sampleSize;
        }
        if (from.realHeight != 0) {
            this.realHeight = from.realHeight;
        }
        if (from.realWidth != 0) {
            this.realWidth = from.realWidth;
        }
        // Orientation has no guard, so a source orientation of 0 overwrites the current one.
        this.orientation = from.orientation;
        if (from.landscapeInfo != null) {
            this.landscapeInfo = from.landscapeInfo;
        }
        if (from.photo != null) {
            this.photo = from.photo;
        }
        if (from.photoBlob != null) {
            this.photoBlob = from.photoBlob;
        }
        if (from.mask != null) {
            this.mask = from.mask;
        }
        if (from.preview != null) {
            this.preview = from.preview;
        }
        if (from.sourcePhotoUri != null) {
            this.sourcePhotoUri = from.sourcePhotoUri;
        }
        if (from.crop != null) {
            this.crop = from.crop;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields must be read in the exact order writeToParcel writes them: four ints, the landscape
     * string, the Uri, then the Rect.
     */
    public PhotoData(Parcel in) {
        sampleSize = in.readInt();
        realWidth = in.readInt();
        realHeight = in.readInt();
        orientation = in.readInt();
        // A null string means no landscape info was written, and the field stays null.
        String landscapeInfoSerialized = in.readString();
        if (landscapeInfoSerialized != null) {
            landscapeInfo = new LandscapeInfo();
            landscapeInfo.deserialize(landscapeInfoSerialized);
            // Unparcelling has a side effect: the rebuilt info is put into the shared collection.
            LandscapeInfoCollection.geti().put(landscapeInfo);
        }
        // The class loader is passed so the Uri and Rect creators can be found.
        sourcePhotoUri = in.readParcelable(getClass().getClassLoader());
        crop = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "sourcePhotoUri=%s, orientation=%d, landscapeInfo=%s", sourcePhotoUri, orientation, landscapeInfo);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sampleSize);
        dest.writeInt(realWidth);
        dest.writeInt(realHeight);
        dest.writeInt(orientation);
        dest.writeString(landscapeInfo != null ? landscapeInfo.serializeToString() : null);
        dest.writeParcelable(sourcePhotoUri, 0);
        dest.writeParcelable(crop, 0);
    }

    /**
     * The Parcelable contract needs this static CREATOR to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<PhotoData> CREATOR = new Creator<PhotoData>() {
        @Override
        public PhotoData createFromParcel(Parcel in) {
            return new PhotoData(in);
        }

        @Override
        public PhotoData[] newArray(int size) {
            return new PhotoData[size];
        }
    };

    /**
     * Returns true exactly when a source Uri is set, so instances built with the no-argument
     * constructor report false until one is assigned.
     */
    public boolean isNewPhoto() {
        return sourcePhotoUri != null;
    }
}
