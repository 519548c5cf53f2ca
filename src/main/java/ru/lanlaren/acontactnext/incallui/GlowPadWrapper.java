package ru.lanlaren.acontactnext.incallui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.telecom.VideoProfile;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.model.AppItem;

/**
 * The answer control: one button per target direction (right, up, left, down, as the theme
 * configures them) and the handle in the middle; a tap on a target triggers it.
 */
public class GlowPadWrapper extends LinearLayout implements View.OnClickListener {

    /** Target order of setTargets: right, up, left, down. */
    private static final int RIGHT = 0;
    private static final int UP = 1;
    private static final int LEFT = 2;
    private static final int DOWN = 3;

    private AnswerFragment mAnswerFragment;
    private int mVideoState = VideoProfile.STATE_BIDIRECTIONAL;
    private AppItem[] mTargets = new AppItem[0];
    private final ImageButton mHandle;
    private boolean mPinging;

    public GlowPadWrapper(Context context) {
        this(context, null);
    }

    public GlowPadWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setFocusable(true);
        mHandle = new ImageButton(context);
        mHandle.setBackground(null);
    }

    public void setAnswerFragment(AnswerFragment fragment) {
        mAnswerFragment = fragment;
    }

    public void setVideoState(int videoState) {
        mVideoState = videoState;
    }

    public void setTargets(AppItem[] targets) {
        mTargets = targets;
    }

    public void setHandleDrawable(int pingResId, Drawable handle) {
        mHandle.setTag(pingResId);
        mHandle.setImageDrawable(handle);
    }

    /** Lays the targets out again: left, up, handle, down, right. */
    public void reset(boolean animate) {
        removeAllViews();
        addTarget(LEFT);
        addTarget(UP);
        addView(mHandle);
        addTarget(DOWN);
        addTarget(RIGHT);
    }

    private void addTarget(int position) {
        if (position >= mTargets.length || mTargets[position] == null || mTargets[position].icon == null) {
            return;
        }
        ImageButton button = new ImageButton(getContext());
        button.setImageDrawable(mTargets[position].icon);
        button.setContentDescription(mTargets[position].label);
        button.setTag(position);
        button.setOnClickListener(this);
        addView(button);
    }

    @Override
    public void onClick(View v) {
        onTrigger((Integer) v.getTag());
    }

    /** Triggers the target at the given position. */
    public void onTrigger(int position) {
        if (mAnswerFragment == null) {
            return;
        }
        String name = "";
        if (position < mTargets.length && mTargets[position] != null && mTargets[position].index != 0) {
            try {
                name = getResources().getResourceEntryName(mTargets[position].index);
            } catch (Exception e) {
                name = "";
            }
        }
        if (name.contains("decline") || (name.isEmpty() && position == LEFT)) {
            mAnswerFragment.onDecline();
        } else if (name.contains("text") || name.contains("sms") || (name.isEmpty() && position == UP)) {
            mAnswerFragment.onText();
        } else if (name.contains("audio") || (name.isEmpty() && position == DOWN)) {
            mAnswerFragment.onAnswer(VideoProfile.STATE_AUDIO_ONLY);
        } else {
            mAnswerFragment.onAnswer(name.contains("video") ? mVideoState : VideoProfile.STATE_AUDIO_ONLY);
        }
    }

    public void startPing() {
        mPinging = true;
    }

    public void stopPing() {
        mPinging = false;
    }

    public boolean isPinging() {
        return mPinging;
    }
}
