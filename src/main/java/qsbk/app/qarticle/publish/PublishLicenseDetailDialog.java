/*
 * Shows a dialog fragment sized to 76% of screen width that renders the publish license from a
 * bundled HTML asset. initViews wires the close icon, finds the text view and makes the dialog
 * non-cancelable. bindView then reads the asset as UTF-8, converts it with CompatUtil.fromHtml and
 * shows it. Back presses and outside taps do not close it, so the close icon is the way to dismiss
 * it.
 */
package qsbk.app.qarticle.publish;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import qsbk.app.R;
import qsbk.app.common.widget.fragdialog.BaseDialogFragment;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.utils.CompatUtil;

/**
 * 授权协议
 */
public final class PublishLicenseDetailDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView mTvDes;

    public static PublishLicenseDetailDialog newInstance() {
        // The argument Bundle is empty, since the dialog takes no parameters.
        Bundle args = new Bundle();
        PublishLicenseDetailDialog fragment = new PublishLicenseDetailDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_publish_license_aggrement_detail;
    }

    @Override
    protected int getWidth() {
        // Example: on a 1080-pixel-wide screen, 0.76f * 1080 = 820.8, which is truncated to 820.
        return (int) (0.76f * WindowUtils.getScreenWidth());
    }

    @Override
    protected void initViews(View rootView) {
        rootView.findViewById(R.id.iv_publish_license_close).setOnClickListener(this);
        mTvDes = rootView.findViewById(R.id.tv_publish_license_desc);
        setCancelable(false);
    }

    @Override
    protected void bindView(View rootView) {
        // openHtml returns null if the asset cannot be read. In that case the text view keeps its
        // layout text.
        String html = openHtml(rootView.getContext());
        if (!TextUtils.isEmpty(html)) {
            CharSequence des = CompatUtil.fromHtml(html);
            mTvDes.setText(des);
        }
    }

    private String openHtml(Context context) {
        String result = null;
        try {
            InputStream inputStream = context.getAssets().open("publish_qiushi_license.html");
            String encode = "UTF-8";
            result = streamToString(inputStream, encode);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads in 1 KB chunks until read returns -1. With no charset it decodes using the platform
     * default, otherwise with the first one given. On a read error it returns null, and the stream
     * is closed in every case.
     */
    private String streamToString(InputStream stream, String... charSet) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int length;
        try {
            while ((length = stream.read(buf)) != -1)
                byteArrayOS.write(buf, 0, length);
            if (charSet.length == 0)
                return byteArrayOS.toString();
            return new String(byteArrayOS.toByteArray(), charSet[0]);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null)
                    stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // VdsAgent is notified of every click before the id check.
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.iv_publish_license_close)
            dismiss();
    }
}
