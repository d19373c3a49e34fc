/*
 * Confirmation dialog whose message is chosen by the "chosenAction" argument: 0 reboot, 1 stop, 2
 * start, 3 terminate, or Account.LOGOUT. Either button reports to the target fragment's
 * onActivityResult with the target request code and RESULT_OK or RESULT_CANCELED, passing the
 * hosting activity's intent. Any dismissal also pops the fragment back stack.
 */
package com.calvodex.ec2manager.android.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Button;

import com.calvodex.ec2manager.R;

public class MyDialogFragment extends DialogFragment {


	int chosenAction;
	boolean running;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String dialogConf = "";
		// Callers must set arguments that contain "chosenAction"; without arguments getArguments
		// returns null and this line throws.
		chosenAction=  getArguments().getInt("chosenAction");
		if( chosenAction == 0)
			dialogConf=  getResources().getString(R.string.dialog_message_reboot);
		else if( chosenAction == 1)
			dialogConf=  getResources().getString(R.string.dialog_message_stop);
		else if( chosenAction == 2)
			dialogConf=  getResources().getString(R.string.dialog_message_start);
		else if( chosenAction == 3)
			dialogConf=  getResources().getString(R.string.dialog_message_termiate);
		else if( chosenAction == Account.LOGOUT)
			dialogConf=  getResources().getString(R.string.dialog_logout_warning);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(dialogConf)
		.setPositiveButton(R.string.dialog_yes,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// A target fragment must be set before the dialog is shown, because both buttons
				// call getTargetFragment directly.
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent() );
			}
		})
		.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent() );
			}
		});

		AlertDialog dialog = builder.create();

		// Buttons exist only once the dialog is shown, so show comes before getButton and the
		// colouring.
		dialog.show();
		Button button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		button.setTextColor(getResources().getColor(R.color.feedback_button));
		button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		button.setTextColor(getResources().getColor(R.color.feedback_button));
		return dialog;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Dismiss dialog and go back to the previous fragment
		getActivity().getSupportFragmentManager().popBackStack();
		
		super.onDismiss(dialog);
	}
}
