/*
 * Lets the user choose the app language from a list of radio buttons and applies it by changing
 * the locale in the Resources configuration. The choice is kept as language and country strings in
 * the private "LocalePrefsFile" preferences. onCreate reapplies the stored locale and checks the
 * matching button. A click unchecks all buttons, checks the clicked one, saves and applies its
 * locale, then finishes the activity.
 */
package com.fenravio.ebikeapp3.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenravio.ebikeapp3.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingLanguageActivity extends Activity {
    public static final String PREFS_NAME = "LocalePrefsFile";
    private static final String TAG = "SettingLanguageActivity";

    private TextView mEngText, mNethText, mItalyText, mFranceText, mGermanyText,
            mTaiwanText, mChinaText, mJaText, mKoText, mRuText;

    private RadioButton mEngBtn, mNethBtn, mItalyBtn, mFranceBtn, mGermanyBtn,
            mTaiwanBtn, mChinaBtn, mJaBtn, mKoBtn, mRuBtn;

    /**
     * Holds all ten language buttons in onCreate order so clearAllCheck can reset them together.
     */
    private List<RadioButton> mRadioButtons = new ArrayList<RadioButton>();

    private void clearAllCheck() {
        for (RadioButton rb : mRadioButtons) {
            rb.setChecked(false);
        }
    }

    private String loadCountry() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return settings.getString("Country", "");
    }

    private String loadLanguage() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return settings.getString("Language", "");
    }

    private void saveCountry(String country) {
        Log.d(TAG, "saveCountry() country=" + country);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Country", country);
        editor.apply();
    }

    private void saveLanguage(String language) {
        Log.d(TAG, "saveLanguage() language=" + language);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Language", language);
        editor.apply();
    }

    /**
     * Locale.equals compares language and country, so stored "en" with an empty country matches
     * Locale.ENGLISH, while "en" with "US" matches nothing and only an error is logged. Dutch and
     * Russian are matched on language alone because they are saved without a country. An empty
     * stored language also matches nothing, so no button is checked on first run.
     */
    private void setupRadioButton(String language, String country) {
        RadioButton selection;
        Locale newLocale = new Locale(language, country);
        if (newLocale.equals(Locale.TAIWAN)) {
            selection = mTaiwanBtn;
        } else if (newLocale.equals(Locale.ENGLISH)) {
            selection = mEngBtn;
        } else if (newLocale.equals(Locale.CHINA)) {
            selection = mChinaBtn;
        } else if (newLocale.equals(Locale.ITALIAN)) {
            selection = mItalyBtn;
        } else if (newLocale.equals(Locale.FRENCH)) {
            selection = mFranceBtn;
        } else if (newLocale.equals(Locale.GERMAN)) {
            selection = mGermanyBtn;
        } else if (language.equals("nl")) {
            selection = mNethBtn;
        } else if (newLocale.equals(Locale.JAPANESE)) {
            selection = mJaBtn;
        } else if (newLocale.equals(Locale.KOREA)) {
            selection = mKoBtn;
        } else if (language.equals("ru")) {
            selection = mRuBtn;
        } else {
            Log.e(TAG, "unknow locale " + newLocale);
            return;
        }
        selection.setChecked(true);
    }

    /**
     * Sets every label again from resources, so the labels take on the strings of the locale that
     * changeLang just applied.
     */
    private void updateTexts() {
        Log.d(TAG, "updateTexts");
        mEngText.setText(R.string.setting_lng_english);
        mNethText.setText(R.string.setting_lng_netherland);
        mItalyText.setText(R.string.setting_lng_italy);
        mFranceText.setText(R.string.setting_lng_france);
        mGermanyText.setText(R.string.setting_lng_germany);
        mTaiwanText.setText(R.string.setting_lng_trd_chinese);
        mChinaText.setText(R.string.setting_lng_simple_chinese);
        mJaText.setText(R.string.setting_lng_japen);
        mKoText.setText(R.string.setting_lng_korea);
        mRuText.setText(R.string.setting_lng_russia);
    }

    /**
     * An empty language returns at once, so nothing is saved or applied; this is what happens on
     * first run, when both stored values are "".
     */
    public void changeLang(String language) {
        if (language.equalsIgnoreCase(""))
            return;

        Locale locale = new Locale(language);
        changeLang(locale);
    }

    public void changeLang(String language, String country) {
        if (language.equalsIgnoreCase(""))
            return;

        Locale newLocale = new Locale(language, country);
        changeLang(newLocale);
    }

    /**
     * Saves the language and country before updating the configuration, so the next onCreate can
     * restore the same locale. updateConfiguration changes the Resources this activity holds, and
     * updateTexts then refreshes the visible labels.
     */
    public void changeLang(Locale locale) {
        saveLanguage(locale.getLanguage());
        saveCountry(locale.getCountry());

        Resources rsrc = getResources();
        DisplayMetrics mtrs = rsrc.getDisplayMetrics();
        Configuration currentConfig = rsrc.getConfiguration();
        currentConfig.locale = locale;
        rsrc.updateConfiguration(currentConfig, mtrs);
        updateTexts();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_language);

        mEngBtn = (RadioButton) findViewById(R.id.asl_radio_english);
        mNethBtn = (RadioButton) findViewById(R.id.asl_radio_netherland);
        mItalyBtn = (RadioButton) findViewById(R.id.asl_radio_italy);
        mFranceBtn = (RadioButton) findViewById(R.id.asl_radio_france);
        mGermanyBtn = (RadioButton) findViewById(R.id.asl_radio_germany);
        mTaiwanBtn = (RadioButton) findViewById(R.id.asl_radio_taiwan);
        mChinaBtn = (RadioButton) findViewById(R.id.asl_radio_china);
        mJaBtn = (RadioButton) findViewById(R.id.asl_radio_japen);
        mKoBtn = (RadioButton) findViewById(R.id.asl_radio_korea);
        mRuBtn = (RadioButton) findViewById(R.id.asl_radio_russia);

        mEngText = (TextView) findViewById(R.id.asl_text_english);
        mNethText = (TextView) findViewById(R.id.asl_text_netherland);
        mItalyText = (TextView) findViewById(R.id.asl_text_italy);
        mFranceText = (TextView) findViewById(R.id.asl_text_france);
        mGermanyText = (TextView) findViewById(R.id.asl_text_germany);
        mTaiwanText = (TextView) findViewById(R.id.asl_text_taiwan);
        mChinaText = (TextView) findViewById(R.id.asl_text_china);
        mJaText = (TextView) findViewById(R.id.asl_text_japen);
        mKoText = (TextView) findViewById(R.id.asl_text_korea);
        mRuText = (TextView) findViewById(R.id.asl_text_russia);

        mRadioButtons.add(mEngBtn);
        mRadioButtons.add(mNethBtn);
        mRadioButtons.add(mItalyBtn);
        mRadioButtons.add(mFranceBtn);
        mRadioButtons.add(mGermanyBtn);
        mRadioButtons.add(mTaiwanBtn);
        mRadioButtons.add(mChinaBtn);
        mRadioButtons.add(mJaBtn);
        mRadioButtons.add(mKoBtn);
        mRadioButtons.add(mRuBtn);

        String language = loadLanguage();
        String country = loadCountry();

        Log.d(TAG, "loadLocale() language=" + language);
        Log.d(TAG, "loadLocale() country=" + country);
        changeLang(language, country);
        setupRadioButton(language, country);
    }

    /**
     * Clearing first keeps a single button checked. Dutch and Russian go through the String
     * overload, which builds a locale with no country.
     */
    public void onRadioButtonClicked(View view) {
        clearAllCheck();
        ((RadioButton) view).setChecked(true);

        // Check which radio button was clicked
        switch (view.getId()) {
        case R.id.asl_radio_english:
            changeLang(Locale.ENGLISH);
            break;
        case R.id.asl_radio_china:
            changeLang(Locale.CHINA);
            break;
        case R.id.asl_radio_taiwan:
            changeLang(Locale.TAIWAN);
            break;
        case R.id.asl_radio_germany:
            changeLang(Locale.GERMAN);
            break;
        case R.id.asl_radio_france:
            changeLang(Locale.FRENCH);
            break;
        case R.id.asl_radio_italy:
            changeLang(Locale.ITALIAN);
            break;
        case R.id.asl_radio_netherland:
            changeLang("nl");
            break;
        case R.id.asl_radio_japen:
            changeLang(Locale.JAPANESE);
            break;
        case R.id.asl_radio_korea:
            changeLang(Locale.KOREA);
            break;
        case R.id.asl_radio_russia:
            changeLang("ru");
            break;
        // An unknown view id changes no locale, but the activity still finishes.
        default:
                break;
        }
        finish();
    }
}
