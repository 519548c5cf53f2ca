/*
 * Builds the incoming-call answer screen around a GlowPadWrapper: onCreateView inflates the
 * layout, links the pad back to this fragment and applies a bottom margin and background color
 * read from preferences for the current orientation. showTargets then picks up to four theme
 * button styles for the requested target set, routes each into one of four direction slots, and
 * hands the resulting AppItems and a handle drawable to the pad before resetting it.
 * onShowAnswerUi, onMessageDialogCancel and onDestroyView start or stop the pad's ping.
 * mIsLandscape is set during view creation and decides which theme styles and preference keys are
 * used.
 */
package ru.lanlaren.acontactnext.incallui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.model.AppItem;
import app.model.IconDrawables;
import app.model.ViewStyle;

import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

public class GlowPadAnswerFragment extends AnswerFragment {

    public static final int[] notavaibledefault = {17, 17, 17};
    private GlowPadWrapper mGlowpad;
    private boolean mIsLandscape;
    /**
     * Scratch array reused by showTargets; every branch of its switch writes all four entries, so
     * no style from an earlier call carries into the next one.
     */
    private ViewStyle[] mButtonsSettings = new ViewStyle[4];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View parent = inflater.inflate(R.layout.answer_fragment, container, false);

        // Returns null when inflation yields no view, leaving mGlowpad and mIsLandscape unset.
        if (parent == null) {
            return null;
        }

        mGlowpad = (GlowPadWrapper) parent.findViewById(R.id.glow_pad_view);
        Log.d(this, "Creating view for answer fragment ", this);
        Log.d(this, "Created from activity", getActivity());
        mGlowpad.setAnswerFragment(this);

        mIsLandscape = this.getResources().getBoolean(R.bool.is_layout_landscape);

        // prefs stays null when there is no activity or the lookup throws; every read below then
        // falls back to the same default the preference read would use.
        SharedPreferences prefs = null;
        Activity activity = getActivity();
        if (activity != null) {
            try {
                prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            } catch (Exception e) {
            }
        }

        // Converts the stored dp value to pixels by adding 0.5f before the int cast; with density
        // 2.0 and the default -16 this gives (int)(-31.5) = -31, because the cast truncates toward
        // zero.
        float mDensity = myApplication.density;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mGlowpad.getLayoutParams();
        if (mIsLandscape) {
            params.bottomMargin = (int) (0.5f + mDensity
                    * (prefs != null ? prefs.getInt("incallui_incoming_circle_land_margin_bottom",
                            -16) : -16));
        } else {
            params.bottomMargin = (int) (0.5f + mDensity
                    * (prefs != null ? prefs.getInt("incallui_incoming_circle_port_margin_bottom",
                            -16) : -16));
        }

        // The color is an ARGB int; the default 0x32000000 is black at alpha 0x32 (50 of 255).
        if (mIsLandscape) {
            parent.setBackgroundColor(prefs != null ? prefs.getInt(
                    "incallui_incoming_circle_land_background", 0x32000000) : 0x32000000);
        } else {
            parent.setBackgroundColor(prefs != null ? prefs.getInt(
                    "incallui_incoming_circle_port_background", 0x32000000) : 0x32000000);
        }

        return parent;
    }

    /**
     * Builds a StateListDrawable with a single entry, shown while the handle is enabled and
     * neither active nor focused; any other state combination matches no entry, so this list shows
     * no drawable then.
     */
    private Drawable makeHandleDrawable(final IconDrawables icons) {
        StateListDrawable drawable = new StateListDrawable();

        drawable.addState(new int[] {android.R.attr.state_enabled,
                -android.R.attr.state_active, -android.R.attr.state_focused},
                icons.getMainIcon());
        return drawable;
    }

    @Override
    public void onDestroyView() {
        Log.d(this, "onDestroyView");
        // The ping is stopped before the reference is cleared, and the null lets
        // onMessageDialogCancel skip the pad once the view is gone.
        if (mGlowpad != null) {
            mGlowpad.stopPing();
            mGlowpad = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onMessageDialogCancel() {
        // Restarts the ping after the message dialog is cancelled, but only while the view still
        // exists.
        if (mGlowpad != null) {
            mGlowpad.startPing();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires onCreateView to have set mGlowpad first.
        mGlowpad.requestFocus();
    }

    @Override
    public void onShowAnswerUi(boolean show) {
        Log.d(this, "Show answer UI: " + show);
        if (show) {
            mGlowpad.startPing();
        } else {
            mGlowpad.stopPing();
        }
    }

    @Override
    public void showTargets(int targets) {
        // Delegates with a fixed videoState of 3.
        showTargets(targets, 3);
    }

    @Override
    public void showTargets(int targets, int videoState) {
        // The video state reaches the pad before the targets and handle are replaced.
        mGlowpad.setVideoState(videoState);

        Drawable handleDrawable = null;
        // The audio handle image is the default; only cases 4, 2 and 3 switch it to the video one.
        int pingResId = R.drawable.ic_incall_audio_handle;

        // Case 4 uses the video-request styles with slots 1 and 3 empty. Case 2 uses the video
        // styles without the fourth, case 3 uses all four video styles, and case 1 uses all four
        // audio styles. Default catches every other value even though it is listed second, and
        // uses the audio styles without the second.
        switch (targets) {
            case 4:
                if (mIsLandscape) {
                    mButtonsSettings[0] = myApplication.defaultTheme.landVideoRequestButtonFirst;
                    mButtonsSettings[1] = null;
                    mButtonsSettings[2] = myApplication.defaultTheme.landVideoRequestButtonSecond;
                    mButtonsSettings[3] = null;
                } else {
                    mButtonsSettings[0] = myApplication.defaultTheme.portVideoRequestButtonFirst;
                    mButtonsSettings[1] = null;
                    mButtonsSettings[2] = myApplication.defaultTheme.portVideoRequestButtonSecond;
                    mButtonsSettings[3] = null;
                }
                handleDrawable = makeHandleDrawable(myApplication.defaultTheme.videoRequestHandleIcons);
                pingResId = R.drawable.ic_incall_video_handle;
                break;
            default:
                if (mIsLandscape) {
                    mButtonsSettings[0] = myApplication.defaultTheme.landAudioButtonFirst;
                    mButtonsSettings[1] = null;
                    mButtonsSettings[2] = myApplication.defaultTheme.landAudioButtonThird;
                    mButtonsSettings[3] = myApplication.defaultTheme.landAudioButtonFourth;
                } else {
                    mButtonsSettings[0] = myApplication.defaultTheme.portAudioButtonFirst;
                    mButtonsSettings[1] = null;
                    mButtonsSettings[2] = myApplication.defaultTheme.portAudioButtonThird;
                    mButtonsSettings[3] = myApplication.defaultTheme.portAudioButtonFourth;
                }
                handleDrawable = makeHandleDrawable(myApplication.defaultTheme.audioHandleIcons);
                break;
            case 2:
                if (mIsLandscape) {
                    mButtonsSettings[0] = myApplication.defaultTheme.landVideoButtonFirst;
                    mButtonsSettings[1] = myApplication.defaultTheme.landVideoButtonSecond;
                    mButtonsSettings[2] = myApplication.defaultTheme.landVideoButtonThird;
                    mButtonsSettings[3] = null;
                } else {
                    mButtonsSettings[0] = myApplication.defaultTheme.portVideoButtonFirst;
                    mButtonsSettings[1] = myApplication.defaultTheme.portVideoButtonSecond;
                    mButtonsSettings[2] = myApplication.defaultTheme.portVideoButtonThird;
                    mButtonsSettings[3] = null;
                }
                handleDrawable = makeHandleDrawable(myApplication.defaultTheme.videoHandleIcons);
                pingResId = R.drawable.ic_incall_video_handle;
                break;
            case 3:
                if (mIsLandscape) {
                    mButtonsSettings[0] = myApplication.defaultTheme.landVideoButtonFirst;
                    mButtonsSettings[1] = myApplication.defaultTheme.landVideoButtonSecond;
                    mButtonsSettings[2] = myApplication.defaultTheme.landVideoButtonThird;
                    mButtonsSettings[3] = myApplication.defaultTheme.landVideoButtonFourth;
                } else {
                    mButtonsSettings[0] = myApplication.defaultTheme.portVideoButtonFirst;
                    mButtonsSettings[1] = myApplication.defaultTheme.portVideoButtonSecond;
                    mButtonsSettings[2] = myApplication.defaultTheme.portVideoButtonThird;
                    mButtonsSettings[3] = myApplication.defaultTheme.portVideoButtonFourth;
                }
                handleDrawable = makeHandleDrawable(myApplication.defaultTheme.videoHandleIcons);
                pingResId = R.drawable.ic_incall_video_handle;
                break;
            case 1:
                if (mIsLandscape) {
                    mButtonsSettings[0] = myApplication.defaultTheme.landAudioButtonFirst;
                    mButtonsSettings[1] = myApplication.defaultTheme.landAudioButtonSecond;
                    mButtonsSettings[2] = myApplication.defaultTheme.landAudioButtonThird;
                    mButtonsSettings[3] = myApplication.defaultTheme.landAudioButtonFourth;
                } else {
                    mButtonsSettings[0] = myApplication.defaultTheme.portAudioButtonFirst;
                    mButtonsSettings[1] = myApplication.defaultTheme.portAudioButtonSecond;
                    mButtonsSettings[2] = myApplication.defaultTheme.portAudioButtonThird;
                    mButtonsSettings[3] = myApplication.defaultTheme.portAudioButtonFourth;
                }
                handleDrawable = makeHandleDrawable(myApplication.defaultTheme.audioHandleIcons);
                break;
        }

        // Four blank AppItems are created first, so a direction that no style claims still reaches
        // the pad as an empty item, not as null.
        AppItem[] tmpits = new AppItem[4];
        for (int i = 0; i < 4; i++)
            tmpits[i] = new AppItem();
        // font_typeface selects the target's direction: 1 left, 2 right, 3 up, 4 down
        for (int i = 0; i < 4; i++)
            if (mButtonsSettings[i] != null) {
                // Slots are ordered right, up, left, down. When two styles name the same
                // direction, the later one in mButtonsSettings overwrites the earlier. A
                // font_typeface outside 1 to 4 leaves that style unused.
                switch (mButtonsSettings[i].font_typeface) {
                    // In each branch lastRightInset is stored as the index and, when change_shadow
                    // is false, is also the drawable resource loaded as the icon; when
                    // change_shadow is true, the style's giStateList is used instead.
                    // lastBottomInset is a string resource for the label, and packageName carries
                    // the direction description.
                    case 1:
                        tmpits[2].index = mButtonsSettings[i].lastRightInset;
                        tmpits[2].icon = mButtonsSettings[i].change_shadow ? mButtonsSettings[i].giStateList
                                : getContext().getDrawable(mButtonsSettings[i].lastRightInset);
                        tmpits[2].label = getResources().getString(mButtonsSettings[i].lastBottomInset);
                        tmpits[2].packageName = getResources().getString(R.string.description_direction_left);
                        break;
                    case 2:
                        tmpits[0].index = mButtonsSettings[i].lastRightInset;
                        tmpits[0].icon = mButtonsSettings[i].change_shadow ? mButtonsSettings[i].giStateList
                                : getContext().getDrawable(mButtonsSettings[i].lastRightInset);
                        tmpits[0].label = getResources().getString(mButtonsSettings[i].lastBottomInset);
                        tmpits[0].packageName = getResources().getString(R.string.description_direction_right);
                        break;
                    case 3:
                        tmpits[1].index = mButtonsSettings[i].lastRightInset;
                        tmpits[1].icon = mButtonsSettings[i].change_shadow ? mButtonsSettings[i].giStateList
                                : getContext().getDrawable(mButtonsSettings[i].lastRightInset);
                        tmpits[1].label = getResources().getString(mButtonsSettings[i].lastBottomInset);
                        tmpits[1].packageName = getResources().getString(R.string.description_direction_up);
                        break;
                    case 4:
                        tmpits[3].index = mButtonsSettings[i].lastRightInset;
                        tmpits[3].icon = mButtonsSettings[i].change_shadow ? mButtonsSettings[i].giStateList
                                : getContext().getDrawable(mButtonsSettings[i].lastRightInset);
                        tmpits[3].label = getResources().getString(mButtonsSettings[i].lastBottomInset);
                        tmpits[3].packageName = getResources().getString(R.string.description_direction_down);
                        break;
                }
            }

        // reset(false) runs last, after both the targets and the handle drawable have been
        // replaced.
        mGlowpad.setTargets(tmpits);
        mGlowpad.setHandleDrawable(pingResId, handleDrawable);
        mGlowpad.reset(false);
    }
}
