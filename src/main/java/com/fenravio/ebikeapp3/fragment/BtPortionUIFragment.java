/*
 * A fragment base that owns a BluetoothPortionUI and turns its button clicks into connect or
 * disconnect requests to a host implementing OnRequireBtConnectionListener. The portion is made
 * only in setupRootViewAndLayoutId, which must run before onResume, onPause or onDestroyView,
 * since those use the portion without a null check. Each click reads the current Bluetooth
 * condition from BulletinBoard.
 */
package com.fenravio.ebikeapp3.fragment;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.fenravio.ebikeapp3.bulletinboard.status.EbikeBTStatus;
import com.fenravio.ebikeapp3.fragment.portion.BluetoothPortionUI;

public class BtPortionUIFragment extends Fragment implements BluetoothPortionUI.OnBtButtonClickListener {

    private OnRequireBtConnectionListener mOnRequireBtConnectionListener;
    private BluetoothPortionUI bluetoothPortionUI;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnRequireBtConnectionListener, or attaching throws
        // ClassCastException.
        if(context instanceof OnRequireBtConnectionListener)
            mOnRequireBtConnectionListener = (OnRequireBtConnectionListener)context;
        else
            throw new ClassCastException("OnRequireBtConnectionListener does not implement");
    }

    @Override
    public void onBtButtonClick() {

        if (BulletinBoard.getInstance().getEbikeBTStatus().getCondition() == EbikeBTStatus.Condition.DISCONNECT)
        {
            mOnRequireBtConnectionListener.onRequireConnect();
        }
        else if (BulletinBoard.getInstance().getEbikeBTStatus().getCondition() == EbikeBTStatus.Condition.SERVICE_DISCOVERED)
        {
            mOnRequireBtConnectionListener.onRequireDisconnect();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the portion when the view goes away; a null portion here would throw.
        bluetoothPortionUI.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        bluetoothPortionUI.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        bluetoothPortionUI.onResume();
    }

    /**
     * Builds the portion with this fragment as its click listener and host, then binds it to the
     * given root view; calling it again replaces the earlier portion without clearing it.
     */
    public void setupRootViewAndLayoutId(View rootView, int layoutId)
    {
        bluetoothPortionUI = new BluetoothPortionUI(this, layoutId, R.id.fd_bluetooth);
        bluetoothPortionUI.setupHost(this);
        bluetoothPortionUI.initFromRootView(rootView, false);
    }
}
