/*
 * Stand-in for the media picker library (not served): one picked or listed media file.
 */
package lib.media.picker.entity;

import android.os.Parcel;
import android.os.Parcelable;

import lib.media.picker.util.MediaUtils;

public class MediaModel implements Parcelable {
    private String name;
    private String path;
    private long size;
    private int duration;
    private int width;
    private int height;

    public MediaModel(String name, String path, long size, int duration, int width, int height) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.duration = duration;
        this.width = width;
        this.height = height;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    /**
     * In milliseconds; 0 for images.
     */
    public int getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The duration as the lists show it, e.g. "00:01:05".
     */
    public String getTime() {
        return MediaUtils.formatDuration(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeInt(duration);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in.readString(), in.readString(), in.readLong(), in.readInt(),
                    in.readInt(), in.readInt());
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };
}
