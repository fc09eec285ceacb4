// Stand-in for the host's account manager (com.mibetra.fs.pluginapi): the account comes from the system
// properties trainhelper.ea, trainhelper.employeeId and trainhelper.employeeName; no sign-in service.
package com.mibetra.fs.pluginapi;

public class AccountManager {

    public static Account getAccount() {
        return new Account(System.getProperty("trainhelper.ea", "ea1"),
                Integer.getInteger("trainhelper.employeeId", 1001),
                System.getProperty("trainhelper.employeeName", "Trainee"));
    }
}
