/*
 * Diagnoses the network path to the stream url given in the "url" extra: it shows the network type
 * and the host and port, then, on a background thread, each resolved address and the time a TCP
 * connect takes. Every line collects in mResult; lines from the background thread go through
 * postAppend to the UI thread, since views may only change there.
 */
package qsbk.app.live.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.r0adkll.slidr.Slidr;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.NetworkUtils;
import qsbk.app.live.R;

/**
 * Network check for the live stream (typed "@@ping" in a room): the network type, the stream
 * host's addresses and how long a connection to it takes. Extra: "url", the stream url.
 */
public class NetworkDiagnosisActivity extends BaseActivity {
    private TextView tvResult;
    /**
     * Holds every line so far, so the text view always shows the whole log.
     */
    private final StringBuilder mResult = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Slidr.attach(this, AppUtils.getEdgeSlidrConfig());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_network_diagnosis_activity;
    }

    @Override
    protected void initView() {
        setTitle(R.string.live_network_diagnosis);
        setUp();
        tvResult = findViewById(R.id.tv_result);
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("url");
        append("network: " + NetworkUtils.getInstance().getNetworkDetailType());
        // With no url, only the network line is shown.
        if (TextUtils.isEmpty(url)) {
            append("no stream url");
            return;
        }
        final Uri uri = Uri.parse(url);
        final String host = uri.getHost();
        final int port = uri.getPort() > 0 ? uri.getPort() : "rtmp".equals(uri.getScheme()) ? 1935 : "https".equals(uri.getScheme()) ? 443 : 80;
        append("host: " + host + ":" + port);
        // The DNS lookup and the connect block, so they run off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (InetAddress address : InetAddress.getAllByName(host)) {
                        postAppend("address: " + address.getHostAddress());
                    }
                    long start = System.currentTimeMillis();
                    Socket socket = new Socket();
                    // Waits at most 5000 ms; a timeout or a failed lookup ends in the "failed"
                    // line.
                    socket.connect(new InetSocketAddress(host, port), 5000);
                    socket.close();
                    postAppend("connect: " + (System.currentTimeMillis() - start) + " ms");
                } catch (Exception e) {
                    postAppend("failed: " + e.getMessage());
                }
            }
        }, "live-diagnosis").start();
    }

    private void postAppend(final String line) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Lines that arrive once the screen is closing are dropped.
                if (!isFinishing()) {
                    append(line);
                }
            }
        });
    }

    private void append(String line) {
        mResult.append(line).append('\n');
        tvResult.setText(mResult);
    }
}
