/*
 * Stores the selected administrators in a list it owns; the presenter reference is accepted but
 * not kept.
 */
package com.sybefen.plugin.trainhelper.business.material.externallink;

import com.sybefen.plugin.trainhelper.beans.User;

import java.util.ArrayList;
import java.util.List;

public class ExternalLinkModelImpl implements ExternalLinkContract.IExternalLinkModel {

    private List<User> users = new ArrayList<>();

    @Override
    public void setPresenter(ExternalLinkContract.IExternalLinkPresenter presenter) {

    }

    @Override
    public void setUsers(List<User> users) {
        // A null list is ignored and leaves the current selection in place; otherwise the entries
        // are copied into the owned list.
        if (users != null) {
            this.users.clear();
            this.users.addAll(users);
        }
    }

    @Override
    public List<User> getUsers() {
        return users;
    }
}
