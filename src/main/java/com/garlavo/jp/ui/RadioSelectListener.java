/*
 * Keeps the preview's indicator dots in step with the gallery. Selecting an image checks the radio
 * button whose id equals its position, as set up in showPreview.
 */
package com.garlavo.jp.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

final class RadioSelectListener implements android.widget.AdapterView.OnItemSelectedListener
{

    final AdsDetailActivity activity;
    private final RadioGroup radioGroup;

    RadioSelectListener(AdsDetailActivity adsDetailActivity, RadioGroup radiogroup)
    {
        activity = adsDetailActivity;
        radioGroup = radiogroup;
    }

    @Override
    public final void onItemSelected(AdapterView adapterview, View view, int position, long id)
    {
        radioGroup.check(position);
    }

    /**
     * Nothing changes when the selection clears; the last checked dot stays.
     */
    @Override
    public final void onNothingSelected(AdapterView adapterview)
    {
    }
}
