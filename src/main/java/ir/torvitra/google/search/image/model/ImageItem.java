/*
 * Mutable Parcelable model for one slide. It is built with the four-argument constructor, or empty
 * and then filled through the setters. Any field left unset stays 0 or null, and ImageFragment
 * treats a resourceId of 0 as the signal to load remoteImageUrl instead.
 */
package ir.torvitra.google.search.image.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One home screen slide: a bundled drawable (resourceId) or a remote image, with an optional link.
 */
public class ImageItem implements Parcelable {
    private int id;
    private String title;
    private String description;
    private int resourceId;
    private String remoteImageUrl;
    private String uri;

    /**
     * Leaves resourceId at 0 and every string null, so a slide made this way needs setResourceId
     * or setRemoteImageUrl before it can show an image.
     */
    public ImageItem() {
    }

    /**
     * This constructor sets no remoteImageUrl or uri, so such a slide shows its drawable and
     * ImageFragment makes it not clickable.
     */
    public ImageItem(int id, String title, String description, int resourceId) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.resourceId = resourceId;
    }

    /**
     * The order must match writeToParcel. writeString and readString carry null, so an unset uri
     * or remoteImageUrl comes back as null rather than as an empty string.
     */
    protected ImageItem(Parcel in) {
        id = in.readInt();
        title = in.readString();
        description = in.readString();
        resourceId = in.readInt();
        remoteImageUrl = in.readString();
        uri = in.readString();
    }

    /**
     * Parcelable requires a static field under exactly this name to turn a parcel back into an
     * ImageItem.
     */
    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(resourceId);
        dest.writeString(remoteImageUrl);
        dest.writeString(uri);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getRemoteImageUrl() {
        return remoteImageUrl;
    }

    public void setRemoteImageUrl(String remoteImageUrl) {
        this.remoteImageUrl = remoteImageUrl;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
