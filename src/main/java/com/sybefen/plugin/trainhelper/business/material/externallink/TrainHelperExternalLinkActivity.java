/*
 * Screen for adding an external-link material: the user enters a link and a title, picks
 * authorised employees, previews the link in a web view and submits. Every click, edit, touch and
 * lifecycle event is forwarded to the presenter. The presenter pushes changes back through the
 * view methods, which find widgets by resource id in viewHolder and post the update to the UI
 * thread. onCreate must find the views before binding events, and it attaches the presenter last,
 * so listeners check for a null presenter.
 */
package com.sybefen.plugin.trainhelper.business.material.externallink;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mibetra.fs.common_utils.ToastUtils;
import com.mibetra.fs.sizectrlviews.SizeControlTextView;
import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.BaseActivity;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.components.WebViewWithTitle;
import com.sybefen.plugin.trainhelper.utils.XLengthFilter;

public class TrainHelperExternalLinkActivity extends BaseActivity implements ExternalLinkContract.IExternalLinkView {

	private final static String TAG = "TrainHelperExternalLink";

	private EditText mEtLink;
	private Button mBtnPaste, mBtnClear, mBtnPreview;
	private EditText mEtTitle;
	private RelativeLayout mAuthEmployeeListContainer;
	private SizeControlTextView mAuthEmployeeListValue;
	private LinearLayout mLlEmptyView;
	private RelativeLayout mRlWebview;
	private FrameLayout mFLWebView;
	private LinearLayout mLlErrorView;
	private LinearLayout mRootLayout;
	private Context mContext;

	private WebViewWithTitle mWebView;

	private ExternalLinkContract.IExternalLinkPresenter mPresenter;

	/**
	 * Maps resource ids to the widgets the presenter may change by id. Only the six put in
	 * initView are registered, and the setters ignore any other id.
	 */
	private SparseArray<View> viewHolder = new SparseArray<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trainhelper_external_link);

		initContext();
		initView();
		bindEvents();
		// Created after bindEvents, so any event that arrives before this line is dropped by the
		// null checks in the listeners.
		initPresenter();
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
	public void onDestroy(){
		// The lazily created web view is destroyed before the activity is torn down. It stays null
		// if no preview was ever loaded.
		if(mWebView != null){
			mWebView.destroy();
		}
		super.onDestroy();
		// Unlike the listeners, this does not check for null; it relies on onCreate having
		// completed.
		mPresenter.detach();
	}

	public void initContext() {
		mContext = this;
	}

	public void initPresenter() {
		mPresenter = new ExternalLinkPresenterImpl();
		mPresenter.attachView(this);
	}

	@Override
	public Context getViewContext() {
		return mContext;
	}

	@Override
	public void selfFinish() {
		finish();
	}

	@Override
	public int getRootLayoutHeight() {
		Rect r = new Rect();
		// The visible display frame leaves out areas covered by system windows such as the soft
		// keyboard, so this height drops while the keyboard is open.
		mRootLayout.getWindowVisibleDisplayFrame(r);
		return r.height();
	}

	@Override
	public void toastString(final String content) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.show(content);
			}
		});
	}

	@Override
	public void setViewText(final int id, final String text) {
		// The lookup runs on the calling thread and only the widget update is posted.
		// runOnUiThread runs the update at once when already on the UI thread.
		final View view = viewHolder.get(id);
		if (view != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only EditText and SizeControlTextView are handled; a registered Button id
					// gets no text change.
					if(view instanceof EditText){
						((EditText) view).setText(text);
					}else if(view instanceof SizeControlTextView){
						((SizeControlTextView) view).setText(text);
					}
				}
			});
		}
	}

	@Override
	public void setViewTextColor(final int id, final int color) {
		// Assumes the id maps to a Button, such as btn_paste, btn_clear or btn_preview.
		final Button button = (Button) viewHolder.get(id);
		if (button != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					button.setTextColor(color);
				}
			});
		}
	}

	@Override
	public void setViewBackgroundDrawable(final int id, final Drawable drawable) {
		final Button button = (Button) viewHolder.get(id);
		if (button != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					button.setBackground(drawable);
				}
			});
		}
	}

	private void initView() {
		initTitleCommon();
		mCommonTitleView.setMiddleText("添加素材");

		mEtLink = (EditText) findViewById(R.id.et_link);
		mBtnPaste = (Button) findViewById(R.id.btn_paste);
		mBtnClear = (Button) findViewById(R.id.btn_clear);
		mBtnPreview = (Button) findViewById(R.id.btn_preview);
		mEtTitle = (EditText) findViewById(R.id.et_title);
		// The title field gets an XLengthFilter with a limit of 40 and the prompt text for going
		// past it.
		mEtTitle.setFilters(new InputFilter[]{new XLengthFilter(40,"素材名称最多输入40个字")});
		mAuthEmployeeListValue = (SizeControlTextView) findViewById(R.id.auth_employee_list_value);
		mAuthEmployeeListContainer = (RelativeLayout) findViewById(R.id.auth_employee_list_container);
		mLlEmptyView = (LinearLayout)findViewById(R.id.ll_empty_view);
		mLlErrorView = (LinearLayout)findViewById(R.id.ll_error_view);
		mRlWebview = (RelativeLayout)findViewById(R.id.rl_webview);
		mFLWebView = (FrameLayout)findViewById(R.id.fl_webview);
		mRootLayout = (LinearLayout)findViewById(R.id.root_layout);

		// The container, empty, error and web view layouts are left out, so the presenter cannot
		// reach them through the id-based setters.
		viewHolder.put(R.id.et_link,mEtLink);
		viewHolder.put(R.id.btn_paste,mBtnPaste);
		viewHolder.put(R.id.btn_clear,mBtnClear);
		viewHolder.put(R.id.btn_preview,mBtnPreview);
		viewHolder.put(R.id.et_title,mEtTitle);
		viewHolder.put(R.id.auth_employee_list_value,mAuthEmployeeListValue);

	}

	private void bindEvents() {
		//返回
		mCommonTitleView.addLeftAction("返回", R.drawable.btn_title_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPresenter != null){
					mPresenter.onCloseClick();
				}
			}
		});
		//提交
		mCommonTitleView.addRightAction("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPresenter != null){
					// Passes the link, title and employee list text exactly as shown, untrimmed.
					mPresenter.submit(mEtLink.getText().toString(),mEtTitle.getText().toString()
							,mAuthEmployeeListValue.getText().toString());
				}
			}
		});
		//链接变化
		mEtLink.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(mPresenter != null){
					// Fires on every edit, including text set by the presenter through setViewText
					// on et_link.
					mPresenter.onLinkChanged(s.toString());
				}
			}
		});
		//粘贴
		mBtnPaste.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					if(mPresenter != null){
						mPresenter.pasteFromClipboard();
					}
			}
		});
		//清空
		mBtnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPresenter != null){
					mPresenter.clearLink();
				}
			}
		});
		//预览
		mBtnPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPresenter != null){
					mPresenter.previewLink(mEtLink.getText().toString());
				}
			}
		});
		//选择授权人员
		mAuthEmployeeListContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPresenter != null){
					mPresenter.chooseAdmins();
				}
			}
		});
		// Returning false lets the EditText still handle the touch for focus and cursor placement.
		// The presenter only observes the event.
		mEtLink.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() == R.id.et_link && mPresenter != null) {
					mPresenter.onTouch(v, event);
				}
				return false;
			}
		});
		mEtTitle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(v.getId() == R.id.et_title  && mPresenter != null){
					mPresenter.onTouch(v,event);
				}
				return false;
			}
		});
	}

	@Override
	public void loadPreviewUrl() {
		// Hides the keyboard, clears any earlier error or empty state and shows the web container
		// before loading.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 隐藏输入法
		imm.hideSoftInputFromWindow(mEtLink.getWindowToken(), 0);
		mLlErrorView.setVisibility(View.GONE);
		mLlEmptyView.setVisibility(View.GONE);
		mFLWebView.setVisibility(View.VISIBLE);
		// The web view is built and given its listener only on the first preview. Later previews
		// reuse it and just load a new URL.
		if(mWebView == null){
			mWebView = new WebViewWithTitle(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
					, ViewGroup.LayoutParams.MATCH_PARENT);
			mWebView.setLayoutParams(params);
			mFLWebView.addView(mWebView);
			mWebView.setListener(new WebViewWithTitle.OnCallbackListener() {
				@Override
				public void onTitleReceived(String title) {
					// Fills the title from the page only if the user left the field empty and the
					// container is still visible. A typed title is never overwritten, and a title
					// that arrives after an error hid the container is ignored.
					if(TextUtils.isEmpty(mEtTitle.getText().toString()) && mFLWebView.getVisibility() == View.VISIBLE){
						mEtTitle.setText(title);
					}
				}

				@Override
				public void onLoadError() {
					// Swaps the web container for the error view; the next preview resets both at
					// the start of this method.
					mLlErrorView.setVisibility(View.VISIBLE);
					mFLWebView.setVisibility(View.GONE);
				}
			});
		}
		// The URL is trimmed here, while previewLink at the button receives the untrimmed text.
		mWebView.loadUrl(mEtLink.getText().toString().trim());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		FCLog.i("requestCode:"+requestCode+":resultCode:"+resultCode+":data:"+data);
		// After logging the codes, the result is also passed on to the presenter.
		super.onActivityResult(requestCode,resultCode,data);
		if(mPresenter != null){
			mPresenter.onActivityResult(requestCode,resultCode,data);
		}
	}

	@Override
	public void showBaseCommonDialog(final int id) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// showDialog and removeDialog are the Activity's managed dialog calls keyed by id.
				// Posting them lets the presenter call from any thread.
				showDialog(id);
			}
		});
	}

	@Override
	public void removeBaseCommonDialog(final int id) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeDialog(id);
			}
		});
	}

}
