/*
 * Calls the payment loaders directly against StubServer, each through end(), which passes a proxy
 * listener and returns the arguments of onEnd. Every request is built by the app's getAPIRequest,
 * with only plan id, payment id and payment mode varying. The tests follow one path: keys for each
 * payment mode, a Braintree checkout that yields a transaction id only once paid, adding that
 * transaction, and reading the plan back.
 */
package com.dorvaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dorvaza.asyncTask.LoadAddTransaction;
import com.dorvaza.asyncTask.LoadBraintreeCheckout;
import com.dorvaza.asyncTask.LoadGenerateKeys;
import com.dorvaza.asyncTask.LoadSubscriptionPlan;
import com.dorvaza.interfaces.AddTransactionListener;
import com.dorvaza.interfaces.BraintreeCheckoutListener;
import com.dorvaza.interfaces.GenerateKeysListener;
import com.dorvaza.interfaces.SubscriptionPlanListener;
import com.dorvaza.item.ItemSubscriptionPlan;
import com.dorvaza.utils.Methods;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.List;

import okhttp3.RequestBody;

/** The public payment calls, as a payment screen would make them. */
public class PaymentTest extends StubTestBase {

    private static final String API = "https://music.example/api/v1/";

    private static RequestBody body(String planId, String paymentId, String paymentMode) {
        // The fixed "1" argument is expected to reach StubServer as the user id, since
        // add_transaction refuses a request whose user it cannot find.
        return new Methods(RuntimeEnvironment.getApplication()).getAPIRequest("", 0, "", "", "", "", "", "", "",
                "", "", "", planId, paymentId, paymentMode, "1", "", null);
    }

    /** Which of the seven keys came back. */
    private static String keys(String mode) throws Exception {
        // onEnd argument 1 is the success code and arguments 3 to 9 hold the seven keys, each
        // written as k when set and - when null; Razorpay, for example, fills only the first key,
        // which gives "1:k------".
        Object[] end = end(GenerateKeysListener.class, l -> new LoadGenerateKeys(l, body("", "", mode)).doWork(API + "generate_keys", mode));
        StringBuilder filled = new StringBuilder(end[1] + ":");
        for (int i = 3; i < 10; i++) {
            filled.append(end[i] == null ? '-' : 'k');
        }
        return filled.toString();
    }

    private static Object[] checkout() throws Exception {
        return end(BraintreeCheckoutListener.class, l -> new LoadBraintreeCheckout(l, body("2", "", "")).doWork(API + "braintree_checkout"));
    }

    private static Object[] addTransaction(String paymentId) throws Exception {
        return end(AddTransactionListener.class, l -> new LoadAddTransaction(l, body("1", paymentId, "")).doWork(API + "add_transaction"));
    }

    @Test
    public void eachPaymentModeGetsOnlyItsOwnKeys() throws Exception {
        assertEquals("1:-----k-", keys("Paypal"));
        // Stripe fills four keys, because StubServer answers it with an id, a secret token, an
        // ephemeral key and a customer; an unknown mode gets "0" and no keys.
        assertEquals("1:-kkkk--", keys("Stripe"));
        assertEquals("1:k------", keys("Razorpay"));
        assertEquals("1:------k", keys("PayUMoney"));
        assertEquals("0:-------", keys("Cash"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void paidCheckoutThenAddTransactionStoresThePlan() throws Exception {
        // Before setPaid, checkout answers "0" with an empty id, and a payment id that StubServer
        // never issued is refused.
        assertArrayEquals(new Object[]{"1", "0", "Payment not completed", ""}, checkout());
        assertArrayEquals(new Object[]{"1", "0", "Transaction refused", ""}, addTransaction("txn_never_issued"));

        stub.setPaid(true);
        // The paid checkout puts its transaction id in onEnd argument 3, and StubServer accepts
        // that id once; the expected expiry is today plus the 30 days of plan 1.
        Object[] paid = checkout();
        assertEquals("1", paid[1]);
        String expiry = LocalDate.now().plusDays(30).toString();
        assertArrayEquals(new Object[]{"1", "1", "Transaction added", expiry}, addTransaction((String) paid[3]));

        // check_user_plan now finds plan 1 unexpired, so the first plan in the list is Monthly
        // with the new expiry.
        Object[] plan = end(SubscriptionPlanListener.class, l -> new LoadSubscriptionPlan(l, body("", "", "")).doWork(API + "check_user_plan"));
        ItemSubscriptionPlan current = ((List<ItemSubscriptionPlan>) plan[3]).get(0);
        assertEquals("Monthly", current.getTitle());
        assertEquals(expiry, current.getExpireOn());
    }

    @Test
    public void answerWithoutAppKeyReportsFailure() throws Exception {
        // When every answer is {}, the first onEnd argument is "0" rather than "1".
        serve("{}");
        assertEquals("0", addTransaction("txn_1")[0]);
    }
}
