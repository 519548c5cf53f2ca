package ru.lanlaren.acontactnext.incallui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.telecom.VideoProfile;

import java.util.List;

import ru.lanlaren.acontactnextdonateedition.R;

/**
 * Answer screen of an incoming call: the answer, decline and text controls hand the user's choice
 * to the in-call presenter.
 */
public abstract class AnswerFragment extends Fragment {

    public static final int TARGET_SET_FOR_AUDIO_WITHOUT_SMS = 0;
    public static final int TARGET_SET_FOR_AUDIO_WITH_SMS = 1;
    public static final int TARGET_SET_FOR_VIDEO_WITHOUT_SMS = 2;
    public static final int TARGET_SET_FOR_VIDEO_WITH_SMS = 3;
    public static final int TARGET_SET_FOR_VIDEO_ACCEPT_REJECT_REQUEST = 4;

    @Override
    public void onResume() {
        super.onResume();
        Call call = CallList.getInstance().getIncomingCall();
        boolean video = VideoUtils.isVideoCall(call);
        showTargets(video ? TARGET_SET_FOR_VIDEO_WITH_SMS : TARGET_SET_FOR_AUDIO_WITH_SMS,
                video ? VideoProfile.STATE_BIDIRECTIONAL : VideoProfile.STATE_AUDIO_ONLY);
        onShowAnswerUi(call != null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onAnswer(int videoState) {
        Log.d(this, "onAnswer videoState=" + videoState);
        InCallPresenter.getInstance().answerIncomingCall(getActivity(), videoState);
    }

    public void onDecline() {
        InCallPresenter.getInstance().declineIncomingCall(getActivity());
    }

    /**
     * Offers the call's canned responses; the one chosen rejects the call with that text to the
     * caller, cancelling goes back to the answer control.
     */
    public void onText() {
        final Call call = CallList.getInstance().getIncomingCall();
        if (call != null) {
            List<String> responses = call.getTelecomCall().getCannedTextResponses();
            final CharSequence[] items = responses == null ? new CharSequence[0] : responses.toArray(new CharSequence[0]);
            new AlertDialog.Builder(getActivity()).setTitle(R.string.message)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TelecomAdapter.getInstance().rejectCall(call.getId(), true, items[which].toString());
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            onMessageDialogCancel();
                        }
                    })
                    .show();
        }
    }

    public abstract void onShowAnswerUi(boolean shown);

    public abstract void showTargets(int targetSet);

    public abstract void showTargets(int targetSet, int videoState);

    public abstract void onMessageDialogCancel();
}
