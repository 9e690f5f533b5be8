/*
 * Shows ListActivity as a dialog. applyTheme picks a dialog theme that matches the dark-theme
 * pref, setupViews hides the list button for every type except Friends, the help menu item is
 * hidden, and tablets get a single column. The list button posts a ListItemSelected event and
 * closes the dialog.
 */
package com.michaelflisar.cosy.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.databinding.ActivityListBinding;
import com.michaelflisar.cosy.events.ListItemSelected;
import com.michaelflisar.rxbus2.RxBus;

public class ListActivityDialog extends ListActivity implements View.OnClickListener {

    @Override
    protected ActivityListBinding createBinding(Bundle savedInstanceState) {
        return setupViews(savedInstanceState);
    }

    @Override
    protected void applyTheme() {
        setTheme(MainApp.getPrefs().darkTheme() ? R.style.AppThemeListDialogDark : R.style.AppThemeListDialog);
    }

    @Override
    protected ActivityListBinding setupViews(Bundle savedInstanceState) {
        // The list button is adjusted only after super.setupViews has built the views.
        super.setupViews(savedInstanceState);
        if (type != Type.Friends) {
            binding.listButton.setVisibility(View.GONE);
        }
        return binding;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // Expects the menu inflated by super to contain menu_help; otherwise findItem returns
        // null.
        menu.findItem(R.id.menu_help).setVisible(false);
        return result;
    }

    @Override
    protected void beforeBinding() {
        // Where the is_tablet resource is true, the grid drops to one column.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            setColumnCount(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btList:
                    // Posts dialogRequestId, type and position with null as the last argument,
                    // then closes.
                    RxBus.get().send(new ListItemSelected(dialogRequestId, type, position, null));
                    finish();
                break;
        }
    }

}
