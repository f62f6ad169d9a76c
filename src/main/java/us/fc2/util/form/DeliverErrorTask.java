/*
 * Wraps a failure code and message into a FormResponse and passes it to the owning client's
 * callback when the client's Handler runs it.
 */
package us.fc2.util.form;

class DeliverErrorTask implements Runnable {
	private final FormApiClient owner;
	private final int code;
	private final String message;

	DeliverErrorTask(FormApiClient owner, int code, String message) {
		this.owner = owner;
		this.code = code;
		this.message = message;
	}

	@Override
	public void run() {
		owner.callback.onResult(new FormResponse(code, message));
	}
}
