/*
 * Five text stars; tapping one sets the rating.
 */
package io.techery.properratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the rating bar library: five stars in a row; tapping the n-th star sets the
 * rating to n, and getRating / setRating read and set it.
 */
public class ProperRatingBar extends LinearLayout {
    private static final int STARS = 5;
    private int mRating;

    public ProperRatingBar(Context context) {
        this(context, null);
    }

    public ProperRatingBar(Context context, AttributeSet attrs) {
        // XML attributes are ignored here, while the library reads its tick count from them.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STARS; i++) {
            final int value = i + 1;
            TextView star = new TextView(context);
            star.setGravity(Gravity.CENTER);
            star.setTextSize(24);
            star.setPadding(6, 0, 6, 0);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(value);
                }
            });
            addView(star);
        }
        setRating(0);
    }

    public int getRating() {
        return mRating;
    }

    public void setRating(int rating) {
        mRating = Math.max(0, Math.min(STARS, rating));
        for (int i = 0; i < STARS; i++) {
            TextView star = (TextView) getChildAt(i);
            star.setText(i < mRating ? "★" : "☆");
            star.setTextColor(i < mRating ? 0xFFF5A623 : 0xFF999999);
        }
    }
}
