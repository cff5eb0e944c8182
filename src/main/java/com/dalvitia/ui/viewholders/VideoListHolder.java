/*
 * Looks up the views of one video list row once from the row's root view and keeps them in public
 * fields for callers to fill, so no repeated lookups are needed.
 */
package com.dalvitia.ui.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvitia.R;

public class VideoListHolder extends BaseViewHolder {

    public View lvPane;
    public ImageView ivThumb;
    public ImageView ivPlayMark;
    public TextView tvName;
    public TextView tvSubject;
    public TextView tvCommTime;
    public ImageButton ibLiked;

    public VideoListHolder(View rootView) {
        // Kept as a plain View, so no cast; the other fields are cast to their widget types, which
        // throws ClassCastException if the layout uses another view type for that id.
        lvPane    = rootView.findViewById(R.id.lv_pane);

        ivThumb = (ImageView)rootView.findViewById(R.id.iv_thumb);
        ivPlayMark = (ImageView)rootView.findViewById(R.id.iv_playmark);

        tvName = (TextView)rootView.findViewById(R.id.tv_name);
        tvSubject = (TextView)rootView.findViewById(R.id.tv_subject);
        tvCommTime = (TextView)rootView.findViewById(R.id.tv_comm_time);

        ibLiked = (ImageButton)rootView.findViewById(R.id.ib_liked);
    }
}
