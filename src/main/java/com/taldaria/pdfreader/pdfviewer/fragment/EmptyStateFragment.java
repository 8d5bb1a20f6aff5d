/*
 * Shows an empty-state screen whose icon, title and message depend on a status number passed in
 * the fragment arguments. onCreate reads the number before any view exists. initViews finds the
 * three views and sets the message margins, and bindData then fills them for statuses 1, 2 and 3.
 */
package com.taldaria.pdfreader.pdfviewer.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.util.ScreenUtils;

public class EmptyStateFragment extends BaseFragment {

    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
    /**
     * Stays 0 when the fragment has no arguments; then no case in bindData matches and the views
     * keep whatever the layout gives them.
     */
    private int status = 0;

    @Override
    protected void bindData(@Nullable Bundle savedInstanceState) {
        // Each case loads its own drawable into the icon and two strings into the title and
        // message; any other value leaves the views untouched.
        switch (status) {
            case 1:
                Glide.with(context).load(R.drawable.ic_favorite_promo).into(iconView);
                titleView.setText(context.getResources().getString(R.string.txt_no_favorite));
                messageView.setText(context.getResources().getString(R.string.txt_description_favorite));
                break;
            case 2:
                Glide.with(context).load(R.drawable.ic_tools_promo).into(iconView);
                titleView.setText(context.getResources().getString(R.string.txt_empty_tools));
                messageView.setText(context.getResources().getString(R.string.txt_empty_tool_manager));
                break;
            case 3:
                Glide.with(context).load(R.drawable.ic_recent_promo).into(iconView);
                titleView.setText(context.getResources().getString(R.string.txt_no_recent));
                messageView.setText(context.getResources().getString(R.string.txt_description_recent));
                break;
        }
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState, View view) {
        iconView = (ImageView) view.findViewById(R.id.icon_view);
        titleView = (TextView) view.findViewById(R.id.title_view);
        messageView = (TextView) view.findViewById(R.id.message_view);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Integer division of screen pixels: on a 1080 by 1920 screen the side margins are 1080 /
        // 500 = 2 and the top margin is 1920 / 80 = 24.
        params.setMargins(ScreenUtils.getScreenWidth(context) / 500, ScreenUtils.getScreenHeight(context) / 80, ScreenUtils.getScreenWidth(context) / 500, 0);
        messageView.setLayoutParams(params);
    }

    @Override protected int getLayoutId() { return R.layout.fragment_empty_state; }
    @Override public void onClick(View v) {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Arguments that are present but have no STATUS key give 1, the first case in
            // bindData.
            status = bundle.getInt("STATUS", 1);
        }
    }

}
