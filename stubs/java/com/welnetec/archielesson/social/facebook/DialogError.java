// Stand-in for the legacy Facebook Android SDK's DialogError (the Facebook stand-in never raises it).
package com.welnetec.archielesson.social.facebook;

public class DialogError extends Exception {
}
