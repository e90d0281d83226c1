package com.dorvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvaza.swami.MainActivity;
import com.dorvaza.swami.R;
import com.dorvaza.utils.Constant;

import org.junit.Test;

public class StartTest extends StubTestBase {

    @Test
    public void startLoadsAppDetailsAndShowsProfileLoggedOut() throws Exception {
        Constant.isSubscriptionEnabled = false;
        Constant.itemAbout = null;
        Constant.arrayListPages.clear();

        MainActivity activity = startMain().get();

        assertTrue(Constant.isSubscriptionEnabled);
        assertEquals("Swami plays devotional music online and offline.", Constant.itemAbout.getAppDesc());
        assertEquals(2, Constant.arrayListPages.size());
        assertEquals("Privacy Policy", Constant.arrayListPages.get(0).getTitle());
        assertEquals("Terms of Use", Constant.arrayListPages.get(1).getTitle());
        assertEquals("Profile", activity.getSupportActionBar().getTitle());
        assertEquals("Login", text(activity, R.id.tv_prof_logout).getText().toString());
        assertFalse(shown(activity, R.id.tv_prof_email));
        assertFalse(shown(activity, R.id.tv_prof_delete_ac));
        assertFalse(shown(activity, R.id.tv_prof_subs_plan));
        assertTrue(shown(activity, R.id.tv_prof_myplaylist));
    }
}
