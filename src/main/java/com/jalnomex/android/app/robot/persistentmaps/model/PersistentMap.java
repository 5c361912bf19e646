package com.jalnomex.android.app.robot.persistentmaps.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A floor plan of a robot, as the account server lists it: {"id", "name", "url", "raw_map_url"}.
 * url is the plan's image; the raw map is a small bitmap of the floor (floor pixels black) that
 * zones are filled on.
 */
public class PersistentMap implements Parcelable {
    public static final Parcelable.Creator<PersistentMap> CREATOR = new Parcelable.Creator<PersistentMap>() {
        @Override
        public PersistentMap createFromParcel(Parcel in) {
            // Read in the order writeToParcel writes; the two must change together.
            PersistentMap map = new PersistentMap();
            map.id = in.readString();
            map.name = in.readString();
            map.url = in.readString();
            map.rawMapUrl = in.readString();
            return map;
        }

        @Override
        public PersistentMap[] newArray(int size) {
            return new PersistentMap[size];
        }
    };

    /**
     * Only these four fields travel in a parcel or an intent extra.
     */
    private String id;
    private String name;
    private String url;
    private String rawMapUrl;

    public static PersistentMap fromJson(JSONObject json) {
        PersistentMap map = new PersistentMap();
        map.id = json.optString("id", null);
        map.name = json.optString("name", null);
        map.url = json.optString("url", null);
        map.rawMapUrl = json.optString("raw_map_url", null);
        return map;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The only field that can change after creation, e.g. on a rename.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getRawMapUrl() {
        return rawMapUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(url);
        parcel.writeString(rawMapUrl);
    }
}
