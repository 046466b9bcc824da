/*
 * Records a heart-rate training session once per second and stores a summary. The caller feeds the
 * latest rate through setCurrentHeartRate, and startTraining starts a Timer. Each tick adds
 * calories, samples the rate into an averager, bins it into intensity bands on the record, counts
 * aerobic seconds, tracks the peak and reports time and calories to the callback. stopTraining
 * cancels the timer, inserts the totals through TrainingRecordDbHandler and resets the counters.
 * The timer task runs on the Timer's own thread and touches the same fields stopTraining reads.
 */
package com.fenravio.ebikeapp3.module;

import android.content.Context;

import com.fenravio.ebikeapp3.db.bean.TrainingRecordBean;
import com.fenravio.ebikeapp3.db.handler.TrainingRecordDbHandler;
import com.fenravio.ebikeapp3.module.preference.PrefsUtility;
import com.fenravio.ebikeapp3.module.preference.fitness.FitnessPrefs;
import com.fenravio.ebikeapp3.module.preference.fitness.FitnessPrefsEntity;
import com.fenravio.ebikeapp3.module.util.Averager;
import com.fenravio.ebikeapp3.module.util.FitnessUtil;

import java.util.Timer;
import java.util.TimerTask;

public class FitnessTrainingRecorder {
	private OnRecordProgressCallbacker mCallbacker;
	private Context mContext;
	private TrainingRecordBean mTrBean;
	private Averager mHRAverager = new Averager();
	private Timer mTimer;
	private double mBurnedCalorie;
	private int mSpendTimeCount;
	private int mEffectiveTimeCount;
	private float mCurrentMaxHR;
	private float mCurrentHeartRate;
	private boolean isStarted = false;
	private int mMaxHR;
	private int mRestHR;
	private FITNESS_LEVEL mTargetLevel;
	
	public boolean isStarted(){
		return isStarted;
	}
	
	public void setCurrentHeartRate(float hr){
		mCurrentHeartRate = hr;
	}
	
	public void startTraining() {
		mTrBean = new TrainingRecordBean();
		mHRAverager.clear();
		// VO2max and the preferences entity are taken once at start, so preference changes made
		// later don't affect a running session.
		double VO2max = FitnessUtil.calculateVO2Max(mMaxHR, mRestHR);
		final FitnessPrefsEntity entity = PrefsUtility
				.createFitnessPrefsEntity(mContext);

		final FitnessPrefs.GENDER gender = entity.getGender();
		mTimer = new Timer();
		// The first tick comes after one second and then one comes every second, so
		// mSpendTimeCount counts seconds. The callback is invoked on the timer thread.
		mTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {			
				mSpendTimeCount++;
				mBurnedCalorie += calculateCalorieBurnPerSec(gender,
						entity.getUnit(), mCurrentHeartRate, VO2max,
						entity.getWeight(), entity.getAge());
				mCallbacker.onRecordProgress(mSpendTimeCount, mBurnedCalorie);
				mHRAverager.addSample(mCurrentHeartRate);
				distributeLevelNum(mTrBean, mMaxHR, mRestHR, mCurrentHeartRate);
				if (isAerobic(mMaxHR, mRestHR, mCurrentHeartRate)) 
					mEffectiveTimeCount++;
				if(mCurrentHeartRate > mCurrentMaxHR)
					mCurrentMaxHR = mCurrentHeartRate;
			}
		}, 1000L, 1000L);
		
		isStarted = true;
	}

	public FitnessTrainingRecorder(OnRecordProgressCallbacker callbacker,
			Context context, int restHR, int maxHR, FITNESS_LEVEL targetLevel) {
		mCallbacker = callbacker;
		mContext = context;
		mRestHR = restHR;
		mMaxHR = maxHR;
		mTargetLevel = targetLevel;
	}

	/**
	 * Must follow startTraining, which creates mTimer and mTrBean. Counters are reset only after
	 * the record is stored.
	 */
	public void stopTraining() {
		mTimer.cancel();
		mTrBean.setTotalTime(mSpendTimeCount);
		mTrBean.setEffectiveTime(mEffectiveTimeCount);
		mTrBean.setAvgHeartRate(mHRAverager.getAvg());
		mTrBean.setCalorie(mBurnedCalorie);
		// The stored level is the target level's ordinal, not one derived from the session's
		// samples.
		mTrBean.setLevel(mTargetLevel.ordinal());
		mTrBean.setMaxHeartRate(mCurrentMaxHR);
		storeTrainingData(mTrBean);

		mBurnedCalorie = 0;
		mSpendTimeCount = 0;
		mEffectiveTimeCount = 0;
		mCurrentMaxHR = 0;
		mHRAverager.clear();
		
		isStarted = false;		
	}

	private double calculateCalorieBurnPerSec(FitnessPrefs.GENDER gender, String unit,
			double heartRateInAMin, double VO2max, double weight, int age) {
		double caloriePerSec = 0;
		// Imperial weight is converted from pounds to kilograms, e.g. 150 × 0.45359 ≈ 68.0 kg.
		double unitScale = unit.equals("imperial") ? 0.45359 : 1;
		// Only rates from 120 to 200 bpm inclusive reach the formulas. Any gender value other than
		// MALE or FEMALE also leaves zero.
		if (heartRateInAMin < 120.0)
			caloriePerSec = 0;
		else if (heartRateInAMin > 200.0)
			caloriePerSec = 0;
		else {
			switch (gender) {
			case MALE:
				caloriePerSec = FitnessUtil.calculateCalorieBurnForMalePerSec(
						heartRateInAMin, VO2max, weight * unitScale, age);
				break;
			case FEMALE:
				caloriePerSec = FitnessUtil
						.calculateCalorieBurnForFemalePerSec(heartRateInAMin,
								VO2max, weight * unitScale, age);
				break;
			}
		}

		return caloriePerSec;
	}

	private void distributeLevelNum(TrainingRecordBean bean, int maxHR,
			int restHR, float currentHR) {
		// Bands are measured on the heart-rate reserve. With max 190 and rest 60, HRR is 130.
		// Above 164 counts as max, above 138 as hard, above 112 as moderate, above 86 as light,
		// and the rest as none. The thresholds are strict, so exactly 138 counts as moderate.
		double HRR = maxHR - restHR;

		if (currentHR > restHR
				+ HRR
				* FITNESS_LEVEL.MAXIMUM.getThresholdRatioLowBound())
			bean.maxNum++;
		else if (currentHR > restHR
				+ HRR * FITNESS_LEVEL.HARD.getThresholdRatioLowBound())
			bean.hardNum++;
		else if (currentHR > restHR
				+ HRR * FITNESS_LEVEL.MODERATE.getThresholdRatioLowBound())
			bean.moderateNum++;
		else if (currentHR > restHR
				+ HRR * FITNESS_LEVEL.LIGHT.getThresholdRatioLowBound())
			bean.lightNum++;
		else
			bean.noneNum++;
	}

	private boolean isAerobic(int maxHR, int restHR, float currentHR) {
		double HRR = maxHR - restHR;
		// Aerobic spans the moderate lower bound to the maximum upper bound, inclusive. With max
		// 190 and rest 60 that is 112 to 190 bpm.
		if (currentHR >= restHR
				+ HRR * FITNESS_LEVEL.MODERATE.getThresholdRatioLowBound()
				&& currentHR <= restHR
						+ HRR
						* FITNESS_LEVEL.MAXIMUM.getThresholdRatioUpBound())
			return true;
		else
			return false;
	}

	private void storeTrainingData(TrainingRecordBean bean) {
		TrainingRecordDbHandler trainingRecordDbHandler = new TrainingRecordDbHandler(
				mContext);
		trainingRecordDbHandler.insert(bean);
	}

	/**
	 * Receives elapsed seconds and cumulative calories after every timer tick.
	 */
	public interface OnRecordProgressCallbacker {
		public void onRecordProgress(int totalTime, double calorie);
	}
}
