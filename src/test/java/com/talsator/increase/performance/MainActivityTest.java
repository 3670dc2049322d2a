package com.talsator.increase.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsDiagramButtonsAndBanner() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View diagram = activity.findViewById(R.id.wifiSingnalTestView);
        assertTrue(diagram.getHeight() > 0);
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.right_container)).getChildCount());
        assertTrue(((LinearLayout) activity.findViewById(R.id.adcontainer)).getChildAt(0) instanceof AdView);
        assertNotNull(activity.findViewById(R.id.btn_start));
    }
}
