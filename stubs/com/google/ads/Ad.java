// Stand-in for the old AdMob SDK (an ad service, not served here): what the app calls, no more.
package com.google.ads;

public interface Ad {
}
