/*
 * Supplies a location provider that ignores the given image info and always returns a 400x400 rect
 * at the origin.
 */
package qsbk.app.business.media.video.test

import android.graphics.Rect

import qsbk.app.common.widget.ViewLocationProvider
import qsbk.app.model.common.ImageInfo

internal object FixedRectLocationProvider : ViewLocationProvider{
    override fun provide(info: ImageInfo?): Rect {
       return Rect(0,0,400,400)
    }
}
