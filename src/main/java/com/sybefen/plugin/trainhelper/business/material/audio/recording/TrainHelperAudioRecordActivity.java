/*
 * Records audio through the shared AudioRecordManager singleton and lists each saved file so it
 * can be played, loaded into the wave editor, or returned to the caller. A single action button
 * steps through three states (idle, working, pausing) to start, pause and resume. The finish
 * button stops recording and goes back to idle. Recorded buffers reach the activity through a
 * listener, are throttled to about one per second, advance the RecordTime clock on the UI thread,
 * and are handed to the AudioWavePainter singleton on a worker pool. onDestroy releases the
 * editor, recorder, painter and player.
 */
package com.sybefen.plugin.trainhelper.business.material.audio.recording;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mibetra.fs.common_utils.FSScreen;
import com.mibetra.fs.context.FSContextManager;
import com.sybefen.plugin.trainhelper.components.LoadingProDialog;
import com.mibetra.fs.js.utils.MediaPlayerHelper;
import com.sybefen.plugin.trainhelper.BaseActivity;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.business.material.audio.AudioUploadContract;
import com.sybefen.plugin.trainhelper.business.material.audio.editor.AudioEditor;
import com.sybefen.plugin.trainhelper.business.material.audio.wavedraw.AudioWavePainter;
import com.sybefen.plugin.trainhelper.threadmanager.FileUploadThreadPool;
import com.sybefen.plugin.trainhelper.utils.AudioRecordUtil;
import com.sybefen.plugin.trainhelper.utils.ByteUtil;
import com.mibetra.fs.common_utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class TrainHelperAudioRecordActivity extends BaseActivity {

  /**
   * The only message mH handles. onCreate sends it 500 ms late so the wave view's height is read
   * after onCreate, when getHeight still returns 0.
   */
  private static final int MSG_INIT_WAVE_PAINTER = 0;
  /**
   * These state values share 0 with MSG_INIT_WAVE_PAINTER, but they are compared only against
   * state, never against msg.what.
   */
  private static final int RECORD_STATE_IDLE = 0;
  private static final int RECORD_STATE_WORKING = 1;
  private static final int RECORD_STATE_PAUSING = 2;

  Button mRecordActionButton;
  Button mRecordFinishButton;
  Context mContext;
  Button mRecordPlayButton;
  Button mRecordEditButton;
  TextView mRecordTimeView;
  ListView mRecordListView;
  SurfaceView mAudioWaveView;
  SurfaceHolder mSurfaceHolder;
  SimpleAdapter mListAdapter;
  /**
   * Backs mListAdapter. Each map holds a single "fileName" entry. Entries are appended on the UI
   * thread in onRecordSaved, and the last entry is the one onEditAction loads.
   */
  ArrayList<HashMap<String, String>> fileList = new ArrayList<>();
  Handler mH;
  AudioEditor audioEditor;
  RecordTime mRecordTime;
  ProgressCursor mProgressCursor;
  LoadingProDialog mLoadingDialog;
  // Kept so it can be set again after an error path's release() drops it with the recorder.
  AudioUploadContract.OnThAudioRecordListerner mRecordListener;
  /**
   * Changed only by the button handlers. stopRecord resets it to idle even when stopping throws.
   */
  private int state = RECORD_STATE_IDLE;
  /**
   * Volatile because handleAudioBuffer can run off the UI thread; it posts all of its UI work
   * through runOnUiThread.
   */
  private volatile long lastDrawTime = 0;

  static {
    // Loaded when the class initializes, before any instance exists. A missing library fails the
    // class load with UnsatisfiedLinkError.
    System.loadLibrary("mp3lame");
    System.loadLibrary("MP3Encoder");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_trainhelper_audio_record);
    mContext = this;
    initHandler();
    initView();
    bindEvents();
    mH.sendEmptyMessageDelayed(MSG_INIT_WAVE_PAINTER, 500);
  }

  private void initHandler() {
    // Bound to the main looper, so queued messages are handled on the UI thread. startRecord also
    // calls handleMessage directly on the UI thread.
    mH = new Handler(getMainLooper()) {

      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          // Sizes the painter to the full screen width but to the wave view's own height. It
          // passes mH and mProgressCursor to the painter before starting it.
          case MSG_INIT_WAVE_PAINTER:
            // wave mode 0: recording
            AudioWavePainter.getInstance().initSurface(mSurfaceHolder, FSScreen
                .getScreenWidth(mContext), mAudioWaveView.getHeight()).setHandler(mH)
                .setProgressCursor(mProgressCursor)
                .start(0);
            break;
        }
      }
    };
  }

  private void initView() {
    initTitleCommon();

    mCommonTitleView.setMiddleText("录制音频");

    mRecordActionButton = (Button) findViewById(R.id.button_record_action);
    mRecordFinishButton = (Button) findViewById(R.id.button_finish_action);
    mRecordPlayButton = (Button) findViewById(R.id.button_play);
    mRecordEditButton = (Button) findViewById(R.id.button_edit_action);
    mRecordTimeView = (TextView) findViewById(R.id.textView_recording_time);
    mRecordListView = (ListView) findViewById(R.id.listView_record_files);
    mProgressCursor = (ProgressCursor) findViewById(R.id.progress_header_view);

    mRecordTimeView.setText("00:00:00");

    // Binds the "fileName" value of each map to the file_name text view in every row.
    mListAdapter = new SimpleAdapter(mContext, fileList,
        R.layout.trainhelper_simple_adapter_list_item_layout,
        new String[]{"fileName"},
        new int[]{R.id.file_name});

    mRecordListView.setAdapter(mListAdapter);
    mRecordListView.setDivider(null);

    mAudioWaveView = (SurfaceView) findViewById(R.id.surface_view_wave);
    mSurfaceHolder = mAudioWaveView.getHolder();
    mLoadingDialog = LoadingProDialog.create(this);

    mRecordTime = new RecordTime();
  }

  private void bindEvents() {
    mCommonTitleView.setOnBackClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    mRecordActionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onRecordAction();
      }
    });
    mRecordFinishButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        stopRecord();
      }
    });
    mRecordPlayButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Plays the manager's current output path, not a list entry. When no output path is set,
        // the empty string is skipped.
        String pathName = AudioRecordManager.getInstance().getOutputPath();
        if (!TextUtils.isEmpty(pathName)) {
          MediaPlayerHelper.playAudio(pathName, null);
        }
      }
    });
    mRecordEditButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onEditAction();
      }
    });
    mRecordListener = new
        AudioUploadContract.OnThAudioRecordListerner() {

          @Override
          public void onRecordData(byte[] data, int length, long recordedBytes) {
            // recordedBytes is passed through as the timestamp. Passing false makes these buffers
            // subject to the one-second throttle.
            handleAudioBuffer(data, length, recordedBytes, false);
          }

          @Override
          public void onRecordSaved(final String fileName) {
            // Dismisses the dialog even when fileName is empty. In that case nothing is added to
            // the list.
            dismissLoading();
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (!TextUtils.isEmpty(fileName)) {
                  HashMap<String, String> item = new HashMap<>();
                  item.put("fileName", fileName);
                  fileList.add(item);
                  mListAdapter.notifyDataSetChanged();
                }
              }
            });
          }

          @Override
          public void onRecordStop() {
            // The blocking dialog shown on stop stays up until onRecordSaved dismisses it. It
            // cannot be cancelled by back or an outside touch.
            showLoading("正在生成录音文件");
          }

          @Override
          public void onRecordFailed() {
            // Only a toast is shown. state and the button text are left unchanged.
            runOnUiThread(new Runnable() {

              @Override
              public void run() {
                ToastUtils.show("音频录制失败");
              }
            });
          }
        };
    AudioRecordManager.getInstance().setRecordListener(mRecordListener);

    mRecordListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press so the item click does not also fire. An
        // out-of-range position returns false.
        boolean ret = false;
        if (fileList != null && fileList.size() > position) {
          finishWithResult(position);
          ret = true;
        }
        return ret;
      }
    });

    mRecordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The size check ignores positions that no longer match fileList.
        if (fileList != null && fileList.size() > position) {
          MediaPlayerHelper.playAudio(fileList.get(position).get("fileName"), null);
        }
      }
    });

    // The progress cursor and the listener below both follow the same RecordTime instance that
    // startCountingTime resets.
    mProgressCursor.bindRecordTime(mRecordTime);

    mRecordTime.addListener(new RecordTime.OnUpdateTimeLisener() {
      @Override
      public void onTimeUpdated(RecordTime recordTime) {
        updateRecordTimeView(recordTime);
      }
    });
  }

  @Override
  protected void onPause() {
    // Only playback is paused when the activity leaves the foreground. Recording continues.
    MediaPlayerHelper.pauseAudio();
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // The editor is cancelled first because it feeds buffers into handleAudioBuffer, which draws
    // with the painter released below.
    if (audioEditor != null) {
      audioEditor.cancel();
    }
    if (mRecordTime != null) {
      mRecordTime.clearListeners();
    }
    AudioRecordManager.getInstance().release();
    AudioWavePainter.getInstance().release();
    MediaPlayerHelper.stopAudio();
    MediaPlayerHelper.release();
    super.onDestroy();
  }

  /**
   * Unless forceDraw is set, a buffer is used only if at least 1000 ms have passed since the last
   * used one. For example, after a draw at clock T, a buffer at T+300 is dropped and a buffer at
   * T+1000 is drawn. A dropped buffer also skips the time update. Editor buffers pass forceDraw
   * true, so every chunk is drawn.
   */
  private void handleAudioBuffer(final byte[] data,
                                 final int length,
                                 final long timestamp,
                                 boolean forceDraw) {
    if (!forceDraw) {
      long currentMillseconds = System.currentTimeMillis();
      if (currentMillseconds - lastDrawTime < 1000) {
        return;
      } else {
        lastDrawTime = currentMillseconds;
      }
    }
    updateRecordTime(timestamp);
    // Copying only the first length bytes drops stale bytes past length. It also keeps the samples
    // separate from data if the caller reuses that buffer while the pool thread is still painting.
    final short[] samples = ByteUtil.bytesToShortArray(Arrays.copyOf(data, length));
    // Painting runs on the pool, off the thread that delivered the buffer. timestamp goes along
    // with the samples.
    FileUploadThreadPool.getSingleThreadPool().execute(new Runnable() {
      @Override
      public void run() {
        AudioWavePainter.getInstance().onBufferDispatched(samples, samples.length, timestamp);
      }
    });
  }

  /**
   * In the idle state a tap starts recording, while working it pauses, and while paused it
   * resumes.
   */
  private void onRecordAction() {
    if (state == RECORD_STATE_IDLE) {
      startRecord();
    } else if (state == RECORD_STATE_WORKING) {
      pauseRecord();
    } else if (state == RECORD_STATE_PAUSING) {
      resumeRecord();
    }
  }

  private void startRecord() {
    try {
      // Steps run in this order: reset the clock, initialize the painter, then configure the
      // recorder. state becomes working only if every step succeeds. After an exception it stays
      // idle and the recorder is released.
      startCountingTime();
      // The painter gets its surface here too, so a tap before the delayed init can start it.
      mH.removeMessages(MSG_INIT_WAVE_PAINTER);
      // Calling handleMessage directly runs the init synchronously. Removing the queued message
      // first stops the delayed copy from initializing the painter a second time.
      mH.handleMessage(mH.obtainMessage(MSG_INIT_WAVE_PAINTER));
      String fileDirectory = FSContextManager.getCurUserContext().getSDOperator()
          .getExternalDir()
          .toString();
      AudioRecordManager.getInstance().setRecordListener(mRecordListener);
      // The external directory is passed to setFileName, not a file name.
      AudioRecordManager.getInstance().setFileName(fileDirectory);
      AudioRecordManager.getInstance().prepareOutputFile(mContext);
      state = RECORD_STATE_WORKING;
      mRecordActionButton.setText("pause");
    } catch (Exception e) {
      e.printStackTrace();
      ToastUtils.show("启动录音失败");
      AudioRecordManager.getInstance().release();
    }
  }

  private void pauseRecord() {
    try {
      // Pausing calls stopCapture(false). Resuming calls startRecording without preparing a new
      // output file.
      AudioRecordManager.getInstance().stopCapture(false);
      mRecordActionButton.setText("resume");
      state = RECORD_STATE_PAUSING;
    } catch (Exception e) {
      e.printStackTrace();
      ToastUtils.show("暂停录音失败");
      AudioRecordManager.getInstance().release();
    }
  }

  private void resumeRecord() {
    try {
      AudioRecordManager.getInstance().setRecordListener(mRecordListener);
      AudioRecordManager.getInstance().startRecording(mContext);
      state = RECORD_STATE_WORKING;
      mRecordActionButton.setText("pause");
    } catch (Exception e) {
      e.printStackTrace();
      ToastUtils.show("重启录音失败");
      AudioRecordManager.getInstance().release();
    }
  }

  private void stopRecord() {
    try {
      // The button text and state below are reset whether or not this call throws.
      AudioRecordManager.getInstance().stopRecording();
    } catch (Exception e) {
      e.printStackTrace();
      ToastUtils.show("录音失败");
      AudioRecordManager.getInstance().release();
    }
    mRecordActionButton.setText("start");
    state = RECORD_STATE_IDLE;
  }

  private void onEditAction() {
    String fileName = "";
    // Only the most recently saved file is edited. If the list is empty or the name is empty, the
    // method does nothing.
    if (fileList != null && fileList.size() > 0) {
      fileName = fileList.get(fileList.size() - 1).get("fileName");
    }
    if (!TextUtils.isEmpty(fileName)) {
      // The path comes from AudioRecordUtil, built from the saved name. An empty result means
      // nothing is loaded.
      String pathName = AudioRecordUtil.buildRawFilePath(getApplicationContext(), fileName);
      if (!TextUtils.isEmpty(pathName)) {
        // wave mode 1: editing
        AudioWavePainter.getInstance().start(1);
        // One editor is created lazily and reused on later taps. onDestroy cancels it.
        if (audioEditor == null) {
          audioEditor = new AudioEditor();
        }
        audioEditor.setFilePath(pathName).setListener(new AudioEditor.AudioLoadListener() {
          @Override
          public void onAudioData(byte[] bytes, int offset, long curTime) {
            handleAudioBuffer(bytes, offset, curTime, true);
          }
        }).loadAudio();
      }
    }
  }

  private void finishWithResult(int position) {
    if (fileList != null && fileList.size() > position) {
      // The result holds a single FileInfo with the file's path and current size in bytes.
      ArrayList<com.mibetra.fs.pluginapi.file.beans.FileInfo> finishList = new ArrayList<>();
      com.mibetra.fs.pluginapi.file.beans.FileInfo finishFile = new com
          .mibetra.fs.pluginapi.file.beans.FileInfo();
      String fileName = fileList.get(position).get("fileName");
      File file = new File(fileName);
      // If the file no longer exists, no result is set, but the activity still finishes below.
      if (file.exists()) {
        long fileSize = file.length();
        finishFile.Path = fileName;
        finishFile.Size = fileSize;
        finishList.add(finishFile);
        Intent result = new Intent();
        result.putExtra("fileinfo_key", finishList);
        // Result code 2 is used with the extra key "fileinfo_key".
        setResult(2, result);
      }
    }
    finish();
  }

  private void startCountingTime() {
    if (mRecordTime != null) {
      // Redraws the text right after the reset, instead of waiting for the first buffer to update
      // it.
      mRecordTime.reset();
      updateRecordTimeView(mRecordTime);
    }
  }

  private void updateRecordTime(final long timestamp) {
    // The update is posted to the UI thread because callers can run on the recorder's or editor's
    // thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mRecordTime != null) {
          mRecordTime.updateTime(timestamp);
        }
      }
    });
  }

  private void updateRecordTimeView(final RecordTime recordTime) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mRecordTimeView != null && recordTime != null) {
          // Each field gets one leading zero when it has a single digit. For example, minutes 3,
          // seconds 7 and centiseconds 45 give "03:07:45". Values of 100 or more keep all their
          // digits.
          String recordTimeText = (String.valueOf(recordTime.minutes).length() < 2 ? "0" +
              String.valueOf(recordTime.minutes) : String.valueOf(recordTime.minutes)) +
              ":" +
              (String.valueOf(recordTime.seconds).length() < 2 ? "0" + String
                  .valueOf(recordTime.seconds) :
                  String.valueOf(recordTime.seconds)) +
              ":" +
              (String.valueOf(recordTime.centiseconds).length() < 2 ? "0" +
                  String.valueOf(recordTime.centiseconds)
                  : String.valueOf(recordTime.centiseconds));
          mRecordTimeView.setText(recordTimeText);
        }
      }
    });
  }

  private void showLoading(final String title) {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        if (mLoadingDialog != null) {
          // A dialog that is already showing is dismissed first, then shown again with the new
          // message and non-cancelable settings.
          if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
          }
          mLoadingDialog.setCancelable(false);
          mLoadingDialog.setMessage(title);
          mLoadingDialog.setCanceledOnTouchOutside(false);
          mLoadingDialog.show();
        }
      }
    });
  }

  private void dismissLoading() {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        if (mLoadingDialog != null) {
          mLoadingDialog.dismiss();
        }
      }
    });
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    // Every touch is forwarded to the painter. Its handling does not change the return value,
    // which still comes from the default handling.
    AudioWavePainter.getInstance().onTouchEvent(e);
    return super.onTouchEvent(e);
  }

}
