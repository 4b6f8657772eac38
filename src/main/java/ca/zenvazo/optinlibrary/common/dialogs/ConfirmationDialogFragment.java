package ca.zenvazo.optinlibrary.common.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import ca.zenvazo.optinlibrary.common.utils.LogUtils;

/**
 * <p>
 * Defines a simple alert dialog with a message, a positive button and an optional negative button. The title is optional.
 *
 * @see DialogFragment
 */
public abstract class ConfirmationDialogFragment<T extends ConfirmationDialogFragment.Callback>
        extends DialogFragment implements DialogInterface.OnClickListener {
    @NonNull
    public static final String BUNDLE_TITLE = "ConfirmationDialogFragment.BUNDLE_TITLE";
    @NonNull
    public static final String BUNDLE_MESSAGE = "ConfirmationDialogFragment.BUNDLE_MESSAGE";
    @NonNull
    public static final String BUNDLE_POSITIVE_BUTTON_TEXT = "ConfirmationDialogFragment.POSITIVE_BUTTON_TEXT";
    @NonNull
    public static final String BUNDLE_NEGATIVE_BUTTON_TEXT = "ConfirmationDialogFragment.NEGATIVE_BUTTON_TEXT";

    /**
     * Tag used for logging.
     */
    @NonNull
    protected final String TAG = LogUtils.makeLogTag(getClass());

    /**
     * Define the title to set for this dialog.
     */
    @Nullable
    private String mDialogTitle;

    /**
     * Define the message to set for this dialog.
     */
    @Nullable
    private String mDialogMessage;

    /**
     * Define the positive text to set for this dialog.
     */
    @Nullable
    private String mPositiveButtonText;

    /**
     * Define the negative text to set for this dialog.
     */
    @Nullable
    private String mNegativeButtonText;

    /**
     * Def the callback  used to comunicate buttons actions.
     */
    @Nullable
    private T mCallback;

    /**
     * Def the listener used to be invoked on dialog's dismiss event.
     */
    @Nullable
    private DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * Sets the listener to be invoked on the dialog's dismiss event.
     *
     * @param onDismissListener The listener to be invoked on dialog's dismiss event
     * @return Self
     */
    @NonNull
    @UiThread
    public final ConfirmationDialogFragment setOnDismissListener(@Nullable final DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
        return this;
    }

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set before the fragment is created. Any of these keys may be absent
        // and then reads as null, which leaves out the title or the negative button.
        mDialogTitle = getArguments().getString(BUNDLE_TITLE);
        mDialogMessage = getArguments().getString(BUNDLE_MESSAGE);
        mPositiveButtonText = getArguments().getString(BUNDLE_POSITIVE_BUTTON_TEXT);
        mNegativeButtonText = getArguments().getString(BUNDLE_NEGATIVE_BUTTON_TEXT);
    }

    @Override
    public final void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        try {
            // This cast is unchecked because T is erased to Callback. A host that does not
            // implement Callback fails here, but a host that implements some other Callback
            // subtype fails only where getCallback() is used as T.
            mCallback = (T) context;
        } catch (final ClassCastException e) {
            LogUtils.LOGE(TAG, context.getClass().getSimpleName() + " must implement the proper callback class");
            // The exception is rethrown so that attaching to a host without the callback fails at
            // once instead of leaving the callback null.
            throw e;
        }
    }

    @Override
    @NonNull
    public final Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (mDialogTitle != null) {
            builder.setTitle(mDialogTitle);
        }
        builder.setMessage(mDialogMessage);
        builder.setPositiveButton(mPositiveButtonText, this);
        if (mNegativeButtonText != null) {
            builder.setNegativeButton(mNegativeButtonText, this);
        }

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // DialogFragment applies its own cancelable flag to the dialog after onCreateDialog
        // returns. Without this line that flag would override the two dialog calls above, and back
        // presses would cancel the dialog again.
        setCancelable(false);

        return dialog;
    }

    @Override
    public final void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);

        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        // The callback is dropped on detach so the fragment keeps no reference to the old host.
        // getCallback() returns null until the next attach.
        mCallback = null;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // The listener is not kept in the arguments or saved state, so a recreated fragment has no
        // listener unless it is set again.
        mOnDismissListener = null;
    }

    /**
     * Used to get the callback reference completely casted to whichever type the class is using for communication.
     *
     * @return A reference to the caller that implements the required callback
     */
    @Nullable
    protected final T getCallback() {
        return mCallback;
    }

    /**
     * Returns the setup on dismiss listener
     *
     * @return the set OnDismissListener
     */
    @Nullable
    protected final DialogInterface.OnDismissListener getOnDismissListener() {
        return mOnDismissListener;
    }

    /**
     * Used as a callback to interact with AlertDialog button presses.
     */
    public interface Callback {

    }
}
