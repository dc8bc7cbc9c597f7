/*
 * Maps one permission entry of the plugin server's JSON onto Java objects through Gson.
 */
package com.drataro.opensdk.innerwallet.model;

import com.drataro.opensdk.NoProguardBase;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the plugin server's permission list:
 * {perm_name, required_auth: {keys: [{key}]}, linked_actions: [{contract, action}]}.
 */
public class Permission implements NoProguardBase {

    /**
     * SerializedName maps the server's snake_case member names onto these fields; without it Gson
     * would look for members named after the Java fields.
     */
    @SerializedName("perm_name")
    private String permName;
    /**
     * Members missing from the JSON keep these empty defaults, so the key list and linked actions
     * are non-null for them; an explicit JSON null would still set null.
     */
    @SerializedName("required_auth")
    private RequiredAuth requiredAuth = new RequiredAuth();
    @SerializedName("linked_actions")
    private List<LinkAction> linkActions = new ArrayList<>();

    public String getPermName() {
        return permName;
    }

    public RequiredAuth getRequiredAuth() {
        return requiredAuth;
    }

    public List<LinkAction> getLinkActions() {
        return linkActions;
    }

    public static class RequiredAuth implements NoProguardBase {
        private List<Key> keys = new ArrayList<>();

        public List<Key> getKeys() {
            return keys;
        }
    }

    /**
     * Only the key string of each key entry is read; Gson skips any other member of the entry.
     */
    public static class Key implements NoProguardBase {
        private String key;

        public String getKey() {
            return key;
        }
    }
}
