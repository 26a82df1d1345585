package app.brarovex.core;

import android.content.DialogInterface;

/** Dialog click listener tagged with a use case; clicks are currently ignored. */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    /**
     * Set once in the constructor and never changed afterwards.
     */
    public final int useCase;

    public DialogButtonListener(int useCase) {
        this.useCase = useCase;
    }

    /**
     * Both case handlers take the same arguments as onClick.
     */
    private final void onFirstCaseClick(DialogInterface dialog, int which) {}

    private final void onSecondCaseClick(DialogInterface dialog, int which) {}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
