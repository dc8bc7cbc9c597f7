package com.drataro.opensdk.simple.model;

import com.drataro.opensdk.NoProguardBase;

/**
 * What every request to the wallet carries: the action and the host app's id for it.
 */
public class BaseInfo implements NoProguardBase {

    private String action = "";
    private String actionId = "";

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }
}
