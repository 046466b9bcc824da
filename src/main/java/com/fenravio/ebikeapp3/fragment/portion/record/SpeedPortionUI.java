/*
 * Shows the current speed as a whole number with a unit label chosen by Util.isMetric, reading
 * values from SpeedStatus and EbikeBTStatus on the BulletinBoard. update() reacts to notifications
 * from both statuses. updateOnResume reloads every value through updateFromBulletinboard and then
 * sets the unit label.
 */
package com.fenravio.ebikeapp3.fragment.portion.record;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.fenravio.ebikeapp3.bulletinboard.status.EbikeBTStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.SpeedStatus;
import com.fenravio.ebikeapp3.fragment.portion.PortionUI;
import com.fenravio.ebikeapp3.module.util.Util;

import java.util.Observable;

public class SpeedPortionUI extends PortionUI
{
    private static final String TAG = "SpeedPortionUI";
    private TextView            mSpeedTextView;
    private TextView            mUnit;

    public SpeedPortionUI()
    {
        super( R.layout.portion_bottom_km );
    }

    private void updateSpeed( double speedInKm )
    {
        // The unit choice is read again on every update, so the number follows a settings change
        // at once, while the label follows only on the next updateOnResume; getFragment() must
        // already have a context at this point.
        boolean isMetric = Util.isMetric( getFragment().getContext() );
        double speed = speedInKm;

        if( !isMetric )
        {
            speed *= 0.621;// convert km to miles
        }

        // Math.round rounds half up to a long; for example, 20 km/h in non-metric units becomes 20
        // × 0.621 = 12.42 and shows "12", and 24.2 km/h becomes 15.03 and shows "15".
        long roundedSpeed = Math.round( speed );
        Util.updateTextView( mSpeedTextView, String.valueOf( roundedSpeed ) );
    }

    private void updateUiByBtStatus( EbikeBTStatus.Condition condition )
    {
        switch( condition )
        {
            case CONNECTED:
                break;
            case CONNECTING:
                break;
            case DISCONNECT:
                break;
        }
    }

    private void updateUnit()
    {
        boolean isMetric = Util.isMetric( getFragment().getContext() );
        if( isMetric )
        {
            mUnit.setText( R.string.kmh );
        }
        else
        {
            mUnit.setText( R.string.mileh );
        }
    }

    @Override
    public void addObservers()
    {
        getBulletinBoard().getSpeedStatus().addObserver( this );
        getBulletinBoard().getEbikeBTStatus().addObserver( this );
    }

    @Override
    public void deleteObservers()
    {
        getBulletinBoard().getSpeedStatus().deleteObserver( this );
        getBulletinBoard().getEbikeBTStatus().deleteObserver( this );
    }

    @Override
    public void initUI( View cachedView )
    {
        mSpeedTextView = (TextView)cachedView.findViewById( R.id.pbk_speed );
        mUnit = (TextView)cachedView.findViewById( R.id.pbk_unit );
    }

    @Override
    public void update( Observable observable, Object data )
    {
        // The two checks are independent, and each one matches one of the two statuses registered
        // in addObservers.
        if( observable instanceof SpeedStatus )
        {
            double newSpeedInKm = ((SpeedStatus)observable).getSpeedInKm();
            updateSpeed( newSpeedInKm );
        }
        if( observable instanceof EbikeBTStatus )
        {
            EbikeBTStatus.Condition condition = ((EbikeBTStatus)observable).getCondition();
            updateUiByBtStatus( condition );
        }
    }

    public void updateFromBulletinboard( BulletinBoard bulletinBoard )
    {
        updateSpeed( bulletinBoard.getSpeedStatus().getSpeedInKm() );
        updateUiByBtStatus( bulletinBoard.getEbikeBTStatus().getCondition() );
    }

    @Override
    public void updateOnResume()
    {
        Log.d( TAG, "updateOnResume" );
        updateFromBulletinboard( getBulletinBoard() );
        // The label is set only here, after the values, so it shows the same unit choice that
        // updateSpeed has just used.
        updateUnit();
    }

}
