package com.taldedor.quantro.view.colors;

/**
 * The colour scheme that screens hand to their views.  Its users so far only
 * pass it on; members come with the code that reads them.
 */
public class ColorScheme {
}
