package com.brabeRio;

import android.app.Activity;

public class SearchActivity extends Activity
{
}
