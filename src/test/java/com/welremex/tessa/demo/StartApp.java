package com.welremex.tessa.demo;

import android.app.Activity;
import android.content.Intent;

import com.welremex.tessa.demo.main.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (mvn -B test -Dtest=StartApp): the replacement server runs, the host settings point at
 * it, the launcher starts BaseActivity as a phone would, and the first screen is saved as
 * target/start-screen.png (the tutorial a first run opens over it as target/start-tutorial.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Replacement server on " + Host.SERVER.baseUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.welremex.tessa.demo", BaseActivity.class.getName());
        BaseActivity main = Robolectric.buildActivity(BaseActivity.class, launcher).setup().get();
        Host.settle(1500);
        Host.screenshot(main.getWindow().getDecorView(), "target/start-screen.png");
        for (Intent next; (next = Shadows.shadowOf(main).getNextStartedActivity()) != null; ) {
            if (next.getComponent() == null) continue;
            Activity tutorial = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            Host.settle(500);
            Host.screenshot(tutorial.getWindow().getDecorView(), "target/start-tutorial.png");
        }
    }
}
