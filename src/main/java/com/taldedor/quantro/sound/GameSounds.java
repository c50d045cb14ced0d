package com.taldedor.quantro.sound;

/**
 * The sounds that screens hand to their views.  Its users so far only pass it
 * on; members come with the code that plays them.
 */
public class GameSounds {
}
