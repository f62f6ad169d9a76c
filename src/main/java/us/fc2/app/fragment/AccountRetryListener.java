/*
 * Dialog button handler that calls the owning fragment's logout, whichever button it is attached
 * to.
 */
package us.fc2.app.fragment;

import android.content.DialogInterface;

class AccountRetryListener implements DialogInterface.OnClickListener {
    final AccountFragment owner;

    AccountRetryListener(AccountFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
		// Tapping OK logs the owner out.
		owner.logout();
    }
}
