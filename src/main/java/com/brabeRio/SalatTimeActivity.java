package com.brabeRio;

import android.app.Activity;

public class SalatTimeActivity extends Activity
{
}
