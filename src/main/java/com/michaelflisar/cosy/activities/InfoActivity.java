/*
 * Shows the app's info screen. initBinding puts the app version in the toolbar and shows counters
 * and last-run times read from the preferences, and onClick dispatches the screen's buttons by
 * view id. The buttons open the changelog dialog, a store rating page or the used-libraries
 * screen, restart into MainActivity, reset the tutorials, or list contributors and translators.
 */
package com.michaelflisar.cosy.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.michaelflisar.changelog.ChangelogBuilder;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.BaseDef;
import com.michaelflisar.cosy.classes.MyChangelogFilter;
import com.michaelflisar.cosy.databinding.ActivityInfoBinding;
import com.michaelflisar.cosy.tutorials.TutorialManager;
import com.michaelflisar.dialogs.fragments.DialogList;
import com.michaelflisar.swissarmy.utils.Tools;
import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;

import java.util.ArrayList;

public class InfoActivity extends BaseActivity<ActivityInfoBinding> implements View.OnClickListener {

    @Override
    protected ActivityInfoBinding createBinding(Bundle savedInstanceState) {
        return initBinding(savedInstanceState);
    }

    protected ActivityInfoBinding initBinding(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_info);
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.app_name_in_app);
        // The subtitle is "v" followed by the version name, e.g. a version name of 1.2 gives
        // "v1.2".
        getSupportActionBar().setSubtitle("v" + Tools.getAppVersionName(this));


        int executedImageChecks = MainApp.getPrefs().executedImageChecks();
        int executedAutoSyncs = MainApp.getPrefs().executedAutoSyncs();
        int executedImageUpdates = MainApp.getPrefs().executedImageUpdates();
        // lastSync holds the lastAutoSync pref and lastPrepare holds the lastAutoSyncPrepare
        // pref; the texts below follow this pairing.
        long lastSync = MainApp.getPrefs().lastAutoSync();
        long lastPrepare = MainApp.getPrefs().lastAutoSyncPrepare();

        // Both texts default to the never string, and a stored time replaces it only when it is
        // above 0.
        String lastCheckText = getString(R.string.never);
        String lastSyncText = getString(R.string.never);

        if (lastPrepare > 0)
        {
            // A positive timestamp is formatted twice, once with BaseDef.dateFormat and once with
            // timeFormat, and both parts fill the last_auto_sync_time string.
            lastCheckText = getString(R.string.last_auto_sync_time, BaseDef.dateFormat.format(lastPrepare), BaseDef.timeFormat.format(lastPrepare));
        }
        if (lastSync > 0)
        {
            lastSyncText = getString(R.string.last_auto_sync_time, BaseDef.dateFormat.format(lastSync), BaseDef.timeFormat.format(lastSync));

        }

        binding.executedChecksText.setText(String.valueOf(executedImageChecks));
        binding.executedAutoSyncsText.setText(String.valueOf(executedAutoSyncs));
        binding.executedUpdatesText.setText(String.valueOf(executedImageUpdates));
        binding.lastCheckText.setText(lastCheckText);
        binding.lastAutoSyncText.setText(lastSyncText);

        return binding;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btChangelog:
                new ChangelogBuilder()
                        .withBulletList(true)
                        .withFilter(new MyChangelogFilter())
                        .buildAndShowDialog(this, MainApp.getPrefs().darkTheme());
                break;
            case R.id.btRate:
                String appPackageName = getPackageName();
                // The market scheme needs an installed store app to handle it; without one,
                // startActivity throws ActivityNotFoundException and the same details page is
                // opened as a web address instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException ex) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;
            case R.id.btUsedLibraries:
                new LibsBuilder()
                        .withActivityTheme(MainApp.getPrefs().darkTheme() ? R.style.AppThemeDark : R.style.AppTheme)
                        .withActivityTitle(getString(R.string.app_name_in_app))
                        .withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR)
                        .withAboutIconShown(true)
                        .withAboutVersionShown(true)
                        .start(this);
                break;
            case R.id.btRestart:
                Tools.restart(this, MainActivity.class);
                break;
            case R.id.btResetTutorials:
                TutorialManager.resetTutorials();
                break;
            case R.id.btContributorsAndTranslators:
                // The list passed to the dialog holds a single string, translator_it, shown under
                // the special-thanks text with an OK button.
                ArrayList<String> contributors = new ArrayList<>();
                contributors.add(getString(R.string.translator_it));
                DialogList.create(-1, R.string.about_contributors_and_translators, R.string.special_thanks_text, R.string.ok, false, contributors)
                        .show(this);
                break;
        }
    }
}
