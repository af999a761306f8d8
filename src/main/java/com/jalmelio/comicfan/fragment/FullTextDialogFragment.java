/*
 * Shows the text passed in the "full_text" argument in a scrollable dialog with no title, closed
 * by its Done button or by cancelling, and sized in onResume to 80% of the available width and
 * height.
 */
package com.jalmelio.comicfan.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.util.ComicFanUtil;

public class FullTextDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setStyle(R.style.dialog, R.style.Theme_Comicfan);
        getDialog().setTitle(null);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // requestFeature has to run before the dialog's content view is set, and DialogFragment
        // sets it after onCreateView returns, so it is called here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(true);
        return inflater.inflate(R.layout.full_text_dialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView fullText = view.findViewById(R.id.full_text);
        TextView doneButton = view.findViewById(R.id.done_button);
        fullText.setMovementMethod(new ScrollingMovementMethod());
        // The caller must supply arguments; a missing "full_text" key gives null, which leaves the
        // text view empty.
        fullText.setText(getArguments().getString("full_text"));

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        int availableHeight = ComicFanUtil.getAvailableHeightInPx(getDialog().getContext());
        int availableWidth =  ComicFanUtil.getAvailableWidthInPx(getDialog().getContext());

        // Sized in onResume because the dialog window exists by then; with 1080 px available width
        // the dialog is 864 px wide.
        int width =  (int)((availableWidth * 0.80f));

        int eightyPercentHeight = (int) (availableHeight * 0.80f);

        getDialog().getWindow().setLayout(width, eightyPercentHeight);
    }
}
