package com.jalmelio.comicfan.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.comicfan.fragment.FullTextDialogFragment;

/**
 * A TextView that shows at most TRIM_LENGTH characters of its text followed by "... More". When
 * the text was trimmed, a tap opens {@link FullTextDialogFragment} with the whole text.
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {

    private static final int TRIM_LENGTH = 250;
    private static final String MORE = "... More";

    /**
     * No field here has an initializer: TextView's constructor already calls setText, and an
     * initializer would run after it and wipe what that call stored.
     */
    private CharSequence fullText;
    private boolean trimmed;

    public ExpandableTextView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(this);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        fullText = text;
        trimmed = text != null && text.length() > TRIM_LENGTH;
        super.setText(trimmed ? getTrimmedText(text) : text, type);
    }

    /**
     * Cuts the text at the last space within TRIM_LENGTH characters (or at TRIM_LENGTH when there
     * is none) and appends MORE.
     */
    private CharSequence getTrimmedText(CharSequence text) {
        int end = TRIM_LENGTH;
        int lastSpace = text.subSequence(0, TRIM_LENGTH).toString().lastIndexOf(' ');
        if (lastSpace > 0) {
            end = lastSpace;
        }
        return text.subSequence(0, end).toString().trim() + MORE;
    }

    @Override
    public void onClick(View v) {
        if (!trimmed) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Bundle arguments = new Bundle();
        arguments.putString("full_text", fullText.toString());
        FullTextDialogFragment dialog = new FullTextDialogFragment();
        dialog.setArguments(arguments);
        dialog.show(activity.getFragmentManager(), "full_text");
    }

    /**
     * The activity this view lives in, found through any context wrappers around it.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
