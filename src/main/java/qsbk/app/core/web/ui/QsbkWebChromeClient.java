package qsbk.app.core.web.ui;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import qsbk.app.core.utils.LogUtils;

/**
 * Chrome client of the app's pages; hosts override onJsPrompt for the native calls.
 */
public class QsbkWebChromeClient extends WebChromeClient {

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        LogUtils.d("WebConsole", consoleMessage.message() + " @" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber());
        return super.onConsoleMessage(consoleMessage);
    }
}
