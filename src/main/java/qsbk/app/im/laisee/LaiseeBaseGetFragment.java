/*
 * Shows an unopened red packet read from the fragment arguments, with a button that grabs it
 * through one encrypted request at a time. A successful grab opens the detail screen with the
 * packet from the response, or with the original packet when the response holds none, and closes
 * the host activity. A failure enables the button again and shows a toast. Subclasses can change
 * the words, the button text and what a tap does, and can pass a phrase to grab.
 */
package qsbk.app.im.laisee;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.Constants;
import qsbk.app.R;
import qsbk.app.common.http.EncryptHttpTask;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.core.AsyncTask;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.me.Laisee;
import qsbk.app.utils.ToastAndDialog;

/**
 * The unopened red packet: its sender and words, and a button that grabs it; a grabbed packet
 * opens its details and closes the grab screen.
 */
public class LaiseeBaseGetFragment extends Fragment {

    protected static final String KEY_LAISEE = "laisee";

    protected Laisee mLaisee;
    protected TextView mOpenView;
    /**
     * Non-null while a grab request is running; it blocks a second request and is cancelled in
     * onDestroy.
     */
    private EncryptHttpTask mGrabTask;

    /**
     * Builds the arguments a subclass hands to setArguments; onCreateView expects this packet
     * under KEY_LAISEE.
     */
    protected static Bundle args(Laisee laisee) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_LAISEE, laisee);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLaisee = (Laisee) getArguments().getSerializable(KEY_LAISEE);
        View view = inflater.inflate(R.layout.fragment_laisee_get, container, false);
        FrescoImageloader.displayAvatar((ImageView) view.findViewById(R.id.laisee_avatar), mLaisee.senderIcon);
        ((TextView) view.findViewById(R.id.laisee_sender)).setText(mLaisee.senderName);
        ((TextView) view.findViewById(R.id.laisee_content)).setText(getContentText());
        mOpenView = view.findViewById(R.id.laisee_open);
        mOpenView.setText(getOpenText());
        mOpenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOpenClick();
            }
        });
        view.findViewById(R.id.laisee_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetail(mLaisee);
            }
        });
        view.findViewById(R.id.laisee_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }

    protected CharSequence getContentText() {
        return mLaisee.content;
    }

    protected CharSequence getOpenText() {
        return getString(R.string.im_laisee_open);
    }

    protected void onOpenClick() {
        // The default tap grabs with no phrase, so the request carries only the secret.
        grab(null);
    }

    protected void grab(String phrase) {
        // Repeated taps while a request is running are ignored.
        if (mGrabTask != null) {
            return;
        }
        // The button stays disabled until a failure; on success the screen closes instead.
        mOpenView.setEnabled(false);
        mGrabTask = new EncryptHttpTask(null, String.format(Constants.LAISEE_GRAB, mLaisee.id), new HttpCallBack() {
            @Override
            public void onSuccess(String flag, JSONObject obj) {
                mGrabTask = null;
                // Skips all UI work once the fragment is no longer attached to an activity.
                if (getActivity() == null) {
                    return;
                }
                Laisee laisee = obj == null ? null : Laisee.createLaiseeFromJson(obj.optJSONObject("laisee"));
                if (laisee != null) {
                    // The packet from the response is given the local secret, so the detail screen
                    // still has it.
                    laisee.secret = mLaisee.secret;
                }
                showDetail(laisee == null ? mLaisee : laisee);
            }

            @Override
            public void onFailure(String flag, String errMsg) {
                mGrabTask = null;
                if (getActivity() == null) {
                    return;
                }
                mOpenView.setEnabled(true);
                ToastAndDialog.makeNegativeToast(getActivity(), TextUtils.isEmpty(errMsg) ? getString(R.string.network_not_connected) : errMsg).show();
            }
        });
        Map<String, Object> params = new HashMap<>();
        params.put("secret", mLaisee.secret);
        // The phrase parameter is sent only when a subclass supplies one.
        if (phrase != null) {
            params.put("phrase", phrase);
        }
        mGrabTask.setMapParams(params);
        mGrabTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void showDetail(Laisee laisee) {
        LaiseeDetailActivity.launch(getActivity(), laisee);
        // The grab screen closes as soon as the details open, whether reached by grabbing or by
        // the detail link.
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        // An unfinished grab is cancelled when the fragment is destroyed.
        if (mGrabTask != null) {
            mGrabTask.cancel(true);
        }
        super.onDestroy();
    }
}
