/*
 * Shows four subject pages in a ViewPager with previous and next arrows. onViewCreated finds the
 * views, builds the adapter on the child fragment manager, wires the page-change listener and the
 * arrow clicks, then calls initialize. initialize refills the adapter with fresh page instances.
 * After any page change, each arrow is shown only when a page exists in its direction.
 */
package com.dalvitia.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvitia.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseSubjectFragment extends BaseFragment {
    private ViewPager vpPager = null;
    private ImageView ivPrev;
    private ImageView ivNext;
    private PageAdapter adtPages = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_subject, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ivPrev = (ImageView)view.findViewById(R.id.iv_prev);
        ivNext = (ImageView)view.findViewById(R.id.iv_next);
        vpPager = (ViewPager)view.findViewById(R.id.vp_pager);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        adtPages = new PageAdapter(getChildFragmentManager());
        vpPager.setAdapter(adtPages);
        vpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // getItem hands back the adapter's stored instance, so the page being shown runs
                // its card animation right away rather than after a delay.
                adtPages.getItem(position).animateControls(false);

                refreshPrevNextState();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        ivPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePage(false);
            }
        });
        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePage(true);
            }
        });

        initialize();
    }

    @Override
    public void initialize() {
        // The adds below use adtPages without a null check, so initialize must run only after
        // onViewCreated has created the adapter.
        if(adtPages != null)
            adtPages.clear();

        adtPages.add(new EmotionalActSubjectPage());
        adtPages.add(new OrderFeelingSubjectPage());
        adtPages.add(new GreetingSellSubjectPage());
        adtPages.add(new FeedbackSubjectPage());

        // The pager learns about the new page list only through this call.
        adtPages.notifyDataSetChanged();

        // Arrow visibility is refreshed 100 ms later through a Handler on the current thread, not
        // right away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshPrevNextState();
            }
        }, 100);
    }

    /**
     * Moves at most one page and stays in bounds. With 4 pages, next does nothing at index 3 and
     * previous does nothing at index 0.
     */
    private void changePage(boolean bNext) {
        int curItem = vpPager.getCurrentItem();
        int itemCount = adtPages.getCount();

        if(bNext) {
            if(curItem < itemCount-1)
                vpPager.setCurrentItem(curItem + 1);
        }
        else {
            if(curItem > 0)
                vpPager.setCurrentItem(curItem - 1);
        }

        refreshPrevNextState();
    }

    /**
     * With 4 pages at index 0, previous is hidden and next is shown. At index 3 it is the other
     * way round. INVISIBLE keeps each arrow's layout space, so the layout does not shift.
     */
    private void refreshPrevNextState() {
        int curItem = vpPager.getCurrentItem();
        int itemCount = adtPages.getCount();

        ivPrev.setVisibility(curItem > 0 ? View.VISIBLE : View.INVISIBLE);
        ivNext.setVisibility(curItem < itemCount-1 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Serves the SubjectPage instances it holds rather than creating them, and returns null for a
     * position past the end.
     */
    public class PageAdapter extends FragmentPagerAdapter {
        List<SubjectPage> fragmentList = new ArrayList<>();

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public SubjectPage getItem(int position) {
            return position < fragmentList.size() ? fragmentList.get(position) : null;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        public void add(SubjectPage fragment) {
            fragmentList.add(fragment);
        }

        /**
         * Empties the list. The pager sees the change only after notifyDataSetChanged, as
         * initialize calls it.
         */
        public void clear() {
            for(int i=0;i<fragmentList.size();i++)
                fragmentList.remove(i);

            fragmentList.clear();
        }
    }
}
