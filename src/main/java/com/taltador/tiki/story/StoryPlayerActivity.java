/*
 * Pager activity over StoryPageHolder's pages, opened at the intent's position, with one
 * StoryUserPageFragment per user. It forwards every press and release to the current page, turns
 * taps into skip or reverse, and moves to the next user when a page reports its last story or
 * finishes after the last user.
 */
package com.taltador.tiki.story;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.taltador.tiki.R;
import com.taltador.tiki.model.story.dto.UserStoryDetail;
import com.taltador.tiki.ui.activity.base.BaseStoryActivity;

import java.util.List;

/**
 * Plays the users' stories of {@link StoryPageHolder}, one user a page.
 */
public class StoryPlayerActivity extends BaseStoryActivity {
    /**
     * Static so other code can read them through the getters; they hold the values of the most
     * recently opened player and outlive it.
     */
    private static int primaryPage;
    private static int currentPosition;

    private ViewPager pager;
    private FragmentStatePagerAdapter adapter;
    /**
     * True once the pager has left its idle state during the current touch; reset on each
     * ACTION_DOWN and passed to the page on release.
     */
    private boolean swiped;

    public static void start(@NonNull Context context, int position, boolean combineLocal) {
        context.startActivity(new Intent(context, StoryPlayerActivity.class)
            .putExtra("position", position)
            .putExtra("combine_local", combineLocal));
    }

    public static int getPrimaryPage() {
        return primaryPage;
    }

    public static int getCurrentPosition() {
        return currentPosition;
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_story_player;
    }

    @Override protected void initViews(Bundle savedInstanceState) {
        // The adapter reads this same list live, so getCount follows any later change to
        // StoryPageHolder's pages.
        List<UserStoryDetail> pages = StoryPageHolder.getPages();
        boolean combineLocal = getIntent().getBooleanExtra("combine_local", false);
        currentPosition = primaryPage = getIntent().getIntExtra("position", 0);

        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override public Fragment getItem(int position) {
                StoryUserPageFragment fragment = new StoryUserPageFragment();
                fragment.setUserStoryDetail(position, pages.get(position), combineLocal);
                fragment.setOnReachLastUserStoryListener(StoryPlayerActivity.this::onReachLastUserStory);
                return fragment;
            }

            @Override public int getCount() {
                return pages.size();
            }
        };
        // Set before setAdapter, because attaching the adapter is what creates the first
        // fragments.
        StoryUserPageFragment.autoPlayPending = true;
        pager.setAdapter(adapter);
        pager.setCurrentItem(primaryPage, false);
        // Added after the first page is set: that one starts itself
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                currentPosition = position;
                currentPage().play();
            }

            @Override public void onPageScrollStateChanged(int state) {
                // Any drag or settle counts, so releasing after a partial swipe that snaps back
                // still reports swiped.
                if (state != ViewPager.SCROLL_STATE_IDLE) swiped = true;
            }
        });

        // Taps that no child view (close, overflow, ...) took
        GestureDetector tapDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onSingleTapUp(MotionEvent e) {
                // A tap whose x lies in the left third, such as below 360 on a 1080-pixel-wide
                // pager, goes back; anywhere else goes forward.
                onTap(e.getX() < pager.getWidth() / 3f);
                return true;
            }
        });
        // Returning false lets the pager still handle the event for swiping; the detector only
        // watches.
        pager.setOnTouchListener((v, event) -> {
            tapDetector.onTouchEvent(event);
            return false;
        });
    }

    /**
     * Runs before any child sees the event, so the page hears every press and release even when a
     * child view or the pager consumes it.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swiped = false;
                currentPage().onTouchDown();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentPage().onTouchReleased(swiped);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    void onTap(boolean leftThird) {
        int item = pager.getCurrentItem();
        if (!leftThird) {
            // skip returning false means the page had no next story, so the pager advances or the
            // activity finishes.
            if (!currentPage().skip()) onReachLastUserStory();
        } else if (!currentPage().reverse() && item > 0) {
            pager.setCurrentItem(item - 1);
        }
    }

    void onReachLastUserStory() {
        int next = pager.getCurrentItem() + 1;
        // With 5 pages and index 4 showing, next is 5, equal to the count, so the activity
        // finishes.
        if (next < adapter.getCount()) pager.setCurrentItem(next);
        else finish();
    }

    private StoryUserPageFragment currentPage() {
        // instantiateItem returns the fragment the adapter already holds for that position when
        // one exists, instead of building a new one.
        return (StoryUserPageFragment) adapter.instantiateItem(pager, pager.getCurrentItem());
    }

    public interface OnTouchStateListener {
        void onTouchDown();

        void onTouchReleased(boolean swiped);
    }
}
