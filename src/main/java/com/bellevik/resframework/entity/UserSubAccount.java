package com.bellevik.resframework.entity;

/**
 * One tenant an account may log in to.
 */
public class UserSubAccount {
    private String tenantId;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}
