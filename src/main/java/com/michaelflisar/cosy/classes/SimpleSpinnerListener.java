/*
 * Supplies an empty onNothingSelected, so subclasses only have to implement onItemSelected.
 */
package com.michaelflisar.cosy.classes;

import android.widget.AdapterView;

/**
 * Spinner listener for callers that only react to a selection.
 */
public abstract class SimpleSpinnerListener implements AdapterView.OnItemSelectedListener
{
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }
}
