/*
 * Parcelable value class for one suggested app, built from a server JSON object and passed between
 * screens in intents and fragment arguments. It has getters only, so an instance stays the same
 * once built. The Parcel constructor and writeToParcel must handle the same fields in the same
 * order and with the same types.
 */
package ir.torvitra.google.search.image.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A suggested app, read from the server's JSON. viewType picks its card: 2 small, 3 big, 4 promo.
 */
public class AppInfo implements Parcelable {
    private int id;
    private String name;
    private long date;
    private int viewsCount;
    private String description;
    private String version;
    private String downloadUrl;
    private String headerImageUrl;
    private String iconUrl;
    private String promoteImageUrl;
    private int viewType;

    /**
     * The opt getters never throw: an absent key gives 0 for numbers and an empty string for
     * strings. For example, {"id":5} gives id 5, viewType 0 and name "".
     */
    public AppInfo(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        date = json.optLong("date");
        viewsCount = json.optInt("viewsCount");
        description = json.optString("description");
        version = json.optString("version");
        downloadUrl = json.optString("downloadUrl");
        headerImageUrl = json.optString("headerImageUrl");
        iconUrl = json.optString("iconUrl");
        promoteImageUrl = json.optString("promoteImageUrl");
        viewType = json.optInt("viewType");
    }

    /**
     * Reads in exactly the order that writeToParcel writes. A new field must go at the same
     * position in both methods, or every later field is read from the wrong slot.
     */
    protected AppInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        date = in.readLong();
        viewsCount = in.readInt();
        description = in.readString();
        version = in.readString();
        downloadUrl = in.readString();
        headerImageUrl = in.readString();
        iconUrl = in.readString();
        promoteImageUrl = in.readString();
        viewType = in.readInt();
    }

    /**
     * Parcelable requires a static field under exactly this name; without it, reading an AppInfo
     * back from an intent or bundle fails.
     */
    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeLong(date);
        dest.writeInt(viewsCount);
        dest.writeString(description);
        dest.writeString(version);
        dest.writeString(downloadUrl);
        dest.writeString(headerImageUrl);
        dest.writeString(iconUrl);
        dest.writeString(promoteImageUrl);
        dest.writeInt(viewType);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getDate() {
        return date;
    }

    public int getViewsCount() {
        return viewsCount;
    }

    public String getDescription() {
        return description;
    }

    public String getVersion() {
        return version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPromoteImageUrl() {
        return promoteImageUrl;
    }

    public int getViewType() {
        return viewType;
    }
}
