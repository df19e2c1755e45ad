/*
 * An Activity subclass that declares nothing of its own.
 */
package com.selbetor;

import android.app.Activity;

public class Test extends Activity {

}
