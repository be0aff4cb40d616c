/*
 * Supplies image slots for a QiushiImageLayout, each with a delete button: createView inflates an
 * empty slot and onViewBind fills it from an ImageInfo. Image taps and delete taps both go to one
 * optional listener, and a null listener makes both do nothing.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import qsbk.app.R;
import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.common.MediaFormat;

public class QiushiDeleteViewFactory implements QiushiImageLayout.ViewFactory {

    public interface OnViewOptionClickListener {
        void onViewClick(View view, ImageInfo info, int index);

        void onDelete(View view, int index);
    }

    OnViewOptionClickListener mListener;

    public QiushiDeleteViewFactory(OnViewOptionClickListener l) {
        mListener = l;
    }

    @Override
    public View createView(Context context, int index) {
        // Inflated without a parent, so the layout's root parameters are not applied until the
        // containing layout adds it.
        return LayoutInflater.from(context).inflate(R.layout.layout_qiushi_image, null);
    }

    @Override
    public void onViewBind(final View view, final ImageInfo info, final int index, int count2) {
        if (info != null) {
            view.setVisibility(View.VISIBLE);
            QBImageView iv = view.findViewById(R.id.image);
            QiushiImageLayout.displayImage(iv, info);
            // Static images that report themselves long are relabeled long on the info object
            // itself, so the tag below and any later reader see the change.
            if (info.isLong() && MediaFormat.IMAGE_STATIC.equals(info.mediaFormat)) {
                info.mediaFormat = MediaFormat.IMAGE_LONG;
            }

            iv.setTypeImageResouce(MediaFormat.getFormatTagImage(info.mediaFormat));
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener)
                        mListener.onViewClick(view, info, index);
                }
            });

            ImageView ib = view.findViewById(R.id.delete);
            // The delete callback receives the tapped button, whereas the image callback receives
            // the whole slot view.
            ib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener)
                        mListener.onDelete(v,index);
                }
            });
        } else {
            // A null info hides the slot instead of showing an empty frame.
            view.setVisibility(View.GONE);
        }
    }
}
