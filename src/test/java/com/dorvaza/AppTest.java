/*
 * Robolectric tests that start MainActivity against a fresh StubServer for each test and check the
 * profile tab. They cover what it shows logged in and logged out, the login and logout round
 * trips, which rows open fragments over it and which start other activities, and when a resume
 * redraws it. Tests that need a session call signIn before startMain, so the profile opens already
 * logged in. Some tests also set static Constant fields before starting, so that the asserts can
 * tell whether the start changed them.
 */
package com.dorvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import com.dorvaza.asyncTask.LoadAbout;
import com.dorvaza.fragment.FragmentDownloads;
import com.dorvaza.fragment.FragmentMyPlaylist;
import com.dorvaza.interfaces.AboutListener;
import com.dorvaza.item.ItemAbout;
import com.dorvaza.swami.*;
import com.dorvaza.utils.Constant;
import com.dorvaza.utils.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The start, the app details and the profile tab's own rows. */
public class AppTest extends StubTestBase {

    /**
     * Writes a login for user id 1 straight into SharedPref, with no login request, so a
     * MainActivity started afterwards finds the session already logged in.
     */
    private static void signIn() {
        new SharedPref(RuntimeEnvironment.getApplication()).setLoginDetails("1", "Asha Rao", "asha@dorvaza.example", "", "");
    }

    @Test
    public void startLoadsAppDetailsThenShowsTheProfileLoggedOut() throws Exception {
        // Both values are set to the opposite of what the app details should give, so the asserts
        // below prove that the start's load wrote them: the flag back to true and the pages list
        // refilled with two entries.
        Constant.isSubscriptionEnabled = false;
        Constant.arrayListPages.clear();

        // startMain returns only once the fragment tagged Profile is resumed, and the asserts
        // below expect the app-details load to be done by then.
        MainActivity activity = startMain().get();

        assertTrue(Constant.isSubscriptionEnabled);
        assertEquals("Swami plays devotional music online and offline.", Constant.itemAbout.getAppDesc());
        assertEquals(2, Constant.arrayListPages.size());
        assertEquals("Terms of Use", Constant.arrayListPages.get(1).getTitle());
        // No toast here is the success path; the next test shows that a failed load does toast.
        assertNull(ShadowToast.getLatestToast());
        assertEquals("Profile", activity.getSupportActionBar().getTitle());
        // text() gives null for any view that is not VISIBLE, so the three nulls below mean the
        // email, delete-account and plans rows are hidden while logged out.
        assertEquals("Login", text(activity, R.id.tv_prof_logout));
        assertNull(text(activity, R.id.tv_prof_email));
        assertNull(text(activity, R.id.tv_prof_delete_ac));
        assertNull(text(activity, R.id.tv_prof_subs_plan));
    }

    @Test
    public void appDetailsWithoutTheAppKeyOrWithBadClicks() throws Exception {
        // The chained assignment keeps the very same object in before, so assertSame can prove
        // that a load which parsed nothing leaves Constant.itemAbout untouched.
        ItemAbout before = Constant.itemAbout = new ItemAbout("", "", "kept", "", "", "", "", "");
        // serve answers every request with {}, which lacks the ONLINE_MP3_APP array that
        // StubServer wraps each of its answers in.
        serve("{}");
        assertEquals("1", end(AboutListener.class, l -> new LoadAbout(RuntimeEnvironment.getApplication(), l).doWork())[0]);
        assertSame(before, Constant.itemAbout);

        // the load reports "0": the start toasts and still shows the profile
        System.setProperty("api.url", stub.url());
        // stub.app is the same JSONObject that StubServer returns for app_details, so editing it
        // changes the next answer without a restart; here the clicks value becomes text that is
        // not a number.
        stub.app.getJSONArray("ads_list").getJSONObject(0).getJSONObject("ads_info").put("interstitial_clicks", "five");
        startMain();
        assertEquals("Server not responding", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginFromTheProfileShowsTheAccount() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        MainActivity activity = controller.get();
        // While logged out this row reads Login, so its click starts LoginActivity instead of
        // logging out.
        activity.findViewById(R.id.tv_prof_logout).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the test builds LoginActivity from it by
        // hand.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        EditText email = login.findViewById(R.id.et_login_email), password = login.findViewById(R.id.et_login_password);

        // The empty-form toast is checked without waitFor, so it must appear during the click
        // itself.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Enter your email", ShadowToast.getTextOfLatestToast());
        email.setText("asha@dorvaza.example");
        password.setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password gets StubServer's login answer "0" with this message, which becomes the
        // toast; waitFor is needed because the answer arrives after the click returns.
        waitFor(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new SharedPref(login).isLogged());

        password.setText("asha123");
        login.findViewById(R.id.btn_login).performClick();
        // A correct login finishes LoginActivity, and pausing and resuming MainActivity mimics
        // coming back to it, which the asserts below expect to redraw the profile with the stored
        // account.
        waitFor(login::isFinishing);
        controller.pause().resume();

        assertEquals("Logout", text(activity, R.id.tv_prof_logout));
        assertEquals("Asha Rao", text(activity, R.id.tv_prof_fname));
        assertEquals("asha@dorvaza.example", text(activity, R.id.tv_prof_email));
        assertEquals("Delete Account", text(activity, R.id.tv_prof_delete_ac));
        assertEquals("Subscription Plans", text(activity, R.id.tv_prof_subs_plan));
    }

    @Test
    public void logoutBringsBackTheLoggedOutProfile() throws Exception {
        signIn();
        MainActivity activity = startMain().get();

        // While logged in the same row logs out: the session is cleared and MainActivity is
        // restarted with FLAG_ACTIVITY_CLEAR_TASK. Robolectric does not carry that intent out,
        // hence the second startMain below.
        activity.findViewById(R.id.tv_prof_logout).performClick();

        assertFalse(new SharedPref(activity).isLogged());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        activity = startMain().get();
        assertEquals("Login", text(activity, R.id.tv_prof_logout));
        // the hidden edit icon checks the session again
        activity.findViewById(R.id.iv_prof_edit).performClick();
        assertEquals("You are not logged in", ShadowToast.getTextOfLatestToast());
        // No started intent means that the edit screen stays closed once the session is gone.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backStackRowsOpenOverTheProfileAndUpOrBackReturns() throws Exception {
        MainActivity activity = startMain().get();
        ActionBar actionBar = activity.getSupportActionBar();

        activity.findViewById(R.id.tv_prof_myplaylist).performClick();
        // The fragment swap is waited for rather than checked at once.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof FragmentMyPlaylist);
        assertEquals("My Playlist", actionBar.getTitle());
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The profile is hidden while My Playlist shows, and the up arrow appears; going up brings
        // back both the profile and its title.
        assertFalse(profile(activity).isVisible());
        activity.onSupportNavigateUp();
        waitFor(() -> profile(activity).isVisible());
        assertEquals("Profile", actionBar.getTitle());
        assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        activity.findViewById(R.id.tv_prof_downloads).performClick();
        // Without the audio permission the Downloads row only requests it, under
        // Constant.REQ_AUDIO_DOWNLOAD_PAGE; granting it and clicking again opens the fragment.
        assertEquals(Constant.REQ_AUDIO_DOWNLOAD_PAGE, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        activity.findViewById(R.id.tv_prof_downloads).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof FragmentDownloads);
        // A single back-stack entry: My Playlist was already popped by going up, so only Downloads
        // sits over the profile.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Downloads", actionBar.getTitle());
        // A system back press pops that entry and restores the profile and its title, just as up
        // did.
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> profile(activity).isVisible());
        assertEquals("Profile", actionBar.getTitle());
    }

    @Test
    public void screenRowsOpenTheirActivities() throws Exception {
        signIn();
        MainActivity activity = startMain().get();

        // The two arrays pair each row with the activity its click must start, index by index; the
        // edit icon opens its screen only because signIn made the session valid.
        int[] rows = {R.id.iv_prof_edit, R.id.tv_prof_suggest_song, R.id.tv_prof_subs_plan, R.id.tv_prof_transaction, R.id.tv_prof_logged_device};
        Class<?>[] screens = {ProfileEditActivity.class, SuggestionActivity.class, SubscriptionActivity.class,
                TransactionActivity.class, LoggedDevicesActivity.class};
        Intent intent = null;
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
        // Only the last intent, the one for LoggedDevicesActivity, is checked for the isFromApp
        // extra.
        assertTrue(intent.getBooleanExtra("isFromApp", false));
    }

    @Test
    public void resumeRedrawsOnceWhenUpdateIsSet() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        SharedPref sharedPref = new SharedPref(controller.get());

        sharedPref.setUserName("Changed");
        // With isUpdate set, the next resume must redraw the stored name.
        Constant.isUpdate = true;
        controller.pause().resume();
        assertEquals("Changed", text(controller.get(), R.id.tv_prof_fname));

        // This change is not shown after the next resume, so the redraw happens once per isUpdate
        // and the flag does not stay set.
        sharedPref.setUserName("Changed again");
        controller.pause().resume();
        assertEquals("Changed", text(controller.get(), R.id.tv_prof_fname));
    }
}
