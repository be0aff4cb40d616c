package qsbk.app.business.skin;

import android.view.View;

import java.util.List;

import qsbk.app.business.skin.attr.base.DynamicAttr;

/**
 * Registers a view made in code for the day/night skin switch.
 */
public interface IDynamicNewView {

    void dynamicAddView(View view, List<DynamicAttr> pDAttrs);

    void dynamicAddView(View view, String attrName, int attrValueResId);
}
