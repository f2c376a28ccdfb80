/*
 * Runs the in-app purchase flow for one premium entitlement through a single shared BillingManager
 * instance. Construction connects a ServiceSession. When setup reports code 0, the class queries
 * product details for entitlementId, and a matching product starts a purchase query. Purchase
 * lists that arrive in handlePurchasesUpdated or handleRestoredPurchases store the token and order
 * id in AppPreferences, then either acknowledge an unacknowledged purchase or complete it.
 * Failures go through showErrorDialog, which drops the client and reconnects once before it starts
 * showing dialogs. The calledByRestore and pendingPurchase fields decide which branch the purchase
 * callbacks take and whether a restore query runs.
 */
package app.tvstore;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.media.TaskRunnable;
import android.support.v4.media.m_2;

import androidx.appcompat.app.AlertDialog;
import androidx.mediarouter.media.c_2;

import app.AppUtils;
import app.StringUtils;
import app.action.LicenseAction;
import app.action.TaskManager;
import app.connection.AppPreferences;
import app.connection.ListingHelper;
import app.player.DialogHelper;
import app.tasks.BillingListener;
import app.tasks.BillingResult;
import app.tasks.BillingResults;
import app.tasks.BillingSetupListener;
import app.tasks.ConsumeListener;
import app.tasks.ProductDetailsListener;
import app.tasks.DelayedAction;
import app.tasks.ProductDetails;
import app.tasks.PurchaseItem;
import app.tasks.PurchaseList;
import app.tasks.RequestParams;
import app.tasks.ServiceSession;
import app.tasks.ServiceTask;
import app.tasks.SessionCallback;
import app.tasks.SessionListener;
import app.tasks.SkuBuilder;
import app.transfer.DismissListener;
import app.util.DateUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzu;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class BillingManager implements BillingSetupListener, ConsumeListener, SessionCallback, BillingListener, SessionListener, ProductDetailsListener {

    /**
     * Shared instance, built on the first getInstanceWithOptions call and reused by every later
     * call.
     */
    public static BillingManager instance = null;
    /**
     * Replaced by each non-null activity passed to getInstanceWithOptions; used as the context for
     * preferences, dialogs and the client.
     */
    public Activity activity = null;
    public int retryCount = 0;
    /**
     * Lets showErrorDialog reconnect once instead of showing a dialog; the first error clears it
     * and nothing in this class sets it back to true.
     */
    public boolean retryAllowed = true;
    /**
     * While true, restorePurchases skips its query; completePurchase, clearPending and
     * showErrorDialog all reset it to false.
     */
    public boolean pendingPurchase = false;
    /**
     * Null until connect builds it; showErrorDialog sets it to null so that connect builds a fresh
     * one.
     */
    public ServiceSession billingClient;
    public final String entitlementId;
    /**
     * Set by handleProductDetails when a product with entitlementId arrives; until then it stays
     * null.
     */
    public ProductDetails productDetails;
    /**
     * Selects the branch in handleRestoredPurchases and is reset to false there when true; every
     * getInstanceWithOptions call overwrites it.
     */
    public boolean calledByRestore;

    /**
     * connect runs at once, so a null activity makes construction throw IllegalArgumentException.
     */
    public BillingManager(Activity activity) {
        this.activity = activity;
        this.entitlementId = "de.zenrotec.dreamepg.tv.tvh.player.premium.entitlement";
        connect();
    }

    public static BillingManager getInstance(Activity activity) {
        // Passing false for calledByRestore means a plain getInstance call clears a restore flag
        // left by an earlier call.
        return getInstanceWithOptions(activity, false, false);
    }

    /**
     * A first call builds the instance, which connects it. Later calls swap in a non-null
     * activity, reconnect when the client is null, or start restorePurchases when the client is
     * ready and doAck is set. doAck does nothing on the first call or while the client is not
     * ready.
     */
    public static BillingManager getInstanceWithOptions(Activity activity, boolean doAck, boolean calledByRestore) {
        if (instance == null) {
            log("B: getInstance singleton is null");
            instance = new BillingManager(activity);
        } else {
            if (activity != null)
                instance.activity = activity;

            if (instance.billingClient == null) {
                log("B: client is null");

                instance.connect();
            } else {
                if (instance.billingClient.isReady()) {
                    if (doAck) {
                        log("B: restore");

                        instance.restorePurchases();
                    }
                }
            }
        }

        instance.calledByRestore = calledByRestore;

        return instance;
    }

    /**
     * Returns a() when it holds non-blank text; otherwise it builds a fallback from the
     * purchaseTime field, e.g. a purchaseTime of 123456 gives "TIME: 123456".
     */
    public static String getOrderId(Purchase purchase) {
        if (purchase.a() != null && purchase.a().trim().length() > 0)
            return purchase.a();
        else
            return "TIME: " + purchase.c.optLong("purchaseTime");
    }

    /**
     * Maps raw purchaseState to this class's codes: 4 gives 2; any other value, or a missing field
     * through the default 1, gives 1. Callers treat 1 as purchased and anything else as pending.
     */
    public static int getPurchaseStatus(Purchase purchase) {
        if (purchase.c.optInt("purchaseState", 1) == 4) {
            return 2;
        }
        return 1;
    }

    public static void log(String msg) {
        if (AppUtils.isLogEnabled())
            AppUtils.log(msg, false, false, false);
    }

    /**
     * The boolean preference is set before BUY_COMPLETE is sent, so the event goes out only once
     * per stored preferences; every call clears pendingPurchase.
     */
    public final void completePurchase() {
        log("B: Complete");

        boolean flagSet = AppPreferences.init(activity).getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false);

        if (!flagSet) {
            AppPreferences.init(activity).setBoolean("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", true);

            AppUtils.getHelper(activity).sendEvent(null, "BUY_COMPLETE");
        }

        pendingPurchase = false;
    }

    /**
     * Builds the client only when none exists and starts a connection only when it is not ready,
     * so calling this repeatedly is harmless; the setup result is reported back to this object.
     */
    public final void connect() {
        if (billingClient == null) {
            log("B: connect 1");

            if (activity == null) throw new IllegalArgumentException("Please provide a valid Context.");
            billingClient = new ServiceSession(this.activity, this);
        }

        if (!billingClient.isReady()) {
            log("B: connect 2");

            billingClient.startConnection(this);
        }
    }

    // Response codes: 0 = OK, 1 = user cancelled, 7 = item already owned
    @Override
    public final void handleAcknowledgeResult(BillingResult billingResult) {
        // Codes 0 and 7 both count as success; any other code is passed to showErrorDialog with
        // the prefix "3 - ", e.g. code 6 gives "3 - 6".
        log("B: Acknowledge result " + (billingResult != null ? billingResult.responseCode : ""));

        if (billingResult.responseCode == 0 || billingResult.responseCode == 7) {
            completePurchase();
        } else {
            showErrorDialog("3 - " + billingResult.responseCode, billingResult.debugMessage);
        }
    }

    @Override
    public final void handleSetupFinished(BillingResult result) {
        // Any code other than 0 is only logged, so this method never retries a failed setup.
        log("B: setup finished " + (result != null ? result.responseCode : ""));

        if (result.responseCode == 0) {
            log("B: READY");

            // Ready: query the product details
            log("B: Query");

            if (this.billingClient != null) {

                DelayedAction paramsBuilder = new DelayedAction((c_2) null);

                // Describes the single entitlement as an in-app product; the checks below reject a
                // missing id, an empty list and mixed product types.
                SkuBuilder item = new SkuBuilder(0);
                String productId = item.productId = this.entitlementId;
                item.productType = "inapp";

                if (productId == null) {
                    throw new IllegalArgumentException("Product id must be provided.");
                }

                zzu productList = zzu.zzj(java.util.Collections.singletonList(new PurchaseItem(item)));

                if (productList == null || productList.isEmpty()) {
                    throw new IllegalArgumentException("Product list cannot be empty.");
                }

                // Collects distinct product types, ignoring play_pass_subs; more than one type
                // rejects the request. With the single inapp item built here, the set holds one
                // entry.
                HashSet<String> productTypes = new HashSet<>();
                ListIterator iterator = productList.listIterator(0);
                while (iterator.hasNext()) {
                    PurchaseItem product = (PurchaseItem) iterator.next();
                    if (!"play_pass_subs".equals(product.type)) {
                        productTypes.add(product.type);
                    }
                }

                if (productTypes.size() > 1) {
                    throw new IllegalArgumentException("All products should be of the same product type.");
                }

                paramsBuilder.value = zzu.zzj(productList);
                PurchaseList params = new PurchaseList(paramsBuilder);

                // Each failure path below passes an empty list to handleProductDetails, which
                // finds no match and leaves productDetails unchanged.
                ServiceSession client = this.billingClient;
                if (!client.isReady()) {
                    m_2 logger = client.logger;
                    BillingResult disconnected = BillingResults.SERVICE_DISCONNECTED;
                    logger.B(DateUtils.createLogEntry(2, 7, disconnected));
                    handleProductDetails(disconnected, new ArrayList<>());
                } else if (!client.productDetailsSupported) {
                    zzb.zzj("BillingClient", "Querying product details is not supported.");
                    m_2 logger = client.logger;
                    BillingResult notSupported = BillingResults.PRODUCT_DETAILS_NOT_SUPPORTED;
                    logger.B(DateUtils.createLogEntry(20, 7, notSupported));
                    handleProductDetails(notSupported, new ArrayList<>());
                } else if (client.runAsync(new ServiceTask(client, params, this, 0), 30000L, new TaskRunnable(client, this, 1, 0), client.getResultHandler()) == null) {
                    BillingResult connectionResult = client.getConnectionResult();
                    client.logger.B(DateUtils.createLogEntry(25, 7, connectionResult));
                    handleProductDetails(connectionResult, new ArrayList<>());
                }
            }
        }
    }

    @Override
    public final void handleProductDetails(BillingResult billingResult, ArrayList list) {
        log("B: Received details");

        // Only codes 0 and 7 are searched. The first product whose id equals entitlementId is
        // stored, starts restorePurchases, and ends the loop. If nothing matches, no query starts.
        if (billingResult.responseCode == 0 || billingResult.responseCode == 7) {
            for (ProductDetails product : (ArrayList<ProductDetails>) list) {
                if (product.productId.equals(this.entitlementId)) {
                    this.productDetails = product;
                    log("B: details found " + product.productId + "/" + product.name);

                    restorePurchases();
                    return;
                } else {
                    log("B: details unknown " + product.productId + "/" + product.name);
                }
            }
        }
    }

    @Override
    public final void handlePurchaseHistory(List purchases) {
        // Only logs the records; a null list logs an empty count and does nothing else.
        log("B: HISTORY: " + (purchases != null ? purchases.size() : ""));

        if (purchases != null) {
            Iterator iterator = purchases.iterator();
            while (iterator.hasNext()) {
                PurchaseHistoryRecord record = (PurchaseHistoryRecord) iterator.next();
                log("B: onPurchaseHistoryResponse " + record.a);
            }
        }
    }

    @Override
    public final void handlePurchasesUpdated(BillingResult billingResult, List purchases) {
        log("B: Updated: Response code " + billingResult.responseCode + " Purchases: " + (purchases != null ? purchases.size() : null) + " calledByRestore: false");

        // Success needs code 0 or 7, a non-null list and a client. A code 7 with a null list or
        // null client falls through to the code-7 branch further down and completes directly.
        if ((billingResult.responseCode == 0 || billingResult.responseCode == 7) && purchases != null && billingClient != null) {
            boolean owned = (billingResult.responseCode == 7);

            log("B: Process " + purchases.size());

            boolean validPurchase = false;

            // When ListingHelper reports a purchase, the list is checked for a purchased
            // entitlement. If one is found, INVALID_VERSION is cleared. If not, a license action
            // is queued whose kind, OC_AO or OC_I, depends on the ALREADY_OWNED preference.
            if (ListingHelper.getInstance().isPurchased()) {
                Iterator iterator = purchases.iterator();
                while (iterator.hasNext()) {
                    Purchase purchase = (Purchase) iterator.next();

                    purchase.c();

                    // A purchase is valid only when c() contains entitlementId and its state maps
                    // to 1; any one such purchase is enough.
                    if (purchase.c().contains(this.entitlementId) && 1 == getPurchaseStatus(purchase)) {
                        log("B: Valid");

                        validPurchase = true;
                    }
                }

                if (validPurchase) {
                    AppPreferences.getInstance().setBoolean("INVALID_VERSION", false);
                } else {
                    if (AppPreferences.getInstance().getBoolean2("ALREADY_OWNED", false)) {
                        TaskManager.getInstance(activity).addTask(new LicenseAction("OC_AO", 5,
                                "AO_" + MainActivityTV.DEFAULT_TIMEOUT, AppUtils.getHelper(activity).getAndroidId(), StringUtils.getSerialNumber(),
                                AppPreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false), true));
                    } else {
                        // The stored token is emptied before the OC_I action is queued.
                        AppPreferences.init(activity).setString("PURCHASE_TOKEN", "");
                        TaskManager.getInstance(activity).addTask(new LicenseAction("OC_I", 5,
                                "I_" + MainActivityTV.DEFAULT_TIMEOUT, AppUtils.getHelper(activity).getAndroidId(), StringUtils.getSerialNumber(),
                                AppPreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false), false));
                    }
                }
            } else if (owned) {
                log("B: OWNED");

                // An already-owned response without a ListingHelper purchase stores a placeholder
                // token and sets ALREADY_OWNED, which on later calls sends the branch above to the
                // OC_AO action.
                AppPreferences.init(activity).setString("PURCHASE_TOKEN", "GPA.ALREADY_OWNED");
                AppPreferences.getInstance().setBoolean("BLKD", false);
                AppPreferences.getInstance().setBoolean("ALREADY_OWNED", true);

                completePurchase();
            }

            // This second pass runs in every success case. The first entitlement purchase in state
            // 1 stores its string form and order id, then acknowledges or completes, and the
            // method returns, so later purchases are not examined.
            Iterator iterator = purchases.iterator();
            while (iterator.hasNext()) {
                Purchase purchase = (Purchase) iterator.next();

                log("B: Purchase: " + purchase.toString());

                purchase.c();

                if (purchase.c().contains(this.entitlementId)) {
                    int state = getPurchaseStatus(purchase);
                    log("B: State: " + state);

                    if (1 == getPurchaseStatus(purchase)) {
                        AppPreferences.init(activity).setString("PURCHASE_TOKEN", purchase.toString());
                        AppPreferences.init(activity).setString("ORDER_ID", getOrderId(purchase));
                        AppPreferences.getInstance().setBoolean("BLKD", false);

                        // Acknowledge the purchase if it hasn't already been acknowledged.
                        if (!purchase.c.optBoolean("acknowledged", true)) {
                            log("B: Acknowledging");

                            // A missing acknowledged field counts as acknowledged through the
                            // default true, so only an explicit false reaches this point; the
                            // acknowledgement result is reported back to this object.
                            String token = purchase.b();

                            if (token == null) {
                                throw new IllegalArgumentException("Purchase token must be set");
                            }

                            RequestParams params = new RequestParams(1);
                            params.value = token;
                            billingClient.acknowledgePurchase(params, this);
                            return;
                        } else {
                            completePurchase();
                            return;
                        }
                    } else {
                        // A non-1 state is only logged and the loop moves on, so a pending
                        // entitlement neither completes nor raises an error.
                        log("B: Pending state " + getPurchaseStatus(purchase));
                    }
                }
            }
        } else if (billingResult.responseCode == 1) {
            // Cancellation is only logged: no dialog and no reconnect.
            log("B: User cancelled");
        } else if (billingResult.responseCode == 7) {
            completePurchase();
        } else {
            log("B: ERROR: " + billingResult.responseCode);

            // The message packs the code, whether a client exists (1 or 0) and the list size, e.g.
            // code 6 with a client and 2 purchases gives "2 - Response code: 6 BC: 1 P: 2".
            showErrorDialog("2 - Response code: " + billingResult.responseCode + " BC: " + (billingClient != null ? "1" : "0") + " P: " + (purchases != null ? purchases.size() : "0"), billingResult.debugMessage);
        }
    }

    @Override
    public final void handleRestoredPurchases(List purchases) {
        if (calledByRestore) {
            calledByRestore = false;

            // The first state-1 purchase stores its order id and ends the search. With no state-1
            // purchase, which includes a null or empty list, the U_ license action is queued.
            boolean isVerified = false;

            if (purchases != null) {
                Iterator iterator = purchases.iterator();
                while (iterator.hasNext()) {
                    Purchase purchase = (Purchase) iterator.next();
                    int purchaseState = getPurchaseStatus(purchase);

                    if (1 == getPurchaseStatus(purchase)) {
                        String token = purchase.b();
                        String orderId = purchase.a();

                        AppPreferences.init(activity).setString("ORDER_ID", getOrderId(purchase));

                        isVerified = true;

                        break;
                    }
                }
            }

            if (!isVerified) {
                TaskManager.getInstance(activity).addTask(new LicenseAction("U_" + MainActivityTV.DEFAULT_TIMEOUT_COPY, AppUtils.getHelper(activity).getAndroidId(), StringUtils.getSerialNumber(), AppPreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false)));
            }
        } else {
            // Unlike handlePurchasesUpdated, this walks every state-1 purchase without checking
            // the product id and without returning early. Each purchase overwrites the token and
            // order id, so the last one wins, and each may acknowledge or complete.
            log("B: ACK Start");
            if (purchases != null) {
                try {
                    Iterator iterator = purchases.iterator();
                    while (iterator.hasNext()) {
                        Purchase purchase = (Purchase) iterator.next();

                        log("B: PURCHASE: ACKNOWLEGDED: " + purchase.toString() + " " + purchase.c.optBoolean("acknowledged", true));

                        if (1 == getPurchaseStatus(purchase)) {
                            AppPreferences.init(activity).setString("PURCHASE_TOKEN", purchase.toString());
                            AppPreferences.init(activity).setString("ORDER_ID", getOrderId(purchase));

                            if (!purchase.c.optBoolean("acknowledged", true)) {
                                log("B: Acknowledging purchase");
                                String token = purchase.b();

                                if (token == null) {
                                    throw new IllegalArgumentException("Purchase token must be set");
                                }

                                RequestParams params = new RequestParams(1);
                                params.value = token;

                                billingClient.acknowledgePurchase(params, this);
                            } else {
                                completePurchase();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including the missing-token IllegalArgumentException, stops
                    // the loop for the remaining purchases and is only logged.
                    AppUtils.logError("B: ERROR: Exception", e);
                }
            }
        }
    }

    public final void clearPending() {
        pendingPurchase = false;
    }

    /**
     * Starts the same in-app purchase query as restorePurchases but ignores pendingPurchase. When
     * logging is on, it also requests purchase history, and its failure paths call
     * handlePurchaseHistory with null. A missing or unready client shows error "4 - Response code:
     * 0" instead.
     */
    public final void restoreDialog() {
        log("B: RESTORE DIALOG");

        if (billingClient != null && billingClient.isReady()) {
            RequestParams builder = new RequestParams(4);
            builder.value = "inapp";
            billingClient.queryPurchasesAsync(new RequestParams(builder), this);

            if (AppUtils.isLogEnabled()) {
                ServiceSession client = this.billingClient;
                if (!client.isReady()) {
                    client.logger.B(DateUtils.createLogEntry(2, 11, BillingResults.SERVICE_DISCONNECTED));
                    handlePurchaseHistory(null);
                } else if (client.runAsync(new ServiceTask(client, "inapp", this, 4), 30000L, new TaskRunnable(client, this, 2, 0), client.getResultHandler()) == null) {
                    BillingResult connectionResult = client.getConnectionResult();
                    client.logger.B(DateUtils.createLogEntry(25, 11, connectionResult));
                    handlePurchaseHistory(null);
                }
            }
        } else {
            showErrorDialog("4 - Response code: 0", "");
        }
    }

    /**
     * Only logs when the client is missing, not ready, or a purchase is pending; otherwise it
     * starts an in-app purchase query.
     */
    public final void restorePurchases() {
        log("B: RESTORE");

        if (billingClient != null && billingClient.isReady() && !pendingPurchase) {
            RequestParams builder = new RequestParams(4);
            builder.value = "inapp";
            billingClient.queryPurchasesAsync(new RequestParams(builder), this);
        } else {
            log("B: RESTORE IGNORED " + pendingPurchase);
        }
    }

    /**
     * The first error in the instance's life nulls the client and reconnects, which reruns setup
     * and the product query without showing anything; every later error shows a dialog.
     * pendingPurchase is cleared in both cases.
     */
    public final void showErrorDialog(String responseCode, String debugMessage) {
        pendingPurchase = false;

        log("B: ERROR: Dialog " + responseCode + " Details: " + debugMessage);

        if (retryAllowed) {
            retryAllowed = false;

            log("B: Error purchasing: RETRY");
            billingClient = null;
            connect();
        } else {
            // The AlertDialog is used only when none of the four build flags is set; otherwise
            // DialogHelper shows the same title and message with an OK button.
            if (!AppUtils.getHelper(activity).isAmazonBuild && !AppUtils.getHelper(activity).isKindleBuild && !AppUtils.getHelper(activity).isSamsungBuild && !AppUtils.getHelper(activity).isHuaweiBuild) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppUtils.getHelper(activity).getDialogTheme());

                builder.setTitle(R.string.store_na_title);
                builder.setMessage(activity.getString(R.string.store_na_msg) + "\nDetails: " + responseCode);

                // Set up the buttons
                builder.setPositiveButton(R.string.ok, null);

                builder.setCancelable(false);

                Dialog dialog = builder.create();

                // Any exception from attaching the dismiss listener or showing the dialog is
                // swallowed, so an error report never throws from here.
                try {
                    dialog.setOnDismissListener(new DismissListener(this, 2));
                    dialog.show();
                } catch (Exception e) {
                    // ignore
                }
            } else {
                DialogHelper.showWithTexts(activity, activity.getString(R.string.store_na_title), activity.getString(R.string.store_na_msg) + "\nDetails: " + responseCode, "OK", null, null, null);
            }
        }
    }
}
