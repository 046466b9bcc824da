/*
 * Shows an editable fitness profile (age, weight, height, gender and exercise frequency) loaded
 * from the default shared preferences, and writes it back when OK is pressed. onCreateView reads
 * the unit system string under "key_fitness_unit" and builds fitnessPrefs, which supplies the keys
 * and defaults, and fitnessUnit, which supplies the labels; it does this before initViews fills
 * the widgets. The settings button opens the unit dialog as a child, and its callback,
 * onFitnessProfileUnitChanged, swaps both objects and reloads weight and height. Gender and
 * spinner position are tracked in fields as the user changes them, and onOkButtonClick saves them
 * together with the parsed numbers, tells the listener, then dismisses.
 */
package com.fenravio.ebikeapp3.fragment.dialog;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.constant.FitnessConsts;
import com.fenravio.ebikeapp3.fragment.FitnessFragment;
import com.fenravio.ebikeapp3.module.preference.PrefsUtility;
import com.fenravio.ebikeapp3.module.preference.fitness.FitnessPrefs;

public class FitnessProfileDialogFragment extends DialogFragment
        implements View.OnClickListener, FitnessProfileUnitDialogFragment.OnFitnessProfileUnitChangeListener,
        CompoundButton.OnCheckedChangeListener {

    private EditText ageEt;
    private FitnessPrefs fitnessPrefs;
    private EditText weightEt;
    private EditText heightEt;
    private ImageButton settingBt;
    private TextView  heightUnit;
    private TextView  weightUnit;
    private Button    okBtn;
    private Button cancelBtn;
    private SharedPreferences prefs;
    private RadioButton maleRb;
    private RadioButton femaleRb;
    private Spinner     mSpinner;
    /**
     * Current gender choice, set from the stored ordinal in initViews and changed by the radio
     * buttons; saved as its ordinal.
     */
    private FitnessPrefs.GENDER myGender;
    /**
     * Raw spinner position index; it is stored as-is under the exercise frequency key, and the
     * same index is fed back to setSelection on the next load.
     */
    private int exerciseFreq;
    private OnProfileSavedListener mListener;

    /**
     * Supplies only the height and weight unit labels; the preference keys and defaults come from
     * fitnessPrefs.
     */
    private FitnessConsts.FitnessUnit fitnessUnit;

    public interface OnProfileSavedListener {
        void onProfileSaved();
    }

    /**
     * The listener is kept in a field, not in the arguments. It must be non-null, because
     * onOkButtonClick calls it without a check. When the system recreates the dialog, onCreate
     * takes it back from the fitness page set as the target fragment.
     */
    public static FitnessProfileDialogFragment createInstance(OnProfileSavedListener listener) {
        FitnessProfileDialogFragment fragment = new FitnessProfileDialogFragment();
        fragment.setListener(listener);
        return fragment;
    }

    /**
     * Needs prefs, fitnessPrefs and fitnessUnit to be set already, which onCreateView does right
     * before calling it; without them the reads below would throw NullPointerException.
     */
    private void initViews(View view) {
        ageEt = view.findViewById(R.id.dfpp_age);
        weightEt = view.findViewById(R.id.dfpp_weight);
        heightEt = view.findViewById(R.id.dfpp_height);

        settingBt = view.findViewById(R.id.dfpp_setting);
        heightUnit = view.findViewById(R.id.dfpp_height_unit);
        weightUnit = view.findViewById(R.id.dfpp_weight_unit);

        okBtn = view.findViewById(R.id.dfpp_ok);
        cancelBtn = view.findViewById(R.id.dfpp_cancel);

        maleRb = view.findViewById(R.id.dfpp_rb_male);
        femaleRb = view.findViewById(R.id.dfpp_rb_female);
        mSpinner = view.findViewById(R.id.dfpp_spinner);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource
                (getContext(), R.array.frequency_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                Log.d("FitnessProfileDialog", "pos" + position);
                exerciseFreq = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // Each stored int is shown as text, and the fitnessPrefs default is used when the key is
        // absent.
        ageEt.setText(String.valueOf(prefs.getInt(fitnessPrefs.getAgeKey(), fitnessPrefs.getAgeDefault())));
        weightEt.setText(String.valueOf(prefs.getInt(fitnessPrefs.getWeightKey(), fitnessPrefs.getWeightDefault())));
        heightEt.setText(String.valueOf(prefs.getInt(fitnessPrefs.getHeightKey(), fitnessPrefs.getHeightDefault())));

        settingBt.setOnClickListener(this);
        heightUnit.setText(fitnessUnit.heightUnit);
        weightUnit.setText(fitnessUnit.weightUnit);

        // With no stored frequency, position 1 is preselected.
        mSpinner.setSelection(prefs.getInt(fitnessPrefs.getExerciseFrequencyKey(), 1));

        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        // The listeners are attached before the setChecked calls below, so those calls also pass
        // through onCheckedChanged and update myGender.
        maleRb.setOnCheckedChangeListener(this);
        femaleRb.setOnCheckedChangeListener(this);

        // Gender is stored as an enum ordinal, so a stored number outside 0 to values().length - 1
        // makes the array lookup throw ArrayIndexOutOfBoundsException.
        int gender = prefs.getInt(fitnessPrefs.getGenderKey(), fitnessPrefs.getGenderDefault().ordinal());
        FitnessPrefs.GENDER genderSetting = FitnessPrefs.GENDER.values()[gender];
        switch(genderSetting){
            case MALE:
                maleRb.setChecked(true);
                femaleRb.setChecked(false);
                break;
            case FEMALE:
                maleRb.setChecked(false);
                femaleRb.setChecked(true);
                break;
            // Constants other than MALE and FEMALE leave both buttons as the layout set them.
            default:
                break;
        }
        // Assigned whatever the switch did, so myGender is non-null once the view exists, and
        // onOkButtonClick can call ordinal() on it.
        myGender = genderSetting;
    }

    private void onCancelButtonClick() {
        dismiss();
    }

    private void onOkButtonClick() {
        SharedPreferences.Editor editor = prefs.edit();
        // Fields that fail to parse are saved as 0. For example "", "abc", " 70" (parseInt does
        // not trim) and "99999999999" (beyond int range) each stay 0.
        int age = 0, weight = 0 , height = 0;

        try { age = Integer.parseInt(ageEt.getText().toString()); } catch (NumberFormatException nfe) {}
        try { weight = Integer.parseInt(weightEt.getText().toString()); } catch (NumberFormatException nfe) {}
        try { height = Integer.parseInt(heightEt.getText().toString()); } catch (NumberFormatException nfe) {}

        editor.putInt(fitnessPrefs.getAgeKey(), age);
        editor.putInt(fitnessPrefs.getWeightKey(), weight);
        editor.putInt(fitnessPrefs.getHeightKey(), height);
        editor.putInt(fitnessPrefs.getGenderKey(), myGender.ordinal());
        editor.putInt(fitnessPrefs.getExerciseFrequencyKey(), exerciseFreq);
        // commit writes synchronously, so the new values are stored before the listener below is
        // notified.
        editor.commit();

        // Called before dismiss, with no null check, so a listener is required by this point.
        mListener.onProfileSaved();

        dismiss();
    }

    /**
     * Shown as a child of this fragment, which the unit dialog takes as its listener in onAttach.
     */
    private void onSettingButtonClick() {
        FitnessProfileUnitDialogFragment unitDialog = FitnessProfileUnitDialogFragment.createInstance();
        unitDialog.show(getChildFragmentManager(),"unit");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //去掉dialog边框
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A single tap can fire this twice, once for the button being checked and once for the
        // other being unchecked; onRadioButtonClicked ignores the unchecked event.
        onRadioButtonClicked(buttonView);
    }

    @Override
    public void onClick(View v) {
        // Views with other ids do nothing.
        switch (v.getId()) {
            case R.id.dfpp_cancel:
                onCancelButtonClick();
                break;
            case R.id.dfpp_ok:
                onOkButtonClick();
                break;
            case R.id.dfpp_setting:
                onSettingButtonClick();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // This only runs when no listener was set, as after recreation. The target fragment must
        // be a FitnessFragment, or the cast throws ClassCastException; a missing target throws
        // NullPointerException.
        if (mListener == null) {
            mListener = ((FitnessFragment) getTargetFragment()).getPresenter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_fitness_profile_pref, container, false);

        // prefs is first assigned here, so onOkButtonClick and onFitnessProfileUnitChanged depend
        // on the view having been created.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing key falls back to "metric"; the unit dialog writes this same key.
        String unitSystem = prefs.getString("key_fitness_unit", "metric");
        fitnessPrefs = PrefsUtility.createFitnessPrefs(unitSystem);
        fitnessUnit = PrefsUtility.createFitnessUnit(unitSystem);

        initViews(root);

        return root;
    }

    @Override
    public void onFitnessProfileUnitChanged(String unitSystem) {
        // Both objects are replaced before the reads below, so the keys, defaults and labels all
        // follow the new system. Only weight and height are reloaded, so any unsaved edits in
        // those two fields are replaced by the stored values, while age and gender keep what is on
        // screen.
        fitnessUnit = PrefsUtility.createFitnessUnit(unitSystem);
        fitnessPrefs = PrefsUtility.createFitnessPrefs(unitSystem);

        weightEt.setText(String.valueOf(
            prefs.getInt(fitnessPrefs.getWeightKey(), fitnessPrefs.getWeightDefault())));
        heightEt.setText(String.valueOf(
            prefs.getInt(fitnessPrefs.getHeightKey(), fitnessPrefs.getHeightDefault())));

        heightUnit.setText(fitnessUnit.heightUnit);
        weightUnit.setText(fitnessUnit.weightUnit);
    }
    /**
     * The view is cast to RadioButton, so passing any other view type throws ClassCastException.
     * An unchecked event returns without change, and ids other than the two buttons leave myGender
     * as it was.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.dfpp_rb_male:
                if (checked) {
                    myGender = FitnessPrefs.GENDER.MALE;
                }
                else {
                    return;
                }
            break;
            case R.id.dfpp_rb_female:
                if (checked) {
                    myGender = FitnessPrefs.GENDER.FEMALE;
                }
                else {
                    return;
                }
            break;
        }
    }
    /**
     * Also used by createInstance; onCreate fills the listener from the target fragment only when
     * it is still null.
     */
    public void setListener(OnProfileSavedListener listener) {
        mListener = listener;
    }
}
