/*
 * Shows a title-less dialog whose layout and behavior come from a PortionUI mask view: its layout
 * id is inflated and initFromRootView binds the result. showDialog removes any dialog under the
 * shared tag and adds one built by newInstance, which also links a DialogPortionUI back to this
 * fragment. The mask view is saved as a Parcelable and read back on recreation.
 */
package com.fenravio.ebikeapp3.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenravio.ebikeapp3.App;
import com.fenravio.ebikeapp3.fragment.portion.DialogPortionUI;
import com.fenravio.ebikeapp3.fragment.portion.PortionUI;
import com.fenravio.ebikeapp3.module.util.Util;

public class MyDialogFragment extends DialogFragment {
	/**
	 * Must be set before onCreateView, either by newInstance or by the restore in initRootView,
	 * since onCreateView calls it.
	 */
	private PortionUI mDialogMaskView;
	private static final String KEY_MASKVIEW = "maskview";
	private static final String DIALOG_TAG = "mydialog";

	public MyDialogFragment() {
		super();
	}

	private View initRootView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		PortionUI maskView = null;

		// After recreation the no-arg constructor leaves the mask view unset, so it is restored
		// from the bundle, and a dialog portion is pointed at this dialog as newInstance does.
		if (savedInstanceState != null) { // re-setting
			maskView = savedInstanceState.getParcelable(KEY_MASKVIEW);
			setDialogMaskView(maskView);
			if (maskView instanceof DialogPortionUI) {
				((DialogPortionUI) maskView).setHostDialogFragment(this);
			}
		} else {
			maskView = mDialogMaskView;
		}

		return inflater.inflate(maskView.getLayoutId(), container, false);
	}

	public static MyDialogFragment newInstance(DialogPortionUI maskView) {

		MyDialogFragment fragment = new MyDialogFragment();
		fragment.setDialogMaskView(maskView);
		maskView.setHostDialogFragment(fragment);

		return fragment;
	}

	public static DialogFragment showDialog(FragmentManager fragmentManager,
			DialogPortionUI maskView) {
		FragmentTransaction ft = fragmentManager.beginTransaction();

		Fragment prev = fragmentManager.findFragmentByTag(DIALOG_TAG);
		// Removing and adding in one transaction keeps at most one dialog under DIALOG_TAG.
		if (prev != null) { // there is already a dialog exists on the screen
			ft.remove(prev);
		}

		DialogFragment dialog = newInstance(maskView);
		ft.add(dialog, DIALOG_TAG);
		// commit only schedules the transaction, so the returned dialog may not be on screen yet.
		ft.commit();

		return dialog;
	}

	public PortionUI getDialogMaskView() {
		return mDialogMaskView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No title bar; a theme of 0 keeps the default dialog theme.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = initRootView(inflater, container, savedInstanceState);
		mDialogMaskView.initFromRootView(v, true);
		// Fonts are applied to the whole inflated tree, after the mask view has bound it.
		Util.applyFonts(v, App.sTYPEFACE);
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(KEY_MASKVIEW, mDialogMaskView);
	}

	public void setDialogMaskView(PortionUI maskView) {
		mDialogMaskView = maskView;
	}
}
