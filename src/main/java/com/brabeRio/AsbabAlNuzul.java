package com.brabeRio;

/** Reasons of revelation of the ayahs; QuranExplorerActivity keeps a field of it. */
public class AsbabAlNuzul
{
}
