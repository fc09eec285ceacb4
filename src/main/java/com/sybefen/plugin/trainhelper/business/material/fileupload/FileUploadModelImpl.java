/*
 * Model that keeps the upload type read from the launching intent and the current list of selected
 * users.
 */
package com.sybefen.plugin.trainhelper.business.material.fileupload;

import android.content.Intent;

import com.sybefen.plugin.trainhelper.beans.User;

import java.util.ArrayList;
import java.util.List;

public class FileUploadModelImpl implements FileUploadContract.IFileUploadModel {

	private List<User> users = new ArrayList<>();
	private FileUploadContract.IFileUploadPresenter presenter;
	/**
	 * Stays -1 until parseIntent runs, and also stays -1 when the upload_file_type extra is
	 * absent.
	 */
	private int uploadType = -1;

	@Override
	public void attachPresenter(FileUploadContract.IFileUploadPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void parseIntent(Intent intent) {
		uploadType = intent.getIntExtra("upload_file_type",-1);
	}

	@Override
	public void setUsers(List<User> users) {
		// Replaces the contents rather than the list, so a null argument leaves an empty list.
		this.users.clear();
		if(users != null){
			this.users.addAll(users);
		}
	}

	@Override
	public List<User> getUsers() {
		// Returns the internal list itself, so callers who change it change the model.
		return users;
	}

	@Override
	public int getUploadType() {
		return uploadType;
	}
}
