package com.telvora.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's init answer: the app's theme and, when one is offered, the new version.
 */
public class InitData {
    private AppAuthInfo appAuthInfo;
    private Version version;

    public static InitData parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        InitData data = new InitData();
        data.appAuthInfo = new AppAuthInfo(object.getJSONObject("appAuthInfo").getString("theme"));
        JSONObject version = object.optJSONObject("version");
        if (version != null) {
            data.version = new Version(version.getString("ismust"), version.getString("versionname"),
                    version.optString("versionDesc"), version.optString("versionPage"), version.optString("downloadUrl"));
        }
        return data;
    }

    public AppAuthInfo getAppAuthInfo() {
        return appAuthInfo;
    }

    /** The offered version, or null when there is none. */
    public Version getVersion() {
        return version;
    }

    public static class AppAuthInfo {
        private final String theme;

        AppAuthInfo(String theme) {
            this.theme = theme;
        }

        /** The theme colour as hex without '#', e.g. "07C160". */
        public String getTheme() {
            return theme;
        }
    }

    public static class Version {
        private final String ismust;
        private final String versionname;
        private final String versionDesc;
        private final String versionPage;
        private final String downloadUrl;

        Version(String ismust, String versionname, String versionDesc, String versionPage, String downloadUrl) {
            this.ismust = ismust;
            this.versionname = versionname;
            this.versionDesc = versionDesc;
            this.versionPage = versionPage;
            this.downloadUrl = downloadUrl;
        }

        /** "1" for a forced update. */
        public String getIsmust() {
            return ismust;
        }

        public String getVersionname() {
            return versionname;
        }

        public String getVersionDesc() {
            return versionDesc;
        }

        /** A page to open for the update instead of downloading it, or empty. */
        public String getVersionPage() {
            return versionPage;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
