/*
 * Holds one stored account as Gson reads and writes it, with plain getters and setters over each
 * field and no checks on any value. The netType field ties the account to one net: SdkSetupTest
 * shows that an account added under KYLIN is not listed after switching to JUNGLE.
 */
package com.drataro.opensdk.innerwallet.model;

import com.drataro.opensdk.NoProguardBase;
import com.drataro.opensdk.base.NetTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * One stored account: key is the public key, pk the private key (encrypted once a seed is set).
 * actions, selectAll and permExisted only travel with an authorization and are not stored.
 */
public class AccountData implements NoProguardBase {

    private long id;
    private String account;
    private String perm;
    private String key;
    private String pk;
    private NetTypeEnum netType;
    /**
     * Starts as an empty list, so getActions gives a non-null list unless setActions was handed
     * null; setActions keeps the given list itself, not a copy.
     */
    private List<LinkAction> actions = new ArrayList<>();
    private boolean selectAll;
    private boolean permExisted;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Reads back exactly what was set; whether that is the plain or the encrypted key depends on
     * whether a seed was set when the account was stored, as SdkSetupTest checks.
     */
    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public NetTypeEnum getNetType() {
        return netType;
    }

    public void setNetType(NetTypeEnum netType) {
        this.netType = netType;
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

    public boolean isPermExisted() {
        return permExisted;
    }

    public void setPermExisted(boolean permExisted) {
        this.permExisted = permExisted;
    }
}
