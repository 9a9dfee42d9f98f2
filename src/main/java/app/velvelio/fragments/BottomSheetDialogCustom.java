/*
 * Extends the Material bottom-sheet dialog fragment with two package-visible fields, one for a
 * bottom-sheet behavior and one for a dialog, and adds no behavior of its own.
 */
package app.velvelio.fragments;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomSheetDialogCustom extends BottomSheetDialogFragment {
    BottomSheetBehavior<View> bottomSheetBehavior;
    BottomSheetDialog dialog;


}
