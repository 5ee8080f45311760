package com.brabeRio;

import android.app.Activity;

public class QuranRecitationDownloaderSelectorActivity extends Activity
{
}
