// Stand-in for RipplePulseRelativeLayout of the kuassivi ripple-pulse library, which no registry
// serves: a RelativeLayout whose startPulse and stopPulse run and end a simple pulse (its children
// grow and fade out, over and over).
package com.kuassivi.component;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RipplePulseRelativeLayout extends RelativeLayout {
    private ObjectAnimator pulse;

    public RipplePulseRelativeLayout(Context context) {
        super(context);
    }

    public RipplePulseRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RipplePulseRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Starts the pulse; a running pulse goes on as it is. */
    public void startPulse() {
        if (pulse != null) return;
        pulse = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("scaleX", 0.6f, 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 0.6f, 1.2f),
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f));
        pulse.setDuration(2400);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.start();
    }

    /** Ends the pulse and shows the layout at rest. */
    public void stopPulse() {
        if (pulse == null) return;
        pulse.cancel();
        pulse = null;
        setScaleX(1f);
        setScaleY(1f);
        setAlpha(1f);
    }
}
