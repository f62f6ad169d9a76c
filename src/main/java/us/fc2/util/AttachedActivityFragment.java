/*
 * Keeps a typed reference to the host activity between attach and detach, so subclasses can call
 * AppCompatActivity methods without casting.
 */
package us.fc2.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * {@link #onAttach(Activity)} で付加先のアクティビティを {@link AppCompatActivity} としてキャッシュする Fragment です。
 *
 */
public class AttachedActivityFragment extends Fragment {
    /** 付加先のアクティビティ */
    private AppCompatActivity attachedActivity;

    /**
     * AppCompatActivity インスタンスを返します。
     *
     * @return AppCompatActivity インスタンス
     */
    public AppCompatActivity getAttachedActivity() {
        return attachedActivity;
    }

    @Override
    public void onAttach(Activity activity) {
        // Fails fast on a host that is not an AppCompatActivity, before the field or the
        // superclass state is touched.
        if (!(activity instanceof AppCompatActivity)) {
            throw new IllegalStateException(
                    AttachedActivityFragment.class.getSimpleName()
                            + " must be attached to a AppCompatActivity.");
        }

        attachedActivity = (AppCompatActivity) activity;

        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Cleared on detach, so getAttachedActivity returns null once the fragment has left its
        // activity.
        attachedActivity = null;
        super.onDetach();
    }
}
