/*
 * Parses the login answer into a uid and the user's game roles, and parse is the only place these
 * fields are filled.
 */
package com.telvora.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user from the server's login answer.
 */
public class QGUserInfo {
    private String uid;
    private final List<roleList> roleList = new ArrayList<>();

    public static QGUserInfo parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        QGUserInfo info = new QGUserInfo();
        // A missing uid throws JSONException, which NutLoginManager turns into a login failure.
        info.uid = object.getString("uid");
        JSONArray roles = object.optJSONArray("roleList");
        // A missing or non-array roleList leaves the list empty, and a role without either name
        // makes the whole parse throw.
        for (int i = 0; roles != null && i < roles.length(); i++) {
            JSONObject role = roles.getJSONObject(i);
            info.roleList.add(new roleList(role.getString("gameRoleName"), role.getString("serverName")));
        }
        return info;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Returns the live list rather than a copy.
     */
    public List<roleList> getRoleList() {
        return roleList;
    }

    /** One of the user's game roles. */
    public static class roleList {
        private final String gameRoleName;
        private final String serverName;

        public roleList(String gameRoleName, String serverName) {
            this.gameRoleName = gameRoleName;
            this.serverName = serverName;
        }

        public String getGameRoleName() {
            return gameRoleName;
        }

        public String getServerName() {
            return serverName;
        }
    }
}
