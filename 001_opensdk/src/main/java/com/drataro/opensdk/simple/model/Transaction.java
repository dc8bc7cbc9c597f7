/*
 * Carries the data of one transaction request as mutable strings plus a list of LinkAction
 * objects; the inherited action name is fixed to pushTransaction when the object is built.
 */
package com.drataro.opensdk.simple.model;

import com.drataro.opensdk.NoProguardBase;
import com.drataro.opensdk.innerwallet.model.LinkAction;

import java.util.ArrayList;
import java.util.List;

public class Transaction extends BaseInfo implements NoProguardBase {

    /**
     * Fields start as empty strings and an empty list, so getters return null only after a setter
     * has been given null.
     */
    private String payload = "";
    private String actions = "";
    private List<LinkAction> linkActions = new ArrayList<>();
    private String perm = "";
    private String txData = "";

    public Transaction() {
        // Runs before any setter, so every new instance carries this action name in BaseInfo.
        super.setAction("pushTransaction");
    }

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    public List<LinkAction> getLinkActions() {
        return linkActions;
    }

    public void setLinkActions(List<LinkAction> linkActions) {
        this.linkActions = linkActions;
    }

    public String getPerm() {
        return perm;
    }

    public void setPerm(String perm) {
        this.perm = perm;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getTxData() {
        return txData;
    }

    public void setTxData(String txData) {
        this.txData = txData;
    }
}
