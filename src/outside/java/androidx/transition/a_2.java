/*
 * Holds static one-line bridges to platform and library calls, each forwarding its arguments. The
 * class keeps no state.
 */
package androidx.transition;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import java.util.concurrent.Executor;

import no.nordicsemi.android.dfu.DfuBaseService;

public abstract class a_2 {
    public static void e(int i, View view) {
        view.setTransitionVisibility(i);
    }

    public static void h(ViewPager2 viewPager, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray) {
        // Both the default style attribute and the default style resource are passed as 0.
        viewPager.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, 0, 0);
    }

    public static void j(DfuBaseService dfuBaseService, Notification notification) {
        // The notification id 283 must be non-zero for startForeground, and the third argument is
        // the foreground service type flags.
        dfuBaseService.startForeground(283, notification, 16);
    }

    public static boolean k(Context context, Intent intent, ServiceConnection serviceConnection, int i, Executor executor) {
        // The argument order differs from the parameter order, because Context.bindService takes
        // the flags and executor before the connection.
        return context.bindService(intent, i, executor, serviceConnection);
    }
}
