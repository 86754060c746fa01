/*
 * Wraps a ProgressDialog in a retained DialogFragment. newInstance stores the message and style in
 * the arguments, onCreateDialog builds a horizontal bar or a spinner from them, and setProgress
 * forwards values while a dialog exists. A listener set through setOnDismissListener is called
 * after the fragment's own dismiss handling.
 */
package tuba.tools.editor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import tuba.tools.R;

public class ProgressDialogFragment extends DialogFragment {
	
	public static final String TAG = ProgressDialogFragment.class.getSimpleName();
	private boolean isProgress;
	private DialogInterface.OnDismissListener dismissListener;
	public static ProgressDialogFragment newInstance(String message, boolean progress) {
		Bundle args = new Bundle();
		args.putString("title", message);
		args.putBoolean("is_progress", progress);
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	public ProgressDialog getProgressDialog() {
		return (ProgressDialog) getDialog();
	}
	
	/**
	 * Ignored before the dialog is created; horizontal mode uses a range of 0 to 100.
	 */
	public void setProgress(int progress) {
		if (getProgressDialog() != null) {
			getProgressDialog().setProgress(progress);
		}
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dismissListener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		String title = getArguments().getString("title");
		// The stored field is the default when the argument is missing, which is false on first
		// creation.
		isProgress = getArguments().getBoolean("is_progress", isProgress);
		if (title != null) {
			dialog.setMessage(title);
		} else {
			dialog.setMessage(getString(R.string.processing));
		}
		
		if (isProgress) {
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setMax(100);
		} else {
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		dialog.setCancelable(true);
		
		return dialog;
	}
	
	@Override
	public void onDestroyView() {
		// On a retained fragment the dialog is torn down with the view during recreation. Clearing
		// its listener stops that teardown from running onDismiss, which would remove the fragment
		// and call the external listener.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setOnDismissListener(null);
		}
		super.onDestroyView();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (dismissListener != null) {
			dismissListener.onDismiss(dialog);
		}
	}
}
