package us.fc2.app.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

class SignUpActivationListener implements DialogInterface.OnClickListener {
    final SignUpFragment owner;

    SignUpActivationListener(SignUpFragment fragment) {
        owner = fragment;
    }

    /**
     * Reports status 200 only when there is a host and an attached activity, then finishes the
     * activity whenever one is attached.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.host != null) {
            // give the result to parent activity
            Bundle args = new Bundle();
            args.putInt("status", 200);
            if (owner.getActivity() != null) {
                owner.host.handleArguments(args);
            }
        }
        if (owner.getActivity() != null) {
            owner.getActivity().finish();
        }
    }
}
