/*
 * Settings menu whose unit, language and owner-name buttons forward to the host's
 * SettingMenuCallbacker. Each resume applies the saved language and country from LocalePrefsFile
 * to the resources and reloads the button labels in that locale. It then fills the version line
 * from package info and BulletinBoard's bike info, and tapping that line shows the product info in
 * a toast.
 */
package com.fenravio.ebikeapp3.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;

import app.protocol.ProductInfoResponsePayload;

import java.util.Locale;

public class SettingMenuFragment extends BtPortionUIFragment
        implements View.OnClickListener {
    private static final String TAG = SettingMenuFragment.class.getSimpleName();
    private static final int DIALOG_SET_BIKE_OWNER_NAME = 0;
    private SettingMenuCallbacker mCallbacker;
    private Button mUnitButton;
    private Button mLanguageButton;
    private Button mOwnerNameButton;
    private TextView mVersionName;

    /**
     * Returns an empty string when no country has been saved.
     */
    private String loadCountry() {
        SharedPreferences prefs = this.getActivity().
                getSharedPreferences("LocalePrefsFile", Context.MODE_PRIVATE);
        return prefs.getString("Country", "");
    }

    /**
     * Returns an empty string when no language has been saved.
     */
    private String loadLanguage() {
        SharedPreferences prefs =
                this.getActivity().getSharedPreferences("LocalePrefsFile",
                        Context.MODE_PRIVATE);
        return prefs.getString("Language", "");
    }

    /**
     * Text is versionName(versionCode) followed by the model name. For example, versionName 1.2
     * with code 12 gives "1.2(12) " then the model.
     */
    private void showVersionName() throws PackageManager.NameNotFoundException {
        PackageInfo info = getActivity().getPackageManager()
                .getPackageInfo(getActivity().getPackageName(), 0);

        String versionName = info.versionName;
        String versionCode = String.valueOf(info.versionCode);
        String modelName = BulletinBoard.getInstance().getBikeInfo().getModelName();
        BulletinBoard.getInstance().getBikeInfo().getSensorType();
        // Captured at resume time, so the toast shows this snapshot's toString, or "no product
        // info." when it is null.
        final ProductInfoResponsePayload productInfo =
                BulletinBoard.getInstance().getBikeInfo().getProductInfo();

        this.mVersionName
                .setText(versionName + "(" + versionCode + ") " + modelName);

        this.mVersionName
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String msg = "no product info.";
                        if (productInfo != null) {
                            msg = productInfo.toString();
                        }
                        Toast.makeText(SettingMenuFragment.this.getContext(), msg, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Labels are re-read after changeLang, so they follow the locale just applied.
     */
    private void updateText() {
        Log.d(TAG, "updateText");
        this.mUnitButton.setText(getString(R.string.btn_text_unit));
        this.mLanguageButton.setText(getString(R.string.btn_text_language));
        this.mOwnerNameButton.setText(getString(R.string.btn_text_owner_name));
    }

    /**
     * Changes the locale of the shared Configuration and pushes it back into these Resources,
     * which affects later getString calls through them.
     */
    public void changeLang(Locale locale) {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * Throws ClassCastException if the host activity does not implement SettingMenuCallbacker.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if ((activity instanceof SettingMenuCallbacker == false)) {
            throw new ClassCastException("activity must implements SettingMenuCallbacker");
        }
        this.mCallbacker = (SettingMenuCallbacker) activity;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fsm_unit:
                this.mCallbacker.onUnitButtonClick();
                break;
            case R.id.fsm_language:
                this.mCallbacker.onLanguageButtonClick();
                break;
            case R.id.fsm_owner_name:
                this.mCallbacker.onOwnerNameButtonClick();
        }
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting_menu, container, false);

        this.mUnitButton = ((Button) v.findViewById(R.id.fsm_unit));
        this.mUnitButton
                .setOnClickListener(this);

        this.mLanguageButton = ((Button) v.findViewById(R.id.fsm_language));
        this.mLanguageButton.setOnClickListener(this);


        this.mOwnerNameButton = ((Button) v.findViewById(R.id.fsm_owner_name));
        this.mOwnerNameButton.setOnClickListener(this);

        this.mVersionName = ((TextView) v.findViewById(R.id.fsm_version_name));

        // Hands the root view and its layout id to the BtPortionUIFragment base class.
        super.setupRootViewAndLayoutId(v, R.layout.fragment_setting_menu);
        return v;
    }


    public void onResume() {
        super.onResume();
        String language = loadLanguage();
        String country = loadCountry();
        // The locale must be applied before updateText so the labels load in the saved language.
        Locale locale = new Locale(language, country);
        changeLang(locale);

        updateText();

        try {
            showVersionName();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host activity to handle the three menu buttons.
     */
    public interface SettingMenuCallbacker {
        void onUnitButtonClick();

        void onLanguageButtonClick();

        void onOwnerNameButtonClick();
    }
}
