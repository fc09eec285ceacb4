/*
 * Lets the user pick a file to upload from the files that FileUtil.getFileDatas finds under the
 * user's download path, filtered by the type passed in the launching intent. The current selection
 * lives in mHashMap, keyed by path. initData seeds it from the intent, initView passes it to the
 * adapter, and the click listener edits it. The upload button returns the selection as the
 * activity result through close and getSendData. Cancel instead uses clearback, which brings the
 * source screen named in the intent back to the front.
 */
package com.sybefen.plugin.trainhelper.business.material.mediaselector;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mibetra.fs.common_utils.ToastUtils;
import com.mibetra.fs.pluginapi.file.beans.FileInfo;
import com.sybefen.fscommon.files.FileUtil;
import com.sybefen.fscommon_res.adapter.FileAdapter;
import com.sybefen.plugin.trainhelper.App;
import com.sybefen.plugin.trainhelper.BaseActivity;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.utils.AttachLoad;
import com.sybefen.stat_engine.StatEngine;
import com.lidroid.xutils.util.FsIOUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TrainHelperMediaSelectActivity extends BaseActivity {
    /**
     * One key serves both ways: it reads the preselected list from the launching intent and
     * carries the chosen list back in the result.
     */
    public static String FILEINFOKEY = "fileinfo_key";
    public static String FILETYPE = "file_type";
    public static String TITLEKEY = "title_type";
    private View LinearLayout_no_data;
    private ListView mListView;
    private List<FileInfo> _files = new ArrayList<>();
    private String _rootPath = "/";
    private String _currentPath = _rootPath;
    private FileAdapter adapter = null;
    /**
     * Selection keyed by file path, so one path is held at most once; later entries with the same
     * Path replace earlier ones.
     */
    private HashMap<String, FileInfo> mHashMap = new HashMap<>();
    /**
     * Read from the FILETYPE extra in initTitle (default 0) and passed to FileUtil.getFileDatas to
     * choose which files are listed.
     */
    private int showtype = 0;
    /**
     * 传递过来的 Activity 名字或者组建名字
     */
    protected Object actClass = null;
    /**
     * 6 × 1024³ = 6,442,450,944 bytes; the l suffixes keep the product in long, since in int it
     * would pass 2,147,483,647 and wrap.
     */
    private final long MAX_LENGTH = 6l * 1024l * 1024l * 1024l;//最大6GB

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_helper_media_browser_act);
        // Order matters: initData fills mHashMap before initView hands it to the adapter, and
        // initTitle sets showtype before initView lists files.
        initData();
        initTitle();
        initView();
    }

    private void initTitle() {
        initTitleCommon();
        if (getIntent() != null) {
            showtype = getIntent().getIntExtra(FILETYPE, 0);
            mCommonTitleView.setMiddleText(getIntent().getStringExtra(TITLEKEY));
        }
        mCommonTitleView.a("取消", R.drawable.btn_title_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatEngine.tick("TA_app_android_addmaterial_submit_cancel", "1");
                clearback();
            }
        });
        mCommonTitleView.b("上传", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Upload only returns when something is selected; otherwise a toast asks for a
                // file and the screen stays open.
                if (mHashMap != null && mHashMap.size() > 0) {
                    close();
                } else {
                    ToastUtils.show("请先选择文件");
                }

            }
        });
    }

    private void initData() {
        // A null extra or an empty list leaves the selection empty.
        List<FileInfo> values = (List<FileInfo>) getIntent().getSerializableExtra(FILEINFOKEY);
        if (values != null && values.size() > 0) {
            for (int i = 0; i < values.size(); i++) {
                mHashMap.put(values.get(i).Path, values.get(i));
            }
        }

        Intent i = getIntent();
        if (i != null) {
            // The source may arrive as a Parcelable (such as a ComponentName) or a Serializable
            // (such as a Class), so the Parcelable form is tried first.
            actClass = i.getParcelableExtra("source_activity_key");
            if (actClass == null)
                actClass = i.getSerializableExtra("source_activity_key");
        }
    }


    private void initView() {
        LinearLayout_no_data = findViewById(R.id.LinearLayout_no_data);
        mListView = (ListView) findViewById(R.id.ListView_file_browser);
        adapter = new FileAdapter(this, _files);
        adapter.a(mHashMap);
        mListView.setAdapter(adapter);
        viewFiles(showtype);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                FileInfo fi = (FileInfo) mListView.getAdapter().getItem(arg2);
                // Clicking a selected row deselects only that row. Clicking an unselected file
                // that exists clears the map first, so it becomes the sole entry. A path that is
                // missing on disk only shows an error toast.
                if (fi != null) {
                    if (fi.isSelect) {
                        fi.isSelect = false;
                        mHashMap.remove(fi.Path);
                    } else if (!FsIOUtils.isFileExist(fi.Path)) {
                        ToastUtils.fileNoErr();
                    } else {
                        fi.isSelect = true;
                        mHashMap.clear();
                        mHashMap.put(fi.Path, fi);
                    }
                    if (adapter != null) {
                        // Redraws the rows so their selection state matches the new map contents.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * 列出指定类型的所有文件
     */
    private void viewFiles(int showtype) {
        // A null result keeps whatever data the adapter already has.
        ArrayList<FileInfo> temp = FileUtil.getFileDatas(App.getTHApplication(), showtype, AttachLoad.getUserDownloadPath());
        if (temp != null) {
            adapter.a(temp);
        }
        // The empty-state view is only ever made visible here, never hidden again.
        if (adapter.getCount() == 0)
            LinearLayout_no_data.setVisibility(View.VISIBLE);
    }

    private List<FileInfo> getSendData() {
        List<FileInfo> mList = new ArrayList<>();
        if (mHashMap != null && mHashMap.size() > 0) {
            // The list order follows HashMap iteration, not click order; an empty selection gives
            // an empty list, never null.
            Iterator iter = mHashMap.keySet().iterator();
            while (iter.hasNext()) {
                mList.add(mHashMap.get(iter.next()));
            }
        }
        return mList;
    }

    @Override
    protected void close() {
        Intent intent = new Intent();
        // The cast picks the Serializable overload of putExtra; the ArrayList built in getSendData
        // is Serializable.
        intent.putExtra(FILEINFOKEY, (Serializable) getSendData());
        intent.putExtra("fileinfo_type", 1);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void clearback() {
        Intent intent = new Intent();
        // With no source, the activity just finishes; setResult is not called, so the caller sees
        // RESULT_CANCELED.
        if (actClass != null) {
            if (actClass instanceof Class)
                intent = new Intent(this, (Class<?>) actClass);
            else if (actClass instanceof ComponentName) {
                intent.setComponent((ComponentName) actClass);
            }
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the source screen and drops
            // the screens above it, instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("fileinfo_type", 1);
            startActivity(intent);
        }
        finish();
    }

    /**
     * 文件合法性检查
     */
    private String checkFileLegality(String path, String[] errorMessageRetuen) {
        // Returns an error message, or null when the path exists and is no longer than MAX_LENGTH.
        // For example, a 7 GB file gets the size message.
        File file = new File(path);
        if (!file.exists()) {
            return "文件不存在!";
        }
        if (file.length() > MAX_LENGTH) {
            return "文件不能超过6G!";
        }
        return null;
    }

}
