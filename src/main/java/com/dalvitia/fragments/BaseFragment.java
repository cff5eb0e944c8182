/*
 * Base for the app's fragments. It casts the host to HomeActivity and offers empty hooks
 * (initialize, search, setPreviewVideoItem) for subclasses to override. startPolling schedules a
 * single call to initialize ten minutes later.
 */
package com.dalvitia.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dalvitia.HomeActivity;
import com.dalvitia.model.VideoItem;

public class BaseFragment extends Fragment {

    public VideoItem previewVideoItem = null;

    /**
     * Non-null only while a timer is pending, so repeated startPolling calls do not stack timers.
     */
    private Handler handlerPolling = null;

    public VideoItem getPreviewVideoItem() {
        return previewVideoItem;
    }

    public void setPreviewVideoItem(VideoItem videoItem, boolean bShowMessage) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public HomeActivity getHomeActivity() {
        // getActivity returns null when the fragment is detached. The cast fails if the host is
        // not a HomeActivity.
        return (HomeActivity) getActivity();
    }

    public void initialize() {
    }

    public void search(String key) {
    }

    public void startPolling() {
        if(handlerPolling == null) {
            handlerPolling = new Handler();

            // Re-initialize once after ten minutes
            handlerPolling.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initialize();
                    handlerPolling = null;
                }
            }, 10*60*1000);
        }
    }
}
