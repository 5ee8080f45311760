package com.brabeRio;

import android.app.Activity;

public class ShareQuranActivity extends Activity
{
}
