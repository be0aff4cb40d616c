// Stand-in for SVGAPlayer's parsed animation: holds the raw file bytes; the stand-in plays no frames.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    final byte[] mData;

    SVGAVideoEntity(byte[] data) {
        mData = data;
    }
}
