/*
 * Runnable that passes an already built ApiResponse, unchanged, to client.callback.onResult on
 * whichever thread runs it.
 */
package us.fc2.portal.api;

/**
 * 成功レスポンス取得後、コールバックメソッドを呼び出すRunnable。
 */
class ResponseDeliverer implements Runnable {
    final ApiClient client;
    final ApiResponse response;

    ResponseDeliverer(final ApiClient client, final ApiResponse response) {
        this.client = client;
        this.response = response;
    }

    @Override
    public void run() {
        client.callback.onResult(response);
    }
}
