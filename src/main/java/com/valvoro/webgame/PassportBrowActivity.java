package com.valvoro.webgame;

/**
 * The browser screen for the account pages.
 */
public class PassportBrowActivity extends BrowActivity {
}
