/*
 * Drives the external-link material screen: it styles the clear and preview buttons as the link
 * text changes, pastes from the clipboard, checks links for an http or https scheme, launches the
 * administrator chooser and submits the material. attachView creates the model and, 500 ms later,
 * records the root layout height, which closeOrWaitKeyboard later compares against to decide
 * whether to finish at once or hide the keyboard first. The chooser returns on request code 1,
 * where the chosen users are stored in the model and shown as a short name summary. Most calls
 * first check that a view with a context is attached, since callbacks and delayed runnables may
 * arrive after detach.
 */
package com.sybefen.plugin.trainhelper.business.material.externallink;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.mibetra.fs.common_utils.FSScreen;
import com.mibetra.fs.pluginapi.HostInterfaceManager;
import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.beans.CommonResult;
import com.sybefen.plugin.trainhelper.beans.CreateOrUpdateResult;
import com.sybefen.plugin.trainhelper.beans.User;
import com.sybefen.plugin.trainhelper.business.material.MaterialSubmitManager;
import com.sybefen.plugin.trainhelper.utils.OpenFunctionUtils;

import java.util.ArrayList;
import java.util.List;

public class ExternalLinkPresenterImpl implements ExternalLinkContract.IExternalLinkPresenter {

    ExternalLinkContract.IExternalLinkModel model;
    ExternalLinkContract.IExternalLinkView view;

    ExternalLinkContract.ViewState viewState;

    Handler handler;

    /**
     * The no-argument Handler binds to the creating thread's Looper, so delayed work runs on that
     * thread.
     */
    public ExternalLinkPresenterImpl() {
        viewState = new ExternalLinkContract.ViewState();
        handler = new Handler();
    }

    @Override
    public void attachView(ExternalLinkContract.IExternalLinkView view) {
        this.view = view;
        bindModel();
    }

    @Override
    public void detach() {
        // Clearing view makes the pending delayed runnables and the submit callbacks skip their
        // updates.
        releaseResources();
        this.view = null;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        switch (requestCode) {
            // Request code 1 matches the one passed to the chooser in chooseAdmins.
            case 1: {
                String adminText = data.getStringExtra("selected_administrator_string");
                List<User> users = JSONArray.parseArray(adminText, User.class);
                FCLog.i("mVisibleAdmins:" + users + (users == null ? "" : ":size:" + users.size()));
                if (model != null) {
                    model.setUsers(users);
                }
                if (view != null) {
                    String names = buildAdminNames(users);
                    view.setViewText(R.id.auth_employee_list_value, names);
                }
            }
            break;
        }
    }

    @Override
    public void onLinkChanged(String txt) {
        if (!isViewAttached()) {
            return;
        }
        // An empty link shows a grey clear button with the clear background; any text switches it
        // to the orange paste style and the preview button to its active background.
        view.setViewTextColor(R.id.btn_clear, Color.parseColor(TextUtils.isEmpty(txt) ? "#dddddd" : "#fcb058"));
        view.setViewBackgroundDrawable(R.id.btn_clear, view.getViewContext().getResources().
                getDrawable(TextUtils.isEmpty(txt) ? R.drawable.drawable_clear_bg : R.drawable.drawable_paste_bg));
        view.setViewBackgroundDrawable(R.id.btn_preview, view.getViewContext().getResources().
                getDrawable(TextUtils.isEmpty(txt) ? R.drawable.drawable_preview_bg : R.drawable.drawable_preview_show_bg));
    }

    @Override
    public void pasteFromClipboard() {
        ClipboardManager clipboardManager = getClipboardManager();
        if (!isViewAttached() || clipboardManager == null) {
            return;
        }
        // An empty clipboard leaves the field unchanged.
        if (clipboardManager.getText() == null) {
            return;
        }
        view.setViewText(R.id.et_link, clipboardManager.getText().toString().trim());
        view.setViewTextColor(R.id.btn_clear, Color.parseColor("#fcb058"));
        view.setViewBackgroundDrawable(R.id.btn_clear, view.getViewContext().getResources().
                getDrawable(R.drawable.drawable_paste_bg));
    }

    @Override
    public void clearLink() {
        if (!isViewAttached()) {
            return;
        }
        view.setViewText(R.id.et_link, "");
        view.setViewTextColor(R.id.btn_clear, Color.parseColor("#dddddd"));
        view.setViewBackgroundDrawable(R.id.btn_clear, view.getViewContext().getResources().
                getDrawable(R.drawable.drawable_clear_bg));
    }

    @Override
    public void previewLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (uri != null && uri.getScheme() != null &&
                (uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https"))) {
            // The page load is delayed by 150 ms and is skipped if the view has detached by then.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.loadPreviewUrl();
                    }
                }
            }, 150l);
        } else {
            if (view != null) {
                view.toastString("链接地址必须以http://或者https://开头");
            }
        }
    }

    @Override
    public void chooseAdmins() {
        Intent intent = new Intent();
        // The current selection is sent as JSON so the chooser opens with it preselected.
        if (model.getUsers() != null) {
            intent.putExtra("selected_administrator", JSONArray.toJSONString(model.getUsers()));
        }
        intent.putExtra("key_open_user_id", OpenFunctionUtils.OpenUser.empty.userId);
        intent.putExtra("key_corp_id", OpenFunctionUtils.OpenUser.empty.token);
        HostInterfaceManager.getThGoPage().go2TrainHelperVisibleSelectActivity(view.getViewContext(), intent, 1);
    }

    @Override
    public void onTouch(View v, MotionEvent e) {
        // Stops the parent from intercepting touches until the finger lifts, so the touched view
        // keeps the gesture.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                v.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
    }

    @Override
    public void submit(String linkUrl, String linkName, String adminNames) {
        // Checks run in order: empty link, scheme, name, then administrators; the first failure
        // toasts and stops the submission.
        if (TextUtils.isEmpty(linkUrl)) {
            if (isViewAttached()) {
                view.toastString("素材链接不能为空");
            }
            return;
        }
        Uri uri = Uri.parse(linkUrl);
        if (!(uri != null && uri.getScheme() != null &&
                (uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https")))) {
            if (isViewAttached()) {
                view.toastString("链接地址必须以http://或者https://开头");
            }
            return;
        }
        if (TextUtils.isEmpty(linkName)) {
            if (isViewAttached()) {
                view.toastString("素材的名称不能为空");
            }
            return;
        }
        // The screen passes the chosen administrators' names; none shown means none chosen.
        if (TextUtils.isEmpty(adminNames)) {
            if (isViewAttached()) {
                view.toastString("请选择提交给哪位课程管理员");
            }
            return;
        }

        // admins stays null when no users are stored; each userId must parse as an integer.
        List<Integer> admins = null;
        List<User> users = model.getUsers();
        if (users != null && users.size() > 0) {
            admins = new ArrayList<>();
            for (User user : users) {
                admins.add(Integer.parseInt(user.userId));
            }
        }
        if (isViewAttached()) {
            // Dialog 6 stays up until the success or failure callback removes it.
            view.showBaseCommonDialog(6);
        }
        MaterialSubmitManager.submitDirect(linkName, admins, linkUrl,
                new MaterialSubmitManager.ISubmitCallBack() {
                    @Override
                    public void onSuccess(CreateOrUpdateResult result) {
                        if (isViewAttached()) {
                            view.removeBaseCommonDialog(6);
                            view.toastString("提交成功!");
                            // After a successful submission the screen closes, hiding the keyboard
                            // first when needed.
                            closeOrWaitKeyboard();
                        }
                    }

                    @Override
                    public void onFailure(CommonResult result) {
                        if (isViewAttached()) {
                            view.removeBaseCommonDialog(6);
                            view.toastString("提交失败:" + (result != null ? result.getErrorMessage() : ""));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onCloseClick() {
        closeOrWaitKeyboard();
    }

    /**
     * The model is created only once, so a second attach keeps the earlier selection.
     */
    private void bindModel() {
        if (model == null) {
            model = new ExternalLinkModelImpl();
        }
        model.setPresenter(this);
        // Records the layout height after 500 ms as the baseline that closeOrWaitKeyboard compares
        // against; it does nothing once the view is gone.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    viewState.rootLayoutHeight = view.getRootLayoutHeight();
                }
            }
        }, 500l);
    }

    private void releaseResources() {

    }

    private ClipboardManager getClipboardManager() {
        ClipboardManager ret = null;
        if (isViewAttached()) {
            ret = (ClipboardManager) view.getViewContext().getSystemService(Context.CLIPBOARD_SERVICE);
        }
        return ret;
    }

    /**
     * A view without a context counts as detached.
     */
    private boolean isViewAttached() {
        return view != null && view.getViewContext() != null;
    }

    /**
     * Joins at most two names, e.g. three users give "A、B等3个人"; an empty list returns null.
     */
    private String buildAdminNames(List<User> users) {
        String ret = null;
        int nums = users.size();
        if (nums > 0) {
            if (nums == 1) {
                ret = users.get(0).userName;
            } else if (nums == 2) {
                ret = users.get(0).userName + "、" + users.get(1).userName;
            } else {
                ret = users.get(0).userName + "、" + users.get(1).userName + "等" + nums + "个人";
            }
        }
        return ret;
    }

    /**
     * If the baseline height was recorded and the layout is now more than 200 dp taller, e.g. 1800
     * against 1200 px at density 2 (400 px threshold), the screen finishes at once. Otherwise the
     * keyboard is hidden and the finish is delayed by 300 ms, and it is skipped if the view
     * detaches first.
     */
    private void closeOrWaitKeyboard() {
        if(!isViewAttached()){
            return;
        }
        int currentRootLayoutHeight = view.getRootLayoutHeight();
        if (viewState.rootLayoutHeight > 0 &&
                (currentRootLayoutHeight-viewState.rootLayoutHeight) >
                        FSScreen.dp2px(view.getViewContext(),200f)) {
            view.selfFinish();
        }else{
            view.hideInput();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.selfFinish();
                    }
                }
            },300);

        }
    }
}
