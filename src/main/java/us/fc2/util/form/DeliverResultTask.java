/*
 * Hands an already parsed FormResponse to the owning client's callback when the client's Handler
 * runs it, so the callback runs on the handler's thread rather than on the network thread.
 */
package us.fc2.util.form;

class DeliverResultTask implements Runnable {
	private final FormApiClient owner;
	private final FormResponse result;

	DeliverResultTask(FormApiClient owner, FormResponse result) {
		this.owner = owner;
		this.result = result;
	}

	@Override
	public void run() {
		owner.callback.onResult(result);
	}
}
