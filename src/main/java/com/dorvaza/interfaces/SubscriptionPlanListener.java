/*
 * Start and end callbacks; LoadSubscriptionPlan ends with outcome, verdict, message and the parsed
 * plans.
 */
package com.dorvaza.interfaces;

import com.dorvaza.item.ItemSubscriptionPlan;

import java.util.ArrayList;

public interface SubscriptionPlanListener {
    void onStart();

    void onEnd(String success, String verifyStatus, String message, ArrayList<ItemSubscriptionPlan> arrayListSubsPlan);
}
