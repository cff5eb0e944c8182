/*
 * Lists sent videos from a static list that every instance shares and that other code reaches
 * through getVideoList. On view creation it binds an adapter and runs an empty search to show all
 * items. search refills the adapter with matching items and switches between the list and an
 * empty-state message. A preview request opens the player only for an item found in the sent list.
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

import java.util.ArrayList;

public class SentFragment extends BaseFragment {
    /**
     * Static, so it outlives any fragment view and is shared by all instances.
     */
    private static ArrayList<VideoItem> g_arrSentVideoItems = new ArrayList<>();

    private ArrayListAdapter<VideoItem> mAdapter;
    private ListView mListView;
    private TextView tvEmptyMessage;

    public static ArrayList<VideoItem> getVideoList() { return g_arrSentVideoItems; }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new ArrayListAdapter<>(getActivity(), new VideoListBinder(this));
        mListView = ((ListView)view.findViewById(R.id.lst_videos));
        mListView.setAdapter(mAdapter);
        tvEmptyMessage = ((TextView)view.findViewById(R.id.tv_empty_message));
        initialize();
    }

    @Override
    public void initialize() {
        // An empty search term matches every item.
        search("");
    }

    @Override
    public void search(String searchText) {
         // Lowercased and trimmed, so "  Hun" becomes "hun" and matches subject "Feeling hungry".
         searchText = searchText.toLowerCase().trim();
        if (mAdapter != null)
            mAdapter.clear();
        if (!g_arrSentVideoItems.isEmpty())
        for (VideoItem videoItem : g_arrSentVideoItems) {
            // An item stays if its name or its subject contains the term, ignoring case.
            if (!searchText.isEmpty()) {
                String name = videoItem.getName().toLowerCase();
                String subject = videoItem.getSubject().toLowerCase();

                if (!name.contains(searchText) && !subject.contains(searchText))
                    continue;
            }
            mAdapter.add(videoItem);
        }

        // Uses mListView and tvEmptyMessage, so it must run after onViewCreated.
        mListView.setVisibility(mAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        tvEmptyMessage.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPreviewVideoItem(VideoItem videoItem, boolean bShowMessage) {
        boolean bExist = false;
        // Matches by isEqual, not by reference, so a separate but equal object still counts.
        for (VideoItem videoItemTemp : g_arrSentVideoItems) {
            if (videoItemTemp.isEqual(videoItem)) {
                bExist = true;
                break;
            }
        }
        if (bExist) {
            Intent intent = new Intent(getHomeActivity(), PreviewMediaActivity.class);
            // Passes the item's playback URL and the inbox preview type to the preview screen.
            intent.putExtra("intent_video_url", videoItem.getVideoUrlForPlaying());
            intent.putExtra("intent_preview", PreviewMediaActivity.PREVIEW_TYPE_INBOX);
            startActivity(intent);
        }
    }
}
