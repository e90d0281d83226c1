/*
 * Shows the profile screen: name, e-mail, picture, current subscription plan, and rows that open
 * playlists, favourites, downloads, recent songs and other account screens. onCreateView finds the
 * views, wires each row to a fragment transaction or an activity start, then calls initView, which
 * shows or hides rows by login state and by Constant.isSubscriptionEnabled. For a logged-in user,
 * initView fills name and e-mail from SharedPref and asks the server for a fresh profile. The
 * reply is written back to SharedPref and setVariables redraws from there, which may in turn ask
 * the server for the user's plan. Account deletion goes through a confirmation bottom sheet, a
 * non-cancelable progress dialog and a logout on success.
 */
package com.dorvaza.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;
import com.dorvaza.asyncTask.LoadDeleteAccount;
import com.dorvaza.asyncTask.LoadProfile;
import com.dorvaza.asyncTask.LoadSubscriptionPlan;
import com.dorvaza.interfaces.ProfileListener;
import com.dorvaza.interfaces.SubscriptionPlanListener;
import com.dorvaza.interfaces.SuccessListener;
import com.dorvaza.item.ItemSubscriptionPlan;
import com.dorvaza.swami.LoggedDevicesActivity;
import com.dorvaza.swami.MainActivity;
import com.dorvaza.swami.ProfileEditActivity;
import com.dorvaza.swami.R;
import com.dorvaza.swami.SubscriptionActivity;
import com.dorvaza.swami.SuggestionActivity;
import com.dorvaza.swami.TransactionActivity;
import com.dorvaza.utils.Constant;
import com.dorvaza.utils.Methods;
import com.dorvaza.utils.SharedPref;

import java.util.ArrayList;
import java.util.Objects;

public class FragmentProfile extends Fragment {

    /**
     * Views are looked up once in onCreateView, so they are null until the view has been created;
     * onResume checks tv_email for that reason.
     */
    ImageView iv_profile, iv_edit, iv_subs_plans, iv_transaction, iv_logged, iv_delete_ac, iv_fav, iv_suggest;
    TextView tv_name, tv_email, tv_current_subs_plan, tv_current_subs_expires, tv_my_playlist, tv_suggest_song,
            tv_logout, tv_delete_ac, tv_downloads, tv_subs_plans, tv_transaction, tv_logged_devices, tv_recent_songs, tv_fav;
    /**
     * Holds the login state, user details and subscription details that the network callbacks
     * write and the view code reads back. It is created in onCreateView, so it is null before the
     * first view is built.
     */
    SharedPref sharedPref;
    Methods methods;

    /**
     * An empty public constructor lets the framework recreate the fragment by reflection, for
     * example after a configuration change.
     */
    public FragmentProfile() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        sharedPref = new SharedPref(getActivity());
        methods = new Methods(getActivity());

        iv_profile = view.findViewById(R.id.iv_profile);
        iv_edit = view.findViewById(R.id.iv_prof_edit);
        tv_name = view.findViewById(R.id.tv_prof_fname);
        tv_email = view.findViewById(R.id.tv_prof_email);
        tv_current_subs_plan = view.findViewById(R.id.tv_prof_current_subs_plan);
        tv_current_subs_expires = view.findViewById(R.id.tv_prof_expires_on);
        tv_my_playlist = view.findViewById(R.id.tv_prof_myplaylist);
        tv_fav = view.findViewById(R.id.tv_prof_fav);
        tv_suggest_song = view.findViewById(R.id.tv_prof_suggest_song);
        tv_logout = view.findViewById(R.id.tv_prof_logout);
        tv_delete_ac = view.findViewById(R.id.tv_prof_delete_ac);
        tv_downloads = view.findViewById(R.id.tv_prof_downloads);
        tv_subs_plans = view.findViewById(R.id.tv_prof_subs_plan);
        iv_subs_plans = view.findViewById(R.id.iv_prof_subs_plan);
        tv_transaction = view.findViewById(R.id.tv_prof_transaction);
        iv_transaction = view.findViewById(R.id.iv_prof_transaction);
        tv_logged_devices = view.findViewById(R.id.tv_prof_logged_device);
        iv_logged = view.findViewById(R.id.iv_prof_logged_device);
        iv_delete_ac = view.findViewById(R.id.iv_prof_delete_ac);
        iv_suggest = view.findViewById(R.id.iv_prof_suggest);
        iv_fav = view.findViewById(R.id.iv_prof_fav);
        tv_recent_songs = view.findViewById(R.id.tv_prof_recent);

        // Editing needs both the logged flag and a non-empty user ID; if either is missing, only a
        // toast is shown.
        iv_edit.setOnClickListener(v -> {
            if (sharedPref != null && sharedPref.isLogged() && !sharedPref.getUserID().equals("")) {
                startActivity(new Intent(getActivity(), ProfileEditActivity.class));
            } else {
                Toast.makeText(getActivity(), getString(R.string.not_log), Toast.LENGTH_SHORT).show();
            }
        });

        // Each of the four list rows follows the same steps: hide the fragment now on top, add the
        // new one into R.id.fragment under a string tag, push the change on the back stack so Back
        // returns here, then retitle the action bar and show its up arrow.
        tv_my_playlist.setOnClickListener(v -> {
            FragmentMyPlaylist fragmentMyPlaylist = new FragmentMyPlaylist();
            FragmentTransaction ft1 = requireActivity().getSupportFragmentManager().beginTransaction();
            ft1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Picks the fragment whose list index equals the back-stack count. With one base
            // fragment and one added fragment per back-stack entry, that index is the topmost
            // fragment, e.g. count 0 hides the base and count 2 hides the third fragment.
            ft1.hide(requireActivity().getSupportFragmentManager().getFragments().get(requireActivity().getSupportFragmentManager().getBackStackEntryCount()));
            ft1.add(R.id.fragment, fragmentMyPlaylist, requireActivity().getString(R.string.myplaylist));
            ft1.addToBackStack(requireActivity().getString(R.string.myplaylist));
            ft1.commit();
            // The cast fails if the host is not MainActivity, and requireNonNull throws if that
            // activity has no action bar.
            Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setTitle(requireActivity().getString(R.string.myplaylist));
            Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        });

        tv_fav.setOnClickListener(v -> {
            FragmentFav fragmentFav = new FragmentFav();
            FragmentTransaction ft1 = requireActivity().getSupportFragmentManager().beginTransaction();
            ft1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft1.hide(requireActivity().getSupportFragmentManager().getFragments().get(requireActivity().getSupportFragmentManager().getBackStackEntryCount()));
            ft1.add(R.id.fragment, fragmentFav, requireActivity().getString(R.string.favourite));
            ft1.addToBackStack(requireActivity().getString(R.string.favourite));
            ft1.commit();
            Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setTitle(requireActivity().getString(R.string.favourite));
            Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        });

        tv_downloads.setOnClickListener(v -> {
            // The downloads page opens only when checkPerAudio returns true for this request code;
            // otherwise the tap does nothing here.
            if (methods.checkPerAudio(Constant.REQ_AUDIO_DOWNLOAD_PAGE)) {
                FragmentDownloads fragmentDownloads = new FragmentDownloads();
                FragmentTransaction ft1 = requireActivity().getSupportFragmentManager().beginTransaction();
                ft1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft1.hide(requireActivity().getSupportFragmentManager().getFragments().get(requireActivity().getSupportFragmentManager().getBackStackEntryCount()));
                ft1.add(R.id.fragment, fragmentDownloads, requireActivity().getString(R.string.downloads));
                ft1.addToBackStack(requireActivity().getString(R.string.downloads));
                ft1.commit();
                Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setTitle(requireActivity().getString(R.string.downloads));
                Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            }
        });

        tv_recent_songs.setOnClickListener(v -> {
            FragmentRecentSongs fragment = new FragmentRecentSongs();
            FragmentTransaction ft1 = requireActivity().getSupportFragmentManager().beginTransaction();
            ft1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft1.hide(requireActivity().getSupportFragmentManager().getFragments().get(requireActivity().getSupportFragmentManager().getBackStackEntryCount()));
            ft1.add(R.id.fragment, fragment, requireActivity().getString(R.string.recently_played));
            ft1.addToBackStack(requireActivity().getString(R.string.recently_played));
            ft1.commit();
            Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setTitle(requireActivity().getString(R.string.recently_played));
            Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        });

        tv_suggest_song.setOnClickListener(v -> startActivity(new Intent(getActivity(), SuggestionActivity.class)));

        tv_subs_plans.setOnClickListener(v -> startActivity(new Intent(getActivity(), SubscriptionActivity.class)));

        tv_transaction.setOnClickListener(v -> startActivity(new Intent(getActivity(), TransactionActivity.class)));

        // The same row reads login or logout, depending on initView, and calls clickLogin in both
        // cases.
        tv_logout.setOnClickListener(v -> methods.clickLogin());

        tv_delete_ac.setOnClickListener(v -> openBottomSheetDeleteAc());

        tv_logged_devices.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), LoggedDevicesActivity.class);
            // Tells LoggedDevicesActivity that it was opened from inside the app.
            intent.putExtra("isFromApp", true);
            startActivity(intent);
        });

        initView();

        return view;
    }

    /**
     * Sets rows to match the stored login state. It can run more than once (from onCreateView and
     * from onResume), so every row it touches is set explicitly in both branches rather than left
     * at its layout default.
     */
    private void initView() {

        if (sharedPref.isLogged() && !sharedPref.getUserID().equals("")) {
            tv_logout.setText(getString(R.string.logout));

            iv_edit.setVisibility(View.VISIBLE);
            tv_email.setVisibility(View.VISIBLE);
            tv_current_subs_plan.setVisibility(View.VISIBLE);
            tv_current_subs_expires.setVisibility(View.VISIBLE);
            tv_delete_ac.setVisibility(View.VISIBLE);
            iv_delete_ac.setVisibility(View.VISIBLE);
            tv_suggest_song.setVisibility(View.VISIBLE);
            iv_suggest.setVisibility(View.VISIBLE);
            tv_fav.setVisibility(View.VISIBLE);
            iv_fav.setVisibility(View.VISIBLE);

            // Subscription, transaction and logged-device rows depend on the global switch as well
            // as on login; setVariables repeats the hidden case after a profile refresh.
            if (Constant.isSubscriptionEnabled) {
                tv_subs_plans.setVisibility(View.VISIBLE);
                iv_subs_plans.setVisibility(View.VISIBLE);
                tv_transaction.setVisibility(View.VISIBLE);
                iv_transaction.setVisibility(View.VISIBLE);
                tv_logged_devices.setVisibility(View.VISIBLE);
                iv_logged.setVisibility(View.VISIBLE);
            } else {
                tv_subs_plans.setVisibility(View.GONE);
                iv_subs_plans.setVisibility(View.GONE);
                tv_transaction.setVisibility(View.GONE);
                iv_transaction.setVisibility(View.GONE);
                tv_logged_devices.setVisibility(View.GONE);
                iv_logged.setVisibility(View.GONE);
            }

            // Shows the stored values at once, so the screen is filled before the server reply
            // arrives.
            tv_name.setText(sharedPref.getUserName());
            tv_email.setText(sharedPref.getUserEmail());

            loadUserProfile(); //for get refresh data

        } else {
            tv_logout.setText(getString(R.string.login));
            iv_edit.setVisibility(View.GONE);
            tv_email.setVisibility(View.GONE);
            tv_current_subs_plan.setVisibility(View.GONE);
            tv_current_subs_expires.setVisibility(View.GONE);
            tv_delete_ac.setVisibility(View.GONE);
            iv_delete_ac.setVisibility(View.GONE);
            tv_suggest_song.setVisibility(View.GONE);
            iv_suggest.setVisibility(View.GONE);
            tv_fav.setVisibility(View.GONE);
            iv_fav.setVisibility(View.GONE);

            tv_subs_plans.setVisibility(View.GONE);
            iv_subs_plans.setVisibility(View.GONE);
            tv_transaction.setVisibility(View.GONE);
            iv_transaction.setVisibility(View.GONE);
            tv_logged_devices.setVisibility(View.GONE);
            iv_logged.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the profile for the stored user ID. The network check happens first, so offline
     * users get a toast and keep the stored values.
     */
    private void loadUserProfile() {
        if (methods.isNetworkAvailable()) {
            String url = "https://music.example/api/v1/profile";
            LoadProfile loadProfile = new LoadProfile(new ProfileListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd(String success, String verifyStatus, String message, String userId, String name, String email, String mobile, String profile) {
                    // The reply can arrive after the fragment has left its activity; then nothing
                    // is stored or shown.
                    if (getActivity() != null) {
                        // Outcomes by code pair: ("1","1") stores the four fields and redraws;
                        // ("1","-2") or ("-2", any) show the invalid-user dialog; "1" with any
                        // other verify code logs out; any other success code shows a server-error
                        // toast.
                        if (success.equals("1")) {
                            if (verifyStatus.equals("1")) {
                                sharedPref.setUserName(name);
                                sharedPref.setUserEmail(email);
                                sharedPref.setUserMobile(mobile);
                                sharedPref.setUserImage(profile);
                                // Runs only after all four fields are stored, because setVariables
                                // reads them back from SharedPref rather than from the callback
                                // arguments.
                                setVariables();
                            } else if (verifyStatus.equals("-2")) {
                                methods.getInvalidUserDialog(message);
                            } else {
                                methods.loadLogout(sharedPref);
                            }
                        } else if (success.equals("-2")) {
                            methods.getInvalidUserDialog(message);
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, methods.getAPIRequest(url, 0, "", "", "", "",
                    "", "", "", "", "", "", "", "",
                    "", sharedPref.getUserID(), "", null));
            // The user ID sits in one fixed position of getAPIRequest's argument list; the other
            // arguments are left empty.
            loadProfile.execute(url);
        } else {
            Toast.makeText(getActivity(), getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Redraws name, e-mail, picture and plan rows from SharedPref. It is public and called both
     * after a profile reply and from onResume when Constant.isUpdate is set.
     */
    public void setVariables() {
        tv_name.setText(sharedPref.getUserName());
        tv_email.setText(sharedPref.getUserEmail());

        // Picasso is only asked to load a non-empty image path; with an empty one the view keeps
        // whatever picture it already shows.
        if (!sharedPref.getUserImage().equals("")) {
            Picasso.get().load(sharedPref.getUserImage()).into(iv_profile);
        }

        if (Constant.isSubscriptionEnabled) {
            if (sharedPref.getIsSubscribed()) {
                // A plan named "Gold" is shown as "Gold " and the second row as the expires_on
                // string, a space, and the stored expiry text.
                tv_current_subs_plan.setText(sharedPref.getSubscriptionPlanName().concat(" "));
                tv_current_subs_expires.setText(getString(R.string.expires_on).concat(" ").concat(sharedPref.getSubscriptionPlanExpireOn()));

                tv_current_subs_plan.setVisibility(View.VISIBLE);
                tv_current_subs_expires.setVisibility(View.VISIBLE);
            } else {
                tv_current_subs_plan.setVisibility(View.GONE);
                tv_current_subs_expires.setVisibility(View.GONE);
                // With no stored subscription the rows stay hidden until the server says
                // otherwise.
                loadCheckUserSubscription();
            }
        } else {
            tv_subs_plans.setVisibility(View.GONE);
            iv_subs_plans.setVisibility(View.GONE);
            tv_transaction.setVisibility(View.GONE);
            iv_transaction.setVisibility(View.GONE);
            tv_logged_devices.setVisibility(View.GONE);
            iv_logged.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses the logout bottom-sheet layout and relabels its title, message and first button for
     * deletion.
     */
    private void openBottomSheetDeleteAc() {
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_logout, null);
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        dialog.setContentView(view);
        // Clearing the sheet container's background lets the layout's own background show through.
        dialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        dialog.show();

        // Views are looked up through the dialog after setContentView, because they belong to the
        // sheet's layout, not to the fragment's view.
        MaterialButton btn_delete = dialog.findViewById(R.id.btn_bottom_logout);
        MaterialButton btn_cancel = dialog.findViewById(R.id.btn_bottom_cancel);
        TextView tv_title = dialog.findViewById(R.id.tv1);
        TextView tv_message = dialog.findViewById(R.id.tv2);

        tv_title.setText(getString(R.string.delete_ac));
        tv_message.setText(getString(R.string.sure_delete_ac));
        btn_delete.setText(getString(R.string.delete));

        btn_delete.setOnClickListener(v -> {
            // The sheet is closed before the request starts, so the progress dialog is the only
            // thing on screen while it runs.
            dialog.dismiss();
            loadDeleteAccount();
        });

        btn_cancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Unlike loadUserProfile, nothing is shown when the network is missing; the plan rows simply
     * stay hidden.
     */
    private void loadCheckUserSubscription() {
        if (methods.isNetworkAvailable()) {
            String url = "https://music.example/api/v1/check_user_plan";
            LoadSubscriptionPlan loadSubscriptionPlan = new LoadSubscriptionPlan(new SubscriptionPlanListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd(String success, String verifyStatus, String message, ArrayList<ItemSubscriptionPlan> arrayListSubsPlan) {
                    // Only a response where both codes are "1" changes anything, and only while
                    // the fragment has its activity, as for the profile. Every other response
                    // leaves the stored plan and the visible rows as they were.
                    if (getActivity() != null && success.equals("1") && verifyStatus.equals("1")) {
                        // Only the first plan in the list is stored, and the subscribed flag is
                        // written as true.
                        sharedPref.setSubscriptionDetails(true, arrayListSubsPlan.get(0).getId(), arrayListSubsPlan.get(0).getTitle(),
                                arrayListSubsPlan.get(0).getAmount(), arrayListSubsPlan.get(0).getExpireOn(),
                                arrayListSubsPlan.get(0).getDeviceLimit(),
                                arrayListSubsPlan.get(0).isAdsOn(), arrayListSubsPlan.get(0).isDownloadOn());

                        // The rows then follow the stored state, in the same way as in
                        // setVariables.
                        if (sharedPref.getIsSubscribed()) {
                            tv_current_subs_plan.setText(sharedPref.getSubscriptionPlanName().concat(" "));
                            tv_current_subs_expires.setText(getString(R.string.expires_on).concat(" ").concat(sharedPref.getSubscriptionPlanExpireOn()));

                            tv_current_subs_plan.setVisibility(View.VISIBLE);
                            tv_current_subs_expires.setVisibility(View.VISIBLE);
                        } else {
                            tv_current_subs_plan.setVisibility(View.GONE);
                            tv_current_subs_expires.setVisibility(View.GONE);
                            loadCheckUserSubscription();
                        }
                    }
                }
            }, methods.getAPIRequest(url, 0, "", "", "", "",
                    "", "", "", "", "", "", "",
                    "", "", sharedPref.getUserID(), "", null));
            // Started with doWork, whereas the profile and delete loaders are started with
            // execute.
            loadSubscriptionPlan.doWork(url);
        }
    }

    private void loadDeleteAccount() {
        if (methods.isNetworkAvailable()) {
            // The answer can come after the fragment has left its activity. The application
            // context outlives it, so the toast and the logout still happen.
            Context context = requireContext().getApplicationContext();
            // The progress dialog is built on the activity context, since a dialog needs a window,
            // while the toasts use the application context captured above.
            ProgressDialog progressDialog = new ProgressDialog(requireContext());
            progressDialog.setMessage(getResources().getString(R.string.deleting));
            // Not cancelable, so the user cannot reach the screen again until onEnd dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();

            String url = "https://music.example/api/v1/account_delete";
            LoadDeleteAccount loadDeleteAccount = new LoadDeleteAccount(new SuccessListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd(String success, String verifyStatus, String message) {
                    // Dismissed first, so the dialog closes whatever the codes are.
                    progressDialog.dismiss();
                    // success other than "1" shows a generic server error. verifyStatus other than
                    // "1" shows the server's own message.
                    if (success.equals("1")) {
                        if (verifyStatus.equals("1")) {
                            Toast.makeText(context, context.getString(R.string.account_del_succ), Toast.LENGTH_SHORT).show();
                            // Logging out clears the local session after the server confirms the
                            // deletion.
                            methods.loadLogout(sharedPref);
                        } else {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }, methods.getAPIRequest(url, 0, "", "", "", "", "",
                    "", "", "", "", "", "", "",
                    "", sharedPref.getUserID(), "", null));

            // The user ID is sent in the same argument position as for the profile request.
            loadDeleteAccount.execute(url);

        } else {
            // Offline, no dialog is shown and no request is sent; only this toast appears.
            Toast.makeText(requireContext(), getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both checks run before super.onResume.
     */
    @Override
    public void onResume() {
        // Rebuilds the rows when the user is now logged in but the e-mail row is still hidden,
        // i.e. the view was last set up for a logged-out user.
        if (sharedPref != null && sharedPref.isLogged() && tv_email != null && tv_email.getVisibility() == View.GONE) {
            initView();
        }
        // The flag is cleared before redrawing, so each update triggers one refresh; setVariables
        // then rereads everything from SharedPref.
        if (Constant.isUpdate) {
            Constant.isUpdate = false;
            setVariables();
        }
        super.onResume();
    }
}
