/*
 * Wipes local account data when run: it deletes all rows behind the apps, comments and categories
 * URIs (a null selection matches every row), clears the owner's preferences and finishes the
 * activity, so the fragment must be attached.
 */
package us.fc2.app.fragment;

import android.content.ContentResolver;

import us.fc2.app.provider.AppProvider;

class AccountDeleteTask implements Runnable {
    final AccountFragment owner;

    AccountDeleteTask(AccountFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        final ContentResolver resolver = owner.getActivity().getContentResolver();

        // delete the data
        resolver.delete(AppProvider.appsUri, null, null);
        resolver.delete(AppProvider.commentsUri, null, null);
        resolver.delete(AppProvider.categoriesUri, null, null);

        // clear application's preferences
        owner.prefs.clear();

        // finish the parent activity
        owner.getActivity().finish();
    }
}
