/*
 * Runnable that, when run, builds a new ApiResponse holding only the stored error code and
 * message, and passes it to client.callback.onResult.
 */
package us.fc2.portal.api;

/**
 * エラーを設定したApiResponseオブジェクトを作って、
 * コールバックを返すRunnable。
 */
class ErrorDeliverer implements Runnable {
    final ApiClient client;
    final int errorCode;
    final String errorMessage;
    ErrorDeliverer(final ApiClient client, final int code, final String message) {
        this.client = client;
        this.errorCode = code;
        this.errorMessage = message;
    }

    @Override
    public void run() {
        final ApiResponse response = new ApiResponse();
        response.addError(errorCode, errorMessage);

        // The callback runs on whichever thread executes run.
        client.callback.onResult(response);
    }
}
