package us.fc2.util.form;

/**
 * Receives the form API's answer, or the error code FormRequestTask made of a failure.
 */
public interface FormCallback {
	void onResult(FormResponse response);
}
