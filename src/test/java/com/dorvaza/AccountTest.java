/*
 * Robolectric tests that start MainActivity with a stored session and let the profile screen talk
 * to the stub server. Each test then waits for toasts, dialogs, views or stored values to reach
 * the expected state. signIn seeds SharedPref with cached values so each test can tell them from
 * what the server returns. Server data is changed through stub and serve before the activity
 * starts, because the profile loads as the activity opens.
 */
package com.dorvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvaza.swami.MainActivity;
import com.dorvaza.swami.R;
import com.dorvaza.utils.SharedPref;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile's refresh, subscription plan and account deletion against the stub server. */
public class AccountTest extends StubTestBase {

    /**
     * Mobile and image are empty; the cached name and email differ from the server's, which is how
     * a refresh is detected.
     */
    private static SharedPref signIn(String userId) {
        SharedPref sharedPref = new SharedPref(RuntimeEnvironment.getApplication());
        sharedPref.setLoginDetails(userId, "Cached Name", "cached@dorvaza.example", "", "");
        return sharedPref;
    }

    /**
     * Waits for the session to clear, then expects MainActivity as the next started activity, as
     * loadLogout starts it.
     */
    private static void assertLoggedOut(SharedPref sharedPref, MainActivity activity) throws Exception {
        waitFor(() -> !sharedPref.isLogged());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshStoresAndShowsTheServersProfile() throws Exception {
        // Only the server copy of user 1 changes, so the shown name can come only from a refresh.
        stub.user("1").put("name", "Asha R. Rao");
        SharedPref sharedPref = signIn("1");

        MainActivity activity = startMain().get();

        waitFor(() -> "Asha R. Rao".equals(text(activity, R.id.tv_prof_fname)));
        assertEquals("asha@dorvaza.example", sharedPref.getUserEmail());
        ImageView image = activity.findViewById(R.id.iv_profile);
        // The image loads apart from the text, so it gets its own wait.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // no plan on the server and none stored
        assertNull(text(activity, R.id.tv_prof_current_subs_plan));
    }

    @Test
    public void refreshWithoutNetworkOrAnswerKeepsTheCachedProfile() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, isNetworkAvailable is false. The toast comes during start, so no
        // wait is needed, and the cached name stays.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        signIn("1");
        MainActivity activity = startMain().get();
        assertEquals("Internet not connected", ShadowToast.getTextOfLatestToast());
        assertEquals("Cached Name", text(activity, R.id.tv_prof_fname));
    }

    @Test
    public void failedRefreshToastsServerError() throws Exception {
        // An empty ONLINE_MP3_APP array makes getJSONObject(0) throw, so the load reports failure.
        serve("{\"ONLINE_MP3_APP\":[]}");
        signIn("1");
        MainActivity activity = startMain().get();
        waitFor(() -> "Server not responding".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Cached Name", text(activity, R.id.tv_prof_fname));
    }

    @Test
    public void disabledOrDeletedUsersAreLoggedOut() throws Exception {
        // User 3 is a disabled account on the stub; its message appears in a dialog that only OK
        // can close.
        SharedPref sharedPref = signIn("3");
        MainActivity activity = startMain().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This account has been disabled", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertLoggedOut(sharedPref, activity);

        // Nothing is pressed for the deleted user, so that path must log out without a dialog
        // click.
        stub.delete(stub.user("1"));
        signIn("1");
        assertLoggedOut(sharedPref, startMain().get());
    }

    @Test
    public void subscriptionPlanFromTheServerOrStoredOrOff() throws Exception {
        SharedPref sharedPref = signIn("2");
        // the first answer comes after the activity is recreated
        MainActivity activity = startMain().recreate().get();
        // The expected plan text keeps its trailing space, since the text must match exactly.
        waitFor(() -> "Yearly ".equals(text(activity, R.id.tv_prof_current_subs_plan)));
        assertEquals("Expires on 2099-12-31", text(activity, R.id.tv_prof_expires_on));
        assertTrue(sharedPref.getIsSubscribed());

        // user 1 has no plan on the server: the stored one is shown
        signIn("1").setSubscriptionDetails(true, "1", "Monthly", "4.99", "2030-01-31", "1", true, false);
        MainActivity stored = startMain().get();
        waitFor(() -> "Expires on 2030-01-31".equals(text(stored, R.id.tv_prof_expires_on)));

        // Turning subscriptions off on the server hides the plan, transaction and device rows, so
        // their text reads as null.
        stub.app.put("subscription_on_off", "false");
        MainActivity off = startMain().get();
        assertNull(text(off, R.id.tv_prof_subs_plan));
        assertNull(text(off, R.id.tv_prof_transaction));
        assertNull(text(off, R.id.tv_prof_logged_device));
    }

    @Test
    public void deleteAccountFromItsSheet() throws Exception {
        SharedPref sharedPref = signIn("1");
        ActivityController<MainActivity> controller = startMain();
        MainActivity activity = controller.get();

        activity.findViewById(R.id.tv_prof_delete_ac).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Delete Account", ((TextView) sheet.findViewById(R.id.tv1)).getText().toString());
        assertEquals("Delete", ((TextView) sheet.findViewById(R.id.btn_bottom_logout)).getText().toString());
        sheet.findViewById(R.id.btn_bottom_cancel).performClick();
        assertFalse(sheet.isShowing());

        // Order matters here. The first round deletes user 1, so the second gets User not found,
        // and the unparseable body is served only before the third.
        String[] toasts = {"Account deleted successfully", "User not found", "Server error, please try again"};
        for (String toast : toasts) {
            if (toast.startsWith("Server")) {
                serve("not json");
            }
            activity.findViewById(R.id.tv_prof_delete_ac).performClick();
            // Confirming the sheet must show a progress dialog at once, before any answer arrives.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_logout).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog && progress.isShowing());
            if (toast.startsWith("Account")) {
                // the answer comes after the activity is recreated
                activity = controller.recreate().get();
            }
            waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
            // Every outcome, success or failure, must dismiss the progress dialog.
            assertFalse(progress.isShowing());
            if (toast.startsWith("Account")) {
                // then the server no longer knows the user, whose id is gone too
                assertNull(stub.user("1"));
                assertLoggedOut(sharedPref, activity);
            }
        }
    }
}
