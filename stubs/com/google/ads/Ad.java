// Stand-in for the ad service's Ad type (the real SDK is not served): an empty marker interface.
package com.google.ads;

public interface Ad {
}
