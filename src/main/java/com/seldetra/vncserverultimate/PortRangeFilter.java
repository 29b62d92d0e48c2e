/*
 * Input filter that keeps an edit only if the whole resulting text parses as an integer from the
 * minimum to 999999.
 */
package com.seldetra.vncserverultimate;

import android.text.InputFilter;
import android.text.Spanned;

public final class PortRangeFilter implements InputFilter
{
    private int minValue, maxValue;

    public PortRangeFilter(int minrange)
    {
        minValue = minrange;
        maxValue = 999999;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                            int dstart, int dend)
    {
        try
        {
            // Builds the text as it would be after the edit: the part before, the new characters,
            // the part after.
            String newVal = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            
            int input = Integer.parseInt(newVal);
            
            boolean isinrange = false;
            if (maxValue > minValue) {
            	if(input >= minValue && input <= maxValue)
            		isinrange = true;
            }
            else {
            	if(input >= maxValue && input <= minValue)
            		isinrange = true;
            }
            
            if (isinrange)
                return null;
        }
        catch (NumberFormatException nfe) { }
        // An empty result drops the typed characters; non-integers and values beyond int range
        // also end here.
        return "";
    }

}
