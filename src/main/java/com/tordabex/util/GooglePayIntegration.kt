/*
 * Wraps the Play Billing client to sell one subscription product and one-time in-app products,
 * then acknowledge, server-validate and consume them. Construction connects the client and, once
 * it is connected, loads the subscription's details and offers into fields that
 * startBuyByGooglePay later matches against a tariff's googleSku. Purchases reported through the
 * single updates listener are acknowledged. After a successful acknowledgement the app is notified
 * by broadcast, and the tariff list decides whether the product is validated and consumed or the
 * user's subscriptions are re-synced with the server.
 */
package com.tordabex.util

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.tordabex.model.Package
import com.tordabex.network.repository.UserRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GooglePayIntegration(
    val appSession: AppSession,
    val userRepository: UserRepository,
    val context: Context,
    val tariffs: List<Package>,
) {
    /**
     * Offers of the loaded subscription product, filled by querySkuDetailsAsync. It may become
     * null if the product reports no offers. Until the load succeeds, startBuyByGooglePay finds
     * nothing and does nothing.
     */
    private var googlePackages: List<ProductDetails.SubscriptionOfferDetails>? = emptyList()
    private var googleProductDetails = listOf<ProductDetails>()

    /**
     * Built once in init. Every call below goes through ?. so that it is skipped if the client is
     * null.
     */
    var billingClient: BillingClient? = null
    private val purchasesUpdatedListener: PurchasesUpdatedListener

    init {
        purchasesUpdatedListener =
            PurchasesUpdatedListener { billingResult, purchases ->
                if(purchases != null && purchases[0].purchaseState == Purchase.PurchaseState.PURCHASED) {
                    acknowledge(purchases[0])
                }
            }

        // This listener receives the outcome of every launchBillingFlow started by either purchase
        // method.
        billingClient = BillingClient.newBuilder(context)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()

        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                    // Offers are loaded only on a successful setup. On failure the fields stay
                    // empty, so subscription purchases cannot start.
                    querySkuDetailsAsync("matreshka_subs")
                }
            }
            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * One-time product flow. It first fetches details for the id as INAPP, then launches billing
     * with the first result and no offer token. The outcome arrives in purchasesUpdatedListener,
     * not here.
     */
    fun startBuyByGooglePayProduct(id: String, activity: Activity) {

        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(id)
                .setProductType(BillingClient.ProductType.INAPP)
                .build())

        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build()


        billingClient?.queryProductDetailsAsync(
            queryProductDetailsParams
        ) { billingResult: BillingResult, productDetailsList: MutableList<ProductDetails> ->
            if(billingResult.responseCode == BillingClient.BillingResponseCode.OK && productDetailsList.size > 0) {

                val productDetailsParamsList =
                    listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetailsList[0])
                            .build()
                    )

                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build()

                billingClient?.launchBillingFlow(activity, billingFlowParams)
            }
        }
    }

    fun startBuyByGooglePay(tariff: Package, activity: Activity) {
        // Matches the offer's basePlanId to the tariff's googleSku. For example, googleSku
        // "monthly" selects the first offer whose basePlanId is "monthly".
        val selectedOffer = googlePackages?.find { it.basePlanId == tariff.googleSku }

        // If the details are not yet loaded or no offer matches, the call returns silently with no
        // flow launched.
        if(googleProductDetails.isNotEmpty() && selectedOffer != null) {
            val productDetailsParamsList =
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(googleProductDetails[0])
                        .setOfferToken(selectedOffer.offerToken)
                        .build()
                )

            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

            billingClient?.launchBillingFlow(activity, billingFlowParams)
        }
    }

    private fun acknowledge(purchase: Purchase) {
        // The acknowledgement is started from an IO coroutine. Its result still comes back through
        // the listener callback below.
        CoroutineScope(Dispatchers.IO).launch {
            val acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()

            billingClient?.acknowledgePurchase(acknowledgePurchaseParams) { ack ->
                if(ack.responseCode == BillingClient.BillingResponseCode.OK) {

                    // Sent only after a successful acknowledgement and limited to this app's
                    // package, so only this app's receivers see it.
                    val sendIntent = Intent("GOOGLE_SUB_BOUGHT")
                    sendIntent.setPackage(context.packageName)
                    context.sendBroadcast(sendIntent)

                    // The purchase's first product id is compared with each tariff's googleSku. No
                    // match sends the flow to the subscription sync.
                    val tariff = tariffs.find { it.googleSku == purchase.products[0] }

                    // Purchases without a matching tariff are synced as subscriptions
                    if(tariff != null) {
                        // A matched tariff whose inAppPurchase is not true gets neither validation
                        // nor consumption.
                        if(tariff.inAppPurchase == true) {
                            CoroutineScope(Dispatchers.IO).launch {
                                userRepository.validateGooglePayPurchase(
                                    purchase.purchaseToken,
                                    purchase.products[0],
                                    appSession.token!!
                                )
                                // Consumption runs only after validateGooglePayPurchase returns.
                                // If that call throws, the coroutine ends and the token is never
                                // consumed.
                                consumeProduct(purchase.purchaseToken)
                            }
                        }
                    } else {
                        syncGooglePaySubscription()
                    }
                }
            }
        }
    }

    /**
     * Consumes a purchase token so that the same in-app product can be bought again. The
     * listener's result is not acted on.
     */
    fun consumeProduct(token: String) {
        val consumeParam = ConsumeParams.newBuilder().setPurchaseToken(token).build()

        val consumeListener = ConsumeResponseListener { billingResult, purchaseToken ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            }
        }
        billingClient?.let { it.consumeAsync(consumeParam, consumeListener) }
    }

    fun syncGooglePaySubscription() {
        val purchasesResponseListener =
            PurchasesResponseListener { billingResult, purchaseList ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    if(purchaseList.size > 0) {
                        CoroutineScope(Dispatchers.IO).launch {
                            try {
                                // Only the last purchase in the returned list is validated. For
                                // example, with three active subscriptions, index 2 is sent.
                                val purchase = purchaseList[purchaseList.size - 1].purchaseToken
                                userRepository.validateGooglePaySub(purchase, appSession.token!!)
                                val sendIntent = Intent("GOOGLE_SUB_SYNC")
                                sendIntent.setPackage(context.packageName)
                                context.sendBroadcast(sendIntent)
                            } catch(err: Exception) {
                                err.printStackTrace()
                            }
                        }
                    }
                }
            }

        // Asks for the user's current SUBS purchases; the result is handled by the listener above.
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()

        billingClient?.queryPurchasesAsync(params, purchasesResponseListener)
    }

    /**
     * Loads details for the single subscription product id it is given, as type SUBS.
     */
    private fun querySkuDetailsAsync(skuList: String) {
        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(skuList)
                .setProductType(BillingClient.ProductType.SUBS)
                .build())

        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(
                productList
            )
            .build()


        billingClient?.queryProductDetailsAsync(queryProductDetailsParams) {
                billingResult,
                skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList.size > 0) {
                // Only the first returned product is kept, wrapped in a one-element list that
                // startBuyByGooglePay reads at index 0.
                googleProductDetails = listOf(skuDetailsList[0])
                googlePackages = skuDetailsList[0].subscriptionOfferDetails
            }
        }
    }

}
