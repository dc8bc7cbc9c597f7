/*
 * Carries an authorization request as JSON-ready fields on top of BaseInfo's action and actionId.
 * Every string field starts as an empty string, so Gson, which leaves null fields out by default,
 * writes them unless a setter was handed null.
 */
package com.drataro.opensdk.innerwallet.model;

import com.drataro.opensdk.NoProguardBase;
import com.drataro.opensdk.simple.model.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An authorization request. The host app fills account, perm, actions and actionId; the SDK adds
 * the public key, blockchain, plugin url and permExisted before it goes to the wallet as JSON.
 */
public class AuthorizePerm extends BaseInfo implements NoProguardBase {

    private String account = "";
    private String perm = "";
    /**
     * The list is kept by reference on set, so later changes to the caller's list show up in the
     * request.
     */
    private List<LinkAction> actions = new ArrayList<>();
    private boolean selectAll;
    private String publicKey = "";
    private String blockchain = "";
    private String pluginUrl = "";
    private boolean permExisted;

    /**
     * Fixes the inherited action to authorize, so each new instance is tagged as an authorization
     * without the caller setting it; setAction can still overwrite it.
     */
    public AuthorizePerm() {
        super.setAction("authorize");
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPerm() {
        return perm;
    }

    public void setPerm(String perm) {
        this.perm = perm;
    }

    public List<LinkAction> getActions() {
        return actions;
    }

    public void setActions(List<LinkAction> actions) {
        this.actions = actions;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * These three setters have no getters; their values leave the object as JSON, which Gson
     * builds from the fields by name.
     */
    public void setBlockchain(String blockchain) {
        this.blockchain = blockchain;
    }

    public void setPluginUrl(String pluginUrl) {
        this.pluginUrl = pluginUrl;
    }

    public void setPermExisted(boolean permExisted) {
        this.permExisted = permExisted;
    }
}
