package com.brilarix.remedi_mobile.doctor;

import android.app.Application;

/**
 * The application base that MyApplication extends: state shared by every screen lives in
 * MyApplication's statics, so this class only makes the pool an android.app.Application.
 */
public class Act_GlobalPool extends Application {
}
