/*
 * Implements the billing AIDL interface by checking arguments, calling the store API through
 * service.doPost, and converting its JSON replies into Bundles keyed by RESPONSE_CODE and list
 * names. Invalid arguments give code 5. A network exception, a null or empty reply, or unparseable
 * JSON gives code 6. getBuyIntent makes no network call: it packs the request into a PendingIntent
 * whose extras PurchaseDialogActivity reads. getPurchases and consumePurchase also send the stored
 * token, advertising id and account id taken from the service.
 */
package us.fc2.app.vending;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.fc2.app.AppStore;
import us.fc2.app.vending.entity.Purchase;
import us.fc2.app.vending.entity.Sku;
import us.fc2.app.vending.response.BaseResponse;
import us.fc2.app.vending.response.GetPurchasesResponse;
import us.fc2.app.vending.response.GetSkuDetailsResponse;
import us.fc2.vending.billing.IInAppBillingService;

class InAppBillingStub extends IInAppBillingService.Stub {

    /**
     * Supplies both the HTTP helper and the stored credentials; it also gives getBuyIntent the
     * application context for its PendingIntent.
     */
    final InAppBillingService service;

    InAppBillingStub(InAppBillingService service){
        this.service = service;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        Log.d("InAppBillingService", "+ isBillingSupported(int, String, String)");
        Log.d("InAppBillingService", "  API Version: " + apiVersion + "\nPackage Name: " + packageName + "\nType: " + type);

        int result;
        // Checks run top to bottom: apiVersion 2 with any type gives 5, apiVersion 3 with "inapp"
        // gives 0, "subs" gives 3, and any other type gives 5.
        if (TextUtils.isEmpty(packageName) || apiVersion < 3) {
            result = 5;
        } else if("inapp".equals(type)){
            result = 0;
        } else if("subs".equals(type)){

            // subscriptions are not supported
            result = 3;
        }else{
            result = 5;
        }

        return result;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skuDetails) {
        Log.d("InAppBillingService", "+ getSkuDetails(int, String, String, Bundle)");

        Bundle result = new Bundle();
        // The checks run in order and only the first failing one sets code 5; a null Bundle or one
        // without ITEM_ID_LIST is rejected before the list is read.
        if (TextUtils.isEmpty(packageName)) {
            Log.e("InAppBillingService", "  Input Error: Non empty/null argument expected for packageName.");
            result.putInt("RESPONSE_CODE", 5);
        } else if (TextUtils.isEmpty(type)) {
            Log.e("InAppBillingService", "  Input Error: Non empty/null argument expected for type.");
            result.putInt("RESPONSE_CODE", 5);
        } else if(skuDetails == null || !skuDetails.containsKey("ITEM_ID_LIST")){
            result.putInt("RESPONSE_CODE", 5);
        }
        else {
            ArrayList<String> productIds = skuDetails.getStringArrayList("ITEM_ID_LIST");
            // An empty ID list returns 5 without making a network call.
            if(productIds.size() == 0){
                result.putInt("RESPONSE_CODE", 5);
                Log.w("InAppBillingService", "  Nothing to do because there are no SKUs.");
            }else {

                Uri.Builder builder = AppStore.getApiUri().buildUpon();
                builder.appendQueryParameter("m", "getSkuDetails");
                String url = builder.build().toString();

                // Only the package name is sent, so the server's reply covers that whole package;
                // the loop below keeps just the requested IDs.
                Map<String, String> body = new HashMap();
                body.put("packageName", packageName);

                Map<String, String> header = new HashMap();
                header.put("Content-Type", "application/x-www-form-urlencoded");

                String response = null;
                try {
                    // An IOException returns code 6 at once and skips the parsing below.
                    response = service.doPost(url, body, header);
                } catch (IOException e) {
                    e.printStackTrace();
                    result.putInt("RESPONSE_CODE", 6);
                    return result;
                }
                // A null from doPost, meaning a non-200 status, also lands here and gives code 6.
                if (TextUtils.isEmpty(response)) {
                    Log.w("InAppBillingService", "  getSkuDetails : empty response");
                    result.putInt("RESPONSE_CODE", 6);
                }else {

                    Log.d("InAppBillingService", "  getSkuDetails response : " + response);

                    try {
                        Gson gson = new Gson();
                        GetSkuDetailsResponse purchaseResponse = gson.fromJson(response, GetSkuDetailsResponse.class);
                        List<Sku> skuList = purchaseResponse.getSkuArray();

                        ArrayList<String> detailsJson = new ArrayList<String>();
                        for (Sku sku : skuList) {
                            // This is a local filter. For example, a request for ["a"] with a
                            // server reply of SKUs a and b puts only a's JSON into DETAILS_LIST.
                            if (productIds.contains(sku.getProductId())) {
                                // Each entry is re-serialized with Gson, so its JSON mirrors the
                                // Sku class fields rather than the raw server text.
                                detailsJson.add(gson.toJson(sku));
                            }
                        }

                        // Code 0 is set even when no requested ID matched, in which case
                        // DETAILS_LIST is empty.
                        result.putInt("RESPONSE_CODE", 0);
                        result.putStringArrayList("DETAILS_LIST", detailsJson);

                    }catch (JsonSyntaxException e){
                        e.printStackTrace();
                        result.putInt("RESPONSE_CODE", 6);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Log.d("InAppBillingService", "+ getBuyIntent(int, String, String, String, String)");

        Bundle result = new Bundle();

        // As in getSkuDetails, only the first empty argument is reported, and each one gives code
        // 5.
        if (TextUtils.isEmpty(packageName)) {
            Log.e("InAppBillingService", "Input Error: Non empty/null argument expected for packageName.");
            result.putInt("RESPONSE_CODE", 5);
        } else if (TextUtils.isEmpty(sku)) {
            Log.e("InAppBillingService", "Input Error: Non empty/null argument expected for sku.");
            result.putInt("RESPONSE_CODE", 5);
        } else if (TextUtils.isEmpty(type)) {
            Log.e("InAppBillingService", "Input Error: Non empty/null argument expected for type.");
            result.putInt("RESPONSE_CODE", 5);
        } else {

            // This simply echoes the caller's apiVersion; no version check is made in this method.
            result.putInt("billingApiVersion", apiVersion);

            // The extra keys below match the ones PurchaseDialogActivity.parseIntent reads.
            // developerPayload is passed through unchecked and may be null.
            Intent purchaseIntent = new Intent("us.fc2.vending.billing.PURCHASE");

            purchaseIntent.putExtra("package_name", packageName);
            purchaseIntent.putExtra("sku", sku);
            purchaseIntent.putExtra("item_type", type);
            purchaseIntent.putExtra("developer_payload", developerPayload);

            // FLAG_ONE_SHOT lets the PendingIntent be sent only once, so each purchase attempt
            // needs a new getBuyIntent call.
            PendingIntent pendingIntent = PendingIntent.getActivity(service.getApplicationContext(), 0, purchaseIntent, PendingIntent.FLAG_ONE_SHOT);
            result.putParcelable("BUY_INTENT", pendingIntent);
            result.putInt("RESPONSE_CODE", 0);
        }
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Log.d("InAppBillingService", "+ getPurchases(int, String, String, String)");
        Log.d("InAppBillingService", "  API Version: " + apiVersion + "\nPackage Name: " + packageName + "\nType: " + type + "\nContinuation Token: " + continuationToken);

        Bundle result = new Bundle();

        // Here the type must only be non-empty; unlike isBillingSupported, it is not compared with
        // "inapp" or "subs".
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(type) || apiVersion < 3) {

            result.putInt("RESPONSE_CODE", 5);

        } else {

            Uri.Builder builder = AppStore.getApiUri().buildUpon();
            builder.appendQueryParameter("m", "getPurchases");
            String url = builder.build().toString();

            Map<String, String> body = new HashMap();
            // These values come from preferences that SignInListener writes after a sign-in. If a
            // value is missing, it is sent as the text "null" by doPost.
            body.put("t", service.getPortalToken());
            body.put("device_id", service.getAdvertisingId());
            body.put("fc2_id", service.getFc2Id());
            body.put("packageName", packageName);
            // The continuation token is added only when one was supplied, so the first page of
            // results is requested without it.
            if(!TextUtils.isEmpty(continuationToken)){
                body.put("continuationToken", continuationToken);
            }

            // With an empty header map, doPost sets no custom headers, but it still adds the form
            // Content-Type because the body is non-empty.
            Map<String, String> header = new HashMap();

            String responseBody = null;
            try {
                responseBody = service.doPost(url, body, header);
            } catch (IOException e) {
                e.printStackTrace();
                result.putInt("RESPONSE_CODE", 6);
                return result;
            }
            if (TextUtils.isEmpty(responseBody)) {
                Log.w("InAppBillingService", "  response is empty");

                result.putInt("RESPONSE_CODE", 6);

            } else {

                Log.d("InAppBillingService", "response : " + responseBody);

                // The three lists are filled independently from the three response arrays, so
                // their positions line up only as far as the server's arrays do.
                ArrayList<String> skuList = new ArrayList();
                ArrayList<String> purchaseList = new ArrayList();
                ArrayList<String> signatureList = new ArrayList();
                try {
                    Gson gson = new Gson();
                    GetPurchasesResponse purchaseResponse = gson.fromJson(responseBody, GetPurchasesResponse.class);

                    List<Sku> sSkuList = purchaseResponse.getSkuArray();
                    // A missing array leaves its list empty; the bundle still gets all three lists
                    // and code 0.
                    if (sSkuList != null) {

                        for (Sku sku : sSkuList) {
                            skuList.add(sku.toJsonString());
                        }
                    }

                    List<Purchase> sPurchaseList = purchaseResponse.getPurchaseArray();
                    if (sPurchaseList != null) {

                        for (Purchase purchase : sPurchaseList) {
                            purchaseList.add(purchase.toJsonString());
                        }
                    }

                    List<String> signatures = purchaseResponse.getSignatureArray();
                    if (signatures != null) {
                        for (String sig : signatures) {

                            // Every backslash is removed; for example, "ab\/c+" becomes "ab/c+".
                            sig = sig.replace("\\", "");
                            signatureList.add(sig);
                        }
                    }

                    result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skuList);
                    result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchaseList);
                    result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatureList);
                    result.putInt("RESPONSE_CODE", 0);

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    result.putInt("RESPONSE_CODE", 6);
                }
            }

        }

        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        Log.d("InAppBillingService", "+ consumePurchase(int, String, String)");

        Uri.Builder builder = AppStore.getApiUri().buildUpon();
        builder.appendQueryParameter("m", "consumePurchase");
        String url = builder.build().toString();

        Map<String, String> body = new HashMap();
        body.put("packageName", packageName);
        body.put("t", service.getPortalToken());
        body.put("device_id", service.getAdvertisingId());
        body.put("fc2_id", service.getFc2Id());
        body.put("purchaseToken", purchaseToken);

        Map<String, String> header = new HashMap();
        header.put("Content-Type", "application/x-www-form-urlencoded");

        String response = null;
        try {
            response = service.doPost(url, body, header);
        } catch (IOException e) {
            // The exception is swallowed, so response stays null and the check below turns it into
            // code 6.
            e.printStackTrace();
        }

        int result;
        if(TextUtils.isEmpty(response)){
            result = 6;
        }else {
            try {
                Gson gson = new Gson();
                BaseResponse res = gson.fromJson(response, BaseResponse.class);

                // Server codes are mapped to billing codes: 0 stays 0, 5001 becomes 8, 4001
                // becomes 4, and anything else becomes 6.
                switch (res.getCode()){

                    case 0:
                        result = 0;
                        break;
                    case 5001:
                        result = 8;
                        break;
                    case 4001:
                        result = 4;
                        break;
                    default:
                        result = 6;
                }

            }catch (JsonSyntaxException e){
                e.printStackTrace();
                result = 6;
            }
        }
 
        return result;
    } 
}
