// Stand-in for the iFLYTEK ads SDK's native ad listener.
package com.iflytek.voiceads;

import java.util.List;

public interface IFLYNativeListener {
    void onADLoaded(List<NativeADDataRef> list);

    void onAdFailed(AdError error);

    void onCancel();

    void onConfirm();
}
