/*
 * Single-method callback that receives the ApiResponse produced for a request.
 */
package us.fc2.portal.api;

public interface ApiCallback {
    void onResult(final ApiResponse result);
}
