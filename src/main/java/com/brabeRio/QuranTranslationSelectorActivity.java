package com.brabeRio;

import android.app.Activity;

public class QuranTranslationSelectorActivity extends Activity
{
}
