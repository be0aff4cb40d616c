/*
 * Callback set for effect choices: filter and item names, and levels for colour, blur, red and
 * face shape. Cheek and eye values arrive as progress plus its max.
 */
package qsbk.app.live.faceu;

public interface OnEffectSelectedListener {

    void onFilterSelected(String filterName);

    void onColorLevelSelected(int beautyType, int colorLevel);

    void onBlurLevelSelected(int blurLevel);

    void onCheekThinSelected(int progress, int max);

    void onEnlargeEyeSelected(int progress, int max);

    void onFaceShapeSelected(int faceShape);

    void onEffectItemSelected(String itemName);

    void onRedLevelSelected(int i, int redLevel);

    void onFaceShapeLevelSelected(int i, int faceShapeLevel);

}
