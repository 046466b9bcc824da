/*
 * Process-wide registry of the observable status holders the app reads and writes, all created
 * together for each board instance. The constructor first builds every holder, then wires them:
 * the received packet feeds most status holders, location feeds the per-step distance, which feeds
 * speed, and extended data feeds the remaining range. Callers reach each holder through its getter
 * and subscribe to it. The heart rate control V2 flag is a plain boolean that notifies no one.
 */
package com.fenravio.ebikeapp3.bulletinboard;

import com.fenravio.ebikeapp3.bulletinboard.status.CadenceStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.EbikeBTStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.EnergyStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.ErrorStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.ExtendData;
import com.fenravio.ebikeapp3.bulletinboard.status.FitnessModeStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.HRSensorBTStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.HumanPower;
import com.fenravio.ebikeapp3.bulletinboard.status.LevelStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.LightStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.MotorPowerStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.ODOStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.RecordingModeStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.RemainRange;
import com.fenravio.ebikeapp3.bulletinboard.status.SmartModeStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.SpeedStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.TorqueStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.TrainingModeSwitchState;
import com.fenravio.ebikeapp3.bulletinboard.status.UserWantInfoIndex;
import com.fenravio.ebikeapp3.bulletinboard.status.WarningStatus;

import app.protocol.AddUserNameResult;

public class BulletinBoard {

            @SuppressWarnings("unused")
            private final static String TAG="BulletinBoard";
    /**
     * Created eagerly. After clearInstance nulls it, the next getInstance builds a fresh board
     * with new holders and new wiring.
     */
    private static BulletinBoard singleInstance = new BulletinBoard();

    private BikePowerStatus bikePowerStatus;
    private MyLocation myLocation;
    private SpeedStatus speed;
    private MovingDistancePerStep movingDistancePerStep;
    private MotorPowerStatus motorPower;
    private EnergyStatus energy;
    private SmartModeStatus smartModeStatus;
    private LevelStatus level;
    private ReceivedPacket receivedPacket;
    private TorqueStatus torque;
    private CadenceStatus cadence;
    private EbikeBTStatus ebikeBTStatus;
    private ODOStatus odoStatus;
    private LightStatus lightStatus;
    private TrainingModeSwitchState trainingModeSwitchState;
    private HeartRateAcc heartRateAcc;
    private HeartRate heartRate;
    private HumanPower humanPower;
    private HRSensorBTStatus hRSensorBTStatus;
    private BikeInfo bikeInfo;
    private UserWantInfoIndex userWantInfoIndex;
    private ExtendData extendData;
    private AddUserNameResultWrapper addUserNameResultWrapper;
    private RecordingModeStatus recordingModeStatus;
    private FitnessModeStatus fitnessModeStatus;
    private RemainRange remainRange;
    private ErrorStatus errorStatus;
    private WarningStatus warningStatus;
    private boolean supportHeartRateControlV2 = false;

    /**
     * The order is required: initContentRelation dereferences the holders, so running it before
     * initContents would throw a NullPointerException.
     */
    private BulletinBoard() {
        initContents();
        initContentRelation();
    }
    
    
    /**
     * Holders obtained before this stay wired among themselves, but getInstance will hand out
     * different ones. Observers on the old holders see only writes made to those old objects.
     */
    public static void clearInstance() {
        singleInstance = null;
    }

    /**
     * Rebuilds the board if clearInstance ran since the last call.
     */
    public static BulletinBoard getInstance() {
        if (singleInstance == null) {
            singleInstance = new BulletinBoard();
        }
        return singleInstance;
    }
    
    /**
     * As MovingDistancePerStep shows, addDataSource subscribes the receiver to the given source.
     * As a result, one setPacket on receivedPacket reaches every holder listed with it here.
     */
    private void initContentRelation() {
        // Location feeds distance and distance feeds speed, so a location update reaches speed in
        // two hops. Speed also listens to the packet and the bike Bluetooth status.
        movingDistancePerStep.addDataSource(myLocation);
        speed.addDataSource(movingDistancePerStep);
        speed.addDataSource(receivedPacket);
        speed.addDataSource(ebikeBTStatus);
        smartModeStatus.addDataSource(receivedPacket);
        fitnessModeStatus.addDataSource(receivedPacket);
        energy.addDataSource(receivedPacket);
        level.addDataSource(receivedPacket);
        motorPower.addDataSource(receivedPacket);
        torque.addDataSource(receivedPacket);
        odoStatus.addDataSource(receivedPacket);
        lightStatus.addDataSource(receivedPacket);
        cadence.addDataSource(receivedPacket);
        humanPower.addDataSource(receivedPacket);
        extendData.addDataSource(receivedPacket);
        // Range is fed from extendData rather than from the packet, so a packet reaches it through
        // extendData.
        remainRange.addDataSource(extendData);
        errorStatus.addDataSource(receivedPacket);
        warningStatus.addDataSource(receivedPacket);
    }

    /**
     * Power, heart rate, the heart rate sensor status, training mode, bike info, the user info
     * index, recording mode and the add-user-name wrapper get no source in initContentRelation.
     */
    private void initContents() {
        myLocation = new MyLocation() ;
        movingDistancePerStep = new MovingDistancePerStep();
        speed = new SpeedStatus();
        motorPower = new MotorPowerStatus();
        energy = new EnergyStatus();
        smartModeStatus = new SmartModeStatus();
        level = new LevelStatus();
        receivedPacket = new ReceivedPacket();
        torque = new TorqueStatus() ;
        cadence = new CadenceStatus();
        ebikeBTStatus = new EbikeBTStatus();
        hRSensorBTStatus = new HRSensorBTStatus() ;
        odoStatus = new ODOStatus();
        lightStatus = new LightStatus();
        bikePowerStatus = new BikePowerStatus();
        trainingModeSwitchState = new TrainingModeSwitchState();
        humanPower = new HumanPower() ;
        heartRateAcc = new HeartRateAcc() ;
        bikeInfo = new BikeInfo() ;
        userWantInfoIndex = new UserWantInfoIndex();
        extendData = new ExtendData() ;
        addUserNameResultWrapper = new AddUserNameResultWrapper() ;
        recordingModeStatus = new RecordingModeStatus() ;
        heartRate = new HeartRate();
        fitnessModeStatus = new FitnessModeStatus() ;
        remainRange = new RemainRange();
        errorStatus = new ErrorStatus();
        warningStatus = new WarningStatus();
    }

    /**
     * Zeroes only speed, motor power and energy; every other holder keeps its last value.
     */
    public void clearDashboard() {
        speed.setSpeed(0.0);
        motorPower.setMotorPower(0);
        energy.setEnergy(0);
    }

    public AddUserNameResultWrapper getAddUserNameResultWrapper() {
        return addUserNameResultWrapper ;
    }

    public BikeInfo getBikeInfo() {
        return bikeInfo;
    }
    
    public BikePowerStatus getBikePowerStatus() {
        return bikePowerStatus;
    }
    
    public CadenceStatus getCadenceStatus() {
        return cadence;
    }

    public EbikeBTStatus getEbikeBTStatus() {
        return ebikeBTStatus;
    }

    public EnergyStatus getEnergyStatus() {
        return energy;
    }
    public ErrorStatus getErrorStatus() {
        return errorStatus;
    }
    public ExtendData getExtendData() {
        return extendData ;
    }


    public FitnessModeStatus getFitnessModeStatus() {
        return  fitnessModeStatus;
    }

    public HRSensorBTStatus getHRSensorBTStatus() {
        return  hRSensorBTStatus;
    }

    public HeartRate getHeartRate() {
        return heartRate;
    }

    public HeartRateAcc getHeartRateAcc() {
        return heartRateAcc;
    }

    public HumanPower getHumanPower() {
        return humanPower;
    }

    public LevelStatus getLevelStatus() {
        return level;
    }

    public LightStatus getLightStatus() {
        return lightStatus;
    }

    public MotorPowerStatus getMotorPowerStatus() {
        return motorPower;
    }

    public MovingDistancePerStep getMovingDistancePerStep() {
        return movingDistancePerStep;
    }

    public MyLocation getMyLocation() {
        return myLocation ;
    }

    public ODOStatus getODOStatus() {
        return odoStatus;
    }

    /**
     * This is the holder most status objects are wired to in initContentRelation.
     */
    public ReceivedPacket getReceivePacket() {
        return receivedPacket;
    }


    public RecordingModeStatus getRecordingModeStatus() {
        return recordingModeStatus;
    }
    public RemainRange getRemainRange() {return remainRange;}

    public SmartModeStatus getSmartModeStatus() {
        return smartModeStatus ; 
    }
    
    public SpeedStatus getSpeedStatus() {
        return speed;
    }

    public TorqueStatus getTorqueStatus() {
        return torque;
    }
    public TrainingModeSwitchState getTrainingModeSwitchState() {
        return trainingModeSwitchState;
    }
    public UserWantInfoIndex getUserWantInfoIndex() {
        return userWantInfoIndex ;
    }
    public WarningStatus getWarningStatus() {
        return warningStatus;
    }

    /**
     * False until setSupportHeartRateControlV2 changes it; it is reset only when the board is
     * rebuilt.
     */
    public boolean isSupportHeartRateControlV2() {
        return supportHeartRateControlV2;
    }

    /**
     * Swaps in a fresh BikeInfo whose model is UNKNOW. Observers on the old instance are not
     * moved, so callers must fetch it again through getBikeInfo and re-subscribe.
     */
    public void resetBikeInfo() {
        bikeInfo = new BikeInfo() ;
    }



    /**
     * The wrapper stores the result and notifies its observers.
     */
    public void setupAddUserNameResult(AddUserNameResult result) {
        addUserNameResultWrapper.setResult(result);
    }

    public void setSupportHeartRateControlV2( boolean flag) {
        this.supportHeartRateControlV2 = flag;
    }

}
