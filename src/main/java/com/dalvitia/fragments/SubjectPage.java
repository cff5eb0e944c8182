/*
 * Subclasses supply animateControls, and getRandomCardAnimation gives each card one of three
 * entrance animations at random, optionally starting 300 ms late.
 */
package com.dalvitia.fragments;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dalvitia.R;

import java.util.Random;

/**
 * A page of subject cards in ChooseSubjectFragment's pager.
 */
public abstract class SubjectPage extends BaseFragment {

    private static final int[] CARD_ANIMATIONS = {
            R.anim.move_in_left, R.anim.move_in_right, R.anim.move_in_fade
    };
    private static final int CARD_ANIMATION_DELAY = 300;

    private static final Random random = new Random();

    public abstract void animateControls(boolean bDelay);

    /**
     * Each call loads a fresh Animation, so cards never share one instance. The index is drawn
     * from 0 to 2, and bDelay sets the start offset to CARD_ANIMATION_DELAY.
     */
    public Animation getRandomCardAnimation(boolean bDelay) {
        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                CARD_ANIMATIONS[random.nextInt(CARD_ANIMATIONS.length)]);
        if (bDelay)
            animation.setStartOffset(CARD_ANIMATION_DELAY);
        return animation;
    }
}
