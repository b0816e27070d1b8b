/*
 * Runs the app's launcher intent on a fresh install and checks that it opens the guide, whose
 * experience button on the third page leads to login.
 */
package com.zensatix.fd170;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.zensatix.common.R;
import com.zensatix.common.manage.login.LoginActivity;
import com.zensatix.common.manage.welcome.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherFlowTest {

    @Test
    public void firstLaunchShowsTheGuideWhoseLastPageLeadsToLogin() {
        // The intent comes from the package manager, so the test starts whatever activity the
        // manifest marks as the launcher rather than a named class.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The returned screen is whatever is on top after two seconds of running the intent, which
        // lets any launch redirect settle first.
        Activity guide = AppHost.run(AppHost.activityClass(launcher), launcher, Duration.ofSeconds(2));
        assertTrue(guide instanceof GuideActivity);

        ViewPager pager = guide.findViewById(R.id.guide_view_page);
        // Index 2 is the third page, where the experience button must show.
        pager.setCurrentItem(2);
        assertEquals(android.view.View.VISIBLE, guide.findViewById(R.id.btn_experience).getVisibility());
        // The click is followed by 500 ms of running, which gives login time to open.
        Activity next = AppHost.click(guide, R.id.btn_experience, Duration.ofMillis(500));
        assertTrue(next instanceof LoginActivity);
    }
}
