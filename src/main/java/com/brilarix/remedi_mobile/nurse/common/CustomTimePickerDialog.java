/*
 * A TimePickerDialog whose minute spinner steps in fives. The spinner holds an index from 0 to 11,
 * and each entry point converts between real minutes and that index. The constructor and
 * updateTime divide minutes by 5, and the positive button multiplies by 5 before calling the
 * stored listener. mTimePicker is found only in onAttachedToWindow, so updateTime and onClick need
 * the dialog to be attached first.
 */
package com.brilarix.remedi_mobile.nurse.common;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CustomTimePickerDialog extends TimePickerDialog {

    private static final int TIME_PICKER_INTERVAL=5;

    private TimePicker mTimePicker;

    private OnTimeSetListener mTimeSetListener;

    public CustomTimePickerDialog(Context context,OnTimeSetListener timeSetListener,int hourOfDay,int minute,boolean is24HourView){
        // A null listener goes to the base class so it never reports the raw index. The minute
        // passes as an index, so 37 becomes 7, which shows as "35".
        super(context, THEME_HOLO_LIGHT , null,hourOfDay,minute/TIME_PICKER_INTERVAL ,is24HourView);
        mTimeSetListener=timeSetListener;
    }

   /**
    * Rounds minutes down to a 5-minute index the same way the constructor does.
    */
   @Override
    public void updateTime(int hourOfDay,int minuteOfHour){
        System.out.println("update "+hourOfDay+" "+minuteOfHour);
        mTimePicker.setCurrentHour(hourOfDay);
        mTimePicker.setCurrentMinute(minuteOfHour/TIME_PICKER_INTERVAL);
    }

    @Override
    public void onClick(DialogInterface dialog,int which){
        // -2 and -1 are DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE.
        if(which== -2) {
            this.cancel();
        }else if (which==-1){
            if(mTimeSetListener!=null){
                // The index is turned back into minutes, so index 7 reports 35.
                int val=mTimePicker.getCurrentMinute()*TIME_PICKER_INTERVAL;
                System.out.println("minutelisten "+val);
                mTimeSetListener.onTimeSet(mTimePicker,mTimePicker.getCurrentHour(),val);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
        // The internal view ids are looked up by reflection to reach the minute spinner
        Class<?> classForid = Class.forName("com.android.internal.R$id");
        // The picker is found here rather than in the constructor, because the internal views
        // exist only once the window is attached.
        Field timePickerField=classForid.getField("timePicker");
        mTimePicker=(TimePicker)findViewById(timePickerField.getInt(null));

        Field field=classForid.getField("minute");
        NumberPicker mMinuteSpinner=(NumberPicker)mTimePicker.findViewById(field.getInt(null));
        mMinuteSpinner.setMinValue(0);
        // The range 0 to 11 is paired with the labels "00", "05" up to "55". If the reflection
        // fails, the error is printed and the platform's default minute spinner stays.
        mMinuteSpinner.setMaxValue((60/TIME_PICKER_INTERVAL)-1);
        List<String> displayedValues=new ArrayList<String>();
        for(int i=0;i<60;i+=TIME_PICKER_INTERVAL){
            displayedValues.add(String.format("%02d",i));
        }
        mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));
       }catch(Exception e){
        e.printStackTrace();
    }
}

}
