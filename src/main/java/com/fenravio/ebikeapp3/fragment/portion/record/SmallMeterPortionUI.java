/*
 * Drives a compact meter with two parts: a LightBarView that shows motor power and a TextView that
 * shows the assist level or a mode letter. It observes status objects on the BulletinBoard.
 * update() routes motor power, smart mode and level notifications to private helpers, while
 * updateOnResume pulls every value at once through updateFromBulletinboard. Motor power passes
 * through a busy flag, so a new value starts the bar only after the view reports through
 * OnMeterFree that its previous run has ended. initUI must run before any update, because both
 * view fields stay null until then.
 */
package com.fenravio.ebikeapp3.fragment.portion.record;

import android.view.View;
import android.widget.TextView;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.fenravio.ebikeapp3.bulletinboard.status.LevelStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.MotorPowerStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.SmartModeStatus;
import com.fenravio.ebikeapp3.fragment.portion.PortionUI;
import com.fenravio.ebikeapp3.module.util.Util;
import com.fenravio.ebikeapp3.view.LightBarView;

import java.util.Observable;

public class SmallMeterPortionUI extends PortionUI implements LightBarView.OnMeterFreeListener
{
    private LightBarView mMotorPowerLightBarView;

    private TextView     mLevelTextView;

    /**
     * Assigned as the bar's view id in initUI and compared in OnMeterFree, which is how the free
     * callback is matched to this bar.
     */
    private final int    MP_LIGHT_BAR_ID = 1;

    public SmallMeterPortionUI()
    {
        super( R.layout.portion_small_meter );
    }

    /**
     * Set when a meter run starts and cleared only when OnMeterFree reports the bar free again.
     */
    private boolean isMPLightBarBusy;

    private void setMPLightBarPower( int newMotorPower )
    {
        // Values that arrive while the bar is busy are dropped, not queued, so the bar only picks
        // up a value that comes in while it is free; if OnMeterFree never came back with id 1, the
        // bar would stop following motor power.
        if( isMPLightBarBusy ) return;
        mMotorPowerLightBarView.startMeter( newMotorPower );
        isMPLightBarBusy = true;
    }

    private void updateFitnessMode( boolean isFitnessMode )
    {
        // Only writes "F" while the mode is on; turning the mode off leaves the text to the next
        // level or smart-mode write.
        if( isFitnessMode )
        {
            Util.updateTextView( mLevelTextView, "F" );
        }
    }

    private void updateLevelAndMeterBkgIfNeed( int level )
    {
        // In doesUsedPSEmode mode only levels 0, 1, 3 and 15 change the text, to "0", "E", "P" and
        // "S"; any other level, such as 2, leaves the previous text in place.
        if( BulletinBoard.getInstance().getBikeInfo().doesUsedPSEmode() )
        {
            switch( level )
            {
                case 0:
                    Util.updateTextView( mLevelTextView, "0" );
                    break;
                case 1:
                    Util.updateTextView( mLevelTextView, "E" );
                    break;
                case 3:
                    Util.updateTextView( mLevelTextView, "P" );
                    break;
                case 15:
                    Util.updateTextView( mLevelTextView, "S" );
                    break;
                default:
            }
        }
        else
        {
            SmartModeStatus smartModeStatus = getBulletinBoard().getSmartModeStatus();
            // Outside that mode the number is written only for levels 0 to 3 and only while smart
            // mode is off, so a level event cannot overwrite the "S" set by updateSmartMode; a
            // level of 5 or -1 leaves the text unchanged.
            if( !smartModeStatus.isSmartMode() && level >= 0 && level <= 3 ) Util.updateTextView( mLevelTextView, String.valueOf( level ) );
        }
    }

    private void updateMotorPower( int motorPower )
    {
        setMPLightBarPower( motorPower );
    }

    private void updateSmartMode( boolean isSmartMode )
    {
        if( isSmartMode )
        {
            Util.updateTextView( mLevelTextView, "S" );
        }
    }

    @Override
    public void OnMeterFree( int meterId )
    {
        // Other meter ids are ignored, so only this bar's completion clears the flag.
        if( meterId == MP_LIGHT_BAR_ID ) isMPLightBarBusy = false;
    }

    @Override
    public void addObservers()
    {
        // Each status registered here is removed again in deleteObservers, so the two lists have
        // to stay matched for the portion to stop receiving notifications.
        getBulletinBoard().getSpeedStatus().addObserver( this );
        getBulletinBoard().getMotorPowerStatus().addObserver( this );
        getBulletinBoard().getLevelStatus().addObserver( this );
        getBulletinBoard().getSmartModeStatus().addObserver( this );
        getBulletinBoard().getFitnessModeStatus().addObserver( this );
    }

    @Override
    public void clear()
    {
        mMotorPowerLightBarView.cleanup();
    }

    @Override
    public void deleteObservers()
    {
        getBulletinBoard().getSpeedStatus().deleteObserver( this );
        getBulletinBoard().getMotorPowerStatus().deleteObserver( this );
        getBulletinBoard().getLevelStatus().deleteObserver( this );
        getBulletinBoard().getSmartModeStatus().deleteObserver( this );
        getBulletinBoard().getFitnessModeStatus().deleteObserver( this );
    }

    @Override
    public void initUI( View cachedView )
    {
        mMotorPowerLightBarView = (LightBarView)cachedView.findViewById( R.id.psm_smeter );
        mMotorPowerLightBarView.setId( MP_LIGHT_BAR_ID );
        mMotorPowerLightBarView.setOnMeterFreeListener( this );
        mLevelTextView = (TextView)cachedView.findViewById( R.id.psm_level );

    }

    @Override
    public void update( Observable observable, Object data )
    {

        // Only these three status types are handled; notifications from the other registered
        // statuses pass through with no effect.
        if( observable instanceof MotorPowerStatus )
        {
            int newMotorPower = ((MotorPowerStatus)observable).getMotorPower();
            updateMotorPower( newMotorPower );

        }
        else if( observable instanceof SmartModeStatus )
        {
            boolean isSmartMode = ((SmartModeStatus)observable).isSmartMode();
            updateSmartMode( isSmartMode );

        }
        else if( observable instanceof LevelStatus )
        {
            int level = ((LevelStatus)observable).getLevel();
            updateLevelAndMeterBkgIfNeed( level );
        }
    }

    public void updateFromBulletinboard( BulletinBoard bulletinBoard )
    {
        updateMotorPower( bulletinBoard.getMotorPowerStatus().getMotorPower() );
        // Order matters: the level is written first so that "S" and then "F" overwrite it when
        // those modes are on; in doesUsedPSEmode mode with level 1 and smart mode on, for example,
        // the text becomes "E" and then "S".
        updateLevelAndMeterBkgIfNeed( bulletinBoard.getLevelStatus().getLevel() );
        updateSmartMode( bulletinBoard.getSmartModeStatus().isSmartMode() );
        updateFitnessMode( bulletinBoard.getFitnessModeStatus().isFitnessMode() );
    }

    @Override
    public void updateOnResume()
    {
        updateFromBulletinboard( getBulletinBoard() );
    }
}
