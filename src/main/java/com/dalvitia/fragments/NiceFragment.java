/*
 * Lists liked videos from both the sent and the inbox lists, which it reads from the static lists
 * of SentFragment and InboxFragment. It filters them by the home activity's search text. It keeps
 * no list of its own and rebuilds the adapter on every initialize. Playback is started through
 * setPreviewVideoItem.
 */
package com.dalvitia.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvitia.PreviewMediaActivity;
import com.dalvitia.R;
import com.dalvitia.model.VideoItem;
import com.dalvitia.ui.adapters.ArrayListAdapter;
import com.dalvitia.ui.viewbinders.VideoListBinder;

public class NiceFragment extends BaseFragment {
    //field for UI
    private ListView mListView;
    private TextView tvEmptyMessage;
    //field for Data
    private ArrayListAdapter<VideoItem> mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new ArrayListAdapter<>(getActivity(), new VideoListBinder(this));
        mListView = (ListView) view.findViewById(R.id.lst_videos);
        mListView.setAdapter(mAdapter);

        tvEmptyMessage = (TextView) view.findViewById(R.id.tv_empty_message);

        initialize();
    }

    @Override
    public void initialize() {
        // Only trimmed, not lowercased, so matching is case-sensitive, unlike
        // InboxFragment.search: "birth" does not match "Happy Birthday".
        String searchText = getHomeActivity().getSearchText().trim();

        if (mAdapter != null) {
            mAdapter.clear();
        }

        // Sent items are added before inbox items, so liked sent videos come first.
        if (!SentFragment.getVideoList().isEmpty()) {
            for (VideoItem item : SentFragment.getVideoList()) {
                if (!searchText.isEmpty()) {
                    // An item must pass the text filter and also be liked.
                    if (item.getName().contains(searchText) || item.getSubject().contains(searchText)) {
                        if (item.isLiked()) {
                            mAdapter.add(item);
                        }
                    }
                } else {
                    if (item.isLiked()) {
                        mAdapter.add(item);
                    }
                }
            }
        }

        if (!InboxFragment.getVideoList().isEmpty()) {
            for (VideoItem item : InboxFragment.getVideoList()) {
                if (!searchText.isEmpty()) {
                    if (item.getName().contains(searchText) || item.getSubject().contains(searchText)) {
                        if (item.isLiked()) {
                            mAdapter.add(item);
                        }
                    }
                } else {
                    if (item.isLiked()) {
                        mAdapter.add(item);
                    }
                }
            }
        }

        // Shows the empty message in place of the list when nothing liked matches.
        mListView.setVisibility(mAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        tvEmptyMessage.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void search(String key) {
        // initialize() filters by the search box's text, which key is.
        initialize();
    }

    @Override
    public void setPreviewVideoItem(VideoItem videoItem, boolean bShowMessage) {
        boolean bExist = false;
        // Plays only items currently shown here, using the inbox preview type for every item.
        // startActivity awaits no result, so no highlight or seen handling follows.
        for (VideoItem item : mAdapter.getList()) {
            if (item.isEqual(videoItem)) {
                bExist = true;
                break;
            }
        }

        if (bExist) {
            Intent intent = new Intent(getHomeActivity(), PreviewMediaActivity.class);
            intent.putExtra("intent_video_url", videoItem.getVideoUrlForPlaying());
            intent.putExtra("intent_preview", PreviewMediaActivity.PREVIEW_TYPE_INBOX);
            startActivity(intent);
        }
    }
}
