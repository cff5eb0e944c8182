/*
 * Inbox of received videos. initialize fetches the list from the server by the stored email and
 * mobile and merges unseen entries, by file hash key, into a static list that other fragments also
 * read. It saves those entries to the database and starts their downloads. search rebuilds the
 * adapter from that static list. Reply, forward and delete buttons act on a static selection set
 * by setSelectedItem. Playback runs setPreviewVideoItem, then PreviewMediaActivity, then
 * onActivityResult, which clears the unseen highlight, may delete the item and reports the view to
 * the server.
 */
package com.dalvitia.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvitia.HomeActivity;
import com.dalvitia.PreviewMediaActivity;
import com.dalvitia.R;
import com.dalvitia.application.DalvitiaApplication;
import com.dalvitia.http_retrofit.ServerInterface;
import com.dalvitia.http_retrofit.ServiceGenerator;
import com.dalvitia.http_retrofit.request.DeleteVideoRequest;
import com.dalvitia.http_retrofit.request.SeenVideoRequest;
import com.dalvitia.http_retrofit.response.GetVideoResponse;
import com.dalvitia.http_retrofit.response.StatusResponse;
import com.dalvitia.model.ConstData;
import com.dalvitia.model.VideoItem;
import com.dalvitia.model.VideoSettingInfo;
import com.dalvitia.ui.adapters.ArrayListAdapter;
import com.dalvitia.ui.viewbinders.VideoListBinder;
import com.dalvitia.utils.BusyHelper;
import com.dalvitia.utils.DownloadFileFromUrl;
import com.dalvitia.utils.PrefManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InboxFragment extends BaseFragment {
    //field for UI
    private ListView mListView;
    /**
     * Shown in place of the list whenever the adapter is empty; see refreshListView.
     */
    private TextView tvEmptyMessage;
    //field for Data
    private ArrayListAdapter<VideoItem> mAdapter;

    //set while the inbox is being fetched from the server
    private boolean bDownloading = false;
    /**
     * Static, so it outlives any one fragment instance and is read through getVideoList, e.g. by
     * NiceFragment. Newest entries sit at index 0, and entries are identified by file hash key.
     */
    private static ArrayList<VideoItem> g_arrInboxVideoItems = new ArrayList<>();
    /**
     * Static selection used by the action buttons. releaseItem clears its selected flag but keeps
     * the reference, which is why every button checks both null and isSelected.
     */
    private static VideoItem selectedItem = null;

    public static VideoItem getSelectedItem() {
        return selectedItem;
    }

    public static ArrayList<VideoItem> getVideoList() {
        return g_arrInboxVideoItems;
    }

    /**
     * Counts unseen items: highlight is set when an item first arrives and cleared in
     * onActivityResult. A null or empty list gives 0; three items with two highlighted give 2.
     */
    public static int getHighlightedItemCount() {
        int count = 0;
        if (g_arrInboxVideoItems != null && !g_arrInboxVideoItems.isEmpty()) {
            for (VideoItem item : g_arrInboxVideoItems) {
                if (item.isHighlighted()) {
                    count++;
                }
            }
        }

        return count;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inbox, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new ArrayListAdapter<>(getActivity(), new VideoListBinder(this));
        mListView = (ListView) view.findViewById(R.id.lst_videos);
        mListView.setAdapter(mAdapter);

        tvEmptyMessage = (TextView) view.findViewById(R.id.tv_empty_message);

        // Reply opens the capture page with the chosen item, or warns when nothing is selected.
        view.findViewById(R.id.lv_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedItem != null && selectedItem.isSelected()) {
                    getHomeActivity().gotoVideoCapturePage(HomeActivity.VIDEOCAPTURE_TYPE_REPLY, selectedItem);
                } else {
                    Toast.makeText(getHomeActivity(), R.string.warning_select_videoitem, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Does the same as the reply button, with the same VIDEOCAPTURE_TYPE_REPLY type.
        view.findViewById(R.id.lv_reply_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedItem != null && selectedItem.isSelected()) {
                    getHomeActivity().gotoVideoCapturePage(HomeActivity.VIDEOCAPTURE_TYPE_REPLY, selectedItem);
                } else {
                    Toast.makeText(getHomeActivity(), R.string.warning_select_videoitem, Toast.LENGTH_LONG).show();
                }
            }
        });

        view.findViewById(R.id.lv_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A surprise card that is still highlighted, meaning not yet opened, is refused
                // before the selection check runs.
                if (selectedItem != null && selectedItem.getCardType() == VideoSettingInfo.TYPE_SURPRISE && selectedItem.isHighlighted()) {
                    Toast.makeText(getHomeActivity(), "You can't see this video before sender set time!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (selectedItem != null && selectedItem.isSelected()) {
                    // Forwarding needs the local file; an empty path means the download has not
                    // finished.
                    if (selectedItem.getDownloadedFilePath().isEmpty()) {
                        Toast.makeText(getHomeActivity(), "Can't forwad because video is not downloaded yet", Toast.LENGTH_LONG).show();
                    } else {
                        getHomeActivity().gotoVideoCapturePage(HomeActivity.VIDEOCAPTURE_TYPE_FORWARD, selectedItem);
                    }
                } else {
                    Toast.makeText(getHomeActivity(), R.string.warning_select_videoitem, Toast.LENGTH_LONG).show();
                }
            }
        });

        view.findViewById(R.id.lv_bin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedItem != null && selectedItem.isSelected()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getHomeActivity())
                            .setTitle(R.string.app_name)
                            .setMessage(getResources().getString(R.string.delete_message))
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Passing true also notifies the server. Clearing the
                                    // selection afterwards makes every button warn until a new
                                    // item is picked.
                                    deleteVideoItem(selectedItem, true);
                                    selectedItem = null;
                                }
                            })
                            .setNegativeButton("No", null);
                    builder.show();
                } else {
                    Toast.makeText(getHomeActivity(), R.string.warning_select_videoitem, Toast.LENGTH_LONG).show();
                }
            }
        });

        initialize();
    }

    @Override
    public void initialize() {
        // Skips when detached or while a fetch is running, so overlapping calls cannot insert the
        // same server entries twice.
        if (getHomeActivity() == null || bDownloading) return;
        bDownloading = true;
        // Shows the cached static list, unfiltered, straight away, before the server answers.
        search("");
        String email = PrefManager.readPrefString("email");
        String mobile = PrefManager.readPrefString("mobile");
        ServerInterface serverInterface = ServiceGenerator.createService(ServerInterface.class);
        Call<List<GetVideoResponse>> callGetVideo = serverInterface.getVideo(email, mobile);
        // Asynchronous; the callback updates the list, database and badge later.
        callGetVideo.enqueue(new Callback<List<GetVideoResponse>>() {
            @Override
            public void onResponse(Response<List<GetVideoResponse>> response) {
                if (response == null) {
                    Log.d("GetVideo", "response is null");
                    BusyHelper.hide();
                    return;
                }
                List<GetVideoResponse> lstGetVideoResponses = response.body();
                if (lstGetVideoResponses == null) {
                    Log.d("GetVideo", "response.body() is null");
                    return;
                }
                for (GetVideoResponse responseItem : lstGetVideoResponses) {
                    String fileHashKey = responseItem.getFileHashKey();
                    String name = responseItem.getSenderName();
                    String subject = responseItem.getSubject();
                    String videoUrl = responseItem.getS3url();
                    // Address prefers the email and falls back to the mobile when the email is
                    // empty.
                    String address = responseItem.getEmail().isEmpty() ? responseItem.getMobile() : responseItem.getEmail();
                    boolean readReciept = responseItem.isReadReciept();
                    boolean deleteAfterView = responseItem.isDeleteAfterView();
                    int cardType = responseItem.getCardType();
                    int day = responseItem.getDay();
                    int time = responseItem.getTime();
                    boolean repeatWeekly = responseItem.isRepeatWeekly();

                    // Known hash keys only get their URL refreshed, so repeated fetches do not
                    // duplicate items; only unseen keys fall through to creation.
                    VideoItem item = getAlreadyExistVideoItem(fileHashKey, videoUrl);
                    if (item == null) {
                        item = new VideoItem();
                        item.setFileHashKey(fileHashKey);
                        item.setVideoUrl(videoUrl);
                        item.setName(name);
                        item.setSubject(subject);
                        item.setAddress(address);
                        item.setReadReciept(readReciept);
                        item.setDeleteAfterView(deleteAfterView);
                        // Local receive time in whole seconds, e.g. 5,999 ms becomes 5.
                        item.setCommTime((int) (Calendar.getInstance().getTimeInMillis() / 1000));
                        item.setCardType(cardType);
                        item.setDay(day);
                        item.setTime(time);
                        item.setRepeatWeekly(repeatWeekly);
                        // Marks the item unseen, for the badge count and the surprise forward
                        // check.
                        item.setHighlighted(true);

                        // Inserted at the front of both the adapter and the static list, so the
                        // newest item is first in both and their orders match.
                        mAdapter.insert(0, item);
                        g_arrInboxVideoItems.add(0, item);
                        getHomeActivity().getDBHelper().addVideo("Inbox", item);
                        // The download runs in the background, so the item is listed before its
                        // file exists.
                        downloadFileFromUrl(item, videoUrl);
                    }
                }
                refreshListView();
                getHomeActivity().refreshInboxBadge();
                // Cleared only after the merge finishes, which lets the next initialize fetch
                // again.
                bDownloading = false;
            }

            @Override
            public void onFailure(Throwable t) {
                // Cleared on failure so a later initialize can retry.
                bDownloading = false;
            }
        });
    }

    @Override
    public void onPause() {
        // Drops the selected flag when leaving, so the highlighted row does not reappear on
        // return.
        releaseItem();
        super.onPause();
    }

    /**
     * An empty path from the downloader means failure and changes nothing. On success it stores
     * the path in the item and the database, makes a thumbnail and, if still attached, refreshes
     * the list and registers the item's alarm.
     */
    private void downloadFileFromUrl(final VideoItem item, String videoUrl) {
        DownloadFileFromUrl.start(videoUrl, new DownloadFileFromUrl.OnResultListener() {
            @Override
            public void onResult(String videoFilePath) {
                if (!videoFilePath.isEmpty()) {
                    item.setDownloadedFilePath(videoFilePath);
                    HomeActivity.getDBHelper().updateVideo("Inbox", item);
                    HomeActivity.generateThumbnailFile(item);
                    // The download can finish after this fragment has left its activity.
                    if (getHomeActivity() != null && mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                        DalvitiaApplication.getHomeActivity().registerAlarmService(item);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the adapter from the static list, keeping items whose name or subject contains the
     * lowercased, trimmed text; empty text keeps all. For example "  Birth " becomes "birth" and
     * matches "Happy Birthday". Shown items that lack a file are downloaded again, and a missing
     * thumbnail is generated.
     */
    @Override
    public void search(String searchText) {
        searchText = searchText.toLowerCase().trim();

        if (mAdapter != null) {
            mAdapter.clear();
        }

        if (!g_arrInboxVideoItems.isEmpty()) {
            for (VideoItem item : g_arrInboxVideoItems) {
                // Names are lowercased only when there is text to match.
                String name = "", subject = "";
                if (!searchText.isEmpty()) {
                    name = item.getName().toLowerCase();
                    subject = item.getSubject().toLowerCase();
                }

                if (!searchText.isEmpty()) {
                    if (name.contains(searchText) || subject.contains(searchText)) {
                        if (item.getDownloadedFilePath().isEmpty()) {
                            downloadFileFromUrl(item, item.getVideoUrl());
                        } else if (item.getThumbnailFilePath().isEmpty()) {
                            HomeActivity.generateThumbnailFile(item);
                        }
                        mAdapter.add(item);
                    }
                } else {
                    if (item.getDownloadedFilePath().isEmpty()) {
                        downloadFileFromUrl(item, item.getVideoUrl());
                    } else if (item.getThumbnailFilePath().isEmpty()) {
                        HomeActivity.generateThumbnailFile(item);
                    }
                    mAdapter.add(item);
                }
            }
        }
        refreshListView();
        getHomeActivity().refreshInboxBadge();
    }

    /**
     * Acts only if the item equals one in the static list. It stores previewVideoItem so
     * onActivityResult can find it again. With bShowMessage it asks first, using a message for
     * alarm and surprise cards and an empty one for other types; otherwise it opens the player at
     * once.
     */
    @Override
    public void setPreviewVideoItem(VideoItem videoItem, boolean bShowMessage) {
        boolean bExist = false;
        for (VideoItem item : g_arrInboxVideoItems) {
            if (item.isEqual(videoItem)) {
                bExist = true;
                break;
            }
        }
        if (bExist) {
            previewVideoItem = videoItem;

            if (bShowMessage) {
                String message = "";
                if (videoItem.getCardType() == VideoSettingInfo.TYPE_ALARM) {
                    message = "You got reminder";
                } else if (videoItem.getCardType() == VideoSettingInfo.TYPE_SURPRISE) {
                    message = "Your surprise is ready to be opened";
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getHomeActivity())
                        .setTitle(R.string.app_name)
                        .setMessage(message)
                        .setPositiveButton("Play", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getHomeActivity(), PreviewMediaActivity.class);
                                intent.putExtra("intent_video_url", previewVideoItem.getVideoUrlForPlaying());
                                // Surprise cards open in surprise preview mode, and all other
                                // types in inbox mode.
                                intent.putExtra("intent_preview", videoItem.getCardType() == VideoSettingInfo.TYPE_SURPRISE ?
                                        PreviewMediaActivity.PREVIEW_TYPE_SURPRISE : PreviewMediaActivity.PREVIEW_TYPE_INBOX);
                                startActivityForResult(intent, ConstData.REQUEST_PREVIEW_VIDEO);
                            }
                        })
                        .setNegativeButton("Cancel", null);
                builder.show();
            } else {
                Intent intent = new Intent(getHomeActivity(), PreviewMediaActivity.class);
                intent.putExtra("intent_video_url", previewVideoItem.getVideoUrlForPlaying());
                intent.putExtra("intent_preview", videoItem.getCardType() == VideoSettingInfo.TYPE_SURPRISE ?
                        PreviewMediaActivity.PREVIEW_TYPE_SURPRISE : PreviewMediaActivity.PREVIEW_TYPE_INBOX);
                startActivityForResult(intent, ConstData.REQUEST_PREVIEW_VIDEO);
            }
        }
    }

    /**
     * After the player returns, maps the preview back to the list item by hash key and clears its
     * highlight. A delete-after-view item is removed without notifying the server; any other item
     * is saved. The seen notice goes out only when the item was highlighted, so watching again
     * does not resend it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ConstData.REQUEST_PREVIEW_VIDEO) {
            VideoItem item = getAlreadyExistVideoItem(getPreviewVideoItem());
            if (item != null) {
                boolean bPreviousHighlightState = item.isHighlighted();
                item.setHighlighted(false);
                if (item.isDeleteAfterView()) {
                    deleteVideoItem(item, false);
                    Toast.makeText(getHomeActivity(), "Deleting video as sender requested", Toast.LENGTH_LONG).show();
                } else {
                    getHomeActivity().refreshInboxBadge();
                    getHomeActivity().getDBHelper().updateVideo("Inbox", item);
                }

                if (bPreviousHighlightState) {
                    sendSeenNoticeToServer(item);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Matches by hash key only, and overwrites the stored URL with the one just received from the
     * server.
     */
    private VideoItem getAlreadyExistVideoItem(String fileHashKey, String videoUrl) {
        for (VideoItem item : g_arrInboxVideoItems) {
            if (item.getFileHashKey().equals(fileHashKey)) {
                item.setVideoUrl(videoUrl);
                return item;
            }
        }
        return null;
    }

    /**
     * Same lookup without changing the item; it maps a preview reference back to the list's own
     * instance.
     */
    private VideoItem getAlreadyExistVideoItem(VideoItem videoItem) {
        for (VideoItem item : g_arrInboxVideoItems) {
            if (item.getFileHashKey().equals(videoItem.getFileHashKey())) {
                return item;
            }
        }
        return null;
    }

    private void refreshListView() {
        mListView.setVisibility(mAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        tvEmptyMessage.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Unmarks the previous selection before marking the new one; item must not be null.
     */
    public void setSelectedItem(VideoItem item) {
        if (selectedItem != null) {
            selectedItem.setSelected(false);
        }
        selectedItem = item;
        selectedItem.setSelected(true);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true only when an item was actually deselected; the reference itself stays.
     */
    public boolean releaseItem() {
        boolean bReleased = false;
        if (selectedItem != null && selectedItem.isSelected()) {
            selectedItem.setSelected(false);
            mAdapter.notifyDataSetChanged();
            bReleased = true;
        }
        return bReleased;
    }

    /**
     * Removes the item in a fixed order: file, database, adapter, static list, badge, then the
     * optional server notice. Exceptions from deleting the file and from removing it from the
     * adapter are swallowed, so the later steps still run.
     */
    private void deleteVideoItem(VideoItem videoItem, boolean bNoticeToServer) {
        //delete file
        if (!videoItem.getDownloadedFilePath().isEmpty()) {
            File downloadedFile = new File(videoItem.getDownloadedFilePath());
            if (downloadedFile.exists()) {
                try {
                    downloadedFile.delete();
                } catch (Exception e) {
                }
            }
        }

        //delete db
        getHomeActivity().getDBHelper().deleteVideo("Inbox", videoItem);

        //delete listview
        try {
            mAdapter.remove(videoItem);
        } catch (Exception e) {
        }
        mAdapter.notifyDataSetChanged();

        //delete array
        g_arrInboxVideoItems.remove(videoItem);

        // Runs after the removal from the static list, so the badge count no longer includes this
        // item.
        getHomeActivity().refreshInboxBadge();
        if (bNoticeToServer) {
            sendDeleteNoticeToServer(videoItem);
        }
    }

    /**
     * Sends a delete notice without waiting; the status is read but not used, and errors are only
     * printed.
     */
    private void sendDeleteNoticeToServer(VideoItem videoItem) {
        String email = PrefManager.readPrefString("email");
        ServerInterface serverInterface = ServiceGenerator.createService(ServerInterface.class);
        Call<StatusResponse> callDelete = serverInterface.deleteVideo(new DeleteVideoRequest(email, videoItem.getFileHashKey()));
        callDelete.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Response<StatusResponse> response) {
                try {
                    StatusResponse statusResponse = response.body();
                    statusResponse.getStatus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    /**
     * Reports the video as seen; the outcome is only logged.
     */
    private void sendSeenNoticeToServer(VideoItem videoItem) {
        String email = PrefManager.readPrefString("email");
        ServerInterface serverInterface = ServiceGenerator.createService(ServerInterface.class);
        Call<StatusResponse> callSeen = serverInterface.seenVideo(new SeenVideoRequest(email, videoItem.getFileHashKey()));
        callSeen.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Response<StatusResponse> response) {
                try {
                    StatusResponse statusResponse = response.body();
                    // A null body throws here and is caught below.
                    int status = statusResponse.getStatus();
                    if (status == ConstData.STATUS_SUCCESS) {
                        Log.d("SeenVideo", "Success");
                    } else {
                        Log.d("SeenVideo", "UnSuccess");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.d("SeenVideo", "Failure");
            }
        });
    }
}
