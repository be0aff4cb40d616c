/*
 * Shows a five-star rating as a row of five ImageViews, each set to a golden, half or gray
 * drawable. The constructors inflate the layout into this view and store the five stars in array
 * order. After that, setRating clamps its argument to 0..5 and picks an image for every star by
 * half-star bands. The three drawable fields are public and are read only inside setRating, so
 * changing them shows nothing until the next setRating call.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import qsbk.app.live.R;

public class RatingView extends LinearLayout{
    private static final String TAG = RatingView.class.getSimpleName();
    /**
     * Star count; the array length and every loop bound in setRating derive from it, while the
     * fixed indexes 1 to 4 there assume it is 5.
     */
    private static final int RANTNG_MAX = 5;
    private ImageView[] mRating = new ImageView[RANTNG_MAX];
    public int resourceStarGoldem = R.drawable.star_golden;
    public int resourceStarGray = R.drawable.star_gray;
    public int resourceStarHalf = R.drawable.star_half;

    public RatingView( Context context) {
        this(context, null);
    }
    public RatingView( Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context){
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.ratting, this);
        // Array order decides which star setRating fills first: index 0 is the first golden star
        // and index 4 the last.
        mRating[0] = view.findViewById(R.id.rating_1);
        mRating[1] = view.findViewById(R.id.rating_2);
        mRating[2] = view.findViewById(R.id.rating_3);
        mRating[3] = view.findViewById(R.id.rating_4);
        mRating[4] = view.findViewById(R.id.rating_5);
    }

    public void setRating(float rating){
        // Clamps out-of-range input, e.g. 7.2 becomes 5 and -1 becomes 0; a NaN fails every
        // comparison here and below, so it leaves the stars unchanged.
        rating = rating >= RANTNG_MAX ? RANTNG_MAX : rating;
        rating = rating <= 0 ? 0 : rating;

        // Each band takes values above its lower bound up to and including its upper bound, so
        // values round up to the next half star: 4.2 gives four golden stars and a half star, 3.7
        // gives four golden and one gray.
        if(rating > 4.5 && rating <= 5){
            for( int i = 0; i < RANTNG_MAX; i++ ){
                mRating[i].setImageResource(resourceStarGoldem);
            }
        }else if(rating <= 4.5 && rating > 4){
            for( int i = 0; i < RANTNG_MAX - 1; i++){
                mRating[i].setImageResource(resourceStarGoldem);
            }
            mRating[4].setImageResource(resourceStarHalf);
        }else if(rating <= 4 && rating > 3.5){
            for( int i = 0; i < RANTNG_MAX - 1; i++ ){
                mRating[i].setImageResource(resourceStarGoldem);
            }
            mRating[4].setImageResource(resourceStarGray);
        }else if(rating <= 3.5 && rating > 3){
            for( int i = 0; i < RANTNG_MAX - 2; i++){
                mRating[i].setImageResource(resourceStarGoldem);
            }
            mRating[3].setImageResource(resourceStarHalf);
            mRating[4].setImageResource(resourceStarGray);
        }else if(rating <= 3 && rating > 2.5){
            for( int i = 0; i < RANTNG_MAX - 2; i++){
                mRating[i].setImageResource(resourceStarGoldem);
            }
            mRating[3].setImageResource(resourceStarGray);
            mRating[4].setImageResource(resourceStarGray);
        }else if(rating <= 2.5 && rating > 2){
            for( int i = 0; i < RANTNG_MAX - 3; i++){
                mRating[i].setImageResource(resourceStarGoldem);
            }
            mRating[2].setImageResource(resourceStarHalf);
            mRating[3].setImageResource(resourceStarGray);
            mRating[4].setImageResource(resourceStarGray);
        }else if(rating <= 2 && rating > 1.5){
            for( int i = 0; i < RANTNG_MAX - 3; i++){
                mRating[i].setImageResource(resourceStarGoldem);
            }
            mRating[2].setImageResource(resourceStarGray);
            mRating[3].setImageResource(resourceStarGray);
            mRating[4].setImageResource(resourceStarGray);
        }else if(rating <= 1.5 && rating > 1){
            // One golden star, a half star, then the loop grays indexes 2 to 4.
            mRating[0].setImageResource(resourceStarGoldem);
            mRating[1].setImageResource(resourceStarHalf);
            for( int i = RANTNG_MAX - 3; i < RANTNG_MAX; i++){
                mRating[i].setImageResource(resourceStarGray);
            }
        }else if(rating <= 1 && rating > 0.5){
            mRating[0].setImageResource(resourceStarGoldem);
            for( int i = RANTNG_MAX - 4; i < RANTNG_MAX; i++){
                mRating[i].setImageResource(resourceStarGray);
            }
        }else if(rating <= 0.5){
            // After the clamp this band also takes 0, which therefore shows a half first star
            // rather than an all-gray row.
            mRating[0].setImageResource(resourceStarHalf);
            for( int i = RANTNG_MAX - 4; i < RANTNG_MAX; i++){
                mRating[i].setImageResource(resourceStarGray);
            }
        }

    }

}
