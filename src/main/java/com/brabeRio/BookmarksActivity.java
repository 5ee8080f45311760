package com.brabeRio;

import android.app.Activity;

public class BookmarksActivity extends Activity
{
}
