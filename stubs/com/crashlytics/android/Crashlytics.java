// Stand-in for Crashlytics (com.crashlytics.android): the crash-reporting kit started through
// Fabric.with. With no reporting back end here it reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
