/*
 * Builds a two-choice confirmation fragment offering reload and skip, with a message but no title
 * argument, and turns button presses into calls on its Callback. newInstance stores the texts in
 * the arguments, and onClick dispatches on the button id once a callback is present.
 */
package ca.zenvazo.optinlibrary.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import ca.zenvazo.optinlibrary.common.dialogs.ConfirmationDialogFragment;
import ca.zenvazo.optinlibrary.common.utils.LogUtils;

public class ReloadSkipConfirmationDialog extends ConfirmationDialogFragment<ReloadSkipConfirmationDialog.Callback> {
    @NonNull
    public static ReloadSkipConfirmationDialog newInstance(@NonNull String message,
                                                           @NonNull String reloadButton,
                                                           @Nullable String skipButton) {
        ReloadSkipConfirmationDialog dialog = new ReloadSkipConfirmationDialog();
        Bundle args = new Bundle();
        args.putString("ConfirmationDialogFragment.BUNDLE_MESSAGE", message);
        args.putString("ConfirmationDialogFragment.POSITIVE_BUTTON_TEXT", reloadButton);
        // The skip label may be null and is stored as null under the negative-button key.
        args.putString("ConfirmationDialogFragment.NEGATIVE_BUTTON_TEXT", skipButton);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public final void onClick(@NonNull DialogInterface dialog, int buttonId) {
        Callback callback = getCallback();
        if (callback == null) {
            LogUtils.LOGE(TAG, "No callback attached to this dialog!");
            return;
        }

        switch (buttonId) {
            case DialogInterface.BUTTON_POSITIVE:
                callback.onReloadConfirmationButtonClicked();
                break;
            // Every id other than the positive button, including a negative or neutral press,
            // counts as skip, so with a callback attached each click reaches exactly one of the
            // two methods.
            default:
                callback.onSkipConfirmationButtonClicked();
                break;
        }
    }

    public interface Callback extends ConfirmationDialogFragment.Callback {
        @UiThread
        void onReloadConfirmationButtonClicked();
        @UiThread
        void onSkipConfirmationButtonClicked();
    }
}
