/*
 * Data of the update reply: a list of package configs, each a PkgsBean that can be written to a
 * Parcel and rebuilt from it. Each bean's writeToParcel and its Parcel constructor must keep the
 * same field order. A marker goes before each optional field so that a null survives the trip.
 * localVersion is the one field with a setter, used to record what has been unpacked.
 */
package com.didichuxing.pkg.download.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更新接口返回的 data
 */
public class UpdateBean {

    /**
     * Returned as stored, without a copy.
     */
    private List<PkgsBean> pkgs;

    public List<PkgsBean> getPkgs() {
        return pkgs;
    }

    /**
     * 一个离线包模块的配置。operate 为 add / revert / del；url 为配置下发时下载的 zip，downloadUrl 为全量
     * zip，incrementUrl 为增量 zip（first 为地址，second 为其 md5）；hash 为 zip 的 md5；downloadMode 为
     * "201" 时立即下载；localVersion 只在本地记录已解压资源的版本。
     */
    public static class PkgsBean implements Parcelable {

        private String key;
        private String version;
        private String type;
        private String operate;
        private String url;
        private String downloadUrl;
        private String hash;
        private String downloadMode;
        private String localVersion;
        private Pair<String, String> incrementUrl;
        private List<ManifestBean> manifest;
        private Map<String, String> extra;

        public PkgsBean() {
        }

        /**
         * Nine strings come first, in the order writeToParcel uses. A new field must go at the
         * same place on both sides.
         */
        protected PkgsBean(Parcel in) {
            key = in.readString();
            version = in.readString();
            type = in.readString();
            operate = in.readString();
            url = in.readString();
            downloadUrl = in.readString();
            hash = in.readString();
            downloadMode = in.readString();
            localVersion = in.readString();
            // A marker of 1 means two strings follow; 0 leaves incrementUrl null.
            if (in.readInt() != 0) {
                // first is read into a local so the address is taken before its md5.
                String first = in.readString();
                incrementUrl = new Pair<>(first, in.readString());
            }
            if (in.readInt() != 0) {
                // Entries are rebuilt with ManifestBean.CREATOR. A marker of 0 leaves manifest
                // null rather than empty.
                manifest = in.createTypedArrayList(ManifestBean.CREATOR);
            }
            // The size doubles as a marker: -1 means extra was null, and 0 means an empty map.
            int extraSize = in.readInt();
            if (extraSize >= 0) {
                extra = new HashMap<>();
                for (int i = 0; i < extraSize; i++) {
                    // The name is read before the value, matching the key-then-value order that
                    // was written.
                    String name = in.readString();
                    extra.put(name, in.readString());
                }
            }
        }

        public String getKey() {
            return key;
        }

        public String getVersion() {
            return version;
        }

        public String getType() {
            return type;
        }

        public String getOperate() {
            return operate;
        }

        public String getUrl() {
            return url;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getHash() {
            return hash;
        }

        public String getDownloadMode() {
            return downloadMode;
        }

        public String getLocalVersion() {
            return localVersion;
        }

        /**
         * The only setter; the new version is also carried by writeToParcel.
         */
        public void setLocalVersion(String localVersion) {
            this.localVersion = localVersion;
        }

        public Pair<String, String> getIncrementUrl() {
            return incrementUrl;
        }

        public List<ManifestBean> getManifest() {
            return manifest;
        }

        public Map<String, String> getExtra() {
            return extra;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            dest.writeString(version);
            dest.writeString(type);
            dest.writeString(operate);
            dest.writeString(url);
            dest.writeString(downloadUrl);
            dest.writeString(hash);
            dest.writeString(downloadMode);
            dest.writeString(localVersion);
            dest.writeInt(incrementUrl != null ? 1 : 0);
            if (incrementUrl != null) {
                dest.writeString(incrementUrl.first);
                dest.writeString(incrementUrl.second);
            }
            dest.writeInt(manifest != null ? 1 : 0);
            if (manifest != null) {
                dest.writeTypedList(manifest);
            }
            // For extra {a=1, b=2} this writes 2, then a, 1, b, 2. A null map writes only -1.
            dest.writeInt(extra != null ? extra.size() : -1);
            if (extra != null) {
                for (Map.Entry<String, String> entry : extra.entrySet()) {
                    dest.writeString(entry.getKey());
                    dest.writeString(entry.getValue());
                }
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Rebuilds a bean with the Parcel constructor; newArray serves typed arrays.
         */
        public static final Creator<PkgsBean> CREATOR = new Creator<PkgsBean>() {
            @Override
            public PkgsBean createFromParcel(Parcel in) {
                return new PkgsBean(in);
            }

            @Override
            public PkgsBean[] newArray(int size) {
                return new PkgsBean[size];
            }
        };

        @Override
        public String toString() {
            // incrementUrl prints as address|md5, or as null when absent.
            return "PkgsBean{key='" + key + "', version='" + version + "', localVersion='" + localVersion
                    + "', type='" + type + "', operate='" + operate + "', url='" + url + "', downloadUrl='"
                    + downloadUrl + "', hash='" + hash + "', downloadMode='" + downloadMode + "', incrementUrl="
                    + (incrementUrl == null ? null : incrementUrl.first + "|" + incrementUrl.second)
                    + ", manifest=" + manifest + ", extra=" + extra + "}";
        }
    }
}
