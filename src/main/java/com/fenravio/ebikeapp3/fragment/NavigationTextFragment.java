/*
 * Test screen that encodes a navigation packet from a typed distance and two spinner choices and
 * queues it on the BLE sender when the button is tapped. Nothing is sent unless the bulletin board
 * reports the bike's Bluetooth status as SERVICE_DISCOVERED; the spinners are filled from
 * string-array resources in onCreateView.
 */
package com.fenravio.ebikeapp3.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.ble.BleCommunication;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.fenravio.ebikeapp3.bulletinboard.status.EbikeBTStatus;

import app.protocol.NavigationPayload;
import app.protocol.PacketEncoder;

public class NavigationTextFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "NavigationTextFragment";
    private EditText mEtDistance;
    private Button mButton;
    private Spinner mDirectionSpinner;
    private Spinner mErrorCodeSpinner;
    private EditText mEtDirection;

    private void sendNavigationDirectionCmd(){
        EbikeBTStatus ebikeBTStatus = BulletinBoard.getInstance().getEbikeBTStatus();
        // Any other condition makes the tap a no-op, with no message to the user.
        if (ebikeBTStatus.getCondition() == EbikeBTStatus.Condition.SERVICE_DISCOVERED) {
            // An empty or non-numeric distance sends nothing.
            int distance;
            try {
                // Text outside the int range, such as 3000000000, also throws and is dropped; a
                // leading minus sign parses, so negative distances pass through.
                distance = Integer.parseInt(mEtDistance.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            int error_code_pos = mErrorCodeSpinner.getSelectedItemPosition();
            // The spinner position is used as the enum ordinal, so error_code_array must list its
            // entries in RouteState order; position 2 selects values()[2].
            NavigationPayload.RouteState error_code = NavigationPayload.RouteState.values()[error_code_pos];
            Log.d(TAG, "error_code = " + error_code);
            int direction_pos = mDirectionSpinner.getSelectedItemPosition();
            // Same ordinal mapping as above, against Direction and direction_array.
            NavigationPayload.Direction direction = NavigationPayload.Direction.values()[direction_pos];
            Log.d(TAG, "directionPos = " + direction_pos);
            byte[] cmd = PacketEncoder.encodeNavigation(error_code, direction, distance);
            // The encoded bytes are handed to the shared sender's scheduleSendBytes rather than
            // written from this click handler.
            BleCommunication.getInstance().getBleCommSender().scheduleSendBytes(cmd);
        }
    }

    @Override
    public void onClick(View v) {
        sendNavigationDirectionCmd();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_navi_test, container, false);
        mEtDistance = (EditText) v.findViewById(R.id.fnt_distance);
        mButton = (Button) v.findViewById(R.id.fnt_button);
        // The fragment itself handles the button click, routing it to sendNavigationDirectionCmd.
        mButton.setOnClickListener(this);
        // Direction Spinner
        mDirectionSpinner = (Spinner) v.findViewById(R.id.fnt_direction);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.direction_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDirectionSpinner.setAdapter(adapter);
        mErrorCodeSpinner = (Spinner) v.findViewById(R.id.fnt_error_code);
        ArrayAdapter<CharSequence> errorCodeAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.error_code_array, android.R.layout.simple_spinner_item);
        errorCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mErrorCodeSpinner.setAdapter(errorCodeAdapter);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
