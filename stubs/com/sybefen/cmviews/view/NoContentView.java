// Stand-in for the host app's empty-page view (com.sybefen.cmviews.view); plug-in's callers only. An icon over a text.
package com.sybefen.cmviews.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybefen.cmviews.R;

public class NoContentView extends FrameLayout {
    /** The icon-and-text block. */
    public View contentView;
    private ImageView imageView;
    private TextView textView;

    public NoContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.fc_no_content_layout, this, true);
        contentView = findViewById(R.id.no_content_view);
        imageView = (ImageView) findViewById(R.id.no_content_img);
        textView = (TextView) findViewById(R.id.no_content_text);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
