/*
 * Builds the settings screen in the current app language. It sets the layout direction, fills
 * every label in code, binds five radio groups to stored settings and routes all buttons through
 * one click handler. Each radio option carries its stored value as its view tag, so bindOptions
 * maps tag to key in both directions. A language switch stores the new language and recreates the
 * activity, which reruns onCreate and rebuilds every label. The optional OpenBuyPopup extra opens
 * the upgrade screen once, on top of this one.
 */
package com.bririlix.animalsound;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bririlix.animalsound.common.StringCodec;
import com.bririlix.animalsound.util.LocaleUtil;
import com.bririlix.animalsound.util.Logger;
import com.bririlix.animalsound.util.PrefsStore;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Settings screen, opened after the child lock. Each option group stores its value under the
 * same key the other screens read; "SoundStat" is a plain int, the others are encoded strings.
 */
public class SettingActivity extends Activity implements View.OnClickListener {

    /**
     * Only this key is stored as a plain int through putInt and getInt. bindOptions and
     * readSetting branch on it, so its radio tags must parse as integers.
     */
    private static final String SOUND_KEY = "SoundStat";

    private AppHelper appHelper;
    private PrefsStore settingsStore;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump routes this activity's view inflation through
        // ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        appHelper = new AppHelper(this, getApplicationContext());
        // The application context gives the shared store instance, the same one the other screens
        // read.
        settingsStore = PrefsStore.get(getApplicationContext());

        // Direction follows the app language rather than the device locale, so choosing Persian
        // mirrors the layout even on an English device.
        findViewById(R.id.setting_root).setLayoutDirection(LocaleUtil.isRtl() ? View.LAYOUT_DIRECTION_RTL
                : View.LAYOUT_DIRECTION_LTR);

        // Labels are set from both languages in code, so they follow LocaleUtil's stored choice,
        // and recreate() after a switch reruns these calls.
        setLocalText(R.id.tv_setting_title, "تنظیمات", "Settings");
        setLocalText(R.id.tv_show_name, "نمایش نام حیوانات", "Animal names");
        setLocalText(R.id.rb_show_name0, "بدون نام", "None");
        setLocalText(R.id.rb_show_name1, "فارسی", "Persian");
        setLocalText(R.id.rb_show_name2, "انگلیسی", "English");
        setLocalText(R.id.rb_show_name3, "هر دو", "Both");
        setLocalText(R.id.rb_show_name4, "تصادفی", "Random");
        setLocalText(R.id.tv_image_mode, "تصویر حیوانات", "Animal pictures");
        setLocalText(R.id.rb_image_mode1, "تصادفی", "Random");
        setLocalText(R.id.rb_image_mode2, "تصویر ۱", "Picture 1");
        setLocalText(R.id.rb_image_mode3, "تصویر ۲", "Picture 2");
        setLocalText(R.id.tv_show_menu, "نمایش منو", "Menu");
        setLocalText(R.id.rb_show_menu1, "نوار ابزار", "Toolbar");
        setLocalText(R.id.rb_show_menu0, "دکمه منو", "Menu button");
        setLocalText(R.id.tv_main_lang, "زبان نام در اسلاید", "Name language in slides");
        setLocalText(R.id.rb_main_lang1, "فارسی", "Persian");
        setLocalText(R.id.rb_main_lang2, "انگلیسی", "English");
        setLocalText(R.id.tv_sound, "صدا", "Sound");
        setLocalText(R.id.rb_sound1, "روشن", "On");
        setLocalText(R.id.rb_sound0, "خاموش", "Off");
        // The arguments are reversed on purpose: the button shows the language a tap switches to.
        setLocalText(R.id.btn_language, "English", "فارسی");
        setLocalText(R.id.btn_upgrade, "ارتقا برنامه", "Upgrade app");
        setLocalText(R.id.btn_policy, "حریم خصوصی", "Privacy policy");
        setLocalText(R.id.btn_about, "درباره ما", "About");
        setLocalText(R.id.btn_share, "معرفی به دوستان", "Share app");
        setLocalText(R.id.btn_contact, "تماس با ما", "Contact us");
        setLocalText(R.id.btn_rate, "امتیاز به برنامه", "Rate app");
        setLocalText(R.id.btn_other_apps, "برنامه های دیگر", "Other apps");
        setLocalText(R.id.btn_close, "بازگشت", "Back");

        // Each group defaults to the tag "1" when nothing is stored. A stored value that matches
        // no radio tag leaves the group unchecked.
        bindOptions(R.id.rg_show_name, "ShowName", "1");
        bindOptions(R.id.rg_image_mode, "ImageMode", "1");
        bindOptions(R.id.rg_show_menu, "ShowMenu", "1");
        bindOptions(R.id.rg_main_lang, "MainLang", "1");
        bindOptions(R.id.rg_sound, SOUND_KEY, "1");

        // Read as a raw int from "UserInfo", not from the settings store; any value other than 1
        // keeps the button visible.
        if (getSharedPreferences("UserInfo", 0).getInt("DONT_SHOW_LANGUAGE_BTN", 0) == 1) {
            findViewById(R.id.btn_language).setVisibility(View.GONE);
        }
        // All of these share onClick, which dispatches on view id, so a new button needs its id
        // both here and there.
        int[] buttons = {R.id.btn_language, R.id.btn_upgrade, R.id.btn_policy, R.id.btn_about, R.id.btn_share,
                R.id.btn_contact, R.id.btn_rate, R.id.btn_other_apps, R.id.btn_close};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }

        // Only on the first creation, so a recreate after a language change does not reopen it.
        if (savedInstanceState == null && "1".equals(getIntent().getStringExtra("OpenBuyPopup"))) {
            startActivity(new Intent(this, BuyActivityHamrahPay.class));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_language) {
            // Toggles between the two: "fa" goes to "en", and anything else, including a device
            // language that is neither, goes to "fa".
            String language = LocaleUtil.isPersian() ? "en" : "fa";
            Logger.log("AAA", "setting language=" + language);
            LocaleUtil.setLanguage(getApplicationContext(), language);
            App.setupFonts();
            // The new language is stored and applied first, so the recreated activity reads it
            // through LocaleUtil for its labels and direction.
            recreate();
        } else if (id == R.id.btn_upgrade) {
            startActivity(new Intent(this, BuyActivityHamrahPay.class));
        } else if (id == R.id.btn_policy) {
            appHelper.buildPolicyDialog(true);
        } else if (id == R.id.btn_about) {
            appHelper.showAboutDialog();
        } else if (id == R.id.btn_share) {
            appHelper.shareApp();
        } else if (id == R.id.btn_contact) {
            AppHelper.sendFeedbackEmail(this);
        } else if (id == R.id.btn_rate) {
            AppHelper.openMarket(this, false);
        } else if (id == R.id.btn_other_apps) {
            AppHelper.openPlayStore(this);
        } else if (id == R.id.btn_close) {
            // Only finishes this screen, because each radio change was already saved when it was
            // made.
            finish();
        }
    }

    /**
     * Casts to TextView, so each id must be a TextView or a subclass such as RadioButton or
     * Button.
     */
    private void setLocalText(int id, String fa, String en) {
        ((TextView) findViewById(id)).setText(LocaleUtil.localize(fa, en));
    }

    /**
     * Checks the option whose tag equals the stored value and stores the tag of the option the
     * user picks.
     */
    private void bindOptions(int groupId, final String key, String def) {
        RadioGroup group = (RadioGroup) findViewById(groupId);
        // findViewWithTag matches with equals, so the stored string must equal the layout's tag
        // exactly; "1" matches, " 1" does not.
        View current = group.findViewWithTag(readSetting(key, def));
        if (current != null) {
            // The option is checked before the listener is attached, so the initial selection is
            // not written back to the store.
            group.check(current.getId());
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup g, int checkedId) {
                // The option's tag is the value written, so the layout's tags define what each
                // setting can hold.
                String value = (String) g.findViewById(checkedId).getTag();
                Logger.log("AAA", "setting " + key + "=" + value);
                if (SOUND_KEY.equals(key)) {
                    // For sound the tag is parsed: tag "0" stores int 0, which PrefsStore keeps as
                    // the string "0".
                    settingsStore.putInt(key, Integer.parseInt(value));
                } else {
                    // Both key and value are encoded, matching readSetting and the other screens
                    // that read these keys through StringCodec.
                    settingsStore.setValue(StringCodec.encode(key), StringCodec.encode(value));
                }
            }
        });
    }

    private String readSetting(String key, String def) {
        if (SOUND_KEY.equals(key)) {
            // The int is turned back into a string so it can match a radio tag; with nothing
            // stored, def "1" yields 1 and then the tag "1".
            return "" + settingsStore.getInt(key, Integer.parseInt(def));
        }
        // The default is encoded before the lookup and decoded after it, so a missing key returns
        // def unchanged, e.g. "1" comes back as "1".
        return StringCodec.decode(settingsStore.getValue(StringCodec.encode(key), StringCodec.encode(def)));
    }
}
