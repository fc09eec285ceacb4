/*
 * Bundles the contracts for the file upload screen's view, presenter and model. The view covers
 * input, file choice, employee display and each upload phase. The presenter takes the user actions
 * and lifecycle events and drives the view through these methods. The model keeps the upload type
 * and the chosen users and is told which presenter owns it. Small callback interfaces carry dialog
 * choices and the result of starting an upload task.
 */
package com.sybefen.plugin.trainhelper.business.material.fileupload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.sybefen.plugin.trainhelper.beans.User;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseContract;

import java.util.List;

public class FileUploadContract {

	/**
	 * Mirrors the upload phases: start, task started, progress, cancel, success and failure, each
	 * with its own view method.
	 */
	public interface IFileUploadView{
		Intent getIntent();
		int getFileOperateButtonTag();
		String getCoursewareName();
		void setFileOperateButtonTag(int resId);
		void hideInput();
		void initCoursewareNameView(String text);
		void showEmployeeList(String employeeList);
		void initVideoCaptureView(Bitmap videoThumb);
		void updateDelVideoView(int position,int videoLength);
		void showFileTypeChooseDialog(String[] items, OnDialogListItemChooseListener onDialogListItemChooseListener);
		int getRootLayoutHeight();
		void selfFinish();
		Context getViewContext();
		void setViewVisibility(int resId, int visibility);
		void showUploadCancelView();
		void showUploadSuccessView();
		/**
		 * Progress overload with a text field for the remaining size.
		 */
		void showUploadProgressView(long uploadFileSize, long totalFileSize, String remainSize);
		/**
		 * Progress overload with a text field for the remaining time and a flag for encryption.
		 */
		void showUploadProgressView(long uploadFileSize, long fileSize, String remainTime, boolean encrypt);
		void setFileTipText(String fileTipText);
		void showUploadFailedView(String reasonTips);
		void showUploadStartView();
		void showUploadTaskStartSuccessView();
		void toastString(String promptInfo);
		void showWarningDialog(String content, OfflineCacheBaseContract.OnDialogButtonClickListener onDialogButtonClickListener);
		void showBaseCommonDialog(int resId);
		void removeBaseCommonDialog(int resId);
	}

	/**
	 * Gets the view through attachView and is released through destroy, which ends its use.
	 */
	public interface IFileUploadPresenter {
		void attachView(IFileUploadView view);
		void onAuthCheckChanged(boolean checked);
		void onUploadClick();
		void onSelectEmployee();
		void onFileOperateClick(int buttonTag);
		void onPickLocalDocument();
		void onResume();
		void onPause();
		void destroy();
		void onBackPressed();
		void onActivityResult(int requestCode, int resultCode, Intent data);
		void onPickNetDiskFile();
	}

	public interface IFileUploadModel{
		void attachPresenter(IFileUploadPresenter presenter);
		void parseIntent(Intent intent);
		void setUsers(List<User> users);
		List<User> getUsers();
		int getUploadType();
	}

	/**
	 * Reports the zero-based index of the item picked from the array given to
	 * showFileTypeChooseDialog.
	 */
	public interface OnDialogListItemChooseListener {
		void onItemChosen(int position);
	}

	public interface IUploadTaskStartCallBack {

		void onTaskStarted();

		/**
		 * Reports the failure as an integer code instead of an exception.
		 */
		void onTaskStartFailed(int code);
	}

	/**
	 * Plain mutable holder of upload view state; by default visible, not cancelled and not failed,
	 * with rootLayoutHeight 0.
	 */
	public static class ViewState {
		public int rootLayoutHeight = 0;
		public boolean visible = true;
		public boolean canceled = false;
		public boolean failed = false;
	}
}
