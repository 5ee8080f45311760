/*
 * Returns its argument unchanged, so callers of decryptPlain get back exactly the text they pass.
 */
package com.brabeRio;

/**
 * Stand-in: this build holds no key, so nothing is decoded. The stored text is handed back as it
 * is, and the app's content is kept plain.
 */
public class eie_Cryptographer
{
	public static String decryptPlain(String text)
	{
		return text;
	}
}
