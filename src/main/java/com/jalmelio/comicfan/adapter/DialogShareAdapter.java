/*
 * Renders a list of ResolveInfo entries as rows of the dialog_share_item layout, each showing the
 * owning application's icon and label taken from the package manager.
 */
package com.jalmelio.comicfan.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelio.comicfan.R;

import java.util.List;

public class DialogShareAdapter extends BaseAdapter {

    private static final String TAG = "DialogShareAdapter";
    private List<ResolveInfo> resolveInfoList;
    private Context context;

    /**
     * The list is kept by reference, so count and rows follow whatever it holds when the view
     * asks.
     */
    public DialogShareAdapter(Context context, List<ResolveInfo> resolveInfoList) {
        this.context = context;
        this.resolveInfoList = resolveInfoList;
    }

    @Override
    public int getCount() {
        return resolveInfoList.size();
    }

    @Override
    public ResolveInfo getItem(int position) {
        return resolveInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ResolveInfo resolveInfo = resolveInfoList.get(position);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String packageName = resolveInfo.activityInfo.packageName.toLowerCase();

        LinearLayout view;
        // A recycled row is reused and only its icon and title are overwritten; both branches cast
        // to LinearLayout, so the layout's root must be one.
        if (convertView == null) {
            view = (LinearLayout) inflater.inflate(R.layout.dialog_share_item, null, false);
        } else {
            view = (LinearLayout) convertView;
        }
        // The label comes from the entry's applicationInfo, while the icon below is looked up by
        // the lowercased package name.
        CharSequence label = context.getPackageManager().getApplicationLabel(resolveInfo
                .activityInfo.applicationInfo);

        // If the package cannot be found the icon stays null, and setImageDrawable(null) then
        // clears any icon left from a recycled row while the label is still shown.
        Drawable icon = null;
        try {
            icon = context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Error getting package info: ", e);
        }

        ImageView imageView = view.findViewById(R.id.icon);
        imageView.setImageDrawable(icon);

        TextView textView = view.findViewById(R.id.title);
        textView.setText(label);
        return view;
    }
}
