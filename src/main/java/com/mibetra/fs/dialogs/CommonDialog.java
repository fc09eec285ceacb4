/*
 * Customizable modal dialog built on one layout. Callers set content, tip, title, button texts, an
 * extra view and a style number, mostly before show(). Those values wait in fields until onCreate
 * inflates the layout, binds the views and applies them in a fixed order: style and title first,
 * then content and texts, then the added view, then the button config. Button clicks and back
 * presses go to a single myDiaLogListener, which receives the clicked view and decides by its id.
 * Without a listener, a click cancels the dialog. Static helpers build and show preconfigured
 * instances.
 */
package com.mibetra.fs.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetra.fs.common_utils.FSScreen;
import com.mibetra.fs.common_utils.StringUtils;
import com.sybefen.fscommon_res.R;

public class CommonDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    /**
     * Optional per-button visibility and neutral-text colors, read only by applyBtnConfig at the
     * end of onCreate; null leaves the buttons as they are.
     */
    private ShowBtnConfig btnConfig;
    private myDiaLogListener listener;
    private Button enterButton;
    private Button cancelButton;
    private String tipText;
    private EditText editText;
    private TextView gapView;
    private Button neutralButton;
    private LinearLayout contentLayout;
    private View scrollView;
    private TextView contentView;
    private String contentText;
    private TextView tipView;
    private View titleLayout;
    /**
     * Read once by applyType during onCreate, so setType after the first show does not change the
     * shown layout; any value not listed here takes the default branch, the same as 0.
     */
    private int style = 0;// 0 默认，无输入框；1 需要输入框；2 无输入框，只有确定按钮
                                //3 显示滚动内容区
                                //4 需要输入框，密码输入
                                //5 显示滚动内容区，不显示取消按钮
                                //6 显示提示文字
    private boolean hideButton = false;
	/**
	 * When true (the default) and a listener exists, back is reported to the listener as a click
	 * on the cancel button instead of closing the dialog.
	 */
	boolean ignoreListener = true;
	boolean isDismissAfterBack = false;
	/**
	 * Button texts are held here until the buttons exist; an empty text keeps the layout's own
	 * label.
	 */
	String cancelText = "";
	String enterText = "";
	String neutralText = "";
	View addView = null;
	int margin = FSScreen.dp2px(8.0F);

	public static class ShowBtnConfig {
		public boolean hideNeutral;
		public boolean hideCancel;
		public boolean hideEnter;
		public String neutralTextColor;
		public String neutralTextColor2;
		public String neutralTextColor3;
	}

    /**
     * All constructors use the same dialog theme; without a listener, any button click cancels the
     * dialog.
     */
    public CommonDialog(Context context) {
        super(context, R.style.LoadingProDialog);
    }

    public CommonDialog(Context context, myDiaLogListener listener) {
        super(context, R.style.LoadingProDialog);
        this.listener = listener;
    }

    public CommonDialog(Context context, myDiaLogListener listener, int style) {
        super(context, R.style.LoadingProDialog);
        this.listener = listener;
        this.style = style;
    }

    public void setListener(myDiaLogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_new_dialog);
        // Binding also runs applyType and applyHideButtons, so style and title are applied before
        // the content, tip and button texts below.
        bindViews();
        // Both content setters get the same text: one fills the plain content view, the other
        // fills the scrolling view and caps its height.
        setContent(contentText);
        setContentAndFit(contentText);
        setTip(tipText);
        applyButtonTexts();
        // An added view replaces the scroll area: the linear content area is shown even for styles
        // that hid it, and the view is appended there.
        if (addView != null) {
            contentLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            contentLayout.addView(addView);
        }
        // Runs last so its hide flags override visibility set by the style or by applyButtonTexts,
        // e.g. hideCancel hides the cancel button whatever the style.
        applyBtnConfig();
    }

    private void bindViews() {
        editText = (EditText) findViewById(R.id.editText_mydialog);
        cancelButton = (Button) findViewById(R.id.button_mydialog_cancel);
        enterButton = (Button) findViewById(R.id.button_mydialog_enter);
        neutralButton = (Button) findViewById(R.id.button_mydialog_neutral);
        gapView = (TextView) findViewById(R.id.textView_mydialog_gap);
        contentLayout = (LinearLayout) findViewById(R.id.LinearLayout_mydialog);
        scrollView = findViewById(R.id.scrollView_update);
        titleLayout = findViewById(R.id.titleLayout);
        titleView = (TextView) findViewById(R.id.titleBlock);
        tipView = (TextView) findViewById(R.id.txtTip);
        // All three buttons share this dialog's onClick, which forwards the clicked button to the
        // listener.
        enterButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        neutralButton.setOnClickListener(this);
        applyType();
        applyHideButtons();
    }

	public void setIgnoreListener(boolean b) {
		this.ignoreListener = b;
	}

	public void setDismissAfterBack(boolean b) {
		this.isDismissAfterBack = b;
	}

	@Override
	public void onBackPressed() {
		// The super call is never made, so back closes the dialog only through the listener or the
		// cancel below; with no listener and isDismissAfterBack false (the defaults), back does
		// nothing.
		if (listener != null && ignoreListener) {
			listener.onButtonClick(cancelButton);
		} else if (this.isDismissAfterBack) {
			cancel();
		}
	}

    private void applyType() {
    	if(!TextUtils.isEmpty(cancelText)){
    		cancelButton.setText(cancelText);
    	}
    	
    	if(!TextUtils.isEmpty(enterText)){
    		enterButton.setText(enterText);
    	}
    	
    	// titleText is filled by setTitle, which cannot reach the title views before the layout
    	// exists; this is where such a title becomes visible.
    	if (!TextUtils.isEmpty(titleText)) {
			titleLayout.setVisibility(View.VISIBLE);
			titleView.setText(titleText);
		}
    	switch (style) {
	        // Style 1: plain text input, focused, with the soft keyboard asked to stay visible.
	        case 1:
	        	editText.setVisibility(View.VISIBLE);
	           	editText.setHint("");
	           	editText.setFocusable(true);
	        	editText.requestFocus();
	        	adjustInputMode();
	            break;
	        case 2:
	        	gapView.setVisibility(View.GONE);
	        	editText.setVisibility(View.GONE);
	        	cancelButton.setVisibility(View.GONE);
	            break;
	        case 3:
	        	contentLayout.setVisibility(View.GONE);
	        	scrollView.setVisibility(View.VISIBLE);
	        	break;
	        // Style 4: like style 1, but the input masks its characters as a password and keeps
	        // the layout's hint.
	        case 4:
	        	editText.setVisibility(View.VISIBLE);
	           	editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	        	editText.setFocusable(true);
	        	editText.requestFocus();
	        	adjustInputMode();
	        	break;
	        case 5:
	        	gapView.setVisibility(View.GONE);
	        	contentLayout.setVisibility(View.GONE);
	        	scrollView.setVisibility(View.VISIBLE);
	        	cancelButton.setVisibility(View.GONE);
	        	break;
	        // Style 6 shows the tip and hides both the input and the scroll area, leaving the
	        // linear content area as the layout sets it.
	        case 6:
				tipView.setVisibility(View.VISIBLE);
				editText.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);
	        	break;
            default:
            	contentLayout.setVisibility(View.GONE);
            	scrollView.setVisibility(View.VISIBLE);
                break;
	    }
	}

	private void adjustInputMode() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
    
    /**
     * Looks the field up again so it works whether or not bindViews has run; it can return null
     * while the layout has not been set.
     */
    public EditText getEditText() {
        editText = (EditText) findViewById(R.id.editText_mydialog);
        return editText;
    }
    
    public void setType(int id) {
    	style = id;
    }

    /**
     * Stores the text for onCreate and, if the layout already exists, updates the plain content
     * view at once; text that StringUtils.isNullString flags hides the view.
     */
    public void setContent(String str) {
        contentText = str;
        
        contentView = (TextView) findViewById(R.id.textView_mydialog_content);
        if (contentView != null) {
        	if(StringUtils.isNullString(contentText)){
        		contentView.setVisibility(View.GONE);
        	}else{
        		contentView.setVisibility(View.VISIBLE);
        	}
        	contentView.setText(str);
        }
    }

    public String getContent() {
        return contentText;
    }
    
    /**
     * A null tip leaves the tip view untouched; any other string, even an empty one, makes it
     * visible.
     */
    public void setTip(String str) {
        tipText = str;
        
        tipView= (TextView) findViewById(R.id.txtTip);
        if (tipView != null) {
        	if (str != null) {
        	    tipView.setVisibility(View.VISIBLE);
		      	tipView.setText(str);
			}
        }
    }
    
    public void setContentAndFit(String str) {
        contentText = str;
        
        contentView = (TextView) findViewById(R.id.textView_mydialog_content1);
        if (contentView != null) {
        	if(StringUtils.isNullString(contentText)){
        		contentView.setVisibility(View.GONE);
        	}else{
        		contentView.setVisibility(View.VISIBLE);
        	}
        	contentView.setText(str);
    		// The text is limited to 260dp wide and measured with no height limit, so the measured
    		// height is that of the fully wrapped text.
    		int maxViewWidth = FSScreen.dip2px(260);
    		contentView.setMaxWidth(maxViewWidth);
    		contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
    		           View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    		// Example: with a 1920px screen and dip2px(220) giving 660px, the limit is 1260px;
    		// text measuring 1500px caps the scroll area at 1260px, while 900px text leaves it
    		// untouched. A later shorter text does not remove an earlier cap.
    		int maxViewHeight = FSScreen.getScreenHeight()-FSScreen.dip2px(220);
    		int viewHeight = contentView.getMeasuredHeight();
    		LinearLayout.LayoutParams scrollParam = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
    		// 内容过高时限制滚动区高度
    		if (viewHeight > maxViewHeight) {
    			scrollParam.height = maxViewHeight;
    			scrollView.setLayoutParams(scrollParam);
    		}
        }
    }

    /**
     * Only stored; the label reaches the button in onCreate, so after the first show use
     * updateEnterText instead.
     */
    public void setEnterText(String str) {
        enterText = str;
    }

    public void setCancelText(String str) {
        cancelText = str;
        
    }

    /**
     * Must be set before the first show, because onCreate is the only place the view is attached.
     */
    public void setAddView(View view) {
   	 	addView = view;
    }
    
    public void applyButtonTexts() {
        // updateCancelText and showWithButtons can store null here, which is treated like an
        // empty text.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        if (!TextUtils.isEmpty(enterText)) {
            enterButton.setText(enterText);
        }
        // The neutral button appears only when a non-empty neutral text was stored.
        if (!TextUtils.isEmpty(neutralText)) {
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setText(neutralText);
        }
    }

    private void applyHideButtons() {
        // Gives the same button layout as style 2: no cancel button, gap or input.
        if (hideButton) {
            gapView.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The listener gets the clicked button and must dismiss the dialog itself; only without a
        // listener does a click close it.
        if (listener != null) {
            listener.onButtonClick(v);
        } else {
            this.cancel();
        }
    }

    public interface myDiaLogListener {
        void onButtonClick(View v);
    }
    
    /**
     * Builds a style-2 dialog with only the enter button, shows it, and only then attaches the
     * dismiss listener; the title is stored here and applied by applyType during show.
     */
    public static Dialog showAttention(Context context, String content, myDiaLogListener listener, DialogInterface.OnDismissListener dismiss){
    	CommonDialog dialog = new CommonDialog(context, listener, 2);
        dialog.setListener(listener);
        dialog.setTitle("注意");
        dialog.setContent(content);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setOnDismissListener(dismiss);
        return dialog;
    }

    /**
     * Returns an unshown, default-style dialog, so callers can still change style, texts or title
     * before showing it.
     */
    public static CommonDialog create(Context context, String content) {
		CommonDialog dialog = new CommonDialog(context);
        dialog.setContent(content);
        dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	String titleText = "";

	public void showWith(myDiaLogListener listener) {
		setListener(listener);
		show();
	}

	/**
	 * Before the first show the buttons are still null, so the texts are only stored and applied
	 * in onCreate; on an already created dialog they are also set directly. Empty arguments keep
	 * the current labels.
	 */
	public void showWithButtons(String cancel, String enter, myDiaLogListener listener) {
		margin = FSScreen.dp2px(8);
        if (cancelButton != null && !TextUtils.isEmpty(cancel)) {
        	cancelButton.setText(cancel);
		}
        if (enterButton != null && !TextUtils.isEmpty(enter)) {
        	enterButton.setText(enter);
		}
		cancelText = cancel;
		enterText = enter;
		setListener(listener);
		show();
	}

	/**
	 * Updates the label at once when the button exists and stores it for onCreate otherwise.
	 */
	public void updateCancelText(String cancel) {
		if (cancelButton != null && !TextUtils.isEmpty(cancel)) {
			cancelButton.setText(cancel);
		}
		cancelText = cancel;
	}

	public void updateEnterText(String enter) {
		if (enterButton != null && !TextUtils.isEmpty(enter)) {
			enterButton.setText(enter);
		}
		enterText = enter;
	}

	/**
	 * title must not be null. Before onCreate the views are null, so the else branch runs
	 * (hideTitle does nothing then) and applyType shows the stored title later; an empty title
	 * after creation hides the title bar.
	 */
	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title.toString()) && titleView != null && titleLayout != null) {
			titleLayout.setVisibility(View.VISIBLE);
			titleView.setText(title);
		} else {
			hideTitle();
		}
		titleText = title.toString();
	}

	public void hideTitle() {
		if (titleLayout != null) {
			titleLayout.setVisibility(View.GONE);
		}
	}

	public static CommonDialog createDialog(final Context context, String message, String dialogTitle,
											String confirmButton, String cancelButton, boolean cancelAtBack,
                                            boolean ignoreListener, boolean dismissAfterBack, int style,
											final View.OnClickListener confirmEvent, final View.OnClickListener cancelEvent) {
		// Returns null without showing anything when the context is a finishing Activity.
		CommonDialog dialog = null;
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			dialog = new CommonDialog(context, null, style);
			final CommonDialog dialogRef = dialog;
			// Dismisses before running the matching handler; clicks on the neutral button match
			// neither id and are ignored.
			dialog.setListener(new CommonDialog.myDiaLogListener() {
				@Override
				public void onButtonClick(View v) {
					if (v.getId() == R.id.button_mydialog_cancel) {
						dialogRef.dismiss();
						if (cancelEvent != null) {
							cancelEvent.onClick(v);
						}
					} else if (v.getId() == R.id.button_mydialog_enter) {
						dialogRef.dismiss();
						if (confirmEvent != null) {
							confirmEvent.onClick(v);
						}
					}
				}
			});
			if (!TextUtils.isEmpty(dialogTitle)) {
				dialog.setTitle(dialogTitle);
			}
			if (!TextUtils.isEmpty(confirmButton)) {
				dialog.updateEnterText(confirmButton);
			}
			if (!TextUtils.isEmpty(cancelButton)) {
				dialog.updateCancelText(cancelButton);
			}
			// With ignoreListener true, back is forwarded to the listener above as a cancel click,
			// so cancelAtBack matters only when ignoreListener is false; dismissAfterBack controls
			// touch-outside cancellation.
			dialog.setIgnoreListener(ignoreListener);
			dialog.setDismissAfterBack(cancelAtBack);
			dialog.setCanceledOnTouchOutside(dismissAfterBack);
			dialog.setContent(message);
			dialog.show();
		}
		return dialog;
	}

    /**
     * The three color fields are applied in order, so the last non-empty one wins; each must be a
     * string Color.parseColor accepts, such as #FF0000, or it throws IllegalArgumentException.
     */
    void applyBtnConfig() {
		if (btnConfig != null) {
			if (btnConfig.hideNeutral) {
				neutralButton.setVisibility(View.GONE);
			}
			if (btnConfig.hideCancel) {
				cancelButton.setVisibility(View.GONE);
			}
			if (btnConfig.hideEnter) {
				enterButton.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(btnConfig.neutralTextColor)) {
				neutralButton.setTextColor(Color.parseColor(btnConfig.neutralTextColor));
			}
			if (!TextUtils.isEmpty(btnConfig.neutralTextColor2)) {
				neutralButton.setTextColor(Color.parseColor(btnConfig.neutralTextColor2));
			}
			if (!TextUtils.isEmpty(btnConfig.neutralTextColor3)) {
				neutralButton.setTextColor(Color.parseColor(btnConfig.neutralTextColor3));
			}
		}
	}

}
