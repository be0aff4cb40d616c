/*
 * Pairs a display filter name with a drawable resource name. Identity rests only on resourceId:
 * equals and hashCode both use it, so two filters with different names but the same resource are
 * equal, and a null resourceId makes both throw.
 */
package qsbk.app.live.model;

import android.content.Context;

import qsbk.app.core.utils.AppUtils;

public class LiveBeautyFilter {

    public String filterName;
    public String resourceId;

    public LiveBeautyFilter(String filterName, String resourceId) {
        this.filterName = filterName;
        this.resourceId = resourceId;
    }

    /**
     * Returns the resource name, not filterName.
     */
    public String name() {
        return resourceId;
    }

    public String getFilterName() {
        return filterName;
    }

    /**
     * 根据提供的id字符串，返回Android平台中对应的资源id
     */
    public int getResourceId() {
        Context context =  AppUtils.getInstance().getAppContext();
        // getIdentifier returns 0 when the app package has no drawable with that name.
        return context.getResources().getIdentifier(resourceId, "drawable", context.getPackageName());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LiveBeautyFilter that = (LiveBeautyFilter) o;

        return resourceId.equals(that.resourceId);

    }

    @Override
    public int hashCode() {
        return resourceId.hashCode();
    }
}
