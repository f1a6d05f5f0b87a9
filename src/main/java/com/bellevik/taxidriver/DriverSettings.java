/*
 * Holds the logged-in driver, a shift authority option and a register URL in one eagerly created,
 * process-wide instance that is read and written through plain getters and setters. MainActivity
 * fills in the driver after a loginSuccess event.
 */
package com.bellevik.taxidriver;

import com.bellevik.resframework.entity.Driver;

public class DriverSettings {

    /**
     * Created at class load, so getInstance never returns null.
     */
    private static DriverSettings ourInstance = new DriverSettings();

    public static DriverSettings getInstance() {
        return ourInstance;
    }

    private String driverShiftAuthorityOption;
    private Driver driver;
    private String registerUrl;

    public String getDriverShiftAuthorityOption() {
        return driverShiftAuthorityOption;
    }

    public void setDriverShiftAuthorityOption(String driverShiftAuthorityOption) {
        this.driverShiftAuthorityOption = driverShiftAuthorityOption;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public String getRegisterUrl() {
        return registerUrl;
    }

    public void setRegisterUrl(String registerUrl) {
        this.registerUrl = registerUrl;
    }
}
