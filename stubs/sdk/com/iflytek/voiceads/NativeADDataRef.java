// Stand-in for the iFLYTEK ads SDK's native ad data.
package com.iflytek.voiceads;

import android.view.View;

public abstract class NativeADDataRef {
    public abstract String getTitle();

    public abstract String getSubTitle();

    public abstract String getImage();

    public abstract String getIcon();

    public abstract String getAdtype();

    public abstract boolean onClicked(View view);

    public abstract boolean onExposured(View view);
}
