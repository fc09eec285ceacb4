/*
 * Stores the screen's selected users in one list and reports a fixed maximum of 4.
 */
package com.sybefen.plugin.trainhelper.business.material.audio;

import android.content.Intent;

import com.sybefen.plugin.trainhelper.beans.User;

import java.util.ArrayList;
import java.util.List;

public class AudioUploadModelImpl implements AudioUploadContract.IAudioUploadModel {

    /**
     * This list object is never replaced. setUsers copies into it, and getUsers returns the same
     * live list, so callers see and can change its contents.
     */
    private List<User>                         users     = new ArrayList<>();
    private AudioUploadContract.IAudioUploadPresenter presenter;
    /**
     * Has no setter, so getMaxCount always returns 4.
     */
    private int maxCount = 4;
    @Override
    public void setPresenter(AudioUploadContract.IAudioUploadPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void setUsers(List<User> users) {
        // A null argument simply leaves the list empty.
        this.users.clear();
        if (users != null) {
            this.users.addAll(users);
        }
    }

    @Override
    public List<User> getUsers() {
        return users;
    }

    @Override
    public int getMaxCount() {
        return maxCount;
    }
}
