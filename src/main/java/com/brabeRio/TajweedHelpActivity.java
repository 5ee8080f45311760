package com.brabeRio;

import android.app.Activity;

public class TajweedHelpActivity extends Activity
{
}
