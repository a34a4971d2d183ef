/*
 * One manifest entry that links an online resource url to a file path inside a package, and that
 * can travel in a Parcel.
 */
package com.didichuxing.pkg.download.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 离线包清单项：resource 为线上资源的完整 url（不带 query），target 为该资源在包目录内的相对路径
 */
public class ManifestBean implements Parcelable {

    private String resource;
    private String target;

    public ManifestBean() {
    }

    /**
     * Reads in the order writeToParcel writes, resource then target. Changing one side alone swaps
     * the two strings.
     */
    protected ManifestBean(Parcel in) {
        resource = in.readString();
        target = in.readString();
    }

    public String getResource() {
        return resource;
    }

    public String getTarget() {
        return target;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resource);
        dest.writeString(target);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    /**
     * Parcel uses this to rebuild entries, including the typed manifest list of PkgsBean.
     */
    public static final Creator<ManifestBean> CREATOR = new Creator<ManifestBean>() {
        @Override
        public ManifestBean createFromParcel(Parcel in) {
            return new ManifestBean(in);
        }

        @Override
        public ManifestBean[] newArray(int size) {
            return new ManifestBean[size];
        }
    };

    @Override
    public String toString() {
        // Shows both fields for logs; a null field prints as null.
        return "ManifestBean{resource='" + resource + "', target='" + target + "'}";
    }
}
