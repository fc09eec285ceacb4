/*
 * Shared base for the offline cache list screens: a list, an edit mode with select all and delete,
 * a storage bar, and a mobile network prompt. All decisions belong to the presenter. The view
 * methods post their UI work to the main thread. mAllSelected and mDeleteCount mirror what the
 * screen last showed, so the select-all and delete click handlers can act on them without asking
 * the presenter.
 */
package com.sybefen.plugin.trainhelper.business.offlinecache.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mibetra.fs.common_utils.ToastUtils;
import com.mibetra.fs.dialogs.CommonDialog;
import com.sybefen.plugin.trainhelper.BaseActivity;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.adapters.OfflineBaseAdapter;
import com.sybefen.plugin.trainhelper.components.ProgressButton;
import com.sybefen.plugin.trainhelper.utils.DialogUtils;
import com.sybefen.plugin.trainhelper.utils.TrainHelperUtil;
import com.lidroid.xutils.net.FSNetObserver;
import com.lidroid.xutils.util.FSNetUtils;

/**
 * Base of the offline cache screens. Subclasses set the content view, bind the fields below and
 * then call initContext, initView, initPresenter and bindEvents in that order.
 */
public abstract class OfflineCacheBaseActivity extends BaseActivity implements OfflineCacheBaseContract.IOfflineView {

    /**
     * Set by the subclass in initContext; null until then.
     */
    protected Context mContext;
    protected OfflineCacheBaseContract.IOfflinePresenter mPresenter;
    protected ListView mListView;
    protected LinearLayout mEditBtnsBottom;
    protected TextView mSelectALL;
    protected TextView mDeleteNum;
    protected ProgressButton mStorageSizePb;

    /**
     * The title bar text returned by addRightAction, kept so edit mode can change its label.
     */
    private TextView mEditAction;
    /**
     * Non-null while an observer is registered, which keeps the registration to at most one.
     */
    private FSNetObserver mFsNetObserver;
    /**
     * Tracks the open mobile network prompt so a second request can be dropped.
     */
    private CommonDialog mNetTipDialog;
    /**
     * True when the button offers deselect all; only showSelectAllText sets it.
     */
    private boolean mAllSelected;
    /**
     * The count last shown on the delete button; 0 blocks the delete dialog.
     */
    private int mDeleteCount;

    public abstract void initContext();

    public abstract void initPresenter();

    /**
     * Wires the list and the edit bar; subclasses bind the fields first.
     */
    protected void initView() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position and id are passed on unchanged.
                mPresenter.onItemClick(position, id);
            }
        });
        mSelectALL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the opposite of the current state; the label changes only when the
                // presenter calls back through selectAll, cancelAll or showSelectAllText.
                mPresenter.toggleSelectAll(!mAllSelected);
            }
        });
        mDeleteNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is selected, so no dialog opens.
                if (mDeleteCount <= 0) {
                    return;
                }
                final CommonDialog dialog = CommonDialog.create(mContext, "确定删除所选内容？");
                dialog.showWith(new CommonDialog.myDiaLogListener() {
                    @Override
                    public void onButtonClick(View view) {
                        // The dialog closes on any button, but only the enter button confirms the
                        // delete.
                        dialog.dismiss();
                        if (view.getId() == R.id.button_mydialog_enter) {
                            onDeleteConfirmed();
                        }
                    }
                });
            }
        });
        // The edit bar stays hidden until enterEditModel.
        mEditBtnsBottom.setVisibility(View.GONE);
    }

    /**
     * Title bar: back, and the edit / cancel switch.
     */
    protected void bindEvents() {
        mCommonTitleView.addLeftAction("返回", R.drawable.btn_title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onBackClicked();
            }
        });
        mEditAction = mCommonTitleView.addRightAction("编辑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter's isEditing decides between cancel and edit, not the current
                // label.
                if (mPresenter.isEditing()) {
                    mPresenter.onCancelClicked();
                } else {
                    mPresenter.onEditClicked();
                }
            }
        });
    }

    /**
     * The delete dialog was confirmed.
     */
    protected void onDeleteConfirmed() {
        // Subclasses can override this to pass a different argument; this default passes false.
        mPresenter.confirmDelete(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.onPause();
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the superclass teardown, while the activity is still
        // alive.
        mPresenter.release();
        super.onDestroy();
    }

    @Override
    public Context getViewContext() {
        return mContext;
    }

    @Override
    public Intent getViewIntent() {
        return getIntent();
    }

    @Override
    public void setListViewAdapter(final OfflineBaseAdapter adapter) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListView != null) {
                    // The adapter is set only once the subclass has bound the list.
                    mListView.setAdapter(adapter);
                }
            }
        });
    }

    @Override
    public void notifyDataSetChanged(final OfflineBaseAdapter adapter) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    // A null adapter is ignored.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void startObserverNetChange() {
        if (mFsNetObserver == null) {
            mFsNetObserver = new FSNetObserver() {
                @Override
                public void notify(NetAction netAction) {
                    // Every network change goes straight to the presenter.
                    mPresenter.onNetChanged(netAction);
                }
            };
            FSNetUtils.getInstance().addObserver(mFsNetObserver);
        }
    }

    @Override
    public void finishObserverNetChange() {
        if (mFsNetObserver != null) {
            // Clearing the field lets a later startObserverNetChange register again.
            FSNetUtils.getInstance().delObserver(mFsNetObserver);
            mFsNetObserver = null;
        }
    }

    @Override
    public void showStorageShortageDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TrainHelperUtil.showLowStorageDialog(OfflineCacheBaseActivity.this);
            }
        });
    }

    @Override
    public void showNetTipDialog(final OfflineCacheBaseContract.OnDialogButtonClickListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One prompt at a time; a request while one shows is dropped.
                if (mNetTipDialog != null && mNetTipDialog.isShowing()) {
                    return;
                }
                // Pending is set before the prompt shows; the dismiss listener clears it however
                // the dialog closes, including by the back key.
                mPresenter.setNetTipPending(true);
                mNetTipDialog = CommonDialog.create(mContext, "当前网络为移动网络，缓存将使用流量，是否继续？");
                mNetTipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mPresenter.setNetTipPending(false);
                    }
                });
                mNetTipDialog.showWith(new CommonDialog.myDiaLogListener() {
                    @Override
                    public void onButtonClick(View v) {
                        boolean confirmed = v.getId() == R.id.button_mydialog_enter;
                        // The enter button allows mobile data; any other button disallows it.
                        mPresenter.setNetAllowed(confirmed);
                        mNetTipDialog.dismiss();
                        if (listener != null) {
                            if (confirmed) {
                                listener.onConfirm();
                            } else {
                                listener.onCancel();
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void showNetErrorDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TrainHelperUtil.showNoNetworkDialog(mContext);
            }
        });
    }

    @Override
    public void updateStorageSizePb(final String text, final OfflineCacheBaseContract.CacheDownloadState state, final long freeSize) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mStorageSizePb == null) {
                    return;
                }
                mStorageSizePb.setText(text);
                // Share of the storage in use, in percent; 90 and above shows as shortage.
                StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
                long total = statFs.getTotalBytes();
                mStorageSizePb.setMax(100);
                // For example, with a total of 64,000,000,000 bytes and 16,000,000,000 free, the
                // bar shows 48e9 * 100 / 64e9 = 75. A total of 0 shows 0. The free size comes from
                // the presenter, while the total comes from external storage.
                mStorageSizePb.setProgress(total > 0 ? (total - freeSize) * 100 / total : 0);
            }
        });
    }

    @Override
    public void selfFinish() {
        finish();
    }

    @Override
    public void toastString(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(text);
            }
        });
    }

    @Override
    public void enterEditModel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Edit mode is set on the presenter first, so the rows redrawn below read the new
                // mode.
                mPresenter.setEditModel(true);
                if (mEditAction != null) {
                    mEditAction.setText("取消");
                }
                if (mEditBtnsBottom != null) {
                    mEditBtnsBottom.setVisibility(View.VISIBLE);
                }
                // Entering edit mode always starts with nothing selected.
                mAllSelected = false;
                showSelectAllText(true);
                updateDeleteText(0);
                if (mListView != null) {
                    // invalidateViews redraws the visible rows so they match the mode.
                    mListView.invalidateViews();
                }
            }
        });
    }

    @Override
    public void quitEditModel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Leaving edit mode does not reset the selection fields; enterEditModel resets
                // them next time.
                mPresenter.setEditModel(false);
                if (mEditAction != null) {
                    mEditAction.setText("编辑");
                }
                if (mEditBtnsBottom != null) {
                    mEditBtnsBottom.setVisibility(View.GONE);
                }
                if (mListView != null) {
                    mListView.invalidateViews();
                }
            }
        });
    }

    @Override
    public void selectAll(final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After a select all, the button offers deselect and the delete button shows the
                // count.
                showSelectAllText(false);
                updateDeleteText(count);
            }
        });
    }

    @Override
    public void cancelAll() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSelectAllText(true);
                updateDeleteText(0);
            }
        });
    }

    /**
     * show: the button offers "select all"; otherwise it offers "deselect all".
     */
    @Override
    public void showSelectAllText(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Kept as the inverse of show, so the next click on the select-all button asks for
                // the other state.
                mAllSelected = !show;
                if (mSelectALL != null) {
                    mSelectALL.setText(show ? "全选" : "取消全选");
                }
            }
        });
    }

    @Override
    public void updateDeleteText(final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDeleteCount = count;
                if (mDeleteNum != null) {
                    // For example, a count of 3 adds "(3)" to the label, while 0 shows the plain
                    // label.
                    mDeleteNum.setText(count > 0 ? "删除(" + count + ")" : "删除");
                }
            }
        });
    }

    @Override
    public void showLoadingDialog(String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The loading dialog is shown against mContext.
                DialogUtils.showLoadingDialog(mContext);
            }
        });
    }

    @Override
    public void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissLoadingDialog();
            }
        });
    }
}
