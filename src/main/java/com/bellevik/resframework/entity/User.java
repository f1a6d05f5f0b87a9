package com.bellevik.resframework.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform account held by a LoginResponse. subAccounts starts empty, never null, so callers
 * can test isEmpty() when the response carries none.
 */
public class User {
    private List<UserSubAccount> subAccounts = new ArrayList<>();

    public List<UserSubAccount> getSubAccounts() {
        return subAccounts;
    }

    /**
     * A null list (JSON null) is stored as an empty one.
     */
    public void setSubAccounts(List<UserSubAccount> subAccounts) {
        this.subAccounts = subAccounts == null ? new ArrayList<UserSubAccount>() : subAccounts;
    }
}
