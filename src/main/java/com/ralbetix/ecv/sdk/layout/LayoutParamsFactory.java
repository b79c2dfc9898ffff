/*
 * Static helpers that build width and height layout params for RelativeLayout and LinearLayout
 * children. Each call returns a new object, so a caller can change it without affecting params
 * handed out elsewhere.
 */
package com.ralbetix.ecv.sdk.layout;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public final class LayoutParamsFactory {
    public static RelativeLayout.LayoutParams relativeMatchParent() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    public static RelativeLayout.LayoutParams relativeSized(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }

    public static RelativeLayout.LayoutParams relativeWrapContent() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    public static LinearLayout.LayoutParams linearMinimal() {
        // A 1×1 pixel size, so the view takes almost no room but still has a non-zero size.
        return new LinearLayout.LayoutParams(1, 1);
    }

    public static LinearLayout.LayoutParams linearMatchParent() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

}
