package com.drataro.opensdk.innerwallet.model;

import android.text.TextUtils;

import com.drataro.opensdk.NoProguardBase;

/**
 * A contract action; isLink tells whether it is linked to the permission being checked.
 */
public class LinkAction implements NoProguardBase {

    private String contract;
    private String action;
    private boolean isLink;

    public String getContract() {
        return contract;
    }

    public void setContract(String contract) {
        this.contract = contract;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean isLink() {
        return isLink;
    }

    public void setLink(boolean link) {
        isLink = link;
    }

    /**
     * Two actions are equal when contract and action match; isLink is left out.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LinkAction)) {
            return false;
        }
        LinkAction other = (LinkAction) o;
        return TextUtils.equals(contract, other.contract) && TextUtils.equals(action, other.action);
    }
}
