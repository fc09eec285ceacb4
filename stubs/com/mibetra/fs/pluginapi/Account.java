// Stand-in for the host's signed-in account (com.mibetra.fs.pluginapi); plug-in's callers only.
package com.mibetra.fs.pluginapi;

public class Account {
    private final String enterpriseAccount;
    private final int employeeId;
    private final String employeeName;

    public Account(String enterpriseAccount, int employeeId, String employeeName) {
        this.enterpriseAccount = enterpriseAccount;
        this.employeeId = employeeId;
        this.employeeName = employeeName;
    }

    public String getEnterpriseAccount() {
        return enterpriseAccount;
    }

    public int getEmployeeId() {
        return employeeId;
    }

    public String getEmployeeName() {
        return employeeName;
    }
}
