/*
 * Dialog-themed screen that shows feedback passed in string intent extras: a title, then either a
 * text or a list of lines, plus an optional button. Pressing the button delivers a
 * FeedbackActivityEvent carrying the ButtonData extra through DialogSetup and finishes the
 * activity.
 */
package com.michaelflisar.cosy.activities;

import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.databinding.ActivityFeedbackBinding;
import com.michaelflisar.dialogs.DialogSetup;
import com.michaelflisar.swissarmy.utils.Tools;

import java.util.ArrayList;

public class FeedbackActivity
        extends BaseActivity<ActivityFeedbackBinding>
{
    public static class FeedbackActivityEvent
    {
        /**
         * Carries the ButtonData extra, which may be null.
         */
        public String message;

        public FeedbackActivityEvent(String message)
        {
            this.message = message;
        }
    }

    @Override
    public ActivityFeedbackBinding createBinding(Bundle savedInstanceState)
    {
        return initBinding(savedInstanceState);
    }

    @Override
    protected void applyTheme()
    {
        // Replaces BaseActivity's theme choice with dialog-styled themes while still following the
        // dark-theme preference.
        setTheme(MainApp.getPrefs().darkTheme() ? R.style.AppThemeDialogActivityDark : R.style.AppThemeDialogActivity);
    }

    public ActivityFeedbackBinding initBinding(Bundle savedInstanceState)
    {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_feedback);

        final String title = getIntent().getStringExtra("FeedbackActivity.Title");
        final String info = getIntent().getStringExtra("FeedbackActivity.Info");
        final String buttonText = getIntent().getStringExtra("FeedbackActivity.Button");
        final String buttonData = getIntent().getStringExtra("FeedbackActivity.ButtonData");
        // Without a Button extra the button is hidden; ButtonData is used only by the click
        // handler.
        if (buttonText == null)
        {
            binding.button.setVisibility(View.GONE);
        }
        else
        {
            binding.button.setText(buttonText);
            binding.button.setOnClickListener((v) -> onButtonClicked(buttonData, v));
        }

        final ArrayList<String> listData = getIntent().getStringArrayListExtra("FeedbackActivity.ListData");
        binding.toolbar.setTitle(title);
        // Info takes priority over ListData when both are present. With only list data the scroll
        // view is hidden, and with neither an empty text is shown and the list is hidden.
        if (info != null) {
            binding.feedbackText.setText(info);
            binding.feedbackList.setVisibility(View.GONE);
        } else if (listData != null) {
            ArrayAdapter listAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, listData);
            binding.feedbackList.setAdapter(listAdapter);
            // The divider colour contrasts with the theme, white when dark and black when light,
            // and is one dp high, converted to pixels.
            ColorDrawable cd = new ColorDrawable(MainApp.getPrefs().darkTheme() ? Color.WHITE : Color.BLACK);
            binding.feedbackList.setDivider(cd);
            binding.feedbackList.setDividerHeight(Tools.convertDpToPixel(1f, this));

            binding.scrollView.setVisibility(View.GONE);
        } else {
            binding.feedbackText.setText("");
            binding.feedbackList.setVisibility(View.GONE);
        }

        return binding;
    }

    final void onButtonClicked(String buttonData, View v)
    {
        DialogSetup.getInstance().deliverResult(new FeedbackActivityEvent(buttonData));
        finish();
    }
}
