/*
 * Builds a confirmation fragment with an optional title, a message and one OK button, and reports
 * an OK press to the callback that the base fragment supplies. newInstance packs the texts into
 * the fragment arguments. onClick later fetches the callback and forwards only the positive
 * button.
 */
package ca.zenvazo.optinlibrary.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import ca.zenvazo.optinlibrary.R;
import ca.zenvazo.optinlibrary.common.dialogs.ConfirmationDialogFragment;
import ca.zenvazo.optinlibrary.common.utils.LogUtils;

public class OkConfirmationDialog extends ConfirmationDialogFragment<OkConfirmationDialog.Callback> {
    @NonNull
    public static OkConfirmationDialog newInstance(@NonNull Context context, @Nullable String title,
                                                   @NonNull String message) {
        OkConfirmationDialog dialog = new OkConfirmationDialog();
        Resources resources = context.getResources();
        Bundle args = new Bundle();
        args.putString("ConfirmationDialogFragment.BUNDLE_TITLE", title);
        args.putString("ConfirmationDialogFragment.BUNDLE_MESSAGE", message);
        // The OK label is read from the given context's resources when newInstance runs, so the
        // arguments hold a plain string in the locale active at that moment.
        args.putString("ConfirmationDialogFragment.POSITIVE_BUTTON_TEXT",
                resources.getString(R.string.confirmation_dialog_button_ok));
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

        // Only the positive button is routed; any other button id, such as a negative or neutral
        // one, falls through the switch and produces no callback.
        switch (buttonId) {
            case DialogInterface.BUTTON_POSITIVE:
                callback.onOkConfirmationDialogClosed();
                break;
        }
    }

    public interface Callback extends ConfirmationDialogFragment.Callback {
        @UiThread
        void onOkConfirmationDialogClosed();
    }
}
