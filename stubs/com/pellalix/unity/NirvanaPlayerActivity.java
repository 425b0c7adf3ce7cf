/*
 * Stand-in for the game's Unity player, which SplashActivity hands over to. The engine behind it
 * is not part of this project: this plain Activity only lets the hand-over run.
 */
package com.pellalix.unity;

import android.app.Activity;

public class NirvanaPlayerActivity extends Activity {
}
